/*
 * Finds exported com.lenovo.pushservice.service.PushService components that answer the push
 * action, either installed or currently running, keyed by package name, and picks one to use.
 * findInstalledService reads the package manager and takes version from the "version" meta-data.
 * findRunningServices reads the activity manager and copies that version from the installed map.
 * findBestService and findBestRunningService pass those maps to swithBestService, which picks the
 * highest version; startService and stopOtherServices then act on a chosen ServiceInfo.
 */
package com.lenovo.pushservice.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LPServiceCheckUtil
{
	public static class ServiceInfo
	{
		public ComponentName componentName;
		/**
		 * Set true only for entries built from running services; installed-only entries keep pid
		 * -1 and a null processName.
		 */
		public boolean exist;
		public String processName;
		public int pid;
		public String version;
		
		public ServiceInfo()
		{
			this.componentName = null;
			this.exist = false;
			this.processName = null;
			this.pid = -1;
			this.version = null;
		}
		
		public ServiceInfo(ComponentName name, boolean exist, String processName,int pid, String version)
		{
			this.componentName = name;
			this.exist = exist;
			this.processName = processName;
			this.pid = pid;
			this.version = version;
		}
	}
	
	private static boolean isLegacyOrUpdateAssist(Context context, String packageName)
	{
		boolean legacy = false;
		
		PackageManager manager = context.getPackageManager();
		
		try
		{
			PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			// Kept when the package targets below Build.VERSION_CODES.M or is the update-assist
			// package; an unknown package is logged and counts as not kept.
			legacy = info.applicationInfo.targetSdkVersion < Build.VERSION_CODES.M ? true:info.packageName.equalsIgnoreCase("com.lenovo.updateassist");
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			LPLogUtil.log("ServiceCheck", e.toString());
		}
		
		return legacy;
	}
	
	public static boolean equealServiceInfo(ServiceInfo info1, ServiceInfo info2)
	{
		// ServiceInfo does not override equals, so two non-null arguments match only when they are
		// the same object; two nulls also match.
		return info1 == null && info2 == null ? true:info1 != null ? info1.equals(info2):false;
	}
	
	public static ServiceInfo findBestRunningService(Context context)
	{
		ServiceInfo best = null;
		
		Map services = findRunningServices(context);
		
		if (!LPCollectionUtil.isEmpty(services))
		{
			best = swithBestService(services.values());
		}
		
		return best;
	}
	
	public static ServiceInfo findBestService(Context context)
	{
		ServiceInfo best = null;
		
		Map services = findInstalledService(context);
		
		// On M and later only packages passing isLegacyOrUpdateAssist remain; keys are gathered
		// first and removed after the loop, since removing during entrySet iteration would throw
		// ConcurrentModificationException.
		if (services != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			ArrayList<String> removes = new ArrayList<String>();
			
			Iterator it = services.entrySet().iterator();
			
			while (it.hasNext())
			{
				Map.Entry<String, ServiceInfo> entry = (Map.Entry<String, ServiceInfo>)it.next();
				
				String pkg = entry.getKey();

				if (!isLegacyOrUpdateAssist(context, pkg))
				{
					removes.add(pkg);
				}
			}

			Iterator it2 = removes.iterator();
			while (it2.hasNext())
			{
				String key = (String)it2.next();
				services.remove(key);
			}
		}

		if (!LPCollectionUtil.isEmpty(services))
		{
			best = swithBestService(services.values());
		}
		
		return best;
	}
	
	public static Map findInstalledService(Context context)
	{
		Map services = null;
		
		Intent intent = new Intent("com.lenovo.action.push.PUSHER");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentServices(intent,PackageManager.GET_META_DATA | PackageManager.GET_RESOLVED_FILTER);
		
		// Returns null when nothing resolves, but an empty map when results exist and none pass
		// the class-name and exported filter.
		if (resolveInfoList != null && resolveInfoList.size() != 0) 
		{
			Map map = new HashMap();
			for (ResolveInfo resolveInfo : resolveInfoList) 
			{
				android.content.pm.ServiceInfo serviceInfo = resolveInfo.serviceInfo;
				
				if ((serviceInfo == null) || (!"com.lenovo.pushservice.service.PushService".equals(serviceInfo.name)) || (!serviceInfo.exported)) 
				{
					continue;
				}
				
				LPServiceCheckUtil.ServiceInfo info = new LPServiceCheckUtil.ServiceInfo();
				info.componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
				if (serviceInfo.metaData != null) {
					info.version = serviceInfo.metaData.getString("version");
				}
				// Keyed by package, so a later match from the same package overwrites an earlier
				// one.
				map.put(serviceInfo.packageName, info);
			}
			services = map;
		}
		
		return services;
	}
	
	public static Map findRunningServices(Context context)
	{
		Map services = null;
		
		// Integer.MAX_VALUE asks for every running service instead of a capped list.
		ActivityManager manager = (ActivityManager)context.getSystemService("activity");
		List<ActivityManager.RunningServiceInfo> runningList = manager.getRunningServices(Integer.MAX_VALUE);
		
		if (runningList != null && runningList.size() != 0) 
		{
			Map installed = findInstalledService(context);
			
			Map map = new HashMap();

			for (ActivityManager.RunningServiceInfo runningServiceInfo : runningList) 
			{
				if ((runningServiceInfo.service == null) || 
						(runningServiceInfo.service.getPackageName() == null) || 
						(!"com.lenovo.pushservice.service.PushService".equals(runningServiceInfo.service.getClassName()))) 
				{
					continue;
				}
				
				ServiceInfo info = new ServiceInfo();
				info.exist = true;
				info.componentName = runningServiceInfo.service;
				info.pid = runningServiceInfo.pid;
				info.processName = runningServiceInfo.process;
				
				map.put(info.componentName.getPackageName(),info);
				// Running entries carry no meta-data, so the version comes from the installed
				// entry of the same package when there is one.
				if ((installed != null) && (installed.containsKey(info.componentName.getPackageName()))) 
				{
					ServiceInfo sInfo = (ServiceInfo) installed.get(info.componentName.getPackageName());
					info.version = sInfo.version;
				}
			}
			services = map;
		}
		
		return services;
	}
	
	public static boolean isSelfBest(Context context)
	{
		ServiceInfo info = findBestService(context);
		
		// True when no candidate exists or the best candidate belongs to this app's own package.
		return info == null || info.componentName == null || context.getPackageName().equals(info.componentName.getPackageName());
	}
	
	public static boolean isSelfBest(Context context, ServiceInfo info)
	{
		return info == null || info.componentName == null || context.getPackageName().equals(info.componentName.getPackageName());
	}
	
	public static Intent startService(Context context, ServiceInfo info, boolean fromService)
	{
		Intent intent = null;
		
		if (info != null) 
		{
			intent = new Intent("com.lenovo.action.push.PUSHER");
			intent.setComponent(info.componentName);
			if (fromService) {
				// The pkg extra tags the caller's package with service_ or client_ depending on
				// fromService.
				intent.putExtra("pkg", "service_" + context.getPackageName());
			} else {
				intent.putExtra("pkg", "client_" + context.getPackageName());
			}
			if (!TextUtils.isEmpty(info.version)) {
				intent.putExtra("version", info.version);
			}
			// A failing startService is swallowed; the built intent is returned either way, and
			// the result is null only when info is null.
			try {
				context.getApplicationContext().startService(intent);
			} catch (Exception e) {
			}
		}
		return intent;
	}
	  
	public static ServiceInfo stopOtherServices(Context context, ServiceInfo info, Collection services)
	{
		ServiceInfo result = null;
		if (!LPCollectionUtil.isEmpty(services))
		{
			Iterator itsi = services.iterator();
			
			while (itsi.hasNext())
			{
				ServiceInfo temp = (ServiceInfo)itsi.next();
				// Every entry other than info itself is stopped; info is returned only if it was
				// found in the collection, otherwise null.
				if (!equealServiceInfo(temp,info))
				{
					LPBroadcastUtil.stopService(context,temp);
				}
				else
				{
					result = info;
				}
			}
		}
		
		return result;
	}
	
	public static ServiceInfo swithBestService(Collection services)
	{
		ServiceInfo best = null;
		
		if (!LPCollectionUtil.isEmpty(services))
		{
			Iterator iter = services.iterator();
			ServiceInfo temp = null;
			
			while (iter.hasNext())
			{
				temp = (ServiceInfo)iter.next();
				if (best == null)
				{
					best = temp;
				}
				else
				{
					int compareVersion = LPStringUtil.compareVersion(best.version, temp.version);
					// temp wins on a higher version per LPStringUtil.compareVersion; the second
					// test passes only when compareVersion returns 0, and then temp wins when
					// LPStringUtil.compare of the package names is negative.
					boolean tempIsBetter = compareVersion < 0;
					
					if (!tempIsBetter && compareVersion <= 0)
					{
						tempIsBetter = LPStringUtil.compare(best.componentName.getPackageName(), temp.componentName.getPackageName()) < 0;
					}
					
					if (tempIsBetter)
					{
						best = temp;
					}
				}
			}
		}
		
		return best;
	}
}
