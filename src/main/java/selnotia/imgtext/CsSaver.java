/*
 * Keeps a JSON array under key "list" in the private cs_history preferences. save reloads the
 * whole array, removes any entry with the same text, puts the new one first, and rewrites the
 * array trimmed to maxCount.
 */
package selnotia.imgtext;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 传送门浏览历史，存在本地。最新的在前，同一传送门只留最近一次，最多 maxCount 条。
 */
public class CsSaver
{
	public static int maxCount = 100;

	SharedPreferences prefs;

	public CsSaver( Context c )
	{
		prefs = c.getSharedPreferences( "cs_history" , Context.MODE_PRIVATE );
	}

	public List<CsEntry> load()
	{
		List<CsEntry> list = new ArrayList<CsEntry>();

		try {
			JSONArray array = new JSONArray( prefs.getString( "list" , "[]" ));

			for( int i = 0 ; i < array.length() ; i++ ){
				JSONObject o = array.getJSONObject( i );
				// A malformed element throws and ends the loop; entries read before it are still
				// returned.
				list.add( new CsEntry( o.getString( "cs" ) , o.getLong( "time" )));
			}
		} catch ( Exception e ){
			e.printStackTrace();
		}

		return list;
	}

	public void save( CsEntry entry )
	{
		// 没有传送门的页面不记历史
		if( entry.csText == null )
			return;

		List<CsEntry> list = load();

		// Walking backwards lets remove(i) shift later items without skipping a duplicate.
		for( int i = list.size() - 1 ; i >= 0 ; i-- ){
			if( entry.csText.equals( list.get( i ).csText ))
				list.remove( i );
		}

		// Example: history [B, A] saving A becomes [B], then [A, B].
		list.add( 0 , entry );

		JSONArray array = new JSONArray();

		try {
			// Only the first maxCount entries are written, so with 100 the oldest entry beyond
			// that is dropped.
			for( int i = 0 ; i < list.size() && i < maxCount ; i++ ){
				JSONObject o = new JSONObject();
				o.put( "cs" , list.get( i ).csText );
				o.put( "time" , list.get( i ).saveTime );
				array.put( o );
			}
		} catch ( Exception e ){
			e.printStackTrace();
		}

		// commit writes synchronously on the calling thread.
		prefs.edit().putString( "list" , array.toString()).commit();
	}

	public String dump()
	{
		return prefs.getString( "list" , "[]" );
	}
}
