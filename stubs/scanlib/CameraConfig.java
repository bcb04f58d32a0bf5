/*
 * Stand-in for the scan library the app was built with (not served here): how the CameraX use
 * cases are set up. Preview and analysis take the aspect ratio (4:3 or 16:9) nearest to the
 * screen's, and the back camera is used.
 */
package scanlib;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;

public class CameraConfig {
    private final ResolutionSelector resolutionSelector;

    public CameraConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        float ratio = (float) longSide / shortSide;
        AspectRatioStrategy strategy = Math.abs(ratio - 4f / 3f) <= Math.abs(ratio - 16f / 9f)
                ? AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY
                : AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY;
        resolutionSelector = new ResolutionSelector.Builder().setAspectRatioStrategy(strategy).build();
    }

    public Preview options(Preview.Builder builder) {
        return builder.setResolutionSelector(resolutionSelector).build();
    }

    public ImageAnalysis options(ImageAnalysis.Builder builder) {
        return builder.setResolutionSelector(resolutionSelector).build();
    }

    public CameraSelector options(CameraSelector.Builder builder) {
        return builder.requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
    }
}
