/*
 * Runs the camera preview on a SurfaceView and scans its frames for a QR or bar code. The camera
 * opens once the surface exists and the activity is resumed, whichever comes last, and it closes
 * on pause. Each preview frame goes to a background decode thread unless one is still being
 * decoded. The result comes back on the UI thread, which clears the busy flag and, on a hit,
 * returns the text and finishes.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.util.XDLog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫一扫：从相机预览帧（NV21）中识别二维码或条形码。识别到后以结果码 1 返回，文字在 "result" 中
 * （AddDeviceFormActivity 查机身码，PersonalFragment 扫授权码）。
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.preview_view)
    SurfaceView previewView;
    @ViewInject(R.id.hint_text)
    TextView hintText;

    /**
     * Non-null only between a successful openCamera and closeCamera; openCamera returns early
     * while it is set, so repeated calls don't open the camera twice.
     */
    Camera camera;
    boolean hasSurface = false;
    MultiFormatReader reader = new MultiFormatReader();
    // 解码在自己的线程上进行；解码期间到达的预览帧被丢弃
    HandlerThread decodeThread;
    Handler decodeHandler;
    /**
     * Cleared only in the UI-thread runnable after a decode, so frames arriving in the meantime
     * return at the first check in onPreviewFrame.
     */
    boolean decoding = false;

    @Override
    public void initView() {
        title_text.setText(R.string.capture);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void addEvent() {

    }

    @Event(value = {R.id.left_layout}, type = View.OnClickListener.class)
    private void onEventClick(View v) {
        if (v.getId() == R.id.left_layout) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview needs the surface; until it exists the camera opens in surfaceCreated.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the decode looper; a decode task still queued there is discarded.
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                showMsg("未找到相机");
                return;
            }
            // Turns only the displayed preview by 90°; the frames reaching onPreviewFrame are not
            // turned, which is why decode also tries a rotated copy.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(previewView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            XDLog.xdLogE("camera:" + e.getMessage());
            closeCamera();
            showMsg("相机打开失败，请检查相机权限");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame while the camera is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || data == null) {
            return;
        }
        decoding = true;
        // The size is read here, on the calling thread, so the decode thread never touches the
        // camera.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        // Skips the result once the activity is finishing, for example after back
                        // was pressed while this frame was being decoded.
                        if (result != null && !isFinishing()) {
                            XDLog.xdLogD("result:" + result.getText());
                            Intent intent = new Intent();
                            intent.putExtra("result", result.getText());
                            setResult(1, intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the luminance (Y) plane of an NV21 frame, as the sensor gives it and turned upright
     * (the preview is shown turned by 90°, so a bar code held level lies across the sensor).
     */
    private Result decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the Y plane, are read; the chroma bytes after them
        // are ignored.
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            // Writes pixel (x, y) to row x, column height-1-y: a 90° clockwise turn, so the copy
            // is height wide and width tall. With width 4 and height 2, (0,0) lands at index 1.
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - y - 1] = data[y * width + x];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Finding no code is the normal case; it becomes null and sends decode on to the
            // turned copy or to the next frame.
            return null;
        } finally {
            // Resets the shared reader after every attempt, hit or miss, so no state carries into
            // the next frame.
            reader.reset();
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }
}
