package master.flame.danmaku.danmaku.model.android;

// Stand-in for DanmakuFlameMaster's danmaku factory: makes an empty danmaku of a known type.

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	/** A danmaku of the type (scroll right-to-left, fixed top or bottom), or null for other types. */
	public BaseDanmaku createDanmaku(final int type) {
		if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP
				&& type != BaseDanmaku.TYPE_FIX_BOTTOM) {
			return null;
		}
		return new BaseDanmaku() {
			@Override
			public int getType() {
				return type;
			}
		};
	}
}
