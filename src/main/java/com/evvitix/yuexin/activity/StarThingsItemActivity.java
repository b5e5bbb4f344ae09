/*
 * Shows the detail page of one activity passed in the launching intent as a UserActivity extra.
 * init fills the labels from that object at once, then getData loads a fuller ActivityInfo in the
 * background, from the local database or the network service, and setData overwrites the same
 * labels and supplies the image names. The images array is shared between setData, the gallery
 * adapter and the gallery listeners, and it drives both the thumbnail strip and the large
 * ImageSwitcher. Each image is fetched through one AsyncImageLoader that either returns a cached
 * drawable or calls back later.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.ActivityInfo;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.sqldata.ActivityInfoHelper;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.MyGallery;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 *  星事活动详情页面
 */
public class StarThingsItemActivity extends Activity implements View.OnClickListener, ViewSwitcher.ViewFactory{
	
	private static final String TAG = "StarThingsItemActivity";
	
	private Context mContext;
	private ActivityInfoHelper activityInfoHelper = null;
	private RelativeLayout toptitle;
	private Button txtBack;
	private TextView txtName;
	private TextView txtTitle;
	private TextView txtAddress;
	private TextView txtBeignTime;
	private TextView txtPerson;
	private TextView txRequire;
	private TextView txRemark;
	private TextView txtContent;
	private LinearLayout linearLayout;
	private TextView PhoneNumView;
	
	private UserActivity mActivity;
	private TextView txtSignedUp;
	private TextView txtInterested;
	private TextView txtShangjia;
	private TextView userPhoneNum;
	private ImageView imgYouhui;
	private LinearLayout linearShangjia;
	private ImageView imgShangjia;
	private String[] images = null;
	
	private AsyncImageLoader mAsyncImageLoader;
	
	private MyGallery gallery;
	private ImageSwitcher imageSwitcher;
	
	private MyGridViewAdapter myGridViewAdapter;
	
	/**
	 * Thumbnail side length in pixels, 50dp converted in init; it sizes every gallery cell and
	 * feeds alignGalleryToLeft.
	 */
	private int width = 0;
	
