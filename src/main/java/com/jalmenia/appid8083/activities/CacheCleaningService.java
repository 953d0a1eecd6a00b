/*
 * A background service that deletes every file in Utils.getCacheDir() whose last modification is
 * more than one day older than the moment it runs.
 */
package com.jalmenia.appid8083.activities;

import android.app.IntentService;
import android.content.Intent;

import com.jalmenia.appid8083.utils.Utils;

import java.io.File;

public class CacheCleaningService extends IntentService {

	public CacheCleaningService() {
		super("");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// delete cached files older than one day
		long threshold = System.currentTimeMillis();
		// 86400000 ms is 24 × 60 × 60 × 1000, one day.
		threshold -= 86400000L;
		File[] files = Utils.getCacheDir().listFiles();
		// listFiles returns null when the directory is missing or can't be read, and then nothing
		// is deleted.
		if (files == null)
			return;
		for(File f : files){
			if(f.lastModified() < threshold)
				f.delete();
		}
	}

}
