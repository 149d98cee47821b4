/*
 * Lets modules ask the activity for a device id.
 */
package uncommon;

/**
 * What the activity offers the modules.
 */
public interface module_context {
	String get_device_id();
}
