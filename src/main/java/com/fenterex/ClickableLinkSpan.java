/*
 * Makes a clickable, underlined, gray span that loads a URL into the ProtocolDialog it was built
 * with. The one-argument constructor uses ApiUrls.serverDescUrl, and the span reads its text color
 * from the dialog's context on every redraw.
 */
package com.fenterex;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.config.ApiUrls;

public class ClickableLinkSpan extends ClickableSpan {

    public final ProtocolDialog dialog;
    public final String url;

    public ClickableLinkSpan(ProtocolDialog dialog) {
        this(dialog, ApiUrls.serverDescUrl);
    }

    public ClickableLinkSpan(ProtocolDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        dialog.loadUrl(url);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ResourceUtil.getColor(dialog.getContext(), "ls_text_gray"));
        // A transparent background keeps the span from painting a highlight box behind the linked
        // text.
        ds.bgColor = Color.TRANSPARENT;
        ds.setUnderlineText(true);
    }
}
