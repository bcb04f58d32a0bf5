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
			boolean complate = arg.getBoolean("complete");
			ReturnValueCallback<Object> cb = webView.callbacks.get(id);
			if (arg.has("data")) {
				data = arg.get("data");
			} else {
				data = null;
			}
			if (cb != null) {
				cb.onValue(data);
				if (complate) {
					webView.callbacks.remove(Integer.valueOf(id));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Unit.INSTANCE;
	}
}
