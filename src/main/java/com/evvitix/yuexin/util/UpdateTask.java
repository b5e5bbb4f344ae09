/*
 * Runs UpdateManager.getServerVerCode off the main thread, then on the main thread shows the
 * update dialog if the server code is above the installed one. A manual check also shows a toast
 * when nothing is newer or the check failed.
 */
package com.evvitix.yuexin.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台检查更新, 有新版本时提示; 用户手动检查时, 没有新版本或检查失败也要告诉他
 */
public class UpdateTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext;
	private boolean isManual;
	private UpdateManager mManager;

	public UpdateTask(Context context, boolean isManual) {
		mContext = context;
		this.isManual = isManual;
		mManager = new UpdateManager(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return mManager.getServerVerCode();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && mManager.newVerCode > mManager.getVerCode()) {
			mManager.checkUpdateInfo();
		} else if (isManual) {
			SystemUtil.showToast(mContext, result ? "当前已是最新版本" : "检查更新失败，请稍后再试");
		}
	}
}
