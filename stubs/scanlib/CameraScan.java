/*
 * Stand-in for the scan library the app was built with (not served here): a camera that keeps
 * analysing frames and reports results to a callback.
 */
package scanlib;

public interface CameraScan<T> {

    void setOnScanResultCallback(OnScanResultCallback<T> callback);

    void setAnalyzer(Analyzer<T> analyzer);

    void setCameraConfig(CameraConfig cameraConfig);

    /** false stops handing frames to the analyzer until it is set true again. */
    void setAnalyzeImage(boolean analyze);

    void startCamera();

    /** Stops analysing, unbinds the camera and frees the beep; safe to call more than once. */
    void release();

    interface OnScanResultCallback<T> {
        /** Called on the main thread with a frame that held a result. */
        void onScanResultCallback(AnalyzeResult<T> result);

        /** Called on the main thread for a frame that held none. */
        default void onScanResultFailure() {
        }
    }
}
