package im.apollox.imageloader;

// Stand-in for the apollox image loader's disc cache: downloaded images are kept as files
// in a folder of the app's cache dir, one file per URL.

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import android.content.Context;

public class DiscCache {

	private static File sDir;

	public static void initialize(Context context) {
		sDir = new File(context.getCacheDir(), "images");
		sDir.mkdirs();
	}

	/** The cache file for a URL, named by the URL's MD5. */
	static File getFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(sDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static File getDir() {
		return sDir;
	}

	public static void clear() {
		File[] files = sDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
