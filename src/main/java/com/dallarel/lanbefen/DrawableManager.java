/*
 * Loads images from URLs into ImageViews and caches each decoded Drawable under its URL string. A
 * cache hit sets the image at once. A miss starts a new thread that opens the URL and decodes the
 * stream. That thread always posts its result to a Handler on the main looper, with null on any
 * failure. Only that Handler writes the map, and it sets the image only if the view still expects
 * that URL.
 */
package com.dallarel.lanbefen;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片的加载和缓存: 按URL缓存, 在后台线程下载, 在UI线程设置到ImageView上.
 */
public class DrawableManager {

	private Map<String, Drawable> drawableMap;	// 只在UI线程读写

	public DrawableManager() {
		drawableMap = new HashMap<String, Drawable>();
	}

	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		// 列表中的ImageView会被复用, 记下它现在要显示的URL
		imageView.setTag(urlString);
		if (drawableMap.containsKey(urlString)) {
			imageView.setImageDrawable(drawableMap.get(urlString));
			return;
		}

		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				// A null means the download or decode failed; nothing is cached, so a later call
				// for the same URL tries again.
				if (drawable == null)
					return;
				drawableMap.put(urlString, drawable);
				// If the view was reused for another URL while loading, its tag has changed and
				// this late result is dropped. The drawable is still cached for the next request.
				if (urlString.equals(imageView.getTag()))
					imageView.setImageDrawable(drawable);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream is = new URL(urlString).openStream();
					drawable = Drawable.createFromStream(is, "src");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(1, drawable));
			}
		}.start();
	}
}
