/*
 * Shows configuration entries as radio-button rows, with an optional trailing row that holds an
 * add button. The caller supplies the list, a Context and the add-row flag through setData before
 * the list asks for views, because getView inflates with that context. The public selectedPosition
 * decides which row is drawn checked with its active label showing. While it is -1, the first row
 * bound whose entry has isUsing set claims it. Clicking the active label sends the ActiveConfig
 * broadcast. Repeat clicks within 100 ms of the last accepted one are dropped.
 */
package com.pelriren.ralrevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import app.gameconfig.AppState;
import app.gameconfig.ConfigEntry;

import java.util.Vector;

public class ConfigListAdapter extends BaseAdapter
{
	private Vector<ConfigEntry> configs = null;
	/**
	 * Holder for the row currently being bound. createItemView replaces it, and getView otherwise
	 * reads it back from the recycled view's tag.
	 */
	private ConfigViewHolder viewHolder = null;
	private Context context = null;
	private boolean showAddItem = false;
	/**
	 * -1 means no row is chosen yet, so getView adopts the first in-use entry it binds.
	 */
	public int selectedPosition = -1;

	private View createItemView()
	{
		View view = null;
		view = View.inflate(context, R.layout.item_cfg_list, null);
		viewHolder = new ConfigViewHolder();
		viewHolder.radioButton = view.findViewById(R.id.rb_config_name);
		viewHolder.activeLabel = view.findViewById(R.id.tv_activeconfig);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public ConfigEntry getItem(int position) {
		// Out-of-range positions give null instead of throwing. The trailing add row, at index
		// configs.size(), is one such position.
		if (configs!= null && position < configs.size() && position >= 0) {
			return configs.get(position);
		}
		return null;
	}

	public void setData(Vector<ConfigEntry> configs, Context c, boolean showAddItem)
	{
		this.configs = configs;
		this.context = c;
		this.showAddItem = showAddItem;
	}

	@Override
	public int getCount()
	{
		// The add row adds one slot. For example, three configs with the flag set give 4, and
		// position 3 is the add row.
		if (showAddItem) {
			if (configs == null) {
				return 1;
			} else {
				return configs.size() + 1;
			}
		}
		else
		{
			if (configs == null)
			{
				return 0;
			}
			else
			{
				return configs.size();
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		// The last slot is always the add row when the flag is on, and it is inflated fresh on
		// every call.
		if (showAddItem && position == getCount() - 1)	//最后一项，弄一个添加按钮
		{
			contentView = View.inflate(context, R.layout.add_config_item, null);
			return contentView;
		}
		if (!showAddItem && configs.size() == 0)
			return null;

		final ConfigEntry item = configs.get(position);

		if (contentView == null)
		{
			contentView = createItemView();
		}
		else
		{
			// A recycled view with no holder tag, such as an add row inflated above without
			// setTag, is replaced by a new config row.
			viewHolder = (ConfigViewHolder) contentView.getTag();
			if (viewHolder == null)
			{
				contentView = createItemView();
			}
		}

		if (showAddItem) {
			viewHolder.radioButton.setText(item.configName);
		}
		else
		{
			// Without the add row, each name is prefixed with AppState.packageSuffix and a space.
			viewHolder.radioButton.setText(AppState.packageSuffix + " " + item.configName);
		}
		if (item.isUsing && selectedPosition == -1) {
			selectedPosition = position;
		}
		if (selectedPosition == position) {
			viewHolder.activeLabel.setVisibility(View.VISIBLE);
			viewHolder.radioButton.setChecked(true);
			// A new listener is attached on each bind, so the throttle timestamp belongs to that
			// listener.
			viewHolder.activeLabel.setOnClickListener(new View.OnClickListener() {
				private long lastClickTime = 0;

				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastClickTime > 100) {
						Intent intent = new Intent("galbemex.ralrevan.action.ActiveConfig");
						context.sendBroadcast(intent);
						lastClickTime = currentTime;
					}
				}
			});
		} else {
			// The non-selected branch also resets recycled rows that were last drawn as selected.
			viewHolder.activeLabel.setVisibility(View.GONE);
			viewHolder.radioButton.setChecked(false);
		}
		return contentView;
	}

	static class ConfigViewHolder
	{
		public RadioButton radioButton;

		public TextView activeLabel;
	}


}
