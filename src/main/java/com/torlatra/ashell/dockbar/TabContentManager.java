/*
 * Decides which dock tab an item opens by resolving the item's launch intent to an activity class
 * name. A launcher binding extra on the intent wins. Otherwise the class is looked up in bindings,
 * a map from class name to tab type built from resource defaults and, after updateSettings, from
 * the class lists kept by SettingsHelper. getTabContentType also remembers the resolved class in
 * selectedClass, which the add methods then save to settings.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.content.Intent;

import com.torlatra.ashell.ApplicationInfo;
import com.torlatra.ashell.ItemInfo;
import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.R;
import com.torlatra.ashell.SettingsHelper;

import java.util.HashMap;

public class TabContentManager {

	public static final int TAB_VOID = 0;
	public static final int TAB_BIND = 1;
	public static final int TAB_CALLS = 2;
	public static final int TAB_MESSENGER = 3;
	public static final int TAB_TASK_MANAGER = 4;
	public static final int TAB_PERSONALIZATION = 5;
	public static final int TAB_BROWSER = 6;

	/**
	 * Last class resolved by getTabContentType. The add methods save this value, so they must
	 * follow that call.
	 */
	private String selectedClass;
	private HashMap<String,Integer> bindings;
	private HashMap<String,Integer> defaultBindings;
	private Context context;
	
	public TabContentManager(Context context) {
		
		bindings = new HashMap<String,Integer>();
		defaultBindings = new HashMap<String,Integer>();
		
		this.context = context;
		
		String[] defaults = context.getResources().getStringArray(R.array.default_messenger_packages);
		for (String className : defaults) {
			defaultBindings.put(className, TAB_MESSENGER);
		}
		
		defaults = context.getResources().getStringArray(R.array.default_dialer_packages);
		for (String className : defaults) {
			defaultBindings.put(className, TAB_CALLS);
		}
		
		// Dialer defaults are put after messenger defaults, so a class in both lists maps to
		// TAB_CALLS.
		bindings.putAll(defaultBindings);
	}
	
	public int getTabContentType(ItemInfo item) {
		int result = TAB_VOID;

		if (item instanceof ApplicationInfo) {
			Intent intent = ((ApplicationInfo) item).intent;
			try {
				// A null result from resolveActivity throws here and lands in the catch, giving
				// TAB_VOID.
				selectedClass = intent.resolveActivity(context.getPackageManager()).getClassName();
			} catch (Exception e) {
				return result;
			}
			if (intent.hasExtra(Launcher.EXTRA_BINDINGVALUE)) {
				int bindingValue = intent.getIntExtra(
						Launcher.EXTRA_BINDINGVALUE,
						1);

				// Map launcher binding values to tab types
				if (bindingValue == 4) {
					result = TAB_TASK_MANAGER;
				} else if (bindingValue == 8) {
					result = TAB_PERSONALIZATION;
				} else if (bindingValue == 11) {
					result = TAB_MESSENGER;
				} else if (bindingValue == 10) {
					result = TAB_CALLS;
				} else {
					result = TAB_BIND;
				}

			} else {
				Integer t = bindings.get(selectedClass);
				// An item with no binding extra and no known class falls back to TAB_BIND.
				result = t != null ? t.intValue() : TAB_BIND;
			}
		}

		return result;
	}
	
	/**
	 * Rebuilds bindings from the defaults, then from the saved messenger, dialer, personalization
	 * and task manager lists, in that order. A class saved in several lists ends up with the last
	 * list's tab. Classes saved by the add methods take effect only after this runs.
	 */
	public void updateSettings() {
		bindings = new HashMap<String, Integer>();
		bindings.putAll(defaultBindings);
		String[] systemMessengers = SettingsHelper.getMessengerClasses(context);
		for(String m : systemMessengers) {
			bindings.put(m, TAB_MESSENGER);
		}
		String[] systemDialers = SettingsHelper.getDialerClasses(context);
		for(String d : systemDialers) {
			bindings.put(d, TAB_CALLS);
		}
		String[] systemPers = SettingsHelper.getPersonalizationClasses(context);
		for(String p : systemPers) {
			bindings.put(p, TAB_PERSONALIZATION);
		}
		String[] systemTaskManager = SettingsHelper.getTaskManagerClasses(context);
		for(String t : systemTaskManager) {
			bindings.put(t, TAB_TASK_MANAGER);
		}
		
	}
	
	public void addMessengerClass(){
		SettingsHelper.addMessengerClass(context, selectedClass);
	}
	
	public void addDialerClass(){
		SettingsHelper.addDialerClass(context, selectedClass);
	}
	
	public void addBrowserClass(){
		SettingsHelper.addBrowserClass(context, selectedClass);
	}

	public void addPersonalizationClass(){
		SettingsHelper.addPersonalizationClass(context, selectedClass);
	}
	
	public void addTaskManagerClass(){
		SettingsHelper.addTaskManagerClass(context, selectedClass);
	}
}
