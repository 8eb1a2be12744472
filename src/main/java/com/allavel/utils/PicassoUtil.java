package com.allavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.allavel.huoxiu.R;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from the server into views with Picasso. Pictures show a grey box until they
 * arrive, avatars the default avatar; an empty address leaves the placeholder.
 */
public class PicassoUtil {

	private static Picasso picasso;

	/** A user's avatar, into a view that rounds it itself. */
	public static void loadImage(Context context, String url, ImageView view) {
		avatar(context, url).into(view);
	}

	/** The avatar of a reward's receiver. */
	public static void loadRewardImage(Context context, String url, ImageView view) {
		avatar(context, url).into(view);
	}

	/** An avatar cut to a circle. */
	public static void loadCircleImage(Context context, String url, ImageView view) {
		avatar(context, url).transform(new Round(true)).into(view);
	}

	/** A poster of a show or an ad. */
	public static void loadLiveImage(Context context, String url, ImageView view) {
		picture(context, url).into(view);
	}

	/** A video thumbnail. */
	public static void loadVideoImage(Context context, String url, ImageView view) {
		picture(context, url).into(view);
	}

	/** A poster with rounded corners. */
	public static void loadLiveFilletImage(Context context, String url, ImageView view) {
		picture(context, url).transform(new Round(false)).into(view);
	}

	/** A VR poster with rounded corners. */
	public static void loadVrFilletImage(Context context, String url, ImageView view) {
		picture(context, url).transform(new Round(false)).into(view);
	}

	/** A singer's picture with rounded corners. */
	public static void loadFilletImage(Context context, String url, ImageView view) {
		picture(context, url).transform(new Round(false)).into(view);
	}

	/**
	 * Picasso fetching with plain connections: its default downloader would install an HTTP
	 * response cache for every connection of the process.
	 */
	private static synchronized Picasso picasso(Context context) {
		if (picasso == null) {
			picasso = new Picasso.Builder(context.getApplicationContext()).downloader(new Downloader() {
				@Override
				public Response load(Uri uri, int networkPolicy) throws IOException {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					if (code >= 300) {
						conn.disconnect();
						throw new ResponseException(code + " " + conn.getResponseMessage(), networkPolicy, code);
					}
					return new Response(conn.getInputStream(), false, conn.getContentLength());
				}

				@Override
				public void shutdown() {
				}
			}).build();
		}
		return picasso;
	}

	private static RequestCreator picture(Context context, String url) {
		return picasso(context).load(url == null || url.length() == 0 ? null : url)
				.placeholder(new ColorDrawable(0xffdddddd));
	}

	private static RequestCreator avatar(Context context, String url) {
		return picasso(context).load(url == null || url.length() == 0 ? null : url)
				.placeholder(R.drawable.user_def_img).noFade();
	}

	/** Rounds the corners (a radius of 1/20 of the shorter side), or cuts the centre to a circle. */
	private static class Round implements Transformation {
		private final boolean circle;

		Round(boolean circle) {
			this.circle = circle;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			int w = circle ? size : source.getWidth(), h = circle ? size : source.getHeight();
			Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			if (circle) {
				Matrix m = new Matrix();
				m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
				shader.setLocalMatrix(m);
			}
			paint.setShader(shader);
			float r = circle ? size / 2f : size / 20f;
			new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
			source.recycle();
			return out;
		}

		@Override
		public String key() {
			return circle ? "circle" : "fillet";
		}
	}
}
