/*
 * Decides where the app goes at launch. A background task checks connectivity, logs in again with
 * the username and password saved in default shared preferences, and fills the local type table
 * from the server when it is empty. The task's integer result routes control: 1 opens
 * LoginAnimActivity for a result, 0 warns about the connection and opens HomeActivity, and
 * anything else hands off to SystemUtil.login and closes. onActivityResult ends the login
 * animation round and uses count to allow one retry after a cancel that carries data. A broadcast
 * receiver registered in init lets an exit broadcast close this screen, and onDestroy stores the
 * screen sizes in YuexinApplication.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.Display;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Types;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.InitService;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.sqldata.TypeHelper;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class IndexActivity extends BaseActivity{
	private static final String TAG = "IndexActivity";
	private AsyncTask<String,Integer,Integer> mAsyncTask;
	private Context mContext;
	private SharedPreferences mSetting;
	private YuexinBroadReceiver mBroadReceiver;
	/**
	 * Number of LoginAnimActivity launches. A successful auto-login sets it to 1, and the single
	 * retry in onActivityResult raises it to 2.
	 */
	private int count = 0;
	private static final int LOGIN_REQUEST_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		mContext = this.getApplicationContext();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		init();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();			
	}
	
	
	void init()
	{
		// The receiver stays registered until onDestroy unregisters it. Only the exit action has
		// any effect in MyInterface.refresh.
		mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
		IntentFilter filter = new IntentFilter();
	     filter.addAction("com.evvitix.yuexin.broadcast.notreadmsgcount");
	     filter.addAction("com.evvitix.yuexin.broadcast.broadcast.exit");
	     registerReceiver(mBroadReceiver,filter);
		mAsyncTask = new AsyncTask<String, Integer, Integer>()
		{
			@Override
			protected void onPreExecute()  {
				super.onPreExecute();
			}
		
			@Override
			protected Integer doInBackground(String... params)  {				
				// The connectivity check comes first, so with no connection neither the saved
				// account nor the type table is touched, and the result is 0.
				if(!SystemUtil.isConnectInternet(mContext))
					return 0;
				int result = -1;
				// 第一步，先从本地获取帐号信息
				// 第二步如果没有帐号信息或帐号信息为空，则到登录界面登录
				// 第三步如果有帐号信息，到服务器上核实帐号信息是否正确，如果正确直接登录，如果错误，则到登录界面登录
				String strUsername = mSetting.getString("account_username", "");
				String strPassword = mSetting.getString("account_password", "");
				// With an empty username or password no login is tried. The result stays -1, yet
				// the type table is still checked and loaded below.
				if (strUsername.equals("") || strPassword.equals(""))
				{
				
				}else
				{
					UserAccount userAccount = null;
					try {
						// Coordinates come from the stored longitude and latitude, falling back to
						// YuexinApplication.X and Y when none were saved.
						userAccount = UserAccountService.login(strUsername, strPassword,mSetting.getString("longitude", YuexinApplication.X),mSetting.getString("latitude", YuexinApplication.Y));
						YuexinApplication.userAccount = userAccount;
						if (userAccount != null) {
							// Writes the uid and username returned by the server over the saved
							// values; the saved password is left as it was.
							mSetting.edit()
									.putLong("account_uid",
											userAccount.get_uid())
									.putString("account_username",
											userAccount.getUsername())
									.commit();
						}
						if (userAccount != null) {
							result = 1;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} finally {
						// login failed: skip the type loading and go back to the login screen
						if (userAccount == null)
							return result;
					}
					
				}
				TypeHelper helper = new TypeHelper(IndexActivity.this);
				// Types are fetched only while the local table has none. An empty reply leaves the
				// table empty, and a failed fetch is only logged, so the result is unchanged
				// either way.
				if(!helper.hasTypes())
				{
					try {
						List<Types> types = InitService.GetTypes();
						
						 System.out.println("webService " + types.size());
						if(types.size() > 0)
						{
							helper.deleteAll();
							helper.insert(types);
						}
							
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} 
				}
				return result;
				
			}
			
		@Override
		protected void onPostExecute(Integer result) {
		 super.onPostExecute(result);
			// Result 1 means the saved account was accepted. Result -1 covers a missing account, a
			// rejected login, or a login that threw.
			switch (result) {
			case 1:
				// Counting before the launch lets onActivityResult tell the first cancel (count 1)
				// from a later one.
				count ++;
				Intent i = new Intent(mContext, LoginAnimActivity.class);
				IndexActivity.this.startActivityForResult(i, LOGIN_REQUEST_CODE);
				break;
			case 0:
				SystemUtil.showToast(mContext,getString(R.string.internet_not_connect));
				goToHome();
				break;
			case -1:
				SystemUtil.login(IndexActivity.this);
				IndexActivity.this.finish();
				break;
			default:
				SystemUtil.login(IndexActivity.this);
				IndexActivity.this.finish();
				break;
			}
		}
		};
		mAsyncTask.execute(new String[]{""});
	}
	
	
	void goToHome()
	{
		// Low space only shows a warning; HomeActivity is opened either way and this screen is
		// finished.
		boolean isAvaiableSpace = isAvaiableSpace(20);
		if(isAvaiableSpace == false)
		{
			Toast.makeText(this,R.string.avaiablespace,Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBroadReceiver != null)
		{
			this.unregisterReceiver(mBroadReceiver);
		}
		// Screen size is recorded as the activity closes, with the top of the visible frame stored
		// as the status bar height. For example, a 480x800 display with frame.top 38 stores width
		// 480, height 800 and status bar 38.
		Display display = getWindowManager().getDefaultDisplay();   
		int width = display.getWidth();   
		int height = display.getHeight();   
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		YuexinApplication.setScreenHeight(height);
		YuexinApplication.setScreenStatusBar(frame.top);
		YuexinApplication.setScreenWidth(width);
		System.out.println("width:"+width);
		System.out.println("height:"+height);
		
	}
	
	/**
	 * Reports whether mounted external storage has more than size megabytes free; unmounted
	 * storage gives false. Free space is available blocks times block size, divided by 1,048,576
	 * with integer division. For example, 5000 blocks of 4096 bytes are 20,480,000 bytes, or 19
	 * MB, so isAvaiableSpace(20) is false.
	 */
	public boolean isAvaiableSpace(int size){
	    boolean ishasSpace = false ;
	     if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
	       String sdcard = Environment.getExternalStorageDirectory().getPath();
	        StatFs statFs = new StatFs(sdcard);
	        long blockSize = statFs.getBlockSize();
	        long blocks = statFs.getAvailableBlocks();
	        long availableSpare = (blocks * blockSize)/(1024 * 1024);
	         if (availableSpare > size){
	            ishasSpace = true ;
	        }
	    }
	    return ishasSpace ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == LOGIN_REQUEST_CODE)
		{
			// OK from the animation goes to the home screen. A cancel with data retries the
			// animation once while count is 1, and any later cancel with data goes to
			// SystemUtil.login. A cancel without data just closes this screen.
			if(resultCode == Activity.RESULT_OK)
			{
				goToHome();
			}else if(resultCode == Activity.RESULT_CANCELED)
			{
				if(data != null)
				{
					if(count == 1)
					{
						count ++;
						Intent i = new Intent(mContext, LoginAnimActivity.class);
						this.startActivityForResult(i, LOGIN_REQUEST_CODE);
					}else
					{
						SystemUtil.login(this);
						this.finish();
					}
				}else
				{
					this.finish();
				}
			}
		}
	}
	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface{
		@Override
		public void refresh(Intent intent) {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!");
			// Only the exit action closes this screen; the unread-count broadcast reaches refresh
			// but changes nothing here.
			if(intent.getAction().equals("com.evvitix.yuexin.broadcast.broadcast.exit"))
			{
				IndexActivity.this.finish();
			}
		
		}
	}
}
