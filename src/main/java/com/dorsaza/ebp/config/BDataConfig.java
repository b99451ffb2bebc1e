/*
 * Loads key/value entries from an XML stream into a static list and looks them up by key. parse
 * must run before getData, since the list is only created when the parser reports the document
 * start. Each dic element becomes one BData filled from its key, b0, b1, desc and time children.
 * getData returns a key's b0/b1 pair and also keeps it in the shared bDing field.
 */
package com.dorsaza.ebp.config;

import android.util.Xml;

import com.dorsaza.ebp.bd.BData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BDataConfig {

	private static List<BData> listBData = null;
	public static String[] bDing = null;

	public static String[] getData(String key) {
		String[] rData = new String[2];
		key = key.toUpperCase();
		// Scans every entry without stopping, so with duplicate keys the last match wins; with no
		// match both slots stay null.
		for (BData bd : listBData) {
			if (bd.getKey().equals(key)) {
				rData[0] = bd.getB0();
				rData[1] = bd.getB1();
			}
		}
		bDing = rData;
		return rData;
	}

	public static void parse(InputStream is) throws Exception {

		/** 取得XmlPullParser解析器 */
		XmlPullParser parser = Xml.newPullParser();
		BData bd = null;
		/** 为Pull解析器设置输入流 */
		parser.setInput(is, "UTF-8");
		/** 产生第一个事件 */
		int eventType = parser.getEventType();
		/** 文档未结束循环继续 */
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:// 文档开始
				listBData = new ArrayList<BData>();
				break;
			case XmlPullParser.START_TAG:// 标签开始
				if (parser.getName().equals("dic")) {
					bd = new BData();
				} else if (parser.getName().equals("key")) {
					// next() moves onto the element's text so getText returns its content; the
					// loop's own next() then moves past it.
					eventType = parser.next();
					bd.setKey(parser.getText());
				} else if (parser.getName().equals("b0")) {
					eventType = parser.next();
					bd.setB0(parser.getText());
				} else if (parser.getName().equals("b1")) {
					eventType = parser.next();
					bd.setB1(parser.getText());
				} else if (parser.getName().equals("desc")) {
					eventType = parser.next();
					bd.setWho(parser.getText());
				} else if (parser.getName().equals("time")) {
					eventType = parser.next();
					bd.setTime(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:// 标签结束
				if (parser.getName().equals("dic")) {
					listBData.add(bd);
					bd = null;
				}
				break;
			}
			/** 进入下一个元素并触发相应事件 */
			eventType = parser.next();
		}
	}
}
