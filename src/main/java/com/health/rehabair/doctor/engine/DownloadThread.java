/*
 * Base class for a single HTTP download running on its own thread: run() fetches mUrl with
 * 30-second connect and read timeouts and hands the response stream to subclass hooks. Subclasses
 * supply the readiness and cancellation checks, parseData to consume the stream, recycle to
 * release their resources and downloadNotify to report mStatus. preData and postData are optional
 * steps that can abort the download. Each run calls downloadNotify exactly once, whichever way it
 * ends.
 */
package com.health.rehabair.doctor.engine;

import com.health.rehabair.doctor.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class DownloadThread extends Thread {
	
	private static final String LOG_TAG = "DownloadThread";
	
	/**
	 * Buffer size in bytes offered to subclasses for reading the stream.
	 */
	protected static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;
	protected String mUrl;
	protected int mStatus = ErrorCode.UNKNOWN_ERROR;
	/**
	 * Set from getContentLength, which gives -1 when the server sends no length.
	 */
	protected int mTotalSize = 0;
	
	private static final int INVALID_SIZE = 0;
	private static final int HTTP_CONNECT_TIMEOUT = 30000;
	private static final int HTTP_READ_TIMEOUT = 30000;
	
	protected abstract boolean isCancelled();
	protected abstract boolean isPrepared();
	protected abstract boolean parseData(InputStream is) throws FileNotFoundException, IOException;
	protected abstract void downloadNotify();
	protected abstract void recycle();
	
	protected boolean preData() {
		return true;
	};
	
	protected boolean postData() {
		return true;
	};
	
	public DownloadThread (String url) {
		mUrl = url;
	}
	
	/**
	 * Only sets mStatus to CANCELLED; whether run() stops depends on the subclass's isCancelled.
	 */
	public void cancel() {
		mStatus = ErrorCode.CANCELLED;
	}
	
	public void run() {
		// When not prepared, mStatus is left as it was and downloadNotify still reports it.
		if (!isPrepared()) {
			downloadNotify();
			return;
		}
		mStatus = ErrorCode.UNKNOWN_ERROR;
		if (isCancelled()) {
			downloadNotify();
			return;
		}

		HttpURLConnection urlConnection = null;
		InputStream is = null;
		// every return below goes through the cleanup in finally
		try {
			URL url = new URL(mUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			urlConnection.setReadTimeout(HTTP_READ_TIMEOUT);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			// An early return here or below skips the OK assignment, so mStatus stays
			// UNKNOWN_ERROR unless cancel() has set it since.
			if (!preData()) {
				return;
			}
			mTotalSize = urlConnection.getContentLength();
			if (isCancelled()) {
				return;
			}
			is = urlConnection.getInputStream();
			
			if (isCancelled()) {
				return;
			}
			if (!parseData(is)) {
				return;
			}
			
			if (!postData()) {
				return;
			}
			
			mStatus = ErrorCode.OK;
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			mStatus = ErrorCode.INVALID_PARAMETER;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			mStatus = ErrorCode.FILE_NOT_FIND;
		} catch (IOException ex) {
			ex.printStackTrace();
			mStatus = ErrorCode.NETWORK_ERROR;
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			mStatus = ErrorCode.INVALID_PARAMETER;
		} catch (Exception ex) {
			ex.printStackTrace();
			mStatus = ErrorCode.NETWORK_ERROR;
		} finally {
			// Subclass resources are released before the stream is closed and the connection
			// dropped; listeners are notified last with the final mStatus.
			recycle();
			Utils.closeSilently(is);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			downloadNotify();
			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
