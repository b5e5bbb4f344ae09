/*
 * Shows one event as an activity group with four embedded tab screens (details, sign-in, photo
 * wall, discussion) and header buttons for invite, enrol, interest, sign-in and share. The
 * `result` field holds the user's participation code and is shared by every step. `getData` fills
 * it from the local `StarThingsHelper` cache, or from `UserAccountService` when the cache is empty
 * or a refresh is requested, and `setResult` then paints the buttons. The enrol and sign-in tasks
 * change `result`, the cache and the application-wide join state together. `starThingsState`,
 * filled by `setStarThingsState` from the event's begin and end times, blocks enrolling and
 * sign-in once the event has ended.
 */
package com.evvitix.yuexin.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.StarThingsHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.StarThingsInvitedDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 星事巡礼
 */
public class StarThingsItemMainActivity extends ActivityGroup implements View.OnClickListener{
    /*星事巡礼*/
	private static final String TAG = StarThingsItemMainActivity.class.getSimpleName();
    /**
     * Tab tags. `setupTabs` adds the tabs under these tags in the order detail, sign-in, photo,
     * discussion, so positions 0 to 3 match the indexes the `tabhost_*` switchers pass to
     * `setVisibililine`.
     */
    private static final String TABHOST_DE = "tabhost_de";
    private static final String TABHOST_REG = "tabhost_reg";
    private static final String TABHOST_PHOTO = "tabhost_photo";
    private static final String TABHOST_COR = "tabhost_cor";
    
    private Button invited;//已邀请
    private Button enroll;//报名
    private Button love;//感兴趣
    private Button reg;//签到
    private TextView txtDetail;
    private Button btnUserShare;//用户分享
    
    private TabHost tabHost;
	private LinearLayout layout;
	/**
	 * Read from the "userActivity" extra and passed on to every tab intent, the invite dialog and
	 * each service call.
	 */
	private UserActivity activity = null;
		
	private TextView starthing_item_detail;//星事详情
	private TextView txt_starthing_item_reg;//星事签到
	private TextView txt_starthing_item_photo;//星事风采
	private TextView txt_starthing_item_confer;//星事话题
	
	private TextView starthing_item_detail_line;//星事详情
	private TextView txt_starthing_item_reg_line;//星事签到
	private TextView txt_starthing_item_photo_line;//照片墙
	private TextView txt_starthing_item_confer_line;//星事话题
	private TextView txtNavigateTitle;

