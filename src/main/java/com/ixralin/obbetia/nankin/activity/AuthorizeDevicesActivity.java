/*
 * Lists the user's own devices so that each can be shared with other users. refresh filters the
 * devices service's list by AuthFlag and hands the result to AuthorizeDeviceAdapter, whose rows
 * carry a right-hand menu. Tapping a row only closes a menu that is open, while choosing a menu
 * item opens ShareUsersActivity with that device's UID.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.AuthorizeDeviceAdapter;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.obbetia.core.AuthFlag;
import com.obbetia.core.DeviceTransmitSky;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 授权设备管理
 */
@ContentView(R.layout.activity_authorize_devices)
public class AuthorizeDevicesActivity extends BaseActivity{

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
    @ViewInject(R.id.list_view)
    ListView listView;

    /**
     * Replaced by a new list on each refresh, and each new list reaches the adapter through notify
     * rather than through this field.
     */
    ArrayList<DeviceTransmitSky> list;
    AuthorizeDeviceAdapter adapter;

    @Override
    public void initView() {
        title_text.setText(R.string.manage_authorize);

        list = new ArrayList<>();
        adapter = new AuthorizeDeviceAdapter(this,list);
        listView.setAdapter(adapter);

        // The list is filled here only after the adapter is attached, so that notify has an
        // adapter to update.
        refresh();

    }

    @Override
    public void addEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // A tap while a menu is open closes it instead of acting on the row; a tap with no
                // menu open does nothing.
                if (adapter.isOpen()) {
                    //让已经打开的项关闭
                    adapter.closeMenu();
                }
            }
        });
        adapter.setOnRightMenuListener(new AuthorizeDeviceAdapter.OnRightMenuListener() {
            @Override
            public void onRightMenuListener(int contentPosition, int menuPosition) {
                // The users this device is shared with, each of whom can be revoked there.
                goActivity(ShareUsersActivity.class, adapter.getItem(menuPosition).getDeviceUID());
            }
        });
    }

    @Event(value = R.id.left_layout,type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    /**
     * 刷新的方法
     */
    private void refresh() {
        // The user's own devices, the ones the user can authorise others to use.
        list = new ArrayList<>();
        for (DeviceTransmitSky device : getDevicesService().getDevices()) {
            // AuthFlag.as reads the device's raw flag, and devices for which isMine is false are
            // skipped.
            if (AuthFlag.as(device.getAuthFlag()).isMine()) {
                list.add(device);
            }
        }
        adapter.notify(list);
    }

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        // Only a lost connection shows the network check message; a true value does nothing.
        if (!isConnected){
            showMsg(R.string.check_network);
        }
    }

}
