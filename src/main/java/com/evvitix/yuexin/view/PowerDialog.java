/*
 * Shows a dialog whose cover view starts at full height and, after the add-power text is tapped,
 * shrinks to zero over 101 steps before the dialog closes. A tap starts a background thread that
 * counts powerCount from 100 down to 0 and posts each value to handler. The handler sets the
 * cover's height to that percentage of maxHeight and dismisses the dialog at 0. onCreate must run
 * before any tap, since it fills the cover view, maxHeight and lp, which the handler and
 * resetPower both use.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.SystemUtil;

public class PowerDialog extends AlertDialog implements View.OnClickListener {
	private View viewPowerCover;

	private int maxHeight;

	private int powerCount = 0;
	
	private Context mContext;

	private FrameLayout.LayoutParams lp;

	private Thread powerThread;


	/**
	 * Turns the percentage in msg.what into pixels: if maxHeight were 366, a value of 50 gives
	 * (int)(0.5 * 366) = 183, and 0 gives 0, which also closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			lp.height = (int) (msg.what / 100f * maxHeight);
			System.out.println("========================>handleMessage height:"
					+ lp.height);
			viewPowerCover.setLayoutParams(lp);
			if(msg.what == 0){
				dismiss();
			}
			super.handleMessage(msg);
		}
	};



	public PowerDialog(Context context, DialogInterface mInterface) {
		super(context);
		this.mDialogInterface = mInterface;
		this.mContext = context;
	}


	public void resetPower() {
		// Before onCreate has set lp this does nothing.
		if (lp != null) {
			lp.height = maxHeight;
			viewPowerCover.setLayoutParams(lp);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power);
		viewPowerCover = findViewById(R.id.view_power_cover);
		findViewById(R.id.txt_add_power).setOnClickListener(this);
		maxHeight = SystemUtil.dip2px(mContext, 183);
		lp = (FrameLayout.LayoutParams) viewPowerCover.getLayoutParams();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_add_power:
			powerStart();
			mDialogInterface.addPower();
			break;

		default:
			break;
		}
	}

	/**
	 * 能量的动画
	 */
	private void powerStart() {

		// A tap while the countdown is still running is ignored, so only one thread at a time
		// drives powerCount.
		if (powerThread != null && powerThread.isAlive()) {
			return;
		}
		lp = (FrameLayout.LayoutParams) viewPowerCover.getLayoutParams();
		lp.height = maxHeight;
		powerCount = 100;
		powerThread = new Thread(new Runnable() {

			public void run() {

				// The post-decrement sends each value before lowering it, so 101 messages go out,
				// from 100 to 0, about 10 ms apart, and the loop stops once powerCount is -1.
				while (powerCount >= 0) {
					handler.sendEmptyMessage(powerCount--);
					System.out
							.println("========================>powerCount:"
									+ powerCount);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		powerThread.start();
	}

	private DialogInterface mDialogInterface;

	public interface DialogInterface {
		public void addPower();
	}
}
