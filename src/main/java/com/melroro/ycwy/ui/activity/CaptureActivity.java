/*
 * Scans a QR code with the legacy Camera API. onResume opens the camera and registers for the
 * preview surface. surfaceCreated attaches that surface and asks for a single preview frame.
 * onPreviewFrame then tries to decode the frame with zxing and requests another frame when it
 * fails. Decoded text is posted to the server, and the activity closes once the reply's message is
 * shown. onPause stops and releases the camera, so each onResume opens it again.
 */
package com.melroro.ycwy.ui.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码:相机预览帧用zxing解码,结果提交服务器,提示服务器返回的信息后关闭
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private TextView title_textview;
    private SurfaceView sv_preview;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText("扫一扫");
        sv_preview = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null on a device with no back-facing camera and throws when it
            // cannot connect. Both cases end in the toast and finish below.
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.show("没有可用的摄像头");
            finish();
            return;
        }
        // Rotates only the on-screen preview to portrait. The bytes given to onPreviewFrame keep
        // the sensor's own orientation.
        camera.setDisplayOrientation(90);
        sv_preview.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before release so surfaceCreated cannot reach a released
            // camera.
            sv_preview.getHolder().removeCallback(this);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            ToastUtils.show("没有可用的摄像头");
            finish();
            return;
        }
        // A one-shot callback is cleared after one frame. Each later frame has to be requested
        // again, as onPreviewFrame does after a failed decode.
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 预览帧(NV21)解码,没认出来就等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the scan area. The luminance comes from the Y plane at the start of
        // the NV21 buffer, and false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // After a successful decode no new frame is requested, so scanning stops while the
            // request runs.
            scanCode(code);
        } catch (ReaderException e) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 扫码结果提交服务器
     */
    private void scanCode(String code) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // Only onResponseResult is overridden. It shows the reply's message and closes the screen
        // whether or not the reply reports success.
        OkHttpUtils.sendPostParam(tagName, Constants.SCANCODE, params, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData baseData) {
                dismissProgressDialog();
                ToastUtils.show(baseData.getRetmsg());
                finish();
            }
        });
    }
}
