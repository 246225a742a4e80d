/*
 * Copies the resource at a URL to a local file on its own thread, reporting through a
 * DownloadListener. onStart fires first, onProgress after each chunk written, onError on a failed
 * open or read, and onFinish last on every path with the byte count reached.
 */
package com.mivelix.http;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class FileDownloader extends Thread {

	private final static int BUFFER_SIZE = 4096;
	private final DownloadListener listener;
	private final String fileUrl;
	private final String filePath;
	private long downloaded = 0;
	private double speed;
	
	public FileDownloader(DownloadListener listener, String filePath, String fileUrl) {

		this.listener = listener;
		this.filePath = filePath;
		this.fileUrl = fileUrl;
	}
	
	@Override
	public void run() {
		
		BufferedInputStream in = null;
		FileOutputStream fos = null;
		
		listener.onStart();
		
		// Speed is average bytes per second since this point: 8192 bytes after 0.5 seconds gives
		// 16384.
		long startTime = System.nanoTime();
        long endTime;
		
		try {
		
			in = new BufferedInputStream(new URL(fileUrl).openStream());
	        fos = new FileOutputStream(filePath);
	        
	        byte data[] = new byte[BUFFER_SIZE];
	        int count;
	        
	        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) { 
	            fos.write(data, 0, count);
	            downloaded += count;
	            endTime = System.nanoTime();
	            double duration = (double)(endTime-startTime)/1000000000;
	            speed = downloaded/duration;
	            listener.onProgress(downloaded, speed);
	        }
	        
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			listener.onError("Download FileNotFoundException");
			
		} catch (IOException e) {
			
			e.printStackTrace();
			listener.onError("Download IOException");
			
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Called even after an error, so listeners receive the partial byte count; speed stays
			// 0 if no chunk arrived.
			listener.onFinish(downloaded, speed);
		}
	}
}
