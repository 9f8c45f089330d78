/*
 * Drives a settings panel with three groups of seek bars: AI weapon range, view and mouse
 * sensitivity, and WASD radius. The constructor only stores the context and root view, so init
 * must run before showGroup or saveConfig. init looks up the bars and seeds them from the shared
 * AppState slots and from two SlotConfig objects that the KeySelectDialog looks up by icon name.
 * saveConfig writes the bar values back into those same AppState slots and into the SlotConfig
 * objects held since init.
 */
package app.overlay;

import android.content.Context;
import android.view.View;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.gameconfig.AppState;
import app.gameconfig.SlotConfig;
import app.util.Logger;

import java.util.ArrayList;

/**
 * 快速配置面板：AI武器范围、鼠标灵敏度、WASD半径
 */
public class FastCfgPanel {
    /**
     * fast config的所有子节点，
     * ai_weapon/mouse_sensitivity/wasd_radius
     */
    private ArrayList<View> groupViews;
    private MySeekbar aiWeaponRange0;
    private MySeekbar aiWeaponRange1;
    private MySeekbar aiWeaponRange2;
    private MySeekbar sightSensitivityBar;
    private MySeekbar mouseSensitivityBar;
    private MySeekbar wasdRadiusBar;
    /**
     * 鼠标指针灵敏度布局，版本 >= 34 时显示
     */
    private View mousePointerLayout;
    private KeySelectDialog mapper;
    private View rootView;
    private final Context context;
    /**
     * Holds the object returned by the lookup in init, so saveConfig changes that same instance.
     * If it is null, sensitivity changes are not saved.
     */
    private SlotConfig mouseConfig = null;
    private SlotConfig wasdConfig = null;

    public FastCfgPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Calling init again rebuilds groupViews and reseeds every bar from the current state.
     */
    public void init(KeySelectDialog km) {
        this.mapper = km;
        groupViews = new ArrayList<>();
        // The order of these adds sets the indices that showGroup uses: 0 is AI weapon, 1 is mouse
        // sensitivity and 2 is WASD radius.
        groupViews.add(rootView.findViewById(R.id.fast_cfg_ai_weapon));
        groupViews.add(rootView.findViewById(R.id.fast_cfg_mouse_sensitivity));
        groupViews.add(rootView.findViewById(R.id.fast_cfg_wasd_radius));
        aiWeaponRange0 = rootView.findViewById(R.id.msb_ai_weapon_range0);
        aiWeaponRange1 = rootView.findViewById(R.id.msb_ai_weapon_range1);
        aiWeaponRange2 = rootView.findViewById(R.id.msb_ai_weapon_range2);
        sightSensitivityBar = rootView.findViewById(R.id.msb_sight_sensitivity);
        mouseSensitivityBar = rootView.findViewById(R.id.msb_mouse_sensitivity);
        wasdRadiusBar = rootView.findViewById(R.id.msb_wasd_radius);
        mousePointerLayout = rootView.findViewById(R.id.ll_mouse_pointer_sensitivity);
        //AI
        aiWeaponRange0.setEnable(true);
        aiWeaponRange0.setRange(0, 100);
        aiWeaponRange1.setEnable(true);
        aiWeaponRange1.setRange(0, 100);
        aiWeaponRange2.setEnable(true);
        aiWeaponRange2.setRange(0, 100);
        // The left slot's X, Y and R feed the three AI bars. The defaults 20, 30 and 38 apply only
        // when no left slot exists yet.
        if (AppState.leftSlot != null) {
            aiWeaponRange0.setProgress(AppState.leftSlot.X);
            aiWeaponRange1.setProgress(AppState.leftSlot.Y);
            aiWeaponRange2.setProgress(AppState.leftSlot.R);
        } else {
            aiWeaponRange0.setProgress(20);
            aiWeaponRange1.setProgress(30);
            aiWeaponRange2.setProgress(38);
        }

        mouseConfig = mapper.getSlotConfig("ic_mouse");
        sightSensitivityBar.setEnable(true);
        sightSensitivityBar.setRange(1, 30);
        mouseSensitivityBar.setEnable(true);
        mouseSensitivityBar.setRange(1, 30);
        if (mouseConfig != null) {
            // 转换为有符号8位整数，处理补码问题
            int sight = (mouseConfig.D << 24) >> 24;
            sightSensitivityBar.setProgress(sight);
            // 右移8位，并处理可能的零值情况
            int mouseSensVal = mouseConfig.D >> 8;
            if (mouseSensVal == 0) {
                mouseSensVal = 10; // 默认值
            }
            mouseSensitivityBar.setProgress(mouseSensVal);

        } else {
            sightSensitivityBar.setProgress(10);
            mouseSensitivityBar.setProgress(10);
        }
        // 版本 34 及以上才有独立的鼠标灵敏度
        Logger.debug("FastCfgManager", "VariableData.zkmVersion = " + AppState.bitDepth);
        // This uses the same bitDepth threshold that saveConfig uses when deciding whether to pack
        // the mouse value.
        if (AppState.bitDepth >= 34) {
            mousePointerLayout.setVisibility(View.VISIBLE);
        } else {
            mousePointerLayout.setVisibility(View.GONE);
        }

        wasdConfig = mapper.getSlotConfig("ic_fangxiangjian");
        // The radius range is 0 to 127. The default of 69 is used only when no WASD slot config
        // was found.
        wasdRadiusBar.setRange(0, 127);
        wasdRadiusBar.setEnable(true);
        if (wasdConfig != null) {
            Logger.debug("FastCfgManager", "init: Wasd btn R " + wasdConfig.R);
            wasdRadiusBar.setProgress(wasdConfig.R);
        } else {
            wasdRadiusBar.setProgress(69);
        }
    }

