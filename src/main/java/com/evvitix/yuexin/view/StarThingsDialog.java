/*
 * Shows a five-button dialog in which each button calls one UserDialogInterface method and then
 * dismisses the dialog. The buttons are bound in onCreate. When type is 1, setShowButton relabels
 * them for management actions and shows the fifth button. The click routing does not change with
 * the labels. setWindowManager computes an on-screen offset for the window from the screen size,
 * dp sizes and the status bar height.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.util.SystemUtil;

public class StarThingsDialog extends AlertDialog implements android.view.View.OnClickListener{

	Button btnAddStarThings;
	
	Button btnLaunched;
	
	Button btnJoin;
	
	Button btnAll;
	
	Button btnAddStarThingsMap;
	
	private UserDialogInterface mDialogInterface;
	
	/**
	 * Only the value 1 changes anything. Any other value keeps the layout's labels.
	 */
	int type = 0;

	protected StarThingsDialog(Context context, UserDialogInterface mUserDialogInterface) {
		super(context);
		this.mDialogInterface = mUserDialogInterface;
	}
	public StarThingsDialog(Context context,int theme,UserDialogInterface mUserDialogInterface) {
		super(context, theme);
		this.mDialogInterface = mUserDialogInterface;
	}
	public StarThingsDialog(Context context,int theme,UserDialogInterface mUserDialogInterface, int type) {
		super(context, theme);
		this.type = type;
		this.mDialogInterface = mUserDialogInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starthings_dialog);
		btnAddStarThings = (Button) findViewById(R.id.btnAddStarThings);
		btnLaunched = (Button) findViewById(R.id.btnLaunched);
		btnJoin = (Button) findViewById(R.id.btnJoin);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnAddStarThingsMap = (Button) findViewById(R.id.btnAddStarThingsMap);

		btnAddStarThings.setOnClickListener(this);
		btnLaunched.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnAddStarThingsMap.setOnClickListener(this);
		// setShowButton needs the buttons bound above. Before onCreate runs, the button fields are
		// still null.
		if(type == 1)
		{
			setShowButton();
		}
	}

	public void setWindowManager(Context context){
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// x is half the screen width minus half of 135dp. For example, with a 1080px-wide screen
		// and 135dp converting to 405px, x = 540 - 202 = 338.
		lp.x = YuexinApplication.getScreenWidth()/2-SystemUtil.dip2px(context, 135)/2; //新位置X坐标
		// y is negative. It is half the screen height minus 55dp, minus half of 150dp, minus the
		// status bar height, and then negated.
		lp.y = 0 - (YuexinApplication.getScreenHeight()/2-SystemUtil.dip2px(context, 55)-SystemUtil.dip2px(context, 150)/2 - YuexinApplication.getScreenStatusBar());

	}
	public void setShowButton()
	{
		btnAddStarThings.setText("添加成员");
		btnLaunched.setText("删除成员");
		btnJoin.setText("更改星球资料");
		btnAll.setText("设置管理员");
		btnAddStarThingsMap.setText("发布星事");
		btnAddStarThingsMap.setVisibility(View.VISIBLE);
	}

	/**
	 * Each button's callback runs before dismiss. A relabelled button still calls its original
	 * method; for example, the "添加成员" button calls add().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAll:
			mDialogInterface.all();
			this.dismiss();
			break;
		case R.id.btnAddStarThings:
			mDialogInterface.add();
			this.dismiss();
			break;
		case R.id.btnLaunched:
			mDialogInterface.myRelease();
			this.dismiss();
			break;
		case R.id.btnJoin:
			mDialogInterface.myJoin();
			this.dismiss();
			break;
		case R.id.btnAddStarThingsMap:
			mDialogInterface.btnAddStarThingsMap();
			this.dismiss();
			break;
		}
	}
	/**
	 * The host supplies one callback per button. Each is invoked just before the dialog closes.
	 */
	public interface UserDialogInterface{
		public void add();
		public void myRelease();
		public void myJoin();
		public void all();
		public void btnAddStarThingsMap();
	}

}
