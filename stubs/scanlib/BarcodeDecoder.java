/*
 * Stand-in for the scan library the app was built with (a CameraX + ML Kit scanner that is not
 * served here; ML Kit cannot run on the JVM). Decodes every barcode in a bitmap with ZXing. Format
 * numbers are the ML Kit Barcode.FORMAT_* values the callers pass (0 = all formats).
 */
package scanlib;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class BarcodeDecoder {

    private BarcodeDecoder() {
    }

    /**
     * Decodes bitmap on the calling thread. The listener gets the codes found (an empty list when
     * there is none), or onFailure when the bitmap cannot be read.
     */
    public static void process(Bitmap bitmap, Analyzer.OnAnalyzeListener<List<Barcode>> listener, int format, int... formats) {
        List<Barcode> barcodes;
        try {
            barcodes = decode(bitmap, format, formats);
        } catch (RuntimeException e) {
            listener.onFailure();
            return;
        }
        listener.onSuccess(barcodes);
    }

    static List<Barcode> decode(Bitmap bitmap, int format, int... formats) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        EnumSet<BarcodeFormat> possible = toZxingFormats(format, formats);
        if (!possible.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(reader).decodeMultiple(binaryBitmap, hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new Barcode(boundingBox(result.getResultPoints(), width, height), result.getText()));
        }
        return barcodes;
    }

    // ZXing gives the centres of the finder patterns (or the ends of a 1D code), so the box around
    // them is widened by a quarter of its size to cover the whole code.
    private static Rect boundingBox(ResultPoint[] points, int width, int height) {
        if (points == null || points.length == 0) {
            return null;
        }
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
        }
        if (left > right) {
            return null;
        }
        // ML Kit reports the code's own box, but here the box is estimated from ZXing's points and
        // widened. For example, points (20,20), (60,20) and (20,60) span 40, so margin = 40/4+1 =
        // 11 and the box is Rect(9,9,71,71), clipped to the bitmap's width and height.
        int margin = (int) (Math.max(right - left, bottom - top) / 4) + 1;
        return new Rect(Math.max(0, (int) left - margin), Math.max(0, (int) top - margin),
                Math.min(width, (int) right + margin), Math.min(height, (int) bottom + margin));
    }

    private static EnumSet<BarcodeFormat> toZxingFormats(int format, int... formats) {
        EnumSet<BarcodeFormat> set = EnumSet.noneOf(BarcodeFormat.class);
        int all = format;
        if (formats != null) {
            for (int f : formats) {
                all |= f;
            }
        }
        if (all == 0) {
            return set;
        }
        if ((all & 1) != 0) set.add(BarcodeFormat.CODE_128);
        if ((all & 2) != 0) set.add(BarcodeFormat.CODE_39);
        if ((all & 4) != 0) set.add(BarcodeFormat.CODE_93);
        if ((all & 8) != 0) set.add(BarcodeFormat.CODABAR);
        if ((all & 16) != 0) set.add(BarcodeFormat.DATA_MATRIX);
        if ((all & 32) != 0) set.add(BarcodeFormat.EAN_13);
        if ((all & 64) != 0) set.add(BarcodeFormat.EAN_8);
        if ((all & 128) != 0) set.add(BarcodeFormat.ITF);
        if ((all & 256) != 0) set.add(BarcodeFormat.QR_CODE);
        if ((all & 512) != 0) set.add(BarcodeFormat.UPC_A);
        if ((all & 1024) != 0) set.add(BarcodeFormat.UPC_E);
        if ((all & 2048) != 0) set.add(BarcodeFormat.PDF_417);
        if ((all & 4096) != 0) set.add(BarcodeFormat.AZTEC);
        return set;
    }
}
