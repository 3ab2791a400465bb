/*
 * Backs a list of washer programs with a two-row string table: row 0 holds the labels and row 1
 * holds a flag per label, where "0" disables that entry. resId holds one drawable name per
 * position, resolved by reflection on R.drawable. getView reuses a tagged ViewHolder whose views
 * are injected through BaseViewHolder. setSelected stores one highlighted position and redraws the
 * list.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;

import java.lang.reflect.Field;

import org.xutils.view.annotation.ViewInject;

public class WasherProgramAdapter extends BaseAdapter {

	Context context;
	String[][] array;
	/**
	 * The constructor always replaces these names with its resid argument, which getView indexes
	 * by position, so it needs at least getCount() entries.
	 */
	String[] resId = new String[]{"washer_program_standard",
			"washer_program_soak", "washer_program_wool",
			"washer_program_economics", "washer_program_underwear",
			"washer_program_soft", "washer_program_cowboy",
			"washer_program_quick"};
	/**
	 * -1 means no entry is highlighted, since no position is negative.
	 */
	int selected=-1;
	
	public WasherProgramAdapter(Context context, String[][] array, String[] resid) {
		this.context=context;
		this.array=array;
		this.resId=resid;
	}

	@Override
	public int getCount() {
		// The row count comes from the label row only, so array[1] and resId must be at least as
		// long or getView throws ArrayIndexOutOfBoundsException.
		return array[0].length;
	}

	@Override
	public String getItem(int position) {
		return array[0][position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelected(int position){
		selected=position;
		notifyDataSetChanged();
	}
	public int getSelected(){
		return selected;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String text = array[0][position];
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_washer_program, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A flag of "0" disables the entry and skips the selection check, so a disabled entry is
		// never marked selected here.
		if(array[1][position].equals("0")){
			holder.itemLayout.setEnabled(false);
			holder.itemText.setEnabled(false);
		}else{
			holder.itemLayout.setEnabled(true);
			holder.itemText.setEnabled(true);
			// Both branches set the selected state because a recycled convertView keeps whatever
			// state the last row drawn in it had.
			if(selected==position){
				holder.itemLayout.setSelected(true);
				holder.itemText.setSelected(true);
			}else{
				holder.itemLayout.setSelected(false);
				holder.itemText.setSelected(false);
			}
		}
		holder.itemImg.setImageResource(getResId(resId[position],R.drawable.class));
		holder.itemText.setText(text);
		return convertView;
	}
	// 通过资源名反射获取资源id，获取不到返回-1
	private int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
	final class ViewHolder extends BaseViewHolder {
		
		@ViewInject(R.id.item_layout)
		RelativeLayout itemLayout;
		
		@ViewInject(R.id.item_img)
		ImageView itemImg;
		
		@ViewInject(R.id.item_text)
		TextView itemText;

		public ViewHolder(View view) {
			super(view);
		}
	}

}
