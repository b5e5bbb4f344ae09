/*
 * Menu screen for activity management. The add button starts StarThingsAddActivity, while the
 * other three buttons set a result with a resultParam code and close: btnGo sends 1, btnRelease 2
 * and btnAll 0. The target class is set on the intent, but the result goes to whichever activity
 * started this one for a result.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvitix.yuexin.R;

/**星事管理*/
public class StarThingsManagerActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "StarThingsManagerActivity";
	
	private Context mContext;
	private Button btntop_back;
	private TextView NavigateTitle;
	private TextView btnEvent;
	private Button btnAdd;
	private Button btnGo;
	private Button btnRelease;
	private Button btnAll;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starthings_manager);
		findViews();
	}
	
	void findViews(){
		this.btntop_back = (Button) findViewById(R.id.btntop_back);
		this.NavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
		this.btnEvent = (TextView) findViewById(R.id.btnEvent);
		this.btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		this.btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		this.btnRelease = (Button) findViewById(R.id.btnRelease);
		btnRelease.setOnClickListener(this);
		this.btnAll = (Button) findViewById(R.id.btnAll);
		btnAll.setOnClickListener(this);
		
		// btnEvent is made visible and shares this click handler, but its id has no case in
		// onClick, so its taps fall through to default.
		NavigateTitle.setText("星事");
		btnEvent.setVisibility(View.VISIBLE);
		btntop_back.setBackgroundResource(R.drawable.back_selector);
		btntop_back.setOnClickListener(this);
		btnEvent.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btntop_back:
			finish();
			break;
		case R.id.btnAdd:
			intent = new Intent();
			intent.setClass(this, StarThingsAddActivity.class);
			startActivity(intent);
			break;
		case R.id.btnGo:
			intent = new Intent();
			intent.setClass(this, StarThingsActivity.class);
			intent.putExtra("resultParam", 1);
			// The result reaches a caller only if it used startActivityForResult; finish right
			// after delivers it.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btnRelease:
			intent = new Intent();
			intent.setClass(this, StarThingsActivity.class);
			intent.putExtra("resultParam", 2);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btnAll:
			intent = new Intent();
			intent.setClass(this, StarThingsActivity.class);
			intent.putExtra("resultParam", 0);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
