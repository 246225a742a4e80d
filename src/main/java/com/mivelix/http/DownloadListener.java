package com.mivelix.http;

/**
 * Defines the methods which is called during download operation,
 * e.g. on start, on progress, and on finish of download operation.
 * 
 */
public interface DownloadListener {
	
	public void onStart();
	public void onProgress(long downloaded, double speed);
	public void onError(String error);
	public void onFinish(long total, double speed);
}
