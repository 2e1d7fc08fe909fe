/*
 * Supplies one row per UserInfo to a ListView, showing the user name and a delete button whose
 * visibility follows isDeleteEnable. Rows are recycled through a ViewHolder stored in the row's
 * tag, and every delete button shares the one listener set with setOnDeleteClickListener, carrying
 * its UserInfo as the button's tag so the listener can tell which user was clicked.
 */
package com.lanrenia.sdk.account2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.data.model.UserInfo;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter {
    private Context context;
    private List<UserInfo> users;
    private LayoutInflater inflater;
    private ListView listView;

    private View.OnClickListener deleteListener;

    /**
     * Rows bound before this call keep the previous listener until they are bound again.
     */
    public void setOnDeleteClickListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public UserInfoAdapter(Context context, List<UserInfo> users,ListView listView) {
        // The list is stored by reference, so changes made to it show up once the list view
        // redraws its rows.
        this.users = users;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return users == null ? 0 : users.size();
    }

    public UserInfo getUser(int index) {
        // Returns null for a null list; otherwise an index outside the list throws from List.get.
        return users == null ? null : users.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its views looked up only when no recycled row is offered; recycled
        // rows reuse the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.acehand_item_userinfo, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.acehand_tv_name);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.acehand_ib_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(getUser(position), holder);
        return convertView;
    }

    private void bindView(UserInfo user, ViewHolder holder) {
        holder.nameText.setText(user.getUserName());
        int visibility = user.isDeleteEnable()?View.VISIBLE:View.GONE;
        holder.deleteButton.setVisibility(visibility);
        // Listener, visibility and tag are set on every bind because a recycled row may still
        // carry another user's state.
        holder.deleteButton.setOnClickListener(deleteListener);
        holder.deleteButton.setTag(user);
    }

    static final class ViewHolder {
        TextView nameText;
        ImageButton deleteButton;
    }

}
