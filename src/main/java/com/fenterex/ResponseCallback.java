/*
 * Handles the server reply to a code submission on the login/register screen. The JSON body is
 * parsed, and any code other than 0 counts as a failure. On failure the entered code is cleared,
 * the holder's content container is shaken and the server's msg is shown. On success this callback
 * does nothing.
 */
package com.fenterex;

import android.widget.TextView;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.views.weidgets.CodeEditView;

import org.json.JSONException;
import org.json.JSONObject;
import com.fenterex.lib.utils.ShakeAnimation;

public class ResponseCallback implements Callback {
    public final LoginRegisterHolder owner;
    public final CodeEditView editView;
    public final TextView messageView;

    public ResponseCallback(LoginRegisterHolder presenter, CodeEditView codeEditView, TextView textView) {
        super();
        this.owner = presenter;
        this.editView = codeEditView;
        this.messageView = textView;
    }

    @Override
    public void callback(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A missing code defaults to -1, so a reply without a code is treated as a failure.
            int code = object.optInt("code", -1);
            if (code != 0) {
                this.editView.clearText();
                LoginRegisterHolder presenter = this.owner;
                // The ShakeAnimation is created on first failure and kept on the holder, so later
                // failures reuse the same instance.
                if (presenter.shakeAnimation == null) {
                    presenter.shakeAnimation = new ShakeAnimation();
                }
                this.owner.activity.contentContainer.startAnimation(this.owner.shakeAnimation);
                this.messageView.setText(object.optString("msg"));
            }
        } catch (JSONException e) {
            // A body that is not JSON is only logged, and the views are left unchanged.
            e.printStackTrace();
        }
    }
}
