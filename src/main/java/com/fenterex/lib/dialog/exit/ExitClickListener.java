package com.fenterex.lib.dialog.exit;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final ExitConfirmTask task;

    ExitClickListener(ExitConfirmTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExitDialogs.exitGame(task.context, task.api);
    }
}
