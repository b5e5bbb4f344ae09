/*
 * Static helpers shared by the screens: toasts, connectivity, dip conversion, texts for times,
 * ages and distances, dialog placement, photo intents, and rounding and compressing bitmaps. The
 * constants above set the list refresh interval, the Earth radius used by the distance formula,
 * the upload size cap and the title-bar offset for top dialogs. setImage ties an AsyncImageLoader
 * to list rows by tagging each ImageView with the URL it wants.
 */
package com.evvitix.yuexin.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 各界面共用的小工具
 */
public class SystemUtil {
	// 列表超过这个时间 (毫秒) 没有刷新, 回到界面时重新加载
	private static final long REFRESH_INTERVAL = 5 * 60 * 1000;
	// 地球半径 (米)
	private static final double EARTH_RADIUS = 6378137;
	// 上传图片压缩后的大小上限 (字节)
	private static final int MAX_IMAGE_SIZE = 100 * 1024;
	// 标题栏高度 (dip), 顶部弹出的对话框放在它下面
	private static final int TOP_BAR_HEIGHT = 45;

	/**
	 * The local part allows letters, digits, underscore, dot, plus and hyphen. Each domain label
	 * uses letters, digits or hyphens, and the final label needs at least two letters, so a domain
	 * with no dot is rejected.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Matched with find and anchored at the start, so only the leading year, month and day numbers
	 * count; anything after them, such as a time, is ignored.
	 */
	private static final Pattern DATE = Pattern.compile("^(\\d+)-(\\d+)-(\\d+)");

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isConnectInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// which becomes 5 rather than 4.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 打开登录界面
	 */
	public static void login(Context context) {
		// by name: the class would pull the whole register chain into every user of SystemUtil
		Intent intent = new Intent();
		intent.setClassName(context, "com.evvitix.yuexin.activity.LoginActivity");
		context.startActivity(intent);
	}

	/**
	 * 聊天对象的完整 JID: name@服务器/资源
	 */
	public static String getJidWithRes(String name) {
		return name + "@" + ConstData.DEFAULT_SERVERNAME + "/" + ConstData.DEFAULT_RESOURCE;
	}

	/**
	 * 列表上次刷新 (毫秒) 已经过了刷新间隔, 从没刷新过 (0) 也要刷新
	 */
	public static boolean shouldRefresh(long lastRefreshTime) {
		// The comparison is strictly greater, so exactly 300000 ms after the last refresh does not
		// yet refresh.
		return System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL;
	}

