/*
 * Keeps a size-bounded file cache: each added file is recorded in FileCacheDao, its size is added
 * to a running total held in BaseConfig, and when the total passes MAX_FILECACHESIZE the oldest
 * recorded files are deleted until at least the new file's size has been reclaimed.
 */
package com.health.client.common.engine;

import com.health.client.common.engine.dao.FileCacheDao;

import java.io.File;
import java.util.HashMap;

public class FileCacheMgr
{
	/**
	 * Lazily created singleton, set up on first use by the synchronized Instance().
	 */
	private static FileCacheMgr mInstance = null;

	/**
	 * 256 * 1024 * 1024 = 268,435,456 bytes; the product fits in an int before it widens to long.
	 */
	private static final long MAX_FILECACHESIZE = 256 * 1024 * 1024;

	public static synchronized FileCacheMgr Instance()
	{
		if (mInstance == null)
		{
			mInstance = new FileCacheMgr();
		}
		return mInstance;
	}

	/**
	 * add the file to cache, the key is filePath
	 * @param filePath
	 */
	synchronized public void addFile(String filePath)
	{
		File file = new File(filePath);
		// A missing file is ignored entirely: no record is inserted and the total does not change.
		if (!file.exists())
		{
			return;
		}

		long fileSize = file.length();

		FileCacheDao.Instance().insert(filePath, fileSize);

		BaseConfig config = BaseEngine.singleton().getConfig();

		long totalSize = config.getFileCacheSize() + fileSize;

		if (totalSize > MAX_FILECACHESIZE)
		{
			// free something
			long freeSize = 0;
			// Frees at least fileSize bytes, not just the overshoot. Example: 250 MB held plus 10
			// MB new gives 260 MB; removing the oldest 4 MB then 8 MB frees 12 MB, leaving 248 MB.
			// It stops early when no items remain.
			while (freeSize < fileSize)
			{
				HashMap<String, Object> item = FileCacheDao.Instance().getOldestItem();
				if (item == null)
				{
					break;
				}
				// A missing size counts as 0, so that entry's file is deleted without reducing the
				// freed total.
				Long itemSize = (Long) item.get("size");
				freeSize += itemSize == null ? 0 : itemSize;
				File f = new File((String) item.get("filePath"));
				f.delete();
				FileCacheDao.Instance().delete(item);
			}

			totalSize -= freeSize;
		}

		config.setFileCacheSize(totalSize);

	}

}
