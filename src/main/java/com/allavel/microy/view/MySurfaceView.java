/*
 * Transparent surface for gift effects, layered above the window. A java.util.Timer calls a draw
 * method on its own thread every 100 ms: startSpecTimer draws a gift image at points read from an
 * XML resource, and startHHTimer draws a centered image. surfaceCreated and surfaceDestroyed
 * toggle surfaceReady, which drawSpec, drawHH and draw check before locking the canvas. Destroying
 * the surface also cancels the timer.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.allavel.huoxiu.R;
import com.allavel.model.Resources;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private boolean surfaceReady = false;

	/**
	 * Effect positions filled by readTargetPoints; the array length is the number of point tags
	 * counted in a first pass.
	 */
	private Point[] targetPoints;
	private Point[] aniPoints;

	/**
	 * Timer and task of the running effect; null before any start call and after stopHHTimer.
	 */
	private Timer timer = null;
	private TimerTask task;

	private Paint paint = new Paint();

	private String gresid;
	private String hhresid;
	private int current_degress;

	public MySurfaceView(Context context) {
		super(context);

		paint.setAntiAlias(true);

		getHolder().addCallback(this);
		// Putting the surface on top with a translucent format lets cleared pixels show the views
		// behind, so only the drawn bitmaps appear.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint.setAntiAlias(true);

		getHolder().addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * 清空屏幕
	 */
	public void clear() {
		Canvas mCanvas = getHolder().lockCanvas();
		if (mCanvas != null) {
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			getHolder().unlockCanvasAndPost(mCanvas);
		}
	}

	/**
	 * 获取Demo XML点的数量
	 * 
	 * @param resid
	 *            XML id
	 * @return 点的数量
	 */
	private int getTargetPointsLength(int resid) {
		// Counts point start tags so readTargetPoints can size its array. An IOException or
		// XmlPullParserException ends the scan, and the method returns the count reached so far.
		int totalPoint = 0;
		try {
			XmlResourceParser parser = getResources().getXml(resid);
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodename = parser.getName();
				try {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("point".equals(nodename)) {
							totalPoint++;
						}
						break;
					}
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return totalPoint;
	}

	/**
	 * 读取XML中的点
	 * 
	 * @param resid
	 *            XML id
	 * @return 点的数量
	 */
	private int readTargetPoints(int resid) {
		int pCount = 0;
		// Reads the same resource twice: the first pass sizes the array and the second fills it,
		// taking attribute 0 as x and attribute 1 as y.
		targetPoints = new Point[getTargetPointsLength(resid)];
		try {
			XmlResourceParser parser = getResources().getXml(resid);
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodename = parser.getName();
				try {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("point".equals(nodename)) {
							targetPoints[pCount] = new Point(
									Integer.parseInt(parser.getAttributeValue(0)),
									Integer.parseInt(parser.getAttributeValue(1)));
							pCount++;
						}
						break;
					}
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return pCount;
	}

	/**
	 * 画礼品特效
	 * 
	 * @param resid
	 *            资源地址
	 */
	public void drawSpec(String resid) {
		if (surfaceReady) {
			Canvas mCanvas = getHolder().lockCanvas();
			if (mCanvas != null) {
				mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// Each point gets the bitmap with a probability of about one half, so the set of
				// lit points changes on every tick.
				for (int i = 0; i < targetPoints.length; i++) {
					if (Math.random() > 0.5) {
						Bitmap bmp = Resources.getBitmapFromURL(resid);
						mCanvas.drawBitmap(bmp, targetPoints[i].x, targetPoints[i].y, paint);
					}
				}
				getHolder().unlockCanvasAndPost(mCanvas);
			}
		}
	}

	/**
	 * 画礼物hh
	 * 
	 * @param resurl
	 */
	public void drawHH(String resurl, int degress) {
		if (surfaceReady) {
			Canvas mCanvas = getHolder().lockCanvas();
			if (mCanvas != null) {

				mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				paint.setColor(Color.WHITE);

				int cWidth = this.getWidth();
				int cHeight = this.getHeight();

				// The background appears in about half the frames. Both bitmaps are centered, so
				// in a 720 px wide view a 200 px bitmap lands at x = 360 - 100 = 260.
				Bitmap bmpbg = BitmapFactory.decodeResource(getResources(), R.drawable.hhgiftbg);
				if (Math.random() > 0.5) {
					mCanvas.drawBitmap(bmpbg, cWidth / 2 - bmpbg.getWidth() / 2, cHeight / 2
							- bmpbg.getHeight() / 2, paint);
				}

				Bitmap bmp = Resources.getBitmapFromURL(resurl);
				mCanvas.drawBitmap(bmp, cWidth / 2 - bmp.getWidth() / 2, cHeight / 2
						- bmp.getHeight() / 2, paint);

				getHolder().unlockCanvasAndPost(mCanvas);
			}
		}
	}

	/**
	 * 开始按XML中的点画礼品特效
	 * 
	 * @param xmlid
	 *            XML id
	 * @param _gresid
	 *            礼品的资源地址
	 */
	public void startSpecTimer(int xmlid, String _gresid) {
		this.gresid = _gresid;
		// 读取XML中的点
		readTargetPoints(xmlid);

		// Each start method first stops the timer still running, so only one draws at a time.
		stopHHTimer();
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				drawSpec(gresid);
			}
		};
		// The first run comes after 100 ms, then one every 100 ms, on the Timer thread rather than
		// the UI thread.
		timer.schedule(task, 100, 100);
	}

	public void startHHTimer(String _hhresid) {
		this.hhresid = _hhresid;
		this.current_degress = 0;
		stopHHTimer();
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// The degree value passed grows by 10 on each tick: 10 on the first run, 20 on the
				// next.
				drawHH(hhresid, current_degress += 10);
			}
		};
		timer.schedule(task, 100, 100);
	}

	public void stopHHTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Scatters num copies of the bitmap at random spots that keep each copy inside the view. The
	 * view must be wider and taller than the bitmap, because randRand hands its max to
	 * Random.nextInt, which throws for zero or below.
	 */
	public void draw(String resid, int num) {
		if (surfaceReady) {
			Canvas mCanvas = getHolder().lockCanvas();
			if (mCanvas != null) {
				mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				paint.setColor(Color.WHITE);

				int cWidth = this.getWidth();
				int cHeight = this.getHeight();

				for (int i = 0; i < num; i++) {
					Bitmap bmp = Resources.getBitmapFromURL(resid);
					mCanvas.drawBitmap(bmp, randRand(0, cWidth - bmp.getWidth()),
							randRand(0, cHeight - bmp.getHeight()), paint);
				}
				getHolder().unlockCanvasAndPost(mCanvas);
			}
		}
	}

	/**
	 * 返回min到max间的随机值
	 * 
	 * @param min
	 * @param max
	 * @return 随机值
	 */
	private int randRand(int min, int max) {
		Random random = new Random();
		// With min 0, as draw passes it, randRand(0, 500) takes nextInt(500), which gives 0 to
		// 499; % 501 leaves that unchanged, so the result is 0 to 499.
		return random.nextInt(max) % (max - min + 1) + min;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag and stopping the timer keeps later ticks from locking a canvas on the
		// destroyed surface.
		surfaceReady = false;
		stopHHTimer();
	}

}
