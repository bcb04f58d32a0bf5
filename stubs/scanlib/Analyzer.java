/*
 * Stand-in for the scan library the app was built with (not served here): analyses one camera
 * frame and reports what it found to a listener.
 */
package scanlib;

import androidx.camera.core.ImageProxy;

public interface Analyzer<T> {

    /** Called on the analysis thread; the caller closes the image afterwards. */
    void analyze(ImageProxy image, OnAnalyzeListener<AnalyzeResult<T>> listener);

    interface OnAnalyzeListener<T> {
        void onSuccess(T result);

        void onFailure();
    }
}
