package master.flame.danmaku.danmaku.parser;

// Stand-in for DanmakuFlameMaster's data source: the loaded danmaku data handed to a parser.

public interface IDataSource<T> {

	T data();

	void release();
}
