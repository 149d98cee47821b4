/*
 * Stand-in for the native game (libDrDestructo2.so), which is not in this repository. Each native
 * method of Activity, rare.module_store and rare.module_fyber writes its name and its arguments
 * to the Android log under the tag "game", through android.util.Log.i, and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define LINE 8192

/* Logs the name and the arguments, whose kinds the letters of types give: 's' a String,
   'z' a boolean, 'd' a double. */
static void say(JNIEnv *env, const char *name, const char *types, ...)
{
	char line[LINE];
	va_list args;
	snprintf(line, LINE, "%s", name);
	va_start(args, types);
	for (; *types; ++types) {
		size_t n = strlen(line);
		if (*types == 's') {
			jstring s = va_arg(args, jstring);
			const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
			snprintf(line + n, LINE - n, " %s", text ? text : "null");
			if (text)
				(*env)->ReleaseStringUTFChars(env, s, text);
		} else if (*types == 'z') {
			snprintf(line + n, LINE - n, " %s", va_arg(args, int) ? "true" : "false");
		} else {
			snprintf(line + n, LINE - n, " %g", va_arg(args, double));
		}
	}
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_org_galberen_drdestructo2_Activity_NativeRegisterActivity(JNIEnv *env, jclass c, jstring name, jobject activity)
{
	say(env, "NativeRegisterActivity", "s", name);
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1product_1purchased(JNIEnv *env, jclass c, jstring product_id, jstring signed_data, jstring signature, jstring order_id, jboolean is_restored)
{
	say(env, "on_product_purchased", "ssssz", product_id, signed_data, signature, order_id, is_restored);
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1purchase_1error(JNIEnv *env, jclass c, jstring product_id, jstring message)
{
	say(env, "on_purchase_error", "ss", product_id, message);
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1products_1error(JNIEnv *env, jclass c)
{
	say(env, "on_products_error", "");
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1products_1begin(JNIEnv *env, jclass c)
{
	say(env, "on_products_begin", "");
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1products_1end(JNIEnv *env, jclass c)
{
	say(env, "on_products_end", "");
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1product(JNIEnv *env, jclass c, jstring id, jstring title, jstring description, jstring formatted_price, jdouble price, jstring currency_code)
{
	say(env, "on_product", "ssssds", id, title, description, formatted_price, price, currency_code);
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1error(JNIEnv *env, jclass c, jstring message)
{
	say(env, "on_error", "s", message);
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1consume_1error(JNIEnv *env, jclass c, jstring message)
{
	say(env, "on_consume_error", "s", message);
}

JNIEXPORT void JNICALL Java_rare_module_1store_on_1product_1consumed(JNIEnv *env, jclass c, jstring transaction_id)
{
	say(env, "on_product_consumed", "s", transaction_id);
}

JNIEXPORT void JNICALL Java_rare_module_1fyber_request_1ad_1result(JNIEnv *env, jobject module, jboolean success)
{
	say(env, "request_ad_result", "z", success);
}

JNIEXPORT void JNICALL Java_rare_module_1fyber_request_1video_1result(JNIEnv *env, jobject module, jboolean success)
{
	say(env, "request_video_result", "z", success);
}

JNIEXPORT void JNICALL Java_rare_module_1fyber_show_1ad_1result(JNIEnv *env, jobject module, jboolean success)
{
	say(env, "show_ad_result", "z", success);
}

JNIEXPORT void JNICALL Java_rare_module_1fyber_show_1video_1result(JNIEnv *env, jobject module, jboolean success)
{
	say(env, "show_video_result", "z", success);
}
