/*
 * Plain data for one game row: icon, name, description, added flag.
 */
package com.pelriren.ralrevan.adapter;

import android.graphics.drawable.Drawable;

public class GameItem {
	public Drawable icon = null;
	public String name = "";
	public String description = "";
	public boolean added = false;
}
