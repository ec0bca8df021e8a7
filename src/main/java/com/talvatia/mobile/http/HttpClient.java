/*
 * Sends a URL-encoded form POST to the current base URL plus an action name on a new background
 * thread. The outcome comes back on the main thread through one of three HttpInterface methods,
 * chosen by HTTP status. Each call starts its own thread and shares no state with other calls.
 */
package com.talvatia.mobile.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient
{
	/**
	 * 表单POST到当前环境的地址+action，在主线程回调
	 * 
	 * @param action
	 *            接口名
	 * @param params
	 *            表单参数
	 * @param callBack
	 *            回调
	 */
	public static void getXMLWithPostUrl(final String action, final Map<String, String> params, final HttpInterface callBack)
	{
		// The base URL is read when this method is called, so a URL change affects the next
		// request but not one already running.
		final String url = HttpConfig.getInstance().getUrl() + action;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread()
		{
			@Override
			public void run()
			{
				HttpResponse response;
				try
				{
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet())
					{
						// A null value is sent as empty, e.g. ORDERID=null becomes "ORDERID=". The
						// pairs follow the map's iteration order.
						String value = entry.getValue() == null ? "" : entry.getValue();
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					// For status 400 and above the error stream is read. It can be null, which the
					// loop guard turns into an empty body.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; in != null && (n = in.read(buffer)) != -1;)
						body.write(buffer, 0, n);
					conn.disconnect();
					response = new HttpResponse(status, body.toString("UTF-8"));
				}
				catch (Exception e)
				{
					// 状态0：请求没有发出去
					response = new HttpResponse(0, String.valueOf(e));
				}
				final HttpResponse result = response;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Status 0 comes only from the catch block: bad URL, refused connection or
						// timeout. Only an exact 200 counts as success; 201, 304 or 404 all go to
						// requestFailed.
						if (result.getHttpStatus() == 0)
							callBack.executeFailed(result);
						else if (result.getHttpStatus() == HttpURLConnection.HTTP_OK)
							callBack.requestSuccess(result);
						else
							callBack.requestFailed(result);
					}
				});
			}
		}.start();
	}
}
