/*
 * Shows a list of AuthUser entries as swipeable rows, each with the user's nickname, a fixed
 * avatar and a delete area revealed by swiping. generateView inflates a row once and stores its
 * ViewHolder as the view's tag, and fillValues reads that tag to bind the row at a given position.
 * Swipe listeners on the rows write into two fields that all rows share: isOpen and the most
 * recently opened swipeLayout, which closeMenu then closes. A click on the delete area closes that
 * row and reports the delete area's tag and the row position to OnRightMenuListener.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;
import com.ixralin.obbetia.nankin.view.swipemenu.BaseSwipeAdapter;
import com.ixralin.obbetia.nankin.view.swipemenu.SimpleSwipeListener;
import com.ixralin.obbetia.nankin.view.swipemenu.SwipeLayout;
import com.obbetia.iot.auth.AuthUser;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class ShareUserAdapter extends BaseSwipeAdapter {

    Context context;
    List<AuthUser> list;
    /**
     * The row layout most recently reported open by any row's swipe listener; onClose does not
     * clear it, so it keeps pointing at the last opened row.
     */
    SwipeLayout swipeLayout;
    OnRightMenuListener onRightMenuListener;

    public void setOnRightMenuListener(OnRightMenuListener onRightMenuListener) {
        this.onRightMenuListener = onRightMenuListener;
    }

    public ShareUserAdapter(Context context, List<AuthUser> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * True from any row's onOpen until the next onClose from any row; setOpen can overwrite it
     * from outside.
     */
    boolean isOpen = false;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void closeMenu() {
        swipeLayout.close();
    }

    /**
     * Replaces the backing list reference and redraws; removeItem passes the same list back in
     * after changing it.
     */
    public void notify(List<AuthUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 移除指定索引的item
     *
     * @param index
     */
    public void removeItem(int index) {
        // Later items shift down by one, so every position after index changes; the list must
        // support removal.
        list.remove(index);
        notify(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AuthUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes after a removal before it.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public View generateView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Inflates and creates the holder only when there is no recycled view; fillValues depends
        // on the tag set here.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_share_user, parent, false);
            v.setTag(new ViewHolder(v));
        }

        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        AuthUser item = getItem(position);

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.title_text.setText(item.getNick());
        holder.icon_img.setImageResource(R.drawable.ic_avatar);
        // The click listener is replaced on every bind, so the captured position always matches
        // the row's current contents.
        holder.delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe_layout.close();
                if (onRightMenuListener != null) {
                    // The action value is parsed from the delete area's tag when the click
                    // happens, so that tag must hold an integer string.
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.delete_layout.getTag().toString()), position);
                }
            }
        });
        // The holder travels with the recycled view, so this flag keeps each row from getting
        // another swipe listener on every rebind.
        if (!holder.swipeListenerAdded) {
            holder.swipeListenerAdded = true;
            holder.swipe_layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Any row opening updates the shared state, which is how closeMenu knows which
                    // row to close.
                    isOpen = true;
                    swipeLayout = layout;
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    isOpen = false;
                }
            });
        }
    }

    final class ViewHolder extends BaseViewHolder {

        @ViewInject(R.id.item_layout)
        RelativeLayout item_layout;

        @ViewInject(R.id.icon_img)
        ImageView icon_img;

        @ViewInject(R.id.title_text)
        TextView title_text;

        @ViewInject(R.id.delete_img)
        ImageView delete_img;

        @ViewInject(R.id.delete_layout)
        RelativeLayout delete_layout;

        @ViewInject(R.id.swipe_layout)
        SwipeLayout swipe_layout;

        boolean swipeListenerAdded;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnRightMenuListener {
        /**
         * 右侧菜单按钮被点击
         *
         * @param action 删除按钮的tag值
         * @param pos    item索引
         */
        void onRightMenuListener(int action, int pos);
    }
}
