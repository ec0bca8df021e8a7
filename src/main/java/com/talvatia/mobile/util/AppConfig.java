/*
 * The field is public, static and non-final, so callers may assign it at runtime.
 */
package com.talvatia.mobile.util;

public class AppConfig
{
	/** 应用在微信开放平台的AppID，作为REM2送出 */
	public static String	appid	= "YOUR_WX_APPID";
}
