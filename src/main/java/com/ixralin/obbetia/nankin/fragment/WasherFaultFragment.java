/*
 * Loads washer fault entries from a local xUtils database and shows them in an expandable list.
 * initView reads the manual type from the hosting ElectronicManualActivity, uses it to pick which
 * error table to query, and hands the rows to WasherErrorAdapter. onDestroy drops the list
 * reference.
 */
package com.ixralin.obbetia.nankin.fragment;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.activity.ElectronicManualActivity;
import com.ixralin.obbetia.nankin.adapter.WasherErrorAdapter;
import com.ixralin.obbetia.nankin.base.fragment.BaseFragment;
import com.ixralin.obbetia.nankin.entity.BaseError;
import com.ixralin.obbetia.nankin.entity.CIMError;
import com.ixralin.obbetia.nankin.entity.DDError;
import com.ixralin.obbetia.nankin.entity.PulsatorError;
import com.ixralin.obbetia.nankin.view.expandable.ExpandableListView;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_washer_fault)
public class WasherFaultFragment extends BaseFragment {
    @ViewInject(R.id.list_view)
    ExpandableListView listView;
    /**
     * Holds whichever BaseError subtype matches type; it stays null when the query throws or type
     * is not 1, 2 or 3.
     */
    List<? extends BaseError> errors;
    WasherErrorAdapter adapter;
    DbManager.DaoConfig daoConfig;
    DbManager db;
    int type = 0;
    @Override
    protected void addEvent() {

    }

    @Override
    protected void initView() {
        type = ((ElectronicManualActivity) getActivity()).getType();
        // The database file washer_errors.db is opened from the app's internal files directory
        // rather than xUtils' default database location.
        daoConfig = new DbManager.DaoConfig().setDbName("washer_errors.db").setDbDir(context.getFilesDir());
        db = x.getDb(daoConfig);
        try {
            if (type ==  1) {
                errors = db.findAll(DDError.class);
            } else if (type ==  2) {
                errors = db.findAll(CIMError.class);
            } else if (type ==  3) {
                // For type 3, rows whose no column equals 19 are left out; types 1 and 2 return
                // every row of their table.
                errors = db.selector(PulsatorError.class).where("no", "!=", "19").findAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new WasherErrorAdapter(context, errors);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errors = null;
    }
}
