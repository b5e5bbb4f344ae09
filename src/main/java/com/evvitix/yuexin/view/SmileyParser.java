package com.evvitix.yuexin.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.evvitix.yuexin.ConstData;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns smiley codes in text into images. The codes are R.array.default_smiley_texts; code i
 * stands for ConstData.Smileys.getSmileyResource(i), the same order as EmotionAdapter's grid.
 * Call init once before getInstance.
 */
public class SmileyParser {

	private static SmileyParser sInstance;

	private Context mContext;
	private String[] mSmileyTexts;
	private HashMap<String, Integer> mSmileyToRes;
	private Pattern mPattern;

	public static SmileyParser getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context.getApplicationContext());
	}

	private SmileyParser(Context context) {
		mContext = context;
		mSmileyTexts = mContext.getResources().getStringArray(ConstData.DEFAULT_SMILEY_TEXTS);
		mSmileyToRes = new HashMap<String, Integer>();
		for (int i = 0; i < mSmileyTexts.length; i++) {
			mSmileyToRes.put(mSmileyTexts[i], ConstData.Smileys.getSmileyResource(i));
		}
		mPattern = buildPattern();
	}

	/**
	 * One alternation of all codes, longest first, so a code that begins another never cuts it
	 * short.
	 */
	private Pattern buildPattern() {
		String[] texts = mSmileyTexts.clone();
		Arrays.sort(texts, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return rhs.length() - lhs.length();
			}
		});
		StringBuilder patternString = new StringBuilder();
		for (String text : texts) {
			if (patternString.length() > 0) {
				patternString.append('|');
			}
			patternString.append(Pattern.quote(text));
		}
		return Pattern.compile(patternString.toString());
	}

	/**
	 * The code of the smiley at position in the emotion grid.
	 */
	public String getSmileyText(int position) {
		return mSmileyTexts[position];
	}

	/**
	 * The text with every smiley code covered by an ImageSpan of its image.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
