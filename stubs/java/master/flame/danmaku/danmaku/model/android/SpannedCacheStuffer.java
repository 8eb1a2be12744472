package master.flame.danmaku.danmaku.model.android;

// Stand-in for DanmakuFlameMaster's stuffer for styled (Spanned) text: lays the text out with a
// StaticLayout (so image spans show), then draws background, outline and text in that order.

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

	@Override
	public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
		StaticLayout layout = layout(danmaku, paint);
		danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
		danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
	}

	@Override
	public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
			TextPaint paint, Paint strokePaint) {
		drawBackground(danmaku, canvas, left, top);
		StaticLayout layout = layout(danmaku, paint);
		float x = left + danmaku.padding;
		float y = top + danmaku.padding;
		if (strokePaint != null) {
			for (int i = 0; i < layout.getLineCount(); i++) {
				String line = danmaku.text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
				drawStroke(danmaku, line, canvas, x, y + layout.getLineBaseline(i), strokePaint);
			}
		}
		canvas.save();
		canvas.translate(x, y);
		layout.draw(canvas);
		canvas.restore();
	}

	/** Draws behind the danmaku's box; nothing by default. */
	public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
	}

	/** Draws the outline of one line of text, top being its baseline. */
	public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
		canvas.drawText(lineText, left, top, paint);
	}

	private static StaticLayout layout(BaseDanmaku danmaku, TextPaint paint) {
		int width = (int) Math.ceil(Layout.getDesiredWidth(danmaku.text, paint));
		return new StaticLayout(danmaku.text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
	}
}
