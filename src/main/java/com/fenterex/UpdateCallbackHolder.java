package com.fenterex;

public class UpdateCallbackHolder implements UpdateCallback {
    public final UpdateDialog dialog;

    public UpdateCallbackHolder(UpdateDialog dialog) {
        this.dialog = dialog;
    }
}
