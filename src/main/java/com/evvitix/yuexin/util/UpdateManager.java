/*
 * Checks for a newer release. getServerVerCode downloads the three-line version file and parses it
 * into newVerCode, newVerName and apkName, getVerCode reads the installed versionCode, and
 * checkUpdateInfo offers the download in an UpdateDialog. checkUpdateInfo takes its text and link
 * from the parsed fields, so it needs a successful getServerVerCode first.
 */
package com.evvitix.yuexin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.view.UpdateDialog;

/**
 * 版本更新: 读取升级服务器上的版本文件, 有新版本时提示下载.
 * 版本文件 ConstData.UPDATE_SERVER + "version.txt" (UTF-8), 三行:
 * 版本号 (versionCode), 版本名 (versionName), 安装包文件名 (在 UPDATE_SERVER 下).
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final String VERSION_FILE = ConstData.UPDATE_SERVER + "version.txt";

	// 服务器上的版本号, 读到之前为 -1
	public int newVerCode = -1;
	private String newVerName = "";
	private String apkName = "";

	private Context mContext;
	private UpdateDialog mDialog;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 读取服务器上的版本文件. 网络访问放在另一个线程里, 这里等它结束, 所以界面线程也可以调用.
	 * @return 读到并解析成功
	 */
	public boolean getServerVerCode() {
		// A one-element array lets the anonymous thread hand back its result, since it can capture
		// only final locals; join both waits for the thread and makes its write visible here.
		final String[] text = new String[1];
		Thread thread = new Thread() {
			@Override
			public void run() {
				text[0] = HttpUtil.openUrl(VERSION_FILE, "GET", new Bundle(), "UTF-8");
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			return false;
		}
		if (text[0] == null) {
			return false;
		}
		// Trimming, then splitting on newlines with any surrounding whitespace, accepts \r\n
		// endings and blank lines between entries; lines after the third are ignored.
		String[] lines = text[0].trim().split("\\s*\n\\s*");
		try {
			// Fewer than three lines throws ArrayIndexOutOfBoundsException, and a non-numeric
			// first line throws NumberFormatException. newVerCode is already set when only the
			// later lines are missing.
			newVerCode = Integer.parseInt(lines[0]);
			newVerName = lines[1];
			apkName = lines[2];
			return true;
		} catch (NumberFormatException e) {
			Log.e(TAG, "bad version file: " + text[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "bad version file: " + text[0]);
		}
		return false;
	}

	/**
	 * 已安装的版本号
	 */
	public int getVerCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			// -1 is below any real server code, so a failed lookup lets UpdateTask offer the
			// update.
			return -1;
		}
	}

	/**
	 * 提示有新版本, 下载交给浏览器
	 */
	public void checkUpdateInfo() {
		String content = "发现新版本 " + newVerName + "，是否下载更新？";
		mDialog = new UpdateDialog(mContext, new UpdateDialog.UpdateDialogInterface() {
			@Override
			public void cancle() {
				mDialog.dismiss();
			}

			@Override
			public void download() {
				mDialog.dismiss();
				// The link is UPDATE_SERVER plus the file name from the third line, opened with
				// ACTION_VIEW by whichever app handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstData.UPDATE_SERVER + apkName));
				mContext.startActivity(intent);
			}
		}, content);
		mDialog.show();
	}
}
