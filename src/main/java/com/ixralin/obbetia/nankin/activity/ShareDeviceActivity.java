/*
 * Shows a QR code for sharing a device, with a label for the device's kind. initView looks the
 * device up by the first string passed in and encodes the second string into the QR image. A
 * device of one of three known kinds gets a display label; any other kind, or no device found,
 * leaves the label empty. The back button closes the screen, and losing the network shows a
 * message.
 */
package com.ixralin.obbetia.nankin.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.util.EncodingHandler;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TARGET_TYPE;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share_device)
public class ShareDeviceActivity extends BaseActivity {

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

    @ViewInject(R.id.content_layout)
    RelativeLayout content_layout;

    @ViewInject(R.id.type_text)
    TextView type_text;

    @ViewInject(R.id.qr_img)
    ImageView qr_img;

    @ViewInject(R.id.hint_text)
    TextView hint_text;

    DeviceTransmitSky device;

    String type = "";

    String data = "";

    public void initView() {
        title_text.setText(R.string.share);
        // The launching screen must pass at least two string values: index 0 is the device id and
        // index 1 is the text to encode.
        device = getDevicesService().getDevice(getInActivityStrValues()[0]);
        data = getInActivityStrValues()[1];
        // A missing device only leaves the label empty, because the QR code is still built from
        // the data.
        if (device != null) {
            if (TARGET_TYPE.WATER_PURIFIER.getName().equals(device.getDeviceType())) {
                type = "净水机";
            } else if (TARGET_TYPE.WASHING_MACHINE.getName().equals(device.getDeviceType())) {
                type = "洗衣机";
            } else if (TARGET_TYPE.REFRIGERATOR.getName().equals(device.getDeviceType())) {
                type = "冰箱";
            }
        }
        type_text.setText(type);
        // With an empty type the hint keeps its fixed text and has nothing between the two parts.
        hint_text.setText("扫描你想添加的" + type + "二维码");
        // The data, a size argument of 400 and the app icon resource go to EncodingHandler, and
        // the bitmap it returns is shown as is.
        Bitmap qrCodeBitmap = EncodingHandler.createPorQRCode(this, data,
                400, R.drawable.ic_app);
        qr_img.setImageBitmap(qrCodeBitmap);
    }

    public void addEvent() {
    }

    @Event(value = {R.id.left_layout}, type = View.OnClickListener.class)
    private void onEventClick(View v) {
        if (v.getId() == R.id.left_layout) {
            finish();
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }


}
