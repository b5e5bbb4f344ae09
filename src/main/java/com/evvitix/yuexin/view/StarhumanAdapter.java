/*
 * Binds UserAccount records to ListView rows, caching a Holder in each row's tag so that lookups
 * happen once per inflated row. Each row shows the name, last login, sex, age, distance from the
 * app's stored position and an optional free-time tip. It also shows either the signature or the
 * last locally stored chat message, as chosen by showChatMessage. Avatars go through setImage,
 * which takes a cached drawable from AsyncImageLoader right away or, when the loader calls back
 * later, finds the row by its URL tag inside the ListView. Tapping an avatar opens that user's
 * profile.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.sqldata.MessageTextHelper;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.List;

public class StarhumanAdapter extends BaseAdapter {

	private List<UserAccount> listUserAccounts;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private ListView mListView;
	/**
	 * Fixed at construction, this flag switches every row between last-message mode and signature
	 * mode.
	 */
	private boolean showChatMessage = false;
	private MessageTextHelper mTextHelper;
	private ColorStateList colorMorning, colorMid, colorNight;

	public StarhumanAdapter(Context context, List<UserAccount> useraccount,
			ListView listView, boolean showChatMessage) {
		listUserAccounts = useraccount;
		layoutInflater = LayoutInflater.from(context);
		mAsyncImageLoader = new AsyncImageLoader(context);
		mListView = listView;
		mContext = context;
		this.showChatMessage = showChatMessage;
		mTextHelper = new MessageTextHelper(mContext);
		
		// The three free-time colors are resolved once here instead of on every bind.
		colorMorning = mContext.getResources()
		.getColorStateList(R.color.free_time_morning);
		colorMid = mContext.getResources()
				.getColorStateList(R.color.free_time_middate);
		colorNight = mContext.getResources()
				.getColorStateList(R.color.free_time_night);
	}

	public int getCount() {

		return listUserAccounts.size();
	}

	public Object getItem(int position) {

		return listUserAccounts.get(position);
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final UserAccount useraccount = listUserAccounts.get(position);
		if (useraccount == null) {

			return null;
		}

		Holder holder = null;

		if (convertView == null) {

			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.starthuman_item, null);

			holder.imgStarHuman = (ImageView) convertView
					.findViewById(R.id.ImgStarHuman);
			holder.txtStarHuman = (TextView) convertView
					.findViewById(R.id.txtStarHuman);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.imgSex);
			holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			holder.layoutAge = (RelativeLayout) convertView.findViewById(R.id.layout_age);
			holder.txtSign = (TextView) convertView.findViewById(R.id.txt_sign);
			holder.txtLastLoginTime = (TextView) convertView
					.findViewById(R.id.txt_last_login_time);
			holder.txtFreeTime = (TextView) convertView.findViewById(R.id.txt_free_time);
			// Captures the layout's own text color when the row is created, so a recycled row that
			// was tinted can be reset when its new tip matches no time of day.
			holder.defaultFreeTimeColor = holder.txtFreeTime.getTextColors();
			holder.txtLastMsg = (TextView) convertView
					.findViewById(R.id.txt_last_msg);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		holder.txtStarHuman.setText(useraccount.getDiminutive());
		holder.txtLastLoginTime.setText(SystemUtil
				.getLoginTime(useraccount.getLastvistitime()));
		if (useraccount.isSex()) {

			holder.layoutAge.setBackgroundResource(R.drawable.shape_sex_man);
			holder.imgSex.setBackgroundResource(R.drawable.men);
		} else {

			holder.imgSex.setBackgroundResource(R.drawable.women);
			holder.layoutAge.setBackgroundResource(R.drawable.shape_sex_woman);
		}
		// The app-wide X and Y are strings parsed on every bind, so they must hold numbers when
		// rows are drawn.
		holder.txtDistance.setText(SystemUtil.getDistanceString(Double.parseDouble(YuexinApplication.X), 
				Double.parseDouble(YuexinApplication.Y), useraccount.getX(), useraccount.getY()));
		if (showChatMessage) {// 聊天记录

			holder.txtLastMsg.setVisibility(View.VISIBLE);
			holder.txtSign.setVisibility(View.GONE);

			// The conversation key is the username with a fixed server suffix. A missing message,
			// or one with null text, clears the field so a recycled row does not keep the previous
			// user's text.
			MessageText msgText = mTextHelper.getLastMessageText(useraccount.getUsername()+"@honsenserver");
			if (msgText != null && msgText.getMessage() != null)
				holder.txtLastMsg.setText(msgText.getMessage());
			else 
				holder.txtLastMsg.setText("");
		} else {// 星友

			holder.txtSign.setText(useraccount.get_sign());
			holder.txtLastMsg.setVisibility(View.GONE);
			holder.txtSign.setVisibility(View.VISIBLE);
		}
		// countAge may throw NumberFormatException for an unparsable age, and in that case the row
		// shows "0".
		try {
			holder.txtAge.setText(SystemUtil.countAge(useraccount.getAge())+"");
		} catch (NumberFormatException e) {
			holder.txtAge.setText("0");
		}
	    // An empty or "not set" tip hides the field. Otherwise the color follows the first match
	    // in the order morning, noon, evening, so a tip naming both morning and evening gets the
	    // morning color.
	    if(useraccount.getFreeTimeTip().equals("")||useraccount.getFreeTimeTip().equals("未设置")){
	    	holder.txtFreeTime.setVisibility(View.GONE);
	    } else {
	    	holder.txtFreeTime.setVisibility(View.VISIBLE);
	    	if(useraccount.getFreeTimeTip().indexOf("早")>=0){
	    		holder.txtFreeTime.setTextColor(colorMorning);
	    	} else if(useraccount.getFreeTimeTip().indexOf("午")>=0){
	    		holder.txtFreeTime.setTextColor(colorMid);
	    	} else if(useraccount.getFreeTimeTip().indexOf("晚")>=0){
	    		holder.txtFreeTime.setTextColor(colorNight);
	    	} else {
	    		holder.txtFreeTime.setTextColor(holder.defaultFreeTimeColor);
	    	}
	    	holder.txtFreeTime.setText(useraccount.getFreeTimeTip());
	    }
		

		String imgUrl = "http://img.site.example/avatar/"+useraccount.get_avatar();// 用户头像的地址
		System.out.println("imageUrl:" + imgUrl);
		// With no avatar, the row gets the rounded default image and an empty tag. A still-pending
		// load for the row's earlier URL then no longer finds this view by tag.
		if (useraccount.get_avatar() == null
				|| useraccount.get_avatar().equals("")) {// 用户头像为空
			
			holder.imgStarHuman.setImageBitmap(SystemUtil.toRoundCorner(mContext.getResources()
					.getDrawable(R.drawable.qqq)));
			holder.imgStarHuman.setTag("");
		} else {

			// 这儿要用到实际的头像的URL
			holder.imgStarHuman.setTag(imgUrl);
			// Passing isChild true with the ListView as parent selects the tag-lookup path in the
			// load callback.
			setImage(holder.imgStarHuman, imgUrl, "images/starhuman/",
					mAsyncImageLoader, true, mListView, null);
		}

		// A fresh listener is attached on each bind and captures the current account, so a
		// recycled row opens the right profile.
		holder.imgStarHuman.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("userId", useraccount.get_uid());
				intent.setClass(mContext, UserInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class Holder {

		private ImageView imgStarHuman;// 星人图片
		private TextView txtStarHuman;// 星人名字
		private ImageView imgSex;// 星人的性别图片
		private TextView txtAge;// 星人的年龄
		private RelativeLayout layoutAge;// 年龄和性别的布局
		private TextView txtSign;// 个性签名
		private TextView txtLastMsg;// 最后聊天信息
		private TextView txtLastLoginTime;// 最后登录时间
		private TextView txtDistance;// 距离
		private TextView txtFreeTime;
		private ColorStateList defaultFreeTimeColor;
	}

	/**
	 * The cache file name is imageRootPath plus the URL's last path segment. For example,
	 * ".../avatar/abc.jpg" with "images/starhuman/" becomes "images/starhuman/abc.jpg". The ll
	 * argument is only handed on to the loader.
	 */
	private void setImage(final ImageView miv, String url, String imageRootPath,
			AsyncImageLoader imgLoader, final boolean isChild,
			final View viewParent,
			final LinearLayout ll) {

		miv.setTag(url);

		Drawable cacheImage = imgLoader.loadDrawable(url, imageRootPath
				+ (url).substring(url.lastIndexOf("/") + 1),
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						// Without a parent, the image goes straight onto miv. Otherwise the view
						// is looked up by the URL tag, and a null result means the row has
						// scrolled away or now belongs to another user, so the image is dropped.
						if (!isChild || viewParent == null) {

							miv.setImageBitmap(SystemUtil.toRoundCorner(imageDrawable));
							return;
						}
						ImageView imageViewByTag = (ImageView) viewParent
								.findViewWithTag(imageUrl);
						if (imageViewByTag == null) {

							return;
						}

						imageViewByTag
								.setImageBitmap(SystemUtil.toRoundCorner(imageDrawable));
					}
				}, ll
				);

		// A non-null return is an already cached drawable. Null means the load is still pending,
		// so the default image stays until the callback replaces it.
		if (cacheImage == null) {

			miv.setImageBitmap(SystemUtil.toRoundCorner(mContext.getResources()
					.getDrawable(R.drawable.qqq)));
		} else {
			miv.setImageBitmap(SystemUtil.toRoundCorner(cacheImage));
		}
	}
}
