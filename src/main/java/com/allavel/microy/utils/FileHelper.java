package com.allavel.microy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder where pictures picked for an upload are kept, scaled down, under a name of their own.
 */
public class FileHelper {

	private static final int MAX_SIZE = 480;

	private static File sDir;

	/**
	 * Sets up an empty folder for this screen's pictures, so no picture of an earlier visit is sent.
	 */
	public static void initialze(Context context) {
		sDir = new File(context.getFilesDir(), "upload");
		sDir.mkdirs();
		File[] old = sDir.listFiles();
		if (old != null) {
			for (File f : old) {
				f.delete();
			}
		}
	}

	/**
	 * Writes the picture at path ("file://..." or a plain path) as a PNG whose longer side is at most
	 * MAX_SIZE into the file called name. A picture that can't be read leaves no file.
	 */
	public static void scaleImage(String path, String name) {
		if (path.startsWith("file://")) {
			path = path.substring(7);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_SIZE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) > MAX_SIZE) {
			float k = (float) MAX_SIZE / Math.max(w, h);
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * k)), Math.max(1, Math.round(h * k)), true);
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(sDir, name));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			new File(sDir, name).delete();
		}
	}

	public static File getImageFile(String name) throws IOException {
		return new File(sDir, name);
	}
}
