/*
 * Adapts a list of saved UserInfo entries for a drop-down. The count and the items come straight
 * from the list, the item id is the position, and each row shows getUserName in the
 * qianxi_login_select_item layout.
 */
package cn.ks.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ks.sdk.entry.UserInfo;
import cn.ks.sdk.util.ResIdManger;

import java.util.ArrayList;

/**
 * The saved accounts of the login screen's drop-down, one name a row, in the list's order.
 */
public class SelectItemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
     */
    private final ArrayList<UserInfo> users;

    public SelectItemAdapter(Context context, ArrayList<UserInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle; a recycled row keeps its view and
        // only its text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "qianxi_login_select_item"), parent, false);
        }
        TextView name = (TextView) convertView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_select_item_name"));
        name.setText(users.get(position).getUserName());
        return convertView;
    }
}
