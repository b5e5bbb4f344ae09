package com.evvitix.yuexin.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog of the old dynamics screen (SpaceActivity). Its only user declares a field of this type
 * and never builds or shows it, so nothing beyond the dialog itself is known.
 */
public class PlanetDialog extends Dialog {

	public PlanetDialog(Context context) {
		super(context);
	}
}
