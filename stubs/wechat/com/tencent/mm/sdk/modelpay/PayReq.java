/*
 * 微信 SDK 的 PayReq 的替身：无仓库提供该包，这里只留 FyPay 设置的字段。
 */
package com.tencent.mm.sdk.modelpay;

/**
 * Only the public fields are kept here. WeChat's real PayReq also extends BaseReq and has
 * checkArgs, which this stub lacks.
 */
public class PayReq
{
	public String	appId;
	public String	partnerId;
	public String	prepayId;
	public String	nonceStr;
	public String	timeStamp;
	public String	packageValue;
	public String	sign;
	public String	extData;
}
