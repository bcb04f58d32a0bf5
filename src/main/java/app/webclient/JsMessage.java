/*
 * Parses a JSON string from a web page into a message. The raw data gets the method name and a
 * fixed sdkVersion of "v2" added to form message; its nested "data" string becomes dataFromH5, and
 * its "_dscbstub" string becomes guid. Malformed JSON at either level is logged and replaced by an
 * empty object, so construction only fails if adding the two keys throws.
 */
package app.webclient;

import app.common.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript message bean
 *
 */
public final class JsMessage {

    public final String message;

    public final long timestamp;

    public final String method;

    public JSONObject dataFromH5;

    public JSONObject dataForH5;

    public Map<String, Object> dataFromFlutter;

    public final String guid;

    public boolean autoExecuteInvokeFinished;

    public JsMessage(String method, String data) {
        dataForH5 = new JSONObject();
        dataFromFlutter = new HashMap();
        autoExecuteInvokeFinished = true;

        JSONObject json;
        try {
            // For example, data {"data":"{\"a\":1}","_dscbstub":"cb1"} with method "x" yields
            // dataFromH5 {"a":1} and guid "cb1".
            json = new JSONObject(data);
        } catch (Exception e) {
            AppLogger.error("解析data失败，data = " + data + ", e = " + e.getMessage(), null, false);
            json = new JSONObject();
        }

        try {
            json.put("method", method);
            json.put("sdkVersion", "v2");
        } catch (JSONException e) {
            throw rethrow(e);
        }
        this.message = json.toString();

        this.timestamp = System.currentTimeMillis();
        this.method = method;

        JSONObject dataFromH5;
        // optString returns an empty string when "data" is absent, which fails to parse and falls
        // back to an empty object; a nested object value is turned into a string first and then
        // parsed back.
        String dataString = json.optString("data");
        try {
            dataFromH5 = new JSONObject(dataString);
        } catch (Exception e) {
            AppLogger.error("解析dataFromH5失败(v2)，data = " + dataString + ", e = " + e.getMessage(), null, false);
            dataFromH5 = new JSONObject();
        }

        this.dataFromH5 = dataFromH5;

        // A missing "_dscbstub" key gives an empty guid, never null.
        String guid = json.optString("_dscbstub");

        this.guid = guid;

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("JSMessage(");
        sb.append("message='");
        sb.append(this.message);
        sb.append("'");
        sb.append(", timestamp=");
        sb.append(this.timestamp);
        sb.append(", method='");
        sb.append(this.method);
        sb.append("'");
        sb.append(", dataFromH5=");
        sb.append(this.dataFromH5);
        sb.append(", dataForH5=");
        sb.append(this.dataForH5);
        sb.append(", dataFromFlutter=");
        sb.append(this.dataFromFlutter);
        sb.append(", guid='");
        sb.append(this.guid);
        sb.append("'");
        sb.append(", autoExecuteInvokeFinished=");
        sb.append(this.autoExecuteInvokeFinished);
        sb.append(')');
        return sb.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the JSONException propagate unchanged; the RuntimeException
        // return type only exists so callers can write throw before the call.
        throw (T) thrown;
    }
}
