/*
 * Provides a settings page, hosted by a Service, that edits one slot config for five exclusive
 * mode pages (0-4) and three AppState slots that each hold three seekbar values and a key code.
 * The constructor inflates the layout, registers a key-pick broadcast receiver, applies defaults
 * and wires the clicks. loadConfig keeps the slot and refreshViews copies it and the AppState
 * slots into the widgets. Clicks then change currentPage, the two flag sets and the key codes, and
 * broadcasts fill in a picked key. saveConfig writes the widgets back to gunData and the AppState
 * slots. AppState.deviceType and bitDepth choose the layout in setDefault, refreshViews and
 * saveConfig, so they must not change between a load and a save.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.CustomSeekbar;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.overlay.KeyIcons;
import app.overlay.FloatToast;
import app.overlay.FloatKeyboardManager;
import app.gameconfig.SlotConfig;
import app.gameconfig.AppState;
import app.util.Logger;

import java.util.HashMap;

/**
 * 应用页面:压枪
 * 压枪配置页面,包括压枪参数设置、模式切换等
 */
public class YaqiangFragment extends RelativeLayout implements PageConfigurable {

    // 宿主 Service
    private Service service;
    /**
     * Given to the inflated layout so that it fills this view in both directions.
     */
    RelativeLayout.LayoutParams matchParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private TextView scopeTitle;
    private TextView scopeHint;
    private View firstPageLayout;

    private View magazineRow;
    private View rifleRow;
    private View akRow;

    private TextView modeTitle;
    private TextView modeHintView;
    private TextView introductionText;

    private ImageView mainGunIcon;
    private ImageView supportGunIcon;
    private ImageView scopeIcon;
    private ImageView magazineIcon;
    private ImageView fireKeyIcon;
    private MySeekbar shootSeekbar;

    private MySeekbar smgSeekbar;
    private MySeekbar rifleSeekbar;
    private MySeekbar akSeekbar;

    /**
     * sightFlags belongs to page 2 and altSightFlags to page 3. Both are sets of the bits 8, 16,
     * 32 and 64 and are saved as gunData.P.
     */
    private int sightFlags = 0;
    private int altSightFlags = 0;

    private ImageView rootView;
    private ImageView sightLiftIcon;
    private ImageView resetWasdIcon;
    private ImageView resetMouseIcon;
    private MySeekbar resetTimeSeekbar;

    private ImageView altSightPressIcon;
    private ImageView altSightLiftIcon;
    private ImageView altResetWasdIcon;
    private ImageView altResetMouseIcon;
    private MySeekbar altResetTimeSeekbar;

    private View descriptionOldView;
    private View descriptionNewView;
    private TextView newPressureGunTitle;
    private LinearLayout newPressureGunLayout;
    private LinearLayout oldPressureGunLayout;

    //压枪
    private ImageView chargeAddIcon;
    private Button chargeOperateButton;
    private CustomSeekbar chargeUpSeekbar;
    private CustomSeekbar chargeCrouchSeekbar;
    private CustomSeekbar chargeDownSeekbar;

    private ImageView rifleAddIcon;
    private Button rifleOperateButton;
    private CustomSeekbar rifleUpSeekbar;
    private CustomSeekbar rifleCrouchSeekbar;
    private CustomSeekbar rifleDownSeekbar;

    private ImageView akAddIcon;
    private Button akOperateButton;
    private CustomSeekbar akUpSeekbar;
    private CustomSeekbar akCrouchSeekbar;
    private CustomSeekbar akDownSeekbar;
    private View rootView2;

    /**
     * Sentinel that the three operate handlers compare against; a slot whose code equals it is
     * emptied to 0 with an add button on the next click.
     */
    private final int clearedKeyCode = 1000000;
    /**
     * The charge, rifle and AK key codes are saved in the low byte of leftSlot.D, rightSlot.D and
     * centerSlot.D. A value of 0 or 255 counts as unset both here and on load.
     */
    private int chargeKeyCode;
    private int rifleKeyCode;
    private int akKeyCode;

    /**
     * Each operate click clears the other two flags first, so after any such click at most one is
     * true. The key receiver fills in the slot whose flag is set, checking charge, rifle and AK in
     * that order.
     */
    private boolean chargeSelecting = false;
    private boolean rifleSelecting = false;
    private boolean akSelecting = false;
    /**
     * Checked by every operate click; when false the click only shows a toast, after the other two
     * selecting flags have already been cleared.
     */
    private boolean canOperate = true;
    private BroadcastReceiver keyReceiver;
    // 图标名到图标资源 id 的映射
    private HashMap<String, Integer> iconResIds = KeyIcons.getIconsByName();


    //配置参照用
    private SlotConfig gunData;
    /**
     * Index 0-4 of the selected mode page. It starts at 0, so a first switchPage(0, ...) returns
     * at once. saveConfig turns it into gunData.M.
     */
    private int currentPage;
    /**
     * Index passed to loadConfig and written to gunData.pageIndex by saveConfig. It does not
     * choose a mode page.
     */
    private int pendingPageIndex;
    private final int initialMode;

    public YaqiangFragment(Context context) {
        this(context, null);
    }

