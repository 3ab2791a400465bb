/*
 * Lets the user type a body code by hand and looks up its device model on the server, without
 * configuring the device's network here. addEvent installs an input filter and two listeners on
 * the edit field, and the Next button trims the text and calls queryModels. A found model goes
 * back to the caller with result code 103 and the extras "code" and "data", and then this screen
 * closes so the caller can open configuration. Any other answer leaves the screen open with an
 * error message.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.ixralin.obbetia.nankin.listener.EditChangedListener;
import com.ixralin.obbetia.nankin.listener.EditFocusChangeListener;
import com.ixralin.obbetia.nankin.util.HttpUtil;
import com.ixralin.obbetia.nankin.util.XDLog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 输入查询设备的条形码 注：这里不做配网
 *
 */
@ContentView(R.layout.activity_add_device_form_input)
public class AddDeviceFormInputActivity extends BaseActivity{

    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.input_edit)
    EditText inputEdit;
    @ViewInject(R.id.input_delete_img)
    ImageView inputDeleteImg;
    @ViewInject(R.id.input_delete_layout)
    RelativeLayout inputDeleteLayout;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.input_layout)
    RelativeLayout inputLayout;
    @ViewInject(R.id.next_btn)
    Button nextBtn;

    @Override
    public void initView() {
        title_text.setText(R.string.input_code);
    }

    @Override
    public void addEvent() {
        //不支持空格、双引号、反斜杠的输入
        InputFilter filter=new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one of these characters is dropped, by
                // returning an empty string, while returning null keeps the insertion as typed.
                // Because the whole inserted text is compared, a paste such as "a b" is kept
                // whole.
                if (source.toString().equals(" ") || source.toString().equals("\\") || source.toString().equals("\"")) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the field's whole filter array, so any filter set on the field
        // before this call no longer applies.
        inputEdit.setFilters(new InputFilter[]{filter});

        // Both listeners are given the field together with the delete area that the click handler
        // below uses to clear it.
        inputEdit.addTextChangedListener(new EditChangedListener(inputEdit,inputDeleteLayout));
        inputEdit.setOnFocusChangeListener(new EditFocusChangeListener(inputEdit,inputDeleteLayout));
    }

    @Event(value = {R.id.left_layout,R.id.input_delete_layout,R.id.next_btn},type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.input_delete_layout:
                inputEdit.setText("");
                break;
            case R.id.next_btn:
                // Trimming makes text of only whitespace count as empty, which shows the hint
                // message instead of querying.
                String code = inputEdit.getText().toString().trim();
                if (code.equals("")){
                    showMsg(R.string.input_code_hint);
                }else {
                    queryModels(code);
                }
                break;
        }
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected){
            showMsg(R.string.check_network);
        }
    }
    /**
     * 通过sn码获取设备型号
     */
    private void queryModels(String code) {
        // The dialog stays up until one of the two callbacks below cancels it.
        showProgressDialog("正在查询设备类型");
        HashMap<String,String> params = new HashMap<>();
        params.put("code",code);
        HttpUtil.okHttpGetRequest("http://models.example:8188/app/getModelByCode.json", params, new HttpUtil.ResponseCallback() {

            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        XDLog.xdLogD("json:"+content);
                        Gson gson = new Gson();
                        Type type = new TypeToken<DeviceModelList>(){}.getType();
                        DeviceModelList deviceModelList;
                        try {
                            deviceModelList = gson.fromJson(content,type);
                        } catch (JsonParseException e) {
                            // A parse error is not logged here; it is handled the same way as an
                            // answer with no models.
                            deviceModelList = null;
                        }
                        // Only the first listed model is returned; null data or an empty list
                        // shows the error message and keeps the screen open for another try.
                        if (deviceModelList != null && deviceModelList.getData() != null && deviceModelList.getData().size() > 0){
                            //获得设备型号之后返回给上一个界面
                            Intent intent = new Intent();
                            // The code is read again from the field when the response arrives, and
                            // trimmed, instead of being taken from the parameter that was queried.
                            intent.putExtra("code",inputEdit.getText().toString().trim());
                            intent.putExtra("data",(Serializable) deviceModelList.getData().get(0));
                            // Result 103 matches the case in
                            // AddDeviceFormActivity.onActivityResult that opens ConfigActivity
                            // with these two extras.
                            setResult(103,intent);
                            finish();
                        }else {
                            AddDeviceFormInputActivity.this.showMsg("请输入正确的机身码!");
                        }

                    }
                });

            }

            @Override
            public void onFailure(final int errCode, final String errMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        // A failed request is only logged; no message is shown and the screen
                        // stays open.
                        XDLog.xdLogE("http failure:[" + errCode + "]" + errMessage);
                    }
                });

            }
        });
    }
}
