/*
 * Holds an HTTP status and text; status 0 marks a request that was never sent. getXml parses the
 * text again on every call.
 */
package com.talvatia.mobile.http;

public class HttpResponse
{
	/** HTTP 状态码 */
	private int		httpStatus;
	/** 返回的原文或错误信息 */
	private String	text;

	public HttpResponse(int httpStatus, String text)
	{
		this.httpStatus = httpStatus;
		this.text = text;
	}

	public int getHttpStatus()
	{
		return httpStatus;
	}

	public String getText()
	{
		return text;
	}

	public XmlNodeData getXml()
	{
		return new XmlNodeData(text);
	}
}
