/*
 * Builds a lookup table from string keys to Android mipmap drawable resource IDs for icons named
 * after keyboard, mouse and gamepad controls. Callers pass a stored key string and get back the
 * resource ID to draw. The one static method builds a fresh map on every call, so no state is
 * shared between callers and each result may be changed freely.
 */
package com.pelriren.ralrevan.FloatView;

import com.pelriren.ralrevan.R;

import java.util.HashMap;

public class MappingKeyIcon {
    /**
     * Returns a new HashMap each time, so every call repeats all the puts, and a caller doing many
     * lookups should keep one result. A key that is absent gives null, and unboxing that null into
     * an int throws NullPointerException, so callers should check before using the value.
     */
    public static HashMap<String,Integer> getKeyIconMap(){
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        // Each key below is the string used to pick an icon; put replaces existing values, so a
        // key repeated later in this method would silently win over the earlier entry.
        map.put("ic_one", R.mipmap.ic_one);
        map.put("ic_two", R.mipmap.ic_two);
        map.put("ic_three", R.mipmap.ic_three);
        map.put("ic_four", R.mipmap.ic_four);
        map.put("ic_five", R.mipmap.ic_five);
        map.put("ic_l_alt", R.mipmap.ic_l_alt);
        map.put("ic_r_alt", R.mipmap.ic_r_alt);
        map.put("ic_a", R.mipmap.ic_a);
        map.put("ic_b", R.mipmap.ic_b);
        map.put("ic_bolang", R.mipmap.ic_bolang);
        map.put("ic_c", R.mipmap.ic_c);
        map.put("ic_caps", R.mipmap.ic_caps);
        map.put("ic_clear_back", R.mipmap.ic_clear_back);
        map.put("ic_d", R.mipmap.ic_d);
        map.put("ic_denghao", R.mipmap.ic_denghao);
        map.put("ic_douhao", R.mipmap.ic_douhao);
        map.put("ic_e", R.mipmap.ic_e);
        map.put("ic_eight", R.mipmap.ic_eight);
        map.put("ic_enter", R.mipmap.ic_enter);
        map.put("ic_esc", R.mipmap.ic_esc);
        map.put("ic_f", R.mipmap.ic_f);
        map.put("ic_fangxiangjian", R.mipmap.ic_fangxiangjian);
        map.put("ic_fenhao", R.mipmap.ic_fenhao);
        map.put("ic_f_eight", R.mipmap.ic_f_eight);
        map.put("ic_f_eleven", R.mipmap.ic_f_eleven);
        map.put("ic_f_four", R.mipmap.ic_f_four);
        map.put("ic_f_five", R.mipmap.ic_f_five);
        map.put("ic_f_nine", R.mipmap.ic_f_nine);
        map.put("ic_f_one", R.mipmap.ic_f_one);
        map.put("ic_f_seven", R.mipmap.ic_f_seven);
        map.put("ic_f_six", R.mipmap.ic_f_six);
        map.put("ic_f_ten", R.mipmap.ic_f_ten);
        map.put("ic_f_three", R.mipmap.ic_f_three);
        map.put("ic_f_twelve", R.mipmap.ic_f_twelve);
        map.put("ic_f_two", R.mipmap.ic_f_two);
        map.put("ic_g", R.mipmap.ic_g);
        map.put("ic_h", R.mipmap.ic_h);
        map.put("ic_i", R.mipmap.ic_i);
        map.put("ic_j", R.mipmap.ic_j);
        map.put("ic_jianhao", R.mipmap.ic_jianhao);
        map.put("ic_juhao", R.mipmap.ic_juhao);
        map.put("ic_k", R.mipmap.ic_k);
        map.put("ic_kongge", R.mipmap.ic_kongge);
        map.put("ic_l", R.mipmap.ic_l);
        map.put("ic_lctrl", R.mipmap.ic_lctrl);
        map.put("ic_lsthift", R.mipmap.ic_lshift);
        map.put("ic_m", R.mipmap.ic_m);
        map.put("ic_maohao", R.mipmap.ic_maohao);
        map.put("ic_mark", R.mipmap.ic_mark);
        map.put("ic_mouse", R.mipmap.ic_mouse);
        map.put("ic_mouse_left", R.mipmap.ic_mouse_left);
        map.put("ic_mouse_right", R.mipmap.ic_mouse_right);
        map.put("ic_mouse_zhong", R.mipmap.ic_mouse_zhong);
        map.put("ic_mouse_zhongshang", R.mipmap.ic_mouse_zhongshang);
        map.put("ic_mouse_zhongxia", R.mipmap.ic_mouse_zhongxia);
        map.put("ic_n", R.mipmap.ic_n);
        map.put("ic_nine", R.mipmap.ic_nine);
        map.put("ic_o", R.mipmap.ic_o);
        map.put("ic_p", R.mipmap.ic_p);
        map.put("ic_q", R.mipmap.ic_q);
        map.put("ic_r", R.mipmap.ic_r);
        map.put("ic_rctrl", R.mipmap.ic_rctrl);
        map.put("ic_rshift", R.mipmap.ic_rshift);
        map.put("ic_s", R.mipmap.ic_s);
        map.put("ic_seven", R.mipmap.ic_seven);
        map.put("ic_six", R.mipmap.ic_six);
        map.put("ic_win_menu", R.mipmap.ic_win_menu);
        map.put("ic_t", R.mipmap.ic_t);
        map.put("ic_tab", R.mipmap.ic_tab);
        map.put("ic_tab_01", R.mipmap.ic_tab_01);
        map.put("ic_u", R.mipmap.ic_u);
        map.put("ic_v", R.mipmap.ic_v);
        map.put("ic_w", R.mipmap.ic_w);
        map.put("ic_x", R.mipmap.ic_x);
        map.put("ic_y", R.mipmap.ic_y);
        map.put("ic_youhuaxian", R.mipmap.ic_youhuaxian);
        map.put("ic_z", R.mipmap.ic_z);
        map.put("ic_zero", R.mipmap.ic_zero);
        map.put("ic_zhongkuohao_l", R.mipmap.ic_zhongkuohao_l);
        map.put("ic_zhongkuohao_r", R.mipmap.ic_zhongkuohao_r);
        map.put("ic_zuohuaxian", R.mipmap.ic_zuohuaxian);

        map.put("ic_roller", R.mipmap.ic_roller);

        // From here on several keys differ from their resource names, for example "r_1" maps to
        // r1, so code cannot turn a key into a resource name by rule and must look it up in this
        // table.
        map.put("r_1", R.mipmap.r1);
        map.put("r_2", R.mipmap.r2);
        map.put("l_1", R.mipmap.l1);
        map.put("l_2", R.mipmap.l2);

        // These four blocks pair one of the prefixes l1, l2, r1 or r2 with one of a, b, x or y,
        // giving sixteen keys.
        map.put("l1_a", R.mipmap.l1_a);
        map.put("l1_b", R.mipmap.l1_b);
        map.put("l1_x", R.mipmap.l1_x);
        map.put("l1_y", R.mipmap.l1_y);

        map.put("l2_a", R.mipmap.l2_a);
        map.put("l2_b", R.mipmap.l2_b);
        map.put("l2_x", R.mipmap.l2_x);
        map.put("l2_y", R.mipmap.l2_y);

        map.put("r1_a", R.mipmap.r1_a);
        map.put("r1_b", R.mipmap.r1_b);
        map.put("r1_x", R.mipmap.r1_x);
        map.put("r1_y", R.mipmap.r1_y);

        map.put("r2_a", R.mipmap.r2_a);
        map.put("r2_b", R.mipmap.r2_b);
        map.put("r2_x", R.mipmap.r2_x);
        map.put("r2_y", R.mipmap.r2_y);

        // Only l1 or l2 appears as the first part here, so a reversed key such as "r1_l1" is
        // absent and returns null.
        map.put("l1_r1", R.mipmap.l1_r1);
        map.put("l1_r2", R.mipmap.l1_r2);

        map.put("l2_r1", R.mipmap.l2_r1);
        map.put("l2_r2", R.mipmap.l2_r2);

        map.put("ic_rocker_l", R.mipmap.ic_rocker_l);
        map.put("ic_rocker_r", R.mipmap.ic_rocker_r);


        // These keys drop the ic_handle_ part of their resource names, and "start" and "back" also
        // lack the ic_ prefix most other keys carry.
        map.put("ic_rtub", R.mipmap.ic_handle_rthumb);
        map.put("ic_select", R.mipmap.ic_handle_select);
        map.put("start", R.mipmap.ic_handle_start);
        map.put("back", R.mipmap.ic_handle_back);

        map.put("ic_handle_auto", R.mipmap.ic_handle_auto);
        map.put("ic_handle_lthumb", R.mipmap.ic_handle_lthumb);
        map.put("ic_handle_clean", R.mipmap.ic_handle_clean);
        map.put("ic_handle_home", R.mipmap.ic_handle_home);
        map.put("ic_handle_menu", R.mipmap.ic_handle_menu);
        map.put("ic_handle_help", R.mipmap.ic_handle_help);
        map.put("ic_handle_mode", R.mipmap.ic_handle_mode);
        map.put("ic_handle_res", R.mipmap.ic_handle_res);
        map.put("ic_handle_turbo", R.mipmap.ic_handle_turbo);

        // Direction keys likewise map short names such as "ic_up" onto ic_handle_ resources.
        map.put("ic_up", R.mipmap.ic_handle_up);
        map.put("ic_right", R.mipmap.ic_handle_right);
        map.put("ic_left", R.mipmap.ic_handle_left);
        map.put("ic_down", R.mipmap.ic_handle_down);


        // The caller owns the returned map; no reference to it is kept here.
        return  map;
    }
}
