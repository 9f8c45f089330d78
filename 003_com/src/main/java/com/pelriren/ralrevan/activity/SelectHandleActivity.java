/*
 * Lets the user pick the left or right handle, tracked in AppState.resultMode as 1 for left and 2
 * for right. Tapping the unselected side sends a command through the Bluetooth service, swaps the
 * ic_kongxin and ic_shixin icons between the two rows and stores the new mode; tapping the side
 * already selected does nothing.
 */
package com.pelriren.ralrevan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;

@SuppressLint("Registered")
public class SelectHandleActivity extends AppCompatActivity {

    private ImageView mIv_left_handle;
    private ImageView mIv_right_handle;

    private void click_left_handle() {
        mIv_right_handle.setImageResource(R.mipmap.ic_kongxin);
        mIv_left_handle.setImageResource(R.mipmap.ic_shixin);
    }

    private void click_right_handle() {
        mIv_left_handle.setImageResource(R.mipmap.ic_kongxin);
        mIv_right_handle.setImageResource(R.mipmap.ic_shixin);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_handle);

        mIv_left_handle = findViewById(R.id.iv_left_handle);
        mIv_right_handle = findViewById(R.id.iv_right_handle);

        findViewById(R.id.rl_left_handle).setOnClickListener(v -> {
            // The command is sent before resultMode changes. A resultMode other than 1 or 2 makes
            // both rows ignore taps.
            if (AppState.resultMode == 2) {
                RalreVan.instance.getBlueToothService().sendBleData((CommandBytes.cmdSetMode));
                click_left_handle();
                AppState.resultMode = 1;
            }
        });

        findViewById(R.id.rl_right_handle).setOnClickListener(v -> {
            if (AppState.resultMode == 1) {
                RalreVan.instance.getBlueToothService().sendBleData((CommandBytes.cmdSetLevel));
                click_right_handle();
                AppState.resultMode = 2;
            }
        });

        // The starting icons follow resultMode; any other value keeps the images from the layout.
        switch (AppState.resultMode) {
            default:
                break;
            case 1:
                click_left_handle();
                break;
            case 2:
                click_right_handle();
        }
    }
}
