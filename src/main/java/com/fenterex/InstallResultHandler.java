/*
 * Runs on the given Looper and reacts to the verification result from FileVerifyTask. On what=0 it
 * shows the error text from obj, and otherwise it launches the install intent for apkFile. In both
 * cases it then re-enables the update dialog's button.
 */
package com.fenterex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import com.fenterex.lib.dialog.startup.UpdateHelper;

public final class InstallResultHandler extends Handler {
    public final Context context;
    public final File apkFile;
    public final UpdateCallbackHolder listener;

    public InstallResultHandler(Looper looper, Context context, File apkFile,
                         UpdateCallbackHolder listener) {
        super(looper);
        this.context = context;
        this.apkFile = apkFile;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // On failure msg.obj must be non-null, which FileVerifyTask ensures by always setting
            // an error string with what=0.
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
        } else {
            context.startActivity(UpdateHelper.buildInstallIntent(context, apkFile));
        }
        if (listener != null) {
            boolean installed = msg.what != 0;
            UpdateCallbackHolder installListener = listener;
            UpdateDialog dialog = installListener.dialog;
            // A success leaves the button labeled for install, so the user can retry the install.
            // A failure labels it for restart.
            dialog.setButtonState(installed ? dialog.installLabel : dialog.restartLabel, true);
            installListener.dialog.updateButton.setEnabled(true);
        }
    }
}
