/*
 * Shows washing-machine attention content whose form depends on the type reported by the hosting
 * ElectronicManualActivity. Types 1 and 2 get a list of entries that open further activities by
 * class name, and any other type gets a scroll view. The fragment must be attached to an
 * ElectronicManualActivity, because initView casts getActivity() to it.
 */
package com.ixralin.obbetia.nankin.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.ElectronicManualActivity;
import com.ixralin.obbetia.nankin.adapter.StringListAdapter;
import com.ixralin.obbetia.nankin.base.fragment.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_washer_attention)
public class WasherAttentionFragment extends BaseFragment {
    @ViewInject(R.id.list_view)
    ListView listView;
    @ViewInject(R.id.scroll_view)
    ScrollView scrollView;
    @ViewInject(R.id.attention_img)
    ImageView attentionImg;
    StringListAdapter adapter;
    /**
     * Two parallel rows indexed by list position. The second row holds the simple activity class
     * names opened on click.
     */
    String array[][] = {{"attention_safety", "attention_wash", "attention_requirement"},
            {"AttentionSafetyActivity", "AttentionWashActivity", "AttentionRequirementActivity"}};
    int type = 0;

    @Override
    protected void initView() {
        type = ((ElectronicManualActivity) getActivity()).getType();
        // For any other type the adapter stays null and the list is hidden, so its click listener
        // has no rows to receive.
        if (type == 1 || type == 2) {
            listView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            adapter = new StringListAdapter(context, array);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void addEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String activityName = adapter.getActivity(position);
                try {
                    // The name is resolved under the activity package. An unknown name prints the
                    // exception and opens nothing.
                    goActivity(Class.forName("com.ixralin.obbetia.nankin.activity." + activityName));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the menu table once the fragment is destroyed.
        array = null;
    }
}
