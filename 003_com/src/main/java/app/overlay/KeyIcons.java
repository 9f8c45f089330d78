/*
 * Builds and hands out two lookup tables that turn a key identifier into an icon resource ID from
 * the generated R class, one keyed by HID keyboard usage code and one keyed by a string name. Each
 * table is a static field that stays null until its getter first runs, then the getter fills it
 * and keeps returning that same instance. The two tables are independent; neither getter reads the
 * other's field. Many keys map to the same resource in both tables, but the name table also covers
 * controller buttons, triggers and Ctrl/Alt combination icons that have no key code here.
 */
package app.overlay;

import com.pelriren.ralrevan.debug.R;

import java.util.HashMap;

/**
 * Static-only holder; nothing in the class reads instance state, so callers use the two static
 * getters directly.
 */
public class KeyIcons {

    /**
     * Null until getIconsByKeyCode first runs; afterwards it holds the filled table for the life
     * of the class, and every call returns this same object.
     */
    private static HashMap<Integer, Integer> iconsByKeyCode;
    /**
     * Null until getIconsByName first runs; afterwards it holds the filled table, shared by all
     * callers in the same way as iconsByKeyCode.
     */
    private static HashMap<String, Integer> iconsByName;

    // Keys are HID keyboard usage codes; 240-244 stand for mouse buttons and wheel.
    public static HashMap<Integer, Integer> getIconsByKeyCode() {
        // The null check makes the table fill only once, so the many puts below cost nothing on
        // later calls. Any code that reads the field directly instead of calling this getter may
        // still find it null.
        if(iconsByKeyCode==null){
            iconsByKeyCode = new HashMap<>();
            // HID numbers the digit row from 1 upward and puts 0 last, so 30 is the one key and 39
            // is the zero key. That is why ic_zero sits at 39 and not at 30: code 30 returns
            // ic_one, code 39 returns ic_zero.
            iconsByKeyCode.put(30, R.mipmap.ic_one);
            iconsByKeyCode.put(31, R.mipmap.ic_two);
            iconsByKeyCode.put(32, R.mipmap.ic_three);
            iconsByKeyCode.put(33, R.mipmap.ic_four);
            iconsByKeyCode.put(34, R.mipmap.ic_five);
            iconsByKeyCode.put(35, R.mipmap.ic_six);
            iconsByKeyCode.put(36, R.mipmap.ic_seven);
            iconsByKeyCode.put(37, R.mipmap.ic_eight);
            iconsByKeyCode.put(38, R.mipmap.ic_nine);
            iconsByKeyCode.put(39, R.mipmap.ic_zero);

            // Letters run in order from HID 4 to 29, so a letter's code is 4 plus its place in the
            // alphabet counted from zero. For example, h is place 7, giving 4 + 7 = 11, which the
            // table maps to ic_h, and z is place 25, giving 29.
            iconsByKeyCode.put(4, R.mipmap.ic_a);
            iconsByKeyCode.put(5, R.mipmap.ic_b);
            iconsByKeyCode.put(6, R.mipmap.ic_c);
            iconsByKeyCode.put(7, R.mipmap.ic_d);
            iconsByKeyCode.put(8, R.mipmap.ic_e);
            iconsByKeyCode.put(9, R.mipmap.ic_f);
            iconsByKeyCode.put(10, R.mipmap.ic_g);
            iconsByKeyCode.put(11, R.mipmap.ic_h);
            iconsByKeyCode.put(12, R.mipmap.ic_i);
            iconsByKeyCode.put(13, R.mipmap.ic_j);
            iconsByKeyCode.put(14, R.mipmap.ic_k);
            iconsByKeyCode.put(15, R.mipmap.ic_l);
            iconsByKeyCode.put(16, R.mipmap.ic_m);
            iconsByKeyCode.put(17, R.mipmap.ic_n);
            iconsByKeyCode.put(18, R.mipmap.ic_o);
            iconsByKeyCode.put(19, R.mipmap.ic_p);
            iconsByKeyCode.put(20, R.mipmap.ic_q);
            iconsByKeyCode.put(21, R.mipmap.ic_r);
            iconsByKeyCode.put(22, R.mipmap.ic_s);
            iconsByKeyCode.put(23, R.mipmap.ic_t);
            iconsByKeyCode.put(24, R.mipmap.ic_u);
            iconsByKeyCode.put(25, R.mipmap.ic_v);
            iconsByKeyCode.put(26, R.mipmap.ic_w);
            iconsByKeyCode.put(27, R.mipmap.ic_x);
            iconsByKeyCode.put(28, R.mipmap.ic_y);
            iconsByKeyCode.put(29, R.mipmap.ic_z);

            // HID 40 to 44 are Enter, Escape, Backspace, Tab and Space, in that order, so each
            // icon here belongs to the matching key by code position.
            iconsByKeyCode.put(40, R.mipmap.ic_enter);
            iconsByKeyCode.put(41, R.mipmap.ic_esc);
            iconsByKeyCode.put(42, R.mipmap.ic_clear_back);
            iconsByKeyCode.put(43, R.mipmap.ic_tab);
            iconsByKeyCode.put(44, R.mipmap.ic_kongge);

            // Only some punctuation codes have an icon. HID 47, 48 and 50 have no entry, so get
            // returns null for them, and a caller that unboxes the result to int without checking
            // would throw a NullPointerException.
            iconsByKeyCode.put(45, R.mipmap.ic_jianhao);
            iconsByKeyCode.put(46, R.mipmap.ic_denghao);
            iconsByKeyCode.put(49, R.mipmap.ic_youhuaxian);
            iconsByKeyCode.put(51, R.mipmap.ic_fenhao);
            iconsByKeyCode.put(52, R.mipmap.ic_maohao);
            iconsByKeyCode.put(53, R.mipmap.ic_bolang);
            iconsByKeyCode.put(54, R.mipmap.ic_douhao);
            iconsByKeyCode.put(55, R.mipmap.ic_juhao);
            iconsByKeyCode.put(56, R.mipmap.ic_zuohuaxian);
            iconsByKeyCode.put(57, R.mipmap.ic_caps);

            // F1 to F12 take the twelve consecutive codes 58 to 69, so function key n is code 57 +
            // n. For example, F10 gives 57 + 10 = 67, which maps to ic_f_ten.
            iconsByKeyCode.put(58, R.mipmap.ic_f_one);
            iconsByKeyCode.put(59, R.mipmap.ic_f_two);
            iconsByKeyCode.put(60, R.mipmap.ic_f_three);
            iconsByKeyCode.put(61, R.mipmap.ic_f_four);
            iconsByKeyCode.put(62, R.mipmap.ic_f_five);
            iconsByKeyCode.put(63, R.mipmap.ic_f_six);
            iconsByKeyCode.put(64, R.mipmap.ic_f_seven);
            iconsByKeyCode.put(65, R.mipmap.ic_f_eight);
            iconsByKeyCode.put(66, R.mipmap.ic_f_nine);
            iconsByKeyCode.put(67, R.mipmap.ic_f_ten);
            iconsByKeyCode.put(68, R.mipmap.ic_f_eleven);
            iconsByKeyCode.put(69, R.mipmap.ic_f_twelve);

            // HID 79 to 82 are the Right, Left, Down and Up arrow keys. They reuse the handle
            // direction icons, the same resources that the name table stores under ic_right,
            // ic_left, ic_down and ic_up.
            iconsByKeyCode.put(79, R.mipmap.ic_handle_right);
            iconsByKeyCode.put(80, R.mipmap.ic_handle_left);
            iconsByKeyCode.put(81, R.mipmap.ic_handle_down);
            iconsByKeyCode.put(82, R.mipmap.ic_handle_up);

            // HID 224 to 231 is the modifier block. Only 224 to 230 get an icon here, so right GUI
            // at 231 returns null.
            iconsByKeyCode.put(224, R.mipmap.ic_lctrl);
            iconsByKeyCode.put(225, R.mipmap.ic_lshift);
            iconsByKeyCode.put(226, R.mipmap.ic_l_alt);
            iconsByKeyCode.put(227, R.mipmap.ic_win_menu);
            iconsByKeyCode.put(228, R.mipmap.ic_rctrl);
            iconsByKeyCode.put(229, R.mipmap.ic_rshift);
            iconsByKeyCode.put(230, R.mipmap.ic_r_alt);

            // These codes are above the HID modifier block, which ends at 231, so they cannot
            // collide with any keyboard entry in this table.
            iconsByKeyCode.put(240, R.mipmap.ic_mouse_left);
            iconsByKeyCode.put(241, R.mipmap.ic_mouse_right);
            iconsByKeyCode.put(242, R.mipmap.ic_mouse_zhong);
            iconsByKeyCode.put(243, R.mipmap.ic_mouse_zhongxia);
            iconsByKeyCode.put(244, R.mipmap.ic_mouse_zhongshang);

        }
        // The caller receives the shared HashMap itself. A put or remove made by any caller
        // changes the table for every later caller, and HashMap iteration order does not follow
        // the order of the puts above.
        return iconsByKeyCode;
    }

