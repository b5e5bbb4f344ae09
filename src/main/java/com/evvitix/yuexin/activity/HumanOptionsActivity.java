/*
 * Shows a menu of actions for another user whose UserAccount arrives in the "user" extra. onCreate
 * binds the buttons and title bar, then init checks the extra and attaches one shared click
 * listener. In that listener only the back button and the chat button act; chat opens ChatActivity
 * with the same user.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.util.SystemUtil;

/**
 * 发送信息等界面
 */
public class HumanOptionsActivity extends Activity {

	private final static String TAG = "HumanOptionsActivity";

	private Context mContext;
	private UserAccount mUserAccount;
	private Button btChat, btFocus, btPlanet, btStarThings;

	private TextView mTitle, mBack, mDetail;// 标题栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.human_options);

		findViews();
		init();
	}

	/**
	 * 寻找所有控件
	 */
	private void findViews() {
		btChat = (Button) findViewById(R.id.btChat);
		btFocus = (Button) findViewById(R.id.btFocus);
		btStarThings = (Button) findViewById(R.id.btStarThings);
		btPlanet = (Button) findViewById(R.id.btPlanet);

		RelativeLayout rMain = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) rMain.findViewById(R.id.NavigateTitle);
		mBack = (TextView) rMain.findViewById(R.id.btntop_back);
		mDetail = (TextView) rMain.findViewById(R.id.btnEvent);
	}

	private void init() {
		mContext = getApplicationContext();
		// The title bar's right-hand button has no role on this page, so it is hidden.
		mDetail.setVisibility(View.GONE);

		mBack.setOnClickListener(listener);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without a "user" extra the page shows an error toast and closes.
		if (bundle != null && bundle.containsKey("user")) {

		} else {
			goBack();
			return;
		}
		mUserAccount = (UserAccount) bundle.get("user");
		if (mUserAccount == null) {
			goBack();
		}

		btChat.setOnClickListener(listener);
		btFocus.setOnClickListener(listener);
		btStarThings.setOnClickListener(listener);
		btPlanet.setOnClickListener(listener);
	}

	private void goBack() {
		SystemUtil.showToast(mContext, getString(R.string.chat_error));
		finish();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			// btFocus, btStarThings and btPlanet get this listener but reach the default branch,
			// so tapping them does nothing.
			switch (viewID) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btChat:
				Intent intent = new Intent();
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("user", mUserAccount);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

}
