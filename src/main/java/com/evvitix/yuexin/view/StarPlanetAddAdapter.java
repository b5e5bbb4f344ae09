/*
 * Shows an array of tag strings as items, each with a text color and a background drawn at random
 * from five choices each. Views are recycled without a holder, so the text view is looked up on
 * every bind. The colors are re-rolled whenever a row is redrawn.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvitix.yuexin.R;

public class StarPlanetAddAdapter extends BaseAdapter {
	private TextView textView;
	int[] colorbg = { R.drawable.plent_text_one, R.drawable.plent_text_two,
			R.drawable.plent_text_three, R.drawable.plent_text_four,
			R.drawable.plent_text_five };
	int[] color = { R.color.planet_text_one, R.color.planet_text_two,
			R.color.planet_text_three, R.color.planet_text_four,
			R.color.planet_text_five };
	private LayoutInflater layoutInflater = null;
	private String[] starPlanetTag = null;
	private Context context = null;
	public StarPlanetAddAdapter(Context context, String[] starPlanetTag) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.starPlanetTag = starPlanetTag;
	}

	@Override
	public int getCount() {
		return starPlanetTag.length;
	}

	@Override
	public Object getItem(int position) {
		return starPlanetTag[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.starplanetadditem, null);
		}
		textView = (TextView) convertView
				.findViewById(R.id.starPlanetAdd_textViwe);
		textView.setText(starPlanetTag[position]);
		textView.setTextColor(context.getResources().getColorStateList(
				color[getRandom()]));
		// The second getRandom call is independent of the first, so text color and background need
		// not share an index.
		textView.setBackgroundResource(colorbg[getRandom()]);
		convertView.setId(position);
		return convertView;
	}

	public int getRandom() {
		// Math.random lies in [0,1), so times ten and truncated it gives 0 to 9, and mod 5 folds
		// that onto 0 to 4, one index per entry of colorbg and color; for example 0.73 gives 7,
		// then 2.
		return (int) (Math.random() * 10) % 5;
	}

}
