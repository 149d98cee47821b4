/*
 * Application entry point that installs MultiDex, loads the listed modules into module_registry
 * and then reports app creation to them.
 */
package org.galberen.drdestructo2;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import uncommon.module_registry;

public class App extends MultiDexApplication {
	/**
	 * Fully qualified class names handed to module_registry.load_modules.
	 */
	public static final String[] modules = {
		"rare.module_store",
		"rare.module_fyber",
		"rare.module_monitor_amazon",
	};
	
    @Override
    public void onCreate() {
    	super.onCreate();
		module_registry.instance().load_modules(modules);
		
		module_registry.instance().on_app_create(this);
    }
    
    @Override
    public void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
