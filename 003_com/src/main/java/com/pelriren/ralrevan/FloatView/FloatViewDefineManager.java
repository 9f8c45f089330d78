/*
 * Runs a full-screen, half-transparent editor that shows up to 16 child buttons of one key as
 * draggable icons. setDefinekey() builds one icon per child, the plus and minus buttons append or
 * drop the last child, and dragging an icon writes its new centre back into that child. The views
 * list and definekey.childKbtns are kept in the same order, so index i in one matches index i in
 * the other. Finish and icon clicks go to the IFloatViewDefineEvent listener, which must be set
 * before the user can tap. rootshow guards showDefineView() and dismissDefineView(), so a repeated
 * call does nothing.
 */
package com.pelriren.ralrevan.FloatView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.Interface.IFloatViewDefineEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.widget.MyCanvasView;
import com.pelriren.ralrevan.widget.MyKeyBoradView;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.prirario.utils.KeyboradButton;
import com.prirario.utils.VariableData;

import java.util.HashMap;
import java.util.Vector;

public class FloatViewDefineManager {

   private MyCanvasView root;          //自定义设置的View
   private WindowManager.LayoutParams rootlp;          //布局设置
   private WindowManager mWm;                  //WindowManager
   private boolean rootshow = false;
   private KeyboradButton definekey;
   private HashMap<String, Integer> keyiconMap = MappingKeyIcon.getKeyIconMap();
   /**
    * Icon views in the same order as definekey.childKbtns; the minus handler relies on this to
    * remove the matching pair with a single index.
    */
   private Vector<View> views = new Vector<>();
   private IFloatViewDefineEvent mIFloatViewDefineEvent;
   private TextView mTv_define_item_num;

   public FloatViewDefineManager(Context context)
   {
      mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      root = (MyCanvasView) View.inflate(context, R.layout.floatview_edit_define, null);
      root.setBackgroundColor(0x66000000);
      mTv_define_item_num = root.findViewById(R.id.tv_define_item_num);
      initLayout();
      initEvent();
   }

