package master.flame.danmaku.danmaku.parser.android;

// Stand-in for DanmakuFlameMaster's Bilibili parser: reads the Bilibili danmaku XML,
// <i><d p="time,type,size,color,...">text</d>...</i> (time in seconds, color a decimal RGB), into
// danmakus. Items of an unknown type or with bad numbers are skipped; bad XML ends the parse there.

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.graphics.Color;
import android.util.Xml;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
			return result;
		}
		DanmakuFactory factory = mContext != null ? mContext.mDanmakuFactory : new DanmakuFactory();
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput((InputStream) mDataSource.data(), "UTF-8");
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "d".equals(xml.getName())) {
					String p = xml.getAttributeValue(null, "p");
					BaseDanmaku item = create(factory, p == null ? new String[0] : p.split(","), xml.nextText());
					if (item != null) {
						result.addItem(item);
					}
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return result;
	}

	private static BaseDanmaku create(DanmakuFactory factory, String[] p, String text) {
		if (p.length < 4) {
			return null;
		}
		try {
			// Types the factory does not build come back as null, so this parse skips them. The
			// library's Bilibili parser also builds the special type 7 (positioned text given as
			// JSON) and the left-to-right scroll type.
			BaseDanmaku item = factory.createDanmaku(Integer.parseInt(p[1].trim()));
			if (item != null) {
				item.time = (long) (Float.parseFloat(p[0]) * 1000);
				item.textSize = Float.parseFloat(p[2]);
				item.textColor = (int) (0xff000000L | Long.parseLong(p[3].trim()));
				item.textShadowColor = item.textColor == Color.BLACK ? Color.WHITE : Color.BLACK;
				item.text = text;
			}
			return item;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
