/*
 * Shows a list of strings in which exactly one row, selectedPosition, is drawn highlighted. It
 * starts at 0. type chooses between two presentations inside the same row layout. Type 0 shows the
 * root group with a name and a filled or hollow marker icon. Any other value shows only the single
 * common text. setSelectedPosition refreshes the list itself. setList and setType only store their
 * value, so the caller must trigger a refresh for them to take effect.
 */
package com.pelriren.ralrevan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Logger;

import com.pelriren.ralrevan.debug.R;

import java.util.ArrayList;

public class KeyEditListAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<String> list = null;
    private final LayoutInflater inflater;
    private int type = 0;
    /**
     * Index of the highlighted row. It is not checked against the list size, so a value outside it
     * highlights nothing.
     */
    private int selectedPosition = 0;// 选中的项

    public KeyEditListAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.selectedPosition = 0;// 默认选中第一项
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "ResourceAsColor"})
    public void setSelectedPosition(int position) {
        Logger.debug("KeyEditManager", "changeSelect: position = " + position);
        // 记录新的选中位置并刷新，getView 据此设置选中与未选中的背景
        this.selectedPosition = position;
        // Every visible row is rebound, so the old selection loses its focus background and the
        // new one gains it.
        notifyDataSetChanged();
    }

    public void setList(ArrayList<String> list) {
        Logger.debug("KeyEditManager", "setList.");
        this.list = list;
    }

    public void setType(int type) {
        Logger.debug("KeyEditManager", "changeSelect: type = " + type);
        // No refresh here. Rows switch layout only at their next getView.
        this.type = type;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            // No bounds check. A position past the end throws from ArrayList.
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = (String) getItem(position);
        KeyEditViewHolder holder;
        if (convertView == null) {
            Logger.debug("KeyEditManager", "getView: Create View, position = " + position + ", curPosition = " + selectedPosition);
            convertView = inflater.inflate(R.layout.key_edit_list_item, null);
            holder = new KeyEditViewHolder();
            holder.root = convertView.findViewById(R.id.ll_property_item);
            holder.nameText = convertView.findViewById(R.id.tv_item_name);
            holder.selectIcon = convertView.findViewById(R.id.iv_item_property_select);
            holder.commonNameText = convertView.findViewById(R.id.tv_common_item_name);

            // Initial background for a fresh row. The selection branch below sets the real one on
            // every bind anyway.
            convertView.setBackground(context.getDrawable(R.drawable.key_edit_item_unfocus));
        }else{
            holder = (KeyEditViewHolder) convertView.getTag();
            Logger.debug("KeyEditManager", "getView: Exist View, position = " + position + ", curPosition = " + selectedPosition);
        }

        // Re-setting the tag is harmless for reused rows, since it is the same holder taken from
        // them.
        convertView.setTag(holder);

        // Both visibilities are set in each branch, so a recycled row last shown under the other
        // type is corrected.
        if (type == 0) {
            holder.root.setVisibility(View.VISIBLE);
            holder.commonNameText.setVisibility(View.GONE);
        }else{
            holder.root.setVisibility(View.GONE);
            holder.commonNameText.setVisibility(View.VISIBLE);
        }

        // Each branch sets background, text and icon, so recycled rows carry no stale state. With
        // selectedPosition 2, row 2 gets the focus background and ic_shixin, and every other row
        // gets the unfocus background and ic_kongxin.
        if (selectedPosition == position) {
            convertView.setBackground(context.getDrawable(R.drawable.key_edit_item_focus));
            if (type == 0) {
                holder.nameText.setText(name);
                holder.selectIcon.setImageResource(R.mipmap.ic_shixin);
            }else{
                holder.commonNameText.setText(name);
            }
        } else {
            convertView.setBackground(context.getDrawable(R.drawable.key_edit_item_unfocus));
            if (type == 0) {
                holder.nameText.setText(name);
                holder.selectIcon.setImageResource(R.mipmap.ic_kongxin);
            }else{
                holder.commonNameText.setText(name);
            }
        }
        return convertView;
    }

    static class KeyEditViewHolder {
        View root;
        TextView nameText;
        TextView commonNameText;
        ImageView selectIcon;
    }
}