    /**
     * The context must be a Service or the cast throws. initViews has to run first because
     * setDefault, switchPage and bindViews all use the views it looks up.
     */
    public YaqiangFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialMode = 0;
        this.service = (Service) context;
        initViews(context);
        registerKeyReceiver(context);
        setDefault();
        bindViews();
    }


    /**
     * Inflates the page layout, adds it as the only child, and caches each widget. Each id must
     * exist in the layout, because findViewById returns null otherwise and later calls on the view
     * would throw.
     */
    private void initViews(Context context) {
        rootView2 = inflate(context, R.layout.fragment_ya_qiang, null);
        rootView2.setLayoutParams(matchParams);
        addView(rootView2);

        scopeTitle = (TextView) rootView2.findViewById(R.id.tv_kaijingjian);
        scopeHint = (TextView) rootView2.findViewById(R.id.tv_kaijingjian_hint);
        firstPageLayout = rootView2.findViewById(R.id.ll_first);
        magazineRow = rootView2.findViewById(R.id.rl_huanzidan);
        rifleRow = rootView2.findViewById(R.id.rl_buqiang);
        akRow = rootView2.findViewById(R.id.rl_ak);

        modeTitle = (TextView) rootView2.findViewById(R.id.tv_first);
        modeHintView = (TextView) rootView2.findViewById(R.id.tv_f1_hint);
        introductionText = (TextView) rootView2.findViewById(R.id.tv_yaqiang_introduction);

        mainGunIcon = (ImageView) rootView2.findViewById(R.id.iv_zhuwuqi);
        supportGunIcon = (ImageView) rootView2.findViewById(R.id.iv_fuwuqi);
        scopeIcon = (ImageView) rootView2.findViewById(R.id.iv_kaijingjian);
        magazineIcon = (ImageView) rootView2.findViewById(R.id.iv_huanzidan);
        fireKeyIcon = (ImageView) rootView2.findViewById(R.id.iv_firekey);

        shootSeekbar = (MySeekbar) rootView2.findViewById(R.id.shoot_seekbar);
        smgSeekbar = (MySeekbar) rootView2.findViewById(R.id.chongfengqiang_seekbar);
        rifleSeekbar = (MySeekbar) rootView2.findViewById(R.id.buqiang_seekbar);
        akSeekbar = (MySeekbar) rootView2.findViewById(R.id.ak_seekbar);

        rootView = (ImageView) rootView2.findViewById(R.id.iv_press_to_prevent_visual_angle_failure);
        sightLiftIcon = (ImageView) rootView2.findViewById(R.id.iv_lift_to_prevent_failure_of_visual_angle);
        resetWasdIcon = (ImageView) rootView2.findViewById(R.id.iv_reset_wasd);
        resetMouseIcon = (ImageView) rootView2.findViewById(R.id.iv_reset_mouse);
        resetTimeSeekbar = (MySeekbar) rootView2.findViewById(R.id.resettime_seekbar);

        altSightPressIcon = (ImageView) rootView2.findViewById(R.id.iv_press_to_prevent_visual_angle_failure_1);
        altSightLiftIcon = (ImageView) rootView2.findViewById(R.id.iv_lift_to_prevent_failure_of_visual_angle_1);
        altResetWasdIcon = (ImageView) rootView2.findViewById(R.id.iv_reset_wasd_1);
        altResetMouseIcon = (ImageView) rootView2.findViewById(R.id.iv_reset_mouse_1);
        altResetTimeSeekbar = (MySeekbar) rootView2.findViewById(R.id.resettime_seekbar_1);

        descriptionOldView = rootView2.findViewById(R.id.ll_description_old);
        descriptionNewView = rootView2.findViewById(R.id.ll_description_new);
        newPressureGunTitle = (TextView) rootView2.findViewById(R.id.new_pressure_gun_title);
        newPressureGunLayout = (LinearLayout) rootView2.findViewById(R.id.new_pressure_gun);
        oldPressureGunLayout = (LinearLayout) rootView2.findViewById(R.id.old_pressure_gun);

        chargeAddIcon = (ImageView) rootView2.findViewById(R.id.charge_add_icon);
        chargeOperateButton = (Button) rootView2.findViewById(R.id.charge_operate);
        chargeUpSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.charge_up);
        chargeCrouchSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.charge_crouch);
        chargeDownSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.charge_down);

        rifleAddIcon = (ImageView) rootView2.findViewById(R.id.rifle_add_icon);
        rifleOperateButton = (Button) rootView2.findViewById(R.id.rifle_operate);
        rifleUpSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.rifle_up);
        rifleCrouchSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.rifle_crouch);
        rifleDownSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.rifle_down);

        akAddIcon = (ImageView) rootView2.findViewById(R.id.ak_add_icon);
        akOperateButton = (Button) rootView2.findViewById(R.id.ak_operate);
        akUpSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.ak_up);
        akCrouchSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.ak_crouch);
        akDownSeekbar = (CustomSeekbar) rootView2.findViewById(R.id.ak_down);
    }


    /**
     * Page-row clicks pass showHint true, so only a user click can raise the page-4 hint toast;
     * loads and defaults pass false.
     */
    private void onMainGunClick(View view) {
        switchPage(0, true);
    }

    private void onSupportGunClick(View view) {
        switchPage(1, true);
    }

    /**
     * The page-3 toggles flip one bit of altSightFlags together with its icon, and do nothing
     * unless page 3 is current. The add or subtract happens only after the bit is tested, so it
     * acts as a set or a clear. For example, flags 24 with a click here gives 8.
     */
    private void onAltSightLiftClick(View view) {
        if (currentPage == 3) {
            if ((altSightFlags & 16) == 16) {
                altSightLiftIcon.setImageResource(R.mipmap.ic_noselect);
                altSightFlags -= 16;
            } else {
                altSightLiftIcon.setImageResource(R.mipmap.ic_selected);
                altSightFlags += 16;
            }
        }
    }

    private void onAltResetWasdClick(View view) {
        if (currentPage == 3) {
            if ((altSightFlags & 64) == 64) {
                altResetWasdIcon.setImageResource(R.mipmap.ic_noselect);
                altSightFlags -= 64;
            } else {
                altResetWasdIcon.setImageResource(R.mipmap.ic_selected);
                altSightFlags += 64;
            }
        }
    }

    private void onAltResetMouseClick(View view) {
        if (currentPage == 3) {
            if ((altSightFlags & 32) == 32) {
                altResetMouseIcon.setImageResource(R.mipmap.ic_noselect);
                altSightFlags -= 32;
            } else {
                altResetMouseIcon.setImageResource(R.mipmap.ic_selected);
                altSightFlags += 32;
            }
        }
    }

    /**
     * Cycles the charge slot through three states, based on the current chargeKeyCode. The other
     * two selecting flags are cleared before the canOperate check, so a blocked click still
     * cancels their selection.
     */
    private void onChargeOperateClick(View view) {
        rifleSelecting = false;
        akSelecting = false;
        if (!canOperate) {
            FloatToast.makeToast(getContext(), "请不要同时操作两个按钮", 1).show();
            return;
        }
        // Unset (0 or 255): binds default key code 44 with its icon straight away and offers
        // delete. Selecting stays true, so a broadcast can still replace the key.
        if (chargeKeyCode == 0 || chargeKeyCode == 255) {
            chargeSelecting = true;
            chargeAddIcon.setVisibility(View.VISIBLE);
            chargeAddIcon.setImageResource(R.mipmap.ic_kongge);
            chargeKeyCode = 44;
            chargeOperateButton.setText(R.string.delete);
        } else if (chargeKeyCode == clearedKeyCode) {
            chargeSelecting = false;
            chargeAddIcon.setImageResource(0);
            chargeOperateButton.setText(R.string.add);
            chargeKeyCode = 0;
        } else {
            chargeSelecting = true;
            chargeAddIcon.setVisibility(View.VISIBLE);
            chargeAddIcon.setImageResource(R.mipmap.ic_mark);
            chargeOperateButton.setText(R.string.add);
            chargeKeyCode = 0;
        }
    }

    /**
     * Same three-way cycle as the charge handler, but the default is key code 3 with the ic_c
     * icon.
     */
    private void onRifleOperateClick(View view) {
        chargeSelecting = false;
        akSelecting = false;
        if (!canOperate) {
            FloatToast.makeToast(getContext(), "请不要同时操作两个按钮", 1).show();
            return;
        }
        if (rifleKeyCode == 0 || rifleKeyCode == 255) {
            rifleSelecting = true;
            rifleAddIcon.setVisibility(View.VISIBLE);
            rifleAddIcon.setImageResource(R.mipmap.ic_c);
            rifleKeyCode = 3;
            rifleOperateButton.setText(R.string.delete);
        } else if (rifleKeyCode == clearedKeyCode) {
            rifleSelecting = false;
            rifleAddIcon.setImageResource(0);
            rifleOperateButton.setText(R.string.add);
            rifleKeyCode = 0;
        } else {
            rifleSelecting = true;
            rifleAddIcon.setImageResource(R.mipmap.ic_mark);
            rifleOperateButton.setText(R.string.add);
            rifleKeyCode = 0;
        }
    }

    private void onScopeClick(View view) {
        switchPage(2, true);
    }

    private void onMagazineClick(View view) {
        switchPage(3, true);
    }

    private void onFireKeyClick(View view) {
        switchPage(4, true);
    }

    /**
     * The page-2 toggles keep sightFlags and the four icons in step: bit 8 goes with this icon, 16
     * with the lift icon, 32 with the mouse reset icon and 64 with the WASD reset icon. They do
     * nothing unless page 2 is current.
     */
    private void onSightPressClick(View view) {
        if (currentPage == 2) {
            if ((sightFlags & 8) == 8) {
                rootView.setImageResource(R.mipmap.ic_noselect);
                sightFlags -= 8;
            } else {
                rootView.setImageResource(R.mipmap.ic_selected);
                sightFlags += 8;
            }
        }
    }

    private void onSightLiftClick(View view) {
        if (currentPage == 2) {
            if ((sightFlags & 16) == 16) {
                sightLiftIcon.setImageResource(R.mipmap.ic_noselect);
                sightFlags -= 16;
            } else {
                sightLiftIcon.setImageResource(R.mipmap.ic_selected);
                sightFlags += 16;
            }
        }
    }

    private void onResetWasdClick(View view) {
        if (currentPage == 2) {
            if ((sightFlags & 64) == 64) {
                resetWasdIcon.setImageResource(R.mipmap.ic_noselect);
                sightFlags -= 64;
            } else {
                resetWasdIcon.setImageResource(R.mipmap.ic_selected);
                sightFlags += 64;
            }
        }
    }

    private void onResetMouseClick(View view) {
        if (currentPage == 2) {
            if ((sightFlags & 32) == 32) {
                resetMouseIcon.setImageResource(R.mipmap.ic_noselect);
                sightFlags -= 32;
            } else {
                resetMouseIcon.setImageResource(R.mipmap.ic_selected);
                sightFlags += 32;
            }
        }
    }

    private void onAltSightPressClick(View view) {
        if (currentPage == 3) {
            if ((altSightFlags & 8) == 8) {
                altSightPressIcon.setImageResource(R.mipmap.ic_noselect);
                altSightFlags -= 8;
            } else {
                altSightPressIcon.setImageResource(R.mipmap.ic_selected);
                altSightFlags += 8;
            }
        }
    }

    /**
     * 按配置数据刷新界面
     */
    private void refreshViews() {
        // The stance slots are used only when deviceType is 0 and bitDepth is not 16, which mirrors
        // saveConfig. Every other case loads the three single seekbars from leftSlot. When
        // deviceType is 0 and bitDepth is below 32 but not 16, no slot is loaded.
        if (AppState.bitDepth != 16 && AppState.deviceType == 0) {
            //压枪
            if (AppState.bitDepth >= 32) {
                // 站立
                if (AppState.leftSlot != null) {
                    // Only the low byte of D holds the key code; saveConfig ORs a constant into
                    // the upper bits. Example: D 7980 gives 7980 & 0xff = 44.
                    int keyCode = AppState.leftSlot.D & 0xff;
                    // A low byte of 0 or 255 means unset, so the default ic_kongge key is bound
                    // instead, as setDefault does.
                    if (keyCode == 0 || keyCode == 255) {
                        keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_kongge"));
                        chargeKeyCode = keyCode;
                        chargeAddIcon.setImageResource(iconResIds.get("ic_kongge"));
                        chargeOperateButton.setText(R.string.delete);
                    } else if (JavaParserBLEData.iconKeyCodeMap.containsValue(String.valueOf(keyCode))) {
                        chargeKeyCode = keyCode;
                        String key = JavaParserBLEData.keyCodeIconMap.get(keyCode + "");
                        int iconResId = iconResIds.get(key);
                        chargeAddIcon.setImageResource(iconResId);
                        chargeOperateButton.setText(R.string.delete);
                    } else {
                        keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_kongge"));
                        chargeKeyCode = keyCode;
                        chargeAddIcon.setImageResource(iconResIds.get("ic_kongge"));
                        chargeOperateButton.setText(R.string.delete);
                    }

                    // X, Y and R hold the charge, rifle and AK values for this stance.
                    // The crouch and prone slots use the same order.
                    chargeUpSeekbar.setprocess(AppState.leftSlot.X);
                    rifleUpSeekbar.setprocess(AppState.leftSlot.Y);
                    akUpSeekbar.setprocess(AppState.leftSlot.R);
                }

                // Crouch slot: decoded the same way as above, with ic_c as the default key for
                // rifleKeyCode.
                if (AppState.rightSlot != null) {
                    // 蹲下
                    int keyCode = AppState.rightSlot.D & 0xff;
                    if (keyCode == 0 || keyCode == 255) {
                        keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_c"));
                        rifleKeyCode = keyCode;
                        rifleAddIcon.setImageResource(iconResIds.get("ic_c"));
                        rifleOperateButton.setText(R.string.delete);
                    } else if (JavaParserBLEData.iconKeyCodeMap.containsValue(String.valueOf(keyCode))) {
                        rifleKeyCode = keyCode;
                        String key = JavaParserBLEData.keyCodeIconMap.get(keyCode + "");
                        int iconResId = iconResIds.get(key);
                        rifleAddIcon.setImageResource(iconResId);
                        rifleOperateButton.setText(R.string.delete);
                    } else {
                        keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_c"));
                        rifleKeyCode = keyCode;
                        rifleAddIcon.setImageResource(iconResIds.get("ic_c"));
                        rifleOperateButton.setText(R.string.delete);
                    }

                    chargeCrouchSeekbar.setprocess(AppState.rightSlot.X);
                    rifleCrouchSeekbar.setprocess(AppState.rightSlot.Y);
                    akCrouchSeekbar.setprocess(AppState.rightSlot.R);
                }

                // Prone slot: decoded the same way, with ic_z as the default key for akKeyCode.
                if (AppState.centerSlot != null) {
                    // 趴下
                    int keyCode = AppState.centerSlot.D & 0xff;
                    if (keyCode == 0 || keyCode == 255) {
                        keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_z"));
                        akKeyCode = keyCode;
                        akAddIcon.setImageResource(iconResIds.get("ic_z"));
                        akOperateButton.setText(R.string.delete);
                    } else if (JavaParserBLEData.iconKeyCodeMap.containsValue(String.valueOf(keyCode))) {
                        akKeyCode = keyCode;
                        String key = JavaParserBLEData.keyCodeIconMap.get(keyCode + "");
                        int iconResId = iconResIds.get(key);
                        akAddIcon.setImageResource(iconResId);
                        akOperateButton.setText(R.string.delete);
                    } else {
                        keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_z"));
                        akKeyCode = keyCode;
                        akAddIcon.setImageResource(iconResIds.get("ic_z"));
                        akOperateButton.setText(R.string.delete);
                    }
                    chargeDownSeekbar.setprocess(AppState.centerSlot.X);
                    rifleDownSeekbar.setprocess(AppState.centerSlot.Y);
                    akDownSeekbar.setprocess(AppState.centerSlot.R);
                }
            }
        } else {
            // Single-slot layout: only X, Y and R of leftSlot are shown. D is not read here, so
            // the key codes keep their current values.
            if (AppState.leftSlot != null) {
                smgSeekbar.setProgress(AppState.leftSlot.X);
                rifleSeekbar.setProgress(AppState.leftSlot.Y);
                akSeekbar.setProgress(AppState.leftSlot.R);
            }
        }

        int targetPage;
        // The page is chosen from gunData.M, and saveConfig writes the same page-to-mask
        // pairing back. gunData must already be set by loadConfig when this runs.
        if (gunData.M == ConfigJNIParser.MGUN1()) {
            targetPage = 0;
        } else if (gunData.M == ConfigJNIParser.MGUN2()) {
            targetPage = 1;
        } else if (gunData.M == ConfigJNIParser.MGUNON()) {
            targetPage = 2;
            // Bits that are clear leave their icon as it is; the noselect images come from
            // setDefault or from earlier toggles.
            sightFlags = gunData.P;
            if ((sightFlags & 8) == 8) {
                rootView.setImageResource(R.mipmap.ic_selected);
            }

            if ((sightFlags & 16) == 16) {
                sightLiftIcon.setImageResource(R.mipmap.ic_selected);
            }

            if ((sightFlags & 64) == 64) {
                resetWasdIcon.setImageResource(R.mipmap.ic_selected);
            }

            if ((sightFlags & 32) == 32) {
                resetMouseIcon.setImageResource(R.mipmap.ic_selected);
            }

            // The reset time sits above the low byte of D, because saveConfig writes progress <<
            // 8. For example, D 2560 gives 10 here.
            int resetTime = gunData.D >> 8;
            resetTimeSeekbar.setProgress(resetTime);
        } else if (gunData.M == ConfigJNIParser.MGUNOFF()) {
            targetPage = 3;
            // Page 3 reads altSightFlags and its reset time the same way page 2 does, but into its
            // own icons and seekbar.
            altSightFlags = gunData.P;
            if ((altSightFlags & 8) == 8) {
                altSightPressIcon.setImageResource(R.mipmap.ic_selected);
            }

            if ((altSightFlags & 16) == 16) {
                altSightLiftIcon.setImageResource(R.mipmap.ic_selected);
            }

            if ((altSightFlags & 64) == 64) {
                altResetWasdIcon.setImageResource(R.mipmap.ic_selected);
            }

            if ((altSightFlags & 32) == 32) {
                altResetMouseIcon.setImageResource(R.mipmap.ic_selected);
            }

            int resetTime = gunData.D >> 8;
            altResetTimeSeekbar.setProgress(resetTime);
        } else if (gunData.M == ConfigJNIParser.MGUNSHOT()) {
            targetPage = 4;

            // On page 4, D is stored without a shift, so the whole value is the seekbar progress.
            int fireInterval = gunData.D;
            shootSeekbar.setProgress(fireInterval);
        } else {
            // An M that matches no page returns before switchPage. The slot seekbars above have
            // already been updated, but the page stays as it was.
            return;
        }

        // showHint is false, so a load never raises the page-4 hint toast, even when the loaded
        // interval is 0.
        switchPage(targetPage, false);
    }

    /**
     * Returns when targetPage is already current, so the leave and enter steps never run for the
     * same page. The first switch resets the old page's icon to ic_kongxin and turns off its
     * seekbar. The second marks the new page ic_shixin, rewrites the introduction and enables its
     * seekbar.
     */
    private void switchPage(int targetPage, boolean showHint) {
        int currentItem = currentPage;
        if (currentItem == targetPage) {
            return;
        }

        switch (currentItem) {
            case 0:
                mainGunIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 1:
                supportGunIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 2:
                scopeIcon.setImageResource(R.mipmap.ic_kongxin);
                resetTimeSeekbar.setEnable(false);// 关闭滑条运行
                break;
            case 3:
                magazineIcon.setImageResource(R.mipmap.ic_kongxin);
                altResetTimeSeekbar.setEnable(false);
                break;
            case 4:
                // Leaving page 4 zeroes the fire interval, so returning to it shows 0 and, on a
                // user click, the hint toast.
                shootSeekbar.setProgress(0);
                fireKeyIcon.setImageResource(R.mipmap.ic_kongxin);
                shootSeekbar.setEnable(false);
                break;
            default:
                break;
        }

        switch (targetPage) {
            // A non-zero deviceType gets only the general introduction. deviceType 0 gets the
            // page's own text followed by the same three paragraphs on every page.
            case 0:
                if (AppState.deviceType != 0) {
                    introductionText.setText(service.getString(R.string.yaqiang_function_introduce) + "\n\n");
                } else {
                    introductionText.setText(service.getString(R.string.zhuwuqi_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.chongfengqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.buqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.AK47_function_introduce));
                }
                mainGunIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 1:
                if (AppState.deviceType != 0) {
                    introductionText.setText(service.getString(R.string.yaqiang_function_introduce) + "\n\n");
                } else {
                    introductionText.setText(service.getString(R.string.fuwuqi_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.chongfengqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.buqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.AK47_function_introduce));
                }
                supportGunIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 2:
                if (AppState.deviceType != 0) {
                    introductionText.setText(service.getString(R.string.yaqiang_function_introduce) + "\n\n");
                } else {
                    introductionText.setText(service.getString(R.string.kaijing_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.chongfengqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.buqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.AK47_function_introduce));
                }
                scopeIcon.setImageResource(R.mipmap.ic_shixin);
                resetTimeSeekbar.setEnable(true);// 开启滑条运行
                break;
            case 3:
                if (AppState.deviceType != 0) {
                    introductionText.setText(service.getString(R.string.yaqiang_function_introduce) + "\n\n");
                } else {
                    introductionText.setText(service.getString(R.string.huanzidan_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.chongfengqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.buqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.AK47_function_introduce));
                }

                magazineIcon.setImageResource(R.mipmap.ic_shixin);
                altResetTimeSeekbar.setEnable(true);
                break;
            case 4:
                // The toast appears only when a user click opens page 4 while the interval is 0.
                if (shootSeekbar.getProgress() == 0 && showHint) {
                    shootSeekbar.setProgress(0);
                    FloatToast.makeText(service, R.string.fenghao_tip, Toast.LENGTH_LONG).show();
                }

                if (AppState.deviceType != 0) {
                    introductionText.setText(service.getString(R.string.yaqiang_function_introduce) + "\n\n");
                } else {
                    introductionText.setText(service.getString(R.string.firekey_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.chongfengqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.buqiang_function_introduce) + "\n\n");
                    introductionText.append(service.getString(R.string.AK47_function_introduce));
                }
                fireKeyIcon.setImageResource(R.mipmap.ic_shixin);
                shootSeekbar.setEnable(true);
                break;
            default:
                break;
        }

        // currentPage is updated last, because both switch blocks need the old and the new index.
        currentPage = targetPage;
    }

    /**
     * Listens for the key-pick broadcast. Its extras are icon, a name looked up in iconResIds, and
     * keycode, which defaults to 0 when absent.
     */
    private void registerKeyReceiver(Context context) {
        IntentFilter filter = new IntentFilter("galbemex.ralrevan.action.KEY");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String iconName = intent.getStringExtra("icon");
                int keyCode = intent.getIntExtra("keycode", 0);
                Integer iconResId = iconName == null ? null : iconResIds.get(iconName);
                // Broadcasts without an icon name, or with a name that iconResIds lacks, change
                // nothing.
                if (iconResId == null) {
                    return;
                }
                int resId = iconResId;
                // Only the first selecting flag that is set gets the key. The flag stays set, so
                // later broadcasts keep replacing the same slot until an operate click clears it.
                if (chargeSelecting) {//charge
                    chargeAddIcon.setImageResource(resId);
                    chargeKeyCode = keyCode;
                    chargeOperateButton.setText(R.string.delete);
                } else if (rifleSelecting) {//buqiang
                    rifleAddIcon.setImageResource(resId);
                    rifleKeyCode = keyCode;
                    rifleOperateButton.setText(R.string.delete);
                } else if (akSelecting) {//ak
                    akAddIcon.setImageResource(resId);
                    akKeyCode = keyCode;
                    akOperateButton.setText(R.string.delete);
                }
            }
        };
        // Kept so that onDetachedFromWindow can unregister it and onAttachedToWindow can tell
        // whether one is already registered.
        keyReceiver = receiver;
        // From API 33 the not-exported flag is passed, so broadcasts from other apps do not reach
        // this receiver. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registers once. This registers again only after a detach has
        // cleared keyReceiver, so attach and detach stay paired without double registration.
        if (keyReceiver == null) {
            registerKeyReceiver(service);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on service, the same object the constructor registered on. keyReceiver is
        // cleared so that a later attach registers again.
        if (keyReceiver != null) {
            service.unregisterReceiver(keyReceiver);
            keyReceiver = null;
        }
    }

    /**
     * Only wires click listeners and changes no state, so it can safely run last in the
     * constructor.
     */
    private void bindViews() {
        rootView2.findViewById(R.id.rl_zhuwuqi).setOnClickListener(view -> onMainGunClick(view));
        rootView2.findViewById(R.id.rl_fuwuqi).setOnClickListener(view -> onSupportGunClick(view));
        rootView2.findViewById(R.id.rl_kaijingjian).setOnClickListener(view -> onScopeClick(view));
        rootView2.findViewById(R.id.rl_huanzidan).setOnClickListener(view -> onMagazineClick(view));
        rootView2.findViewById(R.id.rl_firekey).setOnClickListener(view -> onFireKeyClick(view));

        rootView.setOnClickListener(view -> onSightPressClick(view));
        sightLiftIcon.setOnClickListener(view -> onSightLiftClick(view));
        resetWasdIcon.setOnClickListener(view -> onResetWasdClick(view));
        resetMouseIcon.setOnClickListener(view -> onResetMouseClick(view));

        altSightPressIcon.setOnClickListener(view -> onAltSightPressClick(view));
        altSightLiftIcon.setOnClickListener(view -> onAltSightLiftClick(view));
        altResetWasdIcon.setOnClickListener(view -> onAltResetWasdClick(view));
        altResetMouseIcon.setOnClickListener(view -> onAltResetMouseClick(view));

        chargeOperateButton.setOnClickListener(view -> onChargeOperateClick(view));
        rifleOperateButton.setOnClickListener(view -> onRifleOperateClick(view));
        // The AK button uses the same three-way cycle as the other two operate handlers, with
        // default key code 6 and the ic_z icon.
        akOperateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chargeSelecting = false;
                rifleSelecting = false;
                if (!canOperate) {
                    FloatToast.makeToast(getContext(), "请不要同时操作两个按钮", 1).show();
                    return;
                }
                if (akKeyCode == 0 || akKeyCode == 255) {
                    akSelecting = true;
                    akAddIcon.setVisibility(View.VISIBLE);
                    akAddIcon.setImageResource(R.mipmap.ic_z);
                    akKeyCode = 6;
                    akOperateButton.setText(R.string.delete);
                } else if (akKeyCode == clearedKeyCode) {
                    akSelecting = false;
                    akAddIcon.setImageResource(0);
                    akOperateButton.setText(R.string.add);
                    akKeyCode = 0;
                } else {
                    akSelecting = true;
                    akAddIcon.setImageResource(R.mipmap.ic_mark);
                    akOperateButton.setText(R.string.add);
                    akKeyCode = 0;
                }
            }
        });
    }

    /**
     * 恢复默认配置,并按设备类型和压枪版本切换界面。
     */
    private void setDefault() {
        // Both flag sets are cleared here, and further down all eight checkbox icons are set to
        // noselect, so the flags and images agree.
        sightFlags = 0;
        altSightFlags = 0;
        // The sight row is made visible each time, because only the deviceType 3 branch below
        // hides it.
        rootView2.findViewById(R.id.rl_aigun_sight).setVisibility(View.VISIBLE);
        if (AppState.deviceType != 0) {
            Logger.debug("YaqiangFragment", "非王座设备类型为：" + (int) AppState.deviceType);
            oldPressureGunLayout.setVisibility(View.VISIBLE);
            scopeTitle.setText(R.string.kaijing_1);
            scopeHint.setText(R.string.kaijinghint_1);
            firstPageLayout.setVisibility(View.GONE);
            rifleRow.setVisibility(View.GONE);
            akRow.setVisibility(View.GONE);
            modeTitle.setText(R.string.yaqiang);
            modeHintView.setVisibility(View.GONE);
            // With a non-zero deviceType only the scope page is offered. The first page and the
            // rifle and AK rows are hidden.
            switchPage(2, false);

            // Written here as well because switchPage returns early when page 2 is already current
            // and would then leave the text unchanged.
            introductionText.setText(service.getString(R.string.yaqiang_function_introduce) + "\n\n");

            descriptionOldView.setVisibility(View.GONE);
            descriptionNewView.setVisibility(View.GONE);
            newPressureGunTitle.setVisibility(View.GONE);
            newPressureGunLayout.setVisibility(View.GONE);

            rootView2.findViewById(R.id.rl_aigun_setting_page0).setVisibility(View.GONE);
            rootView2.findViewById(R.id.rl_aigun_setting_page1).setVisibility(View.GONE);
            // deviceType 3 also hides the sight row.
            if (AppState.deviceType == 3) {
                rootView2.findViewById(R.id.rl_aigun_sight).setVisibility(View.GONE);
            }
        } else {
            Logger.debug("YaqiangFragment", "王座此时设备类型为：" + (int) AppState.deviceType);
            scopeTitle.setText(R.string.kaijing);
            scopeHint.setText(R.string.kaijinghint);
            firstPageLayout.setVisibility(View.VISIBLE);
            rifleRow.setVisibility(View.VISIBLE);
            akRow.setVisibility(View.VISIBLE);

            // bitDepth 16 shows the single-seekbar layout and 32 or more shows the stance layout.
            // Any other value leaves the visibility of both layouts as it was.
            if (AppState.bitDepth == 16) {
                Logger.debug("YaqiangFragment", "old yaqiang is visible");
                oldPressureGunLayout.setVisibility(View.VISIBLE);
                newPressureGunLayout.setVisibility(View.GONE);
                newPressureGunTitle.setVisibility(View.GONE);
                descriptionOldView.setVisibility(View.VISIBLE);
                descriptionNewView.setVisibility(View.GONE);
            } else if (AppState.bitDepth >= 32) {
                Logger.debug("YaqiangFragment", "new yaqiang is visible");
                oldPressureGunLayout.setVisibility(View.GONE);
                newPressureGunLayout.setVisibility(View.VISIBLE);
                newPressureGunTitle.setVisibility(View.VISIBLE);
                descriptionOldView.setVisibility(View.GONE);
                descriptionNewView.setVisibility(View.VISIBLE);
            }
            modeTitle.setText(R.string.chongfengqiang);
            modeHintView.setVisibility(View.VISIBLE);

            rootView2.findViewById(R.id.rl_aigun_setting_page0).setVisibility(View.VISIBLE);
            rootView2.findViewById(R.id.rl_aigun_setting_page1).setVisibility(View.VISIBLE);

            // On a fresh view currentPage is already 0, so this returns at once. That is why the
            // introduction below is written directly.
            switchPage(0, false);

            introductionText.setText(service.getString(R.string.zhuwuqi_function_introduce) + "\n\n");
            introductionText.append(service.getString(R.string.chongfengqiang_function_introduce) + "\n\n");
            introductionText.append(service.getString(R.string.buqiang_function_introduce) + "\n\n");
            introductionText.append(service.getString(R.string.AK47_function_introduce));
        }

        shootSeekbar.setRange(0, 33);
        shootSeekbar.setProgress(0);

        smgSeekbar.setRange(0, 100);
        smgSeekbar.setProgress(20);

        rifleSeekbar.setRange(0, 100);
        rifleSeekbar.setProgress(32);

        akSeekbar.setRange(0, 100);
        akSeekbar.setProgress(40);

        rootView.setImageResource(R.mipmap.ic_noselect);
        sightLiftIcon.setImageResource(R.mipmap.ic_noselect);
        resetWasdIcon.setImageResource(R.mipmap.ic_noselect);
        resetMouseIcon.setImageResource(R.mipmap.ic_noselect);
        // Both reset-time seekbars use steps of 0.03 with unit name s, so the top of the 0-33
        // range pairs with 0.99 s.
        resetTimeSeekbar.setRange(0, 33);
        resetTimeSeekbar.setUnit(0.03);
        resetTimeSeekbar.setUnitName("s");
        resetTimeSeekbar.setProgress(0);

        altSightPressIcon.setImageResource(R.mipmap.ic_noselect);
        altSightLiftIcon.setImageResource(R.mipmap.ic_noselect);
        altResetWasdIcon.setImageResource(R.mipmap.ic_noselect);
        altResetMouseIcon.setImageResource(R.mipmap.ic_noselect);
        altResetTimeSeekbar.setRange(0, 33);
        altResetTimeSeekbar.setUnit(0.03);
        altResetTimeSeekbar.setUnitName("s");
        altResetTimeSeekbar.setProgress(0);

        chargeUpSeekbar.setRange(0, 100);
        chargeUpSeekbar.setprocess(23);
        chargeCrouchSeekbar.setRange(0, 100);
        chargeCrouchSeekbar.setprocess(15);
        chargeDownSeekbar.setRange(0, 100);
        chargeDownSeekbar.setprocess(15);

        rifleUpSeekbar.setRange(0, 100);
        rifleUpSeekbar.setprocess(30);
        rifleCrouchSeekbar.setRange(0, 100);
        rifleCrouchSeekbar.setprocess(22);
        rifleDownSeekbar.setRange(0, 100);
        rifleDownSeekbar.setprocess(16);

        akUpSeekbar.setRange(0, 100);
        akUpSeekbar.setprocess(38);
        akCrouchSeekbar.setRange(0, 100);
        akCrouchSeekbar.setprocess(28);
        akDownSeekbar.setRange(0, 100);
        akDownSeekbar.setprocess(20);

        // Default keys are read from iconKeyCodeMap as strings and parsed, so each of these names
        // must map to a decimal string or parseInt throws. All three buttons start as delete.
        chargeKeyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_kongge"));
        chargeAddIcon.setImageResource(iconResIds.get("ic_kongge"));
        chargeOperateButton.setText(R.string.delete);

        rifleKeyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_c"));
        rifleAddIcon.setImageResource(iconResIds.get("ic_c"));
        rifleOperateButton.setText(R.string.delete);

        akKeyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_z"));
        akAddIcon.setImageResource(iconResIds.get("ic_z"));
        akOperateButton.setText(R.string.delete);
    }

    /* ===================================接口==========================================*/

    /** 恢复默认配置 */
    @Override
    public void resetDefaults() {
        // Only the widgets and fields are reset. gunData and the AppState slots are untouched
        // until the next saveConfig.
        setDefault();
    }

    /**
     * 加载指定的配置数据
     *
     * @param slot 配置数据
     */
    @Override
    public void loadConfig(SlotConfig slot, int index) {
        // gunData must be set before refreshViews, which reads its M, P and D. The index is only
        // kept until saveConfig uses it.
        pendingPageIndex = index;
        gunData = slot;
        refreshViews();
    }

    /**
     * 保存配置
     */
    @Override
    public void saveConfig() {
        // Needs an earlier loadConfig, because gunData is dereferenced here.
        gunData.pageIndex = pendingPageIndex;
        gunData.clear();
        Logger.debug("YaqiangFragment", "此时压枪版本为：" + AppState.bitDepth);
        // This condition is the exact negation of the one refreshViews uses to choose the stance
        // layout, so a save and a later load use the same seekbars. With deviceType 0 and a bitDepth
        // that is neither 16 nor at least 32, neither branch runs and no slot is written.
        if (AppState.bitDepth == 16 || AppState.deviceType != 0) {
            //旧版压枪
            if (AppState.leftSlot == null) {
                // A missing left slot is created with M 25 before its fields are filled. The
                // stance branch below does the same with 26 and 27 for the right and center slots.
                AppState.leftSlot = new SlotConfig();
                AppState.leftSlot.M = 25;
            }
            // The single-seekbar layout writes only X, Y and R, and leaves D as it was.
            AppState.leftSlot.X = smgSeekbar.getProgress();
            AppState.leftSlot.Y = rifleSeekbar.getProgress();
            AppState.leftSlot.R = akSeekbar.getProgress();
        } else if (AppState.bitDepth >= 32) {
            //站
            if (AppState.leftSlot == null) {
                AppState.leftSlot = new SlotConfig();
                AppState.leftSlot.M = 25;
            }
            AppState.leftSlot.X = chargeUpSeekbar.getProgress();
            AppState.leftSlot.Y = rifleUpSeekbar.getProgress();
            AppState.leftSlot.R = akUpSeekbar.getProgress();
            // << binds tighter than |, so this is chargeKeyCode | 7936. Key code 44 gives 7980,
            // and refreshViews gets 44 back with & 0xff. A key code must stay within 0-255 to come
            // back unchanged.
            AppState.leftSlot.D = chargeKeyCode | 31 << 8;
            Logger.debug("YaqiangFragment", "冲锋枪站立：" + chargeUpSeekbar.getProgress());
            Logger.debug("YaqiangFragment", "步枪站立：" + rifleUpSeekbar.getProgress());
            Logger.debug("YaqiangFragment", "AK站立：" + akUpSeekbar.getProgress());
            //蹲
            if (AppState.rightSlot == null) {
                AppState.rightSlot = new SlotConfig();
                AppState.rightSlot.M = 26;
            }
            AppState.rightSlot.X = chargeCrouchSeekbar.getProgress();
            AppState.rightSlot.Y = rifleCrouchSeekbar.getProgress();
            AppState.rightSlot.R = akCrouchSeekbar.getProgress();
            // Same packing with 13 << 8 = 3328: rifleKeyCode 3 gives 3331.
            AppState.rightSlot.D = rifleKeyCode | 13 << 8;
            Logger.debug("YaqiangFragment", "冲锋枪蹲下：" + chargeCrouchSeekbar.getProgress());
            Logger.debug("YaqiangFragment", "步枪蹲下：" + rifleCrouchSeekbar.getProgress());
            Logger.debug("YaqiangFragment", "AK蹲下：" + akCrouchSeekbar.getProgress());
            //趴
            if (AppState.centerSlot == null) {
                AppState.centerSlot = new SlotConfig();
                AppState.centerSlot.M = 27;
            }
            AppState.centerSlot.X = chargeDownSeekbar.getProgress();
            AppState.centerSlot.Y = rifleDownSeekbar.getProgress();
            AppState.centerSlot.R = akDownSeekbar.getProgress();
            // Same packing with 27 << 8 = 6912: akKeyCode 6 gives 6918.
            AppState.centerSlot.D = akKeyCode | 27 << 8;
            Logger.debug("YaqiangFragment", "冲锋枪趴下：" + chargeDownSeekbar.getProgress());
            Logger.debug("YaqiangFragment", "步枪趴下：" + rifleDownSeekbar.getProgress());
            Logger.debug("YaqiangFragment", "AK趴下：" + akDownSeekbar.getProgress());
        }


        // Writes the mode fields into gunData after clear(). Pages 0 and 1 set M alone.
        switch (currentPage) {
            case 0:
                gunData.M = ConfigJNIParser.MGUN1();
                break;
            case 1:
                gunData.M = ConfigJNIParser.MGUN2();
                break;
            case 2:
                gunData.M = ConfigJNIParser.MGUNON();
                gunData.P = sightFlags;
                // Progress 10 is stored as 10 << 8 = 2560, which refreshViews shifts back.
                gunData.D = resetTimeSeekbar.getProgress() << 8;
                break;
            case 3:
                gunData.M = ConfigJNIParser.MGUNOFF();
                gunData.P = altSightFlags;
                gunData.D = altResetTimeSeekbar.getProgress() << 8;
                break;
            case 4:
                gunData.M = ConfigJNIParser.MGUNSHOT();
                // The fire interval is stored unshifted, which matches the plain read in
                // refreshViews.
                gunData.D = shootSeekbar.getProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void apply() {
        // The application object must be a RalreVan or this cast throws.
        RalreVan ralreVan = (RalreVan) service.getApplication();
        // The keyboard views are hidden first and then shown again with both arguments true.
        FloatKeyboardManager fksm = ralreVan.getFloatViewService().getKeyboardManager();
        fksm.hideViews();
        fksm.show(true, true);

        // Zeroes the single-slot seekbars, both reset-time seekbars and the fire seekbar. Flags,
        // key codes, stance seekbars and gunData stay as they are, but a saveConfig after this
        // would store zeros from these seekbars.
        akSeekbar.setProgress(0);
        rifleSeekbar.setProgress(0);
        smgSeekbar.setProgress(0);

        resetTimeSeekbar.setProgress(0);
        altResetTimeSeekbar.setProgress(0);
        shootSeekbar.setProgress(0);
    }
}
