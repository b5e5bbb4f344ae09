/*
 * Menu screen for managing one group: it reads the "groupID" and "state" extras, binds the back
 * button and four option rows, and sends each tap to another activity with the group id. Three
 * rows open StartPlanetManagerSettingActivity with the same id and state, and differ only in the
 * "type" string. The edit row opens StarPlanetAddActivity with edit=true and no state. The back
 * button finishes this screen.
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

/**
 * 行星后台管理功能类
 */
public class StarPlanetManagerActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "StarPlanetManagerActivity";

	private Context mContext;
	private Button btntop_back;
	private TextView NavigateTitle, btnEvent;

	private RelativeLayout 				 setting_relative ,remove_relativity,relativi_add,change_relative;

	private long groupId ;
	/**
	 * Passed on unchanged to the settings screen and never read here.
	 */
	int state;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planet_manager);
		// The key is "groupID" with a capital ID, and extras must be present or getExtras()
		// returns null and this line throws.
		groupId = this.getIntent().getExtras().getLong("groupID");
		state	= this.getIntent().getExtras().getInt("state");
		findViews();
	}


	void findViews() {
		btntop_back = (Button) this.findViewById(R.id.btntop_back);
		NavigateTitle = (TextView) this.findViewById(R.id.NavigateTitle);
		btnEvent = (TextView)this.findViewById(R.id.btnEvent);
		change_relative = (RelativeLayout)this.findViewById(R.id.change_relative);
		relativi_add =  (RelativeLayout)this.findViewById(R.id.relativi_add);
		remove_relativity = (RelativeLayout)this.findViewById(R.id.remove_relativity);
		setting_relative =  (RelativeLayout)this.findViewById(R.id.setting_relative);
		btntop_back.setOnClickListener(this);
		// NavigateTitle and btnEvent have listeners but no case in onClick, so tapping them does
		// nothing; btnEvent is also hidden below.
		NavigateTitle.setOnClickListener(this);
		btnEvent.setOnClickListener(this);
		setting_relative.setOnClickListener(this);
		remove_relativity.setOnClickListener(this);
		relativi_add.setOnClickListener(this);
		change_relative.setOnClickListener(this);
		btntop_back.setBackgroundResource(R.drawable.back_selector);
		NavigateTitle.setText(getString(R.string.starplanetmanager));
		btnEvent.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Built for every tap but used only by the three cases that open the settings screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btntop_back:
			finish();
			break;
		case R.id.setting_relative:
			intent.setClass(StarPlanetManagerActivity.this,
					StartPlanetManagerSettingActivity.class);
			intent.putExtra("groupID", groupId);
			intent.putExtra("state", state);
			// The three rows that open the settings screen send the same id and state and differ
			// only in this type value.
			intent.putExtra("type", "settingPlanetMember");
			startActivity(intent);

			break;
			// 删除星球成员
		case R.id.remove_relativity:
			intent.setClass(StarPlanetManagerActivity.this,
					StartPlanetManagerSettingActivity.class);
			intent.putExtra("groupID", groupId);
			intent.putExtra("state", state);
			intent.putExtra("type", "romePlanetMember");
			startActivity(intent);
			break;
			// 添加星球成员
		case R.id.relativi_add:
			intent.setClass(StarPlanetManagerActivity.this,
					StartPlanetManagerSettingActivity.class);
			intent.putExtra("groupID", groupId);
			intent.putExtra("state", state);
			intent.putExtra("type", "addPlanetMember");
			startActivity(intent);
			break;
			// 编辑星球
		case R.id.change_relative:
			Intent mIntent = new Intent();
			mIntent.setClass(StarPlanetManagerActivity.this,StarPlanetAddActivity.class);
			mIntent.putExtra("groupID", groupId);
			// This path sends no state extra, unlike the other three rows.
			mIntent.putExtra("edit",true);//选择修改
			startActivity(mIntent);
			break;
		}
	}
}
