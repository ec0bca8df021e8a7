/*
 * Robolectric tests that drive FyPay and the WXEntryActivity demo screen against an in-process
 * PayServer. HTTP replies arrive on real threads and are posted to the main looper, which
 * Robolectric runs only when idled, so every wait goes through idleUntil. callBack turns each
 * callback into a string in reports, and the assertions compare those strings. Static SDK state,
 * such as the system properties, the dev flag and FyPay.fyPayCallBack, carries from test to test.
 * Each test therefore resets what it changes or relies on setUp.
 */
package com.talvatia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.talvatia.mobile.activity.FyWebActivity;
import com.talvatia.mobile.bean.MchantMsgBean;
import com.talvatia.mobile.http.HttpConfig;
import com.talvatia.mobile.util.ZipUtil;
import com.talvatia.mobile.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.PayServer;

/** 各项功能经 FyPay 与演示界面，对进程内的替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class FyPayTest
{
	private static final String	KEY		= "YOUR_MCHNT_KEY";
	private static PayServer	server;
	/** 启动时已 init、setDev(false) 的演示界面 */
	private WXEntryActivity		activity;
	private FyWebActivity		web;
	/** 回调收到的 */
	private final List<String>	reports	= new ArrayList<String>();
	private final FyPayCallBack	callBack	= new FyPayCallBack()
	{
		@Override
		public void onPayBackMessage(String errorStr)
		{
			reports.add(errorStr);
		}

		@Override
		public void onPayComplete(String rspCode, String rspDesc, Bundle bundle)
		{
			// Format: code, description, server order number and merchant order ID, separated by
			// spaces.
			reports.add(rspCode + " " + rspDesc + " " + bundle.getString(FyPay.KEY_ORDER_NO) + " " + bundle.getString(FyPay.KEY_MCHNTORDERID));
		}
	};

	@Before
	public void setUp() throws Exception
	{
		// The server is static and is created only while the field is null, so later tests reuse
		// it. Port 0 lets the OS choose a free port.
		if (server == null)
			server = new PayServer(0);
		// This is rewritten before every test because payOpensThePageAndConfirmsThroughTheBridge
		// points the test URL at port 1.
		System.setProperty(HttpConfig.KEY_TEST_URL, "http://localhost:" + server.getPort() + "/");
		activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
	}

	private static MchantMsgBean order(String key)
	{
		MchantMsgBean bean = new MchantMsgBean();
		bean.setMchntCd("0002900F0096235");
		bean.setOrderId("123456789");
		bean.setUserId("u1");
		bean.setAmt("100");
		bean.setCardNo("6222020000000000");
		bean.setBackUrl("http://localhost/back");
		bean.setUserName("张三");
		bean.setIDNo("110101199001011234");
		bean.setIDcardType("0");
		bean.setKey(key);
		return bean;
	}

	/** 跑主线程的消息，直到条件成立（最多10秒） */
	private static void idleUntil(Callable<Boolean> done) throws Exception
	{
		// The condition is checked before each idle. After 10 seconds the assert fails with "timed
		// out". The 20 ms sleep gives the HTTP thread time to post its reply.
		for (long deadline = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20))
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String dialog()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void awaitDialog(String message) throws Exception
	{
		idleUntil(() -> message.equals(dialog()));
	}

	/** 等页面打开，返回页面的JS接口 */
	private FyWebActivity.JsBridge openedPage(String page) throws Exception
	{
		// Robolectric only records the started intent, so the test waits for it and builds
		// FyWebActivity from that intent by hand.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		web = Robolectric.buildActivity(FyWebActivity.class, intent).setup().get();
		// onCreate sets the WebView as the whole content view, so it is the content frame's only
		// child.
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///" + ZipUtil.getRootPath(activity) + page, shadowOf(webView).getLastLoadedUrl());
		return (FyWebActivity.JsBridge) shadowOf(webView).getJavascriptInterface(FyWebActivity.JS_NAME);
	}

	/** 演示界面：填表，点"微信支付" */
	private void demoPay(String mchntCd, String userNo)
	{
		((EditText) activity.findViewById(R.id.mchntCd)).setText(mchntCd);
		((EditText) activity.findViewById(R.id.amout)).setText("1");
		((EditText) activity.findViewById(R.id.mchnt_cd)).setText(userNo);
		ViewGroup form = (ViewGroup) activity.findViewById(R.id.mchntCd).getParent();
		// The test uses the last child of the form that holds the merchant field as the WeChat pay
		// button.
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	@Test
	public void demoStartsWithANineDigitOrderNumber()
	{
		assertTrue(((EditText) activity.findViewById(R.id.mchntorderid)).getText().toString().matches("\\d{9}"));
	}

	@Test
	public void demoWeChatPayShowsThePrepayId() throws Exception
	{
		demoPay("0002900F0096235", "u1");
		idleUntil(() -> dialog() != null && dialog().matches("下单成功\\|0000\\|wx\\d{10}"));
	}

	@Test
	public void demoWeChatPayStopsAtAnEmptyField() throws Exception
	{
		// Both empty fields must stop before any request. The sleep and idle afterwards show that
		// no server reply has replaced the second dialog.
		demoPay("", "u1");
		awaitDialog("请输入正确的商户号");
		demoPay("0002900F0096235", "");
		awaitDialog("请输入正确的用户编号");
		// 没有请求发出：不会再有提示框
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入正确的用户编号", dialog());
	}

	@Test
	public void wrongKeyShowsTheServersMessage() throws Exception
	{
		// PayServer now checks signatures with a different key than the order's. Both the SDK pay
		// path and the demo therefore get code 5001, and the demo shows it as message|code.
		System.setProperty("payserver.key", "OTHER_KEY");
		try
		{
			FyPay.pay(activity, order(KEY), callBack);
			awaitDialog("签名错误");
			demoPay("0002900F0096235", "u1");
			awaitDialog("签名错误|5001");
		}
		finally
		{
			System.clearProperty("payserver.key");
		}
	}

	@Test
	public void nullArgumentsAreRefused()
	{
		// Each bad argument maps to its own status, checked before anything else.
		assertEquals(FyPay.PAY_STATUS_CALLBACK_INVALID, FyPay.pay(activity, order(KEY), null));
		assertEquals(FyPay.PAY_STATUS_CALLBACK_INVALID, FyPay.WeChatPay(activity, new Bundle(), null));
		assertEquals(FyPay.PAY_STATUS_PARAM_INVALID, FyPay.WeChatPay(activity, null, (rspCode, rspDesc, req) -> {}));
	}

	@Test
	public void initInstallsPagesAndBlocksPayWhileTheyCantBeUsed() throws Exception
	{
		String root = ZipUtil.getRootPath(activity);
		File debit = new File(root + "card_setup_debit.html");
		File manager = new File(root + "card_manager.html");
		// Starting the activity in setUp already installed both pages. This line checks that and
		// removes the manager page in one step.
		assertTrue(debit.length() > 0 && manager.delete());
		// 首次启动装不上：目录的位置是个文件
		debit.delete();
		new File(root).delete();
		// root ends in "/", so dropping the last character gives the directory's own path. A plain
		// file there makes the copy throw, and pay is blocked.
		File blocker = new File(root.substring(0, root.length() - 1));
		blocker.createNewFile();
		FyPay.init(activity);
		assertEquals(FyPay.PAY_STATUS_UPDATE, FyPay.pay(activity, order(KEY), callBack));
		assertEquals(FyPay.PAY_STATUS_UPDATE, FyPay.toCardManager(activity, order(KEY)));
		blocker.delete();
		FyPay.init(activity);
		assertEquals(FyPay.PAY_STATUS_OK, FyPay.toCardManager(activity, order(KEY)));
		// 再次启动：少了一个页面
		manager.delete();
		// The test expects this init to check the pages rather than reinstall them, so the missing
		// page blocks toCardManager.
		FyPay.init(activity);
		assertEquals(FyPay.PAY_STATUS_UPDATE, FyPay.toCardManager(activity, order(KEY)));
	}

	@Test
	public void setDevPicksTheServer() throws Exception
	{
		// setDev(true) is expected to select the release URL. Pointing it at a path PayServer does
		// not route gives a 404, which shows up in the message.
		System.setProperty(HttpConfig.KEY_RELEASE_URL, "http://localhost:" + server.getPort() + "/missing/");
		FyPay.setDev(true);
		FyPay.pay(activity, order(KEY), callBack);
		awaitDialog("请求失败,请检查网络!404");
	}

	@Test
	public void payOpensThePageAndConfirmsThroughTheBridge() throws Exception
	{
		assertEquals(FyPay.PAY_STATUS_OK, FyPay.pay(activity, order(KEY), callBack));
		FyWebActivity.JsBridge bridge = openedPage("card_setup_debit.html");
		JSONObject info = new JSONObject(bridge.getOrderInfo());
		String orderNo = info.getString("orderNo");
		// money carries the bean's amount unchanged; misRelease reflects the dev setting made at
		// startup.
		assertEquals("100", info.getString("money"));
		assertEquals("false", info.getString("misRelease"));
		// 替身答未支付，测试记为已支付后答成功
		bridge.confirmPay();
		idleUntil(() -> reports.size() == 1);
		assertEquals("5003 订单未支付 " + orderNo + " 123456789", reports.get(0));
		// PayServer records each new order as unpaid, so the first confirm gets 5003. After
		// setPaid, the server answers 0000, which maps to the SDK's success text.
		server.setPaid(orderNo);
		bridge.confirmPay();
		idleUntil(() -> reports.size() == 2);
		assertEquals(FyPay.RSP_CODE_SUCCESS + " " + FyPay.RSP_DESC_SUCCESS + " " + orderNo + " 123456789", reports.get(1));
		assertTrue(web.isFinishing());
		// 请求发不出去
		System.setProperty(HttpConfig.KEY_TEST_URL, "http://localhost:1/");
		bridge.confirmPay();
		idleUntil(() -> reports.size() == 3);
		assertEquals("请求失败!", reports.get(2));
	}

	@Test
	public void backKeyCancels() throws Exception
	{
		FyPay.pay(activity, order(KEY), callBack);
		openedPage("card_setup_debit.html");
		web.onBackPressed();
		// The order number after the cancel text starts with "FY" because PayServer numbers orders
		// that way.
		assertTrue(reports.get(0).startsWith(FyPay.RSP_CODE_CANCEL + " " + FyPay.RSP_DESC_CANCEL + " FY"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void cardManagerShowsTheUsersCard() throws Exception
	{
		assertEquals(FyPay.PAY_STATUS_OK, FyPay.toCardManager(activity, order(KEY)));
		FyWebActivity.JsBridge bridge = openedPage("card_manager.html");
		assertEquals("u1", bridge.getUserId());
		assertEquals("6222020000000000", bridge.getCardNo());
		// toCardManager takes no callback, so one is set directly to prove that back press on this
		// page reports nothing.
		FyPay.fyPayCallBack = callBack;
		web.onBackPressed();
		assertTrue(reports.isEmpty());
	}
}
