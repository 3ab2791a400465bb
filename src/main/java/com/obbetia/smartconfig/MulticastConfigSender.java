/*
 * UDP sender that holds an Android multicast lock while sending, taking it on start and releasing
 * it on stop. The inherited toggleConfig calls these overrides too.
 */
package com.obbetia.smartconfig;

import android.content.Context;

import com.obbetia.utils.AndroidUtils;
import com.obbetia.utils.Logger;

public class MulticastConfigSender extends UdpConfigSender {
	
	/**
	 * Records whether the lock was actually taken, so that stopConfig releases only a lock it
	 * holds.
	 */
	private boolean multicastLocked = false;
	private final Context context;
	
	MulticastConfigSender(Context context) {
		this.context = context;
	}

	@Override
	public boolean startConfig(byte[] sendData) {
		if(!multicastLocked) {
			if(AndroidUtils.multicastLock(context)) {
				multicastLocked = true;
			} else {
				Logger.w("configStart wifi not ok,but continue.");
			}
		}
		return super.startConfig(sendData);
	}

	@Override
	public boolean stopConfig() {
		if(multicastLocked) {
			AndroidUtils.multicastRelease(context);
			multicastLocked = false;
		}
		return super.stopConfig();
	}
	

}
