/*
 * Holds only a nested callback interface, shakeNow, for shake notifications.
 */
package selnotia.widget;

/**
 * 摇一摇的回调接口。
 */
public class ShakeDetector {

	public interface ShakeListener {
		public void shakeNow();
	}
}
