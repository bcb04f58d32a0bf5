/*
 * Loads a URL with extra HTTP headers for DSWebView. For any URL that does not start with
 * "javascript:" it first gives pendingCalls a new empty list under the view's lock. The new page's
 * calls from callHandler then wait until it sends dsinit.
 */
package com.ixmeto.library.container;

import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Map;

public final class LoadUrlWithHeadersTask implements Function0<Unit> {

	public final String url;
	public final DSWebView webView;
	public final Map<String, String> additionalHttpHeaders;

	public LoadUrlWithHeadersTask(String url, DSWebView webView, Map<String, String> additionalHttpHeaders) {
		this.url = url;
		this.webView = webView;
		this.additionalHttpHeaders = additionalHttpHeaders;
	}

	@Override
	public Unit invoke() {
		// A null URL also resets the queue; only javascript: URLs, matched case-sensitively, keep
		// messages flowing to the current page.
		if (url == null || !StringsKt.startsWith(url, "javascript:", false)) {
			synchronized (webView) {
				webView.pendingCalls = new ArrayList<>();
			}
		}
		DSWebView.callSuperLoadUrlWithHeaders(webView, url, additionalHttpHeaders);
		return Unit.INSTANCE;
	}
}
