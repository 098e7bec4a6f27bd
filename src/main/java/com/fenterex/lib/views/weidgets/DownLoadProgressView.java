/*
 * A FrameLayout with the three standard view constructors and no behavior of its own, so it acts
 * as a plain container.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 进度View
 */

public class DownLoadProgressView extends FrameLayout {

    public DownLoadProgressView(Context context) {
        super(context);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
