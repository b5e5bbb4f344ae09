/*
 * Binds a list of questions to ListView rows and reuses each row's child views through a Holder
 * kept in the row's tag. Each row shows the question text. A reply section appears only when the
 * reply has non-empty content, and any img tags in that reply are stripped from its text and
 * loaded into a separate photo view. Avatar and picture URLs are built from fixed prefixes and
 * fetched through one shared AsyncImageLoader. Each image view's tag holds its URL, so a late
 * callback can tell which visible rows of the given ListView still want that image.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionPicture;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionAdapter extends BaseAdapter {

	private static final String TAG = "QuestionAdapter";

	private List<Question> mQuestions;

	private LayoutInflater layoutInflater;

	private AsyncImageLoader mAsyncImageLoader;

	private ListView mListView;

	public QuestionAdapter(Context mContext, List<Question> mQuestions,
			ListView mListView) {
		this.mQuestions = mQuestions;
		this.layoutInflater = LayoutInflater.from(mContext);
		mAsyncImageLoader = new AsyncImageLoader(mContext);

		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Question question = mQuestions.get(position);
		// A null question yields a null row instead of a bound view.
		if(question==null){
			return null;
		}
		Holder holder;
		// Only a freshly inflated row looks up its children. A recycled row reuses the Holder
		// saved in its tag, so every view below must be reset for the new question.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.ask_item, null);
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.ImgAvatar);
			holder.txtComment = (TextView) convertView
					.findViewById(R.id.txtComment);
			holder.txtContent = (TextView) convertView
					.findViewById(R.id.txtContent);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.imgPicture = (ImageView) convertView
			.findViewById(R.id.imgPicture);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Reset to the placeholder first so a recycled row never shows the previous question's
		// avatar.
		holder.imgAvatar.setImageResource(R.drawable.qqq);

		holder.txtContent.setText(question.getContent());

		QuestionReply qReply = question.getQuestionReply();

		Log.v(TAG, "QuestionReply:" + qReply);

		// A null reply, null content or empty content hides the whole reply section.
		if (qReply == null || qReply.getContent()==null||qReply.getContent().equals("")) {
			holder.layout.setVisibility(View.GONE);
		} else {
			Log.v(TAG, "QuestionReply=================>content:"
					+ qReply.getContent());
			holder.txtComment.setText(qReply.getContent());
			holder.layout.setVisibility(View.VISIBLE);
			// The photo stays hidden unless an img tag below has a non-empty src.
			holder.imgPhoto.setVisibility(View.GONE);
			
			// 从回复内容中取出<img>标签的图片地址
			String rg = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"; 
			   // Group 1 captures the quoted src value, with either single or double quotes around
			   // it.
			   Pattern p=Pattern.compile(rg);
			   Matcher m=p.matcher(qReply.getContent());
			   
			   while(m.find()){
				   
				   System.out.println(m.group()+"-------------\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				   System.out.println(m.group(1));
				   
				   // Each matched tag is cut from the displayed text, so only the words around the
				   // images remain visible.
				   holder.txtComment.setText(holder.txtComment.getText().toString().replace(m.group(), ""));
				   if(!m.group(1).equals("")){
					   holder.imgPhoto.setVisibility(View.VISIBLE);
					   String imgUrl = m.group(1).replace("$img_root", "http://img.example/question/");
					   
					   System.out.println("-----------------imgUrl:"+imgUrl);
					   
					   SystemUtil.setImage(holder.imgPhoto, imgUrl, "images/question/",
							   mAsyncImageLoader, true,
 						    mListView, null);
				   }
			   }

		}

		// 用户头像
		UserAccount userAccount = question.getUserAccount();
		if (userAccount != null) {

			String imageUrl = "http://img.example/avatar/"
					+ userAccount.get_avatar();

			System.out.println("imageUrl:" + imageUrl);

			if (userAccount.get_avatar() != null
					&& !userAccount.get_avatar().equals("")) {
				
				// The URL is stored as the view's tag so the callback can find every row showing
				// it. If a row was recycled for another URL, it no longer matches and the late
				// image is dropped for it.
				holder.imgAvatar.setTag(imageUrl);
				Drawable cachedImage = this.mAsyncImageLoader.loadDrawable(
						imageUrl,
						imageUrl.substring(imageUrl.lastIndexOf("/") + 1),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								for (int i = 0; i < mListView.getChildCount(); i++) {
									View row = mListView.getChildAt(i);
									ImageView avatarView = (ImageView) row
											.findViewById(R.id.ImgAvatar);
									if (avatarView != null
											&& imageUrl.equals(avatarView.getTag())) {
										avatarView.setImageDrawable(imageDrawable);
									}
								}
							}
						}, null);
				
				if (cachedImage == null) {
					holder.imgAvatar.setImageResource(R.drawable.qqq);
				} else {
					holder.imgAvatar.setImageDrawable(cachedImage);
				}

			} else {
				// Clearing the tag keeps a pending avatar callback for this row's earlier URL from
				// matching it.
				holder.imgAvatar.setImageResource(R.drawable.qqq);
				holder.imgAvatar.setTag("");
			}
		} else {
			holder.imgAvatar.setImageResource(R.drawable.qqq);
			holder.imgAvatar.setTag("");
		}

		// 问题图片
		QuestionPicture picture = question.getQuestionPicture();
		if (picture != null) {

			String imageUrl = "http://img.example/question/"
					+ picture.getPictureUrl();

			System.out.println("imageUrl:" + imageUrl);

			if (picture.getPictureUrl() != null
					&& !picture.getPictureUrl().equals("")) {

				holder.imgPicture.setTag(imageUrl);
				// Unlike the avatar callback, this one uses findViewWithTag, which updates only
				// the first view found carrying that URL.
				Drawable cachedImage = this.mAsyncImageLoader.loadDrawable(
						imageUrl,
						imageUrl.substring(imageUrl.lastIndexOf("/") + 1),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
									// Made visible here because a recycled row may have had its
									// picture hidden.
									imageViewByTag.setVisibility(View.VISIBLE);
								}
							}
						}, null);
				if (cachedImage == null) {
					// On a miss only the placeholder is set and visibility is left unchanged, so a
					// row recycled from a question without a picture stays hidden until the
					// callback shows it.
					holder.imgPicture.setImageResource(R.drawable.qqq);
				} else {
					holder.imgPicture.setVisibility(View.VISIBLE);
					holder.imgPicture.setImageDrawable(cachedImage);
				}

			} else {
				holder.imgPicture.setImageResource(R.drawable.qqq);
				holder.imgPicture.setTag("");
			}
		} else {
			holder.imgPicture.setTag("");
			// A missing picture object hides the view, whereas an empty URL only sets the
			// placeholder.
			holder.imgPicture.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the six child views of one ask_item row, so each inflated row runs findViewById only
	 * once.
	 */
	private class Holder {
		private ImageView imgAvatar;
		private TextView txtComment;
		private TextView txtContent;
		private LinearLayout layout;
		private ImageView imgPhoto;
		private ImageView imgPicture;
	}
}
