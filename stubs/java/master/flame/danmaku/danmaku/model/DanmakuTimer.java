package master.flame.danmaku.danmaku.model;

// Stand-in for DanmakuFlameMaster's timer: the danmaku clock's current time in ms.

public class DanmakuTimer {

	public long currMillisecond;

	public long update(long curr) {
		long delta = curr - currMillisecond;
		currMillisecond = curr;
		return delta;
	}
}
