/*
 * Stand-in for com.beem.project.beem.utils.BeemBroadcastReceiver of the Beem project (outside
 * code that no registry serves), written from the app's use: ChatActivity registers it for an exit
 * broadcast. On a broadcast it tells the user that the chat connection is closed and finishes the
 * activity that registered it.
 */
package com.beem.project.beem.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evvitix.yuexin.R;

public class BeemBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, R.string.BeemBroadcastReceiverDisconnect, Toast.LENGTH_SHORT).show();
		if (context instanceof Activity)
			((Activity) context).finish();
	}
}
