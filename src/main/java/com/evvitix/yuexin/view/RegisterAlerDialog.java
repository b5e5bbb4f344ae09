/*
 * Builds an alert dialog with a title, a message and two buttons, either from resource ids or from
 * plain strings. Only the resource-id constructor renders the message as HTML. Both buttons route
 * to onClick, which does nothing, so either button just closes the dialog.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

public class RegisterAlerDialog extends AlertDialog.Builder 
implements DialogInterface.OnClickListener 
{

	public RegisterAlerDialog(Context context,int titleId,int contentTextId, int negativeId,int positiveId) {
		super(context);
		setTitle(titleId);
		setMessage(Html.fromHtml(context.getString(contentTextId)));
		setNegativeButton(context.getString(negativeId), this);
		setPositiveButton(context.getString(positiveId), this);
	}

	public RegisterAlerDialog(Context context, String titleId, String contentTextId, String negativeId, String positiveId) {
		super(context);
		setTitle(titleId);
		setMessage(contentTextId);
		setNegativeButton(negativeId, this);
		setPositiveButton(positiveId, this);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
