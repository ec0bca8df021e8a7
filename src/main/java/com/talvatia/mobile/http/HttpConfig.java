/*
 * A singleton that picks the server base URL. The release flag defaults to false, so requests go
 * to the test URL until setRelease(true).
 */
package com.talvatia.mobile.http;

public class HttpConfig
{
	/** 测试环境地址的设置名 */
	public static final String	KEY_TEST_URL	= "fypay.test.url";
	/** 正式环境地址的设置名 */
	public static final String	KEY_RELEASE_URL	= "fypay.release.url";

	private static HttpConfig	instance		= new HttpConfig();
	/** 是否正式环境 */
	private boolean				release;

	public static HttpConfig getInstance()
	{
		return instance;
	}

	public boolean isRelease()
	{
		return release;
	}

	public void setRelease(boolean release)
	{
		this.release = release;
	}

	/** 当前环境的服务器地址，以/结尾；默认是本机的替身服务器 */
	public String getUrl()
	{
		// System properties are read on each call, so changing them redirects the next request.
		// The action is appended directly, so a value must end with "/".
		if (release)
			return System.getProperty(KEY_RELEASE_URL, "http://localhost:8087/");
		return System.getProperty(KEY_TEST_URL, "http://localhost:8086/");
	}
}
