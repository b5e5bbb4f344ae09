/*
 * Shows a dialog with two invite choices for one group, wired to onClick in onCreate. The friend
 * choice opens an activity and passes the group and user ids as extras. The SMS choice builds a
 * message from the UserActivity and opens the system messaging screen with it. Either choice
 * dismisses the dialog. resetPower reads viewPowerCover, which onCreate assigns, so it can only
 * run after onCreate.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.StarThingsInvtedActivity;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.util.SystemUtil;

public class StarThingsInvitedDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	/**----------视图变量-----------**/
	private Context mContext;
	private View viewPowerCover;
	
	/**----------Layout变量-----------**/
	private int maxHeight;
	private FrameLayout.LayoutParams lp;
	
	private UserActivity activity = null;
	
	private String starTitle;
	long groupID;
	long Uid;
	
	public StarThingsInvitedDialog(Context context,UserActivity activity,long groupID,long Uid) {

		super(context);
		this.mContext = context;
		this.activity = activity;
		this.groupID = groupID;
		this.Uid = Uid;
	}	

	/**
	 * 加载大小
	 */
	public void resetPower() {

		// The height is 250 dp converted to pixels, and the width is the screen width minus 20.
		// The cast requires the view's parent to be a FrameLayout, and a null lp leaves the size
		// untouched.
		maxHeight = SystemUtil.dip2px(mContext, 250);
		lp = (FrameLayout.LayoutParams) viewPowerCover.getLayoutParams();
		if (lp != null) {
			lp.height = maxHeight;
			lp.width = YuexinApplication.getScreenWidth()-20;
			viewPowerCover.setLayoutParams(lp);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.starthingsinviteddialog);
		viewPowerCover = (View)findViewById(R.id.starthingsinviteddialog);
		/**
		 * 邀请好友布局
		 */
		findViewById(R.id.starthings_relativi_add).setOnClickListener(this);
		/**
		 * 短信邀请布局
		 */
		findViewById(R.id.message_relativity).setOnClickListener(this);

	}

	public void onClick(View v) {

		switch (v.getId()) {
		
		/**
		 * 邀请好友
		 */
		case R.id.starthings_relativi_add:
			Intent intent = new Intent();
			intent.setClass(mContext, StarThingsInvtedActivity.class);
			// The keys "groupID" and "UID" must match the ones the target activity reads.
			intent.putExtra("groupID", groupID);
			intent.putExtra("UID", Uid);
			mContext.startActivity(intent);
			dismiss();
			break;
			
		/**
		 * 短信邀请
		 */
		case R.id.message_relativity:
			setMessageInvited();
			dismiss();
			break;

		default:
			break;
		}

	}
	
	/**
	 * 短信邀请方法
	 */
	public void setMessageInvited(){
		
		// The text is the name, then the business name, a space and the begin time, a space and
		// the end time, the address, a details link with the aid, and a fixed suffix. Replacing
		// "T" turns a value shaped like yyyy-MM-ddTHH:mm into yyyy-MM-dd HH:mm. With a null
		// activity the message is only the suffix.
		starTitle = "";
		if(activity!=null){
			
			starTitle = activity.getName();
			if(activity.getBusinessName()!=null){
				starTitle = starTitle + activity.getBusinessName();
			}
			String beginstrtime = "";
			if(activity.getBeginTime()!=null){
				beginstrtime = activity.getBeginTime().replace("T", " ");	
			
			}
			String endstrtime = "";
			if(activity.getEndtime()!=null){
				endstrtime = activity.getEndtime().replace("T", " ");	
			}
			
	        starTitle = starTitle + " "+beginstrtime;
	        starTitle = starTitle + " "+endstrtime;
	        starTitle = starTitle+ activity.getAddress();
		}
		if(activity!=null){
	       // Html.fromHtml returns styled text, and string concatenation keeps only its plain
	       // characters.
	       starTitle = starTitle+ Html.fromHtml("http://www.site.example/activity/details.aspx?aid="+activity.getAid());
		}
	        starTitle = starTitle+"【示例应用】";
		
		// The messaging app opens with the body filled in; this code sends nothing itself.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body",starTitle);
		it.setType("vnd.android-dir/mms-sms");
		mContext.startActivity(it);

	}

	public interface DialogInterface {

		public void addPower();
	}

}
