/*
 * Parses an XML stream of dic elements into BData records and collects them in the shared static
 * BdCache list. Control follows the pull events: START_DOCUMENT swaps in a new list, a dic start
 * creates the record, each known child tag fills one field from its text, and the dic end appends
 * the record. Callers read BdCache after parse returns.
 */
package com.dorsaza.ebp.bd;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullXml {
    /**
     * Replaced rather than cleared at the start of each parse, so a list reference taken before a
     * call keeps the old records.
     */
    static public List<BData> BdCache = new ArrayList<BData>();

    public static void parse(InputStream inputStream) throws Exception {
        BData bd = null;
        // 获取pull解析器实例
        XmlPullParser parser = Xml.newPullParser();
        // 直接给定解析编码
        parser.setInput(inputStream,"UTF-8");
        // 获取解析的事件类型
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                // 开始文档
                case XmlPullParser.START_DOCUMENT:
                    BdCache = new ArrayList<BData>();
                    break;
                // 开始节点
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("dic")) {
                        bd = new BData();
                    } else if (name.equals("key")) {
                        // For key, b0, b1, desc and time, next() moves onto the text event so
                        // getText returns the element content; these tags must sit inside a dic,
                        // the only span where bd is non-null.
                        eventType = parser.next();//重要提示：parser需要前进到下一个元素，类似stream中读一个字符之后要再向前进
                        bd.setKey(parser.getText());
                    } else if (name.equals("b0")) {
                        eventType = parser.next();//重要提示：parser需要前进到下一个元素，类似stream中读一个字符之后要再向前进
                        bd.setB0(parser.getText());
                    } else if (name.equals("b1")) {
                        eventType = parser.next();
                        bd.setB1(parser.getText());
                    } else if (name.equals("desc")) {
                        eventType = parser.next();
                        bd.setWho(parser.getText());
                    } else if (name.equals("time")) {
                        eventType = parser.next();
                        bd.setTime(parser.getText());
                    }
                    break;
                // 结束节点
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals("dic")) {
                        BdCache.add(bd);
                        bd = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }
}
