package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2 (not served by any registry): one download, run on its own thread, with
 * its callbacks posted to the main looper. cancel() stops it and calls onCancelled at once; after
 * that, or once it has succeeded or failed, no other callback comes.
 */
public class HttpHandler extends Thread {
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<File> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private boolean finished; // touched on the main looper only

	public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<File> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void cancel() {
		if (!cancelled && !finished) {
			cancelled = true;
			callBack.onCancelled();
		}
	}

	@Override
	public void run() {
		post(false, new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			long have = autoResume && target.exists() ? target.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				fail(new HttpException(code + " " + conn.getResponseMessage(), null));
				return;
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				have = 0;
			}
			final long total = have + conn.getContentLengthLong();
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, have > 0);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					have += n;
					final long current = have;
					post(false, new Runnable() {
						public void run() {
							callBack.onLoading(total, current, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			post(true, new Runnable() {
				public void run() {
					callBack.onSuccess(new ResponseInfo<File>(target));
				}
			});
		} catch (IOException e) {
			fail(new HttpException(e.toString(), e));
		}
	}

	private void fail(final HttpException error) {
		post(true, new Runnable() {
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	private void post(final boolean last, final Runnable call) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled && !finished) {
					finished = last;
					call.run();
				}
			}
		});
	}
}
