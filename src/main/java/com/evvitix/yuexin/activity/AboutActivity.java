/*
 * Shows the about text under a title bar whose back button closes the screen and whose event
 * button is hidden. The text is read from the about.txt asset into the TextView; if that read
 * fails, the view ends up empty.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;

public class AboutActivity extends Activity {
	private static final String TAG = "AboutActivity";
	private TextView txtAbout;
	// TextView 标题
	private TextView mTitle;
	// 返回
	private TextView mBack;
	// 活动
	private TextView mDetail;
	// 返回
	View.OnClickListener listener = new View.OnClickListener() {
		// Attached only to the back button; finishing the activity returns to the screen below it.
		public void onClick(View arg0) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mBack = (TextView) layout.findViewById(R.id.btntop_back);
		mDetail = (TextView) layout.findViewById(R.id.btnEvent);

		txtAbout = (TextView) findViewById(R.id.txtAbout);
	}

	private void init() {
		// Overwritten at the end of init: the view always ends with the asset text, or with an
		// empty string when the asset cannot be read.
		txtAbout.setText(Html.fromHtml(getString(R.string.about)));
		mTitle.setText(getString(R.string.setting_about_title));
		mDetail.setVisibility(View.GONE);
		mBack.setOnClickListener(listener);

		String about = "";
		try {
			about = SystemUtil.inputStreamToString(getAssets().open("about.txt"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		txtAbout.setText(about);
	}

}