	private static int maxTabIndex=3;
	private Button btntop_back;
	/**
	 * Index of the tab chosen by `setResult`; it is set only there.
	 */
	private int currentView = 0;
    /**
     * Participation code read and written by `getData`, `setResult` and both button tasks. It is
     * -2 before loading, -3 when the local cache has no row, -1 after quitting, 0 when enrolled
     * but not signed in, and 1 when signed in. Background threads write it and the UI thread reads
     * it.
     */
    private int result = -2;//签到结果
    /**
     * Stays 0 when no account is logged in; `registerIsSuess` refuses to sign in with 0.
     */
    private long mUid;
    /**
     * Creator uid, left at 0 when no event was passed; compared with `mUid` so the creator cannot
     * quit.
     */
    private long aUid=0;
    /**
     * Label colours loaded in `onCreate`; `setTextColor` needs both set before its first call.
     */
    private ColorStateList black=null;
    private ColorStateList bule=null;
    /**
     * When true, `getData` asks the server even if the cache has a row; the flag is also forwarded
     * to the detail tab.
     */
    private boolean isRefreshGetData= false;
    //本地数据库
    private StarThingsHelper starThingsHelper=null;
    //是否动摇过活动状态
    boolean modifyActivityState=false;
    // 报名 签到状态  
    long starThingsState=-1;
    
    
	/**
	 * Reads the extras and starts the time-state and participation lookups. It then wires the
	 * buttons, builds the tabs, highlights the detail tab and finally checks the interest state.
	 * The online lookups deliver their results in `onPostExecute` on the UI thread after this
	 * method returns, so `tabHost` and the colours are assigned by then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starthings_detail_main);
		activity=(UserActivity)getIntent().getExtras().get("userActivity");
		isRefreshGetData=getIntent().getExtras().getBoolean("isRefreshGetData");
		 // Without a logged-in account `mUid` stays 0.
		 if(YuexinApplication.userAccount!=null)
         	mUid =YuexinApplication.userAccount.get_uid();   
		if (activity != null) {
			aUid=activity.getA_uid();
		}
		starThingsHelper=new StarThingsHelper(this);
		
		invited = (Button) findViewById(R.id.invited);
        invited.setOnClickListener(this);
		enroll = (Button) findViewById(R.id.starthing_enroll);
        enroll.setOnClickListener(this);
        love = (Button) findViewById(R.id.starthing_love);
        love.setOnClickListener(this);
        reg = (Button) findViewById(R.id.starthing_register);
        reg.setOnClickListener(this);
        // Both lookups need the event. With no event the buttons keep their layout backgrounds and
        // `starThingsState` stays -1.
        if (activity != null) {
        	setStarThingsState(activity);
        	getData();
		}
		btntop_back = (Button) findViewById(R.id.btntop_back);
		txtDetail = (TextView) findViewById(R.id.btnEvent);
		txtDetail.setVisibility(View.GONE);
		btntop_back.setBackgroundResource(R.drawable.back_selector);
		btntop_back.setOnClickListener(this);
		
		layout = (LinearLayout) findViewById(R.id.button_linearlayout);
		txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
		txtNavigateTitle.setText(getString(R.string.starthing_title_detail));
		
		btnUserShare = (Button) findViewById(R.id.userShare);
		btnUserShare.setOnClickListener(this);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		starthing_item_detail =(TextView)  findViewById(R.id.starthing_item_detail);
		txt_starthing_item_reg =(TextView)  findViewById(R.id.txt_starthing_item_reg);
		txt_starthing_item_photo =(TextView)  findViewById(R.id.txt_starthing_item_photo);
		txt_starthing_item_confer =(TextView)  findViewById(R.id.txt_starthing_item_confer);
    
		starthing_item_detail_line =(TextView)  findViewById(R.id.starthing_item_detail_line);
		txt_starthing_item_reg_line =(TextView)  findViewById(R.id.txt_starthing_item_reg_line);
		txt_starthing_item_photo_line =(TextView)  findViewById(R.id.txt_starthing_item_photo_line);
		txt_starthing_item_confer_line =(TextView)  findViewById(R.id.txt_starthing_item_confer_line);
  
		setupTabs(tabHost);
		// The colours must be loaded before the `setTextColor` call just below.
		black=getResources().getColorStateList(R.color.black);
		bule=getResources().getColorStateList(R.color.starthings_detil_text);
		setTextColor(starthing_item_detail);
		// Index 0 matches the tab selected at the end of `setupTabs`.
		setVisibililine(0);
		layout.setVisibility(View.VISIBLE);
		getIsInteresttrationActivity();
	}

	/**
	 * 标签
	 * @param tabHost
	 */
	 public void setupTabs(TabHost tabHost) {
		// Setup with the local activity manager is what lets Intent-based tab contents run inside
		// this activity group.
		tabHost.setup(this.getLocalActivityManager());
		
		//活动的详细信息
    	Intent IntentTab1=new Intent(this,StarThingsItemActivity.class);
    	IntentTab1.putExtra("userActivity", activity);
    	IntentTab1.putExtra("showTop", false);
    	IntentTab1.putExtra("isRefreshGetData", isRefreshGetData);
    	// The photo tab receives "isjoin" with `result` as it stands now. A later asynchronous
    	// update from `getData` does not reach that intent.
    	tabHost.addTab(tabHost.newTabSpec(TABHOST_DE).setIndicator(getString(R.string.starthing_item_detail), null).setContent(IntentTab1));
		//签到
    	tabHost.addTab(tabHost.newTabSpec(TABHOST_REG).setIndicator(getString(R.string.starthing_item_reg), null)
				.setContent(new Intent(this, StarthingsExerciseRegistrationActivity.class).putExtra("userActivity", activity)));
		//照片墙
    	tabHost.addTab(tabHost.newTabSpec(TABHOST_PHOTO).setIndicator(getString(R.string.starthing_item_photo), null).setContent(
                    new Intent(this,  WaterFallMainActivity.class).putExtra("userActivity", activity).putExtra("isjoin",result)));
		//评论
    	tabHost.addTab(tabHost.newTabSpec(TABHOST_COR).setIndicator(getString(R.string.starthing_item_confer), null).setContent(
                new Intent(this,  StarThingTalkActivity.class).putExtra("userActivity", activity)));
		tabHost.setCurrentTab(0);
		//设置按钮监听
		findViewById(R.id.layout_starthing_item_detail).setOnClickListener(this);
		// Each tab-strip layout maps to a fixed index in `onClick`: detail 0, sign-in 1, photo 2,
		// discussion 3.
		findViewById(R.id.layout_starthing_item_reg).setOnClickListener(this);
		findViewById(R.id.layout_starthing_item_photo).setOnClickListener(this);
		findViewById(R.id.layout_starthing_item_confer).setOnClickListener(this);
	}
	 
