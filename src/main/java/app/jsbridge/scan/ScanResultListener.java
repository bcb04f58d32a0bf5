package app.jsbridge.scan;

import android.widget.Toast;

import com.ixmeto.scan.api.XsScanActivity;

import app.common.Logger2;

import f.f.a.a.b.n.a;

import java.util.List;

/**
 * 识别二维码结果的回调
 */
public class ScanResultListener implements a.a_2 {

    public final XsScanActivity activity;

    public ScanResultListener(XsScanActivity activity) {
        this.activity = activity;
    }

    /**
     * result must be a List. Only the first recognized item is used: its text is toasted, then
     * passed to handleResult.
     */
    @Override
    public void a(Object result) {
        List<f.d.f.b.a.a> results = (List) result;
        if (results.size() > 0) {
            f.d.f.b.a.a item = results.get(0);
            String text = item.b();
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            XsScanActivity.handleResult(activity, text);
        } else {
            Logger2.log( "result is null");
            Toast.makeText(activity, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void a() {
        Logger2.log( "onFailure");
        Toast.makeText(activity, "识别二维码失败", Toast.LENGTH_LONG).show();
    }
}
