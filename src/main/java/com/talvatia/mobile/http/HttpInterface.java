/*
 * Receives HttpClient's result on the main thread, in exactly one of three methods.
 */
package com.talvatia.mobile.http;

public interface HttpInterface
{
	/** HTTP 200 */
	void requestSuccess(HttpResponse responseData);

	/** 其它 HTTP 状态 */
	void requestFailed(HttpResponse responseData);

	/** 请求发不出去 */
	void executeFailed(HttpResponse responseData);
}
