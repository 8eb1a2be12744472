package master.flame.danmaku.controller;

// Stand-in for DanmakuFlameMaster's draw handler: here only its callback interface, through which
// the danmaku view reports.

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		/** The danmakus are parsed; the view starts on start() or resume(). */
		void prepared();

		void updateTimer(DanmakuTimer timer);

		void danmakuShown(BaseDanmaku danmaku);

		/** Every danmaku has been shown and left the screen. */
		void drawingFinished();
	}
}
