/*
 * Receives barcode analysis results for an XsScanActivity. When at least one barcode is found, it
 * shows the first one's raw text and sends that text back through XsScanActivity.sendResult. An
 * empty list or a failure only logs and shows a toast, and sends no result.
 */
package app.jsbridge.scan;

import android.widget.Toast;

import com.ixmeto.scan.api.XsScanActivity;

import app.common.AppLogger;

import java.util.List;

import scanlib.Analyzer;
import scanlib.Barcode;

/**
 * 识别二维码结果的回调
 */
public class ScanResultListener implements Analyzer.OnAnalyzeListener<List<Barcode>> {

    public final XsScanActivity activity;

    public ScanResultListener(XsScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first recognized item is used: its text is toasted, then passed to sendResult.
     */
    @Override
    public void onSuccess(List<Barcode> results) {
        if (results.size() > 0) {
            Barcode item = results.get(0);
            String text = item.getRawValue();
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            XsScanActivity.sendResult(activity, text);
        } else {
            AppLogger.log( "result is null");
            Toast.makeText(activity, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure() {
        AppLogger.log( "onFailure");
        // Failures use a long toast, while empty results use a short one.
        Toast.makeText(activity, "识别二维码失败", Toast.LENGTH_LONG).show();
    }
}
