/*
 * Shows washing-mode information for the manual type chosen in ElectronicManualActivity. For types
 * 1 and 2 it parses the text getJson returns for RollingModels.json into Model objects with Gson
 * and lists them through WasherModelAdapter. Any other type hides the list and shows a scroll view
 * instead, so exactly one of the two views is visible after initView.
 */
package com.ixralin.obbetia.nankin.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.ElectronicManualActivity;
import com.ixralin.obbetia.nankin.adapter.WasherModelAdapter;
import com.ixralin.obbetia.nankin.base.fragment.BaseFragment;
import com.ixralin.obbetia.nankin.view.expandable.ExpandableListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_washer_model)
public class WasherModelFragment extends BaseFragment {
    @ViewInject(R.id.list_view)
    ExpandableListView listView;
    @ViewInject(R.id.scroll_view)
    ScrollView scrollView;
    @ViewInject(R.id.model_img)
    ImageView modelImg;
    /**
     * Filled only for types 1 and 2, left null for other types, and cleared again in onDestroy.
     */
    ArrayList<Model> list;
    WasherModelAdapter adapter;
    int type = 0;

    @Override
    protected void addEvent() {

    }

    @Override
    protected void initView() {
        type = ((ElectronicManualActivity) getActivity()).getType();
        if (type ==  1 || type ==  2) {
            Gson gson = new Gson();
            // This local Type shadows the int field type inside this block; the TypeToken subclass
            // keeps the element type Model, which erasure would drop, so Gson builds Model objects
            // rather than maps.
            Type type = new TypeToken<ArrayList<Model>>(){}.getType();
            list = gson.fromJson(getJson("RollingModels.json", context),type);
            listView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            adapter = new WasherModelAdapter(context, list);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        list = null;
    }

    /**
     * One washing mode read from the JSON. Gson fills the private fields by name, so the JSON keys
     * must be iconName, washMode, closeType, weight and count. Every value, including weight and
     * count, is kept as a string.
     */
    public class Model implements Serializable {
        private String iconName;
        private String washMode;
        private String closeType;
        private String weight;
        private String count;

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        public String getWashMode() {
            return washMode;
        }

        public void setWashMode(String washMode) {
            this.washMode = washMode;
        }

        public String getCloseType() {
            return closeType;
        }

        public void setCloseType(String closeType) {
            this.closeType = closeType;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
