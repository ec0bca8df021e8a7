/*
 * Acts as the singleton entry point for three flows: opening a local card-management page, a quick
 * card payment, and a WeChat payment. Quick pay signs the merchant bean's fields with MD5 and
 * posts them. It then checks the signature on the XML reply, merges reply fields with cached
 * request fields, and opens FyWebActivity on a local HTML page, which can read the merged order
 * through getOrderInfo. The WeChat path posts bundle values and hands a filled PayReq to its
 * callback. Both payment methods return a status code once the request is issued, and outcomes
 * appear through callbacks or dialogs.
 */
package com.talvatia.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talvatia.mobile.activity.FyWebActivity;
import com.talvatia.mobile.bean.MchantMsgBean;
import com.talvatia.mobile.bean.OrderBean;
import com.talvatia.mobile.http.HttpClient;
import com.talvatia.mobile.http.HttpConfig;
import com.talvatia.mobile.http.HttpInterface;
import com.talvatia.mobile.http.HttpResponse;
import com.talvatia.mobile.http.XmlNodeData;
import com.talvatia.mobile.util.AppConfig;
import com.talvatia.mobile.util.DialogUtils;
import com.talvatia.mobile.util.EncryptUtils;
import com.talvatia.mobile.util.InstallHandler;
import com.talvatia.mobile.util.MD5UtilString;
import com.talvatia.mobile.util.ZipUtil;
import com.talvatia.mobile.wxapi.FyWeChatPayCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class FyPay
{
	/** 请求的key */
	public static final String	KEY									= "key";
	/** 用户号 */
	public static final String	KEY_USER_ID							= "userId";
	/** 订单号 */
	public static final String	KEY_ORDER_NO						= "orderNo";
	/** 商户订单号 */
	public static final String	KEY_MCHNTORDERID					= "mchntOrderId";
	/** 金额 */
	public static final String	KEY_ACTUAL_MONEY					= "actualMoney";
	/** 商户号 */
	public static final String	KEY_MCHNT_CD						= "mchntCd";
	/** 版本 */
	public static final String	KEY_VERSION							= "version";
	/** 卡号 */
	public static final String	KEY_CARD_NO							= "cardNo";
	/** 支付类型 */
	public static final String	KEY_PAY_TYPE						= "payType";
	/** 银行卡类型 */
	public static final String	KEY_BANKE_CARD_TYPE					= "cardType";
	/** 身份证号 */
	public static final String	KEY_ID_CARD							= "idcard";
	/** 姓名 */
	public static final String	KEY_ACC_NAME						= "accname";
	/** 银行名字 */
	public static final String	KEY_BANK_NAME						= "bankname";
	/** 身份证类别码 */
	public static final String	KEY_ID_TYPE							= "idCardType";
	/** 安全校验码 */
	public static final String	KEY_MAC								= "mac";
	/** 预留手机号码 */
	public static final String	KEY_MOB_IN_BANK						= "mobinbank";
	/** 商户订单号 */
	public static final String	KEY_MCHNT_ORDER_NO					= "mchntOrderNo";
	/** fy 微信用户号 */
	public static final String	KEY_MCHNT_USER_ID					= "mchnt_user_id";
	/** fy 微信交易类型 */
	public static final String	KEY_TYPE							= "type";
	/** fy 微信后台通知地址 */
	public static final String	KEY_BACKURL							= "back_url";
	/** fy 微信签名 */
	public static final String	KEY_SIGN							= "sign";

	/** CODE 响应码 */
	public static final String	RSP_KEY_CODE						= "rsp_key_code";

	/** Desc 响应描述 */
	public static final String	RSP_KEY_DESC						= "rsp_key_desc";

	/** 用户取消支付 */
	public static final String	RSP_CODE_CANCEL						= "0001";

	/** 用户取消支付的描述 */
	public static final String	RSP_DESC_CANCEL						= "用户取消支付";
	/** 支付成功 */
	public static final String	RSP_CODE_SUCCESS					= "0000";
	/** 支付成功的描述 */
	public static final String	RSP_DESC_SUCCESS					= " 支付成功";
	/** 正确 */
	public static final int		PAY_STATUS_OK						= 0;
	/** 参数非法 */
	public static final int		PAY_STATUS_PARAM_INVALID			= 1;
	/** 回调非法 */
	public static final int		PAY_STATUS_CALLBACK_INVALID			= 2;
	/** 需要更新 */
	public static final int		PAY_STATUS_UPDATE					= 3;
	/** 回调接口 */
	public static FyPayCallBack	fyPayCallBack;
	/** 上下文环境 */
	private Context				mContext;

	/** 实例对象 */
	private static FyPay		instance;
	/** XML对象 */
	private XmlNodeData			mXmlNodeData;
	/**************************************/
	/** 版本 */
	private String				version;
	/** 商户号 */
	private String				mchntCd;
	/** 订单号 */
	private String				orderNo;
	/** 商户订单号 */
	private String				mchntOrderId;
	/** 用户号（客户号） */
	private String				userId;
	/** 姓名 */
	private String				name;
	/** 卡号 */
	private String				cardno;
	/** 卡类型 */
	private String				cardType;
	/** 身份证号码 */
	private String				idCard;
	/** 证件类型 */
	private String				idcardtype;
	/** 支付类型 */
	private String				paytype;
	/** 是否正式环境 */
	private String				misRelease;
	/** 银行名字 */
	private String				bankname;
	/**************************************/
	/** 证件类型 */
	private String				midcardtype;
	/** 金额 */
	private String				mmoney;
	/** 姓名 */
	private String				mname;
	/** 身份证号码 */
	private String				midCard;
	/** 卡号 */
	private String				mcardno;
	/** 金额 */
	private String				money;
	/**************************************/
	private Bundle				mBundles;
	/**微信回调接口*/
	public static FyWeChatPayCallBack    fyWeChatPayCallBack;
	/**************************************/
	/** 初始化 */
	private static synchronized void syncInit()
	{
		// Rechecks under the class lock so that first calls racing through getInstance create only
		// one instance.
		if (instance == null)
			instance = new FyPay();
	}

	/**
	 * @Description 创建单例
	 */
	public static FyPay getInstance()
	{
		// Fast path without locking; syncInit takes the lock only while no instance exists yet.
		if (instance == null)
			syncInit();
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(Context context)
	{
		// Whether the extracted card_setup_debit.html exists under the root path decides between
		// InstallHandler.firstInit (absent) and unfirstInit (present).
		String result = ZipUtil.getRootPath(context) + "card_setup_debit.html";
		if (!ZipUtil.isExists(result))
			InstallHandler.firstInit(context);
		else
			InstallHandler.unfirstInit(context);
	}

	/**
	 * 跳到卡管理界面
	 * 
	 * @Description
	 * @param context
	 * @param msgBean
	 * @return
	 */
	public static int toCardManager(Context context, MchantMsgBean msgBean)
	{
		return getInstance().executeCardManager(context, msgBean);
	}

	/**
	 * 无密支付
	 * 
	 * @Description
	 * @param context
	 * @param msgBean
	 * @param callBack
	 * @return
	 */
	public static int pay(Context context, MchantMsgBean msgBean, FyPayCallBack callBack)
	{
		// Returns a PAY_STATUS_* code; the payment outcome is reported later by the response
		// handlers in executePay.
		return getInstance().executePay(context, msgBean, callBack);
	}

	/**
	 * 微信支付
	 * 
	 * @Description
	 * @param context
	 * @param bundle
	 * @param callBack
	 * @return
	 */
	public static int WeChatPay(Context context, Bundle bundle, FyWeChatPayCallBack callBack)
	{
		return getInstance().executeWeChatPay(context, bundle, callBack);

	}
	/**
	 * 微信支付
	 * 
	 * 1 验证入参是否合法 2 拼参array 3 Http请求-Post 4 成功后把支付请求交给回调
	 */
	private int executeWeChatPay(final Context cxt, Bundle bundle, final FyWeChatPayCallBack callBack)
	{
		// Kept on the singleton because the response handlers show their dialogs with it; each new
		// call replaces it.
		mContext = cxt;
		// The callback is checked before the bundle, so a call with both null returns
		// PAY_STATUS_CALLBACK_INVALID.
		if (callBack == null)
			return PAY_STATUS_CALLBACK_INVALID;
		if (bundle == null)
			return PAY_STATUS_PARAM_INVALID;
		HashMap<String, String> array = new HashMap<String, String>();
		// Request field names are uppercase while the bundle is read with the KEY_* constants; a
		// key absent from the bundle becomes a null map value.
		array.put("MCHNTCD", bundle.getString(KEY_MCHNT_CD));
		array.put("VERSION", bundle.getString(KEY_VERSION));
		array.put("AMT", bundle.getString(KEY_ACTUAL_MONEY));
		array.put("MCHNTORDERID", bundle.getString(KEY_MCHNT_ORDER_NO));
		array.put("USERID", bundle.getString(KEY_MCHNT_USER_ID));
		array.put("TYPE", bundle.getString(KEY_TYPE));
		array.put("BACKURL", bundle.getString(KEY_BACKURL));
		array.put("SIGN", bundle.getString(KEY_SIGN));
		// 取一个八位随机数
		int random = 0;
		// Redraws until the value has eight digits: Math.random() * 100000000 yields 0 to
		// 99999999, and a draw such as 4321 is below 10000000 and repeats, so REM always lies in
		// 10000000..99999999.
		while (random < 10000000)
		{
			random = (int) (Math.random() * 100000000);
		}
		array.put("REM", random + "");
		array.put("REM1", "1.5");
		// REM2 carries the app id from AppConfig, and REM1 is a fixed string shared with the
		// quick-pay request.
		array.put("REM2", AppConfig.appid);
        array.put("LOGOTP", bundle.getString(KEY_PAY_TYPE));
        Log.i("wyl", "微信支付请求的数据:" + array.toString());
		// The handlers below report the outcome; the PAY_STATUS_OK returned at the end does not
		// depend on them.
		HttpClient.getXMLWithPostUrl("h5pay/sdkAction.pay", array, new HttpInterface()
		{
			@Override
			public void requestSuccess(HttpResponse responseData)
			{
				XmlNodeData xml = responseData.getXml();
				String rspCode = xml.getText("RESPONSECODE");
				String rspDesc = xml.getText("RESPONSEMSG");
				// A null or empty RESPONSECODE is treated as a malformed reply and shown as a
				// generic dialog; no failure path here calls the callback.
				if (!"".equals(rspCode) && rspCode != null)
				{
					if (RSP_CODE_SUCCESS.equals(rspCode))
					{
						// Only on code 0000 are SESSION_ID and the SDK_* reply fields copied into
						// a PayReq and passed to the callback; this method does not submit it to
						// WeChat itself.
						PayReq req = new PayReq();
						req.appId = xml.getText("SDK_APPID");
						req.partnerId = xml.getText("SDK_PARTNERID");
						req.prepayId = xml.getText("SESSION_ID");
						req.nonceStr = xml.getText("SDK_NONCESTR");
						req.timeStamp = xml.getText("SDK_TIMESTAMP");
						req.packageValue = xml.getText("SDK_PACKAGE");
						req.sign = xml.getText("SDK_PAYSIGN");
						req.extData = "app data"; // optional
						Log.i("wyl", "requestSuccess rspCode==" + rspCode);
						callBack.onWeChatPayComplete(rspCode, rspDesc, req);
						return;
					}
					else
					{
						// Without a message a generic dialog appears; otherwise the code is
						// appended, so message M with code 1002 shows as "M|1002".
						if ("".equals(rspDesc) || rspDesc == null)
						{
							DialogUtils.showDialog(mContext, "返回数据异常");
						}
						else
						{
							DialogUtils.showDialog(mContext, rspDesc + "|" + rspCode);
						}
					}
				}
				else
				{
					DialogUtils.showDialog(mContext, "返回数据异常");
				}
			}

			@Override
			public void requestFailed(HttpResponse responseData)
			{
				// Transport and execution failures only show a dialog and log the response text.
				DialogUtils.showDialog(mContext, "请求发送失败，请重试！");
				Log.i("wyl", "requestFailed =" + responseData.getText());
			}

			@Override
			public void executeFailed(HttpResponse responseData)
			{
				Log.i("wyl", "executeFailed" + responseData.getText());
				DialogUtils.showDialog(mContext, "请求失败!");
			}
		});
		return PAY_STATUS_OK;
	}

	/**
	 * 跳到卡管理界面
	 * 
	 * @Description
	 * @param context
	 * @param msgBean
	 * @return
	 */
	private int executeCardManager(Context context, MchantMsgBean msgBean)
	{
		// An update flag of "2" returns PAY_STATUS_UPDATE before OrderBean is touched or any page
		// opens.
		if ("2".equals(InstallHandler.getUPDATE_FLAG()))
		{
			return PAY_STATUS_UPDATE;
		}
		else
		{
			// The merchant data goes into the OrderBean singleton before the activity starts.
			OrderBean.getInstance().init(msgBean);
			Intent intent = new Intent();
			intent.setAction("com.talvatia.mobile.action_pay");
			String result = ZipUtil.getRootPath(context) + "card_manager.html";
			result = "file:///" + result;
			intent.putExtra("key_url", result);
			// NEW_TASK is required because the given context may not be an Activity; the file URL
			// travels in the key_url extra.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, FyWebActivity.class);
			context.startActivity(intent);
			return PAY_STATUS_OK;
		}
	}

	/**
	 * 快捷支付
	 * 
	 * 1 验证入参是否合法 2 拼参array 3 Http请求-Post 4 验签 5 打开支付页面
	 */
	private int executePay(final Context context, MchantMsgBean msgBean, FyPayCallBack callBack)
	{
		mContext = context;
		// Same update gate as the card manager, checked before the callback, so a pending update
		// wins over a null callback.
		if ("2".equals(InstallHandler.getUPDATE_FLAG()))
		{
			return PAY_STATUS_UPDATE;
		}
		else
		{
			if (callBack == null)
				return PAY_STATUS_CALLBACK_INVALID;
			OrderBean.getInstance().init(msgBean);
			// Stored in the public static field so it is reachable after this method returns; this
			// method itself never invokes it.
			fyPayCallBack = callBack;
			HashMap<String, String> array = new HashMap<String, String>();
			/** 未签名参数 */
			midcardtype = msgBean.getIDcardType();
			mmoney = msgBean.getAmt();
			mname = msgBean.getUserName();
			midCard = msgBean.getIDNo();
			mcardno = msgBean.getCardNo();
			/**
			 * @Description sdk版本类型|sdk版本|商户号|商户订单号|商户用户号|实际支付金额|银行卡号|
			 *              商户后台通知接口地址|姓名|证件号码|证件类型|密钥
			 */
			String sign = "02|2.0|" + msgBean.getMchntCd() + "|" + msgBean.getOrderId() + "|" + msgBean.getUserId() + "|"
					+ msgBean.getAmt() + "|" + msgBean.getCardNo() + "|" + msgBean.getBackUrl() + "|" + msgBean.getUserName()
					+ "|" + msgBean.getIDNo() + "|" + msgBean.getIDcardType() + "|" + msgBean.getKey();
			msgBean.setMchntCd(msgBean.getMchntCd());
			msgBean.setAmt(msgBean.getAmt());
			msgBean.setBackUrl(msgBean.getBackUrl());
			msgBean.setCardNo(msgBean.getCardNo());
			msgBean.setOrderId(msgBean.getOrderId());
			msgBean.setIDcardType(msgBean.getIDcardType());
			msgBean.setUserId(msgBean.getUserId());
			msgBean.setIDNo(msgBean.getIDNo());
			msgBean.setUserName(msgBean.getUserName());
			// The signature is the MD5 of twelve pipe-joined values: fixed "02" and "2.0", then
			// mchntCd, orderId, userId, amt, cardNo, backUrl, userName, IDNo, IDcardType and the
			// merchant key. The type and version are hard-coded in that string, so they must
			// change together with the setters below.
			msgBean.setSignKey(MD5UtilString.MD5Encode(sign));
			msgBean.setSdkSignTp("MD5");
			msgBean.setSdkType("02");
			msgBean.setSdkVersion("2.0");
			array.put("VERSION", msgBean.getSdkVersion());
			array.put("MCHNTCD", msgBean.getMchntCd());
			array.put("MCHNTORDERID", msgBean.getOrderId());
			array.put("USERID", msgBean.getUserId());
			array.put("AMT", msgBean.getAmt());
			array.put("TYPE", msgBean.getSdkType());
			array.put("BANKCARD", msgBean.getCardNo());
			array.put("BACKURL", msgBean.getBackUrl());
			array.put("NAME", msgBean.getUserName());
			array.put("IDNO", msgBean.getIDNo());
			array.put("IDTYPE", msgBean.getIDcardType());
			// REM2 and REM3 are sent empty here, unlike the WeChat request, which puts the app id
			// in REM2.
			array.put("REM1", "1.5");
			array.put("REM2", "");
			array.put("REM3", "");
			array.put("SIGNTP", msgBean.getSdkSignTp());
			array.put("SIGN", msgBean.getSignKey());
			HttpClient.getXMLWithPostUrl("sdkpay/orderAction.pay", array, new HttpInterface()
			{
				@Override
				public void requestSuccess(HttpResponse responseData)
				{
					// Stored on the singleton because initBundle later reads the verified reply
					// fields from it.
					mXmlNodeData = responseData.getXml();
					/******************************验签*******************************************/
					if (mXmlNodeData.getText("RESPONSECODE") != null && RSP_CODE_SUCCESS.equals(mXmlNodeData.getText("RESPONSECODE")))
					{
						// Rebuilds the reply signature from ten trimmed reply fields joined by
						// "|", plus a trimmed double MD5 of the fixed string "02", then hashes it
						// with EncryptUtils.md5Encrypt.
						String sign = mXmlNodeData.getText("TYPE").trim() + "|" + mXmlNodeData.getText("VERSION").trim() + "|"
								+ mXmlNodeData.getText("RESPONSECODE").trim() + "|" + mXmlNodeData.getText("MCHNTCD").trim()
								+ "|" + mXmlNodeData.getText("MCHNTORDERID").trim() + "|" + mXmlNodeData.getText("USERID").trim()
								+ "|" + mXmlNodeData.getText("ORDERID").trim() + "|" + mXmlNodeData.getText("CTP").trim() + "|"
								+ mXmlNodeData.getText("CNM").trim() + "|" + mXmlNodeData.getText("INSCD").trim() + "|"
								+ MD5UtilString.MD5Encode(MD5UtilString.MD5Encode("02")).trim();
						String localSign = EncryptUtils.md5Encrypt(sign);
						// Only the local digest is lowercased, so SIGN must match it exactly; on
						// mismatch a dialog is shown and no page opens.
						if (!localSign.toLowerCase().equals(mXmlNodeData.getText("SIGN")))
						{
							DialogUtils.showDialog(mContext, "数据被篡改");
							return;
						}
						else
						{
							// Only a verified reply reaches initdate, which copies fields and
							// opens the payment page.
							initdate();
						}
						/*****************************验签结束********************************************/
					}
					else
					{
						// Any non-0000 code shows the server's RESPONSEMSG as-is.
						DialogUtils.showDialog(mContext, mXmlNodeData.getText("RESPONSEMSG"));
					}
				}

				@Override
				public void requestFailed(HttpResponse responseData)
				{
					// The HTTP status is appended to the dialog text to tell network failures
					// apart.
					DialogUtils.showDialog(mContext, "请求失败,请检查网络!" + responseData.getHttpStatus());
				}

				@Override
				public void executeFailed(HttpResponse responseData)
				{
					DialogUtils.showDialog(mContext, "请求失败!");
				}
			});
			return PAY_STATUS_OK;
		}
	}

	/**
	 * 初始化
	 */
	private void initdate()
	{
		// Kept as the text "true" or "false" because getOrderInfo hands it to the page inside
		// JSON.
		if (HttpConfig.getInstance().isRelease())
		{
			misRelease = "true";
		}
		else
		{
			misRelease = "false";
		}
		// initBundle reads mXmlNodeData, so this must run only after the response handler has
		// stored the reply.
		getInstance().initBundle(mBundles);
		Intent intent = new Intent();
		intent.setAction("com.talvatia.mobile.action_pay");
		// Opens the debit setup page as a file URL, the same page whose presence init uses as the
		// install marker.
		String result = ZipUtil.getRootPath(mContext) + "card_setup_debit.html";
		result = "file:///" + result;
		intent.putExtra("key_url", result);
		intent.setClass(mContext, FyWebActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

	}

	/**
	 * 初始化订单bundl
	 * 
	 * @Description 从返回的XML中提取想要的数据
	 */
	public void initBundle(Bundle bundle)
	{
		// A non-null bundle is only cleared, not filled; the extracted values go into instance
		// fields instead.
		mBundles = bundle;
		if (mBundles != null)
		{
			mBundles.clear();
		}
		/** 未签名参数 */
		instance.mBundles = bundle;
		// Reply and request values are merged: orderNo is the server ORDERID, while card number,
		// ID number, name, amount and ID type come from values cached in executePay.
		version = mXmlNodeData.getText("VERSION");
		mchntCd = mXmlNodeData.getText("MCHNTCD");
		orderNo = mXmlNodeData.getText("ORDERID");// fyorderid
		mchntOrderId = mXmlNodeData.getText("MCHNTORDERID");
		userId = mXmlNodeData.getText("USERID");
		cardno = mcardno;
		cardType = mXmlNodeData.getText("CTP");
		idCard = midCard;
		name = mname;
		paytype = mXmlNodeData.getText("TYPE");
		money = mmoney;
		bankname = mXmlNodeData.getText("CNM");
		idcardtype = midcardtype;
	}

	/**
	 * 获取订单模型
	 * 
	 * @Description 通过json的格式返回所有订单
	 */
	public String getOrderInfo()
	{

		// Serializes the fields set by initdate and initBundle; before a verified quick payment
		// they are null, and org.json drops a key when put with null, so those keys are absent.
		JSONObject orderObject = new JSONObject();
		try
		{
			orderObject.put("version", version);
			orderObject.put("mchntCd", mchntCd);
			orderObject.put("orderNo", orderNo);
			orderObject.put("mchntOrderId", mchntOrderId);
			orderObject.put("userId", userId);
			orderObject.put("cardno", cardno);
			orderObject.put("cardType", cardType);
			orderObject.put("idCard", idCard);
			orderObject.put("name", name);
			orderObject.put("paytype", paytype);
			orderObject.put("money", money);
			orderObject.put("bankname", bankname);
			orderObject.put("misRelease", misRelease);
			orderObject.put("idcardtype", idcardtype);
			// The key entry is the same double MD5 of "02" that ends the reply signature string.
			orderObject.put("key", MD5UtilString.MD5Encode(MD5UtilString.MD5Encode("02")));
		}
		catch (JSONException e)
		{
			// A JSONException is only logged; keys put before it are still in the returned string.
			e.printStackTrace();
		}
		return orderObject.toString();
	}
	/** 设置是否正式环境 */
	public static void setDev(boolean isRelease)
	{
		// Sets the release flag in HttpConfig, which initdate later reports to the page as
		// misRelease.
		HttpConfig.getInstance().setRelease(isRelease);
	}
}
