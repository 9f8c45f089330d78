/*
 * Shows the games that can be added while a GameListLoader, started on a background thread with
 * this activity, fills the list. The callbacks setListViewAdapter, notifyDataSetChanged and
 * LoadDataFinish only post messages to mHandler, so the ListView is changed on the main thread,
 * and exception shows its toast through runOnUiThread. While loading, an image spins and the list
 * swallows every touch. The finish message stops the spin, removes the image and gives touch back.
 * onDestroy releases the loader and nulls the handler and views, so later callbacks do nothing.
 */
package com.pelriren.ralrevan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.TitleBarUtils;

import app.overlay.FloatToast;
import app.task.GameListLoader;

/**
 * 添加游戏的页面
 */
public class AddGameActivity extends BaseActivity {
    /**
     * The three message codes below are the what values mHandler switches on, and each matches one
     * loader callback.
     */
    private final int SET_ADAPTER_MSG = 1;//设置适配器
    private final int NOTIFY_DATA_CHANGE_MSG = 2;//通知更新适配器数据
    private final int LOAD_DATA_FINISH_MSG = 3;//加载数据完毕
    /**
     * Set in initData and released and nulled in onDestroy, which the NOTIFY_DATA_CHANGE_MSG
     * branch checks.
     */
    private GameListLoader addGameLoadDataRunnable;
    private ListView mLv;
    private ImageView mIv_rotate;

    /**
     * 初始化旋转动画
     */
    private void initAnimator() {
        // Pivot at 0.5 of the view's own width and height, so the image turns about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // A 300 ms turn repeated without end is 1200 degrees per second until clearAnimation runs
        // in the finish message.
        rotateAnimation.setDuration(300);//动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);//循环次数，这里表示无限次

        mIv_rotate.startAnimation(rotateAnimation);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        addGameLoadDataRunnable = new GameListLoader(this);
        // The loader runs off the main thread, so it must not touch views and reports back through
        // the callbacks below.
        new Thread(addGameLoadDataRunnable).start();
    }

    /**
     * 设置监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // Returning true uses up every touch event, so the list can't scroll while loading; the
        // listener is removed in the LOAD_DATA_FINISH_MSG branch.
        mLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //让列表无法上下滑动
                return true;
            }
        });
    }

    /**
     * Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void handleMessage(Message msg) {
            // All messages come from the callbacks below and are handled on the main looper, so
            // the views are changed on the UI thread.
            switch (msg.what) {
                case SET_ADAPTER_MSG: //设置适配器事件
                    if (mLv != null) {
                        mLv.setAdapter((ListAdapter) msg.obj);
                    }
                    break;
                case NOTIFY_DATA_CHANGE_MSG: //通知数据更改事件
                    // The lock is the Handler itself, not the activity. The null check skips a
                    // notify queued before onDestroy released the loader.
                    synchronized (this) {
                        if (addGameLoadDataRunnable != null) {
                            ((BaseAdapter) msg.obj).notifyDataSetChanged();
                        }
                    }
                    break;
                case LOAD_DATA_FINISH_MSG: //加载数据结束事件
                    // onDestroy nulls mIv_rotate and mLv together, so this check also covers the
                    // mLv call below.
                    if (mIv_rotate != null) {
                        mIv_rotate.clearAnimation();
                        mIv_rotate.setVisibility(View.GONE);
                        mLv.setOnTouchListener(null);
                    }
                    break;
            }
        }
    };

    @Override
    public void LoadDataFinish() {
        // The field is copied to a local because onDestroy sets mHandler to null while the loader
        // thread may still be calling in.
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(LOAD_DATA_FINISH_MSG).sendToTarget();
        }
    }

    @Override
    public void exception(final int resId) {
        // Posted to the UI thread so the toast works whatever thread calls this.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatToast.makeText(AddGameActivity.this, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void notifyDataSetChanged(BaseAdapter adapter) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(NOTIFY_DATA_CHANGE_MSG, adapter).sendToTarget();
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_add_game, null);
        setContentView(view);

        mLv = (ListView) findViewById(R.id.lv_show_my_game);
        mIv_rotate = (ImageView) findViewById(R.id.iv_rotate);

        //标题栏
        TitleBarUtils.setTitleBar(this, getString(R.string.addgame), true);

        initData();
        initEvent();
        initAnimator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The loader is released before its field is nulled. The handler's NOTIFY branch then sees
        // null and ignores messages still in the queue.
        addGameLoadDataRunnable.release();
        addGameLoadDataRunnable = null;

        // With mHandler null, later loader callbacks find no handler and send nothing.
        mHandler = null;
        mLv.setAdapter(null);
        mLv = null;
        mIv_rotate = null;

        System.gc();
    }

    @Override
    public void setListViewAdapter(BaseAdapter adapter) {
        // 不要在子线程中对UI进行操作，
        // 发送消息，在主线程中接收消息进行设置适配器操作
        Handler handler = mHandler;
        if (handler != null) {
            // msg.obj carries the adapter, which SET_ADAPTER_MSG casts to ListAdapter.
            handler.obtainMessage(SET_ADAPTER_MSG, adapter).sendToTarget();
        }
    }
}
