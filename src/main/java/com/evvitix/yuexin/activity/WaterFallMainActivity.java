/*
 * Shows a photo album as a three-column waterfall grid, holding either one user's photos or one
 * activity's photos depending on the launch extras. onCreate reads the extras, builds the header
 * and column layouts, creates the adapter and starts a background fetch. When the fetch succeeds,
 * notifyDataChanged clears the columns and adds the first batch of views, and each onBottom
 * callback from the scroll view adds the next batch, with the field id as the shared cursor. The
 * add button opens an upload dialog; a picked or captured image goes to a crop screen, and that
 * screen's result triggers a fresh fetch.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.view.UserInfoActivityDialog;
import com.evvitix.yuexin.view.WaterFallApdater;
import com.evvitix.yuexin.view.WaterFallLazyScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class WaterFallMainActivity extends Activity implements
		WaterFallLazyScrollView.OnScrollListener, View.OnClickListener {
	private static final String TAG = WaterFallMainActivity.class
			.getSimpleName();
	
	private WaterFallLazyScrollView waterfall_scroll;
	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	private int itemWidth;
	
	private Button button = null;
	private int column_count = 3; // 显示n列
	/**
	 * Batch size: initloadData tries to add this many views on every call, so each
	 * bottom-of-scroll adds up to 12 more.
	 */
	private int num = 12; // 每次加载12条图片
	
	private WaterFallApdater waterFallApdater = null;// 照片适配器
	
	/**
	 * Stays 0 until a fetch returns a non-empty list, so AddItemToContainer adds nothing before
	 * then.
	 */
	private int imagecount = 0; // 图片总个数
	private LinearLayout linerarLayout = null; // 上传内容布局
	
	private Context mContext; // set上下文
	
	private String type = null; // 判断是点击用户头像跳转还是活动照片所跳转
	private long mUid; //用户头像里面取到的的用户id
	private List<Photo> mPhotos = new ArrayList<Photo>(); // 用户头像传递过来的照片url

	private List<ActivityImage> activityImagelist = null; // 用户发布活动照片取到的照片set

	private Button btntop_back; // 顶部返回按钮
	private TextView btnEvent; // 顶部事件按钮
	private TextView txtNavigateTitle; // 顶部title
	private RelativeLayout rl_top; // 顶部布局

	private long userid; //set客户端的用户id

	private LinearLayout waterfall_nodata_lyout = null; // 没有数据的加载布局

	private ProgressBar waterfall_Loading; // 加载progressbar
	private TextView waterfall_nodata; // 没有数据的时候显示的内容
	/**
	 * -2 means the join state is unknown and the upload controls are left as laid out; -1 hides
	 * them; any other value shows them.
	 */
	private int isjoin = -2; // 当前用户是否为该活动的参加者
	private long state = -2; // 用户所建立的活动的状态

	/**
	 * Set only in initLayout's own-page branch, which runs before loadData reads it for the
	 * adapter.
	 */
	private boolean isDelete = false; // 控制是否有删除

	private boolean isActivity = false; // 标识是否为活动照片
	private UserActivity activity = null; // 活动

	private UserInfoActivityDialog userinfodialog; // 上传图片控件

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall_main);
		mContext = getApplicationContext();

		// Integer division, e.g. a 1080-pixel screen gives 360 per column and a 1000-pixel screen
		// gives 333.
		itemWidth = YuexinApplication.getScreenWidth() / column_count;
		try {
			// If the extras are null the exception is caught and isjoin keeps -2; a missing key
			// makes Bundle.getInt return 0, which counts as allowed to upload.
			isjoin = getIntent().getExtras().getInt("isjoin");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Without a logged-in account userid stays 0; the mUid != 0 check in initLayout keeps that
		// from matching a zero mUid.
		if(YuexinApplication.userAccount != null){
			userid = YuexinApplication.userAccount.get_uid();
		}
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("userActivity")) {
			activity = (UserActivity) bundle.get("userActivity");
		}
		if (bundle.containsKey("type")) {
			type = bundle.getString("type");
		}
		if (bundle.containsKey("mUid")) {
			mUid = bundle.getLong("mUid");
		}
		if (bundle.containsKey("state")) {
			state = bundle.getLong("state");
		}

		// Order matters: initLayout builds the columns and sets isDelete and mPhotos, loadData
		// then builds the adapter from them, and only then can the fetch's result add views.
		initLayout(bundle);
		loadData();
		getALLPicPath();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the join state from the application on every return, so a change made on another
		// screen updates the upload controls; this applies only when no type extra was given.
		isjoin = YuexinApplication.getInjoinstate();
		if (type == null && isjoin != -2) {
			if (isjoin == -1) {
				button.setVisibility(View.GONE);
				linerarLayout.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
				linerarLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化布局，隐藏加号，显示title
	 */
	private void initLayout(Bundle bundle) {
		/** 设置头部ui */
		rl_top = (RelativeLayout) findViewById(R.id.titletop);
		btntop_back = (Button) findViewById(R.id.btntop_back);
		btntop_back.setBackgroundResource(R.drawable.back_selector);
		btntop_back.setOnClickListener(this);

		btnEvent = (TextView) findViewById(R.id.btnEvent);
		btnEvent.setVisibility(View.GONE);

		txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
		txtNavigateTitle.setText("相册列表");

		/** 设置内容 */
		waterfall_scroll = (WaterFallLazyScrollView) findViewById(R.id.waterfall_scroll);
		linerarLayout = (LinearLayout) findViewById(R.id.button_linearlayout);
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		waterfall_scroll.takeContentView();

		waterfall_scroll.setOnScrollListener(this);

		button = (Button) findViewById(R.id.water_picter_button);
		button.setOnClickListener(this);

		waterfall_nodata_lyout = (LinearLayout) findViewById(R.id.waterfall_nodata_lyout);
		waterfall_nodata = (TextView) findViewById(R.id.waterfall_nodata);
		waterfall_Loading = (ProgressBar) findViewById(R.id.waterfall_Loading);

		// 创建各列的linearlayout，并设置间距
		saveLinearLayout();

		// 判断是头像页面进入的还是活动详细界面进入的
		if (type != null) { // 如果是头像页面进入
			// E.g. mUid 42 with logged-in userid 42 shows the upload controls and enables
			// deletion; any state above 0 does the same for another user's page.
			if ((mUid != 0 && mUid == userid) || state > 0) { //如果是自己的头像页面，就显示上传加号
				button.setVisibility(View.VISIBLE);
				linerarLayout.setVisibility(View.VISIBLE);
				isDelete = true; // 判断是否可以删除照片
			} else { //其他人的头像页面不允许上传
				button.setVisibility(View.GONE);
				linerarLayout.setVisibility(View.GONE);
				waterfall_scroll.setPadding(0, 0, 0, 0);
			}
		} else {
			if (isjoin != -2) {
				// 如果是活动界面进入，需要当前用户是活动的参加者
				if (isjoin == -1) {	// 用户不是活动的参加者，不允许上传图片
					button.setVisibility(View.GONE);
					linerarLayout.setVisibility(View.GONE);
				} else { // 允许用户上传照片
					button.setVisibility(View.VISIBLE);
					linerarLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		// The header bar is shown only in the user-info mode; activity mode hides it and uploads
		// go to the activity.
		if (type != null && type.equals("UserInfoActivity")) { // 从用户信息页面进入的
			isActivity = false;
			rl_top.setVisibility(View.VISIBLE);
			if (bundle.containsKey("photos")) {
				mPhotos = (List<Photo>) bundle.get("photos");
			}
		} else { // 活动照片界面进入
			isActivity = true;
			rl_top.setVisibility(View.GONE);
		}
	}

	/**
	 * 存储3个LinearLayout，后面显示图片均现在这3个盒子里
	 */
	private void saveLinearLayout() {
		// 存储3个LinearLayout
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			// 添加三个LinearLayout，并设置参数，这里根据屏幕情况动态设置
			LinearLayout itemLayout = new LinearLayout(this);
			// Each column is exactly itemWidth wide and grows vertically with its stacked images.
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);

			// 添加到集合以及容器里面
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
	}

	/**
	 * 根据每次设置的个数，循环取出这几个组件，添加到waterfall_items里面
	 */
	public void initloadData() {
		for (int i = 0; i < num; i++) {
			// 添加图片
			AddItemToContainer();
		}
	}

	int id = 0; // 下一张要添加的图片位置

	/**
	 * 按顺序轮流把图片添加到各列的LinearLayout里
	 */
	private void AddItemToContainer() {
		// Once id reaches imagecount, further calls add nothing, so extra onBottom events at the
		// end are harmless.
		if (id < imagecount) {
			int index = 0;
			// Distributes round-robin: ids 0, 3, 6 go to column 0, ids 1, 4, 7 to column 1 and 2,
			// 5, 8 to column 2, so the images fill rows left to right.
			if (id % 3 == 0) {
				index = 0;
			} else if (id % 3 == 1) {
				index = 1;
			} else {
				index = 2;
			}
			AddImage(index, id);
			id++;
		}
	}

	private void AddImage(final int index, int id) {
		// Passes no convertView or parent, so the adapter builds a fresh view for every image.
		View view = waterFallApdater.getView(id, null, null);
		view.setPadding(0, 2, 0, 2);
		waterfall_items.get(index).addView(view);
	}

	/**
	 * 创建照片适配器
	 */
	public void loadData() {
			// With a type the adapter gets mPhotos, possibly taken from the bundle; otherwise it
			// gets activityImagelist, which is not fetched yet, and the fetched list is handed
			// over later through the setters in onPostExecute.
			if (type != null) 
				
			waterFallApdater = new WaterFallApdater(this, mPhotos, itemWidth,
					type);
		else
			waterFallApdater = new WaterFallApdater(this, activityImagelist,
					itemWidth, isDelete);

	}

	/**
	 * 异步获取照片数据
	 */
	public void getALLPicPath() {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					// This runs off the UI thread and only fetches the lists. imagecount and adapter
					// data are set and views are rebuilt in onPostExecute.
					if (type != null && type.equals("UserInfoActivity")) {
						mPhotos = UserAccountService.getPhotos(mUid, 0, 0);
					} else {
						activityImagelist = UserAccountService
								.getActivityImages(activity.getAid(), 1, 10000);
					}
					// True even for an empty or null list; onPostExecute tells those apart from a
					// real failure.
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				// On an IO or parse error, onPostExecute shows a load failure message.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPreExecute();
				// After a successful load the grid is rebuilt when there are photos, otherwise
				// the empty-state message is shown; a failed load shows a failure message.
				if (result) {
					if (type != null && type.equals("UserInfoActivity")) {
						if (mPhotos != null && mPhotos.size() > 0) {
							imagecount = mPhotos.size();
							waterFallApdater.setmPhotost(mPhotos);
							waterFallApdater.setmUid(mUid);
						}
					} else if (activityImagelist != null
							&& activityImagelist.size() > 0) {
						imagecount = activityImagelist.size();
						waterFallApdater
								.setActivityImagelist(activityImagelist);
					}
					// If either list has items, the grid is rebuilt from the first image;
					// otherwise the empty-state message replaces the spinner.
					if ((mPhotos != null && mPhotos.size() > 0)
							|| (activityImagelist != null && activityImagelist
									.size() > 0)) {
						waterfall_nodata_lyout.setVisibility(View.GONE);
						notifyDataChanged();
					} else {
						waterfall_nodata.setText("暂时没有照片");
						waterfall_nodata_lyout.setVisibility(View.VISIBLE);
						waterfall_Loading.setVisibility(View.GONE);
					}

				} else {
					waterfall_nodata.setText("加载失败");
					waterfall_nodata_lyout.setVisibility(View.VISIBLE);
					waterfall_Loading.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	@Override
	public void onTop() {

	}

	@Override
	public void onScroll() {

	}

	@Override
	public void onBottom() {

		// E.g. with 30 images: 12 appear after loading, 24 after the first bottom-reached event
		// and all 30 after the second.
		initloadData();
	}

	@Override
	public void onComputeScroll() {

	}

	@Override
	protected void onDestroy() {
		this.finish();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(button)) {
			// 添加相册
			if (userinfodialog == null)
				userinfodialog = new UserInfoActivityDialog(this, "", -1);
			userinfodialog.show();
		}else if (v.equals(btntop_back)) {
			finish();
		}
	}

	/**
	 * 改变瀑布流列表。
	 */
	public void notifyDataChanged() {
		// Resetting the cursor and emptying every column before refilling keeps a refetch from
		// appending duplicate views after the existing ones.
		id = 0;
		for (int i = 0; i < waterfall_items.size(); i++) {
			waterfall_items.get(i).removeAllViews();
		}
		waterFallApdater.notifyDataSetChanged();
		initloadData();
	}

	/**
	 * Request codes that onActivityResult compares against to tell a camera result from a picker
	 * result.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int PHOTO_PICKED_WITH_DATA = 3021;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The picked image is forwarded only when data is non-null; the result code is not checked
		// in this branch.
		case PHOTO_PICKED_WITH_DATA: {
			if (data != null) {
				data.setClass(mContext, UserInfoImageCropAvatarActivity.class);// 进入裁切页面
				data.putExtra("name", PHOTO_PICKED_WITH_DATA);
				// In activity mode the image is forwarded only when the activity is known;
				// otherwise the result is dropped.
				if (isActivity) {
					if (activity != null) {
						data.putExtra("type", "ActivityPhotos");
						data.putExtra("activityID",activity.getAid());
						startActivityForResult(data, 1);
					}
				} else {
					data.putExtra("type", "UserPhotos");
					startActivityForResult(data, 1);
				}
			}
		}
			break;
		case CAMERA_WITH_DATA: {
			if (resultCode != RESULT_OK) {
				break;
			}
			// A camera result may carry no Intent, so a new one is made to carry the crop extras,
			// and the image location comes from the dialog.
			if (data == null)
				data = new Intent();
			data.putExtra("imguri", userinfodialog.getImgUri());
			data.setClass(mContext, UserInfoImageCropAvatarActivity.class);// 进入裁切页面
			data.putExtra("name", CAMERA_WITH_DATA);
			if (isActivity) {
				if (activity != null) {
					data.putExtra("type", "ActivityPhotos");
					data.putExtra("activityID",activity.getAid());
					startActivityForResult(data, 1);
				}
			} else {
				data.putExtra("type", "UserPhotos");
				startActivityForResult(data, 1);
			}
		}
			break;
		// Request 1 is the crop screen returning; the album is refetched whatever its result code.
		case 1:
			getALLPicPath();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly and consumes the event, so the default
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
