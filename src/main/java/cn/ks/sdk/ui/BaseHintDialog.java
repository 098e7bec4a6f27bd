/*
 * Builds a reusable hint dialog from a named layout, with no title bar and a transparent window
 * background. The constructor resolves every widget by resource name and wires only the close
 * view. Callers then set texts and listeners, choose between the single action button and the
 * bottom pair, and call show() themselves.
 */
package cn.ks.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.ks.sdk.util.ResIdManger;

/**
 * A hint: title, content and either one action button or, after showBottomAction, a pair of buttons (cancel and
 * confirm unless setAction names them); showCloseImage adds an X that dismisses it.
 */
public class BaseHintDialog extends Dialog {
    private final TextView title;
    private final TextView content;
    private final Button action;
    private final Button first;
    private final Button second;
    private final View bottom;
    private final View close;

    public BaseHintDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, which is why it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window lets the layout's own background form the dialog's visible edges.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated without a parent; setContentView below attaches it to the dialog.
        View root = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "qianxi_hint_dialog"), null);
        title = (TextView) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_hint_title"));
        content = (TextView) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_hint_content"));
        action = (Button) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_hint_action"));
        first = (Button) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_hint_first"));
        second = (Button) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_hint_second"));
        bottom = root.findViewById(ResIdManger.getResId(context, "id", "qianxi_hint_bottom"));
        close = root.findViewById(ResIdManger.getResId(context, "id", "qianxi_hint_close"));
        // The close view only dismisses the dialog; showCloseImage merely makes it visible.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments. It sets the layout's title
     * view, not the window title.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    /**
     * Sets the label of the single action button, which is the one shown until showBottomAction.
     */
    public void setAction(String text) {
        action.setText(text);
    }

    /**
     * Labels the bottom pair, first and then second, replacing the default cancel and confirm
     * texts.
     */
    public void setAction(String firstText, String secondText) {
        first.setText(firstText);
        second.setText(secondText);
    }

    /**
     * Listeners do not dismiss the dialog on their own; a handler that should close it must call
     * dismiss.
     */
    public void setActionClick(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }

    /**
     * The first listener goes to the first button and the second to the second, in the same order
     * as setAction.
     */
    public void setBottomActionClick(View.OnClickListener firstListener, View.OnClickListener secondListener) {
        first.setOnClickListener(firstListener);
        second.setOnClickListener(secondListener);
    }

    /**
     * Replaces the single action with the bottom pair. Nothing in the class switches back, so call
     * it once, before showing the dialog.
     */
    public void showBottomAction() {
        action.setVisibility(View.GONE);
        bottom.setVisibility(View.VISIBLE);
    }

    public void showCloseImage() {
        close.setVisibility(View.VISIBLE);
    }
}
