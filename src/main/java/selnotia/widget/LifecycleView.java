/*
 * A handler-driven repeating timer. schedule drops any pending tick and posts a new one five
 * seconds out, but only while the timer is started and not paused. Each tick reposts through
 * schedule, so the chain runs until stop or pause. resume restarts it only if start was called.
 */
package selnotia.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * 跟着宿主界面暂停、恢复的定时器：start 之后每 5 秒调用一次 TickListener.onTick，
 * 宿主暂停时停下。宿主实现 LifecycleListener 时会在构造时登记自己。
 */
public class LifecycleView extends View {
	public static String logTag = "LifecycleView-TAG";
	static final long TICK_MS = 5000L;

	public interface TickListener {
		public void onTick();
	}

	public interface LifecycleListener {
		public void addLifecycleView(LifecycleView lv);
	}

	public interface LifecycleCallback {
		public void onStateChanged(boolean show, String tipInfo);
	}

	final Handler handler = new Handler();
	final Runnable tickTask = new LifecycleTickRunnable(this);
	TickListener listener = null;
	boolean started = false, paused = false;

	public LifecycleView(Context context) {
		super(context);
		if (context instanceof LifecycleListener)
			((LifecycleListener) context).addLifecycleView(this);
	}

	public void setListener(TickListener listener) {
		this.listener = listener;
	}

	void schedule() {
		// Removing first keeps at most one tick pending, even when start or resume is called
		// twice.
		handler.removeCallbacks(tickTask);
		if (started && !paused)
			handler.postDelayed(tickTask, TICK_MS);
	}

	public void start() {
		started = true;
		schedule();
	}

	public void stop() {
		started = false;
		// paused is left as it is, so a later start while paused posts nothing until resume.
		handler.removeCallbacks(tickTask);
	}

	public void pause() {
		paused = true;
		handler.removeCallbacks(tickTask);
	}

	public void resume() {
		paused = false;
		schedule();
	}
}
