/*
 * Shows a simple alert whose only button just dismisses it, since the button has no listener.
 */
package com.talvatia.mobile.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils
{
	/** 弹出只有确定按钮的提示框 */
	public static void showDialog(Context context, String message)
	{
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}
}
