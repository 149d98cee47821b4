/*
 * Keeps one shared, ordered list of modules, built by reflection from class names, and passes each
 * life-cycle call to every module in that order. load_modules must run before the other calls,
 * which otherwise loop over an empty list. Each module gets its request-code base while it is
 * created. Activity results stop at the first module that claims them.
 */
package uncommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Holds the modules named by the app and passes every life cycle call to each of them, in the
 * order they were named.
 */
public class module_registry {
	/**
	 * Module i gets the request codes FIRST_REQUEST_CODE + i * REQUEST_CODES_PER_MODULE onwards, so
	 * the first module's block holds 1001, which module_store uses.
	 */
	private static final int FIRST_REQUEST_CODE = 1000;
	private static final int REQUEST_CODES_PER_MODULE = 100;

	private static final module_registry m_instance = new module_registry();
	/**
	 * Replaced whole by load_modules and never changed in place; until then it is empty and every
	 * call does nothing.
	 */
	private ArrayList<module> m_modules = new ArrayList<>();

	public static module_registry instance() {
		return m_instance;
	}

	/**
	 * Creates each named class, replacing the modules loaded before.
	 */
	public void load_modules(String[] names) {
		ArrayList<module> modules = new ArrayList<>();
		for (String name : names) {
			try {
				module m = (module) Class.forName(name).getDeclaredConstructor().newInstance();
				// modules.size() is this module's index, so the third name gets 1000 + 2 * 100 =
				// 1200.
				m.init_request_codes(FIRST_REQUEST_CODE + modules.size() * REQUEST_CODES_PER_MODULE);
				modules.add(m);
			} catch (ReflectiveOperationException e) {
				// Any reflection failure aborts the whole load; a class that isn't a module throws
				// ClassCastException, which is not wrapped here.
				throw new RuntimeException("Can't create module " + name, e);
			}
		}
		// Assigned only after every module was created, so a failed load leaves the previous list
		// in place.
		m_modules = modules;
	}

	public void on_app_create(Application app) {
		for (module m : m_modules)
			m.on_app_create(app);
	}

	public void on_activity_create(Activity activity, module_context context) {
		for (module m : m_modules)
			m.on_activity_create(activity, context);
	}

	public void on_resume(module_context context) {
		for (module m : m_modules)
			m.on_resume(context);
	}

	public void on_suspend(module_context context) {
		for (module m : m_modules)
			m.on_suspend(context);
	}

	public boolean handle_activity_result(Activity activity, int request_code, int result_code, Intent data) {
		for (module m : m_modules)
			if (m.handle_activity_result(activity, request_code, result_code, data))
				return true;
		// No module claimed the code, so the caller handles it.
		return false;
	}
}
