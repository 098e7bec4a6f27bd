/*
 * SdkState.Callback2 implementation that keeps a final reference to its GameCore.
 */
package com.fenterex.lib.core;

import com.fenterex.SdkState;

public class CoreListener implements SdkState.Callback2{

	public final GameCore core;

	public CoreListener(GameCore core) {
		this.core = core;
	}
		
}
