/*
 * Shows a user's profile screen: the logged-in user's own, or another user's chosen by a "userId"
 * extra. Data arrives in two stages. getOnlineData first reads the account, medals and photos
 * through the helper classes and renders them with setData. getData then fetches the same data
 * from UserAccountService on a background task, writes it back through the helpers and renders
 * again. The photo and medal galleries are bound once to the mPhotos and mListMedals list objects,
 * so later loads refill those lists in place, and onResume must set mUid and isMine before any
 * load starts.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserDetail;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.MedalHelper;
import com.evvitix.yuexin.sqldata.PhotoHelper;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.DateUtil;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.util.UpdateManager;
import com.evvitix.yuexin.view.ImageContainNumberView;
import com.evvitix.yuexin.view.LableGalleryAdapter;
import com.evvitix.yuexin.view.MyGallery;
import com.evvitix.yuexin.view.PhotoAdapter;
import com.evvitix.yuexin.view.UserInfoActivityDialog;
import com.evvitix.yuexin.view.wheelview.WheelViewDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen state lives in fields shared by the UI thread and the background tasks. Request codes 1
 * and 2, plus the camera and picker codes 3023 and 3021, route the activities this screen starts
 * back into onActivityResult.
 */
public class UserInfoActivity extends OptionMenuActivity {

	private static final String TAG = "UserInfoActivity";
	private ImageView imgAvatar, imgSex,imageLove,imageInitiatesession;
	private TextView txtSignature,txtPosition,txtSchool,txtCompany,txtLocation,
			txtPage,txtXingZuo,txtLayoutAge,txtLayoutSex, txtUsername,
			txtNumber,txtEmail, txtShortname,txtMobile,txtAge,mTitle,txtFreeTime;
	private Button mDetail;
	private Button btFriends, btStarThing, btV, btU;
	private Button btStatus, btAbout,btLogout,btUpdate,imgUpload,txtEdit;
	// --application data---
	private List<Medal> mListMedals;
	/**
	 * Starts non-null because the photo adapter keeps a reference to this exact list object.
	 */
	private List<Photo> mPhotos = new ArrayList<Photo>();
	private UserAccount mUserAccount;
	/**
	 * Id of the profile's owner. 0 means no "userId" extra was given, and onResume then fills in
	 * the logged-in user's id, which also makes the profile the viewer's own.
	 */
	private long mUid = 0;
	private AsyncTask<Void, Integer, Boolean> mAsyncTask;
	private Context mContext;
	private UserAccountHelper mAccountHelper;
	private MedalHelper mMedalHelper;
	private PhotoHelper mPhotoHelper;
	private LinearLayout scvContent;

	private RelativeLayout layout_age,info_main;
	private PhotoAdapter mAdapter;				// adapter for photos info
	private MyGallery mGallery,gallery;							// photo Gallery
	
	/**
	 * Sent as the "type" extra to the photo viewer.
	 */
	private String type="UserInfoActivity";
	private LinearLayout layoutEmail,layoutPhone,layoutUsername;
	private ScrollView layoutUserContent;
	private int mLastMotionY;
	/**
	 * isMine is set once, in onResume, when mUid equals the logged-in id, and it gates the
	 * unread-count and avatar-sync work. isFirst stays true until a logged-in account with a
	 * non-zero id is found, so the one-time setup is retried on each resume until then.
	 */
	private boolean isMine = false,isFirst=true;
	private long myUid = 0;
	/**
	 * True means the viewed user is not followed yet, so the next tap on the follow icon sends a
	 * follow. focus and checkFocus flip it from the server's replies.
	 */
	private boolean isFocus=true;            //是否关注标识
	private WheelViewDialog wViewDialog;
	/**
	 * Passed on to the photo viewer only when it is 0.
	 */
	private long state=0;
	/**
	 * When false, the back key is consumed and the screen stays open.
	 */
	private boolean shouldFinish=true;
	private RelativeLayout layoutFreeTime;
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Chooses which dialog's captured image Uri onActivityResult reads: the avatar tap sets it
	 * true, the upload tap sets it false.
	 */
	private boolean isAvatar=true;
	private UserInfoActivityDialog userinfodialog,uploadDialog;

