/*
 * Paths for the installed payment pages.
 */
package com.talvatia.mobile.util;

import android.content.Context;

import java.io.File;

public class ZipUtil
{
	/** 支付页面所在的目录，以/结尾 */
	public static String getRootPath(Context context)
	{
		// The trailing slash lets callers append a page name directly.
		return context.getFilesDir().getAbsolutePath() + "/fypay/";
	}

	/** 文件是否存在 */
	public static boolean isExists(String path)
	{
		return new File(path).exists();
	}
}
