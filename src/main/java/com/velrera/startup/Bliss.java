package com.velrera.startup;

import android.app.Application;

import com.androidquery.util.AQUtility;
import com.velrera.gcm.Util;

import java.io.File;

/*
 * This class is used to initialized all
 * resources are going to used entire application
 */
public class Bliss extends Application {


	@Override
	public void onCreate() {
		super.onCreate();
		setAppCacheDir();
		Util.startRegService(this);
	}

	private void setAppCacheDir()
	{
		// getExternalCacheDir can return null when external storage is unavailable.
		File ext = getExternalCacheDir();
		// AQuery caches profile pictures in a "profile_pic" folder under the external cache.
		File cacheDir = new File (ext , "profile_pic");
        AQUtility.setCacheDir(cacheDir);
	}
}
