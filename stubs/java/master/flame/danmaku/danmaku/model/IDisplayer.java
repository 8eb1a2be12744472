package master.flame.danmaku.danmaku.model;

// Stand-in for DanmakuFlameMaster's displayer interface: the danmaku text styles.

public interface IDisplayer {

	/** Text drawn with an outline (stroke) of the given width. */
	int DANMAKU_STYLE_STROKEN = 2;
}
