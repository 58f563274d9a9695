package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/** Stand-in for xUtils 2's HttpUtils (not served by any registry): file downloads over HTTP. */
public class HttpUtils {
	/**
	 * Downloads url to target on a thread of its own; autoResume continues a partial target with a
	 * Range request. autoRename (naming the file after the server's) is not supported.
	 */
	public HttpHandler download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler handler = new HttpHandler(url, new File(target), autoResume, callBack);
		handler.start();
		return handler;
	}
}
