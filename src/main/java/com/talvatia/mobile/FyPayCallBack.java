/*
 * Receives quick-payment results: an error message for cases without a dialog, and completion with
 * response code, description and an extras bundle.
 */
package com.talvatia.mobile;

import android.os.Bundle;

public interface FyPayCallBack
{
	/**
	 * 对应不到弹框的情况的错误信息回调处理
	 * 
	 * @Description
	 * @param errorStr
	 */
	void onPayBackMessage(String errorStr);

	/**
	 * 支付完成以后回调
	 * 
	 * @Description
	 * @param rspCode
	 *            响应码
	 * @param rspDesc
	 *            响应描述
	 * @param bundle
	 *            拓展域
	 */
	void onPayComplete(String rspCode, String rspDesc, Bundle bundle);

}
