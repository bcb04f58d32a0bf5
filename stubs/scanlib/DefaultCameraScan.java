/*
 * Stand-in for the scan library the app was built with (a CameraX + ML Kit scanner that is not
 * served here). Binds a CameraX preview and image analysis to the activity's lifecycle, hands each
 * frame to the analyzer on a background thread and reports results on the main thread, with the
 * beep/vibration of BeepManager. Until a camera is bound getCamera() is null.
 */
package scanlib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultCameraScan<T> implements CameraScan<T> {
    private static final String TAG = "DefaultCameraScan";

    private final FragmentActivity activity;
    private final PreviewView previewView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final BeepManager beepManager;

    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private CameraConfig cameraConfig;
    private Analyzer<T> analyzer;
    private OnScanResultCallback<T> callback;
    private volatile boolean analyzeImage = true;
    private volatile boolean released;

    public DefaultCameraScan(FragmentActivity activity, PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
        this.beepManager = new BeepManager(activity);
    }

    @Override
    public void setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void setAnalyzer(Analyzer<T> analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    @Override
    public void setAnalyzeImage(boolean analyze) {
        this.analyzeImage = analyze;
    }

    public Camera getCamera() {
        return camera;
    }

    public BeepManager getBeepManager() {
        return beepManager;
    }

    @Override
    public void startCamera() {
        if (cameraConfig == null) {
            cameraConfig = new CameraConfig(activity);
        }
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(activity);
        future.addListener(() -> {
            if (released) {
                return;
            }
            try {
                cameraProvider = future.get();
                Preview preview = cameraConfig.options(new Preview.Builder());
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                ImageAnalysis imageAnalysis = cameraConfig.options(new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST));
                imageAnalysis.setAnalyzer(executor, image -> {
                    try {
                        Analyzer<T> current = analyzer;
                        if (analyzeImage && current != null) {
                            current.analyze(image, new Analyzer.OnAnalyzeListener<AnalyzeResult<T>>() {
                                @Override
                                public void onSuccess(AnalyzeResult<T> result) {
                                    mainHandler.post(() -> deliver(result));
                                }

                                @Override
                                public void onFailure() {
                                    mainHandler.post(() -> {
                                        if (analyzeImage && callback != null) {
                                            callback.onScanResultFailure();
                                        }
                                    });
                                }
                            });
                        }
                    } finally {
                        image.close();
                    }
                });
                CameraSelector cameraSelector = cameraConfig.options(new CameraSelector.Builder());
                cameraProvider.unbindAll();
                camera = cameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageAnalysis);
            } catch (Exception e) {
                // No camera (or no camera service) here: the screen stays usable for picking images.
                Log.e(TAG, "start camera failed", e);
            }
        }, ContextCompat.getMainExecutor(activity));
    }

    private void deliver(AnalyzeResult<T> result) {
        // A frame analysed before analysis was switched off must not answer a second time.
        if (!analyzeImage || released || callback == null) {
            return;
        }
        beepManager.playBeepSoundAndVibrate();
        callback.onScanResultCallback(result);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        analyzeImage = false;
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        camera = null;
        executor.shutdown();
        beepManager.close();
    }
}
