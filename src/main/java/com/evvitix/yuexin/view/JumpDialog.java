/*
 * An AlertDialog that shows the user's location beside a target address. The confirm button passes
 * the location to the JumpInterface callback and dismisses the dialog, while the other button
 * copies the location into the address text. onCreate replaces the location given to the
 * constructor with YuexinApplication.address, so the callback and the address text both receive
 * that value.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;

public class JumpDialog extends AlertDialog {

	private JumpInterface jumpInterface;
	private TextView txtLocation,txtAddress;
	private String location;
	private String address;
	private Button btJump;
	private Button btSubmit;
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_confrim:
				jumpInterface.postLocation(location);
				dismiss();
				break;
				
			case R.id.mylocation_button:
				//显示位置
				txtAddress.setText(location);
				break;
			}
		}
	};

	public JumpDialog(Context context,JumpInterface jumpInterface,String location,String address) {
		super(context);
		this.location = location;
		this.address = address;
		this.jumpInterface = jumpInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jump);
		
		txtAddress = (TextView)findViewById(R.id.planet_location);
		
		txtLocation = (TextView)findViewById(R.id.mylocation);
		btJump = (Button)findViewById(R.id.mylocation_button);
		btSubmit = (Button)findViewById(R.id.btn_confrim);
		
		location = YuexinApplication.address;
		
		//show
		txtLocation.setText("我的位置:"+ location);
		// The address must be non-null because equals is called on it; an empty one is shown as a
		// fixed default label. The address is read only here, so setAddress changes the display
		// only if it is called before the dialog is first created.
		txtAddress.setText(address.equals("")?"火星":address);
		
		btSubmit.setOnClickListener(listener);
		btJump.setOnClickListener(listener);
	}
	
	public interface JumpInterface
	{
		public void postLocation(String add);
	}
	public void setAddress(String address)
	{
		this.address = address;
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		System.out.println("================================>NoticeDialog");
	}
	

}
