/*
 * Answers resource requests from files named by a name-based UUID of the URL. A miss is queued,
 * and downloadPendingFiles later fetches the queued URLs on one background thread. A download goes
 * to a random .part file that is renamed into place only after a complete HTTP 200 body, so a file
 * under its final name always holds a whole download. The pending set is the only shared state and
 * has its own lock, so requests and downloads can run on different threads.
 */
package com.lanletra.storage;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

// Keeps the site's static images and stylesheets in the app's cache folder
public class OfflineResourceCache {
	private final File folder;
	/**
	 * A LinkedHashSet keeps first-request order and ignores a URL that is already queued.
	 */
	private final Set<String> pending = new LinkedHashSet<String>();

	public OfflineResourceCache(Context context) {
		this.folder = new File(context.getCacheDir(), "offline");
		this.folder.mkdirs();
	}

	// The cached copy, or null (the WebView fetches it itself) after remembering the URL for downloadPendingFiles
	public WebResourceResponse interceptRequest(String url) {
		File file = fileFor(url);
		if (file.exists()) {
			try {
				String type = typeFor(url);
				// Only CSS is given an encoding, and the stream is handed over open for the
				// WebView to read.
				return new WebResourceResponse(type, type.startsWith("text/") ? "UTF-8" : null, new FileInputStream(file));
			} catch (FileNotFoundException e) {
				// The file can vanish between exists and opening; then the WebView fetches the
				// resource itself and the URL is not queued.
				return null;
			}
		}
		synchronized (pending) {
			pending.add(url);
		}
		return null;
	}

	public void downloadPendingFiles() {
		final List<String> urls;
		synchronized (pending) {
			if (pending.isEmpty()) {
				return;
			}
			// Copied and cleared under the lock, so URLs requested during the downloads join the
			// next batch, and a URL that fails is not tried again until it is requested again.
			urls = new ArrayList<String>(pending);
			pending.clear();
		}
		new Thread(new Runnable() {
			public void run() {
				for (String url : urls) {
					try {
						// A failure is printed and the rest of the batch still downloads.
						download(url);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// The stylesheet's text, from the cache or downloaded now
	public String loadText(String url) throws IOException {
		File file = fileFor(url);
		if (!file.exists()) {
			// Downloads on the calling thread, so this must not be called on the main thread,
			// where Android rejects network access.
			download(url);
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// Decoded as UTF-8 whatever charset the server declared.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A random name lets two downloads of the same URL run without writing into one file.
		File part = new File(folder, UUID.randomUUID() + ".part");
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			// If renaming fails, the error reaches the caller, and the finally block removes the
			// .part file.
			if (!part.renameTo(fileFor(url))) {
				throw new IOException("Cannot store " + url);
			}
		} finally {
			// After a successful rename the .part name no longer exists, so this delete only
			// cleans up after failures.
			part.delete();
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	private File fileFor(String url) {
		// The same URL always maps to the same file, while URLs that differ only in their query
		// string map to different files.
		return new File(folder, UUID.nameUUIDFromBytes(url.getBytes()).toString());
	}

	private static String typeFor(String url) {
		// Decided by substring: a ".css" anywhere in the URL wins, ".png" anywhere means PNG, and
		// every other URL is served as image/jpeg.
		if (url.contains(".css")) {
			return "text/css";
		}
		return url.contains(".png") ? "image/png" : "image/jpeg";
	}
}