   private void initEvent()
   {
      root.findViewById(R.id.iv_jian).setOnClickListener(
            new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (definekey.childKbtns.size() > 0) {
                     // Drops the last child and its icon together. With no children the click does
                     // nothing, and removing from four children shows 3/16.
                     int lastindex = definekey.childKbtns.size() - 1;
                     definekey.childKbtns.remove(lastindex);
                     View removeview = views.get(lastindex);
                     root.removeView(removeview);
                     views.remove(lastindex);
                     mTv_define_item_num.setText(views.size() + "/16");
                  }
               }
            });
      root.findViewById(R.id.iv_plus).setOnClickListener(
            new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (definekey.childKbtns.size() < 16) {
                     KeyboradButton kbtn = new KeyboradButton();
                     kbtn.D = 2;
                     kbtn.M = ConfigJNIParser.MKEYNORMAL();
                     kbtn.P = ConfigJNIParser.ATTDEFINE();
                     kbtn.keyname_icon = definekey.keyname_icon;
                     // New buttons are placed in rows of six: with n existing children the column
                     // is n % 6 and the row is n / 6, so the seventh button (n = 6) gets 500 and
                     // 500. addView treats these values as the icon's centre.
                     kbtn.X = 500 + 200 * (definekey.childKbtns.size() % 6);
                     kbtn.Y = 350 + 150 * (definekey.childKbtns.size() / 6);
                     addView(kbtn);
                     definekey.childKbtns.add(kbtn);
                     mTv_define_item_num.setText(views.size() + "/16");
                  }
               }
            });
      root.findViewById(R.id.bt_edit_define_over).setOnClickListener(
            new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  mIFloatViewDefineEvent.OnClickOver();
               }
            });
   }

   private void addView(KeyboradButton kbtn) {
      Context context = root.getContext();
      final MyKeyBoradView myFunctionKeyBoradView = new MyKeyBoradView(context);
      // The view is added to root before its layout params are read, because a newly created view
      // has none until a parent gives it some.
      root.addView(myFunctionKeyBoradView);
      views.add(myFunctionKeyBoradView);
      myFunctionKeyBoradView.setImageResource(keyiconMap.get(kbtn.keyname_icon));
      myFunctionKeyBoradView.measure(0, 0);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myFunctionKeyBoradView.getLayoutParams();
      // Subtracting half the measured size turns the stored centre into top-left margins.
      layoutParams.leftMargin = kbtn.X - myFunctionKeyBoradView.getMeasuredWidth() / 2;
      layoutParams.topMargin = kbtn.Y - myFunctionKeyBoradView.getMeasuredHeight() / 2;
      myFunctionKeyBoradView.setLayoutParams(layoutParams);
      // Labelled with views.size() after the add, so numbering starts at 1.
      myFunctionKeyBoradView.setNum(views.size());
      setChildEvent(kbtn, myFunctionKeyBoradView);
   }

   private void initLayout()
   {

      rootlp = new WindowManager.LayoutParams();
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
         RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
      }
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
         rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      }
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
      {
         rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      }else{
         rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
      }
      rootlp.format = PixelFormat.RGBA_8888;
      rootlp.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                  | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                  | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                  | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

      rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
   }

   public void setDefinekey(KeyboradButton kbtn)
   {
      // The tracking list is emptied and then refilled one icon per child, in stored order, which
      // keeps both lists aligned.
      views.clear();
      this.definekey = kbtn;
      for (KeyboradButton kbtn2:kbtn.childKbtns)
      {
         addView(kbtn2);
      }
      mTv_define_item_num.setText(views.size() + "/16");
   }

   @SuppressLint("ClickableViewAccessibility")
   private void setChildEvent(final KeyboradButton kbtn,final MyKeyBoradView mfkv)
   {
      mfkv.measure(0,0);
      mfkv.setOnTouchListener(new View.OnTouchListener() {
         private float touch_margin_x = 0.0F;
         private float touch_margin_y = 0.0F;
         private RelativeLayout.LayoutParams lp;
         private Vector<MotionEvent> motionEvents = new Vector<>();

         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // On press, earlier buffered events are dropped and the finger's offset from the
            // icon's margins is recorded, so moves keep the same grip point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               motionEvents.clear();
               lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
               touch_margin_x = event.getRawX() - lp.leftMargin;
               touch_margin_y = event.getRawY() - lp.topMargin;
               return true;
            }
            // The event is copied with MotionEvent.obtain because the framework reuses the event
            // object after this call returns.
            motionEvents.add(MotionEvent.obtain(event));
            return ProcessMotionEvents(v,lp, touch_margin_x, touch_margin_y, motionEvents,kbtn);
         }
      });

      mfkv.setOnClickListener(
            new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  mIFloatViewDefineEvent.OnClickDefineKbtn(kbtn);
               }
            }
      );
   }

   private boolean ProcessMotionEvents(View v,RelativeLayout.LayoutParams lp, float touch_margin_x, float touch_margin_y,  Vector<MotionEvent> motionEvents,KeyboradButton kbtn) {
      boolean f = false;
      int eventsize = 10;

      // A gesture with fewer than ten buffered events is treated as a possible tap. If the latest
      // event is a release, for example press, three moves, release (four buffered events), the
      // buffer is cleared and performClick() runs the click listener. Otherwise the event is
      // consumed without moving the icon.
      if (motionEvents.size() < eventsize) {
         if (motionEvents.get(motionEvents.size()-1).getAction() == MotionEvent.ACTION_UP) {
            f = true;
         }
         if (f)
         {
            motionEvents.clear();
            v.performClick();
         }
         return !f;
      }

      // From ten buffered events on, each new event moves the icon to the oldest buffered position
      // and removes that event, so the buffer stops growing. On release the loop instead replays
      // every buffered position in order, calling root.up() after each and ending at the release
      // point.
      MotionEvent motionEvent = motionEvents.get(motionEvents.size()-1);
      for (MotionEvent me:motionEvents){
         moveWindowView((me.getRawX() - touch_margin_x), (me.getRawY() - touch_margin_y), lp,v);
         // The centre is rebuilt from the margins actually applied, so a position rejected at the
         // screen edge is never written back.
         kbtn.X = (short) (lp.leftMargin + v.getMeasuredWidth() / 2);
         kbtn.Y = (short) (lp.topMargin + v.getMeasuredHeight() / 2);
         root.drawtenline((short) kbtn.X, (short) kbtn.Y);
         if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            root.up();
         } else {
            motionEvents.remove(me);
            return true;
         }
      }

      motionEvents.clear();
      return false;
   }

   private void moveWindowView(float ex, float ey,RelativeLayout.LayoutParams lp,View v) {

      MyKeyBoradView mv = (MyKeyBoradView) v;
      int w = mv.getKBVWidth();
      int h = mv.getKBVHeight();
      int screenwidth = VariableData.screenWidth;
      int screenheight = VariableData.screenHeight;

      // Each axis moves only while the icon stays within [0, screen size minus icon size). With a
      // width of 1920 and an icon 120 wide, a left margin of 1850 is ignored and the icon keeps
      // its previous x.
      if (ex < (screenwidth - w) && ex >= 0) {
         lp.leftMargin = (int)ex;
      }
      if (ey < (screenheight - h) && ey >= 0) {
         lp.topMargin = (int)ey;
      }
      v.setLayoutParams(lp);
   }


   public void showDefineView()
   {
      if (rootshow)
      {
         return ;
      }
      // rootshow is set only after addView returns, so a failed add leaves the flag false.
      mWm.addView(root,rootlp);
      rootshow = true;
   }

   public void dismissDefineView()
   {
      if (!rootshow)
      {
         return ;
      }
      // Icons are detached from root before the window is removed and the list is cleared, so the
      // next setDefinekey() starts from an empty editor.
      for(View v:views)
      {
         root.removeView(v);
      }
      rootshow = false;
      mWm.removeView(root);
      views.clear();
   }

   public void setIFloatViewDefineEvent(
         IFloatViewDefineEvent ifloatviewdefineevent) {
      mIFloatViewDefineEvent = ifloatviewdefineevent;
   }
}
