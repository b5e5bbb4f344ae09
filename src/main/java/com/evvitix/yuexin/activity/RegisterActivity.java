/*
 * First registration step: collects a username, email and password, checks them in order, and
 * saves them to the default shared preferences before opening RegisterSecondActivity. init fills
 * the fields from the same register_* keys, so values entered earlier reappear when the screen is
 * opened again. Tapping the agreement text opens a dialog whose message is loaded from an asset
 * file.
 */
package com.evvitix.yuexin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.RegisterAlerDialog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG = "RegisterActivity";
	private Context mContext;
	private SharedPreferences mSetting;
	
	private RegisterAlerDialog mDialog;

	private EditText edtUsername, formlogin_userid, formlogin_pwd;
	private Button formregister_back, formregister_next;

	private TextView txtYingsi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViews();
		init();
	}
	
	private void findViews(){
		formregister_back = (Button) findViewById(R.id.formregister_back);
		formregister_next = (Button) findViewById(R.id.formregister_next);
		formlogin_userid = (EditText) findViewById(R.id.formlogin_userid);
		formlogin_pwd = (EditText) findViewById(R.id.formlogin_pwd);
		txtYingsi = (TextView) findViewById(R.id.txt_yingsi);
		edtUsername = (EditText) findViewById(R.id.edt_username);
	}
	
	private void init(){
		mContext = getApplicationContext();
		formregister_back.setOnClickListener(this);
		formregister_next.setOnClickListener(this);
		
		/*alertdialog*/
		txtYingsi.setOnClickListener(this);
		// Renders the agreement notice with the bracketed title in a bold colored font. The whole
		// TextView is the click target.
		txtYingsi.setText(Html.fromHtml("注册即表示您同意<font color='#1576c1'><b>&lt;&lt;约信用户协议&gt;&gt;</b></font>,其中包括位置服务及隐私条款"));
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// The empty-string defaults leave the fields blank on first use.
		formlogin_userid.setText(mSetting.getString("register_email", ""));
		formlogin_pwd.setText(mSetting.getString("register_pwd", ""));
		formlogin_pwd.setText(mSetting.getString("register_pwd", ""));
		edtUsername.setText(mSetting.getString("register_username", ""));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_yingsi:
			// The dialog is built on the first tap and reused afterwards. If reading the asset
			// throws, the message stays null and the dialog is still created.
			if(mDialog == null){
				String message = null;
				try {
					message = SystemUtil.inputStreamToString(getAssets().open("yuexinprotocol.txt"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				mDialog = new RegisterAlerDialog(this,"约信协议", message, "", "确定");
			}
			mDialog.show();
			
			break;
		case R.id.formregister_back:
			finish();
			break;

		case R.id.formregister_next:
			register();
			break;
		}

	}
	
	/**
	 * Stops at the first failing check, shows that check's toast and sets the field focusable.
	 * Nothing is saved until all checks pass.
	 */
	private void register(){
		
		String username = edtUsername.getText().toString().trim();
		if(username.equals("")){
			SystemUtil.showToast(mContext, getString(R.string.register_username_empty));
			edtUsername.setFocusable(true);
		}else{
				// One leading letter followed by 3 to 20 letters, digits or underscores, so 4 to
				// 21 characters in all. For example, "a1_b" passes, while "abc" (too short) and
				// "1abcd" (digit first) fail.
				Pattern pattern = Pattern.compile("^[a-zA-Z]{1}[a-zA-Z0-9_]{3,20}$");
				Matcher matcher = pattern.matcher(username);
				if(!matcher.matches()){
					SystemUtil.showToast(mContext, getString(R.string.input_check_error));
					edtUsername.setFocusable(true);
				}else{
					String email = formlogin_userid.getText().toString().trim();
					if(email.equals("")){
						SystemUtil.showToast(mContext, getString(R.string.register_err_email_null));
						formlogin_userid.setFocusable(true);
					}else{
						
						if(!SystemUtil.isEmail(email)){
							SystemUtil.showToast(mContext, getString(R.string.regist_email_not_match));
							formlogin_userid.setFocusable(true);
						}else{
							String pwd = formlogin_pwd.getText().toString().trim();
							if(pwd.equals("")){
								SystemUtil.showToast(mContext, getString(R.string.register_err_pwd));
								formlogin_pwd.setFocusable(true);
							}else{
								// commit writes synchronously. RegisterFourthActivity later reads
								// these three keys.
								mSetting.edit().putString("register_email", email).putString("register_pwd", pwd).putString("register_username", username).commit();
								
								Intent intent=new Intent();
								intent.setClass(mContext, RegisterSecondActivity.class);
								startActivity(intent);
							}
						}
					}
				}
			}
	}
	
}
