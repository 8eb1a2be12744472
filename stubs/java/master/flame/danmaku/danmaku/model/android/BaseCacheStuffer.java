package master.flame.danmaku.danmaku.model.android;

// Stand-in for DanmakuFlameMaster's cache stuffer: measures and draws one danmaku. Its Proxy is told
// before a danmaku is first drawn and when it leaves the screen.

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

	public static abstract class Proxy {

		public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

		public abstract void releaseResource(BaseDanmaku danmaku);
	}

	/** Sets danmaku.paintWidth and paintHeight for its text drawn with paint. */
	public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

	/** Draws the danmaku with its box's top left at (left, top); strokePaint is null without an outline. */
	public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
			TextPaint paint, Paint strokePaint);
}
