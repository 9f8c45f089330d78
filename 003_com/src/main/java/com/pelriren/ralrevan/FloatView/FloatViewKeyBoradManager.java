/*
 * Shows on-screen key markers in a full-screen overlay window on top of a running game, in either
 * a view mode or an edit mode. In view mode the window is untouchable, has no background and shows
 * no delete area; in edit mode it takes touches, gets a translucent background and shows the
 * delete area. Committed keys live in keyviewMap and keys created while editing live in
 * cachenewviewMap; synchData moves the second map into the first. A long press on the overlay
 * drops an "ic_mark" placeholder, which changemark turns into a real key within per-type count
 * limits. Dragging a key moves it and rewrites its X/Y, and a drag that ends over the delete icon
 * removes the key.
 */
package com.pelriren.ralrevan.FloatView;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.Interface.IFloatViewKeyBoardEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.widget.MyCanvasView;
import com.pelriren.ralrevan.widget.MyKeyBoradView;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.prirario.utils.KeyboradButton;
import com.prirario.utils.VariableData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FloatViewKeyBoradManager {

	private MyCanvasView root;
	private WindowManager.LayoutParams rootlp;
	private WindowManager mWm;
	/**
	 * Copy of the last ACTION_DOWN on root, read by the long-click listener to place the new
	 * placeholder; MotionEvent.obtain copies it because the framework recycles the original.
	 */
	private MotionEvent roottouchEvent;
	/**
	 * Set when a non-placeholder key is moved, removed or relabelled; cleared only by synchData.
	 */
	private boolean isChange = false;
	/**
	 * Maps an icon name to its drawable resource id; every keyname_icon passed to setImageResource
	 * must be a key here.
	 */
	private HashMap<String,Integer> keyiconMap = null;
	/**
	 * Committed keys and their views; gun keys with M 25, 26 or 27 are stored with a null view.
	 */
	public HashMap<KeyboradButton,View> keyviewMap = new HashMap<>();
	/**
	 * Keys added during the current edit session, including the ic_mark placeholder while one
	 * exists.
	 */
	private HashMap<KeyboradButton,View> cachenewviewMap = new HashMap<>();
	private View close_root;
	/**
	 * Top-left screen position of the delete icon, used with del_width/del_height as the
	 * drop-to-delete hit rectangle.
	 */
	private int del_location_y,del_location_x;
	private int del_width,del_height;
	private IFloatViewKeyBoardEvent mIFloatViewKeyBoardEvent;
	private RelativeLayout mRl_close;
	private View mIv_delete;
	private RalreVan ralreVan;
	private MyToast toast;
	/**
	 * Static, so setExit affects every instance; while true, showKeyboard does nothing.
	 */
	private static boolean mExit;
	private boolean isNewConfig = false;

	/**
	 * Set by ClickHideKeyboardButton; blocks view-mode showKeyboard until ClickShowKeyboardButton
	 * clears it.
	 */
	private boolean isClickHideKeyboardButton=false;

	/**
	 * True while the overlay is open in edit mode; showKeyboard refuses to run again until
	 * hideKeyboard or a tap-release on a key clears it.
	 */
	private boolean editing = false;

	private boolean mOpenselectconfig = false;

	/**
	 * WASD icon name waiting for the user's choice in the switch dialog; non-empty means the
	 * dialog is pending, so changemark ignores new requests.
	 */
	private String mKeyname_icon = "";
	/**
	 * Dialog choice: 0 adds the key as the single key in mKeyname_icon, 1 adds it as a direction
	 * pad (ic_fangxiangjian).
	 */
	private int key_switch = 0;
	/**
	 * Dialog view shown as its own window through mWm, separate from root.
	 */
	private View mrl_switch;
	private TextView mTv_first;
	private ImageView mIv_first;
	private ImageView mIv_second;

	public boolean isChange() {
		return isChange;
	}
	
	public FloatViewKeyBoradManager(Service service){
		keyiconMap = MappingKeyIcon.getKeyIconMap();
		ralreVan = (RalreVan) service.getApplication();
		mWm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		root = (MyCanvasView) LayoutInflater.from(service).inflate(R.layout.floatview_changeconfig, null);
		
		close_root = root.findViewById(R.id.close_root);
		mRl_close = root.findViewById(R.id.rl_close);
		mIv_delete = root.findViewById(R.id.iv_delete);
		mrl_switch = LayoutInflater.from(service).inflate(R.layout.float_key_switch, null);
		mTv_first = mrl_switch.findViewById(R.id.tv_first);
		mIv_first = mrl_switch.findViewById(R.id.iv_first);
		mIv_second = mrl_switch.findViewById(R.id.iv_second);
		initLayout();
		initEvent();
		initDelRectData();
	}
	
	/**
	 * Sets the default view-mode window: full screen, not focusable and not touchable, so touches
	 * reach the game below. From Android O the overlay must use TYPE_APPLICATION_OVERLAY; older
	 * systems get TYPE_SYSTEM_ERROR. The cutout settings let the window cover the notch area, so
	 * key X/Y line up with screen coordinates.
	 */
	private void initLayout(){
		rootlp = new WindowManager.LayoutParams();
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}else{
			rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
		rootlp.format = PixelFormat.RGBA_8888;
		rootlp.flags =
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE             |
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE   ;
		rootlp.gravity = Gravity.CENTER_VERTICAL
						|Gravity.CENTER_HORIZONTAL;
		rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initEvent(){
		root.setOnTouchListener(new View.OnTouchListener() {

			// Returns false so the event keeps going and the long-click listener still fires.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					roottouchEvent = MotionEvent.obtain(event);
				}
				return false;
			}
		});
		root.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only ACTION_DOWN copies are stored, so this passes whenever a press has been
				// recorded.
				if(roottouchEvent.getAction() == MotionEvent.ACTION_DOWN){
					AddKeyBoradButton(roottouchEvent.getX(),roottouchEvent.getY());
				}
				return false;
			}
		});


		// The two rows act as a radio pair: each click swaps the filled and hollow icons and flips
		// key_switch.
		mrl_switch.findViewById(R.id.rl_first).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(key_switch == 1){
					mIv_first.setImageResource(R.mipmap.ic_shixin);
					mIv_second.setImageResource(R.mipmap.ic_kongxin);
					key_switch = 0;
				}
			}
		});
		mrl_switch.findViewById(R.id.rl_second).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(key_switch == 0){
					mIv_first.setImageResource(R.mipmap.ic_kongxin);
					mIv_second.setImageResource(R.mipmap.ic_shixin);
					key_switch = 1;
				}
			}
		});
		// Applies the chosen form; passing null makes _changemark find the placeholder itself.
		// Clearing mKeyname_icon lets changemark accept requests again.
		mrl_switch.findViewById(R.id.tv_dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (key_switch){
					case 0:
						_changemark(mKeyname_icon,null);
						break;
					case 1:
						_changemark("ic_fangxiangjian",null);
						break;
				}
				mKeyname_icon = "";
				mWm.removeView(mrl_switch);
			}
		});
		mrl_switch.findViewById(R.id.tv_dialog_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKeyname_icon = "";
				mWm.removeView(mrl_switch);
			}
		});
	}

	/**
	 * measure(0, 0) measures with unspecified specs, giving the icon's natural size before any
	 * layout pass. Example: topMargin 20, container height 100, icon height 40 gives
	 * del_location_y = 20 + 50 - 20 = 50, which centres the icon vertically in the container. The
	 * x position is half of VariableData.screenHeight plus half the container width.
	 */
	private void initDelRectData(){
		RelativeLayout.LayoutParams closelp = (LayoutParams) close_root.getLayoutParams();
		RelativeLayout.LayoutParams ivlp = (LayoutParams) mRl_close.getLayoutParams();
		mIv_delete.measure(0, 0);
		del_location_y = closelp.topMargin+(ivlp.height/2)-(mIv_delete.getMeasuredHeight()/2);
		del_location_x = VariableData.screenHeight/2+ivlp.width/2;
		del_width = mIv_delete.getMeasuredWidth();
		del_height = mIv_delete.getMeasuredHeight();
	}


	/**
	 * Edit mode (isChangeMode) makes the window touchable and sets editing. View mode restores the
	 * untouchable flags and is also skipped after a hide-button click. The guards run in order,
	 * and any one of them cancels the call.
	 */
	public void showKeyboard(boolean isChangeMode,boolean isShowDel){
		mKeyname_icon = "";
		key_switch = 0;
		if (VariableData.DEVICE_MODE == JavaParserBLEData.BT_MAPPING_MODE&&!ralreVan.getBtmservice().adbNetworkPortOpen) {
			return;
		}
		if(mExit){
			return;
		}
		if(!VariableData.isGameing){
			return;
		}
		if(mOpenselectconfig){
			return;
		}
		if(editing){
			return;
		}
		if(isChangeMode){
			editing = true;
			rootlp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					|WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
					|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// hideKeyboard's removeAllViews detaches close_root, so it is added back here.
			// Removing it first avoids the "already has a parent" error if it is still attached,
			// and adding it before the keys draws the keys above it.
			root.removeView(close_root);
			root.addView(close_root);
		}else{
			if(isClickHideKeyboardButton){
				return;
			}
			rootlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE             |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE   ;
		}
		if (isShowDel) {
			close_root.setVisibility(View.VISIBLE);
		}else{
			close_root.setVisibility(View.GONE);
		}
		// Key views are attached before the window is added. If root is already on screen,
		// mWm.addView throws, and the exception is only printed.
		try{
			addAllView(keyviewMap,isChangeMode,isShowDel);
			addAllView(cachenewviewMap, isChangeMode,isShowDel);
			mWm.addView(root, rootlp);
		}catch (Exception e){
			e.printStackTrace();
		}

		
	}

	/**
	 * Attaches each key view of one map to root. Gun keys are tinted red, MDEFINE keys green, and
	 * all others get a transparent filter. setEnabled(isChangeMode) means keys ignore touches and
	 * clicks in view mode.
	 */
	private void addAllView(HashMap<KeyboradButton,View> data,boolean isChangeMode,boolean isShowDel){
		// An octal literal equal to 0, which is fully transparent; 0x66000000 in edit mode is
		// black at about 40% alpha (0x66 = 102 of 255).
		int color = 00000000;
		if(isChangeMode){
			color = 0x66000000;
		}
		root.setBackgroundColor(color);
		for(KeyboradButton key:data.keySet()){
			if(!isShowDel){
				// without the delete area, direction pad, mouse and rockers are not shown
				if(CUtils.strcmp(key.keyname_icon,"ic_fangxiangjian")||CUtils.strcmp(key.keyname_icon,"ic_mouse")
						||CUtils.strcmp(key.keyname_icon,"ic_rocker_l")||CUtils.strcmp(key.keyname_icon,"ic_rocker_r")){
					continue;
				}
			}
			View view = data.get(key);
			// Gun keys hold a null view and are skipped here.
			if(view==null){
				continue;
			}
			MyKeyBoradView mbkv = (MyKeyBoradView) view;
			if(key.M == ConfigJNIParser.MGUN1()||key.M == ConfigJNIParser.MGUN2()
					||key.M == ConfigJNIParser.MGUNON()||key.M == ConfigJNIParser.MGUNOFF()
					||key.M == ConfigJNIParser.MGUNSHOT()){
				mbkv.setColorFilter(Color.parseColor("#ff4040"));
			}else if(key.M == ConfigJNIParser.MDEFINE()){
				mbkv.setColorFilter(Color.parseColor("#67e667"));
			}else {
				mbkv.setColorFilter(Color.parseColor("#00000000"));
			}
			view.setEnabled(isChangeMode);
			root.addView(view);
		}
	}

	public void openSelectConfig(boolean open){
		mOpenselectconfig = open;
	}

	/**
	 * Removes every child first so the key views can be attached again on the next show. root is
	 * removed before mrl_switch, so when the dialog isn't showing and its removal throws, root is
	 * already gone.
	 */
	public void hideKeyboard(){
		editing = false;
		try{
			root.removeAllViews();
			mWm.removeView(root);
			mWm.removeView(mrl_switch);
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	/**
	 * Looks the key up in both maps by equals and detaches its view. Each loop breaks right after
	 * remove, which avoids a ConcurrentModificationException on the key set. Removing the
	 * placeholder does not count as a change.
	 */
	private void precise_removekeyboard(KeyboradButton btn){
		if(btn == null){
			return;
		}
		for(KeyboradButton btn_m:keyviewMap.keySet()){
			if(btn.equals(btn_m)){
				View view = keyviewMap.get(btn_m);
				keyviewMap.remove(btn_m);
				root.removeView(view);
				if(!CUtils.strcmp(btn.keyname_icon, "ic_mark")){
					isChange = true;
				}
				break;
			}
		}
		for(KeyboradButton btn_m:cachenewviewMap.keySet()){
			if(btn.equals(btn_m)){
				View view = cachenewviewMap.get(btn_m);
				cachenewviewMap.remove(btn_m);
				root.removeView(view);
				if(!CUtils.strcmp(btn.keyname_icon, "ic_mark")){
					isChange = true;
				}
				break;
			}
		}
	}

	/**
	 * Turns the placeholder into the key named keymarkname. It does nothing while a dialog is
	 * pending or when no placeholder exists. For a W/A/S/D name on DEVICE_TYPE 0, it shows a toast
	 * and stops if a direction pad already exists. If no WASD key exists yet, it opens the switch
	 * dialog instead of assigning. Otherwise it assigns directly.
	 */
	public void changemark(String keymarkname){
		if (!CUtils.strcmp(mKeyname_icon, "")) {
			return;
		}
		KeyboradButton btn_mark = null;
		for(KeyboradButton btn_m:cachenewviewMap.keySet()){
			if(CUtils.strcmp(btn_m.keyname_icon,"ic_mark")){
				btn_mark = btn_m;
				break;
			}
		}
		if(btn_mark == null){
			return;
		}
		if(VariableData.DEVICE_TYPE == 0&&(CUtils.strcmp(keymarkname,"ic_w")||CUtils.strcmp(keymarkname,"ic_a")
																	||CUtils.strcmp(keymarkname,"ic_s")||CUtils.strcmp(keymarkname,"ic_d"))){
			Map<KeyboradButton,View> map = new HashMap<>();
			map.putAll(keyviewMap);
			map.putAll(cachenewviewMap);
			int rockernum = 0;
			int wasd = 0;
			// The loop breaks on the first hit, so rockernum is only ever 0 or 1.
			for (KeyboradButton btn_m:map.keySet()){
				if(CUtils.strcmp(btn_m.keyname_icon,"ic_fangxiangjian")){
					rockernum++;
					break;
				}
			}
			if(rockernum == 1){
				if(toast!=null){
					toast.cancel();
				}
				toast = MyToast.makeText(ralreVan,ralreVan.getString(R.string.keycount_max),0);
				toast.show();
				return;
			}
			for (KeyboradButton btn_m:map.keySet()){
				switch (btn_m.keyname_icon){
					case "ic_w":
					case "ic_a":
					case "ic_s":
					case "ic_d":
						wasd++;
						break;
				}
			}
			if(wasd == 0){
				mKeyname_icon = keymarkname;
				mTv_first.setText(R.string.add_as);
				mTv_first.append(" ");
				switch (keymarkname){
					case "ic_w":
						mTv_first.append("W");
						break;
					case "ic_a":
						mTv_first.append("A");
						break;
					case "ic_s":
						mTv_first.append("S");
						break;
					case "ic_d":
						mTv_first.append("D");
						break;
				}
				// The dialog window reuses rootlp, so it gets whatever flags the overlay has at
				// that moment.
				mWm.addView(mrl_switch,rootlp);
				key_switch = 0;
				mIv_first.setImageResource(R.mipmap.ic_shixin);
				mIv_second.setImageResource(R.mipmap.ic_kongxin);
				return;
			}

		}
		_changemark(keymarkname,btn_mark);
	}

	/**
	 * Counts keys in both maps whose icon equals keymarkname. The limit is 1 for pad, mouse,
	 * roller and rocker types and 2 for all others; at the limit a toast is shown and the
	 * placeholder stays. Example: two ic_j keys exist, so samekeynum is 2 and nothing changes.
	 * Otherwise the placeholder is renamed in place and stays in cachenewviewMap as a new key.
	 * Some types also get their own M/R values.
	 */
	private void _changemark(String keymarkname,KeyboradButton btn_mark){
		if(btn_mark == null){
			for(KeyboradButton btn_m:cachenewviewMap.keySet()){
				if(CUtils.strcmp(btn_m.keyname_icon,"ic_mark")){
					btn_mark = btn_m;
					break;
				}
			}
			if(btn_mark == null){
				return;
			}
		}
		Map<KeyboradButton,View> map = new HashMap<>();
		map.putAll(keyviewMap);
		map.putAll(cachenewviewMap);
		int samekeynum = 0;
		for (KeyboradButton btn_m:map.keySet()){
			if(CUtils.strcmp(keymarkname,btn_m.keyname_icon)){
				samekeynum++;
			}
		}
		map.clear();
		boolean issinglykey = false;
		if(CUtils.strcmp(keymarkname,"ic_fangxiangjian")||CUtils.strcmp(keymarkname,"ic_mouse")||CUtils.strcmp(keymarkname,"ic_roller")||CUtils.strcmp(keymarkname,"ic_rocker_l")||CUtils.strcmp(keymarkname,"ic_rocker_r")){
			issinglykey = true;
		}
		if(issinglykey){
			if(samekeynum == 1){
				if(toast!=null){
					toast.cancel();
				}
				toast = MyToast.makeText(ralreVan,ralreVan.getString(R.string.keycount_max),0);
				toast.show();
				return;
			}
		}else{
			if(samekeynum == 2){
				if(toast!=null){
					toast.cancel();
				}
				toast = MyToast.makeText(ralreVan,ralreVan.getString(R.string.keycount_max),0);
				toast.show();
				return;
			}
		}
		// Fetched before the rename; the view and map entry stay the same and only the icon
		// changes.
		MyKeyBoradView btn_view = (MyKeyBoradView) cachenewviewMap.get(btn_mark);
		btn_mark.keyname_icon = keymarkname;
		if(CUtils.strcmp(keymarkname,"ic_fangxiangjian")){
			btn_mark.M = ConfigJNIParser.MWASD();
			btn_mark.R = 62;
		}else if(CUtils.strcmp(keymarkname,"ic_mouse")){
			btn_mark.M = ConfigJNIParser.MVISUAL();
			btn_mark.R = 255;
			btn_mark.D = 8;
			KeyboradButton newdata = new KeyboradButton();
			newdata.P = ConfigJNIParser.ATTUP();
			newdata.keyname_icon = "ic_mouse_zhong";
			newdata.M = ConfigJNIParser.MLKMOUSE();


			// the mouse key gets a middle-button child key
			btn_mark.childKbtns.add(newdata);
		}else if(CUtils.strcmp(keymarkname,"ic_rocker_l")||CUtils.strcmp(keymarkname,"ic_rocker_r")){
			btn_mark.M = ConfigJNIParser.MROCKER();
			btn_mark.R = 10;
		}
		btn_view.setImageResource(keyiconMap.get(keymarkname));
		isChange = true;
	}

	/**
	 * Posting to the main looper makes all view work run on the UI thread, whatever thread calls
	 * this. In edit mode the view goes into cachenewviewMap and is attached at once. In view mode
	 * it is only stored in keyviewMap and is attached by the next showKeyboard.
	 */
	public void addkeyboradView(final KeyboradButton kbtn, final boolean isChangeMode){
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// gun keys (M 25, 26, 27) are kept without a view
				if(kbtn.M == 25||kbtn.M == 26
						||kbtn.M == 27){
					keyviewMap.put(kbtn, null);
					return;
				}

				boolean isMark = CUtils.strcmp(kbtn.keyname_icon, "ic_mark");
				MyKeyBoradView mkbv = new MyKeyBoradView(ralreVan);
				mkbv.setImageResource(keyiconMap.get(kbtn.keyname_icon));
				mkbv.measure(0, 0);
				RelativeLayout.LayoutParams btnlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// X/Y are the key's centre, so each margin is the centre minus half the measured
				// size. Example: X = 10 with width 80 gives -30, which is clamped to 0, and X is
				// rewritten to half of getKBVWidth().
				btnlp.leftMargin = kbtn.X-(mkbv.getMeasuredWidth()/2);
				btnlp.topMargin = kbtn.Y-(mkbv.getMeasuredHeight()/2);
				int screenWidth = VariableData.screenWidth;
				int screenHeight = VariableData.screenHeight;
				if(btnlp.leftMargin<0){
					btnlp.leftMargin = 0;
					kbtn.X = mkbv.getKBVWidth()/2;
				}
				// The right and bottom clamps use getKBVWidth/getKBVHeight and also rewrite X/Y,
				// so the stored centre matches the clamped position.
				if (btnlp.leftMargin>(screenWidth-mkbv.getKBVWidth())) {
					btnlp.leftMargin = screenWidth-mkbv.getKBVWidth();
					kbtn.X = screenWidth-(mkbv.getKBVWidth()/2);
				}
				if(btnlp.topMargin<0){
					btnlp.topMargin = 0;
					kbtn.Y = mkbv.getKBVHeight()/2;
				}
				if (btnlp.topMargin>(screenHeight-mkbv.getKBVHeight())) {
					btnlp.topMargin = screenHeight-mkbv.getKBVHeight();
					kbtn.Y = screenHeight-(mkbv.getKBVHeight()/2);
				}
				mkbv.setLayoutParams(btnlp);
				if(isMark){
					IVScaleAnimation(mkbv);
				}

				if(isChangeMode){
					cachenewviewMap.put(kbtn, mkbv);
					root.addView(mkbv);
				}else{
					keyviewMap.put(kbtn, mkbv);
				}
				initkeyboradViewEvent(kbtn, mkbv);
			}
		});
	}

	/**
	 * Shrinks the view from 3x to normal size around its centre while fading it from half to full
	 * opacity over 500 ms; used to highlight a new placeholder.
	 */
	private void IVScaleAnimation(View mkbv) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(3, 1, 3, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scaleAnimation.setDuration(500);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		mkbv.startAnimation(animationSet);
    }

	@SuppressLint("ClickableViewAccessibility")
	private void initkeyboradViewEvent(final KeyboradButton kbtn,final MyKeyBoradView mbkv){
		mbkv.measure(0, 0);
		mbkv.setOnTouchListener(new View.OnTouchListener() {
			
			private float touch_margin_x = 0;
			private float touch_margin_y = 0;
			private LayoutParams lp;
			private Vector<MotionEvent> motionEvents = new Vector<>();
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					delete_btn_shake(mIv_delete);
					lp = (LayoutParams) v.getLayoutParams();
					// The offset between the finger and the view's margins, so the view keeps its
					// place under the finger while dragging.
					touch_margin_x = event.getRawX()-lp.leftMargin;
					touch_margin_y = event.getRawY()-lp.topMargin;
					// Returning true on DOWN is what makes the view receive the MOVE and UP events
					// that follow.
					return true;
				}
				motionEvents.add(event);
				return ProcessMotionEvents(v,lp,touch_margin_x,touch_margin_y,motionEvents, kbtn);
			}
		});
		mbkv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the placeholder reports nothing; tapping any other key goes to the
				// listener, which must be set first.
				if (!CUtils.strcmp(kbtn.keyname_icon, "ic_mark")) {
					mIFloatViewKeyBoardEvent.ClickKBtn(kbtn);
				}
			}
		});
	}
	
	/**
	 * While fewer than 10 events are buffered, only an UP matters: it counts as a tap, calls the
	 * click listener, clears editing, and returns false. From the 10th event on, each call handles
	 * the oldest buffered event. A MOVE moves the view, rewrites X/Y and draws the guide lines,
	 * then leaves the queue, so the drag runs 9 events behind the finger. A non-MOVE event at the
	 * head ends the drag, with a delete hit test.
	 */
	private boolean ProcessMotionEvents(View v,LayoutParams lp,float touch_margin_x,float touch_margin_y,Vector<MotionEvent> motionEvents,KeyboradButton kbtn){
		int max_size = 10;
		if(motionEvents.size() < max_size){

			MotionEvent Events = motionEvents.get(motionEvents.size()-1);
			boolean isUP = false;
			if(Events.getAction() == MotionEvent.ACTION_UP){
				isUP = true;
			}

			if(isUP){
				motionEvents.clear();
				mIv_delete.clearAnimation();
				mIv_delete.setVisibility(View.GONE);
				v.callOnClick();
				editing = false;
			}
			return !isUP;
		}
		Iterator<MotionEvent> m_mE = motionEvents.iterator();
		if(m_mE.hasNext()){
			MotionEvent mE = m_mE.next();
			if(mE.getAction()==MotionEvent.ACTION_MOVE){
				moveWindowView(mE.getRawX()-touch_margin_x,mE.getRawY()-touch_margin_y,lp,v);
				kbtn.X = (short) (lp.leftMargin+(v.getMeasuredWidth()/2));
				kbtn.Y = (short) (lp.topMargin+(v.getMeasuredHeight()/2));

				root.drawtenline((short) kbtn.X,(short) kbtn.Y);
				motionEvents.remove(mE);
				return true;
			}
			// released over the delete icon: remove the key
			float x = mE.getRawX() - del_location_x;
			float y = mE.getRawY() - del_location_y;
			// The hit area is the icon plus 20 px of slack on the right and bottom. Example:
			// del_location_x 640 and del_width 40 accept raw X from 640 to 700.
			if (0f <= x && x <= (del_width+20) && 0f <= y && y <= (del_height+20)) {
				precise_removekeyboard(kbtn);
			}
			mIv_delete.clearAnimation();
			mIv_delete.setVisibility(View.GONE);
		}
		root.up();
		motionEvents.clear();
	
		// Every drag end marks a change, except on the placeholder.
		if (!CUtils.strcmp(kbtn.keyname_icon, "ic_mark")){
			isChange = true;
		}
		
		return true;
	}
	
	/**
	 * Each axis is updated only if the new margin keeps the whole key on screen; otherwise that
	 * axis keeps its old value. Example: screenWidth 1920 and width 100 accept x from 0 up to, but
	 * not including, 1820.
	 */
	private void moveWindowView(float x,float y,LayoutParams lp,View mkbv){
		MyKeyBoradView mbk = ((MyKeyBoradView)mkbv);
		int kbvWidth = mbk.getKBVWidth();
		int kbvHeight = mbk.getKBVHeight();
		int screenWidth = VariableData.screenWidth;
		int screenHeight = VariableData.screenHeight;
		if(x<(screenWidth - kbvWidth) && x>=0){
			lp.leftMargin = (int) x;
		}
		if(y<(screenHeight - kbvHeight) && y>=0){
			lp.topMargin  = (int) y;
		}
		mkbv.setLayoutParams(lp);
	}
	
	/**
	 * Replaces any stored gun key (M 25, 26, 27) with the matching current one from VariableData,
	 * each with a null view, then logs them. The returned set is a live view of keyviewMap's keys,
	 * so later map changes show through it.
	 */
	public Set<KeyboradButton> getKeyboradButtons(){
		if (VariableData.upGUNPA != null) {
			KeyboradButton removeBtn = null;
			for(KeyboradButton btn:keyviewMap.keySet()){
				if(btn.M == 25){
					removeBtn = btn;
					break;
				}
			}
			if(removeBtn != null){
				keyviewMap.remove(removeBtn);
			}
			keyviewMap.put(VariableData.upGUNPA, null);
		}
		if (VariableData.middleGUNPA != null) {
			KeyboradButton removeBtn = null;
			for(KeyboradButton btn:keyviewMap.keySet()){
				if(btn.M == 26){
					removeBtn = btn;
					break;
				}
			}
			if(removeBtn != null){
				keyviewMap.remove(removeBtn);
			}
			keyviewMap.put(VariableData.middleGUNPA, null);
		}
		if (VariableData.downGUNPA != null) {
			KeyboradButton removeBtn = null;
			for(KeyboradButton btn:keyviewMap.keySet()){
				if(btn.M == 27){
					removeBtn = btn;
					break;
				}
			}
			if (removeBtn != null) {
				keyviewMap.remove(removeBtn);
			}
			keyviewMap.put(VariableData.downGUNPA, null);
		}
		for(KeyboradButton btn:keyviewMap.keySet()){
			switch(btn.M){
			case 25:
			case 26:
			case 27:
				Log.w("FloatViewKeyM",""+btn.toString());
				break;
			}
		}

		return keyviewMap.keySet();
	}

	/**
	 * Only the newest long press keeps a placeholder; the old one is removed first.
	 */
	private void AddKeyBoradButton(float cx,float cy){
		removeMark();
		KeyboradButton keyboradButton = new KeyboradButton();
		keyboradButton.keyname_icon = "ic_mark";
		keyboradButton.X = (short) cx;
		keyboradButton.Y = (short) cy;
		addkeyboradView(keyboradButton, true);
	}

	public void removeMark(){
		// The loop breaks right after remove so the key set is not iterated after it changes.
		for(KeyboradButton btn_mark:cachenewviewMap.keySet()){
			if(CUtils.strcmp(btn_mark.keyname_icon,"ic_mark")){
				View btn_view = cachenewviewMap.get(btn_mark);
				root.removeView(btn_view);
				cachenewviewMap.remove(btn_mark);
				break;
			}
		}
	}

	/**
	 * A null listener leaves the current one in place.
	 */
	public void setonClickCloseEvent(View.OnClickListener listener){
		if (listener==null) {
			return;
		}
		mRl_close.setOnClickListener(listener);
	}

	/**
	 * Rocks the view between -5 and 5 degrees around its centre, 200 ms each way. It repeats until
	 * clearAnimation, which happens when the drag ends.
	 */
	private void delete_btn_shake(View v){
			RotateAnimation mRotateAnimation = new RotateAnimation(-5f, 5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setDuration(200);
			mRotateAnimation.setRepeatMode(Animation.REVERSE);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			v.startAnimation(mRotateAnimation);
	}

	public void setIFloatViewKeyBoardEvent(IFloatViewKeyBoardEvent mIFloatViewKeyBoardEvent) {
		this.mIFloatViewKeyBoardEvent = mIFloatViewKeyBoardEvent;
	}

	public void clearcacheData(){
		cachenewviewMap.clear();
	}

	public void clearData(){
		keyviewMap.clear();
	}

	/**
	 * Commits the edit session: cached keys join the committed map and the change flag is reset.
	 * Their views stay attached to root.
	 */
	public void synchData(){
		isChange = false;
		keyviewMap.putAll(cachenewviewMap);
		cachenewviewMap.clear();
	}

	/**
	 * A config loaded from a path is treated as not new.
	 */
	public void setConfigPath(String configPath){
		setNewConfig(false);
		mConfigPath = configPath;
	}

	private String mConfigPath = "";

	public void setNewConfig(boolean newConfig) {
		isNewConfig = newConfig;
	}
	public String getConfigPath(){
		return mConfigPath;
	}
	public boolean isNewConfig() {
		return isNewConfig;
	}

	public void ClickHideKeyboardButton() {
		isClickHideKeyboardButton = true;
		hideKeyboard();
	}
	/**
	 * Shows the view mode only; the guards in showKeyboard still apply.
	 */
	public void ClickShowKeyboardButton() {
		isClickHideKeyboardButton = false;
		showKeyboard(false,false);

}
	public static void setExit(boolean exit){
		mExit = exit;
	}
}