	 /**
		 * 异步加载数据
		 */
		private  void getData(){
			 // Offline, only the local cache is read, on the UI thread, and the buttons are
			 // updated at once.
			 if(!SystemUtil.isConnectInternet(this)){//无连接
				 result=starThingsHelper.getAll(activity.getAid(),mUid);
				 setResult(Integer.valueOf(result));
			 }else {
				 //有连接
				 new AsyncTask<Void, Integer, Integer>() {
					 // Online, the cache is consulted first. The server is queried only for a
					 // missing row (-3) or a forced refresh, and the row is then replaced by a
					 // delete followed by an insert.
					 @Override
					 protected Integer doInBackground(Void... params) {
						 try {
							 result= starThingsHelper.getAll(activity.getAid(),mUid);
							 if (result ==-3 || isRefreshGetData) {//没有数据去通过网络拿数据
								 result = UserAccountService.isJoined(activity.getAid(), mUid);
								 starThingsHelper.delete(activity.getAid(),mUid);
								 starThingsHelper.insert(activity.getAid(),mUid,result);
							 }
								 // Stores the code and event id in preferences. The id goes
								 // through a string into an Integer, so an id outside the int
								 // range throws NumberFormatException.
								 saveLogin(result,Integer.valueOf(String.valueOf(activity.getAid())));
								 YuexinApplication.setInjoinstate(result);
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
						 // Runs on the UI thread with the code returned from the background.
						 setResult(result);
					 }
				 }.execute();
			 }
		}
		
	 /**
	  * 设置结果
	  * @param result
	  */
	 private void setResult(Integer result){
    	// Only codes 0 and 1 change the button images. For any code of 0 or more the screen jumps
    	// to the discussion tab. Example: a cached 1 gives the signed-in and enrolled images, then
    	// tab 3 with its underline.
    	if (result==0) {//报名成功 未签到
    		reg.setBackgroundResource(R.drawable.qiandao_a);
    		enroll.setBackgroundResource(R.drawable.baoming_c);
		}else if (result==1) {//已经签到
			reg.setBackgroundResource(R.drawable.qiandao_b);
			enroll.setBackgroundResource(R.drawable.baoming_c);
		}
    	//已报名或已签到时切换到星事话题
    	if (result >= 0) {
			currentView = 3;
			tabHost.setCurrentTab(currentView);
			tabhost_confer(currentView);
		}
	 }
	 
 
	 @Override
	public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.btntop_back:
		  finish();
		  break;
	  case R.id.layout_starthing_item_detail:
		  tabhost_detail(0);
		break;
	  case R.id.layout_starthing_item_reg:
		  tabhost_reg(1);
		  break;
	  case R.id.layout_starthing_item_photo:
		  tabhost_photo(2);
		  break;
	  case R.id.layout_starthing_item_confer:
		  tabhost_confer(3);
		  break;
	case R.id.starthing_enroll:
		// A value of 0 from `getCompareTimeResult` means ended or unparseable. The values -1 (not
		// started, or the check not yet finished) and 1 let the action proceed.
		if(starThingsState==0){
			Toast.makeText(this, "该活动已经结束!", Toast.LENGTH_LONG).show();
			return;
		}
		// Only checked when the creator uid is known (non-zero); the creator may not toggle
		// enrolment.
		if(aUid!=0 && aUid==mUid){
			Toast.makeText(this, "您是创建者不能退出!", Toast.LENGTH_LONG).show();
			return;
		}
		enroolIsSucess();
		break;
	case R.id.starthing_love:
		getActivityInterest();
		break;
	case R.id.userShare:
		 {
			 // The share text is the name, the business name, then the begin and end times with T
			 // replaced by a space, then the address, and finally the app tag. With no event only
			 // the tag is sent.
			 String starTitle = "";
	    	 if(activity!=null){
					starTitle = activity.getName();
					if(activity.getBusinessName() != null)
					{
						starTitle += activity.getBusinessName();
					}
					String beignString="";
					if(activity.getBeginTime() !=null)
					{
						// Missing begin or end times are appended as empty text.
						beignString=activity.getBeginTime().replace("T", " ");
					}
					String endString="";
					if(activity.getEndtime() != null)
					{
						 endString=activity.getEndtime().replace("T", " ");
					}
					starTitle += " "+beignString;
					starTitle += " "+endString;
					starTitle +=activity.getAddress();
				}
			 Intent sendIntent = new Intent(Intent.ACTION_SEND);
		     sendIntent.setType("text/plain");
		     sendIntent.putExtra(Intent.EXTRA_SUBJECT, "【网乐约信】-星事分享");
		     starTitle +="【网乐约信】";
		     sendIntent.putExtra(Intent.EXTRA_TEXT, starTitle);
		     // The chooser is titled with this activity's title.
		     startActivity(Intent.createChooser(sendIntent, getTitle()));
		     break;
		 }
	case R.id.invited:
		 {
			 StarThingsInvitedDialog dialog=new StarThingsInvitedDialog(this,activity,activity.getAid(),mUid);
			 dialog.show();
  	         break;
		 }
	case R.id.starthing_register:
		// Sign-in is gated only by the end check; it has no creator check.
		if(starThingsState==0){
			Toast.makeText(this, "该活动已经结束", Toast.LENGTH_LONG).show();
			return;
		}
		registerIsSuess();
		break;
	default:
		break;
	}
	}
	
	
	 /**
	  * tabhost_photo
	  * @param i
	  */
	  private void tabhost_photo (int i){
		  // The photo and discussion tabs hide the top button row, while the detail and sign-in
		  // tabs show it; `i` only picks the underline.
		  tabHost.setCurrentTabByTag(TABHOST_PHOTO);
		  setTextColor(txt_starthing_item_photo);
	      layout.setVisibility(View.GONE);
		  setVisibililine(i);
	  }
	  
	  /**
	   * tabhost_confer
	   * @param i
	   */
	  private void tabhost_confer(int i){
		  tabHost.setCurrentTabByTag(TABHOST_COR);
		  setTextColor(txt_starthing_item_confer);
		  layout.setVisibility(View.GONE);
		  setVisibililine(i);
	  }
	  
	  /*
	   * tabhost_reg*/
	  private void tabhost_reg(int i){
		  tabHost.setCurrentTabByTag(TABHOST_REG);
		  setTextColor(txt_starthing_item_reg);
		  layout.setVisibility(View.VISIBLE);
	      setVisibililine(i);
	  }

	  private void tabhost_detail(int i){
			tabHost.setCurrentTabByTag(TABHOST_DE);
			setTextColor(starthing_item_detail);
			layout.setVisibility(View.VISIBLE);
			setVisibililine(i);
	  }
	  /**
	   * 设置字体颜色
	   */
	  private void setTextColor(TextView txtView){
		  // All four labels are reset to black before the chosen one is coloured, so exactly one
		  // label stays highlighted.
		  starthing_item_detail.setTextColor(black);
		  txt_starthing_item_reg.setTextColor(black);
		  txt_starthing_item_photo.setTextColor(black);
		  txt_starthing_item_confer.setTextColor(black);
		  txtView.setTextColor(bule);
	  }
	  /**
	   * 设置影藏线
	   */
	  private void setVisibililine(int i){
		  // An index outside 0 to 3 leaves all underlines hidden.
		  starthing_item_detail_line.setVisibility(View.GONE);
		  txt_starthing_item_reg_line.setVisibility(View.GONE);
		  txt_starthing_item_photo_line.setVisibility(View.GONE);
		  txt_starthing_item_confer_line.setVisibility(View.GONE);
		  if (i==0) {
			  starthing_item_detail_line.setVisibility(View.VISIBLE);
		 }else if (i==1) {
			  txt_starthing_item_reg_line.setVisibility(View.VISIBLE);
		 }else if (i==2) {
			  txt_starthing_item_photo_line.setVisibility(View.VISIBLE);
		 }else if (i==3) {
			  txt_starthing_item_confer_line.setVisibility(View.VISIBLE);
		 }
	  }

	 /**
	  * 签到
	  */
	 private void registerIsSuess(){
		 new AsyncTask<Void, Integer, Integer>() {
			 @Override
			 protected Integer doInBackground(Void... params) {
				 Boolean isSucess=false;
				 try {
					 // `mUid` is refreshed in case the account changed after `onCreate`.
					 if(YuexinApplication.userAccount!=null)
					         	mUid =YuexinApplication.userAccount.get_uid();             	 
					 // The server is asked to set state "1" (signed in) only for a logged-in user
					 // whose code is 0. With any other code `isSucess` stays false.
					 if (mUid!=0 && result != 1 && result == 0) {
						 isSucess=UserAccountService.modifyActivityState(activity.getAid(),mUid,"1");
					}
				  } catch (IOException e) {
	                 e.printStackTrace();
			  } catch (XmlPullParserException e) {
                  e.printStackTrace();
              }
				 // The state codes handed to `onPostExecute` are: 1 sign-in undone, 2 cannot undo,
				 // 3 signed in, 4 enrolled but the server refused, 5 not enrolled. Example: code 0
				 // with server success gives state 3, and `result` becomes 1 in both the
				 // application and the cache.
				 int state=0;
				 if (result==1) {
					 if (isSucess) {
						 state=1;
						 result=-1;
						 YuexinApplication.setInjoinstate(result);
					}else{
						state=2;//不能退出
					}
				}else {
					if (isSucess) {
						state=3;//能签到成功
						result=1;
						YuexinApplication.setInjoinstate(result);
						starThingsHelper.update(activity.getAid(),mUid,result);
					}else {
						// Code 0 here means enrolled but the server call failed; any other code
						// here means the user never enrolled.
						if (result==0) {
							state=4;
						}else {
							state=5;
						}
					}
				}
				return state;
			 }
			 
			 @Override
			 protected void onPostExecute(Integer state) {
				 super.onPostExecute(state);
				 if (state==1) {
					 reg.setBackgroundResource(R.drawable.qiandao_a);
					 enroll.setBackgroundResource(R.drawable.baoming_a);
					 showMessage(R.string.starthing_reg_un_success);
					 // A sticky broadcast lets receivers of this action see the change even if
					 // they register later.
					 sendStickyBroadCast();
				}else if (state==2) {
					 showMessage("不能退出签到");
				}else if (state==3) {
					 reg.setBackgroundResource(R.drawable.qiandao_b);
					 showMessage(R.string.starthing_reg_success);
					 // Read by `enroolIsSucess`, which then skips the quit call for this screen.
					 modifyActivityState=true;
				}else if (state==4) {
					 showMessage(R.string.starthing_reg);
				}else if (state==5) {
					 showMessage(R.string.starthing_unreg_unerroll);
				}
			 }
		 }.execute();	 
	 }
	 
	 
	 /**
	  * 报名
	  */
	 private void enroolIsSucess(){
		 new AsyncTask<Void, Integer, Integer>() {
			 @Override
			 protected Integer doInBackground(Void... params) {
				 Boolean isSucess=false;
				 try {
					 // Code 0 sends quit state "-1" unless a sign-in succeeded on this screen.
					 // Code 1 makes no call. Any other code tries to join, where a `joinActivity`
					 // value of 0 or more counts as success.
					 if (result == 0) {
						 	if (!modifyActivityState) {
								isSucess= UserAccountService.modifyActivityState(activity.getAid(),mUid,"-1");
							}
						}else if (result == 1){
							isSucess=false;
						}else {
							if (UserAccountService.joinActivity(activity.getAid(),mUid)>=0){
								isSucess= true;
							}else {
								isSucess= false;
							}
						}
				  } catch (IOException e) {
		                 e.printStackTrace();
				  } catch (XmlPullParserException e) {
                      e.printStackTrace();
                  }
				  // The state codes are: 1 quit succeeded, 2 could not quit, 3 joined, 4 join
				  // failed. Example: code -2 with `joinActivity` returning 0 gives state 3, and
				  // `result` becomes 0.
				  int state=0;
				  if (result == 0 || result == 1 ) {//退出
					 if (isSucess) {
						state=1;
						result=-1;
						YuexinApplication.setInjoinstate(result);
						starThingsHelper.update(activity.getAid(),mUid,result);
					}else {
						state=2;//不能退出
					}
				}else {
					if (isSucess) {
						 state=3;
						 result=0;
						 YuexinApplication.setInjoinstate(result);
						 starThingsHelper.update(activity.getAid(),mUid,result);
					}else {
						state=4;
					}
				}
				return state;
			 }
			 
			 @Override
			 protected void onPostExecute(Integer state) {
				 super.onPostExecute(state);
				 if (state==1) {
					 reg.setBackgroundResource(R.drawable.qiandao_a);
					 enroll.setBackgroundResource(R.drawable.baoming_a);
					 showMessage(R.string.starthing_erroll_un_success);
					 sendStickyBroadCast();
				}else if (state==2) {
					// For state 2 `result` is unchanged, so 1 here means the user is signed in and
					// quitting was refused for that reason.
					if (result == 1) {
						showMessage("签到了不能退出报名");
					}else {
						showMessage(R.string.starthing_unerroll);
					}
				}else if (state==3) {
					 enroll.setBackgroundResource(R.drawable.baoming_c);
					 showMessage(R.string.starthing_erroll_success);
					 sendStickyBroadCast();
				}else if (state==4) {
					 showMessage(R.string.starthing_erroll);
				}
			 }
		 }.execute();
	 }
	 
	 
	
	
	/**
	 * 显示消息
	 * @param id
	 */
	public void showMessage(int id){
		// Shows a string resource as a short toast.
		Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 显示消息
	 * @param msg
	 */
	public void showMessage(String msg){
		// Shows literal text as a short toast.
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void sendStickyBroadCast(){
	    // The broadcast carries only the action and no extras.
	    Intent intent = new Intent();
	    intent.setAction("com.evvitix.yuexin.broadcast.receiver");
	    sendStickyBroadcast(intent);
	}
	
	/**
	 * 
	 * @param result
	 * @param aid
	 */
	public  void saveLogin(int result,int aid){
        // Keeps one event's code per app in "userInfo" under "result" and "aid"; each call
        // overwrites the last, and `commit` writes synchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",   Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("result", result);
        editor.putInt("aid", aid);
        editor.commit();
	}
	
	/**
	 * @return
	 */
	public  int[] getLogininfo(){
        // Returns {code, event id} as saved by `saveLogin`, with 0 for any missing key.
        int []result=new int[2];
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        int userName = preferences.getInt("result", 0);
        int passWord = preferences.getInt("aid", 0);
        result[0]=userName;
        result[1]=passWord;
        return result;
    }
	
	/**
	 * 判断是否感兴趣活动
	 */
	private void getIsInteresttrationActivity(){
		 new AsyncTask<Void, Integer, Boolean>() {
		 @Override
		 protected Boolean doInBackground(Void... params) {
			 Boolean isSucess=false;
			 try {
				 // A network or parse error leaves false, so the button keeps its default image;
				 // only a true answer switches it to the marked image.
				 isSucess = UserAccountService.getIsInteresttrationActivity(activity.getAid(),mUid);
			  } catch (IOException e) {
	                 e.printStackTrace();
			  } catch (XmlPullParserException e) {
                  e.printStackTrace();
              }
			return isSucess;
		 }
		 
		 @Override
		 protected void onPostExecute(Boolean state) {
			 super.onPostExecute(state);
			  if (state) {
				  love.setBackgroundResource(R.drawable.ganxingqu_c);
			}
		 }
	 }.execute();	
	}
	/**
	 * 感兴趣
	 */
	private void getActivityInterest(){
		 new AsyncTask<Void, Integer, Long>() {
			 @Override
			 protected Long doInBackground(Void... params) {
				 // -2 marks an exception. `onPostExecute` treats a positive value as marked, -1 as
				 // already interested, and everything else (including -2) as failure.
				 long isSucess=-2;
				 try {
					 isSucess = UserAccountService.getActivityInterest(activity.getAid(),mUid);
				  } catch (Exception e) {
		                 e.printStackTrace();
				  }
				return isSucess;
			 }
			 
			 @Override
			 protected void onPostExecute(Long state) {
				 super.onPostExecute(state);
				  if (state>0) {
					  love.setBackgroundResource(R.drawable.ganxingqu_c);
				}else  if (state==-1) {
					Toast.makeText(StarThingsItemMainActivity.this, "已经感兴趣", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(StarThingsItemMainActivity.this, "操作失败,未能感兴趣", Toast.LENGTH_LONG).show();
				}
			 }
		 }.execute();
	}
	
	/**
	 * 判断星事的状态
	 */
	private void setStarThingsState(final UserActivity userActivity){
		 new AsyncTask<Void, Integer, Long>() {
			 @Override
			 protected Long doInBackground(Void... params) {
				 // If the time comparison throws, the state stays -1, which does not block
				 // enrolling or sign-in.
				 long isSucess=-1;
				 try {
					 isSucess = getCompareTimeResult(userActivity.getBeginTime(),userActivity.getEndtime());
					 userActivity.getRequire();
				  } catch (Exception e) {
		                 e.printStackTrace();
				  }
				return isSucess;
			 }
			 
			 @Override
			 protected void onPostExecute(Long state) {
				 super.onPostExecute(state);
				 // Stored before the check so `onClick` sees every outcome; only 0 (ended)
				 // switches both buttons to their inactive images.
				 starThingsState=state;
				 if (state==0) {//结束
					 enroll.setBackgroundResource(R.drawable.baoming_a);
					 reg.setBackgroundResource(R.drawable.qiandao_a);
				}
			 }
		 }.execute();
	}
	/*
	 * 比较开始时间、结束时间与现在时间
	 *  0  各种情况都不满足
	 * -1  没有开始
	 *  0  已经结束 
	 *  1  正在进行 */
	 private int getCompareTimeResult(String startTime,String endTime){
			// Returns 0 when either time is null or parsing fails, the same value as ended, so the
			// enrol and sign-in buttons are blocked in those cases too.
			try {
				int result = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (startTime!=null && endTime!=null) {
					Date now=new Date();
					// Server times use a T separator. After lowercasing, "yyyy-MM-ddTHH:mm:ss"
					// becomes "yyyy-MM-dd HH:mm:ss" to match sdf.
					Date startDate= sdf.parse(startTime.toLowerCase().replace("t", " "));	
					// If now is before the start, -1 is returned without parsing the end time.
					// Otherwise the end decides: after the end gives 0, and up to and including
					// the end gives 1.
					if(now.before(startDate)){
						result=-1;//没开始
					}else {
						if (!startTime.equals("")&&!endTime.equals("")) {
							Date endDate = sdf.parse(endTime.toLowerCase().replace("t", " "));	
							if(now.after(endDate)){
								result = 0;//已经结束 
								} else {
								result=1;//正在进行 
							}
						}else {
							result=1;//正在进行 
						}
					}	
				}
				return result;
	    	 } catch (ParseException e) {
				e.printStackTrace();
			}
			return 0;
		}
	 
}
