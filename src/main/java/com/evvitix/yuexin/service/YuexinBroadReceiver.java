/*
 * Forwards every broadcast it receives to a YuexinReceiverInterface callback given at
 * construction, passing the Intent unchanged. Built with the no-argument constructor, it has no
 * callback and ignores broadcasts.
 */
package com.evvitix.yuexin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YuexinBroadReceiver extends BroadcastReceiver {

	private YuexinReceiverInterface mInterface;

	public YuexinBroadReceiver() {

	}

	public YuexinBroadReceiver(YuexinReceiverInterface pInterface) {
		mInterface = pInterface;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if (mInterface != null) {
			mInterface.refresh(intent);
		}
	}

	public interface YuexinReceiverInterface {
		void refresh(Intent intent);
	}
}
