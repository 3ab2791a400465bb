package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.ShareUserAdapter;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.base.BaseDialog;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;
import com.obbetia.API;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.iot.auth.AuthInfo;
import com.obbetia.iot.auth.AuthUser;
import com.obbetia.iot.auth.PSAuthOperateType;
import com.obbetia.iot.auth.PassiveScanAuthInterface;
import com.obbetia.iot.auth.PassiveScanAuthListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：分享
 */
@ContentView(R.layout.activity_share_users)
public class ShareUsersActivity extends BaseActivity {

    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;

    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;

    @ViewInject(R.id.left_text)
    TextView left_text;

    @ViewInject(R.id.title_text)
    TextView title_text;

    @ViewInject(R.id.list_view)
    ListView listView;

    @ViewInject(R.id.right_text)
    TextView right_text;

    DeviceTransmitSky dev;

    PassiveScanAuthInterface mAuth;

    List<AuthUser> list;

    ShareUserAdapter adapter;

    AlertDialog alertDialog;

    public void initView() {
        dev = getDevicesService().getDevice(getInActivityStrValue());

        title_text.setText(R.string.share_users);
        // The listener field is set when the activity object is built, so it already exists when
        // it is passed here.
        mAuth = API.getPassiveScanAuth(this, listener);

        alertDialog = new AlertDialog(this);
        // Rows appear only after onAuthUserList passes a list to adapter.notify.
        list = new ArrayList<>();
        adapter = new ShareUserAdapter(this, list);
        listView.setAdapter(adapter);
        // With no device found, no request is sent and the list stays empty.
        if (dev != null) {
            getUsers("正在获取用户列表");
        }
    }


    public void addEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only closes an open swipe menu and opens nothing.
                if (adapter.isOpen()) {
                    adapter.closeMenu();
                }
            }
        });

        adapter.setOnRightMenuListener(new ShareUserAdapter.OnRightMenuListener() {
            @Override
            public void onRightMenuListener(int action, int position) {
                AuthUser user = adapter.getItem(position);
                // Only action 3 is handled, and every other menu action is ignored.
                if (action == 3) {
                    unAuth(user);
                }
            }
        });

    }

    @Event(value = {R.id.left_layout}, type = View.OnClickListener.class)
    private void onEventClick(View v) {
        if (v.getId() == R.id.left_layout) {
            finish();
        }
    }

    /**
     * The answer comes back through the listener, which closes the dialog shown here.
     */
    private void getUsers(String msg) {
        showProgressDialog(msg);
        mAuth.requireSharedUsers(dev);
    }

    PassiveScanAuthListener listener = new PassiveScanAuthListener() {

        @Override
        public void onScanCode(String paramString) {
            cancelProgressDialog();
        }

        @Override
        public void onSuccuss(PSAuthOperateType type, AuthInfo info) {
            cancelProgressDialog();
            // A GetAuthList success only closes the dialog, because rows are filled only in
            // onAuthUserList.
            if (type == PSAuthOperateType.GetAuthList) {

            } else if (type == PSAuthOperateType.UnAuth) {
                showMsg("解除成功");
                // The list is loaded again so that it no longer shows the revoked user.
                getUsers("正在刷新用户列表");
            }
        }

        @Override
        public void onFail(PSAuthOperateType type, int errorCode, String msg) {
            cancelProgressDialog();
            // These two codes send the user to the login screen, and any other code shows its
            // message.
            if (errorCode == 20008 || errorCode == 20009) {
                goLoginActivity();
            } else {
                showErrMsg(errorCode, msg);
            }
        }

        @Override
        public void onAuthUserList(DeviceInf device, List<AuthUser> userlist) {
            cancelProgressDialog();
            // A null list leaves the rows already shown unchanged.
            if (userlist != null) {
                adapter.notify(userlist);
            }
        }
    };

    private void unAuth(final AuthUser authUser) {
        alertDialog.setContentText("确定解除对该用户的授权?");
        // The same dialog is used for every row, and its listener is replaced each time, so a
        // confirm acts on the user tapped last.
        alertDialog.setOnDialogCallBackListener(new BaseDialog.DialogCallBackListener<Object>() {
            @Override
            public void onPositiveListener(Object object) {
                showProgressDialog("正在解除授权");
                // The outcome arrives in onSuccuss with UnAuth or in onFail.
                mAuth.unAuth(dev.getDeviceUID(), authUser.getUid());
            }

            @Override
            public void onNegativeListener() {
            }
        });
        alertDialog.show();
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }


}
