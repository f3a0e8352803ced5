/*
 * Tracks files written to the local cache and trims the cache toward a 256 MiB budget. addFile
 * records each file in FileCacheDao and keeps a running total in BaseConfig, deleting the oldest
 * recorded files when the total would pass the limit. The synchronized singleton and method
 * serialize these updates.
 */
package com.health.rehabair.doctor.engine;

import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.dao.FileCacheDao;

import java.io.File;
import java.util.HashMap;

public class FileCacheMgr {

	private static final long MAX_FILECACHESIZE = 256 * 1024 * 1024;
	
	private static FileCacheMgr mInstance = null;
	
	public static synchronized FileCacheMgr Instance() {
		if (mInstance == null) {
			mInstance = new FileCacheMgr();
		}
		return mInstance;
	}
	
	/**
	 * A missing file is ignored and leaves the total unchanged.
	 */
	public synchronized void addFile(String filePath) {
		
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		long fileSize = file.length();
		FileCacheDao.Instance().insert(filePath, fileSize);
		
		BaseConfig config = BaseEngine.singleton().getConfig();
		long allSize = config.getFileCacheSize() + fileSize;
		// Example: a total of 250 MiB plus a 10 MiB file gives 260 MiB; if the two oldest entries
		// are 4 and 8 MiB, both go, 12 MiB is freed and 248 MiB is stored. Deletion stops once the
		// new file's size is freed, so a total that was already over the limit can stay over it.
		if (allSize > MAX_FILECACHESIZE) {
			long delSize = 0;
			// drop the oldest cached files until the new file's size is freed
			while (delSize < fileSize) {
				HashMap<String, Object> info = FileCacheDao.Instance().getOldestItem();
				// No recorded files are left, so it stops and keeps whatever was freed.
				if (info == null) {
					break;
				}
				delSize += (Long)info.get("size");
				File delFile = new File((String)info.get("filePath"));
				delFile.delete();
				FileCacheDao.Instance().delete(info);
			}
			allSize = allSize - delSize;
		}
		config.setFileCacheSize(allSize);
	    
	}
}
