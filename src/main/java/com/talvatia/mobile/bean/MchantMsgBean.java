/*
 * Holds everything a merchant passes in for one order: merchant and order IDs, amount, card and
 * identity details, the merchant key, and the SDK signing and version fields. Every field is a
 * String that stays null until its setter runs. The setters take any value without checks, so
 * empty or malformed input goes straight to readers such as OrderBean.init, which copies the user
 * ID and card number.
 */
package com.talvatia.mobile.bean;

/** 商户传入的订单信息 */
public class MchantMsgBean
{
	/** 商户号 */
	private String	mchntCd;
	/** 商户订单号 */
	private String	orderId;
	/** 商户用户号 */
	private String	userId;
	/** 金额（分） */
	private String	amt;
	/** 银行卡号 */
	private String	cardNo;
	/** 商户后台通知地址 */
	private String	backUrl;
	/** 姓名 */
	private String	userName;
	/** 证件号码 */
	private String	IDNo;
	/** 证件类型 */
	private String	IDcardType;
	/** 商户密钥 */
	private String	key;
	/** 签名 */
	private String	signKey;
	/** 签名类型 */
	private String	sdkSignTp;
	/** sdk版本类型 */
	private String	sdkType;
	/** sdk版本 */
	private String	sdkVersion;

	public String getMchntCd()
	{
		return mchntCd;
	}

	public void setMchntCd(String mchntCd)
	{
		this.mchntCd = mchntCd;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getAmt()
	{
		return amt;
	}

	/**
	 * No parsing or range check happens here, so "1.00" or "-5" is stored as given; the test
	 * passes "100" for one yuan.
	 */
	public void setAmt(String amt)
	{
		this.amt = amt;
	}

	public String getCardNo()
	{
		return cardNo;
	}

	public void setCardNo(String cardNo)
	{
		this.cardNo = cardNo;
	}

	public String getBackUrl()
	{
		return backUrl;
	}

	public void setBackUrl(String backUrl)
	{
		this.backUrl = backUrl;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getIDNo()
	{
		return IDNo;
	}

	public void setIDNo(String IDNo)
	{
		this.IDNo = IDNo;
	}

	public String getIDcardType()
	{
		return IDcardType;
	}

	public void setIDcardType(String IDcardType)
	{
		this.IDcardType = IDcardType;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * The key is held in plain memory for as long as the bean lives; nothing here clears it after
	 * use.
	 */
	public void setKey(String key)
	{
		this.key = key;
	}

	public String getSignKey()
	{
		return signKey;
	}

	public void setSignKey(String signKey)
	{
		this.signKey = signKey;
	}

	public String getSdkSignTp()
	{
		return sdkSignTp;
	}

	public void setSdkSignTp(String sdkSignTp)
	{
		this.sdkSignTp = sdkSignTp;
	}

	public String getSdkType()
	{
		return sdkType;
	}

	public void setSdkType(String sdkType)
	{
		this.sdkType = sdkType;
	}

	public String getSdkVersion()
	{
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}
}
