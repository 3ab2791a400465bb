/*
 * Shows an electronic manual as three tabs in a FragmentTabHost, each tab built from one fragment
 * class, one label and one icon. The tab's fragment, label and icon sit at the same index in three
 * parallel arrays. initView reads an integer type from the incoming string value, builds the tabs,
 * and registers a connectivity receiver that onDestroy unregisters. While this activity is in the
 * foreground, the receiver writes the shared IConstants.isNetWorkConnected flag and calls
 * isNetWorkConnected, which shows a network warning only when no connection is found. Fragments
 * can read the parsed type through getType.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.fragment.BaseFragmentActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.fragment.WasherAttentionFragment;
import com.ixralin.obbetia.nankin.fragment.WasherFaultFragment;
import com.ixralin.obbetia.nankin.fragment.WasherModelFragment;

import org.xutils.common.util.TextSizeUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_electronic_manual)
public class ElectronicManualActivity extends BaseFragmentActivity {

    @ViewInject(R.id.title_text)
    TextView title_text;
    @ViewInject(R.id.left_layout)
    FrameLayout left_layout;
    @ViewInject(R.id.left_text)
    TextView left_text;
    @ViewInject(R.id.right_text)
    TextView right_text;
    @ViewInject(R.id.head_layout)
    RelativeLayout head_layout;


    @ViewInject(R.id.tab_host)
    FragmentTabHost mTabHost;

    @ViewInject(R.id.tab_line)
    View tabLine;

    /**
     * The three arrays are parallel: index i in fragmentArray, mTextviewArray and mImageViewArray
     * describes one tab, so they must keep equal length and order. The loop in initView runs over
     * fragmentArray's length and indexes the other two arrays with the same i.
     */
    Class fragmentArray[] = {WasherModelFragment.class, WasherAttentionFragment.class, WasherFaultFragment.class};

    String mTextviewArray[] = {"模式", "注意事项", "故障说明"};

    int mImageViewArray[] = {R.drawable.tab_model, R.drawable.tab_attention, R.drawable.tab_fault};

    LayoutInflater layoutInflater;

    /**
     * Stays 0 until initView parses the incoming value; getType returns it.
     */
    int type = 0;

    @Override
    protected void initView() {
        // Integer.parseInt throws NumberFormatException if the incoming string is not a decimal
        // integer, and this runs before any view setup.
        type = Integer.parseInt(getInActivityStrValue());
        title_text.setText(R.string.electronic_manual);
        layoutInflater = LayoutInflater.from(this);
        // setup must run before any addTab call; each tab's fragment is placed in the view with id
        // tab_content.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tab_content);
        for (int i = 0; i < fragmentArray.length; i++) {
            // The label string also serves as the tab's tag.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // Clears the divider between tab indicators; repeating it on each pass gives the same
            // result as setting it once.
            mTabHost.getTabWidget().setDividerDrawable(null);
        }
        registerBroadCast();
    }

    @Override
    public void addEvent() {

    }

    @Event(value = {R.id.left_layout}, type = View.OnClickListener.class)
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadCast in initView, so the receiver stays registered for this
        // activity's whole life.
        unregisterReceiver(connectionChangeReceiver);
    }

    @Override
    public void isNetWorkConnected(boolean isNet) {
        if (!isNet) {
            showMsg(R.string.check_network);
        }
    }

    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangeReceiver, intentFilter);
    }

    protected BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Events that arrive while this screen is not in the foreground are dropped
                // without changing the shared flag.
                if (!isForeground(mContext.getClass().getName())) {
                    return;
                }
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo GPRS = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo WIFI = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Either a mobile or a Wi-Fi connection counts as online; a null NetworkInfo for a
                // type counts as not connected.
                if ((GPRS != null && GPRS.isConnected()) || (WIFI != null && WIFI.isConnected())) {
                    IConstants.isNetWorkConnected = true;
                    isNetWorkConnected(true);
                } else {
                    IConstants.isNetWorkConnected = false;
                    isNetWorkConnected(false);
                }
            }

        }

    };

    /**
     * Inflates one tab indicator and fills its icon and text from the arrays at index, so index
     * must be below the arrays' length.
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.item_tab, null);
        ImageView imageView = (ImageView) TextSizeUtil.findLayoutViewById(R.id.tab_img, view);
        TextView textView = (TextView) TextSizeUtil.findLayoutViewById(R.id.tab_text, view);
        imageView.setImageResource(mImageViewArray[index]);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    public int getType() {
        return type;
    }
}
