/*
 * Caches decoded bitmaps by URL in two layers: a soft-reference table that the garbage collector
 * may clear, and a strong list kept in insertion order and capped in bytes by maxCacheSize.
 * setMaxCacheSize should run first, because the limit starts at zero. setBitmap adds to both
 * layers and evicts the oldest list entries to make room. getBitmap checks the list, falls back to
 * the soft table, and re-inserts any hit so it moves to the newest end. Every public cache
 * operation locks on the soft table, and totalCachedSize tracks the summed byte size of the list.
 */
package com.health.client.common.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.health.client.common.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description : 图片缓存管理类
 */
@SuppressLint("NewApi")
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	/**
	 * Also serves as the lock for every cache change. Entries here outlive eviction from the list
	 * and go only when the collector clears them or when destroyCache or clearEmptyCache runs.
	 */
	private Hashtable<String, SoftReference<Bitmap>> imageCacheSoft;// 缓存HashMap
	private List<CacheItem> imageCacheList;// 按照加入cache的时间，最早加入在index为0的位置
	private int maxCacheSize;// 缓存空间允许最大的大小
	/**
	 * Sum of getBitmapCacheSize over imageCacheList; each add to or removal from the list adjusts
	 * it.
	 */
	private int totalCachedSize;// 已经缓存图片的总大小

	public ImageLoader() {
		imageCacheSoft = new Hashtable<String, SoftReference<Bitmap>>();
		imageCacheList = new ArrayList<ImageLoader.CacheItem>();
		maxCacheSize = 0;
		totalCachedSize = 0;
	}

	/**
	 * Bitmap用于缓存控制大小
	 */
	public int getBitmapCacheSize(Bitmap bitmap) {
		// Null counts as zero bytes, so a null bitmap never changes totalCachedSize.
		if (bitmap == null) {
			return 0;
		}
		// getByteCount() 在 API 12 之前不可用
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			// Row bytes times height; for example, a 100x100 ARGB_8888 bitmap gives 400 * 100 =
			// 40000, the same figure getByteCount gives on later versions.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
		return bitmap.getByteCount();
	}

	/* 获取缓存允许的最大值 */
	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/*
	 * 根据屏幕分辨率、ROM容量和RAM最大限额来设置合理的最大缓存值
	 */
	public void setMaxCacheSize(int screenWidth) {
		// Each helper returns megabytes, and the smallest positive value is converted to bytes.
		// Example: width 720 gives 48, a 1500 MB ROM gives 48 and a 256 MB heap gives 64, so the
		// limit is 48 * 1024 * 1024 = 50331648 bytes.
		int maxSizeByScreen = getMaxCacheSizeByScreen(screenWidth);
		int maxSizeByRom = getMaxCacheSizeByRom();
		int maxSizeByRam = getMaxCacheSizeByRuntime();
		int _maxCacheSize = 0;
		// The screen step yields at least 4, so it always contributes here; the ROM value joins
		// only when a positive ROM size was read.
		if (maxSizeByScreen > 0 && maxSizeByRom > 0) {
			_maxCacheSize = Math.min(maxSizeByScreen, maxSizeByRom);
		} else if (maxSizeByScreen > 0 || maxSizeByRom > 0) {
			_maxCacheSize = maxSizeByScreen > 0 ? maxSizeByScreen : maxSizeByRom;
		}

		// The RAM value caps the screen/ROM result; if no value were positive, maxCacheSize would
		// keep its earlier value.
		if (_maxCacheSize > 0 && maxSizeByRam > 0) {
			maxCacheSize = Math.min(maxSizeByRam, _maxCacheSize) * 1024 * 1024;
		} else if (_maxCacheSize > 0) {
			maxCacheSize = _maxCacheSize * 1024 * 1024;
		} else if (maxSizeByRam > 0) {
			maxCacheSize = maxSizeByRam * 1024 * 1024;
		}
	}

	/* 根据屏幕宽度所占比例，得到相应的最大缓存Size */
	private int getMaxCacheSizeByScreen(int screenWidth) {
		int maxCacheSize = 0;

		// Wider screens get larger caches, in megabytes; any width under 320, including zero or a
		// negative value, gets 4.
		if (screenWidth >= 1080) {// 1920x1080
			maxCacheSize = 96;
		} else if (screenWidth >= 720 && screenWidth < 1080) {// 1280x720
			maxCacheSize = 48;
		} else if (screenWidth >= 480 && screenWidth < 720) {// 854x480,960x540
			maxCacheSize = 16;
		} else if (screenWidth >= 320 && screenWidth < 480) {// 480x320
			maxCacheSize = 8;
		} else {// 176x220, 240x320
			maxCacheSize = 4;
		}

		return maxCacheSize;
	}

	/* 根据ROM最大容量限额来设置合理的最大缓存值 */
	private int getMaxCacheSizeByRom() {
		int maxCacheSize = 0;
		// Converts the reported ROM size to megabytes; a zero or negative result makes this step
		// return 0, so setMaxCacheSize ignores it.
		long romTotalSize = Utils.getRomTotalSize() / 1024 / 1024;

		if (romTotalSize > 0) {
			if (romTotalSize >= 2048) {// >=2G
				maxCacheSize = 96;
			} else if (romTotalSize >= 1024 && romTotalSize < 2048) {// >=1G
				maxCacheSize = 48;
			} else if (romTotalSize >= 512 && romTotalSize < 1024) {// >=512M
				maxCacheSize = 16;
			} else if (romTotalSize >= 256 && romTotalSize < 512) {// <=512M
				maxCacheSize = 4;
			} else {// <=256M
				maxCacheSize = 2;
			}
		} else {
			maxCacheSize = 0;
		}
		return maxCacheSize;
	}

	/* 根据RAM最大容量限额来设置合理的最大缓存值 */
	private int getMaxCacheSizeByRuntime() {
		// A quarter of the maximum heap in megabytes, for example 64 for a 256 MB heap.
		return (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4);
	}

	/**
	 * 释放一半的缓存
	 */
	public void releaseHalfCache() {
		synchronized (imageCacheSoft) {
			// The target is half the tracked bytes, and the oldest list entries are dropped until
			// that much is freed or the list is empty. Their soft-table entries stay, so getBitmap
			// can still return them until the collector clears them.
			int mReleaseSize = totalCachedSize / 2;
			// The last removal can overshoot: with 10 MB cached the target is 5 MB, and oldest
			// items of 3 MB and 4 MB both go, freeing 7 MB.
			while (mReleaseSize > 0) {
				if (null != imageCacheList && imageCacheList.size() != 0) {
					CacheItem cacheItem = imageCacheList.remove(0);
					if (null != cacheItem) {
						int bitmapSize = getBitmapCacheSize(cacheItem.getBitmap());
						totalCachedSize = totalCachedSize - bitmapSize;
						mReleaseSize = mReleaseSize - bitmapSize;
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * 从缓存中取出图片
	 */
	public Bitmap getBitmap(String url) {
		synchronized (imageCacheSoft) {
			// The list holds strong references, so it is checked before the soft table, whose
			// entries may already be cleared.
			Bitmap bitmap = getFromImageCacheList(url);
			if (bitmap == null) {
				SoftReference<Bitmap> sBitmap = imageCacheSoft.get(url);
				if (sBitmap != null) {
					bitmap = sBitmap.get();
				}
			}
			if (bitmap != null) {
				// Re-inserting a hit moves it to the newest end, so eviction drops the least
				// recently used bitmaps first; this can also evict others to make room.
				setBitmap(url, bitmap);
			}

			return bitmap;
		}
	}

	/**
	 * Scans from oldest to newest and returns the first matching key. Items with a null or empty
	 * key never match, and any exception yields null. Called only while the lock is held.
	 */
	private Bitmap getFromImageCacheList(String url) {
		try {
			for (CacheItem item : imageCacheList) {
				if (item != null && !TextUtils.isEmpty(item.getKey()) && item.getKey().equals(url)) {
					return item.getBitmap();
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	/*
	 * 从imageCacheList中删除bitmap
	 */
	private void removeImageCache(String url) {
		if (null == imageCacheList || imageCacheList.size() == 0) {
			return;
		}
		try {
			CacheItem cacheItem;
			// Scans from the end and removes only the newest item with this key, subtracting its
			// bytes from totalCachedSize.
			for (int i = imageCacheList.size() - 1; i >= 0; i--) {
				cacheItem = imageCacheList.get(i);
				if (cacheItem != null && !TextUtils.isEmpty(cacheItem.getKey()) && cacheItem.getKey().equals(url)) {
					imageCacheList.remove(i);
					totalCachedSize = totalCachedSize - getBitmapCacheSize(cacheItem.getBitmap());
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 插入或更新缓存
	 */
	public void setBitmap(String url, Bitmap bitmap) {
		synchronized (imageCacheSoft) {
			imageCacheSoft.put(url, new SoftReference<Bitmap>(bitmap));

			// Removing the old copy first keeps each key in the list at most once and keeps its
			// bytes out of the eviction sum.
			removeImageCache(url);// 先从队列里删掉对应的bitmap
			// 如果放入后已经过大，则将较早放入的移除
			int jumpOutSize = getBitmapCacheSize(bitmap) + totalCachedSize - maxCacheSize;
			// 确保不会一直循环,需要判断list长度
			while (jumpOutSize > 0 && imageCacheList.size() != 0) {
				try {
					CacheItem cacheItem = imageCacheList.remove(0);
					if (cacheItem != null) {
						int bitmapCacheSize = getBitmapCacheSize(cacheItem.getBitmap());
						totalCachedSize = totalCachedSize - bitmapCacheSize;
						jumpOutSize = jumpOutSize - bitmapCacheSize;
					}
				} catch (Exception e) {
				}
			}

			CacheItem cacheItem = new CacheItem();
			cacheItem.setBitmap(bitmap);
			cacheItem.setKey(url);
			// The new bitmap is appended even when it alone is larger than the limit.
			imageCacheList.add(cacheItem);
			totalCachedSize = totalCachedSize + getBitmapCacheSize(bitmap);
		}
	}

	/**
	 * 删除缓存
	 */
	public void destroyCache() {
		synchronized (imageCacheSoft) {
			// Copies the values before clearing so the bitmaps can still be recycled. Recycling
			// frees pixel memory, so bitmaps returned earlier by getBitmap must not be drawn
			// afterwards.
			ArrayList<SoftReference<Bitmap>> arr = new ArrayList<SoftReference<Bitmap>>(imageCacheSoft.values());
			imageCacheSoft.clear();

			for (Iterator<SoftReference<Bitmap>> iterator = arr.iterator(); iterator != null && iterator.hasNext();) {
				SoftReference<Bitmap> reference = iterator.next();
				if (reference != null && reference.get() != null && !reference.get().isRecycled()) {
					reference.get().recycle();
				}
			}
			imageCacheList.clear();
			totalCachedSize = 0;
		}
	}

	/**
	 * 清除无效的缓存
	 */
	public void clearEmptyCache() {
		// Rebuilds the soft table, keeping only entries whose bitmap has not been cleared; the
		// list and totalCachedSize are left unchanged.
		Hashtable<String, SoftReference<Bitmap>> temp = new Hashtable<String, SoftReference<Bitmap>>();

		synchronized (imageCacheSoft) {
			String key = null;
			SoftReference<Bitmap> bitmapS = null;
			Set<Map.Entry<String, SoftReference<Bitmap>>> set = imageCacheSoft.entrySet();
			for (Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = set.iterator(); set != null && iterator != null && iterator.hasNext();) {
				Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next();
				if (entry != null) {
					key = entry.getKey();
					bitmapS = entry.getValue();
					if (bitmapS != null && bitmapS.get() != null) {
						temp.put(key, bitmapS);
					}
				}
			}

			imageCacheSoft.clear();
			imageCacheSoft.putAll(temp);
		}

		// 做一次强制性回收
		System.gc();
	}

	/**
	 * Pairs a URL key with a strong bitmap reference; the oldest item sits at index 0 of the list.
	 */
	private class CacheItem {
		private Bitmap bitmap;
		private String key;

		/**
		 * @return the bitmap
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * @param bitmap
		 *            the bitmap to set
		 */
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @param key
		 *            the key to set
		 */
		public void setKey(String key) {
			this.key = key;
		}

	}
}
