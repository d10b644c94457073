package standin;

/** Answers one path: a JSONObject or JSONArray is sent as JSON, a byte[] as an image or file, a String as text/html. */
public interface Route {
	Object handle(Request request) throws Exception;
}
