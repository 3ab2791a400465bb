/*
 * Shows the user's devices as a horizontally paged carousel with one DeviceFragment per device,
 * and keeps the selected page's state up to date. The device list comes from the main activity's
 * devices service. An HTTP model lookup filters it, and the matching devices drive setViewPager,
 * which either builds the adapter or refreshes it. Page selection, the countdown timer and device
 * broadcasts all lead to setCurrentValue and refreshState, which share the current index and
 * currentFragment. The receiver is registered in onStart and unregistered in onStop, so broadcasts
 * are handled only while the fragment is started.
 */
package com.ixralin.obbetia.nankin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.AddDeviceActivity;
import com.ixralin.obbetia.nankin.activity.MainActivity;
import com.ixralin.obbetia.nankin.adapter.ViewPagerAdapter;
import com.ixralin.obbetia.nankin.base.fragment.BaseFragment;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.entity.DeviceModelList;
import com.ixralin.obbetia.nankin.util.DisplayUtil;
import com.ixralin.obbetia.nankin.util.HttpUtil;
import com.ixralin.obbetia.nankin.util.XDLog;
import com.ixralin.obbetia.nankin.view.TitlePageIndicator;
import com.obbetia.API;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.core.TARGET_TYPE;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_devices)
public class DevicesFragment extends BaseFragment {
    /**
     * Cached in initView. onStart and getDeviceList do nothing while it is null.
     */
    MainActivity activity;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.bg_layout)
    LinearLayout bg_layout;
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;
    @ViewInject(R.id.pager_indicator)
    TitlePageIndicator pager_indicator;
    @ViewInject(R.id.pager_layout)
    RelativeLayout pager_layout;
    @ViewInject(R.id.pager)
    ViewPager pager;
    ViewPagerAdapter adapter;

    @Override
    protected void initView() {

        title_text.setText(R.string.device);
        activity = getMainActivity();
    }

    @Override
    public void addEvent() {
        // Touches anywhere in the wider pager_layout are forwarded to the pager, so the
        // neighbouring pages shown outside the narrowed pager can still be swiped.
        pager_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return pager.dispatchTouchEvent(event);
            }
        });
        pager_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redrawing the container during a scroll keeps the partly visible side pages in
                // step with the pager's offset.
                if (pager_layout != null) {
                    pager_layout.invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Margins are updated before setCurrentValue, so the newly selected page is shown
                // at full height while its state is being refreshed.
                refreshView(position);
                setCurrentValue(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.left_text, R.id.right_text})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.left_text:
                // The refresh is refused without a network. Otherwise the list is reloaded here
                // and the device manager is also asked to refresh.
                if (!IConstants.isNetWorkConnected) {
                    showMsg(R.string.check_network);
                    return;
                }
                showProgressDialog("正在刷新列表");
                getDeviceList();
                API.getDeviceManager(context).refreshList();
                break;
            case R.id.right_text:
                goActivity(AddDeviceActivity.class);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If no activity is attached yet, no receiver is registered, and onStop still tries to
        // unregister it.
        if (activity == null)
            return;
        registerDeviceReceiver(activity.getMClassName(), broadcastReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // IsRefresh forces a reload; PersonalFragment sets it after a successful auth, and
        // queryModels clears it. The first resume also loads, because the adapter is still null.
        // Later resumes only re-check the state of the current page.
        if (IConstants.IsRefresh) {
            showProgressDialog("正在刷新设备列表");
            getDeviceList();
        } else {
            if (adapter == null) {
                showProgressDialog("正在获取设备列表");
                getDeviceList();
            } else {
                setCurrentValue(current);
            }
        }
    }

    /**
     * The selected page gets zero vertical margin and its direct neighbours get 40dp top and
     * bottom, so the centre card looks taller. For current = 2 of 5 pages, page 2 gets 0 and pages
     * 1 and 3 get 40. Pages further away keep whatever margin they had before.
     */
    private void refreshView(int current) {
        int count = adapter.getCount();
        if (count > 0) {
            if (current >= 0 && current < adapter.getCount()) {
                Object obj = pager.getAdapter().instantiateItem(pager, current);
                setFragmentMargin(obj, 0);
            }
            int i = current - 1;
            if (i >= 0) {
                Object obj = pager.getAdapter().instantiateItem(pager, i);
                setFragmentMargin(obj, 40);
            }
            int j = current + 1;
            if (j < adapter.getCount()) {
                Object obj = pager.getAdapter().instantiateItem(pager, j);
                setFragmentMargin(obj, 40);
            }
        }
    }

    /**
     * Set once, when the adapter is first created.
     */
    int pagerWidth = 0;
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * list holds every device from the service. realList holds only those the model query
     * returned, in the order of the server's data.
     */
    ArrayList<DeviceTransmitSky> list = new ArrayList<>();
    ArrayList<DeviceTransmitSky> realList = new ArrayList<>();

    private void getDeviceList() {
        if (activity == null)
            return;
        list = activity.getDevicesService().getDevices();
        queryModels();
    }

    DeviceModelList deviceModelList;

    private void queryModels() {
        // Builds a comma-separated list of single-quoted UIDs. For UIDs A and B this gives
        // ",'A','B'", and dropping the leading comma leaves "'A','B'", which is sent as the mac
        // parameter.
        String macs = "";
        if (list != null && list.size() > 0) {
            for (DeviceTransmitSky sky : list) {
                macs += ",'" + sky.getDeviceUID() + "'";
            }
            if (!macs.equals("") && macs.substring(0, 1).equals(","))
                macs = macs.substring(1, macs.length());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mac", macs);
            XDLog.xdLogD("mac:" + macs);
            // Both callbacks move to the UI thread with runOnUiThread before they touch dialogs or
            // views.
            HttpUtil.okHttpGetRequest("http://devices.example:8188/obbetia/app/getModelAllByMac.json", params, new HttpUtil.ResponseCallback() {
                @Override
                public void onSuccess(final String content) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            XDLog.xdLogD("json:" + content);
                            Gson gson = new Gson();
                            Type type = new TypeToken<DeviceModelList>() {
                            }.getType();
                            // A malformed body is treated like a missing one, and both end in the
                            // failure message.
                            try {
                                deviceModelList = gson.fromJson(content, type);
                            } catch (JsonParseException e) {
                                deviceModelList = null;
                            }
                            if (deviceModelList != null && deviceModelList.getData() != null) {
                                // Only errCode "0" counts as success. realList is then rebuilt
                                // from the server's models, keeping a device only if some model's
                                // mac equals its UID, so a device the server does not return is
                                // dropped from the pager.
                                if (deviceModelList.getErrCode().equals("0")) {
                                    realList.clear();
                                    for (DeviceModelList.DeviceModel model : deviceModelList.getData()) {
                                        DeviceTransmitSky sky = findDeviceByUid(model.getMac());
                                        if (sky != null)
                                            realList.add(sky);
                                    }
                                    // IsRefresh is cleared only after a successful query, so a
                                    // failed refresh is tried again on the next onResume.
                                    if (IConstants.IsRefresh)
                                        IConstants.IsRefresh = false;
                                    setViewPager();
                                } else {
                                    showMsg("列表获取失败");
                                }
                            } else {
                                showMsg("列表获取失败");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int errCode, final String errMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            XDLog.xdLogE("http failure:[" + errCode + "]" + errMessage);
                            showMsg("列表获取失败");
                        }
                    });
                }
            });
        } else {
            // With no devices the pager is emptied. currentFragment is cleared so that
            // setViewPager cannot match a page to an earlier device.
            XDLog.xdLogE("list size is normal");
            cancelProgressDialog();
            realList.clear();
            currentFragment = null;
            setViewPager();
        }
    }

    /**
     * Linear search that returns the first device whose UID equals mac. A null mac never matches.
     */
    private DeviceTransmitSky findDeviceByUid(String mac) {
        for (DeviceTransmitSky sky : list)
            if (mac != null && mac.equals(sky.getDeviceUID())) {
                return sky;
            }
        return null;
    }

    /**
     * Index of the selected page, shared by setViewPager, setCurrentValue and onResume.
     */
    int current = 0;

    /**
     * Rebuilds one DeviceFragment for each entry of realList. If the previously selected device is
     * still present, current moves to its new index; otherwise current keeps its old value.
     */
    public void setViewPager() {
        XDLog.xdLogD("setViewPager");

        XDLog.xdLogD("real size:" + realList.size());
        fragments.clear();
        for (int i = 0; i < realList.size(); i++) {
            DeviceTransmitSky sky = realList.get(i);
            if (currentFragment != null && currentFragment.getDevice() != null && currentFragment.getUid().equals(sky.getDeviceUID()))
                current = i;
            // The display name comes from comparing the device type with three TARGET_TYPE names
            // and one literal type string. Any other type falls back to a generic label.
            String deviceName = TARGET_TYPE.WATER_PURIFIER.getName().equals(sky.getDeviceType()) ? "净水机" :
                    TARGET_TYPE.WASHING_MACHINE.getName().equals(sky.getDeviceType()) ? "滚筒洗衣机" :
                            TARGET_TYPE.REFRIGERATOR.getName().equals(sky.getDeviceType()) ? "冰箱" :
                                    "pulsatorwashingmachine".equals(sky.getDeviceType()) ? "波轮洗衣机" : "未知设备";
            Fragment f = DeviceFragment.newInstance(deviceName, sky.getDeviceUID(), getModel(sky));
            fragments.add(f);
        }
        // Indicator titles are read back from each fragment's "type" argument, one per page and in
        // page order.
        String[] types = new String[fragments.size()];
        for (int j = 0; j < fragments.size(); j++) {
            DeviceFragment f = (DeviceFragment) fragments.get(j);
            Bundle arg = f.getArguments();
            types[j] = arg.getString("type");
        }
        // The first call sizes the pager to 3.7/5 of the screen width, leaving room for the
        // neighbouring pages on both sides. For example, a 1080 px wide screen gives (int)(1080 *
        // 3.7 / 5) = 799 px. Later calls pass the new titles and fragments to the existing
        // adapter.
        if (adapter == null) {
            adapter = new ViewPagerAdapter(this.getChildFragmentManager(), types, fragments);
            pager_layout.measure(0, 0);
            float w = 3.7f;
            pagerWidth = (int) (getResources().getDisplayMetrics().widthPixels * w / 5);
            ViewGroup.LayoutParams lp = pager.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                lp.width = pagerWidth;
            }
            pager.setLayoutParams(lp);
            pager.setAdapter(adapter);
            pager_indicator.setViewPager(pager);
        } else {
            adapter.notify(types, fragments);
        }
        // An offscreen limit equal to the page count keeps every page's fragment alive, so
        // refreshView always finds views to adjust.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setCurrentItem(current, true);
        pager_indicator.setCurrentItem(current);
        refreshView(current);
        setCurrentValue(current);
    }

    /**
     * Nothing changes if the fragment, its view or root_layout is missing. The layout's params
     * must be LinearLayout.LayoutParams, or the cast fails. The horizontal margins are always 7dp.
     */
    public void setFragmentMargin(Object object, int dip) {
        Fragment fragment = (Fragment) object;
        if (fragment != null) {
            View v = fragment.getView();
            if (v != null) {
                FrameLayout flt = (FrameLayout) v.findViewById(R.id.root_layout);
                if (flt != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flt.getLayoutParams();
                    lp.setMargins(DisplayUtil.Dip2Px(context, 7), DisplayUtil.Dip2Px(context, dip), DisplayUtil.Dip2Px(context, 7),
                            DisplayUtil.Dip2Px(context, dip));
                    flt.requestLayout();
                }
            }
        }
    }

    /**
     * The page whose state is polled. setCurrentValue sets it, and both the empty-list path and
     * onDestroy clear it.
     */
    DeviceFragment currentFragment;

    /**
     * An out-of-range position, or a call before the adapter exists, is ignored and current stays
     * unchanged.
     */
    private void setCurrentValue(int position) {
        if (position >= 0 && adapter != null && position < (adapter.getCount())) {
            current = position;
            currentFragment = (DeviceFragment) adapter.getItem(position);
            refreshState();
        }
    }

    /**
     * millisInFuture is 30 * 60 = 1800 ms with a 1000 ms interval, so onFinish runs about 1.8 s
     * after start. It calls refreshState, which restarts the timer while the device stays online,
     * forming a polling loop.
     */
    CountDownTimer queryStateTimer = new CountDownTimer(30 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            refreshState();
        }
    };

    private void refreshState() {
        // Cancelling first ensures only one countdown is ever pending.
        queryStateTimer.cancel();
        if (currentFragment != null) {
            currentFragment.refreshOnline();
            // When the device is offline the timer is not restarted. Polling then waits for the
            // next setCurrentValue or an online-change broadcast.
            if (currentFragment.isOnline()) {
                currentFragment.queryStatus();
                queryStateTimer.start();
            } else {
                currentFragment.setOfflineState();
            }
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is the main activity's class name plus a suffix. List, delete and name
            // changes reload the whole list, data changes go to the current page, and online
            // changes re-check that page's state.
            String action = intent.getAction();
            String uid = intent.getStringExtra("uid");
            if (action.equals(activity.getMClassName() + ".Device.List.Change")) {
                cancelProgressDialog();
                showProgressDialog("正在刷新设备列表");
                getDeviceList();
            } else if (action.equals(activity.getMClassName() + ".Device.Data.Change")) {
                byte[] data = intent.getByteArrayExtra("data");
                if (currentFragment != null && data != null) {
                    cancelProgressDialog();
                    // Incoming data stops the pending poll. It is not restarted here, so the next
                    // poll needs another call to refreshState.
                    queryStateTimer.cancel();
                    currentFragment.setView(uid, data);
                }
            } else if (action.equals(activity.getMClassName() + ".Device.Online.Change")) {
                cancelProgressDialog();
                refreshState();
            } else if (action.equals(activity.getMClassName() + ".Device.Delete.Change")) {
                cancelProgressDialog();
                showProgressDialog("正在刷新设备列表");
                getDeviceList();
            } else if (action.equals(activity.getMClassName() + ".Device.Name.Change")) {
                cancelProgressDialog();
                showProgressDialog("正在刷新设备列表");
                getDeviceList();
            }
        }
    };

    /**
     * Returns the model whose mac equals the device's UID, or null when no query result is held.
     * setViewPager passes the result to DeviceFragment.newInstance.
     */
    private DeviceModelList.DeviceModel getModel(DeviceTransmitSky sky) {
        if (deviceModelList != null && deviceModelList.getData() != null)
            for (DeviceModelList.DeviceModel model : deviceModelList.getData()) {
                if (model.getMac() != null && model.getMac().equals(sky.getDeviceUID()))
                    return model;
            }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver and the polling stop together.
        unregisterDeviceReceiver(broadcastReceiver);
        queryStateTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queryStateTimer = null;
        currentFragment = null;
    }

    private MainActivity getMainActivity() {
        MainActivity activity = (MainActivity) getActivity();
        return activity;
    }
}