	private LableGalleryAdapter mGalleryAdapter;
	/**
	 * The final request-code fields can only be assigned here. onActivityResult matches the same
	 * values, 3023 and 3021, as literals, so changing only one place breaks the camera and picker
	 * flow.
	 */
	public UserInfoActivity() {
		CAMERA_WITH_DATA = 3023;
		PHOTO_PICKED_WITH_DATA = 3021;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// Each extra is optional; a missing key keeps the default of 0, 0 or true.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("userId")){
				this.mUid=bundle.getLong("userId");
			}
			if(bundle.containsKey("state")){
				this.state=bundle.getLong("state");
			}
			if(bundle.containsKey("shouldFinish")){
				this.shouldFinish=bundle.getBoolean("shouldFinish");
			}
		}


		// Views must be looked up before init attaches listeners to them.
		findViews();
		init();
	}


	private void findViews() {
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		txtSignature = (TextView) findViewById(R.id.txtSignature);
		txtAge = (TextView) findViewById(R.id.txtAge);
		imgSex = (ImageView) findViewById(R.id.imgSex);
		btFriends = (Button) findViewById(R.id.btFriends);
		btStarThing = (Button) findViewById(R.id.btStarThing);
		btV = (Button) findViewById(R.id.btV);
		btU = (Button) findViewById(R.id.btU);
		// The title and the detail button sit inside the included top bar, so they are found
		// through that layout rather than the activity root.
		RelativeLayout toptitle = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) toptitle.findViewById(R.id.NavigateTitle);
		imgNumber = (ImageContainNumberView) findViewById(R.id.imgNumber);
		mDetail = (Button) toptitle.findViewById(R.id.btnEvent);

		info_main = (RelativeLayout) findViewById(R.id.info_main);
		txtUsername = (TextView) info_main.findViewById(R.id.txtUsername);
		txtNumber = (TextView) info_main.findViewById(R.id.txtNumber);
		txtEmail = (TextView) info_main.findViewById(R.id.txtEmail);
		mGallery = (MyGallery) info_main.findViewById(R.id.glPhotos);
		btStatus =  (Button) info_main.findViewById(R.id.btStatus);
		btUpdate =  (Button) info_main.findViewById(R.id.btUpdate);
		btAbout =  (Button) info_main.findViewById(R.id.btAbout);
		btLogout =  (Button) info_main.findViewById(R.id.btLogout);
		txtMobile = (TextView) info_main.findViewById(R.id.txtMobile);
		
		imgUpload = (Button) info_main.findViewById(R.id.imgUpload);
		txtShortname = (TextView) info_main.findViewById(R.id.txtShortname);
		scvContent = (LinearLayout) findViewById(R.id.linearlayout_scvContent);
		layout_age  = (RelativeLayout) findViewById(R.id.layout_age);
		txtXingZuo = (TextView) findViewById(R.id.txt_xingzuo);
		txtPosition= (TextView) findViewById(R.id.txt_position);
		txtCompany=(TextView) findViewById(R.id.txt_company);
		txtSchool=(TextView) findViewById(R.id.txt_school);
		txtLocation=(TextView) findViewById(R.id.txt_location);
		txtLayoutAge=(TextView) findViewById(R.id.txt_layout_age);
		txtLayoutSex=(TextView) findViewById(R.id.txt_layout_sex);
		txtPage=(TextView) findViewById(R.id.txt_page);
		gallery  = (MyGallery) findViewById(R.id.gallery);
		imageLove=(ImageView) findViewById(R.id.userinfo_addlove);
		imageInitiatesession=(ImageView) findViewById(R.id.initiatesession);
		txtEdit = (Button) findViewById(R.id.txtEdit);

		txtFreeTime = (TextView) findViewById(R.id.txt_free_time);
		layoutUsername = (LinearLayout) findViewById(R.id.layout_username);
		layoutEmail =  (LinearLayout) findViewById(R.id.layout_email);
		layoutPhone = (LinearLayout) findViewById(R.id.layout_phone);
		layoutUserContent = (ScrollView) findViewById(R.id.scvContent);
		layoutFreeTime = (RelativeLayout) findViewById(R.id.layout_free_time);
	}

	/**
	 * Unread-message badge; onResume hides it for visitors.
	 */
	private ImageContainNumberView imgNumber;

	/**
	 * Only listeners for views that every viewer sees are set here; owner-only and visitor-only
	 * listeners are added in onResume once isMine is known. myUid stays 0 when nobody is logged
	 * in, and focus and checkFocus then skip their server calls.
	 */
	private void init() {
		mContext = UserInfoActivity.this;
		mAccountHelper = new UserAccountHelper(mContext);
		mMedalHelper = new MedalHelper(mContext);
		mPhotoHelper = new PhotoHelper(mContext);
		btU.setOnClickListener(listener);
		btV.setOnClickListener(listener);
		btFriends.setOnClickListener(listener);
		btStarThing.setOnClickListener(listener);
		imgUpload.setOnClickListener(listener);
		imgAvatar.setOnClickListener(listener);
		mTitle.setText(getString(R.string.setting_title));
		if(YuexinApplication.userAccount!=null){
			myUid=YuexinApplication.userAccount.get_uid();
		}
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		getOnlineData(true);
	}
	
	/**
	 * Renders cached data at once so the screen isn't empty while the network call runs. The lists
	 * are refilled with clear and addAll rather than replaced, because the gallery adapters hold
	 * these exact list objects; a new list would leave them showing old rows. An account whose uid
	 * is not positive is ignored, so the previously shown account stays.
	 */
	private void getOnlineData(boolean getOnlineData) {
		UserAccount userAccount = mAccountHelper.getUserAccount(mUid);
		if (userAccount.get_uid() > 0) {
			mUserAccount = userAccount;
		}
		List<Medal> medals = mMedalHelper.getMedals(mUid);
		if (mListMedals == null) {
			mListMedals = medals;
		} else {
			mListMedals.clear();
			mListMedals.addAll(medals);
		}

		if (mListMedals != null) {

		}
		List<Photo> photos = mPhotoHelper.getPhotos(mUid);
		if(photos==null){
			mPhotos=photos;
		}else{
			mPhotos.clear();
			mPhotos.addAll(photos);
		}

		if (mPhotos != null) {

		}
		// setData creates the adapters on its first pass and only notifies them afterwards.
		setData();
		
		if(getOnlineData){
			getData();
		}
	}

	/**
	 * The task keeps its results in its own fields and merges them into the shared state in
	 * onPostExecute, on the UI thread, so views are touched only there. Without a connection only
	 * a toast is shown, but the unread-count refresh below is still attempted; it checks
	 * connectivity on its own.
	 */
	private void getData() {
		if (SystemUtil.isConnectInternet(mContext)) {
			mAsyncTask = new AsyncTask<Void, Integer, Boolean>() {
				// The fetched account, medals and photos, put into the shown fields on the UI thread.
				UserAccount fetchedAccount;
				List<Medal> fetchedMedals;
				List<Photo> fetchedPhotos;

				@Override
				protected Boolean doInBackground(Void... arg0) {
					boolean result = false;
					try {
						// A null reply keeps the cached account off the local table. onPostExecute
						// then keeps the last shown account.
						UserAccount account = UserAccountService.getUserByID(mUid);
						if (account != null) {
							fetchedAccount = account;
							mAccountHelper.updateUserAccount(account);
							// keep the logged-in user's avatars in sync
							if(isMine){
								if (YuexinApplication.userAccount!=null) {
									YuexinApplication.userAccount.set_avatar(account.get_avatar());
									YuexinApplication.userAccount.setBigAvatar(account.getBigAvatar());
									YuexinApplication.userAccount.setMidAvatar(account.getMidAvatar());
								}
							
							}
						}

						// The three lookups are independent: a null reply skips only that part,
						// while an IOException or XmlPullParserException skips every later step in
						// the block.
						List<Medal> medals = UserAccountService.getAllMedal (mUid,
								0, 0,false);
						if (medals != null) {
							fetchedMedals = medals;
							mMedalHelper.insertMedals(medals, mUid, false);
					}
						List<Photo> photos = UserAccountService.getPhotos(mUid, 0, 0);
						if (photos != null) {
							fetchedPhotos = photos;
							mPhotoHelper.insertPhotos(photos, mUid, false);
						}
						
						// For the owner, the unread count is also fetched here, and setData in
						// onPostExecute shows it through setMsgCount.
						if(isMine){
							mIntNotReadMsgCount = UserAccountService.getNotReadSysMsgsCount(mUid);
						}

						System.out.println("photos:" + String.valueOf(photos));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}

					// result stays false on every path, so onPostExecute works from the fetched
					// fields, not from this value.
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (fetchedAccount != null) {
						mUserAccount = fetchedAccount;
					}
					System.out.println("mUserAccount:"
							+ String.valueOf(mUserAccount));
					// Copies into the existing list so the medal adapter sees the change; a null
					// reply leaves the cached medals in place.
					if (fetchedMedals != null) {
						mListMedals.clear();
						mListMedals.addAll(fetchedMedals);
					}
					if (fetchedPhotos != null) {
						mPhotos.clear();
						mPhotos.addAll(fetchedPhotos);
					}
					setData();
				}

			};
			mAsyncTask.execute();
		}else {
			SystemUtil.showToast(mContext, getString(R.string.internet_not_connect));
		}
		getNotReadSysMsgsCount();
	}
	
	private int mIntNotReadMsgCount;
	private AsyncTask<Void, Integer, Boolean> mMsgCountTask;
	/**
	 * Runs only for the owner's profile and only when online; otherwise the badge keeps its last
	 * number.
	 */
	private void getNotReadSysMsgsCount(){
		if (SystemUtil.isConnectInternet(mContext)&&isMine) {
			// Held apart from the profile fetch so onDestroy can cancel both.
			mMsgCountTask = new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... arg0) {
					boolean result = false;
					try {
						
						mIntNotReadMsgCount = UserAccountService.getNotReadSysMsgsCount(mUid);
						
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					setMsgCount();
				}

			};
			mMsgCountTask.execute();
		}
	}
	/**
	 * Updates the badge and broadcasts the same count under the "number" extra, so other receivers
	 * of that action can show it. setData calls this on every render, so the cached count is sent
	 * again before the server answers.
	 */
	private void setMsgCount(){
		imgNumber.setNumber(mIntNotReadMsgCount);
		imgNumber.postInvalidate();
		Intent intent = new Intent("com.evvitix.yuexin.broadcast.notreadmsgcount");
		intent.putExtra("number", mIntNotReadMsgCount);
		sendBroadcast(intent);
	}
	/**
	 * Copies mUserAccount into the views, then binds or refreshes the two galleries. When
	 * mUserAccount is null, the text fields keep their old text but the galleries are still
	 * updated. The age and the constellation text are both derived from getAge, through
	 * SystemUtil.countAge and DateUtil.getXingZuo.
	 */
	@SuppressWarnings("deprecation")
	private void setData() {
		if (mUserAccount != null) {
			txtUsername.setText(mUserAccount.getUsername());
			txtSignature.setText(mUserAccount.get_sign());
			txtNumber.setText("" + mUid);
			txtEmail.setText(mUserAccount.getEmail());
			txtShortname.setText(mUserAccount.getDiminutive());
			txtMobile.setText(mUserAccount.getMobile());
			txtAge.setText(""+SystemUtil.countAge(mUserAccount.getAge()));
			txtLayoutAge.setText(""+SystemUtil.countAge(mUserAccount.getAge()));
			txtXingZuo.setText(DateUtil.getXingZuo(mUserAccount.getAge()));
			mTitle.setText(mUserAccount.getDiminutive());
			// An empty tip leaves the field unchanged. The placeholder tip is shown as it is, and
			// any other tip gets a suffix appended.
			if(!mUserAccount.getFreeTimeTip().equals("")){
				if(mUserAccount.getFreeTimeTip().equals("未设置")){
					txtFreeTime.setText(mUserAccount.getFreeTimeTip());
				}else{
					txtFreeTime.setText(mUserAccount.getFreeTimeTip()+"有空");
				}
			}
			setMsgCount();
			layout_age.setVisibility(View.VISIBLE);
			// isSex true picks the male label, icon and badge background; false picks the female
			// set.
			if (mUserAccount.isSex()) {
				txtLayoutSex.setText("男");
				imgSex.setBackgroundResource(R.drawable.men);
				layout_age.setBackgroundResource(R.drawable.shape_sex_man);
			} else {//女
				txtLayoutSex.setText("女");
				layout_age.setBackgroundResource(R.drawable.shape_sex_woman);
				imgSex.setBackgroundResource(R.drawable.women);
			}
			
			mAsyncImageLoader = new AsyncImageLoader(mContext);
			String imageUrl = "http://img.avatars.example/avatar/" + mUserAccount.get_avatar();
			
			// A null or empty avatar name shows the default image and starts no load.
			if(mUserAccount.get_avatar()!=null && !mUserAccount.get_avatar().equals("")){
				// The cache file name is the last path segment of the URL. For example, an avatar
				// name "a/b.jpg" is stored as "images/starhuman/b.jpg".
				Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl,
						"images/starhuman/"+imageUrl.substring(imageUrl.lastIndexOf("/")+1)
						, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if(imgAvatar != null){
								imgAvatar.setImageBitmap(SystemUtil.toRoundCorner(imageDrawable));
							}
						}
					}, null);
				// loadDrawable returns a cached drawable at once, or null. On null the default
				// image is shown, and the callback swaps in the real image when it arrives.
				if(cachedImage==null){
					imgAvatar.setImageBitmap(SystemUtil.toRoundCorner(mContext.getResources().getDrawable(R.drawable.qqq)));
				}else{
					imgAvatar.setImageBitmap(SystemUtil.toRoundCorner(cachedImage));
				}
			}else{
				imgAvatar.setImageBitmap(SystemUtil.toRoundCorner(mContext.getResources().getDrawable(R.drawable.qqq)));
			}
			
			// Detail fields are filled only when a detail object is present; otherwise they keep
			// their previous text.
			UserDetail userDetail = mUserAccount.getUserDetail();
			if(userDetail!=null){
				txtCompany.setText(userDetail.getCompany());
				txtSchool.setText(userDetail.getSchool());
				txtLocation.setText(userDetail.getAddress());
				txtPage.setText(userDetail.getWebSite());
				txtPosition.setText(userDetail.getBusinessName());
			}
		}
		// Adapters are created once and bound to the current list objects; later calls only notify
		// them, which is why the loaders refill these lists in place.
		if (mAdapter==null) {
			if (mPhotos==null) {
				mPhotos= new ArrayList<Photo>();
			}
			
			mAdapter = new PhotoAdapter(mContext, mGallery, false, 0L);
			// setup Gallery
			mAdapter.setmPhotos(mPhotos);
			mGallery.setAdapter(mAdapter);
			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					
					Intent intent=new Intent();
					
					intent.setClass(mContext, HumanPhotosActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("mUid", mUid);
					// The state extra is sent only when it is 0, so for any other value the viewer
					// gets no state key.
					if(state == 0){
						intent.putExtra("state", state);
					}
					intent.putExtra("photos", (Serializable)mPhotos);
					intent.putExtra("position", position);
					// Request code 1 returns control to onActivityResult, which reloads from the
					// server after the viewer closes.
					startActivityForResult(intent, 1);
				}
			}); 
		} else {
			mAdapter.notifyDataSetChanged();
		}
		
		if(mGalleryAdapter  == null){
			if(mListMedals == null){
				mListMedals = new ArrayList<Medal>();
			}
			mGalleryAdapter = new LableGalleryAdapter(mContext, mListMedals,gallery);
			gallery.setAdapter(mGalleryAdapter);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Opens the full medal list, but only when there is at least one medal.
					if(mListMedals!=null&&mListMedals.size()>0){
					Intent intent=new Intent();
					intent.setClass(mContext, LableActivity.class);
					intent.putExtra("medals", (Serializable)mListMedals);
					startActivity(intent);
					}
				}
			});
		}else{
			mGalleryAdapter.notifyDataSetChanged();
			
		}
		// The medal strip is hidden when empty so it takes no space.
		if(mGalleryAdapter.getCount()>0){
			gallery.setVisibility(View.VISIBLE);
		}else{
			gallery.setVisibility(View.GONE);
		}
		
		
	}
	
	@Override
	protected void onResume() {
		// The first pass, repeated until a logged-in account with a non-zero id exists, decides
		// between owner and visitor, sets the matching visibility and listeners, and starts the
		// first load and the follow check. Later resumes only recover mUid if it is still 0, or
		// else refresh the unread badge.
		super.onResume();
		
		if(isFirst){
			if (YuexinApplication.userAccount==null) {
				SystemUtil.login(this);
			}else{
				long _uid=YuexinApplication.userAccount.get_uid();
				if(_uid==0){
					SystemUtil.login(this);
				}else{
					isFirst=false;
					// With no userId extra the screen shows the logged-in user. For example, mUid
					// 0 and a logged-in uid of 42 give mUid 42 and isMine true.
					if (mUid == 0) {
						mUid =_uid;
					}
					
					if (mUid == _uid ) {
						isMine = true;
						if(isMine){
							imageLove.setVisibility(View.GONE);
							imageInitiatesession.setVisibility(View.GONE);
							scvContent.setVisibility(View.GONE);
							mDetail.setOnClickListener(listener);
							txtEdit.setOnClickListener(listener);
							btUpdate.setOnClickListener(listener);
							layoutUsername.setVisibility(View.VISIBLE);
							layoutEmail.setVisibility(View.VISIBLE);
							layoutPhone.setVisibility(View.VISIBLE);
							layoutFreeTime.setOnClickListener(listener);
						}
					}else{
						// Visitor view: owner-only rows and buttons are hidden, and the follow and
						// chat icons are shown with listeners.
						layoutUsername.setVisibility(View.GONE);
						layoutEmail.setVisibility(View.GONE);
						layoutPhone.setVisibility(View.GONE);
						mDetail.setVisibility(View.GONE);
						imgNumber.setVisibility(View.GONE);
						imgUpload.setVisibility(View.GONE);
						imageLove.setVisibility(View.VISIBLE);
						imageInitiatesession.setVisibility(View.VISIBLE);
						scvContent.setVisibility(View.VISIBLE);
						txtEdit.setVisibility(View.GONE);
						imageLove.setOnClickListener(listener);
						imageInitiatesession.setOnClickListener(listener);
					}
					
					imgNumber.setOnClickListener(listener);
					btStatus.setOnClickListener(listener);
					btAbout.setOnClickListener(listener);
					btLogout.setOnClickListener(listener);
					// Loading waits until here because isMine, which the fetch and the unread
					// count depend on, is only known now.
					getOnlineData(true);
					checkFocus();
				}
			}
		}else{
			// Resuming after the first pass with mUid still 0 means no usable account was found,
			// so login is tried again instead of loading.
			if(mUid==0){
				if (YuexinApplication.userAccount==null) {
					SystemUtil.login(this);
				}else{
					mUid=YuexinApplication.userAccount.get_uid();
					if(mUid==0){
						SystemUtil.login(this);
					}
				}
			}else{
				getNotReadSysMsgsCount();
			}
		}
	}
	/**
	 *关注该主播
	 * **/
	private void focus(final boolean isFocus){
		// Type 2 adds the follow and type 1 removes it. With myUid 0 no call is made and result
		// stays false, so the failure toast appears. The icon and isFocus change only on success,
		// so a failed tap can be retried with the same action.
		if(SystemUtil.isConnectInternet(mContext)){
			new AsyncTask<Void, Integer, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result=false;
					try {
						if(myUid>0){
							
						if(isFocus){
							result=UserAccountService.focus(myUid, mUid, 2);//添加
						}else{
							result=UserAccountService.focus(myUid, mUid, 1);	//取消
						}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					return result;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if(isFocus){
						if(result){
							SystemUtil.showToast(mContext, getString(R.string.focus_success));
							UserInfoActivity.this.isFocus=false;
							imageLove.setBackgroundResource(R.drawable.focus_cancle);
						}else{
							SystemUtil.showToast(mContext, getString(R.string.focus_fail));
							imageLove.setBackgroundResource(R.drawable.userinfoaddlove);
						}
					}else{
						if(result){
							SystemUtil.showToast(mContext, getString(R.string.focus_cancle_success));
							UserInfoActivity.this.isFocus=true;
							imageLove.setBackgroundResource(R.drawable.userinfoaddlove);
						}else{
							SystemUtil.showToast(mContext, getString(R.string.focus_cancle_fail));
							imageLove.setBackgroundResource(R.drawable.focus_cancle);
						}
						
					}
					
				}
				
			}.execute();
		}else {
			SystemUtil.showToast(mContext, getString(R.string.internet_not_connect));
		}
		
	}
	/**
	 * 查看是否关注主播
	 * */
	private void checkFocus(){
		if(SystemUtil.isConnectInternet(mContext)){
			new AsyncTask<Void, Integer, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {
					// result starts true, so when myUid is 0 or the call throws, onPostExecute
					// shows the followed icon and sets isFocus to false.
					boolean result=true;
					try {
						if(myUid>0){
							result=UserAccountService.checkIsFocused(myUid, mUid);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					return result;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// isFocus means "not followed yet", so it takes the inverse of the check.
					UserInfoActivity.this.isFocus=!result;
					if(result){
						imageLove.setBackgroundResource(R.drawable.focus_cancle);
					}else{
						imageLove.setBackgroundResource(R.drawable.userinfoaddlove);
					}
				}
				
			}.execute();
		}else {
			SystemUtil.showToast(mContext, getString(R.string.internet_not_connect));
		}
	}
	/**
	 * One listener serves every clickable view, and each case starts a screen or an action keyed
	 * by the view id. Owner-only and visitor-only views receive this listener only in onResume, so
	 * their cases run only for the matching kind of profile.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnEvent:
				Intent i=new Intent();
				i.setClass(mContext, SettingActivity.class);
				i.putExtra("user", mUserAccount);
				startActivity(i);
				break;
			case R.id.imgAvatar:
				// Marks the avatar dialog as the source of any camera image that comes back to
				// onActivityResult.
				isAvatar=true;
				
				if (isMine) {
					// The dialog is built once and reused; its file URL is reset on each tap so a
					// changed big avatar is shown.
					if (userinfodialog == null) {
						userinfodialog = new UserInfoActivityDialog(UserInfoActivity.this, 
								"http://img.avatars.example/avatar/"+YuexinApplication.userAccount.getBigAvatar(), 0);
					}
					userinfodialog.setFileUrl( "http://img.avatars.example/avatar/"+YuexinApplication.userAccount.getBigAvatar());
					userinfodialog.show();
				}else{
					// For other users, the full avatar opens only when a big avatar name is set.
					if(mUserAccount!=null&&!mUserAccount.getBigAvatar().equals("")){
						Intent intent = new Intent();
						intent.setClass(mContext, UserInfoImageAvatarActivity.class);
						intent.putExtra("filePathType",0);
						intent.putExtra("fileUrl", "http://img.avatars.example/avatar/"+mUserAccount.getBigAvatar());
						startActivity(intent);
					}
				}
				break;
			case R.id.imgNumber:
				Intent intent=new Intent();
				intent.setClass(mContext, NotifyActivity.class);
				intent.putExtra("user", mUserAccount);
				startActivity(intent);
				break;
			case R.id.txtEdit:
				Intent i3 = new Intent();
				i3.setClass(mContext, ModifyInfoActivity.class);
				i3.putExtra("user", mUserAccount);
				// Request code 2 makes onActivityResult reload the profile after editing.
				UserInfoActivity.this.startActivityForResult(i3, 2);
				break;
			case R.id.btU:
				Intent i4 = new Intent();
				i4.setClass(mContext, UVActivity.class);				
				// The two buttons open the same screen for this user and differ only in UVType: 1
				// here, 2 below.
				i4.putExtra("UVType", 1);
				i4.putExtra("userid", mUid);
				startActivity(i4);
				break;
			case R.id.btV:	
				Intent i5 = new Intent();
				i5.setClass(mContext, UVActivity.class);
				i5.putExtra("UVType", 2);
				i5.putExtra("userid", mUid);
				startActivity(i5);
				break;
			case R.id.btStarThing:				
				Intent i2 = new Intent();
				i2.setClass(mContext, MyStarThingActivity.class);
				i2.putExtra("userid", mUid);
				startActivity(i2);
				break;
			case R.id.btFriends:
				Intent i7 = new Intent();
				i7.setClass(mContext, DynamicActivity.class);
				i7.putExtra("userid", mUid);
				startActivity(i7);
				break;
			case R.id.btStatus:
				Intent i2_state = new Intent(mContext, StatusActivity.class);
				startActivity(i2_state);				
				break;
			case R.id.btUpdate:
				UpdateManager mUpdateManager = new UpdateManager(UserInfoActivity.this);
				// An update is offered only when the server's version code was read and is higher
				// than the installed one, for example 12 against 11.
				if (mUpdateManager.getServerVerCode()) {
					int vercode = mUpdateManager.getVerCode();
					if(mUpdateManager.newVerCode > vercode){
						mUpdateManager.checkUpdateInfo();
					}
				}
				break;
			case R.id.btAbout:
				Intent i6_about = new Intent(mContext, AboutActivity.class);
				startActivity(i6_about);
				break;	
			case R.id.userinfo_addlove:
				// Passes the current flag, so the tap follows or unfollows depending on the last
				// known state.
				focus(isFocus);
				break;
			case R.id.initiatesession:
				Intent inte=new Intent();
				inte.setClass(mContext, ChatActivity.class);
				inte.putExtra("user", mUserAccount);
				startActivity(inte);
				break;
			case R.id.imgUpload:
				Intent it = new Intent();
				// Marks the upload dialog as the source of the camera image.
				isAvatar=false;
				
				if (uploadDialog == null) {
					uploadDialog = new UserInfoActivityDialog(UserInfoActivity.this, "", -1);
				}
				uploadDialog.show();
				break;
			case R.id.layout_free_time:
			case R.id.txt_free_time:
				showDateTimePicker();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling the profile and unread-count tasks means their onPostExecute does not run
		// against a destroyed screen.
		super.onDestroy();
		if(mAsyncTask!=null){
			mAsyncTask.cancel(true);
		}
		if(mMsgCountTask!=null){
			mMsgCountTask.cancel(true);
		}
	}
	
	private void showDateTimePicker() {
		// The picker dialog and its callback are built once. An empty chosen time sends nothing. A
		// non-empty one is saved through UserAccountService, and on success the label shows the
		// time with 6:00, 12:00 and 18:00 replaced by words, and the app-wide account's tip is
		// updated. Calling again while the dialog is showing closes it, so the method toggles the
		// dialog.
		if (wViewDialog == null) {
			WheelViewDialog.WheelViewInterface wheelViewInterface = new WheelViewDialog.WheelViewInterface() {
				@Override
				public void setFreenTime(final String time) {
					if(!time.equals("")){
						new AsyncTask<Void, Integer, Boolean>(){
							@Override
							protected Boolean doInBackground(Void... params) {
								boolean result = false;
								try {
									result = UserAccountService.updateFreeTime(mUid,time);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (XmlPullParserException e) {
									e.printStackTrace();
								}
								return result;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								if(result){
									txtFreeTime.setText(time.replace("6:00", "早上").replace("12:00", "中午").replace("18:00", "晚上")+"有空");
									YuexinApplication.userAccount.setFreeTimeTip(time);
									SystemUtil.showToast(mContext, "修改成功！");
								}else{
									SystemUtil.showToast(mContext, "修改失败！");
								}
							}
						}.execute();
					}
				}
			};
			wViewDialog = new WheelViewDialog(this, wheelViewInterface);
			wViewDialog.setCanceledOnTouchOutside(true);
		}
		if (wViewDialog.isShowing()) {
			wViewDialog.dismiss();
		} else {
			wViewDialog.show();
		}
	}
	
	private final int CAMERA_WITH_DATA;
	
	private final int PHOTO_PICKED_WITH_DATA;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 1 and 2 come back from the photo viewer or crop screen and from the edit screen;
		// both reload from the server. 3023 is a camera shot and 3021 a picked image, and both are
		// passed on to the crop screen.
		switch (requestCode) {
		case 1:
				getData();
				YuexinApplication.userphoto=true;
			break;
		case 2:
			getData();
			break;
		case 3023:
			// A cancelled camera shot does nothing. A missing data intent is replaced by an empty
			// one so the dialog's Uri can be attached.
			if (resultCode != RESULT_OK) {
				break;
			}
			if(data==null){
				data=new Intent();
			}
			
			// Without a Uri from the dialog that started the capture there is nothing to crop, so
			// the flow stops.
			if (isAvatar) {
				if(userinfodialog.getImgUri()!=null)
				data.putExtra("imguri", userinfodialog.getImgUri());
				else{
					break;
				}
			}else{
				if(uploadDialog.getImgUri()!=null)
				data.putExtra("imguri", uploadDialog.getImgUri());
				else{
					break;
				}
			}
			data.setClass(mContext, UserInfoImageCropAvatarActivity.class);
			// The crop screen gets the source code, plus a type saying whether the image is the
			// avatar or a gallery photo. Its result returns with code 1, which reloads the
			// profile.
			data.putExtra("name", 3023);
			if (isAvatar) {
				data.putExtra("type","UserInfoActivity");
			}else{
				data.putExtra("type","UserPhotos");
			}
			((Activity)mContext).startActivityForResult(data, 1);
			break;
	
		case 3021:
			// The picked image is forwarded to the crop screen only when a data intent is present.
			if (data!=null) {
				data.setClass(mContext, UserInfoImageCropAvatarActivity.class);
				data.putExtra("name",3021);
				if (isAvatar) {
					data.putExtra("type","UserInfoActivity");
				}else{
					data.putExtra("type","UserPhotos");
				}
				((Activity)mContext).startActivityForResult(data, 1);
			}
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, false is returned without calling the superclass, so the screen closes
		// only through finish, and only when shouldFinish is true.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键
			if (shouldFinish) {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	

	/**
	 * Sets the top padding of the content from the historical pointer positions.
	 */
	private void applyHeaderPadding(MotionEvent ev) {

		// try to achieve a smoother scrolling by adjusting the pull distance
		// with a scale of 1.7
		int pointerCount = ev.getHistorySize();

		// Each historical sample overwrites the padding, so only the last one stays. For example,
		// a sample at 317 with mLastMotionY at 300 gives 17 / 1.7 = 10 px.
		for (int p = 0; p < pointerCount; p++) {
			int historicalY = (int) ev.getHistoricalY(p);
			// calculate the padding to achieve a smooth scrolling

			int topPadding = (int) ((historicalY - mLastMotionY) / 1.7);

			// set the new padding to the header
			layoutUserContent.setPadding(layoutUserContent.getPaddingLeft(), topPadding,
					layoutUserContent.getPaddingRight(), layoutUserContent.getPaddingBottom());
		}

	}

}
