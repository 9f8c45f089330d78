package com.pelriren.ralrevan.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriren.ralrevan.Interface.IAdapter;

/**
 * Base of the app's screens: the list callbacks of IAdapter that the loaders in app.task report
 * to, an error callback with a string resource, and whether the screen is in front.
 */
public abstract class BaseActivity extends AppCompatActivity implements IAdapter {
    /**
     * True between onResume and onPause; dialogs that loaders open check it first.
     */
    public boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    public abstract void exception(int resId);
}
