/*
 * Each run calls the view's TickListener if one is set, then asks the view to schedule the next
 * tick.
 */
package selnotia.widget;

/**
 * 一次定时：通知监听器，再排下一次。
 */
class LifecycleTickRunnable implements Runnable {
	final LifecycleView view;

	LifecycleTickRunnable(LifecycleView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.listener != null)
			view.listener.onTick();
		view.schedule();
	}
}
