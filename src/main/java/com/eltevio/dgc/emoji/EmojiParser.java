/*
 * Turns codes of the form "[f" plus three digits into inline images inside text. The constructor
 * reads a title array from resources, pairs each title with the icon at the same index in
 * EmojiInputLayout.emojiImgs, and compiles the code pattern. parseEmoji finds each code, strips
 * its brackets, looks it up in that map and covers the match with an image span and a click span.
 * Codes with no map entry stay plain text.
 */
package com.eltevio.dgc.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import selnotia.widget.EmojiInputLayout;

import selnotia.koudaits.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 解析字符串的表情[f000]-[f199]
public class EmojiParser {
	public static String TAG = "EmojiParser-TAG";
	public HashMap<String, Integer> emojiResIds;
	private Context context;
	private Pattern emojiPattern;
	private String[] titles;
	/**
	 * Static and public, so changing it resizes emojis for every parser.
	 */
	public static double scale = 1.8;
	public EmojiParser(Context context) {
		this.context = context;
		titles = this.context.getResources().getStringArray(R.array.emoji_titles);
		emojiResIds = buildEmojiMap();
		emojiPattern = buildPattern();
	}


	/**
	 * Pairs titles[i] with EmojiInputLayout.emojiImgs[i] by index. A title with no icon at its
	 * index throws, and the catch leaves that title out of the map.
	 */
	private HashMap<String, Integer> buildEmojiMap() {
		HashMap<String, Integer> emojiMap = new HashMap<String, Integer>(titles.length);
		for (int i = 0; i < titles.length; i++) {
			try{
				emojiMap.put(titles[i], EmojiInputLayout.emojiImgs[i]);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return emojiMap;
	}

	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(titles.length * 10);
		// Matches only "[f000]" to "[f199]", so titles outside that range are never found in text.
		return Pattern.compile("\\[f[0-1][0-9][0-9]\\]");
	}

	public CharSequence parseEmoji(CharSequence text , int h) {
		// Rounds to the nearest pixel, e.g. h=20 gives 20*1.8+0.5=36.5, cast to 36.
		int height = (int)(h * scale + 0.5);
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		Matcher matcher = emojiPattern.matcher(text);
		while (matcher != null && matcher.find()) {
			String emoji = matcher.group();
			// "[f000]" 去掉[]
			emoji = emoji.substring(1,emoji.length() - 1);
			Integer resId = emojiResIds.get(emoji);
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				// 调整图片大小
				drawable.setBounds(0, 0, height, height);
				
				ssb.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Both spans cover the same range, so the emoji image is also clickable.
				ssb.setSpan(new EmojiClickSpan(this), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
}
