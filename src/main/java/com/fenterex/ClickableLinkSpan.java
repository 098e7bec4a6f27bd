package com.fenterex;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableLinkSpan extends ClickableSpan {

    public final ProtocolDialog dialog;

    public ClickableLinkSpan(ProtocolDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(@NonNull View widget) {
        String url = AppConfig.uiText32;
        dialog.loadUrl(url);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(SdkHelper.getColorRes(dialog.getContext(), "ls_text_gray"));
        ds.bgColor = Color.TRANSPARENT;
        ds.setUnderlineText(true);
    }
}
