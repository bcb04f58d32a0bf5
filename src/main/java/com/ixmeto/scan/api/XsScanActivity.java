/*
 * Scans barcodes from the camera or from a picked photo and hands the decoded text back to the
 * caller. launchForResult starts it through a headless ResultHostFragment that keeps the caller's
 * callback, and passes ScanOptions that initUI and initCameraScan apply to the buttons, beep and
 * camera. Camera results arrive in onScanResultCallback and album images are decoded in
 * onActivityResult. Each exit shown here goes through finishWithResult, which returns result code
 * 7 with the text under "key_scan_result".
 */
package com.ixmeto.scan.api;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;

import com.ixlelin.stockManager.android.R;

import app.common.AppLogger;
import app.common.result.ResultCallback;
import app.common.result.ResultHostFragment;
import app.jsbridge.scan.ScanOptions;
import app.jsbridge.scan.ScanResultListener;

import com.ixmeto.scan.api.view.PositionedImageView;

import java.io.InputStream;
import java.util.List;

import scanlib.AnalyzeResult;
import scanlib.Barcode;
import scanlib.BarcodeCameraScanActivity;
import scanlib.BarcodeDecoder;
import scanlib.BeepManager;
import scanlib.CameraConfig;
import scanlib.DefaultCameraScan;

public class XsScanActivity extends BarcodeCameraScanActivity {

    /**
     * Bound in initUI; they are null until then.
     */
    public RelativeLayout resultLayout;
    public PositionedImageView resultImageView;
    public TextView hintView;

    /**
     * The torch state the next toggleFlash call applies, not the current one: it starts true, so
     * the first tap turns the torch on and the second turns it off.
     */
    public boolean flashOn = true;

    /**
     * Used when the launching intent carries no "key_scan_config" extra.
     */
    public ScanOptions scanConfig = new ScanOptions(true, true, true, true);

    @Override
    public int getLayoutId() {
        return R.layout.activity_xs_scan;
    }

    @Override
    public int getPreviewViewId() {
        return R.id.scan_preview;
    }

    /**
     * Binds the result views and applies the options launchForResult put under "key_scan_config"
     * (flash and album buttons) before the base class starts the camera.
     */
    @Override
    public void initUI() {
        resultLayout = findViewById(R.id.scan_result_layout);
        resultImageView = findViewById(R.id.scan_result_image);
        hintView = findViewById(R.id.scan_hint);
        ScanOptions options = getIntent().getParcelableExtra("key_scan_config");
        if (options != null) {
            scanConfig = options;
        }
        findViewById(R.id.scan_flash).setVisibility(scanConfig.flashLight ? View.VISIBLE : View.GONE);
        findViewById(R.id.scan_album).setVisibility(scanConfig.photoAlbum ? View.VISIBLE : View.GONE);
        super.initUI();
    }

