/*
 * Draws a looping animation that Movie decodes once from a raw resource, choosing each frame from
 * the time since the first draw.
 */
package selnotia.fromzjtxpost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import selnotia.koudaits.R;

public class MyGifView extends View {
	private Movie movie;
	private long startTime;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputStream is = getResources().openRawResource(
				R.drawable.up_loading_ico);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();
		if (startTime == 0)
			startTime = curTime;
		if (movie != null) {
			int duration = movie.duration();
			// Elapsed time wraps into the movie length: 2500 ms elapsed with a 1000 ms movie gives
			// frame time 500.
			int relTime = (int) ((curTime - startTime) % duration);
			movie.setTime(relTime);
			movie.draw(canvas, 0, 0);
			// Invalidating on every draw keeps frames coming for as long as a movie was decoded.
			this.invalidate();
		}
		super.onDraw(canvas);
	}

}
