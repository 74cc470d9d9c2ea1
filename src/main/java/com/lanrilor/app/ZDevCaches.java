package com.lanrilor.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

import android.content.Context;

/**
 * Serializable values by key in a named cache, kept as files under the app's files dir so they
 * survive restarts. A value put with a lifetime is gone once it has expired.
 */
public class ZDevCaches {

	private final File dir;

	private ZDevCaches(File dir) {
		this.dir = dir;
	}

	public static ZDevCaches get(Context ctx, String cacheName) {
		// Each cache name is its own directory under files/zdevcache.
		File dir = new File(ctx.getFilesDir(), "zdevcache/" + cacheName);
		dir.mkdirs();
		return new ZDevCaches(dir);
	}

	/** @return the value, or null if absent or expired. */
	public Object getObject(String key) {
		File f = file(key);
		if (!f.exists())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			// Each file starts with the expiry time in ms; 0 means the value never expires.
			long expires = in.readLong();
			// An expired file is deleted only when its key is read.
			if (expires > 0 && System.currentTimeMillis() > expires) {
				f.delete();
				return null;
			}
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public void put(String key, Serializable value) {
		put(key, value, 0);
	}

	/** @param saveTimeSeconds lifetime in seconds; 0 or less keeps the value until removed. */
	public void put(String key, Serializable value, int saveTimeSeconds) {
		File f = file(key);
		// 1000L keeps the product in long. In int, 3,000,000 s × 1000 would overflow; as long,
		// 86400 s adds 86,400,000 ms.
		long expires = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
		File tmp = null;
		try {
			// written aside, then renamed: a reader on another thread sees the old or the new value
			tmp = File.createTempFile("put", ".tmp", dir);
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
				out.writeLong(expires);
				out.writeObject(value);
			}
			tmp.renameTo(f);
		} catch (IOException e) {
			if (tmp != null)
				tmp.delete();
		}
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	/** Nothing is held open between calls: the files stay, and a later get() reads them again. */
	public void close() {
	}

	private File file(String key) {
		try {
			// Keys are URL-encoded so any text, including "/", gives one valid file name.
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (IOException e) {
			// UTF-8 is always supported, so this cannot happen in practice.
			throw new IllegalStateException(e);
		}
	}
}
