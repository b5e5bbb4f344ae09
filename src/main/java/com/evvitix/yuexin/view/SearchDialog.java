/*
 * Lets the user pick a sex filter and a login-time filter, then hands both values to the caller's
 * setData when the search button is tapped. In each group, the chosen option is marked by showing
 * only its image. sex and time live in fields, so a choice in one group survives taps in the
 * other. setValues preselects both, but it uses the image views that onCreate looks up, so it must
 * be called after the dialog has been created.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvitix.yuexin.R;

public class SearchDialog extends AlertDialog {
	private RelativeLayout sexAll;
	private RelativeLayout sexMan;
	private RelativeLayout sexWoman;
	private RelativeLayout loginTimeAll;
	private RelativeLayout loginTimeTen;
	private RelativeLayout loginTimeThirty;
	private RelativeLayout loginTimeSixty;

	private ImageView sexAllImg;
	private ImageView sexManImg;
	private ImageView sexWomanImg;
	private ImageView loginTimeAllImg;
	private ImageView loginTimeTenImg;
	private ImageView loginTimeThirtyImg;
	private ImageView loginTimeSixtyImg;

	private Button btSearch;

	/**
	 * Sex code: -1 all, 0 female, 1 male, the same codes in setValues and in the listener.
	 */
	private int sex;
	/**
	 * Login-time code: 0, 10, 30 or 60, each tied to one option view.
	 */
	private int time;

	public SearchDialog(Context context,
			SearchDialogInterface mSearchDialogInterface) {
		super(context);
		this.mInterface = mSearchDialogInterface;
	}

	public interface SearchDialogInterface {
		public void setData(int sex, int time);
	}

	/**
	 * Both values are stored even when they match no case. An unknown value leaves the images as
	 * they were but is still sent by a later search.
	 */
	public void setValues(int sex, int time) {
		this.sex = sex;
		this.time = time;
		switch (sex) {
		case -1:// 全部
			setSex(sexAllImg);
			break;
		case 0:// 女
			setSex(sexWomanImg);
			break;
		case 1:// 男
			setSex(sexManImg);
			break;
		default:
			break;
		}
		switch (time) {
		case 0:
			setTime(loginTimeAllImg);
			break;
		case 10:
			setTime(loginTimeTenImg);
			break;
		case 30:
			setTime(loginTimeThirtyImg);
			break;
		case 60:
			setTime(loginTimeSixtyImg);
			break;
		default:
			break;
		}
	}

	/**
	 * One listener serves all eight views. Each option updates its field and its image, and the
	 * search button reads both fields, so values set only through setValues are sent unchanged if
	 * nothing else is tapped.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sex_all:

				sex = -1;
				setSex(sexAllImg);

				break;
			case R.id.sex_man:
				sex = 1;
				setSex(sexManImg);

				break;
			case R.id.sex_woman:
				sex = 0;
				setSex(sexWomanImg);

				break;
			case R.id.login_time_all:
				time = 0;
				setTime(loginTimeAllImg);

				break;
			case R.id.login_time_ten:
				time = 10;
				setTime(loginTimeTenImg);

				break;
			case R.id.login_time_thirty:
				time = 30;
				setTime(loginTimeThirtyImg);

				break;
			case R.id.login_time_sixty:
				time = 60;
				setTime(loginTimeSixtyImg);

				break;
			case R.id.bt_search:
				// Sends the current pair; e.g. tapping man and then thirty sends (1, 30).
				mInterface.setData(sex, time);
				break;
			default:
				break;
			}
		}
	};

	public SearchDialog(Context context, int theme,
			SearchDialogInterface mSearchDialogInterface) {
		super(context, theme);
		this.mInterface = mSearchDialogInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_dialog);
		sexAll = (RelativeLayout) findViewById(R.id.sex_all);
		sexMan = (RelativeLayout) findViewById(R.id.sex_man);
		sexWoman = (RelativeLayout) findViewById(R.id.sex_woman);
		loginTimeAll = (RelativeLayout) findViewById(R.id.login_time_all);
		loginTimeTen = (RelativeLayout) findViewById(R.id.login_time_ten);
		loginTimeThirty = (RelativeLayout) findViewById(R.id.login_time_thirty);
		loginTimeSixty = (RelativeLayout) findViewById(R.id.login_time_sixty);

		sexAllImg = (ImageView) findViewById(R.id.sex_all_img);
		sexManImg = (ImageView) findViewById(R.id.sex_man_img);
		sexWomanImg = (ImageView) findViewById(R.id.sex_woman_img);
		loginTimeAllImg = (ImageView) findViewById(R.id.login_time_all_img);
		loginTimeTenImg = (ImageView) findViewById(R.id.login_time_ten_img);
		loginTimeThirtyImg = (ImageView) findViewById(R.id.login_time_thirty_img);
		loginTimeSixtyImg = (ImageView) findViewById(R.id.login_time_sixty_img);

		btSearch = (Button) findViewById(R.id.bt_search);

		btSearch.setOnClickListener(listener);
		sexAll.setOnClickListener(listener);
		sexMan.setOnClickListener(listener);
		sexWoman.setOnClickListener(listener);
		loginTimeAll.setOnClickListener(listener);
		loginTimeTen.setOnClickListener(listener);
		loginTimeThirty.setOnClickListener(listener);
		loginTimeSixty.setOnClickListener(listener);
	}

	private SearchDialogInterface mInterface;

	// 设置性别显示图片
	private void setSex(ImageView showView) {
		// All three are hidden first, so exactly one sex image is visible afterwards.
		sexAllImg.setVisibility(View.GONE);
		sexManImg.setVisibility(View.GONE);
		sexWomanImg.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
	}

	// 设置登录时间显示图片
	private void setTime(ImageView showView) {
		// Same pattern as setSex: hide all four login-time images, then show the chosen one.
		loginTimeAllImg.setVisibility(View.GONE);
		loginTimeSixtyImg.setVisibility(View.GONE);
		loginTimeTenImg.setVisibility(View.GONE);
		loginTimeThirtyImg.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
