/*
 * 支付服务器的替身（计费替身）：java stubs/server/PayServer.java [端口，默认8086]
 * 用商户密钥（设置 payserver.key，默认 YOUR_MCHNT_KEY）验SIGN，由请求造出XML应答；
 * 确认支付一律答未支付，除非测试自己调用 setPaid。
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves three paths on the loopback address only. Each request body is split into URL-decoded
 * form fields, the path picks a handler that fills an insertion-ordered map, and that map is
 * written as flat XML elements inside FY. Any other path gets a 404 with no body. Order IDs go
 * into the shared orders map as unpaid, and the payment query reads them from there. One counter
 * numbers both the order IDs and the WeChat session IDs.
 */
public class PayServer
{
	private final HttpServer			server;
	/** 开出的订单号 -> 是否已支付 */
	private final Map<String, Boolean>	orders		= new ConcurrentHashMap<String, Boolean>();
	private final AtomicLong			sequence	= new AtomicLong();

	public PayServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println("PayServer: http://localhost:" + new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086).getPort() + "/");
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** 只由测试调用：把订单记为已支付 */
	public void setPaid(String orderId)
	{
		orders.replace(orderId, Boolean.TRUE);
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		Map<String, String> r = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				r.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		Map<String, String> xml = new LinkedHashMap<String, String>();
		String path = exchange.getRequestURI().getPath();
		if ("/sdkpay/orderAction.pay".equals(path))
			order(r, xml);
		else if ("/sdkpay/payAction.pay".equals(path))
		{
			Boolean paid = orders.get(r.getOrDefault("ORDERID", ""));
			if (paid == null)
				reply(xml, "5002", "订单不存在");
			else
				reply(xml, paid ? "0000" : "5003", paid ? "支付成功" : "订单未支付");
		}
		else if ("/h5pay/sdkAction.pay".equals(path))
			weChat(r, xml);
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FY>");
		for (Map.Entry<String, String> node : xml.entrySet())
		{
			String value = node.getValue().replace("&", "&amp;").replace("<", "&lt;");
			text.append('<').append(node.getKey()).append('>').append(value).append("</").append(node.getKey()).append('>');
		}
		byte[] bytes = text.append("</FY>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** 快捷支付下单：验签，开订单，应答的SIGN按SDK验签的方式算 */
	private void order(Map<String, String> r, Map<String, String> xml)
	{
		if (!signed(r, "TYPE", "VERSION", "MCHNTCD", "MCHNTORDERID", "USERID", "AMT", "BANKCARD", "BACKURL", "NAME", "IDNO", "IDTYPE"))
		{
			reply(xml, "5001", "签名错误");
			return;
		}
		String orderId = String.format("FY%010d", sequence.incrementAndGet());
		orders.put(orderId, Boolean.FALSE);
		reply(xml, "0000", "下单成功");
		for (String key : new String[] { "TYPE", "VERSION", "MCHNTCD", "MCHNTORDERID", "USERID" })
			xml.put(key, r.getOrDefault(key, ""));
		xml.put("ORDERID", orderId);
		xml.put("CTP", "01");
		xml.put("CNM", "替身银行");
		xml.put("INSCD", "00000000");
		xml.put("SIGN", md5(join(xml, "TYPE", "VERSION", "RESPONSECODE", "MCHNTCD", "MCHNTORDERID", "USERID", "ORDERID", "CTP", "CNM",
				"INSCD") + "|" + md5(md5("02"))));
	}

	/** 微信下单：验签，答微信支付要的字段 */
	private void weChat(Map<String, String> r, Map<String, String> xml)
	{
		if (!signed(r, "MCHNTCD", "MCHNTORDERID", "USERID", "AMT", "BACKURL", "TYPE", "VERSION"))
		{
			reply(xml, "5001", "签名错误");
			return;
		}
		reply(xml, "0000", "下单成功");
		xml.put("SDK_APPID", r.getOrDefault("REM2", ""));
		xml.put("SDK_PARTNERID", r.getOrDefault("MCHNTCD", ""));
		xml.put("SESSION_ID", String.format("wx%010d", sequence.incrementAndGet()));
		xml.put("SDK_NONCESTR", r.getOrDefault("REM", ""));
		xml.put("SDK_TIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000));
		xml.put("SDK_PACKAGE", "Sign=WXPay");
		xml.put("SDK_PAYSIGN", md5(join(xml, "SDK_APPID", "SDK_PARTNERID", "SESSION_ID", "SDK_NONCESTR", "SDK_TIMESTAMP", "SDK_PACKAGE") + "|" + key()));
	}

	private static void reply(Map<String, String> xml, String code, String message)
	{
		xml.put("RESPONSECODE", code);
		xml.put("RESPONSEMSG", message);
	}

	/** SIGN是否等于各字段与商户密钥以|相连的MD5 */
	private static boolean signed(Map<String, String> r, String... keys)
	{
		return md5(join(r, keys) + "|" + key()).equals(r.getOrDefault("SIGN", ""));
	}

	private static String key()
	{
		return System.getProperty("payserver.key", "YOUR_MCHNT_KEY");
	}

	private static String join(Map<String, String> map, String... keys)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < keys.length; i++)
			text.append(i == 0 ? "" : "|").append(map.getOrDefault(keys[i], ""));
		return text.toString();
	}

	private static String md5(String text)
	{
		try
		{
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
