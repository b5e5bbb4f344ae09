package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evvitix.yuexin.R;

/**
 * Introduces a screen's features: a title, a tip and a button that closes the dialog.
 */
public class NoticeDialog extends AlertDialog {

	private String tip;
	private String title;

	public NoticeDialog(Context context, String tip, String title) {
		super(context);
		this.tip = tip;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);

		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		TextView txtContent = (TextView) findViewById(R.id.txt_content);
		txtTitle.setText(title);
		// The tip separates its lines with <br/>, so it is read as HTML.
		txtContent.setText(Html.fromHtml(tip));
		findViewById(R.id.btn_confrim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
