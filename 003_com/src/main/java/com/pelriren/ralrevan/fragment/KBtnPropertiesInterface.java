/*
 * Declares a contract that receives a KeyboradButton with its position and exposes no-argument
 * void operations.
 */
package com.pelriren.ralrevan.fragment;

import com.prirario.utils.KeyboradButton;

public interface KBtnPropertiesInterface {
	public void setKeyboradButton(KeyboradButton kbtn,int position);
	public void save();
	public void init();
	public void onBack();
}
