/*
 * Finishes itself when the app-wide exit broadcast arrives. onCreate registers a
 * YuexinBroadReceiver for that action with an inner callback that calls finish, and onDestroy
 * unregisters it, so subclasses must call both super methods.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evvitix.yuexin.service.YuexinBroadReceiver;

/**
 * 基类
 */
public class BaseActivity extends Activity {

	/**广播接受类*/
	private YuexinBroadReceiver mBroadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
		//广播接收筛选
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evvitix.yuexin.broadcast.broadcast.exit");
		registerReceiver(mBroadReceiver, filter);
	}

	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface{

		@Override
		public void refresh(Intent intent) {
			// Only the exit action finishes the activity.
			if(intent.getAction().equals("com.evvitix.yuexin.broadcast.broadcast.exit")){
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBroadReceiver != null){
			unregisterReceiver(mBroadReceiver);
		}
	}
}
