/*
 * A plain Thread that runs the given Runnable once start is called.
 */
package selnotia.log;

/**
 * 在新线程里执行一个任务。
 */
public class BackgroundTask extends Thread {

	public BackgroundTask(Runnable task) {
		super(task);
	}
}
