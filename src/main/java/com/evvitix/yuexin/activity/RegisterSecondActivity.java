/*
 * Second registration step: it collects a short name and a sex choice and prefills both from
 * default SharedPreferences. On "next" it checks the name, writes both values back under the same
 * keys and opens RegisterThirdActivity; "back" only finishes. Because the values are saved before
 * moving on, init() can restore them the next time this screen is created.
 */
package com.evvitix.yuexin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.SystemUtil;

public class RegisterSecondActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = RegisterSecondActivity.class
			.getSimpleName();
	private Context mContext;
	private SharedPreferences mSetting;

	private Button formregister_back;// 返回（上一步）按钮
	private Button formregister_next;// 下一步
	private EditText formlogin_shortname;
	private RadioButton rbMan;// 男性
	private RadioButton rbWoman;// 女性

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_second);

		findViews();
		init();
	}

	private void findViews() {
		formregister_back = (Button) findViewById(R.id.formregister_back);
		formregister_next = (Button) findViewById(R.id.formregister_next);
		formlogin_shortname = (EditText) findViewById(R.id.formlogin_shortname);

		rbMan = (RadioButton) findViewById(R.id.rbMan);
		rbWoman = (RadioButton) findViewById(R.id.rbWoman);
	}

	private void init() {
		mContext = getApplicationContext();
		formregister_back.setOnClickListener(this);
		formregister_next.setOnClickListener(this);

		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		formlogin_shortname.setText(mSetting.getString("register_shortname", ""));
		// Sex is stored as an int. 1 selects the man button, and 0, which is also the default when
		// nothing is saved, selects the woman button, matching what register() writes.
		int sex = mSetting.getInt("register_sex", 0);
		if (0 == sex) {
			rbWoman.setChecked(true);
		} else {
			rbMan.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.formregister_back:
			finish();
			break;

		case R.id.formregister_next:
			register();
			break;

		default:
			break;
		}
	}

	private void register() {
		String shortname = formlogin_shortname.getText().toString().trim();

		// The text is trimmed first, so input made only of spaces counts as empty; in that case
		// nothing is saved and no screen opens.
		if (shortname.equals("")) {
			SystemUtil.showToast(mContext,
					getString(R.string.register_shortname_empty));
			formlogin_shortname.setFocusable(true);
		} else {
			// commit() writes synchronously, so both values are stored before the next screen
			// starts.
			mSetting.edit().putString("register_shortname", shortname).putInt("register_sex", rbMan.isChecked() ? 1 : 0).commit();

			Intent intent = new Intent();
			intent.setClass(mContext, RegisterThirdActivity.class);
			startActivity(intent);
		}
	}

}
