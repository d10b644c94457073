/*
 * Builds both parsers once per Context. apply passes the view to each parser only when that
 * parser's tag prefix appears in the text, and refresh resets the text so it is laid out again.
 */
package selnotia.imgtext;

import android.content.Context;

import selnotia.widget.CommTextView;

/**
 * 图文混排：CommTextView 设置文字后，把 [img:id] 换成图片、[yy:id:ms] 换成语音条。
 */
public class Typesetter
{
	TextImageParser imageParser;
	YyImageParser audioParser;

	public Typesetter( Context c )
	{
		imageParser = new TextImageParser( c );
		audioParser = new YyImageParser( c );
	}

	public void apply( CommTextView v )
	{
		// Null text counts as empty, so no parser runs.
		String text = v.getText() == null ? "" : v.getText().toString();

		if( text.contains( "[img:" ))
			imageParser.loadImages( v );

		if( text.contains( "[yy:" ))
			audioParser.parseView( v );
	}

	/**
	 * 去掉已有的图片，按当前尺寸重新排一遍。
	 */
	public void refresh( CommTextView v )
	{
		if( v.getText() != null )
			v.setText( v.getText().toString());
	}
}
