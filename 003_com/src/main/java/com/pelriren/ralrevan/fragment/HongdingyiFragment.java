/*
 * Edits one key's macro settings: the trigger mode (press, release or hold to loop) and an
 * optional stop key. loadConfig takes a SlotConfig and page index and shows how many child actions
 * the config holds. When the config's M is 31, loadConfig also restores the mode and stop key
 * through applyConfig, and saveConfig writes them back into the same object with M set to 31. A
 * broadcast receiver, registered from construction until detach, fills in the stop key while the
 * add button has the page waiting for one. The edit and import buttons save first and then hand
 * the config to overlays of the float view service.
 */
package com.pelriren.ralrevan.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.overlay.KeyIcons;
import app.overlay.KeyPropertyManager;
import app.overlay.KeyEditOverlay;
import app.overlay.FloatKeyboardManager;
import app.gameconfig.SlotConfig;
import app.gameconfig.AppState;

import java.util.HashMap;

public class HongdingyiFragment extends RelativeLayout implements PageConfigurable {
    RelativeLayout.LayoutParams
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private View rootView;
    private Service host;

    /**
     * Owned by the caller and written in place by saveConfig, so the overlays opened from this
     * page see the values saved into it.
     */
    private SlotConfig config;
    /**
     * Page number from loadConfig, written back into config.pageIndex by saveConfig.
     */
    private int index;

    private TextView introView;
    private TextView countView;
    private ImageView pressIcon;
    private ImageView releaseIcon;
    private ImageView holdIcon;
    private TextView addButton;
    private View iconContainer;
    private ImageView keyIcon;
    // 0 = press trigger, 1 = release trigger, 2 = hold down the loop
    private int mode;
    private HashMap<String, Integer> iconMap = KeyIcons.getIconsByName();
    /**
     * Together with keycode this gives three states: editing with keycode 0 waits for a key
     * broadcast, editing with a nonzero keycode has a stop key, and not editing means no stop key.
     */
    private boolean editing = false;
    private int keycode = 0;
    /**
     * Null whenever unregistered; registerKeyReceiver and onDetachedFromWindow test it so the
     * receiver is registered at most once at a time.
     */
    private BroadcastReceiver keyReceiver;

    private void initViews(Context context) {
        // The cast requires the context to be a Service; host supplies strings and owns the
        // receiver registration.
        host = (Service) context;
        rootView = View.inflate(context, R.layout.fragment_hongdingyi, null);
        rootView.setLayoutParams(layoutParams);
        addView(rootView);

        introView = rootView.findViewById(R.id.tv_function_introduction);
        countView = rootView.findViewById(R.id.tv_macro_action_count);
        pressIcon = rootView.findViewById(R.id.iv_press_trigger);
        releaseIcon = rootView.findViewById(R.id.iv_release_trigger);
        holdIcon = rootView.findViewById(R.id.iv_hold_down_the_loop);
        addButton = rootView.findViewById(R.id.tv_add_drop_key);
        iconContainer = rootView.findViewById(R.id.rl_icon);
        // Looked up inside iconContainer, so hiding the container also hides the stop key icon.
        keyIcon = iconContainer.findViewById(R.id.iv_definestopkey);
    }

    private void showDefaultIntro() {
        introView.setText(R.string.press_trigger_function_introduce);
        // Same three texts that setTriggerMode shows for mode 0, so the page opens with the press
        // trigger description.
        introView.append("\n\n" + host.getString(R.string.hongdingyi_function_introduce));
        introView.append("\n\n" + host.getString(R.string.drop_key_function_introduce));
    }

