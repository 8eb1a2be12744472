package master.flame.danmaku.danmaku.model.android;

// Stand-in for DanmakuFlameMaster's configuration: text style, scroll speed, text scale, lines per
// type, overlap and duplicate rules, and the stuffer that measures and draws each danmaku.

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {

	public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

	public int danmakuStyle = -1;
	public float styleValue;
	public boolean duplicateMerging;
	public float scrollSpeedFactor = 1.0f;
	public float scaleTextSize = 1.0f;
	public BaseCacheStuffer cacheStuffer = new SpannedCacheStuffer();
	public BaseCacheStuffer.Proxy cacheStufferProxy;
	public Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
	public Map<Integer, Boolean> overlappingPrevented = new HashMap<Integer, Boolean>();

	public static DanmakuContext create() {
		return new DanmakuContext();
	}

	/** style is an IDisplayer style; values[0] its width (e.g. the stroke width). */
	public DanmakuContext setDanmakuStyle(int style, float... values) {
		danmakuStyle = style;
		styleValue = values.length > 0 ? values[0] : 0;
		return this;
	}

	/** With merging on, a danmaku with the same text as one still on screen is dropped. */
	public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
		duplicateMerging = enabled;
		return this;
	}

	/** Scroll danmaku stay on screen DURATION times this. */
	public DanmakuContext setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuContext setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
		cacheStuffer = stuffer;
		cacheStufferProxy = proxy;
		return this;
	}

	/** Per danmaku type, how many lines it may use. */
	public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
		maximumLines = pairs;
		return this;
	}

	/** Per danmaku type, whether a danmaku that finds no free line is left out rather than overlapping. */
	public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
		overlappingPrevented = pairs;
		return this;
	}

	/** How long (ms) a danmaku stays on screen. */
	public long getDuration(BaseDanmaku danmaku) {
		long duration = 3800;
		return danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL ? (long) (duration * scrollSpeedFactor) : duration;
	}
}
