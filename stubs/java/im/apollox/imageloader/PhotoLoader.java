package im.apollox.imageloader;

// Stand-in for the apollox image loader: fetches an http:// or file:// image on a background thread,
// keeps downloads in the DiscCache folder and shows the decoded bitmap on the target view.

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class PhotoLoader {

	private static PhotoLoader sInstance;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PhotoLoader");
			t.setDaemon(true);
			return t;
		}
	});

	/** The URL last bound to each view (main thread only), so a recycled view keeps only its newest image. */
	private final Map<View, String> mTargets = new WeakHashMap<View, String>();

	public static synchronized PhotoLoader getIntance() {
		if (sInstance == null) {
			sInstance = new PhotoLoader();
		}
		return sInstance;
	}

	public void bind(String url, View target) {
		bind(url, target, 0);
	}

	/** Loads url into target; with maxSize > 0 the bitmap's longer side is scaled down to maxSize. */
	public void bind(final String url, final View target, final int maxSize) {
		mTargets.put(target, url);
		if (url == null || url.length() == 0) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final File file = fetch(url);
				if (file == null) {
					return;
				}
				// decoding stays on the main thread, where the graphics runtime lives
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mTargets.get(target))) {
							return;
						}
						Bitmap bitmap = decode(file.getPath(), maxSize);
						if (bitmap == null) {
							file.delete();
						} else if (target instanceof ImageView) {
							((ImageView) target).setImageBitmap(bitmap);
						} else {
							target.setBackgroundDrawable(new BitmapDrawable(target.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private File fetch(String url) {
		if (url.startsWith("file://")) {
			return new File(url.substring(7));
		}
		File file = DiscCache.getFile(url);
		try {
			if (!file.exists()) {
				download(url, file);
			}
		} catch (IOException e) {
			return null;
		}
		return file.exists() ? file : null;
	}

	private void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		File tmp = File.createTempFile("download", ".tmp", DiscCache.getDir());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
		}
	}

	private Bitmap decode(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (maxSize > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int size = Math.max(opts.outWidth, opts.outHeight);
			opts.inSampleSize = 1;
			while (size / (opts.inSampleSize * 2) >= maxSize) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null && maxSize > 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int size = Math.max(w, h);
			if (size > maxSize) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, w * maxSize / size),
						Math.max(1, h * maxSize / size), true);
			}
		}
		return bitmap;
	}
}
