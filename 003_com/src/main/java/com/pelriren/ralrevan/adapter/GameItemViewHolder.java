/*
 * Caches a game row's icon and name views as its tag.
 */
package com.pelriren.ralrevan.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class GameItemViewHolder {
	ImageView icon;
	TextView name;
}
