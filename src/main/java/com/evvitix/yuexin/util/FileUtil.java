/*
 * Gathers file helpers rooted at one directory chosen once at class load, plus HTTP image fetching
 * and bitmap resizing. downImgByFullPath chains getImage, readStream and makeNewFile to turn a URL
 * into a PNG file under that root. Most path arguments are relative to the root, except the rename
 * target and absolute paths given to makeNewFile.
 */
package com.evvitix.yuexin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

	private static final String TAG = "FileUtil";

	private static final String PATH_ROOT = "evvitix";

	private static String mRootPath = null;

	static {
		String mExternalStorageState = Environment.getExternalStorageState();
		if (mExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			mRootPath = Environment.getExternalStorageDirectory().toString()
					+ "/" + PATH_ROOT + "/";
		} else {
			mRootPath = Environment.getRootDirectory().toString() + "/"
					+ PATH_ROOT + "/";
		}

	}

	public static String getRootPath() {
		return mRootPath;
	}

	/**
	 * Returns true only after the body decodes as a bitmap and is written, as PNG, to root + name
	 * with the extension replaced by ".+". A failed fetch, undecodable data, an I/O error or
	 * running out of memory yields false.
	 */
	public static boolean downImgByFullPath(String strUrl, String strFileName) {

		boolean downRet = false;

		Bitmap bitmap = null;

		try {

			String strRandomFilePath = "";
			boolean isRandomFile = false;
			byte[] data = getImage(strUrl);

			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			if (bitmap != null) {
				strFileName = mRootPath + strFileName;
				strFileName = strFileName.substring(0,
						strFileName.lastIndexOf("."))
						+ ".+";
				File imgFile = new File(strFileName);
				if (!imgFile.exists()) {
					// Builds any missing parent directories before the stream opens the file.
					makeNewFile(strFileName);
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(imgFile, false));
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				bitmap = null;
				if (isRandomFile) {
					if (imgFile.exists()) {
						downRet = rename(strRandomFilePath, strFileName);
					}
				} else {
					downRet = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();

		}

		return downRet;

	}

	

	/**
	 * Percent-encodes each character of the matched range, the range StringUtil treats as Chinese,
	 * then issues a GET with a 5-second connect timeout. The body is returned only for status 200.
	 */
	public static byte[] getImage(String path) throws Exception {

		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

		Matcher m = p.matcher(path);

		System.out.println("path:" + path);

		while (m.find()) {

			System.out.println("--------------->" + m.group());

			// The matched text is used as a regex, which works because a single such character has
			// no regex meaning. One-argument encode uses the platform default charset.
			path = path.replaceAll(m.group(), URLEncoder.encode(m.group()));

			System.out.println("--------------->" + URLEncoder.encode(m.group()));

		}

		System.out.println(path);

		URL url = new URL(path);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(5 * 1000);

		conn.setRequestMethod("GET");

		// For statuses of 400 and above, getInputStream throws before the status check, so null
		// comes back only for other non-200 codes.
		InputStream inStream = conn.getInputStream();

		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				return readStream(inStream);

			}

			return null;
		} finally {
			inStream.close();
			conn.disconnect();
		}

	}

	public static byte[] readStream(InputStream inStream) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Copies in 1024-byte chunks until end of stream, so the whole body is held in memory.
		byte[] buffer = new byte[1024];

		int len = -1;

		while ((len = inStream.read(buffer)) != -1) {

			outStream.write(buffer, 0, len);

		}

		outStream.close();

		inStream.close();

		return outStream.toByteArray();

	}

	/**
	 * Scales down to maxWidth keeping the aspect ratio, then crops from the top to maxHeight. For
	 * example, with max 450x450, 900x600 becomes 450x300 with no crop, and 450x900 keeps its width
	 * but is cropped to the top 450 rows. A bitmap already within both limits is returned
	 * unchanged.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (width >= maxWidth || height >= maxHeight) {
			if (width > maxWidth) {
				double scale = width * 1.0 / maxWidth;
				width = maxWidth;
				height = (int) Math.floor(height / scale);
				// 需要调整分辨率
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			}

			if (height > maxHeight) {
				height = maxHeight;
				// 需要裁切
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

			}

			return bitmap;
		} else {
			return bitmap;
		}
	}

	public static InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm = resizeBitmap(bm, 450, 450);
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	/**
	 * Return true if file exists.
	 */
	public static boolean isExists(String pFilePath) {
		boolean ret = false;
		if ((pFilePath != null) && (!pFilePath.equals(""))) {
			// Null or empty paths report false without touching the file system.
			File file = new File(mRootPath + pFilePath);
			ret = file.exists();
		}
		return ret;
	}

	/**
	 * Delete the file in the sdcard.
	 * 
	 * @return true if the file is deleted.
	 */
	public static boolean deleteFile(String pFilePath) {
		boolean ret = false;
		if ((pFilePath != null) && (!pFilePath.equals(""))) {
			File file = new File(mRootPath + pFilePath);
			ret = file.delete();
		}
		return ret;
	}

	/**
	 * rename file the file name in the sdcard.
	 * 
	 * @param pFromFilePath
	 *            源文件路径
	 * @param pToFilePath
	 *            要改成的文件路径
	 * @return true if the file is renamed.
	 */
	public static boolean rename(String pFromFilePath, String pToFilePath) {
		boolean ret = false;
		if ((pFromFilePath != null) && (!pFromFilePath.equals(""))
				&& (pToFilePath != null) && (!pToFilePath.equals(""))) {
			// The target is used as given, not prefixed with the root, and any existing target is
			// deleted first so renameTo can succeed.
			File toFile = new File(pToFilePath);
			if (toFile.exists()) {
				toFile.delete();
			}
			File file = new File(mRootPath + pFromFilePath);
			ret = file.renameTo(new File(pToFilePath));
		}
		return ret;
	}

	/**
	 * Create a new file in file system. Return true if the file is successfully
	 * created.
	 * 
	 * @param pFilePath
	 *            File path, for example, "/dir1/dir2/filename"
	 */

	public static boolean makeNewFile(String pFilePath) throws IOException {
		boolean ret = false;
		if (!pFilePath.equals("")) {
			System.out.println("file:" + pFilePath);

			// Walks each "/" segment, creating missing directories. It returns true only when the
			// last segment is newly created, and false if it already existed. A null path throws.
			String[] arrayFile = pFilePath.split("/");

			File file = null;
			for (int i = 0; i < arrayFile.length; i++) {
				file = new File(file, arrayFile[i]);
				if (!file.exists()) {
					if (i < arrayFile.length - 1) {
						file.mkdir();
					} else {
						ret = file.createNewFile();
					}
				}
			}
		}

		return ret;
	}

	public static File createNewFile(String pFilePath) throws IOException {
		File file = null;
		if (!pFilePath.equals("")) {

			String fileName = pFilePath;

			// Prefixes the root unless the path already starts with it. The File is returned only
			// when it is newly created; otherwise the result is null.
			if (fileName.indexOf(mRootPath) != 0)// 是否包含相同的路径
				fileName = mRootPath + fileName;

			String[] arrayFile = fileName.split("/");
			int i = 0;
			for (i = 0; i < arrayFile.length; i++) {
				file = new File(file, arrayFile[i]);
				if (!file.exists()) {
					if (i < arrayFile.length - 1) {
						file.mkdir();
					} else {

						if (file.createNewFile()) {
							return file;
						} else {
							return null;
						}
					}
				}
			}
			// Returns null when the file already existed
			return null;
		} else {
			return null;
		}
	}

	
	public static String readtxt(String path) throws IOException {
		 
		BufferedReader br = new BufferedReader(new FileReader(path));
		try {
			String content = "";
			String line = br.readLine();
			while(line != null) {
				// Line separators are dropped, so "a\nb" reads as "ab"; an empty file gives "".
				content += line;
				line = br.readLine();
			}
			return content;
		} finally {
			br.close();
		}
	}
	
}
