/*
 * Loads images into ImageViews. start() first looks in an in-memory LRU cache keyed by URL and
 * requested size. On a miss it shows the placeholder and runs a ZDevAsyncExecutor task that
 * fetches the bytes over HTTP, decodes them scaled down, caches the bitmap and sets it in the
 * foreground step. The static PENDING map is shared by all requests, so a finished load only
 * touches a view that still waits for that same key.
 */
package com.lanrilor.img;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanrilor.app.ZDevAsyncExecutor;

/**
 * Loads images from URLs into ImageViews off the main thread, with a small memory cache:
 * ZImgLoaders.with(ctx).prepare().placeHoldImg(id).errorLoadImg(id).load(url).into(iv).start().
 */
public class ZImgLoaders {

	/**
	 * The budget is 8 MiB counted in bitmap bytes by sizeOf. A 100x100 ARGB_8888 bitmap has 400
	 * row bytes, so it weighs 40,000 bytes, and about 209 of them fit before the least recently
	 * used ones are evicted.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** The URL each view waits for: a reused row view shows only its latest request. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private ZImgLoaders() {
	}

	public static ZImgLoaders with(Context ctx) {
		return new ZImgLoaders();
	}

	public Request prepare() {
		return new Request();
	}

	/** One image request; every setter returns the request. */
	public static class Request {
		private int width, height, placeHold, error;
		private String url;
		private ImageView view;

		/** Decodes at about this size in pixels (never smaller). */
		public Request reSize(int w, int h) {
			width = w;
			height = h;
			return this;
		}

		/** Shown while loading. */
		public Request placeHoldImg(int resId) {
			placeHold = resId;
			return this;
		}

		/** Shown when the URL is null or the load fails. */
		public Request errorLoadImg(int resId) {
			error = resId;
			return this;
		}

		public Request load(String url) {
			this.url = url;
			return this;
		}

		public Request into(ImageView iv) {
			view = iv;
			return this;
		}

		/** Starts the load; call on the main thread. */
		public void start() {
			final ImageView iv = view;
			// The size is part of the key, so one URL decoded at two sizes is cached twice; with
			// no reSize the key ends in 0x0.
			final String key = url + "#" + width + "x" + height;
			// This is recorded before the null check, so even a null URL replaces an earlier
			// pending load for this view.
			PENDING.put(iv, key);
			if (url == null) {
				if (error != 0)
					iv.setImageResource(error);
				return;
			}
			// A hit is set at once, with no placeholder shown first.
			Bitmap cached = CACHE.get(key);
			if (cached != null) {
				iv.setImageBitmap(cached);
				return;
			}
			if (placeHold != 0)
				iv.setImageResource(placeHold);
			new ZDevAsyncExecutor() {
				Bitmap bitmap;

				@Override
				public int doBackgroundTask() {
					try {
						bitmap = decode(fetch(url), width, height);
					} catch (IOException e) {
						return FAIL;
					}
					// decodeByteArray returns null for bytes that are not an image, and that
					// counts as a failure.
					if (bitmap == null)
						return FAIL;
					CACHE.put(key, bitmap);
					return OK;
				}

				@Override
				public void doForegroundTask(int result) {
					// A newer start() on the same view has changed its entry, so this result is
					// dropped.
					if (!key.equals(PENDING.get(iv)))
						return;
					PENDING.remove(iv);
					if (result == OK)
						iv.setImageBitmap(bitmap);
					else if (error != 0)
						iv.setImageResource(error);
				}
			}.execute();
		}
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static Bitmap decode(byte[] data, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (w > 0 && h > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Doubles the sample while the halved image still covers the target. For a 1600x1200
			// image and a 300x300 target the sample goes 1, 2, 4 and stops, so the decode is
			// 400x300.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
				sample *= 2;
			// Fresh options clear inJustDecodeBounds. If the bounds pass failed, outWidth is -1
			// and the sample stays 1.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
