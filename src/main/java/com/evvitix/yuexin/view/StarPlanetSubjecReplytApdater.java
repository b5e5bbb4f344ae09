/*
 * Lists the replies to one question, each row showing the replier's name, a shortened reply time,
 * an avatar and the reply content rendered from HTML. Rows are recycled through a Holder stored in
 * the view's tag. Each bind resets the name and avatar before filling them. An avatar load is
 * started through a new WaterFallImageLoaderTask only when the replier has a non-empty avatar.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.UserAccount;

import java.util.List;

public class StarPlanetSubjecReplytApdater extends BaseAdapter {
	List<QuestionReply> questionReply = null;
	private LayoutInflater layoutInflater = null;
	private Context mContext = null;
	LinearLayout linearLayout = null;
	Question question = null;

	public StarPlanetSubjecReplytApdater(Context context,
			List<QuestionReply> questionreply,Question question) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.question = question;
		this.mContext = context;
		this.questionReply = questionreply;
		holder = new Holder();
	}

	@Override
	public int getCount() {
		return questionReply.size();
	}

	@Override
	public Object getItem(int position) {
		return questionReply.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * This is an instance field, not a local: the constructor's Holder is replaced on the first
	 * getView call. After that, the field refers to the holder of the row bound most recently.
	 */
	private Holder holder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(
					R.layout.starplanetsubjectreply_item, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		QuestionReply questioncon = questionReply.get(position);
		// A null reply leaves the recycled row exactly as it was, with nothing rebound.
		if(questioncon!=null){

			// Characters 5 to 9 and 11 to 15 of the reply time are joined by a space, so the time
			// string must hold at least 16 characters or substring throws.
			String date = questioncon.getReplyTime().substring(5,10)
					+" "+questioncon.getReplyTime().substring(11,16);

			holder.txtTime.setText(date);

			final UserAccount u = questioncon.getUserAccount();
			if(u != null){
				holder.txtTitle.setText(u.getDiminutive());
				// The placeholder is set before any load is started, so a recycled row does not
				// keep the previous replier's avatar.
				holder.imgAvatar.setImageResource(R.drawable.qqq);
				if(u.get_avatar() != null && u.get_avatar().length()>0){
					WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(mContext,holder.imgAvatar, u.get_avatar(),0);
					task.execute();
				}
			} else {
				// Without an account, both the name and the avatar are still reset, so nothing
				// from a recycled row remains.
				holder.txtTitle.setText("");
				holder.imgAvatar.setImageResource(R.drawable.qqq);
			}


			holder.txtContent.setText(Html.fromHtml(questioncon.getContent()));
		}
	
		return convertView;
	}

	private class Holder {
		private ImageView imgAvatar;
		private TextView txtContent;
		private TextView txtTime;
		private TextView txtTitle;
	}

}
