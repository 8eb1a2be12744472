package master.flame.danmaku.danmaku.model;

// Stand-in for DanmakuFlameMaster's danmaku item (one bullet comment): its text, style and time on
// the danmaku clock; DanmakuFactory makes them by type.

public abstract class BaseDanmaku {

	public static final int TYPE_SCROLL_RL = 1;
	public static final int TYPE_FIX_BOTTOM = 4;
	public static final int TYPE_FIX_TOP = 5;

	/** Time on the danmaku clock, in ms, when it appears. */
	public long time;
	public CharSequence text;
	public int textColor;
	public int textShadowColor;
	public float textSize = -1;
	public int padding = 0;
	/** 1 for the user's own danmaku, which are always shown. */
	public byte priority = 0;
	public boolean isLive;
	public int userId = 0;
	/** Size of the drawn box, set when it is measured. */
	public float paintWidth = -1;
	public float paintHeight = -1;

	public abstract int getType();
}
