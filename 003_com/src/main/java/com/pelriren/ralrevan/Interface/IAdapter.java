/*
 * Callbacks that hand over a BaseAdapter to attach to a list view or to refresh, plus a signal
 * that loading has finished.
 */
package com.pelriren.ralrevan.Interface;

import android.widget.BaseAdapter;

/**
 * 用于BaseAdapter更新数据监听器
 */
public interface IAdapter {
    void setListViewAdapter(BaseAdapter mAdapter);

    void notifyDataSetChanged(BaseAdapter mAdapter);

    void LoadDataFinish();
}
