/*
 * Loads a URL for DSWebView when run through AppUtils.run, first resetting pendingCalls under the
 * view's lock, so that callHandler calls wait until the new page sends dsinit.
 */
package com.ixmeto.library.container;

import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class LoadUrlTask implements Function0<Unit> {

	public final String url;
	public final DSWebView webView;

	public LoadUrlTask(String url, DSWebView webView) {
		this.url = url;
		this.webView = webView;
	}

	@Override
	public Unit invoke() {
		// javascript: URLs run script in the current page and keep the queue; the prefix check is
		// case-sensitive, and a null URL also resets it.
		if (url == null || !StringsKt.startsWith(url, "javascript:", false)) {
			synchronized (webView) {
				webView.pendingCalls = new ArrayList<>();
			}
		}
		DSWebView.callSuperLoadUrl(webView, url);
		return Unit.INSTANCE;
	}
}
