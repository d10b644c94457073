/*
 * init builds one manager with five prototypes keyed by title and publishes it through three
 * static fields, along with the emoji parser and typesetter. parse turns a whole portal string
 * into a bound entry. filter wraps each recognized portal inside display text in a span, and
 * attach then enables clicks on it. Before init these static fields are null.
 */
package selnotia.imgtext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import selnotia.widget.CommTextView;

import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * 传送门管理：按类别找到对应的 PortalEntry，把传送门文本变成可打开的项；
 * 同时持有 CommTextView 显示文字时用到的表情解析和图文混排。
 */
public class PortalManager
{
	public static PortalManager instance = null;
	public static EmojiParser emojiParser = null;
	public static Typesetter typesetter = null;
	public static PortalManager textFilter = null;
	public static PortalManager linkHandler = null;

	HashMap<String, PortalEntry> entries = new HashMap<String, PortalEntry>();

	public static void init( Context c )
	{
		InnerPage.initMaps();

		PortalManager m = new PortalManager();
		m.register( new InnerPage());
		m.register( new GroupPage());
		m.register( new CommFunctionPage());
		m.register( new PindaoPage());
		m.register( new PostPage());

		emojiParser = new EmojiParser( c );
		typesetter = new Typesetter( c );
		// instance, textFilter and linkHandler all refer to the same manager.
		instance = textFilter = linkHandler = m;
	}

	void register( PortalEntry prototype )
	{
		// Keyed by getTitle(); a later prototype with the same title replaces the earlier one.
		entries.put( prototype.getTitle() , prototype );
	}

	/**
	 * cs 是一段传送门文本；不认识时返回 null。
	 */
	public PortalEntry parse( TextView tv , String cs )
	{
		PortalInfo pi = new PortalInfo();

		if( !CsKeyUtil.parsePortal( cs , pi ))
			return null;

		PortalEntry prototype = entries.get( pi.title );

		// The entry covers the whole cs string, from 0 to its length, even when the portal sits
		// inside other text.
		return prototype == null ? null : prototype.newInstance( tv , pi , 0 , cs.length());
	}

	/**
	 * 可直接访问传送门的 CommTextView：文字里的每段传送门文本挂上对应的可点击项。
	 */
	public CharSequence filter( CommTextView v , CharSequence text )
	{
		// Text is returned unchanged when the view does not allow direct visits.
		if( text == null || !v.getDirectVisitCS())
			return text;

		Matcher m = CsKeyUtil.pattern.matcher( text );
		SpannableStringBuilder b = null;

		while( m.find()){
			PortalEntry prototype = entries.get( m.group( 1 ));

			// Matches with an unknown title stay plain text.
			if( prototype == null )
				continue;

			// The builder is created only once a known portal is found, so text without one is
			// returned as the same object.
			if( b == null )
				b = new SpannableStringBuilder( text );

			// A range that already carries a PortalEntry span, such as text filtered before, is
			// not wrapped again.
			if( b.getSpans( m.start() , m.end() , PortalEntry.class ).length > 0 )
				continue;

			// Groups 1, 3 and 2 become title, id and content, matching the constructor's argument
			// order.
			PortalInfo pi = new PortalInfo( m.group( 1 ) , m.group( 3 ) , m.group( 2 ));
			b.setSpan( prototype.newInstance( v , pi , m.start() , m.end()) , m.start() , m.end() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		}

		return b == null ? text : b;
	}

	/**
	 * 文字里有传送门时让它可以点。
	 */
	public void attach( CommTextView v )
	{
		CharSequence text = v.getText();

		// LinkMovementMethod is set only when at least one PortalEntry span exists; otherwise the
		// view's movement method is left as it is.
		if( text instanceof Spanned && ((Spanned)text).getSpans( 0 , text.length() , PortalEntry.class ).length > 0 )
			v.setMovementMethod( LinkMovementMethod.getInstance());
	}
}
