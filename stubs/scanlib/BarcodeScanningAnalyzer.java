/*
 * Stand-in for the scan library the app was built with (a CameraX + ML Kit scanner that is not
 * served here; ML Kit cannot run on the JVM). Turns a CameraX frame into an upright bitmap and
 * decodes it with ZXing through BarcodeDecoder. A frame without codes is reported as a failure so
 * that only frames with codes reach the result callback.
 */
package scanlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.util.List;

public class BarcodeScanningAnalyzer implements Analyzer<List<Barcode>> {
    private final int format;
    private final int[] formats;

    public BarcodeScanningAnalyzer(int format, int... formats) {
        this.format = format;
        this.formats = formats;
    }

    @Override
    public void analyze(ImageProxy image, OnAnalyzeListener<AnalyzeResult<List<Barcode>>> listener) {
        Bitmap bitmap;
        try {
            bitmap = image.toBitmap();
            int rotation = image.getImageInfo().getRotationDegrees();
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (RuntimeException e) {
            listener.onFailure();
            return;
        }
        List<Barcode> barcodes = BarcodeDecoder.decode(bitmap, format, formats);
        if (barcodes.isEmpty()) {
            listener.onFailure();
        } else {
            listener.onSuccess(new AnalyzeResult<>(bitmap, barcodes));
        }
    }
}
