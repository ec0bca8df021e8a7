/*
 * A process-wide singleton whose user ID and card number are copied from a MchantMsgBean by init
 * and later read by the web page bridge. Both values are null until init runs.
 */
package com.talvatia.mobile.bean;

/** 当前商户用户的卡，供卡管理页面读取 */
public class OrderBean
{
	private static OrderBean	instance	= new OrderBean();
	/** 商户用户号 */
	private String				userId;
	/** 银行卡号 */
	private String				cardNo;

	public static OrderBean getInstance()
	{
		return instance;
	}

	public void init(MchantMsgBean msgBean)
	{
		// Each call overwrites both values, so the latest order's user and card win.
		userId = msgBean.getUserId();
		cardNo = msgBean.getCardNo();
	}

	public String getUserId()
	{
		return userId;
	}

	public String getCardNo()
	{
		return cardNo;
	}
}
