/*
 * Shows the discount text and the minimum party size for one activity and lets the shop confirm
 * it. onCreate builds the views, takes the UserActivity from the intent extra "activity", and then
 * fetches the discount in the background; data expects the content at index 0 and the minimum
 * count at index 1. The confirm button copies the party size and password into fields through
 * shopComfirm, sends them with the activity id, and turns the integer reply into a toast, or
 * closes the screen on success.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserActivityService;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 优惠确认界面
 */
public class PreferentialActivity  extends Activity implements View.OnClickListener{
	
	private static final String TAG = "PreferentialActivity";
	
	private TextView shop_detaile_content;
	private EditText people_number;
	private EditText shop_confirm_password;
	
	private TextView txtNavigateTitle;
	private TextView btnEvent;
	private Button comfirm_button;
	private TextView btntop_back;
	String shop_confirm_password_text=null;
	String people_number_text;
	private TextView people_minimum;
	/**活动信息*/
	private UserActivity activity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.preferential);
		init();
		try {
			// If the extras or the key are missing, the exception is caught and activity stays
			// null, but getHttpData still runs.
			activity = (UserActivity)this.getIntent().getExtras().get("activity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		getHttpData();
	}
	/**
	 *事件初始化
	 */
	public void init(){
		//退出和文体的样式设置
		btntop_back = (TextView) findViewById(R.id.btntop_back) ;
		btntop_back.setBackgroundResource(R.drawable.back);
		btntop_back.setOnClickListener(this);
		btnEvent = (TextView) findViewById(R.id.btnEvent) ;
		btnEvent.setVisibility(View.INVISIBLE);
		txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle) ;
		txtNavigateTitle.setText("出示优惠");
		shop_detaile_content = (TextView) findViewById(R.id.shop_detaile_content);
		
		comfirm_button = (Button)findViewById(R.id.comfirm_button);
		comfirm_button.setOnClickListener(this);
		people_minimum =(TextView)findViewById(R.id.people_minimum);
		
		//优惠内容滚动
		shop_detaile_content.setMovementMethod(ScrollingMovementMethod .getInstance());
		people_number = (EditText)findViewById(R.id.people_number);
		shop_confirm_password =(EditText)findViewById(R.id.shop_confirm_password);
		//等待用户输入
		people_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override 
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        return false;
		    }
		});
		
	}
	/**
	 * 数据显示
	 */
	public void data(String[] result){
		//获取优惠活动内容
		shop_detaile_content.setText(result[0]);
		// The minimum count is shown as a suffix after the fixed label text.
		people_minimum.setText("最少人数"+result[1]);
	}
	/**
	 *获取输入的文字内容
	 */
	public void shopComfirm(){
		people_number_text = people_number.getText().toString();
		shop_confirm_password_text = shop_confirm_password.getText().toString();
	}
	//获取HTTP服务器数据
	public void getHttpData(){
		new AsyncTask<Void, Integer, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
	
				// On a network or parse error, this two-slot array with null entries is what
				// reaches data.
				String[] result = new String[2];
				try {
					result = UserActivityService.getDiscountContent(activity.getAid());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return result;
			}


			@Override
			protected void onPostExecute(String[] result) {
	
				super.onPostExecute(result);
				data(result);
			}
		}.execute();
	}
	/**
	 * 优惠确认
	 */
	public void setButtoncomfirmhttp(){
		// The input text is read on the UI thread before the task starts, since doInBackground
		// only uses the copied strings.
		shopComfirm();
		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Stays 0 when the party size is not a number or the call fails, which
				// onPostExecute shows as the failure toast.
				Integer result = 0;
				try {
					// An empty or non-numeric party size makes Integer.valueOf throw
					// NumberFormatException before any request is sent.
					result = UserActivityService.checkOut(activity.getAid(),shop_confirm_password_text,Integer.valueOf(people_number_text));
				} catch (NumberFormatException e) {
					// 人数输入为空或不是数字
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return result;
			}


			@Override
			protected void onPostExecute(Integer result) {
	
				super.onPostExecute(result);
				// Reply codes: -2 bad count, -1 no discount, 0 failed, 1 confirmed, which closes
				// the screen; any other value does nothing.
				if(result==-2){
					showMessage(R.string.comfirm_num_erro);
					
				}else if(result ==-1){
					showMessage(R.string.unpreferential);
				}else if(result == 0){
					showMessage(R.string.comfirm_defeated);
				}else if(result==1){
					finish();
				}
			}
		}.execute();
	}
	/**
	 * 消息提示框
	 * @param textId
	 */
	public void showMessage(int textId) {
		Toast toast=Toast.makeText(this,textId,Toast.LENGTH_SHORT);
		toast.show();
	}
	@Override
	public void onClick(View v) {
		// Views are matched by the references stored in init.
		if(v.equals(btntop_back)){
			finish();
		}else if(v.equals(comfirm_button)){
			setButtoncomfirmhttp();
		}
		
	}

}
