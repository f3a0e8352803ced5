/*
 * Downloads a URL either into a file, via a ".tmp" file that is renamed once writing completes, or
 * into an in-memory Bitmap. Bitmap mode is used only when isBitmap is set and storage is below the
 * free-space limit or the temp file cannot be opened. Progress and the final status, bitmap, URL
 * and filename go to the OnDownloadListener. recycle closes the open file and deletes any leftover
 * temp file.
 */
package com.health.rehabair.doctor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.health.rehabair.doctor.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadFileThread extends DownloadThread {
	private static final String TAG = "DownloadFileThread";
	public static final String THREAD_NAME = "Download File Thread";
	private static final String TMP_SUFFIX = ".tmp";
	private String mFilename;
	private OnDownloadListener mOnDownloadListener;
	private RandomAccessFile mFile;
	private String mTempFilename;
	private int mDownloadedSize = 0;
	private boolean mIsBitmap;
	private Bitmap mBitmap;
	private boolean mDownloadBitmap;

	public DownloadFileThread(String url, String filename, boolean isBitmap,
			OnDownloadListener listener) {
		super(url);
		mFilename = filename;
		mOnDownloadListener = listener;
		mIsBitmap = isBitmap;
		mDownloadBitmap = false;

		setName(THREAD_NAME);
	}

	@Override
	protected boolean isPrepared() {
		// A missing URL, filename or listener marks the thread with INVALID_PARAMETER instead of
		// starting.
		if (mUrl == null || mFilename == null || mOnDownloadListener == null) {
			mStatus = ErrorCode.INVALID_PARAMETER;// 参数错误
			return false;
		}

		return true;
	}

	private static String getTempFile(String filename) {
		return filename + TMP_SUFFIX;
	}

	@Override
	protected boolean preData() {
		mTempFilename = getTempFile(mFilename);
		return true;
	}

	@Override
	protected boolean postData() {
		// mFile is null after a bitmap download, so only file downloads are renamed and registered
		// with FileCacheMgr.
		if (mFile != null) {
			try {
				mFile.close();
				mFile = null;
			} catch (Exception e) {
				return false;
			}
			File temp = new File(mTempFilename);
			File destFilename = new File(mFilename);
			temp.renameTo(destFilename);
			FileCacheMgr.Instance().addFile(mFilename);
		}
		return true;
	}

	@Override
	protected boolean isCancelled() {
		return mStatus == ErrorCode.CANCELLED;
	}

	@Override
	protected boolean parseData(InputStream data)
			throws FileNotFoundException, IOException {
		if (data == null) {
			return false;
		}
		long sdRemainSize = Utils.getSDAvailableStore();
		// The checks run only when less than 52428800 bytes (50 MiB) are free: a bitmap then
		// decodes in memory, while a file needs a valid card and at least mTotalSize + 1064960
		// bytes free. For example, with 40 MiB free, a 45 MiB file throws "SDCard is full".
		if (sdRemainSize < 52428800L) {
			if (mIsBitmap) {
				mDownloadBitmap = true;
			} else if (!Utils.isSDCardValid()) {
				throw new IOException("SDCard is invalid");
			} else if (mTotalSize + 1064960 > sdRemainSize) {
				throw new IOException("SDCard is full");
			}
		}

		if (!mDownloadBitmap) {
			try {
				File temp = new File(mTempFilename);
				temp.createNewFile();
				mFile = new RandomAccessFile(temp, "rw");
				mFile.setLength(0);
				mFile.seek(0);
			} catch (FileNotFoundException ex) {
				// For a bitmap, failing to create the temp file falls back to in-memory decoding
				// instead of failing the download.
				if (!mIsBitmap) {
					throw ex;
				}
				mDownloadBitmap = true;
			} catch (IOException ex) {
				if (!mIsBitmap) {
					throw ex;
				}
				mDownloadBitmap = true;
			}
		}

		if (isCancelled()) {
			return false;
		}

		if (!mDownloadBitmap) {
			byte[] tmpBuffer = new byte[1024];
			int len = 0;
			// Checks for cancellation before each 1024-byte write and reports the running total to
			// the listener after each one.
			while ((len = data.read(tmpBuffer)) != -1) {
				if (isCancelled()) {
					return false;
				}
				mFile.write(tmpBuffer, 0, len);
				mDownloadedSize += len;

				mOnDownloadListener.onProgress(mUrl, mFilename,
						mDownloadedSize, mTotalSize);
			}
		} else {
			BitmapFactory.Options options = Utils.createNativeAllocOptions(false);
			try {
				mBitmap = BitmapFactory.decodeStream(data, null, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				mStatus = ErrorCode.OUT_OF_MEMORY;
				return false;
			}

			// A bitmap reports progress only once, as total over total, and only if decoding
			// produced a bitmap.
			if (mBitmap != null) {
				mOnDownloadListener.onProgress(mUrl, mFilename, mTotalSize,
						mTotalSize);
			}
		}
		// The count is reset so the next run of this thread starts from zero.
		mDownloadedSize = 0;
		return true;
	}

	@Override
	protected void recycle() {
		if (mFile != null) {
			try {
				mFile.close();
				mFile = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mTempFilename != null) {
			File temp = new File(mTempFilename);
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	@Override
	protected void downloadNotify() {
		mOnDownloadListener.onDownload(mStatus, mBitmap, mUrl,
				mFilename);
	}

	public interface OnDownloadListener {
		void onProgress(String url, String filename, int loadedSize,
				int totalSize);

		void onDownload(int status, Bitmap bitmap, String url,
				String filename);
	}

	public void resetDownLoadedSize() {
		mDownloadedSize = 0;
		mTotalSize = 0;
	}
}
