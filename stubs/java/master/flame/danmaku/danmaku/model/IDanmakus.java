package master.flame.danmaku.danmaku.model;

// Stand-in for DanmakuFlameMaster's danmaku collection interface.

import java.util.List;

public interface IDanmakus {

	boolean addItem(BaseDanmaku item);

	int size();

	/** The items ordered by time. */
	List<BaseDanmaku> getCollection();
}
