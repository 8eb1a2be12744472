package master.flame.danmaku.danmaku.loader.android;

// Stand-in for DanmakuFlameMaster's loader factory. The Bilibili loader reads the whole stream
// (the XML the Bilibili parser takes) into memory and gives it as an InputStream data source.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.util.IOUtils;

public class DanmakuLoaderFactory {

	public static final String TAG_BILI = "bili";

	/** The loader for the tag, or null for an unknown one. */
	public static ILoader create(String tag) {
		return TAG_BILI.equalsIgnoreCase(tag) ? new BiliLoader() : null;
	}

	private static class BiliLoader implements ILoader {

		private byte[] mData;

		@Override
		public void load(InputStream in) throws IllegalDataException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				throw new IllegalDataException(e);
			} finally {
				IOUtils.closeQuietly(in);
			}
			mData = out.toByteArray();
		}

		/** The loaded bytes, or null if nothing was loaded. */
		@Override
		public IDataSource<?> getDataSource() {
			if (mData == null) {
				return null;
			}
			final InputStream in = new ByteArrayInputStream(mData);
			return new IDataSource<InputStream>() {
				@Override
				public InputStream data() {
					return in;
				}

				@Override
				public void release() {
					IOUtils.closeQuietly(in);
				}
			};
		}
	}
}
