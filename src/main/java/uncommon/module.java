/*
 * Declares what module_registry calls on each module: one request-code base while it is created,
 * then the app and activity life cycle and activity results. A true answer from
 * handle_activity_result stops the registry from asking later modules.
 */
package uncommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A part of the game that the registry creates by name and hands the app's and the activity's
 * life cycle to.
 */
public interface module {
	/**
	 * Each module gets its own block of request codes, starting at base_request_id.
	 */
	void init_request_codes(int base_request_id);
	void on_app_create(Application app);
	void on_activity_create(Activity activity, module_context context);
	void on_suspend(module_context context);
	void on_resume(module_context context);
	/**
	 * Returns true when the module claims the result.
	 */
	boolean handle_activity_result(Activity activity, int request_code, int result_code, Intent data);
}
