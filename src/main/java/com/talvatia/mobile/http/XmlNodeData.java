/*
 * Flattens an XML reply into a map from tag name to that tag's text, ignoring nesting. A repeated
 * tag keeps its last text, and a parse error keeps whatever was read before it.
 */
package com.talvatia.mobile.http;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;

public class XmlNodeData
{
	/** 标签 -> 文本 */
	private HashMap<String, String>	nodes	= new HashMap<String, String>();

	/** 解析XML，不能解析的部分略去 */
	public XmlNodeData(String xml)
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				// Clearing the tag at END_TAG stops text after a closing tag, such as whitespace,
				// from being stored under that tag.
				if (event == XmlPullParser.START_TAG)
					tag = parser.getName();
				else if (event == XmlPullParser.TEXT && tag != null)
					nodes.put(tag, parser.getText());
				else if (event == XmlPullParser.END_TAG)
					tag = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** 取标签的文本，没有该标签时为"" */
	public String getText(String tag)
	{
		String text = nodes.get(tag);
		return text == null ? "" : text;
	}
}
