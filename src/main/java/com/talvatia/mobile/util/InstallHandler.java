/*
 * Installs the payment HTML pages from assets into the root directory on first start and checks
 * that they are present on later starts. The result is a shared static flag: "0" when the pages
 * can be used, "2" when they cannot.
 */
package com.talvatia.mobile.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallHandler
{
	/** 支付页面 */
	private static final String[]	PAGES		= { "card_setup_debit.html", "card_manager.html" };
	/** "2"：已装的支付页面不能用 */
	private static String			UPDATE_FLAG	= "0";

	public static String getUPDATE_FLAG()
	{
		return UPDATE_FLAG;
	}

	/** 首次启动：把支付页面从assets装到根目录 */
	public static void firstInit(Context context)
	{
		String root = ZipUtil.getRootPath(context);
		try
		{
			// The result of mkdirs is ignored; if the directory cannot be made, FileOutputStream
			// throws and the flag becomes "2". Pages copied before the failure stay on disk.
			new File(root).mkdirs();
			for (String page : PAGES)
			{
				try (InputStream in = context.getAssets().open(page); OutputStream out = new FileOutputStream(root + page))
				{
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;)
						out.write(buffer, 0, n);
				}
			}
			UPDATE_FLAG = "0";
		}
		catch (IOException e)
		{
			e.printStackTrace();
			UPDATE_FLAG = "2";
		}
	}

	/** 再次启动：支付页面都在根目录才能用 */
	public static void unfirstInit(Context context)
	{
		// The flag is reset first, so a page restored since the last check clears an earlier "2".
		UPDATE_FLAG = "0";
		for (String page : PAGES)
		{
			if (!ZipUtil.isExists(ZipUtil.getRootPath(context) + page))
				UPDATE_FLAG = "2";
		}
	}
}