    private void bindListeners() {
        rootView.findViewById(R.id.tv_edit_macro).setOnClickListener(v -> openMacroEditor(v));
        rootView.findViewById(R.id.rl_press_trigger).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTriggerMode(0);
            }
        });
        rootView.findViewById(R.id.rl_release_trigger).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTriggerMode(1);
            }
        });
        rootView.findViewById(R.id.rl_hold_down_the_loop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTriggerMode(2);
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between deleting the stop key, which returns to the no-stop-key state,
                // and showing the placeholder ic_mark icon while waiting for the receiver to
                // supply a key.
                if (editing) {
                    iconContainer.setVisibility(View.GONE);
                    keycode = 0;
                    editing = false;
                    addButton.setText(R.string.add);
                } else if (keycode == 0) {
                    addButton.setText(R.string.delete);
                    iconContainer.setVisibility(View.VISIBLE);
                    keyIcon.setImageResource(R.mipmap.ic_mark);
                    editing = true;
                }
            }
        });
        rootView.findViewById(R.id.tv_import_macro).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first means the macro panel receives this page's current mode and stop
                // key in config.
                saveConfig();
                FloatKeyboardManager f = RalreVan.instance.getFloatViewService().getKeyboardManager();
                KeyPropertyManager k = RalreVan.instance.getFloatViewService().getEditManager();
                f.hideViews();
                k.showMacroPanel(config);
            }
        });
    }

    private void applyConfig() {
        // P is matched against the three native trigger constants; a value equal to none of them
        // keeps the current mode.
        if (config.P == ConfigJNIParser.ATTDOWN()) {
            setTriggerMode(0);
        } else if (config.P == ConfigJNIParser.ATTUP()) {
            setTriggerMode(1);
        } else if (config.P == ConfigJNIParser.ATTHOLD()) {
            setTriggerMode(2);
        }
        // A nonzero R is a stored stop key, so the page enters the same state as after the
        // receiver picked one, with the delete label showing.
        if (config.R != 0) {
            keycode = config.R;
            editing = true;
            addButton.setText(R.string.delete);
            iconContainer.setVisibility(View.VISIBLE);
            String keyName = null;
            // The lookup key depends on AppState.deviceType: a decimal string in mode 0, lowercase
            // hex in modes 1 to 3. For example, R = 26 looks up "26" or "1a". Any other deviceType
            // leaves keyName null, and the icon keeps whatever it showed before.
            switch (AppState.deviceType) {
                case 0:
                    keyName = JavaParserBLEData.keyCodeIconMap.get(config.R + "");
                    break;
                case 1:
                case 2:
                case 3:
                    keyName = JavaParserBLEData.hexNames.get(Integer.toHexString(config.R));
                    break;
            }
            if (keyName != null) {
                int image = iconMap.get(keyName);
                keyIcon.setImageResource(image);
            }
        }
    }


    public HongdingyiFragment(Context context) {
        this(context, null);
    }

    /**
     * Views must exist before showDefaultIntro and bindListeners use them; the receiver is
     * registered here and again, guarded, in onAttachedToWindow.
     */
    public HongdingyiFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        registerKeyReceiver(context);
        showDefaultIntro();
        bindListeners();
    }


    private void openMacroEditor(View v) {
        // Saving first puts M, R and P into config before the overlay loads its child keys; the
        // keyboard is hidden and the property editor dismissed before the overlay is shown.
        saveConfig();
        FloatKeyboardManager f = RalreVan.instance.getFloatViewService().getKeyboardManager();
        KeyPropertyManager k = RalreVan.instance.getFloatViewService().getEditManager();
        KeyEditOverlay m = RalreVan.instance.getFloatViewService().getDefineManager();
        f.hideViews();
        k.dismiss();
        m.loadChildKeys(config);
        m.show();
    }

    private void registerKeyReceiver(Context c) {
        // Stops a second registration when the constructor has registered and onAttachedToWindow
        // calls again.
        if (keyReceiver != null) return;
        IntentFilter filter = new IntentFilter("galbemex.ralrevan.action.KEY");
        keyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String icon = intent.getStringExtra("icon");
                int keycode = intent.getIntExtra("keycode", 0);
                // A key is taken only while waiting (editing, no key yet) and only when its icon
                // differs from the config's own keyNameIcon; once the field keycode is set, later
                // broadcasts are ignored until the add button deletes it. The local keycode
                // shadows the field, hence the qualified name.
                if (keycode != 0 && editing
                        && HongdingyiFragment.this.keycode == 0
                        && !TextUtils.equals(icon, config.keyNameIcon)) {
                    int i = iconMap.get(icon);
                    keyIcon.setImageResource(i);
                    HongdingyiFragment.this.keycode = keycode;
                }

            }
        };
        c.registerReceiver(keyReceiver, filter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, which leaves keyReceiver null.
        registerKeyReceiver(host);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (keyReceiver != null) {
            // host is the constructor's context, so this unregisters on the same object that
            // registered.
            host.unregisterReceiver(keyReceiver);
            keyReceiver = null;
        }
    }

    @Override
    public void resetDefaults() {
        // Returns the page to no stop key, press trigger and zero actions; setTriggerMode(0) does
        // nothing if the mode is already 0.
        editing = false;
        keycode = 0;
        setTriggerMode(0);
        Context c = countView.getContext();
        countView.setText("0" + c.getString(R.string.individual));
        iconContainer.setVisibility(View.GONE);
        editing = false;
        addButton.setText(R.string.add);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void loadConfig(SlotConfig config, int page) {
        this.index = page;
        this.config = config;
        Context c = countView.getContext();
        // The count comes from the config's child keys, e.g. three children display as 3 followed
        // by R.string.individual.
        countView.setText(this.config.childKbtns.size() + c.getString(R.string.individual));

        // Only a config marked by this page's saveConfig is restored; any other M leaves the views
        // as they were.
        if (this.config.M != 31) return;

        applyConfig();
    }

    @Override
    public void saveConfig() {
        config.pageIndex = index;
        config.clear();
        // M 31 is the marker loadConfig checks; R stores the stop key code, 0 meaning none.
        config.M = 31;
        config.R = keycode;
        saveTriggerMode();
    }

    @Override
    public void apply() {
        // Hides the keyboard views and shows them again so they reflect the saved config.
        FloatKeyboardManager f = RalreVan.instance.getFloatViewService().getKeyboardManager();
        f.hideViews();
        f.show(true, true);
    }

    private void saveTriggerMode() {
        // Maps modes 0, 1 and 2 to the native press, release and hold constants, the inverse of
        // the matching in applyConfig.
        switch (mode) {
            case 0:
                config.P = ConfigJNIParser.ATTDOWN();
                break;
            case 1:
                config.P = ConfigJNIParser.ATTUP();
                break;
            case 2:
                config.P = ConfigJNIParser.ATTHOLD();
                break;
        }
    }

    private void setTriggerMode(int mode) {
        // Nothing is redrawn for an unchanged mode; since mode starts at 0, a first call with 0
        // leaves the views as inflated.
        if (this.mode == mode) return;
        // The old mode's icon is set to ic_kongxin first, then the new mode's icon to ic_shixin
        // along with its intro text.
        switch (this.mode) {
            case 0:
                pressIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 1:
                releaseIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 2:
                holdIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
        }
        switch (mode) {
            case 0:
                introView.setText(R.string.press_trigger_function_introduce);
                introView.append("\n\n" + host.getString(R.string.hongdingyi_function_introduce));
                introView.append("\n\n" + host.getString(R.string.drop_key_function_introduce));
                pressIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 1:
                releaseIcon.setImageResource(R.mipmap.ic_shixin);
                introView.setText(R.string.release_trigger_function_introduce);
                introView.append("\n\n" + host.getString(R.string.hongdingyi_function_introduce));
                introView.append("\n\n" + host.getString(R.string.drop_key_function_introduce));
                break;
            case 2:
                introView.setText(R.string.hold_down_the_loop_function_introduce);
                introView.append("\n\n" + host.getString(R.string.hongdingyi_function_introduce));
                introView.append("\n\n" + host.getString(R.string.drop_key_function_introduce));
                holdIcon.setImageResource(R.mipmap.ic_shixin);
                break;
        }
        // Stored last because the first switch needs the old value.
        this.mode = mode;
    }

}
