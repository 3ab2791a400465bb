/*
 * Lists the devices other users share with this user and lets each one be removed from its row
 * menu. refresh keeps only the devices whose AuthFlag is not mine and hands the new list to the
 * adapter. A delete from the row menu shows a progress dialog and asks the devices service to
 * delete that device. deviceManagerListener wraps a Runnable that calls refresh; it is registered
 * with the device manager in addEvent and removed in onDestroy.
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
import com.obbetia.device.DeviceManagerListener;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 已授权的设备列表
 */
@ContentView(R.layout.activity_authorized_devices)
public class AuthorizedDevicesActivity extends BaseActivity {
	
    @ViewInject(R.id.head_layout) RelativeLayout head_layout;    
    @ViewInject(R.id.left_layout) FrameLayout left_layout;
    @ViewInject(R.id.left_text) TextView left_text;
	@ViewInject(R.id.title_text) TextView title_text;
	@ViewInject(R.id.right_text) TextView right_text;
	
	@ViewInject(R.id.list_view) ListView listView;
	AuthorizeDeviceAdapter adapter;
	ArrayList<DeviceTransmitSky> list;
	
	@Override
	public void initView() {
		title_text.setText(R.string.manage_authorized);

		// The adapter must exist before refresh runs, because refresh ends with adapter.notify;
		// addEvent also calls the adapter and so depends on this setup.
		list = new ArrayList<DeviceTransmitSky>();
		adapter = new AuthorizeDeviceAdapter(this, list);
		listView.setAdapter(adapter);
		
		refresh();
	}

	@Override
	public void addEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		         if(adapter.isOpen()){
		            //当有item的菜单被打开时，点击事件变为关闭菜单
		        	 adapter.closeMenu();
		         }
			}
		});
		
		
		getDeviceManager().addListener(deviceManagerListener);
		adapter.setOnRightMenuListener(new AuthorizeDeviceAdapter.OnRightMenuListener() {
			
			@Override
			public void onRightMenuListener(int action, int position) {
				// 删除: gives the shared device back (the server drops the share).
				showProgressDialog("正在删除设备");
				getDevicesService().deleteDevice(adapter.getItem(position));
			}
		});
	}
	

	
	@Event(value={R.id.left_layout}, type=View.OnClickListener.class)
	private void onEventClick(View view) {
		switch (view.getId()) {		
		case R.id.left_layout:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void refresh(){
		// The devices other users have shared with this user.
		list = new ArrayList<DeviceTransmitSky>();
		for (DeviceTransmitSky device : getDevicesService().getDevices()) {
			if (!AuthFlag.as(device.getAuthFlag()).isMine()) {
				list.add(device);
			}
		}
		adapter.notify(list);
	}

	/**
	 * As a field initialiser this exists before addEvent registers it, and its Runnable touches
	 * the adapter only when it runs later.
	 */
	DeviceManagerListener deviceManagerListener = deleteListener(new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addListener call in addEvent, so the manager stops invoking refresh on
		// this destroyed screen.
		getDeviceManager().removeListener(deviceManagerListener);
	}

	@Override
	public void isNetWorkConnected(boolean isConnected) {
		// Only a lost connection is reported; regaining it does not reload the list.
		if(!isConnected){
			showMsg(R.string.check_network);
		}
	}
	
}
