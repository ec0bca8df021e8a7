/*
 * Hosts a payment or card page in a WebView and lets the page talk to the SDK through JsBridge.
 * The page reads the order JSON from the FyPay singleton and the user and card from OrderBean, so
 * both must be filled before this activity starts. When the page calls confirmPay, the order
 * number is posted to the payAction endpoint, and HttpClient hands the answer back on the main
 * thread. The answer goes to FyPay.fyPayCallBack and then the activity finishes. On the debit page
 * the back key reports a cancel, so that callback must already be set.
 */
package com.talvatia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talvatia.mobile.FyPay;
import com.talvatia.mobile.bean.OrderBean;
import com.talvatia.mobile.http.HttpClient;
import com.talvatia.mobile.http.HttpInterface;
import com.talvatia.mobile.http.HttpResponse;
import com.talvatia.mobile.http.XmlNodeData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 打开key_url的支付页面，页面经JS接口"fypay"与SDK交互 */
public class FyWebActivity extends Activity
{
	/** JS接口名 */
	public static final String	JS_NAME	= "fypay";
	/** 是否快捷支付页面（返回键即取消支付） */
	private boolean				mPayPage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("key_url");
		// Only the debit page counts as a payment page; on the card manager page the back key
		// closes it without any callback, as cardManagerShowsTheUsersCard expects.
		mPayPage = url.endsWith("card_setup_debit.html");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// WebView calls these methods on its own background thread, not the main thread. finish()
		// still runs on the main thread because HttpClient posts its callbacks through a
		// main-looper Handler.
		webView.addJavascriptInterface(new JsBridge(), JS_NAME);
		setContentView(webView);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed()
	{
		if (mPayPage)
			FyPay.fyPayCallBack.onPayComplete(FyPay.RSP_CODE_CANCEL, FyPay.RSP_DESC_CANCEL, orderBundle());
		super.onBackPressed();
	}

	/** 回调带的订单号 */
	private Bundle orderBundle()
	{
		Bundle bundle = new Bundle();
		try
		{
			// If the order info is not valid JSON, the stack trace is printed and an empty bundle
			// comes back, so callbacks see null order numbers. A missing key gives "" because of
			// optString.
			JSONObject order = new JSONObject(FyPay.getInstance().getOrderInfo());
			bundle.putString(FyPay.KEY_ORDER_NO, order.optString("orderNo"));
			bundle.putString(FyPay.KEY_MCHNTORDERID, order.optString("mchntOrderId"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bundle;
	}

	/** 页面调用的接口 */
	public class JsBridge
	{
		/** 订单信息（json） */
		@JavascriptInterface
		public String getOrderInfo()
		{
			return FyPay.getInstance().getOrderInfo();
		}

		/** 商户用户号 */
		@JavascriptInterface
		public String getUserId()
		{
			return OrderBean.getInstance().getUserId();
		}

		/** 银行卡号 */
		@JavascriptInterface
		public String getCardNo()
		{
			return OrderBean.getInstance().getCardNo();
		}

		/** 确认支付：把确认发给服务器，结果交给回调后关闭页面 */
		@JavascriptInterface
		public void confirmPay()
		{
			final Bundle bundle = orderBundle();
			HashMap<String, String> array = new HashMap<String, String>();
			// The server's order number is sent, not the merchant's order ID, and the server looks
			// the order up by it.
			array.put("ORDERID", bundle.getString(FyPay.KEY_ORDER_NO));
			HttpClient.getXMLWithPostUrl("sdkpay/payAction.pay", array, new HttpInterface()
			{
				@Override
				public void requestSuccess(HttpResponse responseData)
				{
					XmlNodeData xml = responseData.getXml();
					// A success code takes the SDK's own success description. Any other code, e.g.
					// 5003, is passed on with the server's RESPONSEMSG. A body with no
					// RESPONSECODE gives code "".
					if (FyPay.RSP_CODE_SUCCESS.equals(xml.getText("RESPONSECODE")))
						FyPay.fyPayCallBack.onPayComplete(FyPay.RSP_CODE_SUCCESS, FyPay.RSP_DESC_SUCCESS, bundle);
					else
						FyPay.fyPayCallBack.onPayComplete(xml.getText("RESPONSECODE"), xml.getText("RESPONSEMSG"), bundle);
					// Every outcome closes the page, so a failed confirm cannot be retried from
					// the same page.
					finish();
				}

				@Override
				public void requestFailed(HttpResponse responseData)
				{
					// The HTTP status is appended to the message, e.g. 404 makes the text end in
					// "!404".
					FyPay.fyPayCallBack.onPayBackMessage("请求失败,请检查网络!" + responseData.getHttpStatus());
					finish();
				}

				@Override
				public void executeFailed(HttpResponse responseData)
				{
					FyPay.fyPayCallBack.onPayBackMessage("请求失败!");
					finish();
				}
			});
		}
	}
}
