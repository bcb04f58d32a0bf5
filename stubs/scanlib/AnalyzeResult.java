/*
 * Stand-in for the scan library the app was built with (not served here): what one analysis
 * produced, the analysed image and the decoded result for it.
 */
package scanlib;

import android.graphics.Bitmap;

public final class AnalyzeResult<T> {
    private final Bitmap bitmap;
    private final T result;

    public AnalyzeResult(Bitmap bitmap, T result) {
        this.bitmap = bitmap;
        this.result = result;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public T getResult() {
        return result;
    }
}
