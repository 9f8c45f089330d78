/*
 * Holds 1,319 named int constants that form one unbroken run of distinct values, from 2131296256
 * for the first declaration to 2131297574 for the last, so each value equals the first plus the
 * field's zero-based position in declaration order. The names are arranged mostly in
 * character-code order, which puts upper case before lower case, digits before '_' and '_' before
 * lower-case letters, and the numbers follow that arrangement rather than anything the names
 * suggest. 1,108 fields carry inline values and so are Java constant variables; the other 211 are
 * blank finals that the static initializer assigns once while the class is initialized. The
 * private constructor leaves the class as a holder of static values that never change after
 * initialization.
 */
package app.ui.ids;

/**
 * ViewIds 类
 * <p>
 * 管理各种视图的ID进行集中存储，提升代码的可维护性和可读性。
 * 此类不可实例化，仅用作提供常量的容器。
 * <p>
 * 适用于需要集中管理和引用视图ID的场景。
 */
@SuppressWarnings("unused")
public final class ViewIds {
    /**
     * First value of the run, at position zero. Any other field's value is 2131296256 plus the
     * number of declarations before it; SYM is the fourteenth name, so it holds 2131296256 + 13 =
     * 2131296269. Because ALT has an inline initializer, Java treats it as a constant variable and
     * copies 2131296256 into each class that reads it when that class is compiled. An edit to the
     * number here therefore reaches such a class only after that class is recompiled too.
     */
    public static final int ALT = 2131296256;
    /**
     * BOTTOM_END sorts before BOTTOM_START because 'E' (69) is below 'S' (83) at the eighth
     * character, so the pair takes 2131296257 and 2131296258. TOP_END and TOP_START later follow
     * the same rule at 2131296271 and 2131296272.
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    public static final int CTRL = 2131296259;
    /**
     * Mixed-case names are compared by raw character code. 'T' (84) in CTRL is below 'o' (111), so
     * CTRL takes 2131296259 and CommitMarcoConfig comes right after it at 2131296260, with
     * CommitOfficialConfig at 2131296261 because 'M' is below 'O'. If a new name is slotted in
     * here and the run is to stay unbroken, every value after it must move up by one.
     */
    public static final int CommitMarcoConfig = 2131296260;
    public static final int CommitOfficialConfig = 2131296261;
    public static final int FUNCTION = 2131296262;
    public static final int META = 2131296263;
    public static final int NO_DEBUG = 2131296264;
    /**
     * SHIFT, SHOW_ALL, SHOW_PATH, SHOW_PROGRESS and SYM run from 2131296265 to 2131296269. SHIFT
     * leads because 'I' (73) is below 'O' (79). Within the SHOW_ names the word after the
     * underscore decides: 'A' before 'P', then PATH before PROGRESS because 'A' is below 'R'.
     */
    public static final int SHIFT = 2131296265;
    public static final int SHOW_ALL = 2131296266;
    public static final int SHOW_PATH = 2131296267;
    public static final int SHOW_PROGRESS = 2131296268;
    public static final int SYM = 2131296269;
    /**
     * 'Y' in SYM (89) sorts below 'c' (99), so ScanningDeviceUpgrade follows SYM at 2131296270.
     * The upper-case-led block ends with TOP_START at 2131296272, and the first lower-case name
     * takes the next value.
     */
    public static final int ScanningDeviceUpgrade = 2131296270;
    public static final int TOP_END = 2131296271;
    public static final int TOP_START = 2131296272;
    /**
     * First name that starts with a lower-case letter, at position 17: 2131296256 + 17 =
     * 2131296273. Every lower-case-led name after it continues the same count without a break.
     */
    public static final int accelerate = 2131296273;
    /**
     * Sits before the numbered custom-action names because, after the shared accessibility_
     * prefix, 'a' sorts below 'c'; its value is 2131296274, one above accelerate.
     */
    public static final int accessibility_action_clickable_span = 2131296274;
    /**
     * The 32 numbered names from _0 to _31 are ordered as text, not as numbers: _0, _1, _10
     * through _19, then _2, _20 through _29, then _3, _30, _31, then _4 to _9. So the suffix is
     * not the offset from _0. _10 is 2131296277, only two above _0 at 2131296275, while _2 is
     * 2131296287. Code that builds one of these by adding an index to _0 would land on the wrong
     * name.
     */
    public static final int accessibility_custom_action_0 = 2131296275;
    public static final int accessibility_custom_action_1 = 2131296276;
    public static final int accessibility_custom_action_10 = 2131296277;
    public static final int accessibility_custom_action_11 = 2131296278;
    public static final int accessibility_custom_action_12 = 2131296279;
    public static final int accessibility_custom_action_13 = 2131296280;
    public static final int accessibility_custom_action_14 = 2131296281;
    public static final int accessibility_custom_action_15 = 2131296282;
    public static final int accessibility_custom_action_16 = 2131296283;
    public static final int accessibility_custom_action_17 = 2131296284;
    public static final int accessibility_custom_action_18 = 2131296285;
    public static final int accessibility_custom_action_19 = 2131296286;
    /**
     * Worked check of the text order: _2 comes after _0, _1 and the ten names _10 to _19, so it is
     * twelve places after _0, 2131296275 + 12 = 2131296287.
     */
    public static final int accessibility_custom_action_2 = 2131296287;
    public static final int accessibility_custom_action_20 = 2131296288;
    public static final int accessibility_custom_action_21 = 2131296289;
    public static final int accessibility_custom_action_22 = 2131296290;
    public static final int accessibility_custom_action_23 = 2131296291;
    public static final int accessibility_custom_action_24 = 2131296292;
    public static final int accessibility_custom_action_25 = 2131296293;
    public static final int accessibility_custom_action_26 = 2131296294;
    public static final int accessibility_custom_action_27 = 2131296295;
    public static final int accessibility_custom_action_28 = 2131296296;
    public static final int accessibility_custom_action_29 = 2131296297;
    /**
     * _3 follows _2 and the ten names _20 to _29, which puts it eleven places after _2: 2131296287
     * + 11 = 2131296298. _30 and _31 then take 2131296299 and 2131296300.
     */
    public static final int accessibility_custom_action_3 = 2131296298;
    public static final int accessibility_custom_action_30 = 2131296299;
    public static final int accessibility_custom_action_31 = 2131296300;
    public static final int accessibility_custom_action_4 = 2131296301;
    public static final int accessibility_custom_action_5 = 2131296302;
    public static final int accessibility_custom_action_6 = 2131296303;
    public static final int accessibility_custom_action_7 = 2131296304;
    public static final int accessibility_custom_action_8 = 2131296305;
    /**
     * Last of the 32 numbered names, 31 places after _0: 2131296275 + 31 = 2131296306. It is
     * followed directly by action0 at 2131296307.
     */
    public static final int accessibility_custom_action_9 = 2131296306;
    /**
     * '0' (48) sorts below '_' (95), so action0 comes before action_bar; their values are
     * 2131296307 and 2131296308.
     */
    public static final int action0 = 2131296307;
    public static final int action_bar = 2131296308;
    public static final int action_bar_activity_content = 2131296309;
    public static final int action_bar_container = 2131296310;
    public static final int action_bar_root = 2131296311;
    public static final int action_bar_spinner = 2131296312;
    public static final int action_bar_subtitle = 2131296313;
    public static final int action_bar_title = 2131296314;
    public static final int action_container = 2131296315;
    public static final int action_context_bar = 2131296316;
    public static final int action_divider = 2131296317;
    public static final int action_image = 2131296318;
    public static final int action_menu_divider = 2131296319;
    public static final int action_menu_presenter = 2131296320;
    public static final int action_mode_bar = 2131296321;
    public static final int action_mode_bar_stub = 2131296322;
    public static final int action_mode_close_button = 2131296323;
    public static final int action_text = 2131296324;
    /**
     * '_' (95) sorts below 's' (115), so every action_ name, from action_bar to action_text, lands
     * before actions, which takes 2131296325.
     */
    public static final int actions = 2131296325;
    /**
     * Follows actions because 'v' (118) is above 'o' (111) at the fifth letter, giving 2131296326.
     */
    public static final int active_guide_viewpager = 2131296326;
    public static final int activity_chooser_view_content = 2131296327;
    public static final int add = 2131296328;
    /**
     * Blank final: no initializer here, the static block sets it to 2131296329. A blank final is
     * not a constant variable, so readers fetch it at run time instead of having the value copied
     * in, it cannot be a case label in a switch or an annotation element value, and reading it
     * from another class triggers initialization of this class. The inline values around it, add
     * at 2131296328 and aigun_prompt_cb at 2131296332, leave exactly 2131296329 to 2131296331 for
     * the three blank finals that come first here.
     */
    public static final int aigun_active_cancel;
    public static final int aigun_go_active_btn;
    public static final int aigun_prompt_btn;
    /**
     * Inline constant between blank finals. Whether a name is blank or inline has no effect on its
     * position in the run; only its place in the order does.
     */
    public static final int aigun_prompt_cb = 2131296332;
    /**
     * A single blank final between two inline neighbours, aigun_prompt_cb at 2131296332 and ak at
     * 2131296334, so the static block has to supply 2131296333 for the run to stay unbroken.
     */
    public static final int aiweapon_adjust_bar;
    /**
     * ak through ak_up take 2131296334 to 2131296341. The same six suffixes, _add, _add_icon,
     * _crouch, _down, _operate and _up, recur under charge_ and rifle_, but each group is numbered
     * by its own place in the order: ak_add to charge_add is 71 (2131296406 - 2131296335) and
     * ak_add to rifle_add is 686 (2131297021 - 2131296335), so no fixed step links the groups.
     */
    public static final int ak = 2131296334;
    public static final int ak_add = 2131296335;
    public static final int ak_add_icon = 2131296336;
    public static final int ak_crouch = 2131296337;
    public static final int ak_down = 2131296338;
    public static final int ak_operate = 2131296339;
    public static final int ak_seekbar = 2131296340;
    public static final int ak_up = 2131296341;
    /**
     * Camel-case names are placed by character code as well: alertTitle (2131296342) comes before
     * alignBounds (2131296343) because 'e' is below 'i' at the third letter.
     */
    public static final int alertTitle = 2131296342;
    public static final int alignBounds = 2131296343;
    public static final int alignMargins = 2131296344;
    public static final int aligned = 2131296345;
    public static final int all = 2131296346;
    public static final int always = 2131296347;
    public static final int animateToEnd = 2131296348;
    public static final int animateToStart = 2131296349;
    /**
     * Blank final assigned 2131296350 in the static block, between the inline animateToStart at
     * 2131296349 and app_version_title at 2131296351; '_c' sorts below '_t', so the content name
     * precedes the title name.
     */
    public static final int app_version_content;
    public static final int app_version_title = 2131296351;
    public static final int asConfigured = 2131296352;
    public static final int async = 2131296353;
    public static final int auto = 2131296354;
    public static final int autoComplete = 2131296355;
    public static final int autoCompleteToEnd = 2131296356;
    public static final int autoCompleteToStart = 2131296357;
    /**
     * Blank final set to 2131296358. bannerContainer through bannerViewPager carry inline values
     * 2131296359 to 2131296362 and come before the banner_ names because 'C', 'D', 'T' and 'V' all
     * sort below '_'. The seven banner_ blank finals then take 2131296363 to 2131296369.
     */
    public static final int banner;
    public static final int bannerContainer = 2131296359;
    public static final int bannerDefaultImage = 2131296360;
    public static final int bannerTitle = 2131296361;
    public static final int bannerViewPager = 2131296362;
    public static final int banner_boot;
    public static final int banner_break;
    public static final int banner_image_single;
    public static final int banner_left;
    public static final int banner_remind;
    public static final int banner_right;
    public static final int banner_title;
    /**
     * Resumes inline values at 2131296370, one above banner_title's 2131296369 from the static
     * block. Among inline values alone the run jumps from 2131296362 to here; the seven banner_
     * assignments fill that gap.
     */
    public static final int barrier = 2131296370;
    public static final int baseline = 2131296371;
    public static final int beginOnFirstDraw = 2131296372;
    public static final int beginning = 2131296373;
    public static final int blocking = 2131296374;
    public static final int bottom = 2131296375;
    public static final int bounce = 2131296376;
    public static final int bt_cancel = 2131296377;
    public static final int bt_game_item = 2131296378;
    /**
     * Blank final set to 2131296379, between bt_game_item at 2131296378 and bt_sure at 2131296380.
     * The btn_ names come only after every bt_ name, since '_' (95) sorts below 'n' (110) at the
     * third character.
     */
    public static final int bt_now_update;
    public static final int bt_sure = 2131296380;
    public static final int bt_switch = 2131296381;
    public static final int btn_activate_port_save = 2131296382;
    public static final int btn_open_mcu_bt = 2131296383;
    public static final int btn_refresh = 2131296384;
    public static final int btn_screenshot = 2131296385;
    public static final int btn_sensitivity = 2131296386;
    public static final int buqiang_seekbar = 2131296387;
    public static final int buttonPanel = 2131296388;
    public static final int cache_measures = 2131296389;
    public static final int cancel_action = 2131296390;
    public static final int cancel_button = 2131296391;
    /**
     * cb_ai_click, cb_ai_peijian_identify and cb_ai_sight_identify are blank finals set to
     * 2131296392 to 2131296394. The inline cb_page_close and cb_page_open take 2131296395 and
     * 2131296396, and the blank cb_peijian_rect and cb_sight_rect take 2131296397 and 2131296398,
     * so blank and inline values interleave without a gap.
     */
    public static final int cb_ai_click;
    public static final int cb_ai_peijian_identify;
    public static final int cb_ai_sight_identify;
    public static final int cb_page_close = 2131296395;
    public static final int cb_page_open = 2131296396;
    public static final int cb_peijian_rect;
    public static final int cb_sight_rect;
    /**
     * First inline value after the cb_ block: 2131296398 + 1 = 2131296399. The center_ names
     * follow it, since a shorter name sorts before a longer one that starts with it.
     */
    public static final int center = 2131296399;
    public static final int center_crop = 2131296400;
    public static final int center_horizontal = 2131296401;
    public static final int center_inside = 2131296402;
    public static final int center_vertical = 2131296403;
    public static final int chain = 2131296404;
    public static final int chains = 2131296405;
    /**
     * charge_add through charge_up take 2131296406 to 2131296411, in the same suffix order as the
     * ak_ and rifle_ groups.
     */
    public static final int charge_add = 2131296406;
    public static final int charge_add_icon = 2131296407;
    public static final int charge_crouch = 2131296408;
    public static final int charge_down = 2131296409;
    public static final int charge_operate = 2131296410;
    public static final int charge_up = 2131296411;
    public static final int checkbox = 2131296412;
    public static final int checked = 2131296413;
    /**
     * chip (2131296414) comes before chip1 because a shorter name sorts ahead of a longer one that
     * starts with it; chip1 to chip3 follow at 2131296415 to 2131296417, and chip_group at
     * 2131296418 because '_' sorts above the digits.
     */
    public static final int chip = 2131296414;
    public static final int chip1 = 2131296415;
    public static final int chip2 = 2131296416;
    public static final int chip3 = 2131296417;
    public static final int chip_group = 2131296418;
    public static final int chongfengqiang_seekbar = 2131296419;
    public static final int chronometer = 2131296420;
    public static final int circleIndicator = 2131296421;
    public static final int circle_center = 2131296422;
    public static final int clear_text = 2131296423;
    public static final int click_connect_bluetooth = 2131296424;
    public static final int clip_horizontal = 2131296425;
    public static final int clip_vertical = 2131296426;
    public static final int clockwise = 2131296427;
    public static final int collapseActionView = 2131296428;
    public static final int common_titlebar = 2131296429;
    public static final int confirm_button = 2131296430;
    public static final int container = 2131296431;
    public static final int content = 2131296432;
    public static final int contentPanel = 2131296433;
    public static final int contiguous = 2131296434;
    public static final int continued_time_seekbar = 2131296435;
    public static final int continuous_click_seekbar = 2131296436;
    public static final int coordinator = 2131296437;
    public static final int cos = 2131296438;
    public static final int counterclockwise = 2131296439;
    public static final int custom = 2131296440;
    public static final int customPanel = 2131296441;
    public static final int cut = 2131296442;
    /**
     * Each step/time pair under the d_, l_, ld_, lu_, r_, rd_, ru_ and u_ prefixes is adjacent,
     * with the step name first since 's' is below 't'; the time value is always the step value
     * plus one, for example 2131296443 and 2131296444 here. Between prefixes the distance depends
     * only on how many names sort between them.
     */
    public static final int d_step = 2131296443;
    public static final int d_time = 2131296444;
    public static final int date_picker_actions = 2131296445;
    public static final int decelerate = 2131296446;
    public static final int decelerateAndComplete = 2131296447;
    public static final int decor_content_parent = 2131296448;
    public static final int default_activity_button = 2131296449;
    public static final int del_pop_diss_view = 2131296450;
    public static final int deltaRelative = 2131296451;
    public static final int dependency_ordering = 2131296452;
    public static final int design_bottom_sheet = 2131296453;
    public static final int design_menu_item_action_area = 2131296454;
    public static final int design_menu_item_action_area_stub = 2131296455;
    public static final int design_menu_item_text = 2131296456;
    public static final int design_navigation_view = 2131296457;
    public static final int device_info_style_one = 2131296458;
    public static final int device_info_style_two = 2131296459;
    public static final int device_item = 2131296460;
    /**
     * Blank finals and inline constants alternate here: the blank devices_activation_container and
     * devices_activation_line take 2131296461 and 2131296462, three inline titles take 2131296463
     * to 2131296465, the blank devices_model_content takes 2131296466, and the inline
     * devices_model_title and devices_name_title take 2131296467 and 2131296468.
     */
    public static final int devices_activation_container;
    public static final int devices_activation_line;
    public static final int devices_activation_title = 2131296463;
    public static final int devices_firmware_title = 2131296464;
    public static final int devices_mode_title = 2131296465;
    public static final int devices_model_content;
    public static final int devices_model_title = 2131296467;
    public static final int devices_name_title = 2131296468;
    /**
     * The devies_ names follow every devices_ name because 'e' is above 'c' at the fifth letter.
     * These four blank finals take 2131296469 to 2131296472, and dialog_button continues inline at
     * 2131296473.
     */
    public static final int devies_activation_content;
    public static final int devies_firmware_content;
    public static final int devies_mode_content;
    public static final int devies_name_content;
    public static final int dialog_button = 2131296473;
    public static final int dimensions = 2131296474;
    public static final int direct = 2131296475;
    public static final int disableHome = 2131296476;
    public static final int disablePostScroll = 2131296477;
    public static final int disableScroll = 2131296478;
    public static final int disjoint = 2131296479;
    public static final int dlg_app_update_webview = 2131296480;
    public static final int dragDown = 2131296481;
    public static final int dragEnd = 2131296482;
    public static final int dragLeft = 2131296483;
    public static final int dragRight = 2131296484;
    public static final int dragStart = 2131296485;
    public static final int dragUp = 2131296486;
    /**
     * The camel-case dragDown to dragUp (2131296481 to 2131296486) all come before
     * drag_icon_bottom at 2131296487, because every capital letter sorts below '_'.
     */
    public static final int drag_icon_bottom = 2131296487;
    public static final int drag_icon_left = 2131296488;
    public static final int drag_icon_right = 2131296489;
    public static final int drag_icon_top = 2131296490;
    public static final int dropdown_menu = 2131296491;
    /**
     * duration_seekbar, duration_seekbar_1 and duration_seekbar_2 take 2131296492 to 2131296494;
     * the bare name comes first since it is a prefix of the others.
     */
    public static final int duration_seekbar = 2131296492;
    public static final int duration_seekbar_1 = 2131296493;
    public static final int duration_seekbar_2 = 2131296494;
    public static final int easeIn = 2131296495;
    public static final int easeInOut = 2131296496;
    public static final int easeOut = 2131296497;
    public static final int edit_query = 2131296498;
    public static final int edt_adb_conn_port = 2131296499;
    public static final int edt_adb_pair_code = 2131296500;
    public static final int edt_adb_pair_port = 2131296501;
    /**
     * First of ten consecutive blank finals, edt_range1 to edt_range5 then edt_time1 to edt_time5.
     * The inline neighbours, edt_adb_pair_port at 2131296501 and elastic at 2131296512, leave
     * exactly ten free values, 2131296502 to 2131296511, which the static block supplies in this
     * same order.
     */
    public static final int edt_range1;
    public static final int edt_range2;
    public static final int edt_range3;
    public static final int edt_range4;
    public static final int edt_range5;
    /**
     * edt_range names precede edt_time names because 'r' is below 't'. The range numbers are
     * single digits, so edt_timeN = 2131296506 + N; edt_time5 is 2131296511.
     */
    public static final int edt_time1;
    public static final int edt_time2;
    public static final int edt_time3;
    public static final int edt_time4;
    public static final int edt_time5;
    /**
     * First inline value after the ten edt_ blank finals: 2131296501 + 10 + 1 = 2131296512.
     */
    public static final int elastic = 2131296512;
    public static final int end = 2131296513;
    public static final int endToStart = 2131296514;
    public static final int end_padder = 2131296515;
    public static final int enterAlways = 2131296516;
    public static final int enterAlwaysCollapsed = 2131296517;
    public static final int et_bluetoothname = 2131296518;
    public static final int et_save_as_input_configuration_name = 2131296519;
    public static final int et_save_input_configuration_name = 2131296520;
    public static final int et_screen_setting_height = 2131296521;
    public static final int et_screen_setting_width = 2131296522;
    public static final int exitUntilCollapsed = 2131296523;
    public static final int expand_activities_button = 2131296524;
    public static final int expanded_menu = 2131296525;
    public static final int fade = 2131296526;
    /**
     * The four fast_cfg_ names take 2131296527 to 2131296530, ordered by the word after the
     * prefix: ai_weapon, mouse_sensitivity, view, wasd_radius.
     */
    public static final int fast_cfg_ai_weapon = 2131296527;
    public static final int fast_cfg_mouse_sensitivity = 2131296528;
    public static final int fast_cfg_view = 2131296529;
    public static final int fast_cfg_wasd_radius = 2131296530;
    /**
     * fill, fill_horizontal, fill_vertical and then filled: '_' (95) is below 'e' (101), so both
     * underscore names sit between fill at 2131296531 and filled at 2131296534.
     */
    public static final int fill = 2131296531;
    public static final int fill_horizontal = 2131296532;
    public static final int fill_vertical = 2131296533;
    public static final int filled = 2131296534;
    /**
     * 'T' (84) sorts below '_' (95), so fitToContents (2131296535) comes before fit_center and the
     * other fit_ names, which start at 2131296536.
     */
    public static final int fitToContents = 2131296535;
    public static final int fit_center = 2131296536;
    public static final int fit_end = 2131296537;
    public static final int fit_start = 2131296538;
    public static final int fit_xy = 2131296539;
    public static final int fixed = 2131296540;
    public static final int flip = 2131296541;
    public static final int floating = 2131296542;
    public static final int forever = 2131296543;
    public static final int fragment_container_view_tag = 2131296544;
    public static final int game_icon = 2131296545;
    public static final int ghost_view = 2131296546;
    public static final int ghost_view_holder = 2131296547;
    public static final int gif_activator_guild = 2131296548;
    public static final int glide_custom_view_target_tag = 2131296549;
    public static final int gone = 2131296550;
    public static final int graph = 2131296551;
    public static final int graph_wrap = 2131296552;
    public static final int group_divider = 2131296553;
    public static final int grouping = 2131296554;
    public static final int groups = 2131296555;
    public static final int guideline = 2131296556;
    /**
     * All 45 handle_ names are blank finals. Their numbers are written as words, so the order is
     * alphabetical by word: eigth or eight, eleven, five, four, fourteen, nine, one, seven, six,
     * ten, thirteen, three, twelve, two. handle_answer_one is seventh in its group, 2131296557 + 6
     * = 2131296563, not the first value.
     */
    public static final int handle_answer_eigth;
    public static final int handle_answer_eleven;
    public static final int handle_answer_five;
    public static final int handle_answer_four;
    public static final int handle_answer_fourteen;
    public static final int handle_answer_nine;
    public static final int handle_answer_one;
    public static final int handle_answer_seven;
    public static final int handle_answer_six;
    public static final int handle_answer_ten;
    public static final int handle_answer_thirteen;
    public static final int handle_answer_three;
    public static final int handle_answer_twelve;
    public static final int handle_answer_two;
    /**
     * handle_container_ follows handle_answer_ because 'c' is above 'a'; its fourteen names take
     * 2131296571 to 2131296584 in the same word order, so handle_container_one is 2131296571 + 6 =
     * 2131296577.
     */
    public static final int handle_container_eight;
    public static final int handle_container_eleven;
    public static final int handle_container_five;
    public static final int handle_container_four;
    public static final int handle_container_fourteen;
    public static final int handle_container_nine;
    public static final int handle_container_one;
    public static final int handle_container_seven;
    public static final int handle_container_six;
    public static final int handle_container_ten;
    public static final int handle_container_thirteen;
    public static final int handle_container_three;
    public static final int handle_container_twelve;
    public static final int handle_container_two;
    /**
     * Only three line names sort here, fourteen, thirteen and twelve in that order ('o' < 'h' <
     * 'w' after the 't'), taking 2131296585 to 2131296587.
     */
    public static final int handle_line_fourteen;
    public static final int handle_line_thirteen;
    public static final int handle_line_twelve;
    /**
     * The fourteen handle_question_ names take 2131296588 to 2131296601 in the same word order as
     * the answer and container groups; handle_question_two, the last, is 2131296588 + 13 =
     * 2131296601.
     */
    public static final int handle_question_eight;
    public static final int handle_question_eleven;
    public static final int handle_question_five;
    public static final int handle_question_four;
    public static final int handle_question_fourteen;
    public static final int handle_question_nine;
    public static final int handle_question_one;
    public static final int handle_question_seven;
    public static final int handle_question_six;
    public static final int handle_question_ten;
    public static final int handle_question_thirteen;
    public static final int handle_question_three;
    public static final int handle_question_twelve;
    public static final int handle_question_two;
    /**
     * First inline value after the 45 blank handle_ finals: 2131296557 + 45 = 2131296602.
     */
    public static final int header_title = 2131296602;
    public static final int hideable = 2131296603;
    /**
     * Blank final set to 2131296604, between hideable at 2131296603 and home at 2131296605; 'i' is
     * below 'o' at the second letter.
     */
    public static final int history_version_recyclerview;
    public static final int home = 2131296605;
    public static final int homeAsUp = 2131296606;
    public static final int honorRequest = 2131296607;
    public static final int horizontal = 2131296608;
    public static final int icon = 2131296609;
    public static final int icon_group = 2131296610;
    /**
     * Blank final set to 2131296611. It follows icon_group (2131296610) because 'd' is above 'c'
     * at the second letter and precedes ifRoom (2131296612) because 'd' is below 'f'.
     */
    public static final int identify_gun_rect_ad_seekbar;
    public static final int ifRoom = 2131296612;
    public static final int ignore = 2131296613;
    public static final int ignoreRequest = 2131296614;
    public static final int im_webview = 2131296615;
    public static final int image = 2131296616;
    public static final int img_accessoriesTag = 2131296617;
    public static final int img_gun1 = 2131296618;
    public static final int img_gun2 = 2131296619;
    public static final int indicatorInside = 2131296620;
    public static final int info = 2131296621;
    public static final int interval_time_seekbar = 2131296622;
    public static final int invisible = 2131296623;
    public static final int inward = 2131296624;
    public static final int italic = 2131296625;
    public static final int item_touch_helper_previous_elevation = 2131296626;
    /**
     * iv (2131296627) and iv_1 to iv_4 (2131296628 to 2131296631) lead the iv_ block, since a bare
     * prefix sorts first and digits sort below letters.
     */
    public static final int iv = 2131296627;
    public static final int iv_1 = 2131296628;
    public static final int iv_2 = 2131296629;
    public static final int iv_3 = 2131296630;
    public static final int iv_4 = 2131296631;
    /**
     * The capital 'L' (76) sorts below every lower-case letter, so this name lands right after
     * iv_4 at 2131296632 and ahead of iv_acting at 2131296633.
     */
    public static final int iv_Left_mouse_button_casting = 2131296632;
    public static final int iv_acting = 2131296633;
    public static final int iv_ad_cancel = 2131296634;
    public static final int iv_ad_delete = 2131296635;
    public static final int iv_ad_param = 2131296636;
    public static final int iv_ad_property = 2131296637;
    public static final int iv_ad_save = 2131296638;
    /**
     * Blank final set to 2131296639, right after iv_ad_save at 2131296638; the next name, iv_back,
     * is also blank, set to 2131296640, before the inline iv_bg at 2131296641.
     */
    public static final int iv_answer7;
    public static final int iv_back;
    public static final int iv_bg = 2131296641;
    public static final int iv_bluetooth_mt_mode = 2131296642;
    public static final int iv_cancellation_of_skills_model = 2131296643;
    public static final int iv_close = 2131296644;
    public static final int iv_common_titlebar_back = 2131296645;
    public static final int iv_continuous_click = 2131296646;
    public static final int iv_d = 2131296647;
    public static final int iv_debug_status = 2131296648;
    public static final int iv_definestopkey = 2131296649;
    public static final int iv_developer_guild = 2131296650;
    public static final int iv_developer_status = 2131296651;
    public static final int iv_direct_play_radio = 2131296652;
    /**
     * Blank final set to 2131296653, between the inline iv_direct_play_radio (2131296652) and
     * iv_edit_keyborad_down (2131296654).
     */
    public static final int iv_dynamic_ad_num_del;
    public static final int iv_edit_keyborad_down = 2131296654;
    public static final int iv_edit_keyborad_left = 2131296655;
    public static final int iv_edit_keyborad_right = 2131296656;
    public static final int iv_edit_keyborad_up = 2131296657;
    public static final int iv_edit_macro_down = 2131296658;
    public static final int iv_edit_macro_left = 2131296659;
    public static final int iv_edit_macro_right = 2131296660;
    public static final int iv_edit_macro_up = 2131296661;
    public static final int iv_edit_page_show_or_hide = 2131296662;
    /**
     * Names with spelled-out numbers spread across the iv_ block according to spelling alone:
     * iv_eight is 2131296663 and iv_two is 2131296758, 95 apart, with unrelated iv_ names between
     * them.
     */
    public static final int iv_eight = 2131296663;
    public static final int iv_eleven = 2131296664;
    public static final int iv_exit = 2131296665;
    public static final int iv_fangzhi_shijiao_qiasi = 2131296666;
    public static final int iv_firekey = 2131296667;
    public static final int iv_firmware_line = 2131296668;
    public static final int iv_first = 2131296669;
    public static final int iv_five = 2131296670;
    public static final int iv_float_menu = 2131296671;
    public static final int iv_four = 2131296672;
    public static final int iv_fourteen = 2131296673;
    public static final int iv_fuwuqi = 2131296674;
    public static final int iv_ralrevan = 2131296675;
    public static final int iv_hold_down_the_loop = 2131296676;
    public static final int iv_huanzidan = 2131296677;
    public static final int iv_im_close = 2131296678;
    public static final int iv_item_property_select = 2131296679;
    public static final int iv_jian = 2131296680;
    public static final int iv_kaijingjian = 2131296681;
    public static final int iv_l = 2131296682;
    public static final int iv_ld = 2131296683;
    public static final int iv_left_handle = 2131296684;
    public static final int iv_left_rocker = 2131296685;
    public static final int iv_lift = 2131296686;
    /**
     * The bare name comes before its _1 variant, giving 2131296687 and 2131296688;
     * iv_press_to_prevent_visual_angle_failure and its _1 variant follow the same pattern at
     * 2131296718 and 2131296719.
     */
    public static final int iv_lift_to_prevent_failure_of_visual_angle = 2131296687;
    public static final int iv_lift_to_prevent_failure_of_visual_angle_1 = 2131296688;
    public static final int iv_lift_up_click = 2131296689;
    public static final int iv_link_mouse = 2131296690;
    public static final int iv_link_mouse_point = 2131296691;
    public static final int iv_link_mouse_sight = 2131296692;
    public static final int iv_link_mouse_sight_title = 2131296693;
    public static final int iv_link_wasd = 2131296694;
    public static final int iv_lu = 2131296695;
    public static final int iv_macro_add = 2131296696;
    public static final int iv_macro_delete = 2131296697;
    public static final int iv_macro_position_show_or_hide = 2131296698;
    public static final int iv_macro_property = 2131296699;
    public static final int iv_macro_save = 2131296700;
    public static final int iv_mapping_radio = 2131296701;
    public static final int iv_mouse_middle_key_link_pointer = 2131296702;
    public static final int iv_mouse_press_open_lift_close = 2131296703;
    public static final int iv_mouse_press_open_or_close = 2131296704;
    public static final int iv_myseekbar_root = 2131296705;
    /**
     * Blank final set to 2131296706, between iv_myseekbar_root at 2131296705 and iv_nine at
     * 2131296707.
     */
    public static final int iv_networkerror;
    public static final int iv_nine = 2131296707;
    public static final int iv_normal_key_mode = 2131296708;
    public static final int iv_normalpress = 2131296709;
    public static final int iv_num_del = 2131296710;
    public static final int iv_one = 2131296711;
    public static final int iv_openmap = 2131296712;
    public static final int iv_pack_up = 2131296713;
    public static final int iv_pair_title_logo = 2131296714;
    public static final int iv_play_mode_jump = 2131296715;
    public static final int iv_plus = 2131296716;
    public static final int iv_press_click = 2131296717;
    public static final int iv_press_to_prevent_visual_angle_failure = 2131296718;
    public static final int iv_press_to_prevent_visual_angle_failure_1 = 2131296719;
    public static final int iv_press_trigger = 2131296720;
    public static final int iv_press_up_click = 2131296721;
    public static final int iv_quick_casting_skills = 2131296722;
    public static final int iv_r = 2131296723;
    public static final int iv_rd = 2131296724;
    public static final int iv_release_trigger = 2131296725;
    public static final int iv_reset_mouse = 2131296726;
    /**
     * iv_reset_mouse and _1 to _3 take 2131296726 to 2131296729, then iv_reset_wasd and _1 to _3
     * take 2131296730 to 2131296733; within each group the value is the bare name's value plus the
     * digit.
     */
    public static final int iv_reset_mouse_1 = 2131296727;
    public static final int iv_reset_mouse_2 = 2131296728;
    public static final int iv_reset_mouse_3 = 2131296729;
    public static final int iv_reset_wasd = 2131296730;
    public static final int iv_reset_wasd_1 = 2131296731;
    public static final int iv_reset_wasd_2 = 2131296732;
    public static final int iv_reset_wasd_3 = 2131296733;
    public static final int iv_reverse_mode = 2131296734;
    public static final int iv_right_handle = 2131296735;
    public static final int iv_right_rocker = 2131296736;
    public static final int iv_robot = 2131296737;
    public static final int iv_rocker = 2131296738;
    public static final int iv_rotate = 2131296739;
    public static final int iv_routine_casting_skills = 2131296740;
    public static final int iv_ru = 2131296741;
    public static final int iv_second = 2131296742;
    public static final int iv_security_status = 2131296743;
    public static final int iv_seven = 2131296744;
    public static final int iv_show_config = 2131296745;
    /**
     * Blank final set to 2131296746, between iv_show_config at 2131296745 and iv_silence_move at
     * 2131296747; 'c' is below 'o' after iv_show_.
     */
    public static final int iv_show_or_hide;
    public static final int iv_silence_move = 2131296747;
    public static final int iv_six = 2131296748;
    public static final int iv_sliding = 2131296749;
    public static final int iv_sprint_close = 2131296750;
    public static final int iv_sprint_key = 2131296751;
    public static final int iv_switch_key = 2131296752;
    public static final int iv_ten = 2131296753;
    public static final int iv_test_view = 2131296754;
    public static final int iv_thirteen = 2131296755;
    public static final int iv_three = 2131296756;
    public static final int iv_twelve = 2131296757;
    public static final int iv_two = 2131296758;
    public static final int iv_u = 2131296759;
    public static final int iv_watch_map = 2131296760;
    public static final int iv_wave_key_link_pointer = 2131296761;
    public static final int iv_wave_press_open_lift_close = 2131296762;
    public static final int iv_wave_press_open_or_close = 2131296763;
    public static final int iv_xinshou_first = 2131296764;
    public static final int iv_xinshou_second = 2131296765;
    public static final int iv_xuanze = 2131296766;
    public static final int iv_zhuwuqi = 2131296767;
    /**
     * After iv_zhuwuqi at 2131296767 the run continues directly with jumpToEnd at 2131296768; 'E'
     * sorts below 'S', so jumpToStart follows at 2131296769.
     */
    public static final int jumpToEnd = 2131296768;
    public static final int jumpToStart = 2131296769;
    public static final int l_step = 2131296770;
    public static final int l_time = 2131296771;
    public static final int labelGroup = 2131296772;
    public static final int labeled = 2131296773;
    public static final int largeLabel = 2131296774;
    public static final int layout = 2131296775;
    public static final int ld_step = 2131296776;
    public static final int ld_time = 2131296777;
    public static final int left = 2131296778;
    public static final int leftToRight = 2131296779;
    public static final int left_handle_title = 2131296780;
    public static final int left_rocker = 2131296781;
    public static final int left_rocker_seekbar = 2131296782;
    public static final int line1 = 2131296783;
    public static final int line3 = 2131296784;
    public static final int linear = 2131296785;
    public static final int link_mouse_seekbar = 2131296786;
    public static final int link_wasd_radius_seekbar = 2131296787;
    public static final int listMode = 2131296788;
    public static final int list_item = 2131296789;
    /**
     * ll (2131296790) comes before ll_1 to ll_3 (2131296791 to 2131296793), and the lettered ll_
     * names follow.
     */
    public static final int ll = 2131296790;
    public static final int ll_1 = 2131296791;
    public static final int ll_2 = 2131296792;
    public static final int ll_3 = 2131296793;
    public static final int ll_activate_port = 2131296794;
    public static final int ll_adb_conn_port_input = 2131296795;
    public static final int ll_adb_pair_input = 2131296796;
    public static final int ll_adb_pair_port_input = 2131296797;
    /**
     * Four blank finals, 2131296798 to 2131296801. ll_ai_click_ad_view precedes ll_ai_click_view
     * because 'a' is below 'v', and ll_ai_icon_size_scale precedes ll_ai_icon_size_scale_ad as the
     * shorter name.
     */
    public static final int ll_ai_click_ad_view;
    public static final int ll_ai_click_view;
    public static final int ll_ai_icon_size_scale;
    public static final int ll_ai_icon_size_scale_ad;
    public static final int ll_ai_touch_rect_tips = 2131296802;
    public static final int ll_ai_touch_tips = 2131296803;
    public static final int ll_aigun_bar_straight_click = 2131296804;
    public static final int ll_aigun_prompt_check = 2131296805;
    public static final int ll_aigun_set = 2131296806;
    public static final int ll_aigun_status_bar_kownGun = 2131296807;
    public static final int ll_aigun_status_bar_peijian = 2131296808;
    public static final int ll_cfg_page_select = 2131296809;
    public static final int ll_cfg_set = 2131296810;
    public static final int ll_current_version = 2131296811;
    public static final int ll_description_new = 2131296812;
    public static final int ll_description_old = 2131296813;
    public static final int ll_develop_wireless_tips = 2131296814;
    public static final int ll_device_connectstate = 2131296815;
    /**
     * Blank final set to 2131296816, between ll_device_connectstate (2131296815) and
     * ll_edit_screen_size (2131296817).
     */
    public static final int ll_dynamic_ad;
    public static final int ll_edit_screen_size = 2131296817;
    public static final int ll_first = 2131296818;
    public static final int ll_float_view_menu = 2131296819;
    public static final int ll_key_position_ad = 2131296820;
    public static final int ll_macro_key_position = 2131296821;
    public static final int ll_mouse_mode = 2131296822;
    public static final int ll_mouse_pointer_sensitivity = 2131296823;
    public static final int ll_new_version = 2131296824;
    public static final int ll_open_gps = 2131296825;
    public static final int ll_play_mode = 2131296826;
    public static final int ll_property_item = 2131296827;
    public static final int ll_rocker = 2131296828;
    /**
     * ll_root is a blank final set to 2131296829, while the longer ll_root_del right after it is
     * inline at 2131296830; the shorter name sorts first.
     */
    public static final int ll_root;
    public static final int ll_root_del = 2131296830;
    public static final int ll_rotate_cfg_set = 2131296831;
    public static final int ll_screen_set = 2131296832;
    public static final int ll_screen_setting_input = 2131296833;
    public static final int ll_second = 2131296834;
    public static final int ll_sensitivity_set = 2131296835;
    public static final int ll_sensitivity_switch = 2131296836;
    public static final int ll_slidingmode = 2131296837;
    public static final int ll_straight_click_switch = 2131296838;
    public static final int ll_vibration_switch = 2131296839;
    public static final int location_confire_view = 2131296840;
    public static final int lu_step = 2131296841;
    public static final int lu_time = 2131296842;
    public static final int lv_configs = 2131296843;
    public static final int lv_show_my_game = 2131296844;
    public static final int main_notification_bar = 2131296845;
    public static final int main_notification_bar_click = 2131296846;
    public static final int main_notification_bar_content = 2131296847;
    public static final int main_notification_bar_tip = 2131296848;
    public static final int main_notification_bar_title = 2131296849;
    public static final int map_seekbar = 2131296850;
    public static final int masked = 2131296851;
    public static final int material_clock_display = 2131296852;
    public static final int material_clock_face = 2131296853;
    public static final int material_clock_hand = 2131296854;
    public static final int material_clock_period_am_button = 2131296855;
    public static final int material_clock_period_pm_button = 2131296856;
    public static final int material_clock_period_toggle = 2131296857;
    public static final int material_hour_text_input = 2131296858;
    public static final int material_hour_tv = 2131296859;
    public static final int material_label = 2131296860;
    public static final int material_minute_text_input = 2131296861;
    public static final int material_minute_tv = 2131296862;
    public static final int material_textinput_timepicker = 2131296863;
    public static final int material_timepicker_cancel_button = 2131296864;
    public static final int material_timepicker_container = 2131296865;
    public static final int material_timepicker_edit_text = 2131296866;
    public static final int material_timepicker_mode_button = 2131296867;
    public static final int material_timepicker_ok_button = 2131296868;
    public static final int material_timepicker_view = 2131296869;
    public static final int material_value_index = 2131296870;
    public static final int matrix = 2131296871;
    public static final int media_actions = 2131296872;
    public static final int message = 2131296873;
    public static final int middle = 2131296874;
    public static final int mini = 2131296875;
    /**
     * In the mobile_ block every _content name is a blank final and every _title name inline, and
     * each content name sorts just before its title because 'c' is below 't'; for example
     * mobile_brands_content is 2131296878 and mobile_brands_title 2131296879.
     */
    public static final int mobile_attery_optimization_content;
    public static final int mobile_attery_optimization_title = 2131296877;
    public static final int mobile_brands_content;
    public static final int mobile_brands_title = 2131296879;
    public static final int mobile_cpu_content;
    public static final int mobile_cpu_title = 2131296881;
    public static final int mobile_developer_option_content;
    public static final int mobile_developer_option_title = 2131296883;
    public static final int mobile_display_content;
    public static final int mobile_display_title = 2131296885;
    public static final int mobile_floatview_content;
    public static final int mobile_floatview_title = 2131296887;
    /**
     * mobile_info_copy (2131296888) and the two mobile_permission_ names (2131296891 and
     * 2131296892) are also blank finals, placed by spelling between the content and title pairs.
     */
    public static final int mobile_info_copy;
    public static final int mobile_model_content;
    public static final int mobile_model_title = 2131296890;
    public static final int mobile_permission_enter;
    public static final int mobile_permission_exit;
    public static final int mobile_system_content;
    public static final int mobile_system_title = 2131296894;
    public static final int mobile_usage_stats;
    public static final int mobile_usage_stats_title = 2131296896;
    /**
     * mobile_usb_debugging_content (2131296897) comes first, then the four _secure_ names
     * (2131296898 to 2131296901), then mobile_usb_debugging_title (2131296902), because after the
     * shared prefix 'c' < 's' < 't'.
     */
    public static final int mobile_usb_debugging_content;
    public static final int mobile_usb_debugging_secure_content;
    public static final int mobile_usb_debugging_secure_dividing_line;
    public static final int mobile_usb_debugging_secure_layout;
    public static final int mobile_usb_debugging_secure_title = 2131296901;
    public static final int mobile_usb_debugging_title = 2131296902;
    public static final int mode_item = 2131296903;
    public static final int month_grid = 2131296904;
    public static final int month_navigation_bar = 2131296905;
    public static final int month_navigation_fragment_toggle = 2131296906;
    public static final int month_navigation_next = 2131296907;
    public static final int month_navigation_previous = 2131296908;
    public static final int month_title = 2131296909;
    public static final int motion_base = 2131296910;
    public static final int moving_ratio_seekbar = 2131296911;
    /**
     * msb_ai_weapon_range0 to 2 take 2131296912 to 2131296914; with single-digit suffixes the
     * value is 2131296912 plus the digit.
     */
    public static final int msb_ai_weapon_range0 = 2131296912;
    public static final int msb_ai_weapon_range1 = 2131296913;
    public static final int msb_ai_weapon_range2 = 2131296914;
    public static final int msb_mouse_sensitivity = 2131296915;
    public static final int msb_sight_sensitivity = 2131296916;
    public static final int msb_wasd_radius = 2131296917;
    public static final int mtrl_anchor_parent = 2131296918;
    public static final int mtrl_calendar_day_selector_frame = 2131296919;
    public static final int mtrl_calendar_days_of_week = 2131296920;
    public static final int mtrl_calendar_frame = 2131296921;
    public static final int mtrl_calendar_main_pane = 2131296922;
    public static final int mtrl_calendar_months = 2131296923;
    public static final int mtrl_calendar_selection_frame = 2131296924;
    public static final int mtrl_calendar_text_input_frame = 2131296925;
    public static final int mtrl_calendar_year_selector_frame = 2131296926;
    public static final int mtrl_card_checked_layer_id = 2131296927;
    public static final int mtrl_child_content_container = 2131296928;
    public static final int mtrl_internal_children_alpha_tag = 2131296929;
    public static final int mtrl_motion_snapshot_view = 2131296930;
    public static final int mtrl_picker_fullscreen = 2131296931;
    public static final int mtrl_picker_header = 2131296932;
    public static final int mtrl_picker_header_selection_text = 2131296933;
    public static final int mtrl_picker_header_title_and_selection = 2131296934;
    public static final int mtrl_picker_header_toggle = 2131296935;
    public static final int mtrl_picker_text_input_date = 2131296936;
    public static final int mtrl_picker_text_input_range_end = 2131296937;
    public static final int mtrl_picker_text_input_range_start = 2131296938;
    public static final int mtrl_picker_title_text = 2131296939;
    public static final int mtrl_view_tag_bottom_padding = 2131296940;
    public static final int multi_point_view = 2131296941;
    public static final int multiply = 2131296942;
    public static final int mytoast_tv = 2131296943;
    public static final int navigation_header_container = 2131296944;
    public static final int never = 2131296945;
    public static final int new_pressure_gun = 2131296946;
    public static final int new_pressure_gun_title = 2131296947;
    public static final int noScroll = 2131296948;
    public static final int none = 2131296949;
    public static final int normal = 2131296950;
    public static final int notification_background = 2131296951;
    public static final int notification_main_column = 2131296952;
    public static final int notification_main_column_container = 2131296953;
    public static final int numIndicator = 2131296954;
    public static final int numIndicatorInside = 2131296955;
    public static final int off = 2131296956;
    /**
     * old_duration_seekbar_1 to _3 (2131296957 to 2131296959) are far from duration_seekbar_1 and
     * _2 (2131296493 and 2131296494); a name's prefix decides where it lands, and a shared suffix
     * says nothing about its value.
     */
    public static final int old_duration_seekbar_1 = 2131296957;
    public static final int old_duration_seekbar_2 = 2131296958;
    public static final int old_duration_seekbar_3 = 2131296959;
    public static final int old_pressure_gun = 2131296960;
    public static final int on = 2131296961;
    public static final int open_assessory_bluetooth_nevigation = 2131296962;
    public static final int open_assessory_bluetooth_position = 2131296963;
    public static final int outline = 2131296964;
    public static final int outward = 2131296965;
    public static final int packed = 2131296966;
    public static final int parallax = 2131296967;
    public static final int parent = 2131296968;
    public static final int parentPanel = 2131296969;
    public static final int parentRelative = 2131296970;
    public static final int parent_matrix = 2131296971;
    public static final int password_toggle = 2131296972;
    public static final int path = 2131296973;
    public static final int pathRelative = 2131296974;
    public static final int pb = 2131296975;
    public static final int pb_progress = 2131296976;
    public static final int peekHeight = 2131296977;
    public static final int percent = 2131296978;
    public static final int pin = 2131296979;
    public static final int position = 2131296980;
    public static final int postLayout = 2131296981;
    public static final int progress_circular = 2131296982;
    public static final int progress_horizontal = 2131296983;
    public static final int progress_indicator = 2131296984;
    public static final int prompt_cb = 2131296985;
    /**
     * q1 to q8 carry single-digit suffixes, so text order and numeric order agree: qN = 2131296985
     * + N, and q8 is 2131296993.
     */
    public static final int q1 = 2131296986;
    public static final int q2 = 2131296987;
    public static final int q3 = 2131296988;
    public static final int q4 = 2131296989;
    public static final int q5 = 2131296990;
    public static final int q6 = 2131296991;
    public static final int q7 = 2131296992;
    public static final int q8 = 2131296993;
    /**
     * question_tab and question_vp are blank finals set to 2131296994 and 2131296995, after q8
     * because 'u' sorts above every digit.
     */
    public static final int question_tab;
    public static final int question_vp;
    public static final int r_step = 2131296996;
    public static final int r_time = 2131296997;
    public static final int radio = 2131296998;
    public static final int ratio = 2131296999;
    public static final int rb_config_name = 2131297000;
    public static final int rb_save = 2131297001;
    public static final int rb_save_as = 2131297002;
    public static final int rd_step = 2131297003;
    public static final int rd_time = 2131297004;
    public static final int recognition_gesture_content = 2131297005;
    public static final int recognition_gun_assess_container_checkbox = 2131297006;
    public static final int recognition_gun_container = 2131297007;
    public static final int recognition_gun_params_container = 2131297008;
    public static final int recognition_gun_params_title = 2131297009;
    public static final int recognition_gun_title = 2131297010;
    public static final int recognition_keen_container = 2131297011;
    public static final int rectangles = 2131297012;
    public static final int resettime_seekbar = 2131297013;
    public static final int resettime_seekbar_1 = 2131297014;
    public static final int resettime_seekbar_2 = 2131297015;
    public static final int resettime_seekbar_3 = 2131297016;
    public static final int reverseSawtooth = 2131297017;
    public static final int rg = 2131297018;
    public static final int rg_page_ctrl = 2131297019;
    public static final int rifle = 2131297020;
    public static final int rifle_add = 2131297021;
    public static final int rifle_add_icon = 2131297022;
    public static final int rifle_crouch = 2131297023;
    public static final int rifle_down = 2131297024;
    public static final int rifle_operate = 2131297025;
    public static final int rifle_up = 2131297026;
    public static final int right = 2131297027;
    public static final int rightToLeft = 2131297028;
    public static final int right_handle_title = 2131297029;
    public static final int right_icon = 2131297030;
    public static final int right_rocker = 2131297031;
    public static final int right_rocker_seekbar = 2131297032;
    public static final int right_side = 2131297033;
    /**
     * rl_1 to rl_8 are eight blank finals set to 2131297034 to 2131297041; with single digits,
     * rl_N = 2131297033 + N.
     */
    public static final int rl_1;
    public static final int rl_2;
    public static final int rl_3;
    public static final int rl_4;
    public static final int rl_5;
    public static final int rl_6;
    public static final int rl_7;
    public static final int rl_8;
    /**
     * The capital 'L' sorts below lower-case letters and above digits, so this name follows rl_8
     * at 2131297042 and precedes rl_active at 2131297043.
     */
    public static final int rl_Left_mouse_button_casting = 2131297042;
    public static final int rl_active = 2131297043;
    /**
     * Blank final set to 2131297044, followed by the inline rl_ai_touch_root at 2131297045; 'r' in
     * root is below 't' in touch.
     */
    public static final int rl_ai_root;
    public static final int rl_ai_touch_root = 2131297045;
    public static final int rl_aigun_setting_page0 = 2131297046;
    public static final int rl_aigun_setting_page1 = 2131297047;
    public static final int rl_aigun_sight = 2131297048;
    public static final int rl_ak = 2131297049;
    public static final int rl_bg = 2131297050;
    public static final int rl_bluetooth_cab_mode = 2131297051;
    public static final int rl_buqiang = 2131297052;
    public static final int rl_cance_skill_model = 2131297053;
    public static final int rl_cancellation_of_skills_model = 2131297054;
    public static final int rl_change_config = 2131297055;
    public static final int rl_close = 2131297056;
    public static final int rl_common_question = 2131297057;
    public static final int rl_continuous_click = 2131297058;
    public static final int rl_d = 2131297059;
    public static final int rl_direct_play_mode = 2131297060;
    public static final int rl_exit_app = 2131297061;
    public static final int rl_fangzhi_shijiao_qiasi = 2131297062;
    public static final int rl_firekey = 2131297063;
    public static final int rl_firmware_upgrade = 2131297064;
    public static final int rl_first = 2131297065;
    public static final int rl_fuwuqi = 2131297066;
    public static final int rl_hold_down_the_loop = 2131297067;
    public static final int rl_huanzidan = 2131297068;
    public static final int rl_icon = 2131297069;
    /**
     * Blank final set to 2131297070, between rl_icon (2131297069) and rl_intelligent_press_gun
     * (2131297071); 'c' < 'd' < 'n' at the letter after rl_i.
     */
    public static final int rl_identify_rect_root;
    public static final int rl_intelligent_press_gun = 2131297071;
    public static final int rl_kaijingjian = 2131297072;
    public static final int rl_l = 2131297073;
    public static final int rl_ld = 2131297074;
    public static final int rl_left = 2131297075;
    public static final int rl_left_handle = 2131297076;
    public static final int rl_left_rocker = 2131297077;
    public static final int rl_lift_up_click = 2131297078;
    public static final int rl_link_mouse = 2131297079;
    public static final int rl_link_mouse_click = 2131297080;
    public static final int rl_link_mouse_sight = 2131297081;
    public static final int rl_link_wasd = 2131297082;
    public static final int rl_lu = 2131297083;
    public static final int rl_map = 2131297084;
    public static final int rl_mapping_mode = 2131297085;
    public static final int rl_mouse = 2131297086;
    public static final int rl_mouse_middle_key_link_pointer = 2131297087;
    public static final int rl_mouse_press_open_lift_close = 2131297088;
    public static final int rl_mouse_press_open_or_close = 2131297089;
    public static final int rl_normal_key = 2131297090;
    public static final int rl_normalpress = 2131297091;
    public static final int rl_openmap = 2131297092;
    /**
     * Blank final set to 2131297093, between rl_openmap (2131297092) and rl_press_click
     * (2131297094).
     */
    public static final int rl_ota_root;
    public static final int rl_press_click = 2131297094;
    public static final int rl_press_trigger = 2131297095;
    public static final int rl_press_up_click = 2131297096;
    public static final int rl_privacy_policy = 2131297097;
    public static final int rl_properties = 2131297098;
    public static final int rl_property_content = 2131297099;
    public static final int rl_quick_casting_skills = 2131297100;
    public static final int rl_r = 2131297101;
    public static final int rl_rd = 2131297102;
    public static final int rl_release_trigger = 2131297103;
    public static final int rl_reverse_mode = 2131297104;
    public static final int rl_right = 2131297105;
    public static final int rl_right_handle = 2131297106;
    public static final int rl_right_rocker = 2131297107;
    public static final int rl_rocker = 2131297108;
    public static final int rl_routine_casting_skills = 2131297109;
    public static final int rl_ru = 2131297110;
    public static final int rl_screen_display = 2131297111;
    public static final int rl_second = 2131297112;
    public static final int rl_security = 2131297113;
    public static final int rl_seekbar = 2131297114;
    public static final int rl_select_config = 2131297115;
    public static final int rl_show_config = 2131297116;
    public static final int rl_silence_move = 2131297117;
    public static final int rl_sliding = 2131297118;
    public static final int rl_sprint_key = 2131297119;
    public static final int rl_start_about_activity = 2131297120;
    public static final int rl_start_feedback_activity = 2131297121;
    public static final int rl_start_other_setting_activity = 2131297122;
    public static final int rl_switch_icon_hold = 2131297123;
    public static final int rl_test_view = 2131297124;
    public static final int rl_u = 2131297125;
    public static final int rl_update = 2131297126;
    public static final int rl_user_agreement = 2131297127;
    public static final int rl_watch_map = 2131297128;
    public static final int rl_wave_key_link_pointer = 2131297129;
    public static final int rl_wave_press_open_lift_close = 2131297130;
    public static final int rl_wave_press_open_or_close = 2131297131;
    public static final int rl_wire_activation_method = 2131297132;
    public static final int rl_wireless_activation_method = 2131297133;
    public static final int rl_xinshouzhiyin = 2131297134;
    public static final int rl_zhuwuqi = 2131297135;
    public static final int rocker_radius_seekbar = 2131297136;
    public static final int rocker_time_seekbar = 2131297137;
    public static final int roller_radius_seekbar = 2131297138;
    public static final int roller_time_seekbar = 2131297139;
    public static final int rounded = 2131297140;
    public static final int row_index_key = 2131297141;
    public static final int ru_step = 2131297142;
    public static final int ru_time = 2131297143;
    public static final int rv_ad_cancel = 2131297144;
    public static final int rv_ad_delete = 2131297145;
    public static final int rv_ad_property = 2131297146;
    public static final int rv_ad_save = 2131297147;
    /**
     * Blank final set to 2131297148, between rv_ad_save (2131297147) and rv_key_edit (2131297149).
     */
    public static final int rv_harmony_system;
    public static final int rv_key_edit = 2131297149;
    public static final int rv_macro_add = 2131297150;
    public static final int rv_macro_delete = 2131297151;
    public static final int rv_macro_edit = 2131297152;
    public static final int rv_macro_save = 2131297153;
    public static final int rv_privacy_content = 2131297154;
    public static final int save_non_transition_alpha = 2131297155;
    public static final int save_overlay_view = 2131297156;
    public static final int sawtooth = 2131297157;
    /**
     * Blank final set to 2131297158, between sawtooth (2131297157) and sb_ai_click_speed
     * (2131297159); 'r' in range is below 's' in speed.
     */
    public static final int sb_ai_click_range;
    public static final int sb_ai_click_speed = 2131297159;
    public static final int sb_fps_link_mouse_sight = 2131297160;
    public static final int sb_moba_link_mouse_sight = 2131297161;
    public static final int sb_mouse_pointer_sensitivity = 2131297162;
    public static final int sb_sight_sensitivity = 2131297163;
    public static final int scale = 2131297164;
    public static final int screen = 2131297165;
    public static final int scroll = 2131297166;
    public static final int scrollIndicatorDown = 2131297167;
    public static final int scrollIndicatorUp = 2131297168;
    public static final int scrollView = 2131297169;
    public static final int scrollable = 2131297170;
    public static final int search_badge = 2131297171;
    public static final int search_bar = 2131297172;
    public static final int search_button = 2131297173;
    public static final int search_close_btn = 2131297174;
    public static final int search_edit_frame = 2131297175;
    public static final int search_go_btn = 2131297176;
    public static final int search_mag_icon = 2131297177;
    public static final int search_plate = 2131297178;
    public static final int search_src_text = 2131297179;
    public static final int search_voice_btn = 2131297180;
    public static final int seekbar = 2131297181;
    public static final int seekbar_dark = 2131297182;
    public static final int seekbar_light = 2131297183;
    public static final int select_cfg_toolbar = 2131297184;
    public static final int select_dialog_listview = 2131297185;
    public static final int selected = 2131297186;
    public static final int selection_type = 2131297187;
    public static final int sensitivity_seekbar = 2131297188;
    public static final int setting_assessory_info = 2131297189;
    public static final int setting_mobile_info = 2131297190;
    public static final int shoot_seekbar = 2131297191;
    public static final int shortcut = 2131297192;
    /**
     * show1 to show8 are blank finals set to 2131297193 to 2131297200. The capitals 'C', 'H' and
     * 'T' (67, 72, 84) sort between the digits and '_', so the inline showCustom, showHome and
     * showTitle fall between this group and the blank show_ names.
     */
    public static final int show1;
    public static final int show2;
    public static final int show3;
    public static final int show4;
    public static final int show5;
    public static final int show6;
    public static final int show7;
    public static final int show8;
    /**
     * Inline values 2131297201 to 2131297203 for showCustom, showHome and showTitle, fixed by 'C'
     * < 'H' < 'T'.
     */
    public static final int showCustom = 2131297201;
    public static final int showHome = 2131297202;
    public static final int showTitle = 2131297203;
    /**
     * The fourteen show_ blank finals take 2131297204 to 2131297217 in the same word order as the
     * handle_ groups, so show_one is 2131297204 + 6 = 2131297210.
     */
    public static final int show_eigth;
    public static final int show_eleven;
    public static final int show_five;
    public static final int show_four;
    public static final int show_fourteen;
    public static final int show_nine;
    public static final int show_one;
    public static final int show_seven;
    public static final int show_six;
    public static final int show_ten;
    public static final int show_thirteen;
    public static final int show_three;
    public static final int show_twelve;
    public static final int show_two;
    /**
     * First inline value after the show_ blank finals: 2131297217 + 1 = 2131297218. The ten
     * simple_cfg_ names run to 2131297227, ordered by the word after the prefix.
     */
    public static final int simple_cfg_common = 2131297218;
    public static final int simple_cfg_eye_visual = 2131297219;
    public static final int simple_cfg_mouse_pointer = 2131297220;
    public static final int simple_cfg_on_off_car = 2131297221;
    public static final int simple_cfg_page_click = 2131297222;
    public static final int simple_cfg_single_click = 2131297223;
    public static final int simple_cfg_smart_click = 2131297224;
    public static final int simple_cfg_smart_visual_angle = 2131297225;
    public static final int simple_cfg_stop_ai_weapon = 2131297226;
    public static final int simple_cfg_view = 2131297227;
    public static final int sin = 2131297228;
    public static final int skill_seekbar = 2131297229;
    public static final int skipCollapsed = 2131297230;
    public static final int slide = 2131297231;
    public static final int smallLabel = 2131297232;
    public static final int snackbar_action = 2131297233;
    public static final int snackbar_text = 2131297234;
    public static final int snap = 2131297235;
    public static final int snapMargins = 2131297236;
    public static final int sp_edit_page_mode = 2131297237;
    public static final int sp_edit_screen_size = 2131297238;
    public static final int spacer = 2131297239;
    public static final int special_effects_controller_view_tag = 2131297240;
    public static final int spline = 2131297241;
    public static final int split_action_bar = 2131297242;
    public static final int spread = 2131297243;
    public static final int spread_inside = 2131297244;
    public static final int square = 2131297245;
    public static final int src_atop = 2131297246;
    public static final int src_in = 2131297247;
    public static final int src_over = 2131297248;
    public static final int standard = 2131297249;
    public static final int start = 2131297250;
    public static final int startHorizontal = 2131297251;
    public static final int startToEnd = 2131297252;
    public static final int startVertical = 2131297253;
    public static final int staticLayout = 2131297254;
    public static final int staticPostLayout = 2131297255;
    public static final int status_bar_latest_event_content = 2131297256;
    public static final int stop = 2131297257;
    public static final int stretch = 2131297258;
    public static final int submachine_gun = 2131297259;
    public static final int submenuarrow = 2131297260;
    public static final int submit_area = 2131297261;
    public static final int sv_privacy_tips = 2131297262;
    public static final int sw_ai_vibration = 2131297263;
    public static final int sw_huawei = 2131297264;
    public static final int sw_projection = 2131297265;
    public static final int sw_screen_flip = 2131297266;
    public static final int sw_screen_size = 2131297267;
    public static final int sw_straight_click = 2131297268;
    public static final int tabMode = 2131297269;
    public static final int tag_accessibility_actions = 2131297270;
    public static final int tag_accessibility_clickable_spans = 2131297271;
    public static final int tag_accessibility_heading = 2131297272;
    public static final int tag_accessibility_pane_title = 2131297273;
    public static final int tag_on_apply_window_listener = 2131297274;
    public static final int tag_on_receive_content_listener = 2131297275;
    public static final int tag_on_receive_content_mime_types = 2131297276;
    public static final int tag_screen_reader_focusable = 2131297277;
    public static final int tag_state_description = 2131297278;
    public static final int tag_transition_group = 2131297279;
    public static final int tag_unhandled_key_event_manager = 2131297280;
    public static final int tag_unhandled_key_listeners = 2131297281;
    public static final int tag_window_insets_animation_callback = 2131297282;
    public static final int test_checkbox_android_button_tint = 2131297283;
    public static final int test_checkbox_app_button_tint = 2131297284;
    public static final int test_radiobutton_android_button_tint = 2131297285;
    public static final int test_radiobutton_app_button_tint = 2131297286;
    public static final int text = 2131297287;
    public static final int text2 = 2131297288;
    public static final int textEnd = 2131297289;
    public static final int textSpacerNoButtons = 2131297290;
    public static final int textSpacerNoTitle = 2131297291;
    public static final int textStart = 2131297292;
    public static final int textTop = 2131297293;
    public static final int text_input_end_icon = 2131297294;
    public static final int text_input_error_icon = 2131297295;
    public static final int text_input_start_icon = 2131297296;
    public static final int textinput_counter = 2131297297;
    public static final int textinput_error = 2131297298;
    public static final int textinput_helper_text = 2131297299;
    public static final int textinput_placeholder = 2131297300;
    public static final int textinput_prefix_text = 2131297301;
    public static final int textinput_suffix_text = 2131297302;
    public static final int time = 2131297303;
    public static final int title = 2131297304;
    public static final int titleDividerNoCustom = 2131297305;
    public static final int titleView = 2131297306;
    public static final int title_template = 2131297307;
    public static final int title_tool_bar = 2131297308;
    public static final int toggle = 2131297309;
    public static final int toolbar = 2131297310;
    public static final int top = 2131297311;
    public static final int topPanel = 2131297312;
    public static final int touch_outside = 2131297313;
    public static final int transitionToEnd = 2131297314;
    public static final int transitionToStart = 2131297315;
    public static final int transition_current_scene = 2131297316;
    public static final int transition_layout_save = 2131297317;
    public static final int transition_position = 2131297318;
    public static final int transition_scene_layoutid_cache = 2131297319;
    public static final int transition_transform = 2131297320;
    /**
     * Blank final set to 2131297321. It follows transition_transform (2131297320) because 'i' is
     * above 'a' at the third letter, and precedes triangle (2131297322) because 'l' is below 'n'
     * at the fifth.
     */
    public static final int trial_recycler;
    public static final int triangle = 2131297322;
    public static final int ts_title = 2131297323;
    public static final int tv = 2131297324;
    public static final int tv_active = 2131297325;
    public static final int tv_active_txt = 2131297326;
    public static final int tv_activeconfig = 2131297327;
    public static final int tv_add_drop_key = 2131297328;
    /**
     * Blank final set to 2131297329; tv_add_drop_key (2131297328) comes before it because 'd' is
     * below 'j' at the fifth character.
     */
    public static final int tv_adjust_identify_position;
    public static final int tv_ai_click_range;
    public static final int tv_ai_icon_size_scale_tips;
    public static final int tv_ai_identify_ad_cancel;
    public static final int tv_ai_identify_ad_save;
    /**
     * An inline value, 2131297334, sitting between the blank tv_ai_identify_ad_save (2131297333)
     * and the blank tv_ai_identify_rect_tips (2131297335); '_a' sorts below '_t' after rect.
     */
    public static final int tv_ai_identify_rect_ad = 2131297334;
    public static final int tv_ai_identify_rect_tips;
    public static final int tv_ai_peijian_ad;
    public static final int tv_ai_sights_rect_tips;
    public static final int tv_ai_size_ad;
    public static final int tv_ai_touch_ad;
    public static final int tv_ai_touch_ad_cancel = 2131297340;
    public static final int tv_ai_touch_ad_save = 2131297341;
    public static final int tv_ai_touch_area = 2131297342;
    public static final int tv_aigun_bar_straight_click = 2131297343;
    public static final int tv_aigun_prompt_title = 2131297344;
    public static final int tv_aigun_status_bar_butt = 2131297345;
    public static final int tv_aigun_status_bar_gesture = 2131297346;
    public static final int tv_aigun_status_bar_grip = 2131297347;
    public static final int tv_aigun_status_bar_muzzle = 2131297348;
    public static final int tv_aigun_status_bar_name = 2131297349;
    public static final int tv_aigun_status_bar_range = 2131297350;
    public static final int tv_aigun_status_bar_sight = 2131297351;
    /**
     * Blank final set to 2131297352, after tv_aigun_status_bar_sight (2131297351) because 'l' is
     * above 'i'. tv_answer1 to tv_answer6 follow at 2131297353 to 2131297358, and tv_answer8 takes
     * the next value, 2131297359.
     */
    public static final int tv_allow;
    public static final int tv_answer1;
    public static final int tv_answer2;
    public static final int tv_answer3;
    public static final int tv_answer4;
    public static final int tv_answer5;
    public static final int tv_answer6;
    public static final int tv_answer8;
    public static final int tv_app_update_version = 2131297360;
    public static final int tv_app_version = 2131297361;
    /**
     * Blank final set to 2131297362, between tv_app_version (2131297361) and tv_appname
     * (2131297363); 'l' is below 'n' at the fifth character.
     */
    public static final int tv_apply;
    public static final int tv_appname = 2131297363;
    public static final int tv_bag_tag_rect;
    public static final int tv_butt1_rect;
    public static final int tv_butt2_rect;
    public static final int tv_cancle;
    public static final int tv_cfg_item_del = 2131297368;
    public static final int tv_check_version = 2131297369;
    public static final int tv_common_item_name = 2131297370;
    public static final int tv_common_titlebar_title = 2131297371;
    public static final int tv_current_version;
    public static final int tv_cversion = 2131297373;
    public static final int tv_debug_status = 2131297374;
    public static final int tv_delete = 2131297375;
    public static final int tv_developer_guild = 2131297376;
    public static final int tv_developer_page_guide_close = 2131297377;
    public static final int tv_developer_status = 2131297378;
    public static final int tv_device_connected = 2131297379;
    public static final int tv_device_connectname = 2131297380;
    public static final int tv_device_mode = 2131297381;
    public static final int tv_device_type = 2131297382;
    public static final int tv_dialog_cancel_repeat_prompt = 2131297383;
    public static final int tv_dialog_negative = 2131297384;
    public static final int tv_dialog_note = 2131297385;
    public static final int tv_dialog_positive = 2131297386;
    public static final int tv_dialog_title = 2131297387;
    public static final int tv_drop_key = 2131297388;
    public static final int tv_dun_rect;
    public static final int tv_duration = 2131297390;
    public static final int tv_duration_1 = 2131297391;
    public static final int tv_duration_2 = 2131297392;
    /**
     * tv_dynamic_ad_num_0 to _9 are ten blank finals; with single-digit suffixes the value is
     * 2131297393 plus the digit, so _9 is 2131297402.
     */
    public static final int tv_dynamic_ad_num_0;
    public static final int tv_dynamic_ad_num_1;
    public static final int tv_dynamic_ad_num_2;
    public static final int tv_dynamic_ad_num_3;
    public static final int tv_dynamic_ad_num_4;
    public static final int tv_dynamic_ad_num_5;
    public static final int tv_dynamic_ad_num_6;
    public static final int tv_dynamic_ad_num_7;
    public static final int tv_dynamic_ad_num_8;
    public static final int tv_dynamic_ad_num_9;
    public static final int tv_edge_up = 2131297403;
    public static final int tv_edit_macro = 2131297404;
    public static final int tv_edit_page_mode_tips = 2131297405;
    public static final int tv_equipment_name = 2131297406;
    public static final int tv_equipment_type = 2131297407;
    public static final int tv_f1_hint = 2131297408;
    public static final int tv_firekey = 2131297409;
    public static final int tv_firmware_text = 2131297410;
    public static final int tv_firmware_update;
    public static final int tv_first = 2131297412;
    public static final int tv_function_introduction = 2131297413;
    public static final int tv_function_title = 2131297414;
    public static final int tv_game_sensitivity;
    public static final int tv_game_sensitivity_title = 2131297416;
    public static final int tv_gamename = 2131297417;
    public static final int tv_grip1_rect;
    public static final int tv_grip2_rect;
    public static final int tv_guide = 2131297420;
    public static final int tv_gun_rect1;
    public static final int tv_gun_rect2;
    public static final int tv_gun_title = 2131297423;
    public static final int tv_handle_type = 2131297424;
    public static final int tv_harmony_title = 2131297425;
    public static final int tv_harmony_ver;
    public static final int tv_hint = 2131297427;
    public static final int tv_import_macro = 2131297428;
    public static final int tv_input_example = 2131297429;
    public static final int tv_introduction = 2131297430;
    public static final int tv_item = 2131297431;
    public static final int tv_item_name = 2131297432;
    public static final int tv_jump_about_phone = 2131297433;
    public static final int tv_kaijingjian = 2131297434;
    public static final int tv_kaijingjian_hint = 2131297435;
    public static final int tv_key_edit_cancel = 2131297436;
    public static final int tv_key_edit_complete = 2131297437;
    public static final int tv_key_edit_list = 2131297438;
    public static final int tv_key_edit_title = 2131297439;
    public static final int tv_left_probe_rect = 2131297440;
    public static final int tv_link_mouse_point = 2131297441;
    public static final int tv_log;
    public static final int tv_macro_action = 2131297443;
    public static final int tv_macro_action_count = 2131297444;
    public static final int tv_mouse = 2131297445;
    public static final int tv_mouse_mode = 2131297446;
    public static final int tv_mousesensitivity = 2131297447;
    public static final int tv_muzzle1_rect;
    public static final int tv_muzzle2_rect;
    public static final int tv_my_config = 2131297450;
    public static final int tv_mygame = 2131297451;
    public static final int tv_new;
    public static final int tv_new_version;
    public static final int tv_normal = 2131297454;
    public static final int tv_normal_1 = 2131297455;
    public static final int tv_normal_2 = 2131297456;
    /**
     * tv_num_0 to tv_num_9 are inline and follow the same pattern, 2131297457 plus the digit,
     * ending at 2131297466.
     */
    public static final int tv_num_0 = 2131297457;
    public static final int tv_num_1 = 2131297458;
    public static final int tv_num_2 = 2131297459;
    public static final int tv_num_3 = 2131297460;
    public static final int tv_num_4 = 2131297461;
    public static final int tv_num_5 = 2131297462;
    public static final int tv_num_6 = 2131297463;
    public static final int tv_num_7 = 2131297464;
    public static final int tv_num_8 = 2131297465;
    public static final int tv_num_9 = 2131297466;
    public static final int tv_official_config = 2131297467;
    public static final int tv_old_duration_1 = 2131297468;
    public static final int tv_old_duration_2 = 2131297469;
    public static final int tv_old_duration_3 = 2131297470;
    /**
     * Blank final set to 2131297471. tv_pa_rect precedes tv_packagename (2131297472) because '_'
     * (95) is below 'c' (99) at the sixth character.
     */
    public static final int tv_pa_rect;
    public static final int tv_packagename = 2131297472;
    public static final int tv_play_mode = 2131297473;
    public static final int tv_pressgun_force;
    public static final int tv_privacy_agree = 2131297475;
    public static final int tv_privacy_reject = 2131297476;
    public static final int tv_privacy_tips = 2131297477;
    public static final int tv_privacy_tips1 = 2131297478;
    public static final int tv_privacy_title = 2131297479;
    public static final int tv_progress = 2131297480;
    public static final int tv_prompt_content = 2131297481;
    public static final int tv_prompt_title = 2131297482;
    public static final int tv_property_edit_cancel = 2131297483;
    public static final int tv_property_edit_confirm = 2131297484;
    public static final int tv_property_edit_title = 2131297485;
    public static final int tv_quickSight_rect;
    public static final int tv_radius = 2131297487;
    public static final int tv_random = 2131297488;
    public static final int tv_recognition_gun_content;
    public static final int tv_recording_screen = 2131297490;
    public static final int tv_refuse;
    public static final int tv_reset_pressgunforce = 2131297492;
    public static final int tv_reset_time = 2131297493;
    public static final int tv_reset_time_1 = 2131297494;
    public static final int tv_reset_time_2 = 2131297495;
    public static final int tv_reset_time_3 = 2131297496;
    public static final int tv_reset_wasd_1 = 2131297497;
    public static final int tv_reset_wasd_2 = 2131297498;
    public static final int tv_reset_wasd_3 = 2131297499;
    public static final int tv_right_probe_rect = 2131297500;
    public static final int tv_rocker = 2131297501;
    public static final int tv_roller = 2131297502;
    /**
     * Four blank finals, 2131297503 to 2131297506, after tv_roller (2131297502); tv_scale_
     * precedes tv_screen_display (2131297507) because 'a' is below 'r'.
     */
    public static final int tv_scale_exit;
    public static final int tv_scale_peijian_action;
    public static final int tv_scale_result;
    public static final int tv_scale_weapon_action;
    public static final int tv_screen_display = 2131297507;
    public static final int tv_screen_size_setting_prompt = 2131297508;
    public static final int tv_screenresolution = 2131297509;
    public static final int tv_second = 2131297510;
    public static final int tv_security_status = 2131297511;
    public static final int tv_seek = 2131297512;
    public static final int tv_sensitivity_prompt = 2131297513;
    /**
     * Blank final set to 2131297514. 'T' (84) sorts below '_' (95), so it precedes the inline
     * tv_show_config at 2131297515.
     */
    public static final int tv_showTrialVersion;
    public static final int tv_show_config = 2131297515;
    /**
     * tv_sight1_rect and tv_sight2_rect (2131297516 and 2131297517) come before tv_sight_rect
     * (2131297518) because digits sort below '_'; tv_sight_switch continues inline at 2131297519.
     */
    public static final int tv_sight1_rect;
    public static final int tv_sight2_rect;
    public static final int tv_sight_rect;
    public static final int tv_sight_switch = 2131297519;
    public static final int tv_skill = 2131297520;
    public static final int tv_sprint_key = 2131297521;
    public static final int tv_step_one = 2131297522;
    public static final int tv_sure = 2131297523;
    public static final int tv_switch_key_add = 2131297524;
    public static final int tv_switch_key_delete = 2131297525;
    public static final int tv_test_view = 2131297526;
    public static final int tv_third = 2131297527;
    public static final int tv_time = 2131297528;
    public static final int tv_tip = 2131297529;
    public static final int tv_toTop = 2131297530;
    public static final int tv_to_activate = 2131297531;
    public static final int tv_to_close = 2131297532;
    public static final int tv_to_develop_option = 2131297533;
    public static final int tv_to_next = 2131297534;
    public static final int tv_two_device_connectname = 2131297535;
    public static final int tv_update = 2131297536;
    /**
     * Blank final set to 2131297537, between tv_update (2131297536) and tv_update_title
     * (2131297538).
     */
    public static final int tv_update_content;
    public static final int tv_update_title = 2131297538;
    public static final int tv_version = 2131297539;
    /**
     * Blank final set to 2131297540; the inline tv_version_info takes 2131297541 and the blank
     * tv_view_historyVersion 2131297542, before tv_waring picks up inline values at 2131297543.
     */
    public static final int tv_version_code;
    public static final int tv_version_info = 2131297541;
    public static final int tv_view_historyVersion;
    public static final int tv_waring = 2131297543;
    public static final int tv_x = 2131297544;
    public static final int tv_y = 2131297545;
    public static final int tv_yaqiang_introduction = 2131297546;
    public static final int tv_zkm_protocol_version = 2131297547;
    /**
     * tvt_ names follow every tv_ name because '_' (95) is below 't' (116) at the third character;
     * this one takes 2131297548, after tv_zkm_protocol_version at 2131297547.
     */
    public static final int tvt_adb_pair_tips = 2131297548;
    /**
     * u_step and u_time (2131297549 and 2131297550) come after the tvt_ name because 'u' is above
     * 't', and before unchecked (2131297551) because '_' is below 'n'.
     */
    public static final int u_step = 2131297549;
    public static final int u_time = 2131297550;
    public static final int unchecked = 2131297551;
    public static final int uniform = 2131297552;
    public static final int unlabeled = 2131297553;
    public static final int up = 2131297554;
    public static final int update_toolbar = 2131297555;
    public static final int updateover = 2131297556;
    public static final int useLogo = 2131297557;
    public static final int v_app_update_tag = 2131297558;
    public static final int version_title = 2131297559;
    public static final int vertical = 2131297560;
    public static final int video_fullView = 2131297561;
    public static final int view_offset_helper = 2131297562;
    public static final int view_tree_lifecycle_owner = 2131297563;
    public static final int view_tree_saved_state_registry_owner = 2131297564;
    public static final int view_tree_view_model_store_owner = 2131297565;
    public static final int visible = 2131297566;
    public static final int visible_removing_fragment_view_tag = 2131297567;
    public static final int webview_close = 2131297568;
    public static final int webview_detail = 2131297569;
    public static final int withText = 2131297570;
    public static final int withinBounds = 2131297571;
    public static final int wrap = 2131297572;
    public static final int wrap_content = 2131297573;
    /**
     * Last value of the run: 2131296256 + 1318 = 2131297574. Counting from ALT, the class holds
     * 1,319 values with no gaps and no repeats, so each value stands for exactly one name.
     */
    public static final int zero_corner_chip = 2131297574;

