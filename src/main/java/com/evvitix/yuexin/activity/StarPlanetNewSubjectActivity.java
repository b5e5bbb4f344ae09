/*
 * Lets a logged-in user write a topic for the group whose id comes in the "gid" extra, with an
 * optional picture, and posts it in the background. The send button checks the text, copies it
 * into sendContent and calls login(), which starts getAddStarGroupQeution. That task
 * Base64-encodes bm when a picture was chosen and passes group, user, text and image to
 * PlanetService. A gallery or camera result is forwarded to UserInfoImageCropAvatarActivity with
 * request PHOTO. The cropped bitmap then comes back through YuexinApplication's shared planet
 * bitmap and is kept in bm. After the post the screen closes whether it succeeded or not.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.CountTextLength;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.WaterFallImageLoaderTask;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class StarPlanetNewSubjectActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	private static final String TAG = "StarPlanetNewSubjectActivity";
	private TextView btntop_back;
	private EditText weibo_editText = null;
	private TextView weibo_textView = null;
	private TextView txtNavigateTitle;
	/**
	 * Passed to CountTextLength.countText; the send check treats a negative count as over this
	 * limit.
	 */
	protected static final int MAX_TEXT_LENGTH = 140;
	/**
	 * Set after the first accepted send and never cleared, so later taps on the send button do
	 * nothing.
	 */
	private boolean isSend = false;
	private CountTextLength textLength = null;
	private long myUid = 0;
	/**
	 * Base64 of bm, or null for a post without a picture; written on the background thread just
	 * before the service call.
	 */
	private String uploadImageStr = null;
	private String sendContent;
	/**
	 * The cropped picture; null means the topic is posted without an image.
	 */
	Bitmap bm = null;
	/**
	 * The PLAN_ constants carry the same values as these request codes and are sent to the crop
	 * screen in its "name" extra.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private final int PLAN_CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int PLAN_PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Request code for the crop screen; its result is read from the application's shared bitmap,
	 * not from the Intent.
	 */
	private final int PHOTO = 4022;
	long gid;

	public ImageView pic1, pic2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starplanet_newsubject);
		if (YuexinApplication.userAccount != null) {
			myUid = YuexinApplication.userAccount.get_uid();
		}
		if (myUid == 0) {
			finish();
		} else {
			// Needs extras with "gid"; Bundle.getLong yields 0 when the key is absent.
			gid = this.getIntent().getExtras().getLong("gid");
			((RelativeLayout) findViewById(R.id.content_layout))
					.setBackgroundResource(R.drawable.ls_bg);

			pic2 = (ImageView) findViewById(R.id.pic2);
			pic1 = (ImageView) findViewById(R.id.pic1);
			pic1.setImageResource(R.drawable.qqq);
			pic2.setVisibility(View.GONE);
			{
				setUserAccPhoto(pic1);// 微博人的头像
			}
			txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
			txtNavigateTitle.setText("发表话题");

			btntop_back = (TextView) findViewById(R.id.btntop_back);
			btntop_back.setOnClickListener(this);

			weibo_textView = (TextView) findViewById(R.id.weibo_textView);
			weibo_editText = (EditText) findViewById(R.id.weibo_editText);
			weibo_editText.setOnClickListener(this);
			weibo_editText.setTextColor(Color.BLACK);
			ImageView weibo_jing = (ImageView) findViewById(R.id.weibo_jing);
			weibo_jing.setScaleType(ScaleType.CENTER);
			weibo_jing.setImageResource(R.drawable.selector_jing);
			weibo_jing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wraps the selection in a pair of '#'. With "abc" and selection 1..2, the
					// first insert gives "a#bc", the second at 3 gives "a#b#c", and the cursor
					// lands at 2, just after the first '#'. An empty selection gives "##" with the
					// cursor between them.
					int index = weibo_editText.getSelectionStart();
					int end = weibo_editText.getSelectionEnd();
					String text = "#";
					Editable edit = weibo_editText.getEditableText();// 获取edittext内容
					edit.insert(index, text);

					// the first insert shifted the selection end by one
					edit.insert(end + 1, text);// 光标所在位置插入文字
					weibo_editText.setSelection(index + 1);
				}
			});
			textLength = new CountTextLength();
			weibo_editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Refreshes the counter on every edit with countText's value for the whole
					// text against the 140 limit.
					weibo_textView.setText(String.valueOf(textLength
							.countText(s.toString(), MAX_TEXT_LENGTH)));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			TextView weibo_send = (TextView) findViewById(R.id.btnEvent);
			weibo_send.setBackgroundResource(R.drawable.fabiao);
			weibo_send.setEnabled(true);
			weibo_send.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!isSend) {
						// Empty text only shows a gray hint in the field; nothing is sent.
						if (weibo_editText.getText().toString().length() < 1) {
							weibo_editText.setHint(" 没有输入任何文字");
							weibo_editText.setHintTextColor(Color.GRAY);
						} else if (textLength.countText(weibo_editText
								.getText().toString(), MAX_TEXT_LENGTH) < 0) {
							Toast.makeText(StarPlanetNewSubjectActivity.this,
									"超出字数限制", Toast.LENGTH_SHORT).show();
						} else {
							// The keyboard is hidden before the request starts.
							InputMethodManager m = (InputMethodManager) weibo_editText
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							m.hideSoftInputFromWindow(
									weibo_editText.getWindowToken(), 0);
							// The text is copied into a field before sending, because the
							// background task reads it from there.
							sendContent = weibo_editText.getText().toString();// 发送的内容;
							login();// 发表微博请求
							Toast.makeText(StarPlanetNewSubjectActivity.this,
									"正在发表话题", Toast.LENGTH_SHORT).show();
							// Set on the UI thread right after the task is started, before any
							// further click can be handled.
							isSend = true;
						}
					}
				}
			});

			ImageView weibo_photo = (ImageView) findViewById(R.id.weibo_photo);
			weibo_photo.setScaleType(ScaleType.CENTER);
			weibo_photo.setImageResource(R.drawable.selector_camera);
			weibo_photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					getPicFromCapture();
				}
			});

			ImageView weibo_picture = (ImageView) findViewById(R.id.weibo_picture);
			weibo_picture.setScaleType(ScaleType.CENTER);
			weibo_picture.setImageResource(R.drawable.selector_picture);
			weibo_picture.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					getPicFromContent();
				}
			});

			// Runs once, 500 ms after setup, on the Timer's own thread, and toggles the soft
			// keyboard for the editor.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) weibo_editText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);

		}
	}

	/**
	 * Plain camera intent with no output location; its result returns under CAMERA_WITH_DATA.
	 */
	private void getPicFromCapture() {
		Intent intent;
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * If starting the picker throws, for example when no app handles the intent, only an error
	 * toast is shown.
	 */
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getPhotoPickIntent() {
		// GET_CONTENT restricted to image MIME types by setType.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 键盘事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void close() {
		if (this != null)
			finish();
	}

	/**
	 * Called from the background task. It turns the bitmap into a stream through FileUtil, reads
	 * all its bytes and Base64-encodes them. On any exception uploadImageStr stays null, so the
	 * topic goes out without a picture.
	 */
	public void inputStreamBitmap(Bitmap bm) {
		uploadImageStr = null;
		InputStream in = FileUtil.Bitmap2IS(bm);
		try {
			byte[] imageByte = FileUtil.readStream(in);
			Base64Encoder b = new Base64Encoder();
			uploadImageStr = b.GetEncoded(imageByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	public void onClick(View v) {
		// Only the back button acts here; clicks on the editor also arrive here and are ignored.
		if (v.equals(btntop_back)) {
			close();
		}
	}

	private class getAddStarGroupQeution extends
			AsyncTask<Void, Void, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			// Stays 0 when the call throws, which onPostExecute reports as failure.
			long result = 0;
			try {
                if (bm != null) {
                    inputStreamBitmap(bm);
                } else {
                    uploadImageStr = null;
                }
				result = PlanetService.getAddStarGroupdQuestion(gid, myUid, sendContent, uploadImageStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Only a positive id counts as success. The list screen reloads page 1 on request code
			// 1 whatever result code is set.
			if (result > 0) {
				setResult(1);
				Toast.makeText(StarPlanetNewSubjectActivity.this, "发表话题成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(StarPlanetNewSubjectActivity.this, "发表话题失败", Toast.LENGTH_SHORT).show();
			}
			close();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * onCreate finishes the screen when myUid is 0, so here the task is normally started; the
	 * login branch covers an unset uid.
	 */
	public void login() {
		if (myUid == 0) {
			SystemUtil.login(this);
		} else {
			new getAddStarGroupQeution().execute();
		}
	}

	private void setUserAccPhoto(ImageView imageView) {
		// Reads the static account without a null check; onCreate only reaches this once
		// userAccount gave a nonzero uid.
		String photo = YuexinApplication.userAccount.get_avatar();
		// An empty or null avatar leaves the default drawable set just before in onCreate.
		if (photo != null && photo.length() > 0) {
			WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(this, imageView, photo, 0);
			task.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// The picker's returned Intent is reused: its target is switched to the crop screen
			// and extras are added.
			if (data != null) {
				data.setClass(this, UserInfoImageCropAvatarActivity.class);
				data.putExtra("name", PLAN_PHOTO_PICKED_WITH_DATA);
				data.putExtra("type", "StarPlanetNewSubjectActivity");
				startActivityForResult(data, PHOTO);
			}
			break;
		case PHOTO: {
			// The crop screen hands the picture back through a static slot on the application.
			// Clearing the slot after taking it stops a later return from reusing the same bitmap.
			Bitmap photo = YuexinApplication.getPlanetbitmap();
			if (photo != null) {
				pic2.setBackgroundDrawable(null);
				pic2.setImageBitmap(photo);
				pic2.setVisibility(View.VISIBLE);
				bm = photo;
				YuexinApplication.setPlanetbitmap(null);

			}
		}
		case CAMERA_WITH_DATA:
			if (data != null) {
				// The photo's Uri is copied into "imguri" for the crop screen; a null Intent means
				// nothing is forwarded.
				data.putExtra("imguri", data.getData());
				data.setClass(this, UserInfoImageCropAvatarActivity.class);
				data.putExtra("name", PLAN_CAMERA_WITH_DATA);
				data.putExtra("type", "StarPlanetNewSubjectActivity");
				startActivityForResult(data, PHOTO);
			}
			break;
		default:
			break;
		}
	}
}
