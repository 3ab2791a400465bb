/*
 * Lets the user browse device models by washer or refrigerator category and opens the
 * configuration screen for the chosen model. Models come from a chain of HTTP requests whose
 * results are handled on the UI thread. queryDeviceList loads the device catalogue into
 * deviceList, and queryType picks catalogue entries whose name matches the category. queryTypes
 * then loads each entry's types, and queryModels appends each type's models to list and refreshes
 * the adapter. The requestGeneration counter is bumped on each category tap and captured by every
 * request, so responses from an earlier tap are dropped.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.DeviceModelAdapter;
import com.ixralin.obbetia.nankin.base.BaseActivity;
import com.ixralin.obbetia.nankin.entity.DeviceList;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.ixralin.obbetia.nankin.entity.DeviceTypeList;
import com.ixralin.obbetia.nankin.util.HttpUtil;
import com.ixralin.obbetia.nankin.util.XDLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_selected_device)
public class SelectedDeviceActivity extends BaseActivity{
	@ViewInject(R.id.head_layout)
	RelativeLayout head_layout;
	@ViewInject(R.id.left_layout)
	FrameLayout left_layout;
	@ViewInject(R.id.left_text)
	TextView left_text;
	@ViewInject(R.id.refrigerator_layout)
	LinearLayout refrigeratorLayout;
	@ViewInject(R.id.refrigerator_img)
	ImageView refrigeratorImg;
	@ViewInject(R.id.refrigerator_text)
	TextView refrigeratorText;
	@ViewInject(R.id.wash_layout)
	LinearLayout washLayout;
	@ViewInject(R.id.wash_text)
	TextView washText;
	@ViewInject(R.id.wash_img)
	ImageView washImg;
	@ViewInject(R.id.title_text)
	TextView title_text;
	@ViewInject(R.id.right_text)
	TextView right_text;
	@ViewInject(R.id.list_view)
	ListView listView;
	
	
	DeviceModelAdapter adapter;
	DeviceList deviceList;
	ArrayList<DeviceModelList.DeviceModel> list;
	/**
	 * Request code for ConfigActivity; onActivityResult matches it together with result 102.
	 */
	int RequestCode = 1003;
	int Washer = 1;
	int Refrigerators = 2;
	/**
	 * Starts at Washer, so the first load shows the washer models.
	 */
	int queryType = 1;//1:洗衣机;2:冰箱
	/**
	 * Every request captures this value; a response whose captured value differs belongs to an
	 * older category tap and is discarded. Example: tap refrigerator (1), then washer (2);
	 * refrigerator responses carry 1 and return early.
	 */
	int requestGeneration = 0;
	
	@Override
	public void initView() {
		title_text.setText(R.string.selected_device);
		list = new ArrayList<>();
		adapter = new DeviceModelAdapter(this, list);
		listView.setAdapter(adapter);
		showProgressDialog("正在查询设备列表");
		queryDeviceList();
	}

	@Override
	public void addEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped model object is handed to ConfigActivity with RequestCode, so its
				// result comes back to onActivityResult.
				goActivity(ConfigActivity.class, "", adapter.getItem(position),RequestCode);
			}
		});
	}
	@Event(type = View.OnClickListener.class, value = {R.id.left_layout, R.id.refrigerator_layout, R.id.wash_layout})
	private void onEventClick(View view){
		switch (view.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.refrigerator_layout:// 冰箱
			queryType = Refrigerators;
			showProgressDialog("正在刷新设备列表");
			// Bumped before clearing the list so in-flight responses for the previous category
			// cannot refill it.
			requestGeneration++;
			list.clear();
			adapter.notify(list);
			// The parsed catalogue is reused when present; it is fetched again only if the earlier
			// fetch failed or returned no data.
			if(deviceList==null || deviceList.getData()==null){
				queryDeviceList();
			}else{
				queryType("冰箱");
			}
			break;
		case R.id.wash_layout:// 洗衣机
			queryType = Washer;
			showProgressDialog("正在刷新设备列表");
			requestGeneration++;
			list.clear();
			adapter.notify(list);
			if(deviceList==null || deviceList.getData()==null){
				queryDeviceList();
			}else{
				queryType("洗衣机");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void isNetWorkConnected(boolean isConnected) {
    	if(!isConnected){
    		showMsg(R.string.check_network);
    	}
	}
	
	private void queryDeviceList(){
		// Captured before the request so the callback can tell whether a category tap happened
		// meanwhile.
		final int generation = requestGeneration;
		HttpUtil.okHttpGetRequest("http://api.example:8188/obbetia/device/list.json", new HttpUtil.ResponseCallback() {
			
			@Override
			public void onSuccess(final String content) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						XDLog.xdLogD("json:"+content);
						Gson gson = new Gson();
						Type type = new TypeToken<DeviceList>(){}.getType();
						try {
							// The catalogue is kept even when the response turns out stale, so
							// later taps can reuse it without another fetch.
							deviceList = gson.fromJson(content, type);
						} catch (JsonParseException e) {
							deviceList = null;
						}
						if(generation != requestGeneration){
							return;
						}
						cancelProgressDialog();
						// Dispatches on the current queryType, not the one at request time, so a
						// tap made during the fetch is honoured.
						if(queryType==Washer){
							queryType("洗衣机");
						}else if(queryType==Refrigerators){
							queryType("冰箱");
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
						XDLog.xdLogE("http failure:["+errCode+"]"+errMessage);
					}
				});
			}
		});
	}
	private void queryType(String typeName){
		// Without a catalogue nothing is requested and the list stays empty.
		if(deviceList==null || deviceList.getData()==null){
			return;
		}
		for(DeviceList.Device model:deviceList.getData()){
			// Exact string match on the device name; every matching entry starts its own type
			// request, and their models all go into the same list.
			if(model.getDevice_name().equals(typeName)){
				queryTypes(model.getId());
			}
		}
	}
	private void queryTypes(String deviceId){
		HashMap<String, String> map = new HashMap<>();
		map.put("deviceId", deviceId);
		final int generation = requestGeneration;
		HttpUtil.okHttpGetRequest("http://api.example:8188/obbetia/app/getModelTypeByDeviceId.json", map, new HttpUtil.ResponseCallback() {
			@Override
			public void onSuccess(final String content) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The stale check comes before dismissing the dialog, so the dialog shown
						// for a newer tap stays up.
						if(generation != requestGeneration){
							return;
						}
						cancelProgressDialog();
						XDLog.xdLogD("json:"+content);
						Gson gson = new Gson();
						Type type = new TypeToken<DeviceTypeList>(){}.getType();
						DeviceTypeList typeList;
						try {
							typeList = gson.fromJson(content, type);
						} catch (JsonParseException e) {
							typeList = null;
						}
						if(typeList==null || typeList.getData()==null){
							return;
						}
						// One models request per type; their responses may arrive in any order,
						// and each appends to list.
						for(DeviceTypeList.DeviceType deviceType:typeList.getData()){
							queryModels(deviceType.getId());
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
						XDLog.xdLogE("http failure:["+errCode+"]"+errMessage);
					}
				});
			}
		});
	}
	private void queryModels(String typeId){
		HashMap<String, String> map = new HashMap<>();
		map.put("typeId", typeId);
		final int generation = requestGeneration;
		HttpUtil.okHttpGetRequest("http://api.example:8188/obbetia/app/getModelByTypeId.json", map, new HttpUtil.ResponseCallback() {
			@Override
			public void onSuccess(final String content) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(generation != requestGeneration){
							return;
						}
						cancelProgressDialog();
						XDLog.xdLogD("json:"+content);
						Gson gson = new Gson();
						Type type = new TypeToken<DeviceModelList>(){}.getType();
						DeviceModelList typeList;
						try {
							typeList = gson.fromJson(content, type);
						} catch (JsonParseException e) {
							typeList = null;
						}
						if(typeList!=null && typeList.getData()!=null && typeList.getData().size()>0){
							// list is set to null in onDestroy, and this check drops responses
							// that arrive after the screen is gone.
							if(list!=null){
								list.addAll(typeList.getData());
							}
						}
						// The adapter is refreshed even when this response added nothing.
						if(list!=null){
							adapter.notify(list);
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
						XDLog.xdLogE("http failure:["+errCode+"]"+errMessage);
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 102 from ConfigActivity is passed up to this screen's caller, and both screens
		// close.
		if(requestCode == RequestCode && resultCode == 102){
			setResult(102);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets late model responses detect the destroyed screen through their list != null checks.
		list = null;
	}
}