    static {
        // Assigns each of the 211 blank finals exactly once, as Java's definite-assignment rules
        // require for a static final without an initializer; leaving a name out or assigning it
        // twice fails to compile. The block runs once while the class is initialized, and since no
        // assignment reads another field, the order of lines inside it does not affect the
        // results.
        aigun_active_cancel = 2131296329;
        aigun_go_active_btn = 2131296330;
        aigun_prompt_btn = 2131296331;
        aiweapon_adjust_bar = 2131296333;
        app_version_content = 2131296350;
        // banner takes 2131296358, the one value between the inline autoCompleteToStart
        // (2131296357) and bannerContainer (2131296359).
        banner = 2131296358;
        banner_boot = 2131296363;
        banner_break = 2131296364;
        banner_image_single = 2131296365;
        banner_left = 2131296366;
        banner_remind = 2131296367;
        banner_right = 2131296368;
        banner_title = 2131296369;
        bt_now_update = 2131296379;
        cb_ai_click = 2131296392;
        cb_ai_peijian_identify = 2131296393;
        cb_ai_sight_identify = 2131296394;
        cb_peijian_rect = 2131296397;
        cb_sight_rect = 2131296398;
        // The seven devices_ and devies_ assignments fill 2131296461, 2131296462, 2131296466 and
        // 2131296469 to 2131296472, exactly the values the inline devices_ titles leave free.
        devices_activation_container = 2131296461;
        devices_activation_line = 2131296462;
        devices_model_content = 2131296466;
        devies_activation_content = 2131296469;
        devies_firmware_content = 2131296470;
        devies_mode_content = 2131296471;
        devies_name_content = 2131296472;
        // The ten edt_ values here run 2131296502 to 2131296511 without a break, matching their
        // declaration order: all range names, then all time names.
        edt_range1 = 2131296502;
        edt_range2 = 2131296503;
        edt_range3 = 2131296504;
        edt_range4 = 2131296505;
        edt_range5 = 2131296506;
        edt_time1 = 2131296507;
        edt_time2 = 2131296508;
        edt_time3 = 2131296509;
        edt_time4 = 2131296510;
        edt_time5 = 2131296511;
        // The 45 handle_ assignments run from 2131296557 to 2131296601 without a break and in
        // declaration order; reading down this stretch is a quick check that no value was skipped
        // or used twice.
        handle_answer_eigth = 2131296557;
        handle_answer_eleven = 2131296558;
        handle_answer_five = 2131296559;
        handle_answer_four = 2131296560;
        handle_answer_fourteen = 2131296561;
        handle_answer_nine = 2131296562;
        handle_answer_one = 2131296563;
        handle_answer_seven = 2131296564;
        handle_answer_six = 2131296565;
        handle_answer_ten = 2131296566;
        handle_answer_thirteen = 2131296567;
        handle_answer_three = 2131296568;
        handle_answer_twelve = 2131296569;
        handle_answer_two = 2131296570;
        handle_container_eight = 2131296571;
        handle_container_eleven = 2131296572;
        handle_container_five = 2131296573;
        handle_container_four = 2131296574;
        handle_container_fourteen = 2131296575;
        handle_container_nine = 2131296576;
        handle_container_one = 2131296577;
        handle_container_seven = 2131296578;
        handle_container_six = 2131296579;
        handle_container_ten = 2131296580;
        handle_container_thirteen = 2131296581;
        handle_container_three = 2131296582;
        handle_container_twelve = 2131296583;
        handle_container_two = 2131296584;
        handle_line_fourteen = 2131296585;
        handle_line_thirteen = 2131296586;
        handle_line_twelve = 2131296587;
        handle_question_eight = 2131296588;
        handle_question_eleven = 2131296589;
        handle_question_five = 2131296590;
        handle_question_four = 2131296591;
        handle_question_fourteen = 2131296592;
        handle_question_nine = 2131296593;
        handle_question_one = 2131296594;
        handle_question_seven = 2131296595;
        handle_question_six = 2131296596;
        handle_question_ten = 2131296597;
        handle_question_thirteen = 2131296598;
        handle_question_three = 2131296599;
        handle_question_twelve = 2131296600;
        handle_question_two = 2131296601;
        // These single values each fill a gap of one in the inline numbering: 2131296604 lies
        // between hideable and home, and 2131296611 between icon_group and ifRoom.
        history_version_recyclerview = 2131296604;
        identify_gun_rect_ad_seekbar = 2131296611;
        // iv_answer7 and iv_back take 2131296639 and 2131296640, the two values between iv_ad_save
        // (2131296638) and iv_bg (2131296641).
        iv_answer7 = 2131296639;
        iv_back = 2131296640;
        iv_dynamic_ad_num_del = 2131296653;
        iv_networkerror = 2131296706;
        iv_show_or_hide = 2131296746;
        ll_ai_click_ad_view = 2131296798;
        ll_ai_click_view = 2131296799;
        ll_ai_icon_size_scale = 2131296800;
        ll_ai_icon_size_scale_ad = 2131296801;
        ll_dynamic_ad = 2131296816;
        ll_root = 2131296829;
        // The mobile_ assignments skip every odd-placed title value: 2131296876, 878, 880 and so
        // on, because the inline _title names hold 2131296877, 879, 881 and the rest.
        mobile_attery_optimization_content = 2131296876;
        mobile_brands_content = 2131296878;
        mobile_cpu_content = 2131296880;
        mobile_developer_option_content = 2131296882;
        mobile_display_content = 2131296884;
        mobile_floatview_content = 2131296886;
        mobile_info_copy = 2131296888;
        mobile_model_content = 2131296889;
        mobile_permission_enter = 2131296891;
        mobile_permission_exit = 2131296892;
        mobile_system_content = 2131296893;
        mobile_usage_stats = 2131296895;
        mobile_usb_debugging_content = 2131296897;
        mobile_usb_debugging_secure_content = 2131296898;
        mobile_usb_debugging_secure_dividing_line = 2131296899;
        mobile_usb_debugging_secure_layout = 2131296900;
        question_tab = 2131296994;
        question_vp = 2131296995;
        // rl_1 to rl_8 receive 2131297034 to 2131297041, rl_N = 2131297033 + N, consistent with
        // their single-digit suffixes.
        rl_1 = 2131297034;
        rl_2 = 2131297035;
        rl_3 = 2131297036;
        rl_4 = 2131297037;
        rl_5 = 2131297038;
        rl_6 = 2131297039;
        rl_7 = 2131297040;
        rl_8 = 2131297041;
        rl_ai_root = 2131297044;
        rl_identify_rect_root = 2131297070;
        rl_ota_root = 2131297093;
        rv_harmony_system = 2131297148;
        sb_ai_click_range = 2131297158;
        // show1 to show8 take 2131297193 to 2131297200; the next three values go to the inline
        // showCustom, showHome and showTitle, which is why show_eigth below starts at 2131297204.
        show1 = 2131297193;
        show2 = 2131297194;
        show3 = 2131297195;
        show4 = 2131297196;
        show5 = 2131297197;
        show6 = 2131297198;
        show7 = 2131297199;
        show8 = 2131297200;
        // The fourteen show_ values, 2131297204 to 2131297217, follow the spelled-out word order,
        // with show_one at 2131297210 and show_two last.
        show_eigth = 2131297204;
        show_eleven = 2131297205;
        show_five = 2131297206;
        show_four = 2131297207;
        show_fourteen = 2131297208;
        show_nine = 2131297209;
        show_one = 2131297210;
        show_seven = 2131297211;
        show_six = 2131297212;
        show_ten = 2131297213;
        show_thirteen = 2131297214;
        show_three = 2131297215;
        show_twelve = 2131297216;
        show_two = 2131297217;
        trial_recycler = 2131297321;
        // The tv_ai_ assignments step over 2131297334, which belongs to the inline
        // tv_ai_identify_rect_ad, going from 2131297333 straight to 2131297335.
        tv_adjust_identify_position = 2131297329;
        tv_ai_click_range = 2131297330;
        tv_ai_icon_size_scale_tips = 2131297331;
        tv_ai_identify_ad_cancel = 2131297332;
        tv_ai_identify_ad_save = 2131297333;
        tv_ai_identify_rect_tips = 2131297335;
        tv_ai_peijian_ad = 2131297336;
        tv_ai_sights_rect_tips = 2131297337;
        tv_ai_size_ad = 2131297338;
        tv_ai_touch_ad = 2131297339;
        tv_allow = 2131297352;
        tv_answer1 = 2131297353;
        tv_answer2 = 2131297354;
        tv_answer3 = 2131297355;
        tv_answer4 = 2131297356;
        tv_answer5 = 2131297357;
        tv_answer6 = 2131297358;
        tv_answer8 = 2131297359;
        tv_apply = 2131297362;
        tv_bag_tag_rect = 2131297364;
        tv_butt1_rect = 2131297365;
        tv_butt2_rect = 2131297366;
        tv_cancle = 2131297367;
        tv_current_version = 2131297372;
        tv_dun_rect = 2131297389;
        // tv_dynamic_ad_num_N is set to 2131297393 + N for N from 0 to 9; the rule holds only
        // because every suffix is a single digit.
        tv_dynamic_ad_num_0 = 2131297393;
        tv_dynamic_ad_num_1 = 2131297394;
        tv_dynamic_ad_num_2 = 2131297395;
        tv_dynamic_ad_num_3 = 2131297396;
        tv_dynamic_ad_num_4 = 2131297397;
        tv_dynamic_ad_num_5 = 2131297398;
        tv_dynamic_ad_num_6 = 2131297399;
        tv_dynamic_ad_num_7 = 2131297400;
        tv_dynamic_ad_num_8 = 2131297401;
        tv_dynamic_ad_num_9 = 2131297402;
        tv_firmware_update = 2131297411;
        tv_game_sensitivity = 2131297415;
        tv_grip1_rect = 2131297418;
        tv_grip2_rect = 2131297419;
        tv_gun_rect1 = 2131297421;
        tv_gun_rect2 = 2131297422;
        tv_harmony_ver = 2131297426;
        // tv_log takes 2131297442, between the inline tv_link_mouse_point (2131297441) and
        // tv_macro_action (2131297443).
        tv_log = 2131297442;
        tv_muzzle1_rect = 2131297448;
        tv_muzzle2_rect = 2131297449;
        tv_new = 2131297452;
        tv_new_version = 2131297453;
        tv_pa_rect = 2131297471;
        tv_pressgun_force = 2131297474;
        tv_quickSight_rect = 2131297486;
        tv_recognition_gun_content = 2131297489;
        tv_refuse = 2131297491;
        // The four tv_scale_ values, 2131297503 to 2131297506, are consecutive, so no inline name
        // sorts among them.
        tv_scale_exit = 2131297503;
        tv_scale_peijian_action = 2131297504;
        tv_scale_result = 2131297505;
        tv_scale_weapon_action = 2131297506;
        // tv_showTrialVersion takes 2131297514 and the three tv_sight rect names take 2131297516
        // to 2131297518, leaving 2131297515 to the inline tv_show_config.
        tv_showTrialVersion = 2131297514;
        tv_sight1_rect = 2131297516;
        tv_sight2_rect = 2131297517;
        tv_sight_rect = 2131297518;
        tv_update_content = 2131297537;
        tv_version_code = 2131297540;
        // Last assignment and the largest blank-final value, 2131297542; every value set in this
        // block is below the inline tv_waring (2131297543) and the final zero_corner_chip
        // (2131297574).
        tv_view_historyVersion = 2131297542;
    }

    /**
     * 私有构造函数，防止此类被外部实例化。
     */
    private ViewIds() {}
}
