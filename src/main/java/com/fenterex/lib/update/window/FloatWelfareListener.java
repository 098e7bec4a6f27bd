/*
 * Callbacks that FloatWelfareManager.show hands to the float view for close and creation.
 */
package com.fenterex.lib.update.window;

import com.fenterex.lib.views.weidgets.FloatWelfareView;

/**
 * @Description: 福利的事件通知回调
 */
public interface FloatWelfareListener {

    void onClose();

    void onCreated(FloatWelfareView floatWelfareView);

}
