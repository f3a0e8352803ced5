/*
 * Queues file downloads and runs at most two at a time, coordinated by one background thread.
 * Callers add requests with downloadFile. The coordinator waits on mLock until a request is
 * waiting and fewer than MAX_THREADS are active, then starts a DownloadFileThread and records the
 * request in mDownloadingQueue. Each finished download removes its entry, reports to the caller's
 * listener and wakes the coordinator so the next waiting request can start. Both queues are
 * guarded by mLock.
 */
package com.health.rehabair.doctor.engine;

import android.graphics.Bitmap;
import android.os.Process;

import com.health.rehabair.doctor.utils.PTLog;
import com.health.rehabair.doctor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadMgr {
	
	/**
	 * Cap on concurrent downloads: with two entries in mDownloadingQueue, a third request stays in
	 * mWaitQueue until one of them finishes.
	 */
	private static final int MAX_THREADS = 2;
	
	public interface OnDownloadListener {
		/**
		 * isBitmap echoes the request's flag; bitmap is null when the target file already existed
		 * on disk.
		 */
		void onDownload (int errcode, boolean isBitmap, Bitmap bitmap);
		void onProgress(String filename, int readSize, int totalSize);
	}
	
	private static class DownloadItem {
		String mUrl;
		String mFilename;
		OnDownloadListener mlistener;
		boolean mIsBitmap;
		
		DownloadItem( String url, String filename, boolean isBitmap, OnDownloadListener listener) {
			mUrl = url;
			mFilename = filename;
			mlistener = listener;
			mIsBitmap = isBitmap;
		}
	}
	
	/**
	 * Requests whose download thread has started; later matched by both URL and filename.
	 */
	private List<DownloadItem> mDownloadingQueue = new ArrayList<DownloadItem>();
	private Queue<DownloadItem> mWaitQueue = new LinkedList<DownloadItem>();
	private Object mLock = new Object();
	private Thread mWorkerThread;
	/**
	 * Read and written only inside mLock, which is how the coordinator sees the change.
	 */
	private boolean mStop;
	
	/**
	 * The coordinator starts at construction, so a new manager already has a running thread.
	 */
	public DownloadMgr() {
		start();
	}
	
	private void start() {
		// Prevents a second coordinator; stop() clears mWorkerThread after joining, so a later
		// call can start a fresh one.
		if (mWorkerThread != null) return;
		mStop = false;
		mWorkerThread = new Thread(new WorkerThread());
		mWorkerThread.setName("download-manager");
		mWorkerThread.start();
	}
	
	/**
	 * Sets the flag and wakes the coordinator while holding mLock, then waits for it to exit;
	 * downloads already started keep running and still call back.
	 */
	public void stop() {
		synchronized (mLock) {
			mStop = true;
			mLock.notifyAll();
		}
		if (mWorkerThread != null) {
			try {
				mWorkerThread.join();
				mWorkerThread = null;
			} catch (InterruptedException ex) {
			}
		}
	}
	
	/**
	 * Returns false without queueing if any argument is null or the SD card is unusable; otherwise
	 * it restarts the coordinator if stop() cleared it, queues the request and wakes the
	 * coordinator.
	 */
	public boolean downloadFile(String url, String filename, boolean isBitmap, OnDownloadListener listener) {
		if (url == null || filename == null || listener == null) {
			return false;
		}
		if (!Utils.isSDCardValid()) {
			PTLog.e("DownLoadMgr", "sdcard invaild");
			return false;
		}
		if (mWorkerThread == null) {
			start();
		}
		synchronized (mLock) {
			DownloadItem item = new DownloadItem(url, filename, isBitmap, listener);
			mWaitQueue.add(item);
			mLock.notifyAll();
			return true;
		}
	}
	
	/**
	 * Removes only the first still-waiting request with this URL; for a download already in
	 * progress it returns false and leaves the download running.
	 */
	public boolean cancel(String url) {
		if (url == null) return false;
		synchronized (mLock) {
			Iterator<DownloadItem> iterator = mWaitQueue.iterator();
			while (iterator.hasNext()) {
				DownloadItem item = iterator.next();
				if (url.equals(item.mUrl)) {
					iterator.remove();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * After this, completion callbacks for running downloads find no entry, so their listeners are
	 * never called.
	 */
	public void cancelAll() {
		synchronized (mLock) {
			mWaitQueue.clear();
			mDownloadingQueue.clear();
		}
	}
	
	private DownloadItem removeFromDownloadingQueue(String url, String filename) {
		synchronized (mLock) {
			for (int i = 0; i < mDownloadingQueue.size(); i++) {
				DownloadItem item = mDownloadingQueue.get(i);
				// Only the first entry matching both URL and filename is removed, so duplicate
				// requests are completed one per callback.
				if (url.equals(item.mUrl) && filename != null && filename.equals(item.mFilename)) {
					mDownloadingQueue.remove(i);
					return item;
				}
			}
			return null;
		}
	}
	
	private DownloadItem getDownloadingItem (String url, String filename) {
		synchronized (mLock) {
			for (int i = 0; i < mDownloadingQueue.size(); i++) {
				DownloadItem item = mDownloadingQueue.get(i);
				if (url.equals(item.mUrl)  && filename != null && filename.equals(item.mFilename)) {
					return item;
				}
			}
			return null;
		}
	}
	
	private class WorkerThread implements Runnable {

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			while(true) {
				synchronized(mLock) {
					if (mStop) {
						return;
					}
					// Sleeps until downloadFile, a finished download or stop() calls notifyAll,
					// then re-checks every condition from the top.
					if (mWaitQueue.isEmpty() || mDownloadingQueue.size() >= MAX_THREADS) {
						try {
							mLock.wait();
						} catch (InterruptedException ex) {
						}
						continue;
					}
					DownloadItem poll = mWaitQueue.poll();
					if (poll == null) continue;
					File file = new File(poll.mFilename);
					// An existing target file counts as done: the listener gets OK with no bitmap
					// and nothing is downloaded, called on this thread while mLock is held.
					if (file.exists()) {
						poll.mlistener.onDownload(ErrorCode.OK, poll.mIsBitmap, null);
						continue;
					}
					// Missing parent directories are created so the download has somewhere to
					// write the file.
					String path = file.getParent();
					if (path != null) {
						File dir = new File(path);
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}
					DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {
						@Override
						public void onDownload(int errcode, Bitmap bitmap, String url, String filename) {
							// Runs on the download's own thread and returns early if cancelAll
							// already dropped the entry.
							DownloadItem item = removeFromDownloadingQueue(url, filename);
							if (item == null) return;
							item.mlistener.onDownload(errcode, item.mIsBitmap, bitmap);
							synchronized(mLock) {
								// Frees a slot, since the coordinator may be waiting because two
								// downloads were active.
								mLock.notifyAll();
							}
						}
						
						@Override
						public void onProgress(String url, String filename,
								int readSize, int totalSize) {
							DownloadItem item = getDownloadingItem(url, filename);
							if (item != null) {
								item.mlistener.onProgress(filename, readSize, totalSize);
							}
						}
					};
					DownloadFileThread thread = new DownloadFileThread(poll.mUrl, poll.mFilename, poll.mIsBitmap, listener);
					thread.start();
					// Added while mLock is still held, so a callback from the new thread blocks on
					// mLock until the entry exists.
					mDownloadingQueue.add(poll);
				}
			}
		}
	}
}
