/*
 * Shows the settings menu for a device and opens the screen chosen from it. The menu table has two
 * parallel rows: row 0 holds text keys and row 1 holds simple class names in this package. A third
 * entry is added only for type "3" with a certain function flag. A tap finds the class by name
 * with reflection and passes it different extras depending on the entry.
 */
package com.ixralin.obbetia.nankin.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.StringListAdapter;
import com.ixralin.obbetia.nankin.base.BaseActivity;

import java.util.LinkedHashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting_washer)
public class WasherSettingActivity extends BaseActivity {
    /**标题栏**/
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
/**终端类型**/
    String type = "";

    /**界面列表内容**/
    String[][] array = {{"electronic_manual", "customer_service_info"},
            {"ElectronicManualActivity", "ServiceInformationActivity"}};

    StringListAdapter adapter;

    public void initView() {
        // The type comes from index 1 of the passed values. The third branch of the click handler
        // also reads index 0 and index 2, so it needs at least three values.
        type = getInActivityStrValues()[1];
        title_text.setText(R.string.setting);
        // The delivery entry is added only when type is "3", the function map has "XZ", and that
        // value, cast to LinkedHashMap, contains "XZ02". In every other case the two-entry default
        // stays.
        if (type.equals("3")) {
            if (getLibApplication().getFunctions().containsKey("XZ")
                    && ((LinkedHashMap) getLibApplication().getFunctions().get("XZ")).containsKey("XZ02")) {
                array = new String[][]{{"electronic_manual", "customer_service_info", "intelligent_delivery"},
                        {"ElectronicManualActivity", "ServiceInformationActivity", "IntelligentDeliveryActivity"}};
            }
        }
        // The adapter keeps the table, and getActivity(position) later returns the class name for
        // a row.
        adapter = new StringListAdapter(this, array);
        listView.setAdapter(adapter);
    }

    public void addEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String activity = adapter.getActivity(position);
                try {
                    if (activity.equals("ServiceInformationActivity")){//服务热线跳转
                        // The service hotline screen is opened with no extras.
                        goActivity(Class.forName("com.ixralin.obbetia.nankin.activity." + activity));//传类名参数
                    } else if (activity.equals("ElectronicManualActivity")){//电子说明书跳转
                        // The electronic manual screen gets the device type from index 1.
                        goActivity(Class.forName("com.ixralin.obbetia.nankin.activity." + activity),getInActivityStrValues()[1]);
                    }
                    else {
                        // The remaining entry gets index 0, index 2 wrapped in an array, the
                        // serializable value passed in and 0.
                        goActivity(Class.forName("com.ixralin.obbetia.nankin.activity." + activity),getInActivityStrValues()[0],
                                new String[]{getInActivityStrValues()[2]}, getInActivitySerValue(), 0);
                    }
                } catch (ClassNotFoundException e) {
                    // A class name that does not match a class in this package is only logged, and
                    // the tap does nothing.
                    e.printStackTrace();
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

    @Override
    public void isNetWorkConnected(boolean isConnected) {
        if (!isConnected) {
            showMsg(R.string.check_network);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.array = (String[][])null;
    }
}
