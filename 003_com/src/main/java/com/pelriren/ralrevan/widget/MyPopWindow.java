/*
 * A PopupWindow that keeps a list of view ids from its content view and sends clicks on each of
 * those views to one listener.
 */
package com.pelriren.ralrevan.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.pelriren.ralrevan.R;

public class MyPopWindow extends PopupWindow {
	private int[] vItemId;

	public MyPopWindow(View contentView, int[] vItemRet, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		setAnimationStyle(R.style.pop_add);
		// 设置弹窗的背景
		setBackgroundDrawable(new BitmapDrawable());
		vItemId = vItemRet;
	}

	public static interface IPopWindowItemClick {
		// 只需提供一个方法，参数为View：被点击的元素
		void onPopWindowItemClick(View view);
	}

	public void addIPopWindowItemClickListener(IPopWindowItemClick listener) {
		// With no id array, no click listeners are attached.
		if (vItemId == null) {
			return;
		}
		View root = this.getContentView();
		for (int i = 0; i < vItemId.length; i++) {
			// Every id must exist in the content view. The clicked view is passed on, so the
			// listener can tell items apart. Calling this again replaces the earlier listeners.
			root.findViewById(vItemId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPopWindowItemClick(v);
				}
			});
		}
	}

}
