/*
 * Shows the games as rows with a loading button, plus one trailing row holding an add-game button.
 * setData takes the BaseActivity, keeps it for permission dialogs and uses its application context
 * for inflation, Glide and permission checks. A row's button passes its position to the
 * IGameItemBtClick listener only after the required permissions are present. On Android M and
 * later those are overlay drawing, usage stats access and battery optimization exemption. Below M,
 * only usage stats access is required. If any are missing, BaseTools.showPermissionDialog is shown
 * instead.
 */
package com.pelriren.ralrevan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelriren.ralrevan.Interface.IGameItemBtClick;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;

import java.util.Vector;

public class PermissionGameListAdapter extends BaseAdapter {

	private Vector<GameItem> games = null;
	/**
	 * Holder of the row being bound. createItemView sets it, and otherwise it is read back from
	 * the recycled view's tag.
	 */
	private GameItemViewHolder viewHolder = null;
	private Context context = null;
	private Activity activity;
	private IGameItemBtClick listener;

	private View createItemView()
	{
		View view = null;
		viewHolder = new GameItemViewHolder();
		view = View.inflate(context, R.layout.game_item, null);
		viewHolder.icon = (ImageView) view.findViewById(R.id.game_icon);
		viewHolder.name = (TextView) view.findViewById(R.id.tv_gamename);
		view.setTag(viewHolder);
		return view;
	}

	public void setData(Vector<GameItem> games, BaseActivity a) {
		this.games = games;
		this.activity = a;
		this.context = a.getApplicationContext();
	}

	public void setOnGameItemBtClick(IGameItemBtClick listener) {
		this.listener = listener;
	}

    @Override
    public int getCount() {
		// One slot is always the add row. No games gives 1, and four games give 5, with position 4
		// as the add row.
		if (games == null) {
			return 1;
		}
		return games.size() + 1;
    }

    @Override
    public Object getItem(int position) {
		// Only positions below games.size() map to a game. The last slot, the add row, has none.
		return games.get(position);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
    public View getView(final int position, View contentView, ViewGroup parent) {
		// The add row is inflated fresh every time and gets no holder tag.
		if (position == getCount() - 1)	//最后一项，弄一个添加按钮
		{
			contentView = View.inflate(context, R.layout.add_game_item, null);
			return contentView;
		}

        if (contentView == null)
		{
			contentView = createItemView();
        }
		else
		{
            viewHolder = (GameItemViewHolder) contentView.getTag();
			// A recycled add-row view has no holder tag, so a new game row is built in its place.
			if (viewHolder == null)
			{
				contentView = createItemView();
			}
        }
        final GameItem item = games.get(position);
        Glide.with(context).load(item.icon).into(viewHolder.icon);
        viewHolder.name.setText(item.name);

        final Button button = (Button) contentView.findViewById(R.id.bt_game_item);
        button.setText(context.getText(R.string.loading_game));
		// setOnClickListener replaces the previous listener, so a recycled button always reports
		// its current position.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查所需权限，缺少时弹出权限对话框
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(context) ||
						!BaseTools.hasUsageStatsPermission(context) ||
							!BaseTools.checkIgnoringBatteryOptimizations(context))
					{
						// The dialog is shown instead of launching, and the listener is not
						// called. The different constant passed here and below selects what
						// BaseTools shows.
						BaseTools.showPermissionDialog(activity, context, 3);
						return;
					}
				}
				else{
					if (!BaseTools.hasUsageStatsPermission(context)){
						BaseTools.showPermissionDialog(activity, context, 2);
						return;
					}
				}
				// Reached only when every permission check for this Android version passes. The
				// listener must have been set through setOnGameItemBtClick.
				listener.onGameItemBtClick(position);
			}
		});

		// Re-enabled on every bind, so a recycled button never stays disabled.
		button.setEnabled(true);
		// 触摸后背景发生变化
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						button.setBackgroundResource(R.drawable.unnormal_loading_game_item_bg);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						button.setBackgroundResource(R.drawable.normal_loading_game_item_bg);
						break;
				}
				// Returning false keeps normal button handling, so the click listener above still
				// runs.
				return false;
        	}
		});
        return contentView;
    }

}
