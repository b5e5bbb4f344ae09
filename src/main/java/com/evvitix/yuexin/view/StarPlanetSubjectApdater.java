/*
 * Lists questions as rows with the asker's name and avatar, a shortened ask time, the reply count,
 * HTML content and an optional picture. Rows are recycled through a Holder kept in the view's tag,
 * so each bind resets every widget before filling it. Tapping the avatar opens UserInfoActivity
 * with the asker's id as the "userId" extra. The avatar and the picture are loaded by separate
 * WaterFallImageLoaderTask instances started during the bind.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionPicture;
import com.evvitix.yuexin.model.UserAccount;

import java.util.List;

public class StarPlanetSubjectApdater extends BaseAdapter {
	private static final String TAG = "StarPlanetSubjectApdater";
	private List<Question> question = null;
	private LayoutInflater layoutInflater = null;
	private Context mContext = null;

	public StarPlanetSubjectApdater(Context context, List<Question> question) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.question = question;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return question.size();
	}

	@Override
	public Object getItem(int position) {
		return question.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(
					R.layout.starplanetsubject_item, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);

			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.buttonReplynum = (Button) convertView.findViewById(R.id.textReplynum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The picture is hidden at the start of every bind. It is shown again only when the
		// question has a non-empty picture URL, so a recycled row does not keep the previous
		// picture visible.
		holder.imgPhoto.setVisibility(View.GONE);

		final Question questioncon = question.get(position);

		if(questioncon!=null){
			// Characters 5 to 9 and 11 to 15 of the ask time are joined by a space; a time string
			// shorter than 16 characters makes substring throw.
			String date = questioncon.getAskTime().substring(5,10)
					+" "+questioncon.getAskTime().substring(11,16);

			holder.txtTime.setText(date);
			holder.buttonReplynum.setText(String.valueOf(questioncon.getCommCount()));
			// The listener is replaced on every bind and captures this row's question, so a
			// recycled avatar opens the current asker rather than an earlier one.
			holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, UserInfoActivity.class);
					intent.putExtra("userId",questioncon.getT_UID());
					mContext.startActivity(intent);
				}
			});


			final UserAccount u = questioncon.getUserAccount();
			// The title is cleared and the placeholder is set before any load starts, so a
			// recycled row doesn't show the previous author's name or avatar.
			holder.txtTitle.setText("");
			holder.imgAvatar.setImageResource(R.drawable.qqq);
			if(u != null){
				holder.txtTitle.setText(u.getDiminutive());
				if(u.get_avatar() != null && u.get_avatar().length()>0){
					WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(mContext,holder.imgAvatar, u.get_avatar(),0);
					task.execute();
				}
			}

			// question.get(position) returns the same object already held in questioncon.
			holder.txtContent.setText(Html.fromHtml(question.get(position).getContent()));
			QuestionPicture pic = question.get(position).getQuestionPicture();
			String imgUrl = null;
			if(pic != null){
				imgUrl = pic.getPictureUrl();
			}
			// The placeholder and the empty tag are applied before the URL check, so a question
			// without a picture still clears what a recycled row held.
			holder.imgPhoto.setImageResource(R.drawable.qqq);
			holder.imgPhoto.setTag("");

			if(imgUrl != null && imgUrl.length()>0){
				WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(mContext,holder.imgPhoto, imgUrl,3);
				task.execute();
				holder.imgPhoto.setVisibility(View.VISIBLE);
			}

			// Only rows with a question get their id set to the position; for a null question, the
			// recycled view keeps its old id.
			convertView.setId(position);
		}

		return convertView;
	}

	private class Holder {
		private TextView txtTitle;
		private ImageView imgAvatar;
		private TextView txtTime;
		private TextView txtContent;

		private ImageView imgPhoto;
		private Button buttonReplynum;
	}

}