	/**
	 * 是否要强制刷新获取活动数据，标识
	 */
	private boolean isRefreshGetData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.starthings_detail);
		
		findViews();
		// findViews must run first because init dereferences every view it assigns.
		init();
	}
	
	void findViews(){
		this.toptitle = (RelativeLayout) findViewById(R.id.toptitle);
		this.txtBack = (Button) toptitle.findViewById(R.id.btntop_back);
		this.txtName = (TextView) toptitle.findViewById(R.id.NavigateTitle);
		
		this.txtTitle = (TextView) findViewById(R.id.txtTitle);
        this.txtAddress = (TextView) findViewById(R.id.txtAddress);
        this.txtBeignTime = (TextView) findViewById(R.id.txtBeignTime);
        this.txRequire = (TextView) findViewById(R.id.txRequire);
        this.txRemark = (TextView) findViewById(R.id.txRemark);
        this.txtContent = (TextView) findViewById(R.id.txtContent);
        this.PhoneNumView = (TextView) findViewById(R.id.userPhoneNum);
        this.linearLayout = (LinearLayout) findViewById(R.id.honsen_3);
        linearLayout.setOnClickListener(this);
		this.txtSignedUp = (TextView) findViewById(R.id.txtSignedUp);
		this.txtInterested = (TextView) findViewById(R.id.txtInterested);
		this.txtShangjia = (TextView) findViewById(R.id.txtShangjia);
		this.txtPerson = (TextView) findViewById(R.id.txtPerson);
		
		this.userPhoneNum = (TextView) findViewById(R.id.userPhoneNum);
		this.imgYouhui = (ImageView) findViewById(R.id.imgYouhui);
		this.linearShangjia = (LinearLayout) findViewById(R.id.linearShangjia);
		this.imgShangjia = (ImageView) findViewById(R.id.img_shangjia);
		
		this.gallery = (MyGallery) findViewById(R.id.gallery);
		this.imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
	}
	
	void init(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		mContext = getApplicationContext();
		
		// Computed before the adapter and alignGalleryToLeft read it, since both are set up
		// further down in this method.
		width = SystemUtil.dip2px(mContext, 50f);
		
		
		if (bundle != null 
				&& bundle.containsKey("userActivity")) {
			
			mActivity = (UserActivity)bundle.get("userActivity");
			if(bundle.containsKey("isRefreshGetData")){
				isRefreshGetData = bundle.getBoolean("isRefreshGetData");
			}
			
			// A bundle that holds the key with a null value still closes the page, so mActivity is
			// non-null everywhere after this point.
			if(mActivity == null){
				finish();
				return;
			}
			
			// The factory must be set before any setImg call on the switcher, because the switcher
			// builds its two child ImageViews through makeView.
			imageSwitcher.setFactory(this);
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));  
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out)); 
			
			myGridViewAdapter = new MyGridViewAdapter();
			gallery.setAdapter(myGridViewAdapter);
			alignGalleryToLeft(mContext,gallery,width,SystemUtil.dip2px(mContext, 10f));
			// Opens the tapped thumbnail full size; images is filled only in setData, and the
			// adapter reports zero items until then, so a tapped position indexes the array.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(mContext,UserInfoImageAvatarActivity.class);
					intent.putExtra("filePathType", 10);
					intent.putExtra("fileUrl", "http://img.appmaker.example/userActivityLogo/"+images[position]);
					startActivity(intent);
				}
			});
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// The local file name is the part after the last slash; with no slash
					// lastIndexOf gives -1 and substring(0) keeps the whole name, e.g. "a/b.jpg"
					// gives "b.jpg" and "c.jpg" stays "c.jpg". Passing false keeps the switcher
					// visible when nothing is cached yet.
					setImg(imageSwitcher, "http://img.appmaker.example/userActivityLogo/"+images[position],"images/activity/logo/"+images[position].substring(images[position].lastIndexOf("/")+1), false);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			// The top bar is hidden only when showTop is present and false; a missing key shows
			// it.
			if(bundle.containsKey("showTop")&& !bundle.getBoolean("showTop")){
				toptitle.setVisibility(View.GONE);
			}else{
				toptitle.setVisibility(View.VISIBLE);
				this.txtBack.setOnClickListener(this);
				this.txtName.setText(getString(R.string.starthing_title_detail));
			}
			// onPostExecute runs on the UI thread after init returns, so the fetched values
			// replace the first values set below.
			getData();
			
			txtTitle.setText(mActivity.getName());
			txtAddress.setText(mActivity.getAddress());
			txtAddress.setOnClickListener(this);
			txtBeignTime.setText(mActivity.getBeginTime());
			txtPerson.setText(mActivity.getMincount() + "-" + mActivity.getMaxcount() + "人");
			txRequire.setText(String.format(this.getString(R.string.sign_up_requirement), mActivity.getRequire()));
			txtContent.setText(Html.fromHtml(mActivity.getContent()));
			
			// Created before any setImg call; the adapter's setImg calls happen only after
			// setData, which runs after this assignment.
			mAsyncImageLoader = new AsyncImageLoader(mContext);

			//活动类型 2：优惠
			if(mActivity.getTypeId() == 2){
				// Only discount-type activities show the icon, and only then does it get the click
				// handler that opens PreferentialActivity.
				imgYouhui.setVisibility(View.VISIBLE);
				imgYouhui.setOnClickListener(this);
			}else{
				imgYouhui.setVisibility(View.GONE);
			}
			
			// Shows the activity's own logo first; selecting a gallery item later replaces it
			// through onItemSelected.
			setImg(imageSwitcher, "http://img.appmaker.example/userActivityLogo/" + mActivity.getImgurl(), "images/starthing/" + mActivity.getImgurl().substring(mActivity.getImgurl().lastIndexOf("/") + 1),false);
			imageSwitcher.setOnClickListener(this);
		}else{
			finish();
		}
	}
	
	/**
	 * The tag stores the URL so onClick can reopen it; an empty path clears the tag and returns.
	 * Otherwise the loader returns a cached drawable at once or calls imageLoaded later, which
	 * sets the image and makes the view visible. isHideVisBad hides the view when there is no path
	 * or no cached image yet.
	 */
	private void setImg(final ImageSwitcher imageView,final String path, String filePath, final boolean isHideVisBad){
		if(path != null && !path.equals("")){
			imageView.setTag(path);
		}else{
			imageView.setTag("");
			if(isHideVisBad){
				imageView.setVisibility(View.GONE);
			}
			
			return;
		}
		
		Drawable cacheDrawable = mAsyncImageLoader.loadDrawable(path, filePath, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				imageView.setImageDrawable(imageDrawable); 
				imageView.setVisibility(View.VISIBLE);
			}
		},null);
		if(cacheDrawable == null){
			if(isHideVisBad){
				imageView.setVisibility(View.GONE);
			}
		}else{
			imageView.setImageDrawable(cacheDrawable); 
		}		
	}
	
	/**
	 * Same flow for a plain ImageView, with center-crop scaling; gallery cells pass true, so empty
	 * or not-yet-loaded thumbnails stay hidden until their drawable arrives.
	 */
	private void setImg(final ImageView imageView,final String path, String filePath, final boolean isHideVisBad){
		if(path != null && !path.equals("")){
			imageView.setTag(path);
		}else{
			imageView.setTag("");
			if(isHideVisBad){
				imageView.setVisibility(View.GONE);
			}
			return;
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)   ; 
		
		Drawable cacheDrawable = mAsyncImageLoader.loadDrawable(path, filePath, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				imageView.setImageDrawable(imageDrawable); 
				imageView.setVisibility(View.VISIBLE);
			}
		},null);
		if(cacheDrawable == null){
			if(isHideVisBad){
				imageView.setVisibility(View.GONE);
			}
		}else{
			imageView.setImageDrawable(cacheDrawable); 
		}		
	}

	
	/**
	 * Loads ActivityInfo off the UI thread and hands it to setData; IO or XML parse errors are
	 * printed and leave whatever was read so far, possibly null, in which case setData changes
	 * nothing.
	 */
	private void getData(){
		new AsyncTask<Void, Integer, ActivityInfo>() {

			@Override
			protected ActivityInfo doInBackground(Void... params) {
				ActivityInfo mInfo = null;
				try{
					activityInfoHelper = new ActivityInfoHelper(StarThingsItemActivity.this);
					
					// Offline, only the database copy is used, even when a refresh was requested.
					if(!SystemUtil.isConnectInternet(StarThingsItemActivity.this)){//是否有网络连接
						mInfo = activityInfoHelper.getAll(mActivity.getAid());
					}else{
						//从数据库中取数据
						mInfo = activityInfoHelper.getAll(mActivity.getAid());
						
						//不是强制刷新 有缓存数据，继续则不执行联网获取活动数据
						if(!StarThingsItemActivity.this.isRefreshGetData && mInfo != null){
							return mInfo;
						}
						
						// Reached only when a refresh is forced or nothing is cached for this aid.
						mInfo = UserActivityService.getActivityInfo(mActivity.getAid());
						//获取活动数据成功，写入数据库
						if(mInfo != null){
							// deleteAll takes no aid, so previously cached activities are cleared
							// before this one is stored.
							activityInfoHelper.deleteAll();
							activityInfoHelper.insert(mInfo,mActivity.getAid());
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return mInfo;
			}

			@Override
			protected void onPostExecute(ActivityInfo mInfo) {
				super.onPostExecute(mInfo);
				setData(mInfo);
			}
			
			private void setData(ActivityInfo mInfo){
				if (mInfo != null) {
					// An empty shop name hides the shop row and icon; getShopName must not return
					// null here or equals would throw.
					if (mInfo.getShopName().equals("")) {
						txtShangjia.setText(getString(R.string.shop_not_linked));
						linearShangjia.setVisibility(View.GONE);
						imgShangjia.setVisibility(View.GONE);
					} else {
						linearShangjia.setVisibility(View.VISIBLE);
						txtShangjia.setText(mInfo.getShopName());
						imgShangjia.setVisibility(View.VISIBLE);
					}
					
					txtBeignTime.setText(mInfo.getTime());
					txtSignedUp.setText(String.format(getString(R.string.signed_up), mInfo.getJoinCount()));
					txtInterested.setText(String.format(getString(R.string.interested), mInfo.getInterestCount()));
					txtAddress.setText(mInfo.getAddress());
					txtPerson.setText(String.format(getString(R.string.allow_count), mInfo.getCount()));
					userPhoneNum.setText(mInfo.getPhoneNumber());
					
					if(mInfo.getBaoMingTiaoJian() != null){
						// The sign-up condition is a comma list of flags in a fixed order: real
						// name, phone number, email, where "1" turns a field on. For example,
						// "1,0,1" gives "真实姓名,邮箱", and a shorter list leaves the later fields off.
						String[] baomingArray = mInfo.getBaoMingTiaoJian().split(",");
						StringBuffer sb = new StringBuffer();
						if(baomingArray.length > 0 ){
							if(baomingArray[0].equals("1")){
								sb.append("真实姓名");
							}
							if(baomingArray.length > 1 ){
								if(baomingArray[1].equals("1")){
									sb.append(sb.length() > 0 ? ",电话号码" : "电话号码");
								}
								if(baomingArray.length > 2){
									if(baomingArray[2].equals("1")){
										sb.append(sb.length() > 0 ? ",邮箱" : "邮箱");
									}
								}
							}
						}
						
						txRequire.setText(String.format(getString(R.string.sign_up_requirement), sb.toString()));
					}else{
						txRequire.setText(String.format(getString(R.string.sign_up_requirement), ""));
					}
					if(mInfo.getContent()!=null){
						txtContent.setText(Html.fromHtml(mInfo.getContent()));		
					}
					
					txRemark.setText(String.format(getString(R.string.sponsored_name), mInfo.getSponsorName()));
					
					// The pipe is escaped because split takes a regex; for example, "a.jpg|b.jpg"
					// gives two gallery items, and notifyDataSetChanged makes the gallery rebuild
					// its cells from the new array.
					images = mInfo.getImages().split("\\|");
					myGridViewAdapter.notifyDataSetChanged();
					
				}
			}
			
		}.execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btntop_back:
			finish();
			break;
		case R.id.txtAddress:
			intent = new Intent();
			intent.setClass(mContext, ChoosePlaceActivity.class);
			// The location array is passed as y first, then x.
			intent.putExtra("location", new double[]{mActivity.getY(),mActivity.getX()});
			startActivity(intent);
			break;
		case R.id.imageSwitcher:
			// The tag holds the URL from the last setImg call on the switcher, or an empty string
			// when no path was given.
			String url = (String)imageSwitcher.getTag();
			if(url != null && !url.equals("")){
				intent = new Intent();
				intent.setClass(mContext,UserInfoImageAvatarActivity.class);
				intent.putExtra("filePathType", 10);
				intent.putExtra("fileUrl", url);
				startActivity(intent);
			}
			break;
		case R.id.imgYouhui:
			intent = new Intent();
			intent.setClass(mContext, PreferentialActivity.class);
			intent.putExtra("activity", mActivity);
			startActivity(intent);
			break;
		case R.id.honsen_3:
			// Reads the number shown in the userPhoneNum label; the DIAL action opens the dialer
			// with the number filled in rather than placing the call.
			String phoneNum = PhoneNumView.getText().toString();
	        if(phoneNum != null && phoneNum.trim().length() != 0){    
	        	Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" +phoneNum));    
		        startActivity(phoneIntent);  
	        }
	     break;
		default:
			break;
		}
	}
	
	private class MyGridViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater =  LayoutInflater.from(mContext);
		@Override
		public int getCount() {
			// Zero until setData splits the image list, so the gallery stays empty while loading.
			return images != null ? images.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				// Cells are reused through the Holder tag, so the sizing to width is done only
				// when a cell is first inflated.
				convertView = layoutInflater.inflate(R.layout.human_photos_item, null);
				holder.imgView = (ImageView)convertView.findViewById(R.id.imgPhoto);
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.imgView.getLayoutParams();
				lp.width = width;
				lp.height = width;
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			// Each bind loads the image for the current position, so a reused cell is retargeted
			// and its URL tag updated.
			setImg(holder.imgView, "http://img.appmaker.example/userActivityLogo/"+images[position],"images/activity/logo/"+images[position].substring(images[position].lastIndexOf("/")+1), true);
			return convertView;
		}
		
		private class Holder {
			public ImageView imgView;
		}
	}
	
	/**
	 * Moves the gallery left with a negative left margin so that items start near the left edge
	 * instead of centred. With a screen width of 480, an item of 100 and an interval of 20,
	 * padding = 480 - 100 - 40 = 340, and the margin becomes -340 plus 20dp in pixels. The
	 * half-width formula is used only when the screen is no wider than one item.
	 */
	private void alignGalleryToLeft(Context context, Gallery g, int itemWidth, int interval) {
		int galleryWidth = YuexinApplication.getScreenWidth();
		int padding;
		if (galleryWidth <= itemWidth) {
			padding = (galleryWidth / 2) - (itemWidth / 2) - interval;
		} else {
			padding = galleryWidth - itemWidth - (2 * interval);
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) g.getLayoutParams();
		mlp.setMargins(-padding + SystemUtil.dip2px(context, 20),// 左边距为负值，则右边就会有空余
				mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);  
		i.setBackgroundColor(Color.BLACK);  
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}
}
