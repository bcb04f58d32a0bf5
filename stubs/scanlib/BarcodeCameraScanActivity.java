/*
 * Stand-in for the scan library the app was built with (a CameraX + ML Kit scanner that is not
 * served here; ML Kit cannot run on the JVM). Base screen for barcode scanning: shows the layout
 * of getLayoutId() (or a bare preview when it is 0), finds the PreviewView of getPreviewViewId(),
 * creates the CameraScan with a ZXing-backed analyzer and starts the camera.
 */
package scanlib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;

import java.util.List;

public abstract class BarcodeCameraScanActivity extends AppCompatActivity implements CameraScan.OnScanResultCallback<List<Barcode>> {

    protected PreviewView previewView;
    protected CameraScan<List<Barcode>> cameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initUI();
    }

    /** The screen's layout; 0 shows only a camera preview. */
    public int getLayoutId() {
        return 0;
    }

    /** The id of the PreviewView inside getLayoutId(). */
    public int getPreviewViewId() {
        return 0;
    }

    public void initUI() {
        int previewId = getPreviewViewId();
        previewView = previewId != 0 ? findViewById(previewId) : null;
        if (previewView == null) {
            previewView = new PreviewView(this);
            setContentView(previewView);
        }
        initCameraScan();
        startCamera();
    }

    public void initCameraScan() {
        cameraScan = new DefaultCameraScan<>(this, previewView);
        cameraScan.setAnalyzer(createAnalyzer());
        cameraScan.setOnScanResultCallback(this);
    }

    public Analyzer<List<Barcode>> createAnalyzer() {
        return new BarcodeScanningAnalyzer(0);
    }

    /**
     * Starts at once, unlike the library, which first checks the camera permission and asks for it
     * when missing.
     */
    public void startCamera() {
        if (cameraScan != null) {
            cameraScan.startCamera();
        }
    }

    public CameraScan<List<Barcode>> getCameraScan() {
        return cameraScan;
    }

    @Override
    protected void onDestroy() {
        if (cameraScan != null) {
            cameraScan.release();
        }
        super.onDestroy();
    }
}
