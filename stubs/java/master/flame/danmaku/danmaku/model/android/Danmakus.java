package master.flame.danmaku.danmaku.model.android;

// Stand-in for DanmakuFlameMaster's danmaku collection: the items kept in time order.

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

	private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

	/** Inserts after the items of the same or an earlier time. */
	@Override
	public synchronized boolean addItem(BaseDanmaku item) {
		int i = mItems.size();
		while (i > 0 && mItems.get(i - 1).time > item.time) {
			i--;
		}
		mItems.add(i, item);
		return true;
	}

	@Override
	public synchronized int size() {
		return mItems.size();
	}

	/** A copy of the items, in time order. */
	@Override
	public synchronized List<BaseDanmaku> getCollection() {
		return new ArrayList<BaseDanmaku>(mItems);
	}

	public synchronized void clear() {
		mItems.clear();
	}
}
