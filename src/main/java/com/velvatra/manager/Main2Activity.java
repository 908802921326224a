/*
 * Builds the main screen from the top level of external storage. onCreate lists that folder once
 * and turns each entry into a Model through toModel. It then hands the models, with one LruCache
 * of bitmaps sized from the heap limit, to a MyAdapter on the list view. toModel chooses a row's
 * kind from whether the entry is a folder, or else from its lower-cased extension.
 */
package com.velvatra.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ListView;

import com.anjumantalbaislami.ati_pak.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Main2Activity extends Activity {

	ListView list;
	ArrayList<Model> models = new ArrayList<Model>();
	/**
	 * Keys are strings and weights are kilobytes, matching sizeOf, so capacity and entries use one
	 * unit: a 256 MB heap limit gives 262144 / 8 = 32768 KB.
	 */
	LruCache<String, Bitmap> mMemoryCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		// One eighth of the memory this app may use holds the thumbnails, counted in kilobytes.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// An ARGB_8888 bitmap of 64x40 is 10240 bytes and weighs 10, and integer division
				// weighs one under 1024 bytes as 0.
				return bitmap.getByteCount() / 1024;
			}
		};

		// Only direct children are listed, not subfolders, and File.listFiles gives no order.
		File[] files = Environment.getExternalStorageDirectory().listFiles();
		// listFiles returns null when the folder can't be read, which leaves the list empty.
		if (files != null) {
			for (File f : files) {
				models.add(toModel(f));
			}
		}

		list = findViewById(R.id.listView);
		list.setAdapter(new MyAdapter(this, models, mMemoryCache));
	}

	// mode 1: resource icon, mode 2: image thumbnail, 0: video thumbnail
	static Model toModel(File f) {
		if (f.isDirectory()) {
			// list() is null for an unreadable folder, so its count falls back to 0; the count
			// includes hidden entries.
			String[] entries = f.list();
			return new Model(f, false, R.drawable.folder, f.length(), entries == null ? 0 : entries.length, 1);
		}
		// Locale.ROOT keeps the match independent of device language, so "Tall.PNG" is an image.
		String name = f.getName().toLowerCase(Locale.ROOT);
		// matches needs the whole name and ".*" may be empty, so a file named just ".png" is an
		// image too.
		if (name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
			return new Model(f, false, 0, f.length(), 0, 2);
		}
		if (name.matches(".*\\.(mp4|3gp|mkv|webm)")) {
			return new Model(f, false, 0, f.length(), 0, 0);
		}
		// A name with no extension or an unlisted one also gets the generic file icon.
		return new Model(f, false, R.drawable.file, f.length(), 0, 1);
	}
}