    public void saveConfig() {
        // Branch order matters. bitDepth 16 or a nonzero deviceType writes only the left slot and
        // leaves its flags untouched. bitDepth 17 to 31 with deviceType 0 writes no AI slots at all.
        if (AppState.bitDepth == 16 || AppState.deviceType != 0) {
            if (AppState.leftSlot == null) {
                AppState.leftSlot = new SlotConfig();
                // A newly created slot gets a fixed M: 25 for left, 26 for right and 27 for
                // center.
                AppState.leftSlot.M = 25;
            }
            AppState.leftSlot.X = aiWeaponRange0.getProgress();
            AppState.leftSlot.Y = aiWeaponRange1.getProgress();
            AppState.leftSlot.R = aiWeaponRange2.getProgress();
        } else if (AppState.bitDepth >= 32) {
            if (AppState.leftSlot == null) {
                AppState.leftSlot = new SlotConfig();
                AppState.leftSlot.M = 25;
            }
            // Integer.parseInt throws NumberFormatException if the map has no entry for this icon
            // and returns null.
            int keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_kongge"));
            AppState.leftSlot.X = aiWeaponRange0.getProgress();
            AppState.leftSlot.Y = aiWeaponRange1.getProgress();
            AppState.leftSlot.R = aiWeaponRange2.getProgress();
            // The key code sits in the low bits and 7936 (0x1F00) is ORed above them. A key code
            // of 44 gives 7980.
            AppState.leftSlot.D = (keyCode | 7936);


            keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_c"));
            if (AppState.rightSlot == null) {
                AppState.rightSlot = new SlotConfig();
                AppState.rightSlot.M = 26;
            }
            // The right slot takes 80% of each bar value, truncated. A bar at 38 gives 30.
            AppState.rightSlot.X = (int) (aiWeaponRange0.getProgress() * 0.8F);
            AppState.rightSlot.Y = (int) (aiWeaponRange1.getProgress() * 0.8F);
            AppState.rightSlot.R = (int) (aiWeaponRange2.getProgress() * 0.8F);
            AppState.rightSlot.D = (keyCode | 0xD00);

            keyCode = Integer.parseInt(JavaParserBLEData.iconKeyCodeMap.get("ic_z"));
            if (AppState.centerSlot == null) {
                AppState.centerSlot = new SlotConfig();
                AppState.centerSlot.M = 27;
            }
            // The center slot takes 59%, truncated. A bar at 38 gives 22.42, stored as 22.
            AppState.centerSlot.X = (int) (aiWeaponRange0.getProgress() * 0.59F);
            AppState.centerSlot.Y = (int) (aiWeaponRange1.getProgress() * 0.59F);
            AppState.centerSlot.R = (int) (aiWeaponRange2.getProgress() * 0.59F);
            AppState.centerSlot.D = (keyCode | 0x1B00);
        }

        // With a sight value of 5, a mouse value of 10 and bitDepth 34, flags = 5 | 2560 = 0x0A05.
        // init decodes this back to 5 and 10.
        int flags = sightSensitivityBar.getProgress() |
                // 低8位为视角灵敏度，版本 >= 34 时高位存鼠标灵敏度
                (AppState.bitDepth >= 34 ? mouseSensitivityBar.getProgress() << 8 : 0);
        if (mouseConfig != null) {
            mouseConfig.D = flags;
        }

        if (wasdConfig != null) {
            // Each save overwrites M with the value from ConfigJNIParser.MWASD() before storing
            // the radius.
            wasdConfig.M = ConfigJNIParser.MWASD();
            wasdConfig.R = wasdRadiusBar.getProgress();
        }
    }

    /**
     * Returns silently if init has not run. An index outside 0 to 2 still makes the root visible
     * but hides every group.
     */
    public void showGroup(int group) {
        if (groupViews == null || groupViews.size() <= 0) {
            return;
        }
        // isShown is also false when an ancestor is hidden, yet only the root's own visibility is
        // changed here.
        if (!rootView.isShown()) {
            rootView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < groupViews.size(); i++) {
            if (i == group) {
                groupViews.get(i).setVisibility(View.VISIBLE);
            } else {
                groupViews.get(i).setVisibility(View.GONE);
            }
        }
    }
}
