/*
 * Stand-in for the scan library the app was built with (a CameraX + ML Kit barcode scanner that is
 * not served here, and ML Kit cannot run on the JVM). One decoded code: its bounding box in the
 * pixels of the analysed image and its raw text. Decoding is done by ZXing (see BarcodeDecoder).
 */
package scanlib;

import android.graphics.Rect;

public final class Barcode {
    private final Rect boundingBox;
    private final String rawValue;

    public Barcode(Rect boundingBox, String rawValue) {
        this.boundingBox = boundingBox;
        this.rawValue = rawValue;
    }

    /** The box around the code in image pixels, or null when ZXing gave no points. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }
}
