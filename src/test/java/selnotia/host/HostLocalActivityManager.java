/*
 * Replaces LocalActivityManager under Robolectric with a map from embedded ids to
 * ActivityControllers. The first time startActivity sees an id, it builds a child and drives it
 * through create, start, postCreate and resume, setting its parent both in the mParent field and
 * in its shadow. For a known id it only swaps the intent. Either way the id becomes current and
 * the child's window is returned. Destroying one id, removeAllActivities, or the host's
 * dispatchDestroy pauses, stops and destroys children and forgets them; the other dispatch calls
 * do nothing.
 */
package selnotia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Starts the embedded activities of tab hosts and activity groups with Robolectric's controllers. */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	private Activity parent;
	/**
	 * LinkedHashMap keeps start order, so removeAllActivities tears children down in the order
	 * they were started.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
	private String currentId;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			controller = build(intent);
			started.put(id, controller);
			Activity child = controller.get();
			try {
				Field field = Activity.class.getDeclaredField("mParent");
				field.setAccessible(true);
				field.set(child, parent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(child).setParent(parent);
			controller.create().start().postCreate(null).resume();
		} else {
			// A known id runs no lifecycle step again; only the intent returned by getIntent
			// changes.
			controller.get().setIntent(intent);
		}
		currentId = id;
		return controller.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> build(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> controller = started.remove(id);
		if (controller == null) {
			return null;
		}
		controller.pause().stop().destroy();
		return controller.get().getWindow();
	}

	@Implementation
	protected void removeAllActivities() {
		// Iterates over a copied array because destroyActivity removes entries from the map, which
		// would break a live keySet iteration.
		for (String id : started.keySet().toArray(new String[0])) {
			destroyActivity(id, true);
		}
	}

	@Implementation
	protected void dispatchCreate(android.os.Bundle state) {
	}

	@Implementation
	protected void dispatchResume() {
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		removeAllActivities();
	}
}