	/**
	 * 两个经纬度 (经度, 纬度, 经度, 纬度) 之间的距离: 不到 1 公里为 "350m", 其余为 "1.2km"
	 */
	public static String getDistanceString(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// Haversine formula on a sphere of EARTH_RADIUS metres, where a is the latitude difference
		// and b the longitude difference in radians. For example, points 0.01 degrees of latitude
		// apart are about 1113 m apart and show as "1.1km".
		double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)))
				* EARTH_RADIUS;
		if (distance < 1000) {
			return Math.round(distance) + "m";
		}
		return String.format("%.1fkm", distance / 1000);
	}

	/**
	 * 时间 "2013-04-07T18:25:00" (或以空格分开) 的日期部分 "2013-04-07"
	 */
	public static String getYear(String time) {
		if (time == null) {
			return "";
		}
		// Upper-casing lets a lower-case 't' separator be found too. Without a T the first space
		// splits the text, and with neither the whole text is returned.
		int end = time.toUpperCase().indexOf('T');
		if (end < 0) {
			end = time.indexOf(' ');
		}
		return end < 0 ? time : time.substring(0, end);
	}

	/**
	 * 生日 "yyyy-MM-dd" 到今天的周岁; 不是日期的文字抛出 NumberFormatException
	 */
	public static int countAge(String birthday) {
		Matcher m = DATE.matcher(birthday);
		if (!m.find()) {
			throw new NumberFormatException("not a birthday: " + birthday);
		}
		Calendar now = Calendar.getInstance();
		// For example, a birthday in month 8 on day 15: if today is in month 3, the year
		// difference drops by one; on day 14 of month 8 it also drops; from day 15 of month 8 on
		// it stays.
		int age = now.get(Calendar.YEAR) - Integer.parseInt(m.group(1));
		int month = Integer.parseInt(m.group(2));
		int day = Integer.parseInt(m.group(3));
		int nowMonth = now.get(Calendar.MONTH) + 1;
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}

	/**
	 * 最后登录时间距现在多久: "刚刚", "5分钟前", "3小时前", "2天前", 一个月以前的显示日期
	 */
	public static String getLoginTime(String time) {
		Date date;
		try {
			// Lower-casing and replacing 't' with a space let ISO-style times parse with
			// FORMAT_LONG. A null time throws NullPointerException here and also yields an empty
			// string.
			date = new SimpleDateFormat(DateUtil.FORMAT_LONG).parse(time.toLowerCase().replace("t", " "));
		} catch (ParseException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
		// Integer division truncates: 59 seconds ago is 0 minutes, shown as "刚刚", and 150 minutes
		// is "2小时前". A future time gives negative minutes and also shows "刚刚". From 30 days on,
		// the plain date is shown.
		long minutes = (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat(DateUtil.FORMAT_DATE).format(date);
	}

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			// Reads in 1 KB chunks until end of stream, and the finally closes the stream even if
			// a read throws. The text is decoded only after all bytes are in, so a UTF-8 character
			// split between chunks stays whole.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	public static void hideIme(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 对话框显示在标题栏下方
	 */
	public static void dialogAlignTop(Dialog dialog, Context context) {
		alignTop(dialog, context, Gravity.TOP);
	}

	/**
	 * 对话框显示在标题栏下方靠右, 即右上角按钮下面
	 */
	public static void dialogAlignTopRight(Dialog dialog, Context context) {
		alignTop(dialog, context, Gravity.TOP | Gravity.RIGHT);
	}

	private static void alignTop(Dialog dialog, Context context, int gravity) {
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Offsets the window from the gravity edge by the title bar's height in pixels, so it
		// opens just below the 45 dip bar.
		lp.x = 0;
		lp.y = dip2px(context, TOP_BAR_HEIGHT);
		window.setAttributes(lp);
	}

	/**
	 * 拍照, 照片的缩略图在结果的 "data" 里
	 */
	public static void takePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选图. "bigPic" 返回图片的 Uri, 否则先裁剪成小方图, 放在结果的 "data" 里
	 */
	public static void pickPhotos(Activity activity, int requestCode, String cropPicTag) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// Any tag other than "bigPic", null included, asks the picker to crop a 1:1 square scaled
		// to 80×80 and return the bitmap itself in the result.
		if (!"bigPic".equals(cropPicTag)) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 列表里的图片: 有缓存直接显示, 否则先显示默认图 (showDefault), 下载完后交给 parent 里
	 * tag 仍是这个地址的 ImageView (行被复用后就不再显示). 图片存在 localDir 下.
	 */
	public static void setImage(ImageView imageView, String imageUrl, String localDir,
			AsyncImageLoader asyncImageLoader, boolean showDefault, final View parent,
			LinearLayout loadingLayout) {
		// The tag records which URL this ImageView wants now; a reused row gets a new tag, so the
		// callback no longer finds it for an old URL.
		imageView.setTag(imageUrl);
		// The local file is localDir followed by the text after the last '/' of the URL, so
		// localDir needs its own trailing separator.
		String filePath = localDir + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, filePath,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ViewGroup rows = (ViewGroup) parent;
						for (int i = 0; i < rows.getChildCount(); i++) {
							ImageView imageViewByTag = (ImageView) rows.getChildAt(i).findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}
				}, loadingLayout);
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		} else if (showDefault) {
			imageView.setImageResource(R.drawable.qqq);
		}
	}

	/**
	 * 圆角头像
	 */
	public static Bitmap toRoundCorner(Drawable drawable) {
		// Drawables without an intrinsic size report -1, so each side is at least 1 pixel for
		// createBitmap. The radius is one eighth of the shorter side: a 96×120 drawable gets 12
		// px.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return roundCorner(bitmap, Math.min(width, height) / 8f);
	}

	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap) {
		return roundCorner(bitmap, dip2px(context, 8));
	}

	private static Bitmap roundCorner(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle, drawn on a cleared transparent bitmap, acts as a mask; SRC_IN
		// then keeps the source pixels only where the mask is opaque, which cuts off the corners.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 压成不超过 MAX_IMAGE_SIZE 的 JPEG 再读回来
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 each pass until the JPEG fits within MAX_IMAGE_SIZE. That is at most
		// ten compressions, from 100 down to 10, and the quality-10 result is kept even if it is
		// still larger.
		while (out.size() > MAX_IMAGE_SIZE && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The result is decoded from the compressed bytes, so it carries the JPEG loss.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}
}
