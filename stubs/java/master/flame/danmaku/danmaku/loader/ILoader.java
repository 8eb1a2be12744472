package master.flame.danmaku.danmaku.loader;

// Stand-in for DanmakuFlameMaster's loader interface: reads danmaku data for a parser.

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

	void load(InputStream in) throws IllegalDataException;

	IDataSource<?> getDataSource();
}