    public static HashMap<String,Integer> getIconsByName() {
        // Same lazy fill as the key-code table: it runs on the first call only, and later calls
        // skip straight to the return.
        if(iconsByName==null) {
            iconsByName = new HashMap<>();
            // Lookups are exact and case-sensitive string matches. The key is not always the
            // resource's own name: some entries further down use shorter or different keys, so
            // callers must use the key string exactly as it is written in this method.
            iconsByName.put("ic_one", R.mipmap.ic_one);
            iconsByName.put("ic_two", R.mipmap.ic_two);
            iconsByName.put("ic_three", R.mipmap.ic_three);
            iconsByName.put("ic_four", R.mipmap.ic_four);
            iconsByName.put("ic_five", R.mipmap.ic_five);
            iconsByName.put("ic_l_alt", R.mipmap.ic_l_alt);
            iconsByName.put("ic_r_alt", R.mipmap.ic_r_alt);
            iconsByName.put("ic_a", R.mipmap.ic_a);
            iconsByName.put("ic_b", R.mipmap.ic_b);
            iconsByName.put("ic_bolang", R.mipmap.ic_bolang);
            iconsByName.put("ic_c", R.mipmap.ic_c);
            iconsByName.put("ic_caps", R.mipmap.ic_caps);
            iconsByName.put("ic_clear_back", R.mipmap.ic_clear_back);
            iconsByName.put("ic_d", R.mipmap.ic_d);
            iconsByName.put("ic_denghao", R.mipmap.ic_denghao);
            iconsByName.put("ic_douhao", R.mipmap.ic_douhao);
            iconsByName.put("ic_e", R.mipmap.ic_e);
            iconsByName.put("ic_eight", R.mipmap.ic_eight);
            iconsByName.put("ic_enter", R.mipmap.ic_enter);
            iconsByName.put("ic_esc", R.mipmap.ic_esc);
            iconsByName.put("ic_f", R.mipmap.ic_f);
            iconsByName.put("ic_fangxiangjian", R.mipmap.ic_fangxiangjian);
            iconsByName.put("ic_fenhao", R.mipmap.ic_fenhao);
            iconsByName.put("ic_f_eight", R.mipmap.ic_f_eight);
            iconsByName.put("ic_f_eleven", R.mipmap.ic_f_eleven);
            iconsByName.put("ic_f_four", R.mipmap.ic_f_four);
            iconsByName.put("ic_f_five", R.mipmap.ic_f_five);
            iconsByName.put("ic_f_nine", R.mipmap.ic_f_nine);
            iconsByName.put("ic_f_one", R.mipmap.ic_f_one);
            iconsByName.put("ic_f_seven", R.mipmap.ic_f_seven);
            iconsByName.put("ic_f_six", R.mipmap.ic_f_six);
            iconsByName.put("ic_f_ten", R.mipmap.ic_f_ten);
            iconsByName.put("ic_f_three", R.mipmap.ic_f_three);
            iconsByName.put("ic_f_twelve", R.mipmap.ic_f_twelve);
            iconsByName.put("ic_f_two", R.mipmap.ic_f_two);
            iconsByName.put("ic_g", R.mipmap.ic_g);
            iconsByName.put("ic_h", R.mipmap.ic_h);
            iconsByName.put("ic_i", R.mipmap.ic_i);
            iconsByName.put("ic_j", R.mipmap.ic_j);
            iconsByName.put("ic_jianhao", R.mipmap.ic_jianhao);
            iconsByName.put("ic_juhao", R.mipmap.ic_juhao);
            iconsByName.put("ic_k", R.mipmap.ic_k);
            iconsByName.put("ic_kongge", R.mipmap.ic_kongge);
            iconsByName.put("ic_l", R.mipmap.ic_l);
            iconsByName.put("ic_lctrl", R.mipmap.ic_lctrl);
            iconsByName.put("ic_lsthift", R.mipmap.ic_lshift);
            iconsByName.put("ic_m", R.mipmap.ic_m);
            iconsByName.put("ic_m1", R.mipmap.ic_m1);
            iconsByName.put("ic_maohao", R.mipmap.ic_maohao);
            iconsByName.put("ic_mark", R.mipmap.ic_mark);
            iconsByName.put("ic_mouse", R.mipmap.ic_mouse);
            iconsByName.put("ic_mouse_left", R.mipmap.ic_mouse_left);
            iconsByName.put("ic_mouse_right", R.mipmap.ic_mouse_right);
            iconsByName.put("ic_mouse_zhong", R.mipmap.ic_mouse_zhong);
            iconsByName.put("ic_mouse_zhongshang", R.mipmap.ic_mouse_zhongshang);
            iconsByName.put("ic_mouse_zhongxia", R.mipmap.ic_mouse_zhongxia);
            iconsByName.put("ic_n", R.mipmap.ic_n);
            iconsByName.put("ic_nine", R.mipmap.ic_nine);
            iconsByName.put("ic_o", R.mipmap.ic_o);
            iconsByName.put("ic_p", R.mipmap.ic_p);
            iconsByName.put("ic_q", R.mipmap.ic_q);
            iconsByName.put("ic_r", R.mipmap.ic_r);
            iconsByName.put("ic_rctrl", R.mipmap.ic_rctrl);
            iconsByName.put("ic_rshift", R.mipmap.ic_rshift);
            iconsByName.put("ic_s", R.mipmap.ic_s);
            iconsByName.put("ic_seven", R.mipmap.ic_seven);
            iconsByName.put("ic_six", R.mipmap.ic_six);
            iconsByName.put("ic_win_menu", R.mipmap.ic_win_menu);
            iconsByName.put("ic_t", R.mipmap.ic_t);
            iconsByName.put("ic_tab", R.mipmap.ic_tab);
            iconsByName.put("ic_tab_01", R.mipmap.ic_tab_01);
            iconsByName.put("ic_u", R.mipmap.ic_u);
            iconsByName.put("ic_v", R.mipmap.ic_v);
            iconsByName.put("ic_w", R.mipmap.ic_w);
            iconsByName.put("ic_x", R.mipmap.ic_x);
            iconsByName.put("ic_y", R.mipmap.ic_y);
            iconsByName.put("ic_youhuaxian", R.mipmap.ic_youhuaxian);
            iconsByName.put("ic_z", R.mipmap.ic_z);
            iconsByName.put("ic_zero", R.mipmap.ic_zero);
            iconsByName.put("ic_zhongkuohao_l", R.mipmap.ic_zhongkuohao_l);
            iconsByName.put("ic_zhongkuohao_r", R.mipmap.ic_zhongkuohao_r);
            iconsByName.put("ic_zuohuaxian", R.mipmap.ic_zuohuaxian);

            // Several keys here drop the underscore that the resource name lacks or has. For
            // example, the key "r_1" returns R.mipmap.r1, while "l1_a" returns R.mipmap.l1_a under
            // an identical spelling.
            iconsByName.put("ic_roller", R.mipmap.ic_roller);
            iconsByName.put("r_1", R.mipmap.r1);
            iconsByName.put("r_2", R.mipmap.r2);
            iconsByName.put("l_1", R.mipmap.l1);
            iconsByName.put("l_2", R.mipmap.l2);

            // The one- and two-prefixed entries come in fixed groups of four, one per face button
            // a, b, x and y, followed by pairings across sides. Each combination is its own
            // resource, not something built from two separate icons.
            iconsByName.put("l1_a", R.mipmap.l1_a);
            iconsByName.put("l1_b", R.mipmap.l1_b);
            iconsByName.put("l1_x", R.mipmap.l1_x);
            iconsByName.put("l1_y", R.mipmap.l1_y);

            iconsByName.put("l2_a", R.mipmap.l2_a);
            iconsByName.put("l2_b", R.mipmap.l2_b);
            iconsByName.put("l2_x", R.mipmap.l2_x);
            iconsByName.put("l2_y", R.mipmap.l2_y);

            iconsByName.put("r1_a", R.mipmap.r1_a);
            iconsByName.put("r1_b", R.mipmap.r1_b);
            iconsByName.put("r1_x", R.mipmap.r1_x);
            iconsByName.put("r1_y", R.mipmap.r1_y);

            iconsByName.put("r2_a", R.mipmap.r2_a);
            iconsByName.put("r2_b", R.mipmap.r2_b);
            iconsByName.put("r2_x", R.mipmap.r2_x);
            iconsByName.put("r2_y", R.mipmap.r2_y);

            iconsByName.put("l1_r1", R.mipmap.l1_r1);
            iconsByName.put("l1_r2", R.mipmap.l1_r2);

            iconsByName.put("l2_r1", R.mipmap.l2_r1);
            iconsByName.put("l2_r2", R.mipmap.l2_r2);

            // Several keys in this block omit the ic_handle_ prefix that the resource carries. For
            // example, "start" returns R.mipmap.ic_handle_start, "back" returns ic_handle_back,
            // and "ic_rtub" returns ic_handle_rthumb. Callers must use the short key, because a
            // lookup by the resource name returns null.
            iconsByName.put("ic_rocker_l", R.mipmap.ic_rocker_l);
            iconsByName.put("ic_rocker_r", R.mipmap.ic_rocker_r);
            iconsByName.put("ic_rtub", R.mipmap.ic_handle_rthumb);
            iconsByName.put("ic_select", R.mipmap.ic_handle_select);
            iconsByName.put("start", R.mipmap.ic_handle_start);
            iconsByName.put("back", R.mipmap.ic_handle_back);
            iconsByName.put("ic_handle_auto", R.mipmap.ic_handle_auto);
            iconsByName.put("ic_handle_lthumb", R.mipmap.ic_handle_lthumb);
            iconsByName.put("ic_handle_clean", R.mipmap.ic_handle_clean);
            iconsByName.put("ic_handle_home", R.mipmap.ic_handle_home);
            iconsByName.put("ic_handle_menu", R.mipmap.ic_handle_menu);
            iconsByName.put("ic_handle_help", R.mipmap.ic_handle_help);
            iconsByName.put("ic_handle_mode", R.mipmap.ic_handle_mode);
            iconsByName.put("ic_handle_res", R.mipmap.ic_handle_res);
            iconsByName.put("ic_handle_turbo", R.mipmap.ic_handle_turbo);

            // These four keys return the same resource IDs as key codes 82, 79, 80 and 81 in the
            // key-code table. An icon chosen by either name or code therefore shows the same image
            // for a direction.
            iconsByName.put("ic_up",R.mipmap.ic_handle_up);
            iconsByName.put("ic_right", R.mipmap.ic_handle_right);
            iconsByName.put("ic_left", R.mipmap.ic_handle_left);
            iconsByName.put("ic_down", R.mipmap.ic_handle_down);

            // Each Ctrl combination is a single prebuilt icon, not a Ctrl icon drawn next to a
            // letter icon. The set is partial: there are no entries for s, t, or the digits 3 to
            // 6, so "ctrl_plus_s" or "ctrl_plus_3" returns null.
            iconsByName.put("ctrl_plus_a",R.mipmap.ctrl_plus_a);
            iconsByName.put("ctrl_plus_c",R.mipmap.ctrl_plus_c);
            iconsByName.put("ctrl_plus_d",R.mipmap.ctrl_plus_d);
            iconsByName.put("ctrl_plus_e",R.mipmap.ctrl_plus_e);
            iconsByName.put("ctrl_plus_f",R.mipmap.ctrl_plus_f);
            iconsByName.put("ctrl_plus_g",R.mipmap.ctrl_plus_g);
            iconsByName.put("ctrl_plus_h",R.mipmap.ctrl_plus_h);
            iconsByName.put("ctrl_plus_i",R.mipmap.ctrl_plus_i);
            iconsByName.put("ctrl_plus_j",R.mipmap.ctrl_plus_j);
            iconsByName.put("ctrl_plus_k",R.mipmap.ctrl_plus_k);
            iconsByName.put("ctrl_plus_l",R.mipmap.ctrl_plus_l);
            iconsByName.put("ctrl_plus_m",R.mipmap.ctrl_plus_m);

            iconsByName.put("ctrl_plus_n",R.mipmap.ctrl_plus_n);
            iconsByName.put("ctrl_plus_o",R.mipmap.ctrl_plus_o);
            iconsByName.put("ctrl_plus_p",R.mipmap.ctrl_plus_p);
            iconsByName.put("ctrl_plus_q",R.mipmap.ctrl_plus_q);
            iconsByName.put("ctrl_plus_r",R.mipmap.ctrl_plus_r);

            iconsByName.put("ctrl_plus_u",R.mipmap.ctrl_plus_u);
            iconsByName.put("ctrl_plus_v",R.mipmap.ctrl_plus_v);
            iconsByName.put("ctrl_plus_w",R.mipmap.ctrl_plus_w);
            iconsByName.put("ctrl_plus_x",R.mipmap.ctrl_plus_x);
            iconsByName.put("ctrl_plus_y",R.mipmap.ctrl_plus_y);
            iconsByName.put("ctrl_plus_z",R.mipmap.ctrl_plus_z);
            iconsByName.put("ctrl_plus_0",R.mipmap.ctrl_plus_0);
            iconsByName.put("ctrl_plus_1",R.mipmap.ctrl_plus_1);
            iconsByName.put("ctrl_plus_2",R.mipmap.ctrl_plus_2);
            iconsByName.put("ctrl_plus_7",R.mipmap.ctrl_plus_7);
            iconsByName.put("ctrl_plus_8",R.mipmap.ctrl_plus_8);
            iconsByName.put("ctrl_plus_9",R.mipmap.ctrl_plus_9);
            // Space is the only non-letter, non-digit key given a combined Ctrl icon, so keys such
            // as "ctrl_plus_enter" return null.
            iconsByName.put("ctrl_plus_space",R.mipmap.ctrl_plus_space);

            // The Alt combinations follow the same pattern as the Ctrl block, keyed "alt_plus_"
            // plus the key. This block has all ten digits but no b or s entry, so those two
            // lookups return null.
            iconsByName.put("alt_plus_a",R.mipmap.alt_plus_a);
            iconsByName.put("alt_plus_c",R.mipmap.alt_plus_c);
            iconsByName.put("alt_plus_d",R.mipmap.alt_plus_d);
            iconsByName.put("alt_plus_e",R.mipmap.alt_plus_e);
            iconsByName.put("alt_plus_f",R.mipmap.alt_plus_f);
            iconsByName.put("alt_plus_g",R.mipmap.alt_plus_g);
            iconsByName.put("alt_plus_h",R.mipmap.alt_plus_h);
            iconsByName.put("alt_plus_i",R.mipmap.alt_plus_i);
            iconsByName.put("alt_plus_j",R.mipmap.alt_plus_j);
            iconsByName.put("alt_plus_k",R.mipmap.alt_plus_k);
            iconsByName.put("alt_plus_l",R.mipmap.alt_plus_l);
            iconsByName.put("alt_plus_m",R.mipmap.alt_plus_m);

            iconsByName.put("alt_plus_n",R.mipmap.alt_plus_n);
            iconsByName.put("alt_plus_o",R.mipmap.alt_plus_o);
            iconsByName.put("alt_plus_p",R.mipmap.alt_plus_p);
            iconsByName.put("alt_plus_q",R.mipmap.alt_plus_q);
            iconsByName.put("alt_plus_r",R.mipmap.alt_plus_r);

            iconsByName.put("alt_plus_t",R.mipmap.alt_plus_t);
            iconsByName.put("alt_plus_u",R.mipmap.alt_plus_u);
            iconsByName.put("alt_plus_v",R.mipmap.alt_plus_v);
            iconsByName.put("alt_plus_w",R.mipmap.alt_plus_w);
            iconsByName.put("alt_plus_x",R.mipmap.alt_plus_x);
            iconsByName.put("alt_plus_y",R.mipmap.alt_plus_y);
            iconsByName.put("alt_plus_z",R.mipmap.alt_plus_z);
            iconsByName.put("alt_plus_0",R.mipmap.alt_plus_0);
            iconsByName.put("alt_plus_1",R.mipmap.alt_plus_1);
            iconsByName.put("alt_plus_2",R.mipmap.alt_plus_2);
            iconsByName.put("alt_plus_3",R.mipmap.alt_plus_3);
            iconsByName.put("alt_plus_4",R.mipmap.alt_plus_4);
            iconsByName.put("alt_plus_5",R.mipmap.alt_plus_5);
            iconsByName.put("alt_plus_6",R.mipmap.alt_plus_6);
            iconsByName.put("alt_plus_7",R.mipmap.alt_plus_7);
            iconsByName.put("alt_plus_8",R.mipmap.alt_plus_8);
            iconsByName.put("alt_plus_9",R.mipmap.alt_plus_9);
            // Space again closes the block as the only named key with a combined Alt icon.
            iconsByName.put("alt_plus_space",R.mipmap.alt_plus_space);

        }
        // As with the key-code table, the caller receives the single shared map, so any change a
        // caller makes is seen by every later caller.
        return iconsByName;
    }

}
