package com.ixmeto.scan.api;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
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

import app.common.Logger2;
import app.common.result.ResultCallback;
import app.common.result.ResultHostFragment;
import app.jsbridge.scan.ScanOptions;
import app.jsbridge.scan.ScanResultListener;

import com.ixmeto.scan.api.view.PositionedImageView;

import e.d.b.d2;

import f.f.a.a.b.f_2;
import f.f.a.a.b.k_2;

import java.util.List;

/**
 * Scan screen that always closes through finishWithResult, so the caller gets result code 7 with a
 * "key_scan_result" string; back, the scan button and an empty tap all yield "".
 */
public class XsScanActivity extends f.f.a.a.a.a {

    public RelativeLayout resultLayout;
    public PositionedImageView resultImageView;
    public TextView hintView;

    /**
     * Starts true, and toggleFlash passes the value held before the flip, so the first tap passes
     * true, the second false, and so on.
     */
    public boolean flashOn = true;

    public ScanOptions scanConfig = new ScanOptions(true, true, true, true);


    public void toggleFlash(View view){
        k_2<List<f.d.f.b.a.a>> cameraScan = this.u;
        boolean torchOn = this.flashOn;
        f.f.a.a.b.g_2 defaultCameraScan = (f.f.a.a.b.g_2) cameraScan;
        d2 camera = defaultCameraScan.f_3;
        // Only switch the torch when the camera has a flash unit
        if (camera != null && camera.b().e()) {
            defaultCameraScan.f_3.c().a(torchOn);
        }
        // Flips even when no flash unit is present, so the stored state keeps alternating
        // regardless of the hardware.
        flashOn = !flashOn;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning before the request code check also covers a cancelled picker, which comes back
        // with no data.
        if (data == null) {
            Logger2.log("data is null");
            return;
        }
        // 8 must match the request code used in pickImage.
        if (requestCode == 8) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                f.d.a.b.c.n.c_2.a(bitmap,
                        new ScanResultListener(this), !scanConfig.autoFocus ? 256 : 0, new int[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed decode only shows a toast; the activity stays open for another try.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        k.a();
        // Back returns an empty result with code 7 rather than a cancelled result.
        finishWithResult("");
    }

    @Override
    public void t() {
        // Runs the base setup first so cameraScan.o and cameraScan.g are set before they are
        // adjusted here.
        super.t();
        f.f.a.a.b.g_2 cameraScan = (f.f.a.a.b.g_2) this.u;
        f.f.a.a.b.p.c_2 feedback = cameraScan.o;
        if (feedback != null) {
            feedback.i = true;
        }
        f.f.a.a.b.p.c_2 feedback1 = cameraScan.o;
        if (feedback1 != null) {
            feedback1.j = true;
        }
        cameraScan.g = new f.f.a.a.b.o.b(this);
    }

    @Override
    public void e() {
    }

    @Override
    public void a(f_2<List<f.d.f.b.a.a>> result) {
        // An empty list returns before the layout is shown, so nothing on screen changes.
        if (result.b.isEmpty()) {
            Logger2.log("未获取到识别结果");
            return;
        }
        ((f.f.a.a.b.g_2) u).i = false;
        // 处理结果
        resultLayout.setVisibility(View.VISIBLE);

        Bitmap image = result.a;
        PositionedImageView resultView = resultImageView;

        // Canvas needs a mutable bitmap, so the frame is copied into a new ARGB_8888 one before
        // boxes are drawn.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(image, 0, 0, null);

        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(6);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);

        for (f.d.f.b.a.a resultPoint : result.b) {
            // Codes without a box are left out of the drawing and of the tap lookup below.
            if(resultPoint.a() != null){
                Logger2.log("二维码位置: " + resultPoint.a().toShortString());
                canvas.drawRect(resultPoint.a(), mPaint);
            }
        }

        canvas.save();
        canvas.restore();

        resultView.setImageBitmap(bitmap);

        if(result.b.size() == 1){
            hintView.setVisibility(View.GONE);
            // The 200 ms delay leaves the marked image on screen briefly before the activity
            // closes.
            new Handler().postDelayed(() -> finishWithResult(result.b.get(0).b()), 200);
        }else{
            Logger2.log("图片高度信息： width = " + image.getWidth() + ", height = " + image.getHeight());
            // With several codes the user picks one by tapping; x and y are tested against the
            // boxes in image pixels, the first box that contains them wins, and a tap outside
            // every box does nothing.
            resultImageView.setOnClickListener((x, y) -> {
                Logger2.log("点击位置：x = " + x + ", y = " + y);
                for(f.d.f.b.a.a resultPoint : result.b){
                    if(resultPoint.a() == null){
                        continue;
                    }
                    Rect box = null;
                    if((box = resultPoint.a()) != null
                            && box.contains(x.intValue(), y.intValue())){
                        finishWithResult(resultPoint.b());
                        break;
                    }
                }
            });
        }
    }


    public static void launchForResult(Activity context, final int requestCode, final ScanOptions scanOptions, final ResultCallback callback){
        Intent intent = new Intent(context, XsScanActivity.class);
        intent.putExtra("key_scan_config", scanOptions);
        // Reuses one headless fragment per activity under the "AvoidOnResults" tag;
        // executePendingTransactions attaches a new one before it starts the activity.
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

    public static void sendResult(XsScanActivity activity, String result) {
        activity.finishWithResult(result);
    }

    public final void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra("key_scan_result", result);
        setResult(7, intent);
        finish();
    }


    public void onScanClick(View view){
        finishWithResult("");
    }

    public void pickImage(View view) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 8 must match the check in onActivityResult.
        startActivityForResult(pickIntent, 8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
