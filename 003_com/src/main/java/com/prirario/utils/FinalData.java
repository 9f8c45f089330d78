/*
 * Holds app-wide constants and two directory helpers: path fragments for stored configurations,
 * flag and mode values, UUID arrays grouped by service and by read, write and notify
 * characteristic, identifier strings for on-screen key icons, and short command strings. Every
 * field is static final and there is no state, so callers read the values directly. The path
 * fragments are meant to be appended to getDataPath, and ini names the store that ParserGameList
 * opens through SPUtils.getInstance.
 */
package com.prirario.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.UUID;

public class FinalData {
    public static final  String  MobclickAgentEvent="Android";
    /**
     * Path fragments here start with "/" so they can be appended straight to a base directory,
     * e.g. getDataPath(c) + Local_Configs gives "<app data directory>/my_configs".
     */
    public static final String Local_Configs="/my_configs";
    /**
     * Like Local_Configs, the leading "/" lets this fragment be appended straight to a base path.
     */
    public static final String define_path="/define_config";
    /**
     * Official_Configs_Root and Official_Config_path both start with "/", so the root and then the
     * config fragment can be chained onto a base directory one after the other.
     */
    public static final String Official_Configs_Root="/android_official_config_v2";
    public static final String Official_Config_path="/config";                                   // 官方配置文件地址
    /**
     * Prefix placed in front of another string to build a key, so every key built with it starts
     * with "default_".
     */
    public static final String DEFAULT_CONFIGS_KEY_FRONT="default_";
    /**
     * Six strings kept in the fixed order written here; callers index or iterate the array
     * directly.
     */
    public static final String[] models_front ={"CJ007","ZW","ZN","CH","mingpin","ZJ"};
    public static final String Load_Game_array="load_game_array";
    /**
     * LOAD_OFFICIAL_CONFIG and LOAD_USER_CONFIG use separate bits, so both can be set together as
     * 0x03 and each one tested with a mask.
     */
    public static final int LOAD_OFFICIAL_CONFIG=0x01;
    public static final int LOAD_USER_CONFIG=0x02;

    /**
     * These two flags also use separate bits, so a combined value of 0x03 carries both and each
     * can be tested with a mask.
     */
    public static final int CONFIGNAME_SHOW_FLOATVIEWROOTMENU=0x01;
    public static final int CONFIGNAME_SHOW_FLOATVIEWCHANGECONFIG=0x02;

    /**
     * Unlike the flags above, the two modes are the plain values 0 and 1 and cannot be combined;
     * mode is the key string with the same name.
     */
    public static final int DIRECT_PLAY_MODE=0x00;
    public static final int MAPPING_MODE=0x01;
    public static final String mode="mode";
    /**
     * Store name passed to SPUtils.getInstance in ParserGameList when it reads each entry's in-use
     * flag.
     */
    public static final String ini="ini";
    /**
     * Three service UUIDs; uuid_write_chas and uuid_read_chas also hold three entries each.
     */
    public static final UUID[] uuid_services={
            UUID.fromString("00000000-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00003700-0000-0000-694C-2E7261736543"),
            UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
    };
    public static final UUID[] uuid_write_chas={
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00003701-0000-0000-694C-2E7261736543"),
            UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb")
    };
    public static final UUID[] uuid_read_chas={
            UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00003702-0000-0000-694C-2E7261736543"),
            UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
    };
    /**
     * The OTA arrays have their own sizes: two service UUIDs, one notify characteristic and two
     * write characteristics.
     */
    public static final UUID[] uuid_ota_services={
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("00000000-0000-1000-8000-00805f9b34fb")
    };
    public static final UUID[] uuid_ota_notify_chas={
            UUID.fromString("f000ffc2-0451-4000-b000-000000000000")
    };
    public static final UUID[] uuid_ota_write_chas={
            UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
            UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb")
    };


