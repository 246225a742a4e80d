/*
 * Runs FileDownloader against an HttpServer on the loopback address, with each DownloadListener
 * callback written as a string to calls so that the order and the byte counts can be checked.
 * serve builds a 10000-byte body and serves it only at /codepool.bin, and stop shuts the server
 * down after each test.
 */
package com.mivelix.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Downloads from a server on this machine. */
public class FileDownloaderTest implements DownloadListener {
	private final List<String> calls = new ArrayList<String>();
	private final byte[] content = new byte[10000];
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < content.length; i++) {
			// The cast wraps every 256 bytes, so the content is the sequence 0 to 255 repeated.
			content[i] = (byte) i;
		}
		// Port 0 takes a free port, which download reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/codepool.bin", exchange -> {
			exchange.sendResponseHeaders(200, content.length);
			exchange.getResponseBody().write(content);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private List<String> download(String path, File file) throws InterruptedException {
		FileDownloader downloader = new FileDownloader(this, file.getPath(),
				"http://localhost:" + server.getAddress().getPort() + path);
		downloader.start();
		// Waits up to 10 s for the download thread before reading calls.
		downloader.join(10000);
		return calls;
	}

	@Test
	public void savesTheBytesAndReportsProgress() throws Exception {
		File file = File.createTempFile("download", ".bin");
		List<String> calls = download("/codepool.bin", file);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		assertEquals("start", calls.get(0));
		// The last progress report is expected to cover all 10000 bytes, just before finish.
		assertEquals("progress 10000", calls.get(calls.size() - 2));
		assertEquals("finish 10000", calls.get(calls.size() - 1));
	}

	@Test
	public void reportsAMissingSource() throws Exception {
		assertEquals("[start, error Download FileNotFoundException, finish 0]",
				download("/missing.bin", File.createTempFile("download", ".bin")).toString());
	}

	public void onStart() {
		calls.add("start");
	}

	public void onProgress(long downloaded, double speed) {
		calls.add("progress " + downloaded);
	}

	public void onError(String error) {
		calls.add("error " + error);
	}

	public void onFinish(long total, double speed) {
		calls.add("finish " + total);
	}
}
