/*
 * RecyclerView adapter that shows the name of each FactorBean as a text row, with one selected row
 * drawn in a highlight color. The adapter owns its list and refills it from flushData. The inner
 * holder reads the adapter's mSelectItem and default_color when it binds. Clicking a row makes it
 * the selection, rebinds every row, then reports the item and its position to the optional
 * listener.
 */
package com.pelriren.ralrevan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gameconfig.bean.FactorBean;

import com.pelriren.ralrevan.debug.R;

import java.util.ArrayList;

public class PeijianAdapter extends RecyclerView.Adapter<PeijianAdapter.Hodler> {

    /**
     * Final and owned by the adapter. flushData copies into it with addAll, so later changes to
     * the caller's list are not seen here.
     */
    private final ArrayList<FactorBean> mPeijians = new ArrayList<>();
    private final Context mContext;
    /**
     * Index of the highlighted row. clearItem resets it to 0.
     */
    private int mSelectItem = 0;
    private OnItemClickListener onItemClickListener;
    /**
     * Background for unselected rows. setDefault_color does not refresh, so a new color shows only
     * on the next bind.
     */
    private String default_color = "#1A3A52";

    public PeijianAdapter(Context context) {
        mContext = context;
    }

    public void clearItem(){
        mSelectItem = 0;
        mPeijians.clear();
        notifyDataSetChanged();
    }

    /**
     * selectItem is stored unchecked. A value outside the new data leaves every row in the default
     * color.
     */
    public void flushData(ArrayList<FactorBean> data, int selectItem) {
        mSelectItem = selectItem;
        mPeijians.clear();
        mPeijians.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPeijians.size();
    }

    /**
     * Non-static so that binding and clicks can read and change the adapter's selection and call
     * its notify method.
     */
    public class Hodler extends RecyclerView.ViewHolder {

        private final TextView mItemView;

        public Hodler(View itemView) {
            super(itemView);
            mItemView = (TextView) itemView.findViewById(R.id.tv_item);
        }

        public void flushUI(FactorBean data, int position) {
            mItemView.setText(data.getName());
            if (mSelectItem == position)
                mItemView.setBackgroundColor(Color.parseColor("#5C7CFF"));
            else
                mItemView.setBackgroundColor(Color.parseColor(default_color));
            // The position is captured at bind time. Since every click triggers a full rebind, the
            // captured positions stay current.
            mItemView.setOnClickListener(v -> {
                mSelectItem = position;
                notifyDataSetChanged();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(data, mSelectItem);
            });
        }
    }

    @Override
    public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row view is not attached to the RecyclerView here.
        Hodler hodler = new Hodler(LayoutInflater.from(mContext).inflate(R.layout.tv_peijian, null));
        return hodler;
    }

    @Override
    public void onBindViewHolder(Hodler holder, int position) {
        holder.flushUI(mPeijians.get(position), position);
    }

    public void setDefault_color(String default_color) {
        this.default_color = default_color;
    }

    public interface OnItemClickListener {
        void onItemClick(FactorBean config, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