    /*键盘按键标识*/
    public static final String IC_Q="ic_q";
    public static final String IC_W="ic_w";
    public static final String IC_E="ic_e";
    public static final String IC_R="ic_r";
    public static final String IC_D="ic_d";
    public static final String IC_F="ic_f";
    public static final String IC_C="ic_c";
    public static final String IC_B="ic_b";
    public static final String IC_X="ic_x";
    public static final String IC_TAB="ic_tab";
    public static final String IC_LCTRL="ic_lctrl";
    public static final String IC_T="ic_t";
    public static final String IC_A="ic_a";
    public static final String IC_S="ic_s";
    public static final String IC_CAPS="ic_caps";
    public static final String IC_LSTHIFT="ic_lsthift";
    public static final String IC_Z="ic_z";
    public static final String IC_MARK="ic_mark";
    public static final String IC_KONGGE="ic_kongge";
    public static final String IC_V="ic_v";
    /**
     * The value is "ic_l_alt", which does not follow the constant's name letter for letter, so
     * code should use the constant instead of retyping the string.
     */
    public static final String IC_LALT="ic_l_alt";
    public static final String IC_RALT="ic_r_alt";
    public static final String IC_YOUHUAXIAN="ic_youhuaxian";
    public static final String IC_DOUHAO="ic_douhao";
    public static final String IC_FENHAO="ic_fenhao";
    public static final String IC_J="ic_j";
    public static final String IC_G="ic_g";
    public static final String IC_H="ic_h";
    public static final String IC_ZUOHUAXIAN="ic_zuohuaxian";
    public static final String IC_MAOHAO="ic_maohao";
    public static final String IC_JUHAO="ic_juhao";
    public static final String IC_U="ic_u";
    public static final String IC_M="ic_m";
    public static final String IC_RSHIFT="ic_rshift";
    public static final String IC_FANGXIANGJIAN="ic_fangxiangjian";
    public static final String IC_DOWN="ic_down";
    public static final String IC_RIGHT="ic_right";
    public static final String IC_ENTER="ic_enter";
    public static final String IC_L="ic_l";
    public static final String IC_DENGHAO="ic_denghao";
    public static final String IC_ZHONGKUOHAO_L="ic_zhongkuohao_l";
    public static final String IC_ZHONGKUOHAO_R="ic_zhongkuohao_r";
    public static final String IC_K="ic_k";
    public static final String IC_I="ic_i";
    public static final String IC_O="ic_o";
    public static final String IC_P="ic_p";
    public static final String IC_Y="ic_y";
    public static final String IC_UP="ic_up";
    public static final String IC_RCTRL="ic_rctrl";
    public static final String IC_LIFT="ic_lift";
    public static final String IC_N="ic_n";
    public static final String IC_JIANHAO="ic_jianhao";
    public static final String IC_BOLANG="ic_bolang";
    public static final String IC_CLEAR_BACK="ic_clear_back";
    public static final String IC_ESC="ic_esc";
    public static final String IC_WIN_MENU="ic_win_menu";
    public static final String IC_ALT="ic_alt";




    /**
     * Identifiers for the two rockers, the roller and the mouse parts follow the same lower-case
     * "ic_" scheme as the keyboard keys.
     */
    public static final String IC_ROCKER_L="ic_rocker_l";
    public static final String IC_ROCKER_R="ic_rocker_r";

    public static final String IC_ROLLER="ic_roller";


    public static final String IC_MOUSE="ic_mouse";
    public static final String IC_MOUSE_RIGHT="ic_mouse_right";
    public static final String IC_MOUSE_LEFT="ic_mouse_left";
    public static final String IC_MOUSE_ZHONG="ic_mouse_zhong";

    public static final String IC_MOUSE_ZHONGSHANG="ic_mouse_zhongshang";
    public static final String IC_MOUSE_ZHONGXIA="ic_mouse_zhongxia";

    /**
     * Digit keys spell out the number in both the name and the value, e.g. IC_ZERO is "ic_zero".
     */
    public static final String IC_ZERO="ic_zero";
    public static final String IC_FOUR="ic_four";
    public static final String IC_SIX="ic_six";
    public static final String IC_SEVEN="ic_seven";
    public static final String IC_EIGHT="ic_eight";
    public static final String IC_NINE="ic_nine";

    /**
     * Function keys are "ic_f_" plus the spelled-out number, e.g. IC_F_TWELVE is "ic_f_twelve".
     */
    public static final String IC_F_ONE="ic_f_one";
    public static final String IC_F_TWO="ic_f_two";
    public static final String IC_F_THREE="ic_f_three";
    public static final String IC_F_FIVE="ic_f_five";
    public static final String IC_F_SIX="ic_f_six";
    public static final String IC_F_SEVEN="ic_f_seven";
    public static final String IC_F_EIGHT="ic_f_eight";
    public static final String IC_F_NINE="ic_f_nine";
    public static final String IC_F_TEN="ic_f_ten";
    public static final String IC_F_ELEVEN="ic_f_eleven";
    public static final String IC_F_TWELVE="ic_f_twelve";

/**
 * Each command string ends with "\n", so several written to one stream stay on separate lines;
 * Intercept_Screen and UnIntercept_Screen differ only in the 1 or 0 after "i ".
 */
public static final String Intercept_Screen="i 1\n";
    public static final String UnIntercept_Screen="i 0\n";
    public static final String Release_Touch="q\n";
    public static final int MSG_CLICK_KEYBORAD_BTN=0x00;
    /**
     * Like Load_Game_array, the value is the constant's own name.
     */
    public static final String Check_Local_Information="Check_Local_Information";
    /**
     * Returns the app's data directory as reported by its ApplicationInfo, which matches the
     * current device user or profile.
     */
    public static String getDataPath(Context c){
        // dataDir has no trailing separator, which is why the fragments above start with "/".
        return c.getApplicationInfo().dataDir;
    }
    /**
     * getExternalFilesDir exists from API 8 and returns null when shared storage is not available,
     * so callers must check the result before using it.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public static File getDownloadPath(Context c){
       return c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }
}
