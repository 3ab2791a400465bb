/*
 * Lists error entries as expandable rows. Each row header shows the error code with a "故障" suffix,
 * and the body shows the code, the type and the description. getView reuses recycled rows through
 * a tagged ViewHolder and, on each bind, installs an ExpandableItem listener. That listener swaps
 * the arrow image between right-pointing and downward and swaps its width and height.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;
import com.ixralin.obbetia.nankin.entity.BaseError;
import com.ixralin.obbetia.nankin.util.DisplayUtil;
import com.ixralin.obbetia.nankin.view.expandable.ExpandableItem;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class WasherErrorAdapter extends BaseAdapter {

    Context context;
    /**
     * The wildcard type lets any list of a BaseError subtype be passed in; the adapter only reads
     * from it.
     */
    List<? extends BaseError> list;

    public WasherErrorAdapter(Context context, List<? extends BaseError> errors) {
        super();
        this.context = context;
        this.list = errors;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaseError getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BaseError item = getItem(position);

        ViewHolder holder = null;

        View v = convertView;

        // Inflates and builds the holder only for a new row; recycled rows take their holder back
        // from the tag.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_fault, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Example: an error code "E3" gives the title "E3故障".
        holder.titleText.setText(item.getErrCode()+"故障");
        holder.typeText.setText(item.getErrCode());
        holder.codeValText.setText(item.getErrCode());
        holder.typeValText.setText(item.getErrType());
        holder.desValText.setText(item.getDescription());

        // A final copy is needed because the anonymous listener below cannot capture holder, which
        // is reassigned above.
        final ViewHolder holder1 = holder;

        // The listener is replaced on each bind, so a recycled row reacts with its current holder.
        holder.itemExpandable.setOnChangeListener(new ExpandableItem.OnChangeListener() {
            @Override
            public void onChangeListener(boolean expanded) {
                // The cast requires the arrow image's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder1.arrowImg.getLayoutParams();
                if (expanded) {
                    holder1.arrowImg.setImageResource(R.drawable.arrow_bottom);
                    // Expanded shows the downward arrow at 20×11 dp and collapsed shows the right
                    // arrow at 11×20 dp; the sizes pass through DisplayUtil.Dip2Px.
                    layoutParams.width = DisplayUtil.Dip2Px(context, 20);
                    layoutParams.height = DisplayUtil.Dip2Px(context, 11);
                } else {
                    holder1.arrowImg.setImageResource(R.drawable.arrow_right);
                    layoutParams.width = DisplayUtil.Dip2Px(context, 11);
                    layoutParams.height = DisplayUtil.Dip2Px(context, 20);
                }

                // Assigning the params back makes the view lay out again with the new size.
                holder1.arrowImg.setLayoutParams(layoutParams);
            }
        });

        return v;
    }

    final class ViewHolder extends BaseViewHolder {

        @ViewInject(R.id.header_layout)
        RelativeLayout headerLayout;

        @ViewInject(R.id.title_text)
        TextView titleText;

        @ViewInject(R.id.type_text)
        TextView typeText;

        @ViewInject(R.id.arrow_img)
        ImageView arrowImg;

        @ViewInject(R.id.item_expandable)
        ExpandableItem itemExpandable;

        @ViewInject(R.id.content_layout)
        LinearLayout contentLayout;

        @ViewInject(R.id.code_text)
        TextView codeText;

        @ViewInject(R.id.code_val_text)
        TextView codeValText;

        @ViewInject(R.id.type_text2)
        TextView typeText2;

        @ViewInject(R.id.type_val_text)
        TextView typeValText;

        @ViewInject(R.id.des_text)
        TextView desText;

        @ViewInject(R.id.des_val_text)
        TextView desValText;

        @ViewInject(R.id.line)
        View line;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
