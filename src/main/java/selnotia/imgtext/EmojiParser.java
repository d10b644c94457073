/*
 * Replaces emoji tags of the form "[fNNN]" in text with inline images. The constructor reads the
 * emoji_titles string array and pairs each title, by index, with the drawable id at the same place
 * in EmojiInputLayout.emojiImgs, then compiles the tag pattern. render scales the font size, finds
 * every tag, and for each title in the map lays an ImageSpan and an EmojiClickSpan over the tag
 * characters.
 */
package selnotia.imgtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import selnotia.koudaits.R;
import selnotia.widget.EmojiInputLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser
{
  public static String tag = "EmojiParser-TAG";

  private Context context;
	private Pattern pattern;

	private String[] emojiTitles;
	public HashMap<String, Integer> emojiIds;
  /**
   * Factor from text size to emoji edge length. A 20-pixel font gives (int)(20*1.8+0.5) = 36
   * pixels.
   */
  public static double imgScale = 1.8;

	public EmojiParser(Context context) {
		this.context = context;
    emojiTitles = this.context.getResources().getStringArray(R.array.emoji_titles);
		emojiIds = buildEmojiMap();
		pattern = buildPattern();
	}

	private HashMap<String, Integer> buildEmojiMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>( emojiTitles.length );

		// A failing index, such as one past the end of emojiImgs, is printed and its title left
		// out, so the map can hold fewer entries than there are titles.
		for (int i=0; i<emojiTitles.length; i++) {
			try {
        int cur_id = EmojiInputLayout.emojiImgs[i]; 
				map.put( emojiTitles[i], cur_id );
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return map;
	}

	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(emojiTitles.length * 10);

    // Matches "[f" followed by 0 or 1 and two more digits, which covers f000 to f199. The title
    // count only sizes the builder.
    patternString.append("\\[").append("f[0-1][0-9][0-9]").append("\\]");

		return Pattern.compile(patternString.toString());
	}

	public CharSequence render(CharSequence text, int fontSize) {
    fontSize = (int)(fontSize * imgScale + 0.5 );

		SpannableStringBuilder b = new SpannableStringBuilder(text);
		
		Matcher m = pattern.matcher(text);
		while (m != null && m.find()) {
			final String emojiId = m.group();
			// Strips the brackets, so "[f012]" becomes "f012", which is the key used in the map.
			String emojiTitle = emojiId.substring(1, emojiId.length() - 1);
			
			Integer resId = emojiIds.get(emojiTitle);
			// Tags whose title is not in the map stay as plain text.
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable( resId );
				drawable.setBounds(0, 0, fontSize, fontSize);
				ImageSpan imageSpan = new ImageSpan(drawable);
				// Both spans cover exactly the same range, so the image and its click target line
				// up. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of them.
				b.setSpan( imageSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				b.setSpan( new EmojiClickSpan( this ), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return b;
	}
}
