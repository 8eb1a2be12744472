package master.flame.danmaku.controller;

// Stand-in for DanmakuFlameMaster's danmaku view interface (ui.widget.DanmakuView implements it).

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

	interface OnDanmakuClickListener {
		/** All the danmakus under the tap. */
		void onDanmakuClick(IDanmakus danmakus);

		/** The newest danmaku under the tap. */
		void onDanmakuClick(BaseDanmaku latest);
	}

	void prepare(BaseDanmakuParser parser, DanmakuContext config);

	boolean isPrepared();

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);

	void setCallback(DrawHandler.Callback callback);

	void setOnDanmakuClickListener(OnDanmakuClickListener listener);

	void addDanmaku(BaseDanmaku item);

	void start();

	void pause();

	void resume();

	boolean isPaused();

	void release();

	void clearDanmakusOnScreen();

	long getCurrentTime();
}
