/*
 * Queries ActivityManager and PackageManager for running tasks and processes and turns each one
 * into an ApplicationRecord with a launch intent, label and icon. Entries whose package cannot be
 * found, or that have no way to be launched, are skipped. A single instance, created on the first
 * getInstance call, adds the user's hidden-package list; the static methods need only a Context.
 * The static SparseArrays persist across calls and are filled by getRunning.
 */
package com.torlatra.ashell.dockbar;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Debug;
import android.util.SparseArray;

import com.torlatra.ashell.SettingsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TaskManager {
	
	/**
	 * ProcessItems grouped by uid and then by process name, so one uid can own several processes.
	 */
	static final SparseArray<HashMap<String, ProcessItem>> mServiceProcessesByName = new SparseArray<HashMap<String, ProcessItem>>();
	static final SparseArray<ProcessItem> mServiceProcessesByPid = new SparseArray<ProcessItem>();
	static final SparseArray<ProcessItem> mRunningProcesses = new SparseArray<ProcessItem>();
	static final ArrayList<ProcessItem> mInterestingProcesses = new ArrayList<ProcessItem>();
	static int mSequence = 0;

	/**
	 * Created once with the first Context passed to getInstance; later contexts are ignored.
	 */
	private static TaskManager sInstance;
	private final Context mContext;
	private List<String> mHiddenProcesses;

	private TaskManager(Context context) {
		mContext = context;
		updateHiddenProcesses();
	}

	public static TaskManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new TaskManager(context);
		return sInstance;
	}

	/** Reloads the packages the user hid. */
	public void updateHiddenProcesses() {
		// Call this after the hidden list changes in settings, since getRunningProcesses reads
		// only this cached copy.
		mHiddenProcesses = Arrays.asList(SettingsHelper.getHiddenProcesses(mContext));
	}

	/** Fills the list with the running processes, marking system apps and the apps the user hid. */
	public void getRunningProcesses(Context context, List<ApplicationRecord> records) {
		for (ApplicationRecord ar : getRunningProcesses(context)) {
			// The hidden flag comes from the cached list, not from a fresh read of settings.
			ar.setHidden(mHiddenProcesses.contains(ar.getPackageName()));
			records.add(ar);
		}
	}
	
	public static List<ApplicationRecord> getRunningTasks(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ApplicationRecord> result = new ArrayList<ApplicationRecord>();
		// Asks for at most 100 tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		
		for(RunningTaskInfo rti : tasks){		
			ApplicationRecord ar = new ApplicationRecord();		
			// Class and package come from the task's top activity, but the label, icon and intent
			// below come from the base activity's package.
			ar.setClassName(rti.topActivity.getClassName());
			ar.setPackageName(rti.topActivity.getPackageName());
			
			ApplicationInfo appInfo;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(rti.baseActivity.getPackageName(),PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e) {
				continue;
			}
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
			// When there is no launch intent, a MAIN intent aimed at appInfo.className is built if
			// both names are present; otherwise the task is skipped.
			if(intent==null && appInfo.className!=null && appInfo.packageName!=null){
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(appInfo.packageName,appInfo.className));
			}
			
			if(intent==null)
				continue;
			
			ar.setLaunchIntent(intent);
			ar.setName(appInfo.loadLabel(context.getPackageManager()).toString());
			ar.setIcon(appInfo.loadIcon(context.getPackageManager()));
			
			result.add(ar);
		}
		
		return result;
	}
	
	public static List<ApplicationRecord> getRunningProcesses(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		final int[] pid = new int[1];
		List<ApplicationRecord> result = new ArrayList<ApplicationRecord>();
		ApplicationInfo appInfo;
		
		List<RunningAppProcessInfo> list =  am.getRunningAppProcesses();
		
		for(RunningAppProcessInfo rapi : list){
			
			ApplicationRecord ar = new ApplicationRecord();
			
			try {
				// The process name is looked up as a package name. Processes whose name is not a
				// package name throw here and are skipped.
				appInfo = context.getPackageManager().getApplicationInfo(rapi.processName,PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e) {
				continue;
			}
			
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
			if(intent==null && appInfo.className!=null && appInfo.packageName!=null){
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(appInfo.packageName,appInfo.className));
			}
			
			if(intent==null)
				continue;
			
			ar.setLaunchIntent(intent);	
			ar.setIcon(appInfo.loadIcon(context.getPackageManager()));
			ar.setName(appInfo.loadLabel(context.getPackageManager()).toString());
			ar.setPackageName(appInfo.packageName);
			ar.setClassName(appInfo.className);
			// FLAG_SYSTEM on the application decides the user/system split used by
			// RunningAppsAdapter's filter.
			ar.setSystem((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			ar.setGalleryId(String.valueOf(rapi.pid));
			
			// getProcessMemoryInfo takes an array of pids, so one reused single-slot array queries
			// one process, and mi[0] is its result.
			pid[0] = rapi.pid;
			Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(pid);
			// Sum of private dirty, shared dirty and PSS, each in kilobytes; for example, 8000 +
			// 2000 + 12000 gives 22000.
			ar.setMemory(mi[0].getTotalPrivateDirty() + mi[0].getTotalSharedDirty() + mi[0].getTotalPss());
			
			result.add(ar);
		}
		
		
		return result;
	}
	
	public static List<ApplicationRecord> getRunningServices(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ApplicationRecord> result = new ArrayList<ApplicationRecord>();
		List<RunningServiceInfo> services = am.getRunningServices(100);
		
		for (RunningServiceInfo r : services) {
            if (r.started ||  r.clientLabel!= 0) {
            	if((r.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0){
            	}
            }
        }
		
		
		return result;
    }
	
	 public static void killProcess(Context context, String packageName) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Passes the package name to ActivityManager.restartPackage. RunningAppsAdapter's remove
		// button calls this.
		am.restartPackage(packageName);
	}
	 
	 private static boolean isInterestingProcess(RunningAppProcessInfo pi){
		 return pi.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				 && pi.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN;
	 }
	 
	 private static List<ApplicationRecord> getRunning(Context context){
		 
		 ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		 List<ApplicationRecord> result = new ArrayList<ApplicationRecord>();
		 List<RunningServiceInfo> services = am.getRunningServices(100);
		 
		 for (RunningServiceInfo runningServiceInfo : services) {
			 
			 // Skips services that are neither started nor have a client label, and those in a
			 // persistent process.
			 if ((!runningServiceInfo.started && runningServiceInfo.clientLabel == 0)|| (runningServiceInfo.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0) {
				 continue;
			 }
			 
			 HashMap<String, ProcessItem> procs = mServiceProcessesByName
                     .get(runningServiceInfo.uid);
			 
			 // The first service seen for a uid creates its map, and later services reuse it.
			 // Because the map is static, it survives between calls.
			 if (procs == null) {
                 procs = new HashMap<String, ProcessItem>();
                 mServiceProcessesByName.put(runningServiceInfo.uid, procs);
             }
			 
			 ProcessItem proc = procs.get(runningServiceInfo.process);
             // One ProcessItem per uid and process name, so services sharing a process share the
             // item.
             if (proc == null) {
                 proc = new ProcessItem(context, runningServiceInfo.uid,
                         runningServiceInfo.process);
                 procs.put(runningServiceInfo.process, proc);
             }
			 
		}
		 
		 
		 
		 return result;
	 }
	 
}