    public void toggleFlash(View view){
        boolean torchOn = this.flashOn;
        // Assumes cameraScan holds a DefaultCameraScan; the cast fails otherwise.
        DefaultCameraScan<List<Barcode>> defaultCameraScan = (DefaultCameraScan<List<Barcode>>) this.cameraScan;
        Camera camera = defaultCameraScan.getCamera();
        // Only switch the torch when the camera has a flash unit
        if (camera != null && camera.getCameraInfo().hasFlashUnit()) {
            camera.getCameraControl().enableTorch(torchOn);
        }
        // Flips even when no flash unit exists, so flashOn keeps alternating with each tap.
        flashOn = !flashOn;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data, for example when a picker is closed without a choice, nothing is decoded.
        if (data == null) {
            AppLogger.log("data is null");
            return;
        }
        // 8 is the request code that pickImage uses.
        if (requestCode == 8) {
            // Any exception while opening, decoding or processing the picked image is caught below
            // and shown as a long toast with its message.
            try {
                // Read as MediaStore.Images.Media.getBitmap does (a stream decode), which the host's
                // MediaStore shadow would otherwise replace with a blank bitmap.
                InputStream input = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                BarcodeDecoder.process(bitmap,
                        new ScanResultListener(this), !scanConfig.autoFocus ? 256 : 0, new int[0]);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the camera analysis first, so no scan result can finish the screen meanwhile.
        getCameraScan().release();
        // Back ends with an empty string and result code 7, so the caller sees "" rather than a
        // cancelled result.
        finishWithResult("");
    }

    @Override
    public void initCameraScan() {
        // Runs the base setup first so the camera scan and its beep manager exist before they are
        // adjusted here; the config is set before startCamera reads it.
        super.initCameraScan();
        DefaultCameraScan<List<Barcode>> cameraScan = (DefaultCameraScan<List<Barcode>>) this.cameraScan;
        BeepManager beepManager = cameraScan.getBeepManager();
        if (beepManager != null) {
            // Beep follows beepOnScan, while vibration is switched on whatever the options say.
            beepManager.setPlayBeep(scanConfig.beepOnScan);
        }
        beepManager = cameraScan.getBeepManager();
        if (beepManager != null) {
            beepManager.setVibrate(true);
        }
        cameraScan.setCameraConfig(new CameraConfig(this));
    }

    @Override
    public void onScanResultFailure() {
    }

    @Override
    public void onScanResultCallback(AnalyzeResult<List<Barcode>> result) {
        // An empty result only logs; analysis stays on, so later frames are still tried.
        if (result.getResult().isEmpty()) {
            AppLogger.log("未获取到识别结果");
            return;
        }
        // Switches image analysis off so no further result reaches this method while the marked
        // image is shown.
        cameraScan.setAnalyzeImage(false);
        // 处理结果
        resultLayout.setVisibility(View.VISIBLE);

        Bitmap image = result.getBitmap();
        // Copies the frame into a new ARGB_8888 bitmap, which is mutable and so can be drawn on by
        // the Canvas, leaving the frame itself unchanged.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(image, 0, 0, null);

        Paint paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);

        // Each barcode with a box is outlined in red, 6 pixels wide, in the frame's pixel
        // coordinates; barcodes without a box are not drawn.
        for (Barcode barcode : result.getResult()) {
            if(barcode.getBoundingBox() != null){
                AppLogger.log("二维码位置: " + barcode.getBoundingBox().toShortString());
                canvas.drawRect(barcode.getBoundingBox(), paint);
            }
        }

        canvas.save();
        canvas.restore();

        resultImageView.setImageBitmap(bitmap);

        // A single barcode finishes on its own after 200 ms, long enough to show the marked image;
        // with two or more the user must tap one.
        if(result.getResult().size() == 1){
            hintView.setVisibility(View.GONE);
            new Handler().postDelayed(() -> finishWithResult(result.getResult().get(0).getRawValue()), 200);
        }else{
            AppLogger.log("图片高度信息： width = " + image.getWidth() + ", height = " + image.getHeight());
            // Boxes are tested in list order and the first one containing the tap wins; a tap
            // outside every box does nothing and the screen stays open.
            resultImageView.setOnClickListener((x, y) -> {
                AppLogger.log("点击位置：x = " + x + ", y = " + y);
                for(Barcode barcode : result.getResult()){
                    if(barcode.getBoundingBox() == null){
                        continue;
                    }
                    Rect box = barcode.getBoundingBox();
                    if(box.contains(x.intValue(), y.intValue())){
                        finishWithResult(barcode.getRawValue());
                        break;
                    }
                }
            });
        }
    }


    /**
     * Registers the callback under requestCode on the shared "AvoidOnResults" fragment, creating
     * and attaching it first if needed. It starts the scan from that fragment, so the result comes
     * back to the fragment rather than to the caller.
     */
    public static void launchForResult(Activity context, final int requestCode, final ScanOptions scanOptions, final ResultCallback callback){
        Intent intent = new Intent(context, XsScanActivity.class);
        intent.putExtra("key_scan_config", scanOptions);
        ResultHostFragment resultHostFragment = (ResultHostFragment)context.getFragmentManager().findFragmentByTag("AvoidOnResults");
        if (resultHostFragment == null) {
            resultHostFragment = new ResultHostFragment();
            FragmentManager fragmentManager = context.getFragmentManager();
            fragmentManager.beginTransaction().add(resultHostFragment, "AvoidOnResults").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        resultHostFragment.callbacks.put(requestCode, callback);
        resultHostFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Static route into finishWithResult for code that holds only the activity.
     */
    public static void sendResult(XsScanActivity activity, String result) {
        activity.finishWithResult(result);
    }

    public final void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra("key_scan_result", result);
        // 7 is the result code for every outcome here, an empty result included.
        setResult(7, intent);
        finish();
    }


    /**
     * Closes the scan with an empty result, as back does.
     */
    public void onScanClick(View view){
        finishWithResult("");
    }

    public void pickImage(View view) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 8 marks the pick so that onActivityResult decodes the chosen image.
        startActivityForResult(pickIntent, 8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only forwards to the base class.
        return super.onTouchEvent(event);
    }

}
