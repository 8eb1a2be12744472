package master.flame.danmaku.ui.widget;

// Stand-in for DanmakuFlameMaster's danmaku view, a renderer without its drawing cache or worker
// thread: it keeps the danmakus its parser gives and those added, runs its own clock (ms) from
// start() or resume() until pause(), and as the clock reaches each danmaku reports it through the
// callback and draws it: scroll ones moving right to left, fixed ones centred at the top or
// bottom, each type in its own lines. A tap on drawn danmakus reports them to the click listener.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

	private static final long TICK = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Danmakus mDanmakus = new Danmakus();
	/** The line of each danmaku reported shown (-1: left out, no free line); main thread only. */
	private final Map<BaseDanmaku, Integer> mShown = new HashMap<BaseDanmaku, Integer>();
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DanmakuContext mContext = DanmakuContext.create();
	private DrawHandler.Callback mCallback;
	private OnDanmakuClickListener mClickListener;
	private List<BaseDanmaku> mPressed;
	private boolean mPrepared;
	private boolean mPaused = true;
	private boolean mFinished;
	private boolean mShowFps;
	private long mBaseTime;
	private long mBaseUptime;
	private long mClearedUpTo = Long.MIN_VALUE;
	private long mLastDraw;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			tick();
			if (!mPaused) {
				mHandler.postDelayed(this, TICK);
			}
		}
	};

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Takes the parser's danmakus; prepared() follows on the main thread. */
	@Override
	public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
		mContext = config;
		IDanmakus parsed = parser.setConfig(config).getDanmakus();
		for (BaseDanmaku item : parsed.getCollection()) {
			mDanmakus.addItem(item);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPrepared = true;
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	@Override
	public boolean isPrepared() {
		return mPrepared;
	}

	@Override
	public void showFPS(boolean show) {
		mShowFps = show;
	}

	/** This renderer draws each frame directly, with no bitmap cache to switch. */
	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
		mClickListener = listener;
	}

	/** May be called from any thread. With duplicate merging on, a text already on screen is dropped. */
	@Override
	public void addDanmaku(BaseDanmaku item) {
		if (mContext.duplicateMerging) {
			long now = getCurrentTime();
			for (BaseDanmaku d : mDanmakus.getCollection()) {
				if (isOnScreen(d, now) && String.valueOf(d.text).equals(String.valueOf(item.text))) {
					return;
				}
			}
		}
		mDanmakus.addItem(item);
		postInvalidate();
	}

	/** Starts the clock from 0, showing every danmaku again. */
	@Override
	public void start() {
		pause();
		mBaseTime = 0;
		mClearedUpTo = Long.MIN_VALUE;
		mShown.clear();
		mFinished = false;
		resume();
	}

	@Override
	public void pause() {
		if (!mPaused) {
			mBaseTime = getCurrentTime();
			mPaused = true;
			mHandler.removeCallbacks(mTick);
		}
	}

	@Override
	public void resume() {
		if (mPaused) {
			mBaseUptime = SystemClock.uptimeMillis();
			mPaused = false;
			mHandler.removeCallbacks(mTick);
			mHandler.post(mTick);
		}
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public void release() {
		pause();
		mHandler.removeCallbacksAndMessages(null);
		for (BaseDanmaku d : mShown.keySet()) {
			if (mContext.cacheStufferProxy != null) {
				mContext.cacheStufferProxy.releaseResource(d);
			}
		}
		mShown.clear();
		mDanmakus.clear();
		mPrepared = false;
		invalidate();
	}

	/** The danmakus on screen now leave it; later ones still come. */
	@Override
	public void clearDanmakusOnScreen() {
		mClearedUpTo = getCurrentTime();
		invalidate();
	}

	@Override
	public long getCurrentTime() {
		return mPaused ? mBaseTime : mBaseTime + SystemClock.uptimeMillis() - mBaseUptime;
	}

	/** The danmakus drawn now. */
	public IDanmakus getCurrentVisibleDanmakus() {
		Danmakus visible = new Danmakus();
		for (BaseDanmaku d : drawn(getCurrentTime())) {
			visible.addItem(d);
		}
		return visible;
	}

	private long duration(BaseDanmaku d) {
		return mContext.getDuration(d);
	}

	private boolean isOnScreen(BaseDanmaku d, long now) {
		return d.time > mClearedUpTo && d.time <= now && now < d.time + duration(d);
	}

	private List<BaseDanmaku> drawn(long now) {
		List<BaseDanmaku> list = new ArrayList<BaseDanmaku>();
		for (Map.Entry<BaseDanmaku, Integer> e : mShown.entrySet()) {
			if (e.getValue() >= 0 && isOnScreen(e.getKey(), now)) {
				list.add(e.getKey());
			}
		}
		return list;
	}

	/** Advances the timer, shows the danmakus the clock has reached and releases those gone. */
	private void tick() {
		long now = getCurrentTime();
		mTimer.update(now);
		if (mCallback != null) {
			mCallback.updateTimer(mTimer);
		}
		boolean pending = false;
		for (BaseDanmaku d : mDanmakus.getCollection()) {
			Integer line = mShown.get(d);
			if (line == null && isOnScreen(d, now)) {
				show(d, now);
			} else if (line != null && line >= 0 && !isOnScreen(d, now)) {
				mShown.put(d, -1);
				if (mContext.cacheStufferProxy != null) {
					mContext.cacheStufferProxy.releaseResource(d);
				}
			}
			pending |= d.time > now || isOnScreen(d, now);
		}
		if (!pending && !mFinished && !mShown.isEmpty()) {
			mFinished = true;
			if (mCallback != null) {
				mCallback.drawingFinished();
			}
		}
		invalidate();
	}

	/** Gives the danmaku the first free line of its type, or leaves it out if overlapping is prevented. */
	private void show(BaseDanmaku d, long now) {
		if (mContext.cacheStufferProxy != null) {
			mContext.cacheStufferProxy.prepareDrawing(d, false);
		}
		setPaints(d);
		mContext.cacheStuffer.measure(d, mPaint, false);
		Integer max = mContext.maximumLines.get(d.getType());
		int lines = max != null ? max : Math.max(1, (int) (getHeight() / d.paintHeight));
		boolean[] busy = new boolean[lines];
		for (BaseDanmaku other : drawn(now)) {
			int line = mShown.get(other);
			if (other.getType() == d.getType() && line < lines
					&& (d.getType() != BaseDanmaku.TYPE_SCROLL_RL || left(other, now) + other.paintWidth > getWidth())) {
				busy[line] = true;
			}
		}
		int line = 0;
		while (line < lines && busy[line]) {
			line++;
		}
		if (line == lines) {
			Boolean prevent = mContext.overlappingPrevented.get(d.getType());
			line = prevent != null && prevent && d.priority == 0 ? -1 : mShown.size() % lines;
		}
		mShown.put(d, line);
		mFinished = false;
		if (line >= 0 && mCallback != null) {
			mCallback.danmakuShown(d);
		}
	}

	private void setPaints(BaseDanmaku d) {
		float size = d.textSize > 0 ? d.textSize : 16 * getResources().getDisplayMetrics().scaledDensity;
		mPaint.setTextSize(size * mContext.scaleTextSize);
		mPaint.setColor(d.textColor);
		mStrokePaint.setTextSize(mPaint.getTextSize());
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(mContext.styleValue);
		mStrokePaint.setColor(d.textShadowColor);
	}

	private float left(BaseDanmaku d, long now) {
		if (d.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
			return getWidth() - (getWidth() + d.paintWidth) * (now - d.time) / duration(d);
		}
		return (getWidth() - d.paintWidth) / 2;
	}

	private float top(BaseDanmaku d) {
		int line = mShown.get(d);
		return d.getType() == BaseDanmaku.TYPE_FIX_BOTTOM ? getHeight() - (line + 1) * d.paintHeight : line * d.paintHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = getCurrentTime();
		List<BaseDanmaku> drawn = drawn(now);
		for (BaseDanmaku d : drawn) {
			setPaints(d);
			mContext.cacheStuffer.drawDanmaku(d, canvas, left(d, now), top(d), mPaint,
					mContext.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN ? mStrokePaint : null);
		}
		long uptime = SystemClock.uptimeMillis();
		if (mShowFps && uptime > mLastDraw) {
			mPaint.setColor(Color.RED);
			canvas.drawText("fps " + 1000 / (uptime - mLastDraw), 10, getHeight() - 10, mPaint);
		}
		mLastDraw = uptime;
		if (!mPaused && !drawn.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}

	/** A tap on drawn danmakus goes to the click listener; other touches pass to the views below. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long now = getCurrentTime();
			mPressed = new ArrayList<BaseDanmaku>();
			for (BaseDanmaku d : drawn(now)) {
				float left = left(d, now);
				float top = top(d);
				if (event.getX() >= left && event.getX() < left + d.paintWidth
						&& event.getY() >= top && event.getY() < top + d.paintHeight) {
					mPressed.add(d);
				}
			}
			return mClickListener != null && !mPressed.isEmpty();
		}
		if (event.getAction() == MotionEvent.ACTION_UP && mPressed != null && !mPressed.isEmpty()) {
			Danmakus hits = new Danmakus();
			for (BaseDanmaku d : mPressed) {
				hits.addItem(d);
			}
			mClickListener.onDanmakuClick(hits);
			mClickListener.onDanmakuClick(hits.getCollection().get(hits.size() - 1));
			mPressed = null;
			return true;
		}
		return false;
	}
}
