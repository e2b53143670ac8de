package com.aldator.c2dm;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.aldator.CVSplashScreen;

import java.util.List;

/**
 * This service brings the user back to the top activity of a running task
 * of the application.<br>
 * If no such task is found it will start a new splash activity.
 */
public class CVActivitySelecterService extends Service {

	/** Max number of tasks to get. */
	public static final int ksmiMAX_TASKS_INFO = 20;

	/**
	 * (non-Javadoc).
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * (non-Javadoc).
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Check the task list.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the 20 most recent tasks are checked; an older task of this app is missed and a new
		// splash starts.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(ksmiMAX_TASKS_INFO);

		// Get list of all the activites defined in the application.
		ActivityInfo[] info;
		try {
			info = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(),
							PackageManager.GET_ACTIVITIES).activities;

			String sTopActivityName;
			int iInfoLength = info.length;
			for (int iTaskListIndex = 0, iTaskListSize = taskList.size(); iTaskListIndex < iTaskListSize; iTaskListIndex++) {
				// Get the Component name of the top activity of the current Task.
				ComponentName componentInfo = taskList.get(iTaskListIndex).topActivity;

				sTopActivityName = componentInfo.getClassName();

				// Resumes the first task whose top activity is declared in this package;
				// activities of other apps never match.
				for (int iInfoIndex = 0; iInfoIndex < iInfoLength; iInfoIndex++) {

					// Compare the class name to launch.
					if (sTopActivityName.equals(info[iInfoIndex].name)) {
						try {
							Intent activityIntent = new Intent(getApplicationContext(),
									Class.forName(sTopActivityName));
							// NEW_TASK is needed to start an activity from a service context.
							activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(activityIntent);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						// Returns without starting the splash, even if the class could not be
						// loaded. Its work done, the service stops and is not restarted.
						stopSelf(startId);
						return START_NOT_STICKY;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Create a new intent of splash.
		Intent splash = new Intent(getApplicationContext(),
				CVSplashScreen.class);
		// No matching task was found, so start fresh from the splash.
		splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(splash);

		stopSelf(startId);
		return START_NOT_STICKY;
	}

}
