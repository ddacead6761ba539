package com.cyvelix.lntv.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File cache in the app's cache folder: one file per key, named by the key's hash.
 */
public class ACache {
	private File dir;

	/**
	 * The result of mkdirs is not checked. If the folder is missing, writes fail with an
	 * IOException that only gets printed.
	 */
	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		// Every call makes a new instance, and all instances share the same folder.
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		// Keys with equal hashCode share one file and overwrite each other. "Aa" and "BB" both
		// give 2112.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/**
	 * Overwrites any earlier value and stores the text as UTF-8. Write errors are printed, not
	 * thrown.
	 */
	public void put(String key, String value) {
		try {
			OutputStream out = new FileOutputStream(file(key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		File f = file(key);
		// A missing file and a read error both return null.
		if (!f.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(data);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// A failed download hands in null: nothing is stored then.
	public void put(String key, Bitmap value) {
		if (value == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(file(key));
			// PNG is lossless, so the quality value 100 has no effect here.
			value.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// MyAdapter asks before checking that the item has an image at all.
	public Bitmap getAsBitmap(String key) {
		if (key == null) {
			return null;
		}
		File f = file(key);
		// decodeFile returns null when the file cannot be decoded as an image.
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/**
	 * Only the files are deleted. The folder stays, so later puts still work.
	 */
	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
