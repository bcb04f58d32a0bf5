/*
 * Delivers one page reply to a callback stored by callHandler. It reads "id", "complete" and an
 * optional "data" from the JSONObject and passes the data, or null, to the matching callback.
 */
package com.ixmeto.library.container;

import app.callback.ReturnValueCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReturnValueTask implements Function0<Unit> {

	public final Object value;
	public final DSWebView webView;

	public ReturnValueTask(Object value, DSWebView webView) {
		this.value = value;
		this.webView = webView;
	}

	@Override
	public Unit invoke() {
		JSONObject arg = (JSONObject) value;
		try {
			Object data;
			int id = arg.getInt("id");
			boolean complete = arg.getBoolean("complete");
			// Unknown or already removed ids are ignored; a missing id or complete field throws
			// JSONException, which is only printed.
			ReturnValueCallback<Object> callback = webView.callbacks.get(id);
			if (arg.has("data")) {
				data = arg.get("data");
			} else {
				data = null;
			}
			if (callback != null) {
				callback.onValue(data);
				// Only a reply with complete set to true removes the entry, so earlier partial
				// replies reuse it.
				if (complete) {
					webView.callbacks.remove(Integer.valueOf(id));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Unit.INSTANCE;
	}
}
