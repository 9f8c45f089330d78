/*
 * Shows a random log tag kept under the key "logstr" in the "ini" preferences. A button makes a
 * new 20-character tag, and a long press copies the shown tag to the clipboard.
 */
package com.pelriren.ralrevan.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.RandomUtils;

import app.overlay.FloatToast;
import app.gameconfig.PrefsHelper;

/*
 * 用于输入日志标识
 * */

public class CommitLogActivity extends AppCompatActivity {
    /**
     * Holds the current tag. It is loaded from preferences in onCreate and replaced by
     * create_random.
     */
    private TextView mTv_random;
    private PrefsHelper prefsHelper;


    private void initEvent() {
        // The text is trimmed and copied only if not empty; otherwise the user is told to create a
        // tag first.
        mTv_random.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                String text = mTv_random.getText().toString().trim();

                //判空
                if (TextUtils.isEmpty(text)) {
                    //提示请先创建随机码
                    FloatToast.makeText(CommitLogActivity.this, R.string.please_create_random, Toast.LENGTH_SHORT).show();
                    // Returning true marks the long press as handled in both branches.
                    return true;
                }

                // lable：描述，content：内容
                ClipData clip = ClipData.newPlainText("", text);
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clip);
                //复制成功
                FloatToast.makeText(CommitLogActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void create_random(View view) {
        // Takes a View so it can serve as a layout click handler. Each press replaces the shown
        // tag and the stored one, so the old value is lost.
        String s = RandomUtils.randomString(20);
        mTv_random.setText(s);
        //存入xml
        prefsHelper.putString2("logstr", s);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commitlog);

        mTv_random = findViewById(R.id.tv_random);

        //获取配置存储
        prefsHelper = PrefsHelper.getInstance("ini", this);
        // Shows whatever is stored from an earlier create_random, so the tag survives restarts.
        String random = prefsHelper.getString("logstr");
        mTv_random.setText(random);

        //事件
        initEvent();
    }
}
