/*
 * Binds a list of GameItem entries to rows showing a Glide-loaded icon, the name and one button. A
 * game that is not yet added gets an enabled "add" button, whose click passes the row position to
 * the IGameItemBtClick listener. An added game gets a disabled "added" button with the pressed
 * background. Touching the button swaps its background between pressed and normal. release drops
 * every reference so the adapter holds nothing afterward.
 */
package com.pelriren.ralrevan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelriren.ralrevan.Interface.IGameItemBtClick;
import com.pelriren.ralrevan.debug.R;

import java.util.Vector;

public class GameListAdapter extends BaseAdapter {

	private Vector<GameItem> games = null;
	private GameItemViewHolder viewHolder = null;
	private Context context = null;
	private IGameItemBtClick listener;

	public void release()
	{
		if (games!=null) {
			games.clear();
			games = null;
		}
		if (viewHolder != null) {
			viewHolder = null;
		}
		if (context != null) {
			context = null;
		}
		if (listener != null) {
			listener = null;
		}
	}

	public void setData(Vector<GameItem> games, Context c) {
		this.games = games;
		this.context = c;
	}

	public void setOnGameItemBtClick(IGameItemBtClick listener) {
		this.listener = listener;
	}

    @Override
    public int getCount() {
		if (games == null) {
			return 0;
		}
		return games.size();
    }

    /**
     * No bounds or null check, so setData must have supplied a list and the position must lie
     * within it.
     */
    @Override
    public Object getItem(int position) {
		return games.get(position);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
        	viewHolder = new GameItemViewHolder();
            contentView = View.inflate(context, R.layout.game_item, null);
            viewHolder.icon = (ImageView) contentView.findViewById(R.id.game_icon);
            viewHolder.name = (TextView) contentView.findViewById(R.id.tv_gamename);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (GameItemViewHolder) contentView.getTag();
        }
        // The button is looked up on every bind because the holder does not cache it.
        final Button button = (Button) contentView.findViewById(R.id.bt_game_item);
        final GameItem item = games.get(position);
        // Glide loads the Drawable into the cached icon view, using the context given to setData.
        Glide.with(context).load(item.icon).into(viewHolder.icon);
        viewHolder.name.setText(item.name);
		if (item.added){
			button.setText(context.getText(R.string.added));
			button.setBackgroundResource(R.drawable.unnormal_loading_game_item_bg);
		} else {
			button.setBackgroundResource(R.drawable.normal_loading_game_item_bg);
			button.setText(context.getText(R.string.add));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener must be set through setOnGameItemBtClick before any click,
					// since it is called without a null check.
					listener.onGameItemBtClick(position);
				}
			});
		}

		// Added games are disabled, so their button takes no clicks even if a recycled view still
		// carries an earlier listener.
		button.setEnabled(!item.added);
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
				// Returning false lets the event continue to the button's normal handling, so
				// clicks still fire after the background swap.
				return false;
        	}
		});

        return contentView;
    }

}
