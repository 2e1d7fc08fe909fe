/*
 * Feeds the floating ball menu grid. It keeps its own copy of the NavigationInfo list, draws each
 * item's title and icon, and forwards taps to an ItemClickListener by position. refreshItem marks
 * one item as selected, which switches that item to its P icon on the next redraw.
 */
package com.lanrenia.sdk.android.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球菜单
 */
public class NavigationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A private copy, so later changes to the caller's list do not reach the adapter; replaceItems
     * swaps the contents.
     */
    private final List<NavigationInfo> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public NavigationAdapter(Context context, List<NavigationInfo> items, GridView gridView) {
        this.context = context;
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public NavigationInfo getNavigationInfo(int position) {
        return items.get(position);
    }

    /**
     * 选中一项，其他取消选中
     */
    public void refreshItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            // Example: with three items and position 1, items 0 and 2 are cleared and item 1 is
            // set. A position outside the list clears every item.
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    public void replaceItems(List<NavigationInfo> infos) {
        items.clear();
        items.addAll(infos);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.acehand_item_navigation, parent, false);
        }
        NavigationInfo info = items.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.acehand_img_icon);
        ((TextView) convertView.findViewById(R.id.acehand_tv_title)).setText(info.getTitle());
        // Selected items use the P variants and all others the N variants. iconUrl must not be
        // null, because isEmpty is called on it.
        String iconUrl = info.isSelected() ? info.getIconUrlP() : info.getIconUrlN();
        String iconRes = info.isSelected() ? info.getIconResP() : info.getIconResN();
        if (!iconUrl.isEmpty()) {
            ImageLoader.getInstance().displayImage(iconUrl, iconView);
        } else {
            // getIdentifier returns 0 when no drawable has that name, and a null name is also
            // treated as 0. Both cases fall back to the default icon.
            int resId = iconRes == null ? 0 : context.getResources().getIdentifier(iconRes, "drawable", context.getPackageName());
            iconView.setImageResource(resId != 0 ? resId : R.drawable.acehand_ic_default);
        }
        // The listener is replaced on every bind, so a recycled row reports its current position.
        // Taps that come before setOnItemClickListener are ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
