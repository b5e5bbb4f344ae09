/*
 * Dialog with two buttons that report the user's choice to the DynamicDialogInterface given at
 * construction: the first asks for type 1 and the second for type 2. onCreate sets the
 * dialog_dynamic layout and wires both buttons to one shared click listener.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvitix.yuexin.R;

public class DynamicDialog extends AlertDialog {

	private Button btMyDynamic;
	private Button btFriendDynamic;
	private DynamicDialogInterface mInterface;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id, so any other id is ignored. The dialog is not
			// dismissed here.
			switch (v.getId()) {
			case R.id.btMyDynamic:
				mInterface.getDynamic(1);
				break;
			case R.id.btFriendDynamic:
				mInterface.getDynamic(2);
				break;
			default:
				break;
			}
		}
	};

	public DynamicDialog(Context context, int theme,
			DynamicDialogInterface dialogInterface) {
		super(context, theme);
		mInterface = dialogInterface;
	}
	
	public DynamicDialog(Context context, DynamicDialogInterface dialogInterface) {
		super(context);
		mInterface = dialogInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view has to be set before findViewById, or both lookups return null.
		setContentView(R.layout.dialog_dynamic);

		btMyDynamic = (Button) findViewById(R.id.btMyDynamic);
		btFriendDynamic = (Button) findViewById(R.id.btFriendDynamic);

		btMyDynamic.setOnClickListener(listener);
		btFriendDynamic.setOnClickListener(listener);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		System.out.println("================================>DynamicDialog");
	}

	public interface DynamicDialogInterface {

		public void getDynamic(int type);
	}
}
