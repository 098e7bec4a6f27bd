/*
 * Runnable form of the float view's hide animation, which does nothing while smallLayout is null.
 */
package com.fenterex.lib.moudle.login.view.popview;

/**
 * Same slide-out as FloatView.hideTask: half the logo width, alpha 0.6, direction taken from the
 * static isOnLeft.
 */
public class HideTask implements Runnable {
  public final FloatView floatView;

  @Override
  public void run() {
    FloatView floatView = this.floatView;
    if (floatView.smallLayout != null) {
      // A logo measured at 120 px moves 60 px; before measurement the width is 0, so only the
      // alpha changes.
      int offset = floatView.logoView.getMeasuredWidth() / 2;
      if (FloatView.isOnLeft) {
        this.floatView.smallLayout.animate().alpha(0.6f).translationX((float) (-offset));
      } else {
        this.floatView.smallLayout.animate().alpha(0.6f).translationX((float) offset);
      }
    }
  }

  public HideTask(FloatView floatView) {
    this.floatView = floatView;
  }
}
