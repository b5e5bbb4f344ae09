/*
 * Alert dialog showing an update notice from an HTML string, with download and cancel buttons
 * whose clicks are forwarded to a caller-supplied UpdateDialogInterface. Neither click dismisses
 * the dialog here, so closing it is left to the callbacks.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evvitix.yuexin.R;

public class UpdateDialog extends AlertDialog{

	public interface UpdateDialogInterface{
		public void cancle();
		public void download();
	}
	
	private UpdateDialogInterface mInterface;
	/**
	 * HTML text, rendered with Html.fromHtml when the dialog is created.
	 */
	private String content;
	
	public UpdateDialog(Context context,UpdateDialogInterface mInterface,String pContent) {
		super(context);
		content = pContent;
		this.mInterface = mInterface;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update);
		TextView txtContent = (TextView)findViewById(R.id.txt_content);
		txtContent.setText(Html.fromHtml(content));
		findViewById(R.id.btn_download).setOnClickListener(listener);
		findViewById(R.id.btnCancel).setOnClickListener(listener);
	}
	
	/**
	 * Clicks are told apart by view id; with a null interface both buttons do nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel:
				if(mInterface != null){
					mInterface.cancle();
				}
				break;
			case R.id.btn_download:
				if(mInterface != null){
					mInterface.download();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Writes a marker line to standard output each time the dialog is attached.
		System.out.println("================================>UpdateDialog");
	}
}
