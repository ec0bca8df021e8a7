/*
 * Callback through which the WeChat order path returns its code, message and the PayReq it built.
 */
package com.talvatia.mobile.wxapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface FyWeChatPayCallBack
{
	/**
	 * 微信下单成功以后回调
	 * 
	 * @param rspCode
	 *            响应码
	 * @param rspDesc
	 *            响应描述
	 * @param req
	 *            交给微信的支付请求
	 */
	void onWeChatPayComplete(String rspCode, String rspDesc, PayReq req);
}
