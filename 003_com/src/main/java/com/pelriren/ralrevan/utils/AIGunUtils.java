package com.pelriren.ralrevan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelriren.ralrevan.debug.R;

import app.gameconfig.AppState;
import app.gameconfig.bean.AccessorySelectBean;
import app.gameconfig.bean.AdjustRangeBean;
import app.gameconfig.bean.DynamicRange;
import app.gameconfig.bean.FactorBean;
import app.gameconfig.bean.SightSwitchBean;
import app.gameconfig.bean.WeaponBean;
import app.overlay.AiGunOverlay;
import app.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIGunUtils {
    private static volatile AIGunUtils instance = null;
    private static Context context = null;
    private ArrayList<FactorBean> gestures;
    private ArrayList<FactorBean> sensitivities;
    private ArrayList<SightSwitchBean> adSightRecords;
    private ArrayList<FactorBean> sights;
    private ArrayList<FactorBean> butts;
    private ArrayList<FactorBean> grips;
    private ArrayList<FactorBean> muzzles;

    private static final AccessorySelectBean[] attachmentSlots =
            new AccessorySelectBean[] {new AccessorySelectBean(), new AccessorySelectBean()
            };

    private static AiGunOverlay callback = null;

    public static void setCallback(AiGunOverlay clb) {
        callback = clb;
    }

    private AIGunUtils() {
        AppState.weaponList = null;
        sensitivities = null;
        sights = null;
        butts = null;
        grips = null;
        muzzles = null;
    }

    public static AIGunUtils getInstance(Context mContext) {
        if (instance == null) {
            synchronized (AIGunUtils.class) {
                if (instance == null) {
                    instance = new AIGunUtils();
                }
            }
        }
        context = mContext;
        return instance;
    }

    public static DynamicRange[] getDynamicIntensities(String weapon) {
        if (weapon == null) return null;
        if (AppState.weaponList == null) {
            Logger.error("AIGunUtils", "getWeaponInfo: mWeaponList is null !!!");
            return null;
        } else {
            for (WeaponBean weaponBean : AppState.weaponList) {
                if (weaponBean.getName().equals(weapon)) return weaponBean.getDynamicIntensity();
            }
            return null;
        }
    }

    // ######## 加载配置文件 ########
    public void loadConfig(String cfg) throws JSONException {
        if (cfg == null) {
            Logger.error("AIGunUtils", "cfgParse: cfgStr is null !!!");
            return;
        }
        // 将解析后的数据保存在相应的数据容器中
        JSONObject jsonObject = new JSONObject(cfg);

        Logger.debug("AIGunUtils", "loadAIGunCfgFromLocalFile: JSON parse OK.");

        // 枪械
        WeaponBean wp;
        AppState.weaponList = new ArrayList<>();
        JSONArray arr = jsonObject.getJSONArray("weapons");
        int len = arr.length();
        Logger.debug("AIGunUtils", "cfgParse: weapon length " + arr.length());
        for (int i = 0; i < len; i++) {
            wp = new WeaponBean();
            JSONObject obj = arr.getJSONObject(i);
            wp.setId(obj.getInt("id"));
            wp.setName(obj.getString("name"));
            wp.setCode(obj.getString("showName"));
            wp.setShot(obj.getInt("shot"));
            wp.setSwitchable(obj.getBoolean("switchable"));
            wp.setContinuous(obj.getBoolean("continuous"));
            // 加载强度配置
            wp.setIntensity(obj.getInt("intensity"));
            wp.setSightsOnIntensity(obj.getInt("sightsOnIntensity"));
            wp.setSightsOnIntensity30(obj.getInt("sightsOnIntensity30%"));
            wp.setTips(obj.getString("tips"));

            JSONArray subArr = obj.getJSONArray("sight");
            int subLen = subArr.length();
            int[] arr1 = new int[subLen];
            for (int j = 0; j < subLen; j++) {
                arr1[j] = subArr.getInt(j);
            }
            wp.setSights(arr1);
            wp.setButt(obj.getBoolean("butt"));
            wp.setGrip(obj.getBoolean("grip"));
            wp.setMuzzle(obj.getBoolean("muzzle"));
            if (wp.isButt()) {
                subArr = obj.getJSONArray("butts");
                subLen = subArr.length();
                arr1 = new int[subLen];
                for (int j = 0; j < subLen; j++) {
                    arr1[j] = subArr.getInt(j);
                }
                wp.setButts(arr1);
            }
            if (wp.isGrip()) {
                subArr = obj.getJSONArray("grips");
                subLen = subArr.length();
                arr1 = new int[subLen];
                for (int j = 0; j < subLen; j++) {
                    arr1[j] = subArr.getInt(j);
                }
                wp.setGrips(arr1);
            }
            if (wp.isMuzzle()) {
                subArr = obj.getJSONArray("muzzles");
                subLen = subArr.length();
                arr1 = new int[subLen];
                for (int j = 0; j < subLen; j++) {
                    arr1[j] = subArr.getInt(j);
                }
                wp.setMuzzles(arr1);
            }
            JSONArray dynamicArr = obj.getJSONArray("dynamicIntensity");
            if (dynamicArr.length() > 0) {
                Logger.debug("AIGunUtils", "cfgParse: dynamicArr-> " + dynamicArr.toString());
                DynamicRange[] ranges = new DynamicRange[dynamicArr.length()];
                for (int j = 0, min = dynamicArr.length(); j < min; j++) {
                    ranges[j] = new DynamicRange();
                    ranges[j].time = dynamicArr.getJSONArray(j).getInt(0);
                    ranges[j].rangePercentage = dynamicArr.getJSONArray(j).getInt(1);
                }
                wp.setDynamicIntensity(ranges);
            } else {
                wp.setDynamicIntensity(null);
            }
            AppState.weaponList.add(wp);
        }
        Logger.debug("AIGunUtils", "loadAIGunCfgFromLocalFile: " + AppState.weaponList.get(0).toString());

        // 控制模式系数
        FactorBean stg;
        gestures = new ArrayList<>();
        arr = jsonObject.getJSONArray("gesture");
        len = arr.length();
        Logger.debug("AIGunUtils", "cfgParse: gesture length " + arr.length());
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.getJSONObject(i);
            stg = new FactorBean();
            stg.setId(obj.getInt("id"));
            stg.setName(obj.getString("name"));
            stg.setFactor(BigDecimal.valueOf(obj.getDouble("factor")).floatValue());
            gestures.add(stg);
        }

        // 灵敏度系数
        sensitivities = new ArrayList<>();
        arr = jsonObject.getJSONArray("sensitivities");
        len = arr.length();
        Logger.debug("AIGunUtils", "cfgParse: sensitivity length " + arr.length());
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.getJSONObject(i);
            stg = new FactorBean();
            stg.setId(obj.getInt("id"));
            stg.setName(obj.getString("name"));
            stg.setFactor(BigDecimal.valueOf(obj.getDouble("factor")).floatValue());
            sensitivities.add(stg);
        }

        // 瞄准镜系数
        sights = new ArrayList<>();
        arr = jsonObject.getJSONArray("sights");
        len = arr.length();
        Logger.debug("AIGunUtils", "cfgParse: sights length " + arr.length());
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.getJSONObject(i);
            stg = new FactorBean();
            stg.setId(obj.getInt("id"));
            stg.setName(obj.getString("name"));
            stg.setFactor(BigDecimal.valueOf(obj.getDouble("factor")).floatValue());
            sights.add(stg);
        }

        // 枪托系数
        butts = new ArrayList<>();
        arr = jsonObject.getJSONArray("butts");
        len = arr.length();
        Logger.debug("AIGunUtils", "cfgParse: butts length " + arr.length());
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.getJSONObject(i);
            stg = new FactorBean();
            stg.setId(obj.getInt("id"));
            stg.setName(obj.getString("name"));
            stg.setFactor(BigDecimal.valueOf(obj.getDouble("factor")).floatValue());
            butts.add(stg);
        }

        // 握把系数
        grips = new ArrayList<>();
        arr = jsonObject.getJSONArray("grips");
        len = arr.length();
        Logger.debug("AIGunUtils", "cfgParse: grips length " + arr.length());
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.getJSONObject(i);
            stg = new FactorBean();
            stg.setId(obj.getInt("id"));
            stg.setName(obj.getString("name"));
            stg.setFactor(BigDecimal.valueOf(obj.getDouble("factor")).floatValue());
            grips.add(stg);
        }

        // 枪口系数
        muzzles = new ArrayList<>();
        arr = jsonObject.getJSONArray("muzzles");
        len = arr.length();
        Logger.debug("AIGunUtils", "cfgParse: muzzles length " + arr.length());
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.getJSONObject(i);
            stg = new FactorBean();
            stg.setId(obj.getInt("id"));
            stg.setName(obj.getString("name"));
            stg.setFactor(BigDecimal.valueOf(obj.getDouble("factor")).floatValue());
            muzzles.add(stg);
        }
    }

    private WeaponBean findWeaponInfo(String weapon) {
        if (AppState.weaponList == null) {
            Logger.error("AIGunUtils", "getWeaponInfo: mWeaponList is null !!!");
            return null;
        } else {
            for (WeaponBean weaponBean : AppState.weaponList) {
                if (weaponBean.getName().equals(weapon)) return weaponBean;
            }
            return null;
        }
    }

    private FactorBean findItemById(ArrayList<FactorBean> arr, int id) {
        for (FactorBean factor : arr) {
            if (id == factor.getId()) return factor;
        }
        return null;
    }

    private float getFactorById(ArrayList<FactorBean> arr, int id) {
        for (FactorBean factor : arr) {
            if (id == factor.getId()) return factor.getFactor();
        }
        return 1.0f;
    }

    private float getFactorByName(ArrayList<FactorBean> arr, String name) {
        for (FactorBean factor : arr) {
            if (name.equals(factor.getName())) return factor.getFactor();
        }
        return 1.0f;
    }

    // ######## 获取配件配置及参数 ########
    public void parsePeijian(String cfg) {
        // "weapon0": "cwl_czwb_zsqt","weapon1": "cwl_bjswb_zsqt"
        try {
            JSONObject js = new JSONObject(cfg);
            String wpPj1 = js.getString("weapon0");
            String wpPj2 = js.getString("weapon1");
            String[] list = wpPj1.split("_");
            AccessorySelectBean psb = attachmentSlots[0];
            psb.setMuzzle(-1);
            if (list[0].contains("xyinq")) psb.setMuzzle(2);
            else if (list[0].contains("xyanq")) psb.setMuzzle(1);
            else if (list[0].contains("bcq")) psb.setMuzzle(0);
            psb.setGrip(-1);
            if (list[1].equals("zjqwb")) psb.setGrip(0);
            else if (list[1].equals("czwb")) psb.setGrip(1);
            else if (list[1].equals("qxwb")) psb.setGrip(2);
            else if (list[1].equals("bjswb")) psb.setGrip(3);
            else if (list[1].equals("mzwb")) psb.setGrip(4);
            psb.setButt(-1);
            if (list[2].equals("zsqt")) psb.setButt(0);
            else if (list[2].equals("tsb")) psb.setButt(1);
            else if (list[2].equals("qt")) psb.setButt(2);

            list = wpPj2.split("_");
            psb = attachmentSlots[1];
            psb.setMuzzle(-1);
            if (list[0].contains("xyinq")) psb.setMuzzle(2);
            else if (list[0].contains("xyanq")) psb.setMuzzle(1);
            else if (list[0].contains("bcq")) psb.setMuzzle(0);
            psb.setGrip(-1);
            if (list[1].equals("zjqwb")) psb.setGrip(0);
            else if (list[1].equals("czwb")) psb.setGrip(1);
            else if (list[1].equals("qxwb")) psb.setGrip(2);
            else if (list[1].equals("bjswb")) psb.setGrip(3);
            else if (list[1].equals("mzwb")) psb.setGrip(4);
            psb.setButt(-1);
            if (list[2].equals("zsqt")) psb.setButt(0);
            else if (list[2].equals("tsb")) psb.setButt(1);
            else if (list[2].equals("qt")) psb.setButt(2);
        } catch (JSONException ex) {
            Logger.error("AIGunUtils", "parsePeijian: JSONException, msg-> " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void resetPeijian() {
        AccessorySelectBean psb = attachmentSlots[0];
        psb.setButt(-1);
        psb.setGrip(-1);
        psb.setMuzzle(-1);
        psb.setSight(-1);
        psb = attachmentSlots[1];
        psb.setButt(-1);
        psb.setGrip(-1);
        psb.setMuzzle(-1);
        psb.setSight(-1);
    }

    public ArrayList<FactorBean> getButtList(String weapon) {
        if (weapon == null) return null;
        Logger.debug("AIGunUtils", "getButtList: weapon-> " + weapon);
        int[] ids = null;
        ArrayList<FactorBean> list = new ArrayList<>();
        FactorBean factorBean = new FactorBean();
        factorBean.setId(-1);
        factorBean.setFactor(1.0f);
        factorBean.setName(context.getString(R.string.none));
        list.add(factorBean);
        for (WeaponBean wp : AppState.weaponList) {
            if (weapon.equals(wp.getName())) {
                ids = wp.getButts();
                break;
            }
        }
        if (ids != null) {
            for (int id : ids) {
                FactorBean item = findItemById(butts, id);
                if (item != null) list.add(item);
            }
        } else Logger.debug("AIGunUtils", "getButtList: int arr is null !!!");
        Logger.debug("AIGunUtils", "getButtList: size = " + list.size());
        return list;
    }

    public ArrayList<FactorBean> getGripList(String weapon) {
        if (weapon == null) return null;
        Logger.debug("AIGunUtils", "getGripList: weapon-> " + weapon);
        int[] ids = null;
        ArrayList<FactorBean> list = new ArrayList<>();
        FactorBean factorBean = new FactorBean();
        factorBean.setId(-1);
        factorBean.setFactor(1.0f);
        factorBean.setName(context.getString(R.string.none));
        list.add(factorBean);
        for (WeaponBean wp : AppState.weaponList) {
            if (weapon.equals(wp.getName())) {
                ids = wp.getGrips();
                break;
            }
        }
        if (ids != null) {
            for (int id : ids) {
                FactorBean item = findItemById(grips, id);
                if (item != null) list.add(item);
            }
        } else Logger.debug("AIGunUtils", "getGripList: int arr is null !!!");
        Logger.debug("AIGunUtils", "getGripList: size = " + list.size());
        return list;
    }

    public ArrayList<FactorBean> getMuzzleList(String weapon) {
        if (weapon == null) return null;
        Logger.debug("AIGunUtils", "getMuzzleList: weapon-> " + weapon + ".");
        int[] ids = null;
        ArrayList<FactorBean> list = new ArrayList<>();
        FactorBean factorBean = new FactorBean();
        factorBean.setId(-1);
        factorBean.setFactor(1.0f);
        factorBean.setName(context.getString(R.string.none));
        list.add(factorBean);
        for (WeaponBean wp : AppState.weaponList) {
            if (weapon.equals(wp.getName())) {
                ids = wp.getMuzzles();
                break;
            }
        }
        if (ids != null) {
            for (int id : ids) {
                FactorBean item = findItemById(muzzles, id);
                if (item != null) list.add(item);
            }
        } else Logger.debug("AIGunUtils", "getMuzzleList: int arr is null !!!");
        Logger.debug("AIGunUtils", "getMuzzleList: size = " + list.size());
        return list;
    }

    public ArrayList<FactorBean> getSightList() {
        ArrayList<FactorBean> list = new ArrayList<>();
        FactorBean factorBean = new FactorBean();
        factorBean.setId(-1);
        factorBean.setFactor(1.0f);
        factorBean.setName(context.getString(R.string.none));
        list.add(factorBean);
        if (sights != null) list.addAll(sights);
        return list;
    }

    public AccessorySelectBean[] getPeijianStates() {
        return attachmentSlots;
    }

    private float getPeijianFactor() {
        float factor = 1.0f;
        AccessorySelectBean psp;
        if (AppState.loadState >= 0 && AppState.loadState <= 1) {
            psp = attachmentSlots[AppState.loadState];
            if (psp.getMuzzle() >= 0) factor *= getFactorById(muzzles, psp.getMuzzle());
            if (psp.getGrip() >= 0) factor *= getFactorById(grips, psp.getGrip());
            if (psp.getButt() >= 0) factor *= getFactorById(butts, psp.getButt());
            Logger.debug("AIGunUtils", "getIdentifyPeijianFactor: factor = " + factor);
        }
        return factor;
    }

    // ######## 创建配置Key ########
    public String buildCfgKey(String game, int mode, int position, int pnc, int memIdx) {
        String key = "";
        if (TextUtils.isEmpty(game)) return key;
        switch (memIdx) {
            case 0:
                key = game + "_" + 0 + "_" + pnc;
                break;
            case 1:
            case 2:
                key = game + "_" + 1 + "_" + pnc;
                break;
            case 3:
                key = game + "_" +
                        mode +
                        "_" +
                        position +
                        "_" +
                        pnc;
                break;
            case 4:
                // 附加当前配件组合：枪口-握把-枪托
                AccessorySelectBean psb = attachmentSlots[AppState.loadState];
                String str = (psb.getMuzzle() + 1) + "-" +
                        (psb.getGrip() + 1) + "-" +
                        (psb.getButt() + 1);
                key = game + "_" +
                        mode +
                        "_" +
                        position +
                        "_" +
                        pnc +
                        "_" +
                        str;
                break;
        }
        return key;
    }

    private float getSightsFactor(int sights) {
        float factor;
        if (sights == 1) {
            factor = getFactorById(this.sights, 0);
        } else {
            factor = getFactorByName(this.sights, sights + "倍镜");
        }
        Logger.debug("AIGunUtils", "getSightsFactor: sights = " + sights + ", factor = " + factor);
        return factor;
    }

    public int getBaseIntensity(String weapon, boolean igs, int shot) {
        Logger.debug("AIGunUtils", "getBaseIntensity: weapon-> " + weapon + ", sensitivity = " + shot);

        if (BaseTools.isInAppListJ(weapon)
                && !AppState.flagZ0) {
            Logger.error("AIGunUtils", "getBaseIntensity: Single-shot weapon.");
            return 0;
        }

        WeaponBean wp = findWeaponInfo(weapon);
        if (wp == null) {
            Logger.error("AIGunUtils", "getBaseIntensity: Con not find weapon info !!! weapon-> " + weapon);
            return 0;
        }

        int intensity;
        if (!igs) {
            intensity = wp.getIntensity();
        } else {
            if (shot == 0) {
                intensity = wp.getSightsOnIntensity30();
            } else intensity = wp.getSightsOnIntensity();
        }
        Logger.debug("AIGunUtils", "getBaseIntensity: intensity = " + intensity);
        return intensity;
    }

    public int getIntensity(String weapon,
                            int mode,
                            int sights,
                            float adjust,
                            int shot,
                            float factor) {
        Logger.debug("AIGunUtils", "getIntensity: weapon-> " + weapon
                + ", gesture-> " + mode
                + ", sights-> " + sights
                + ", adjustValue = " + adjust
                + ", sensitivity = " + shot
                + ", peijianFactor = " + factor);

        if (BaseTools.isInAppListJ(weapon)
                && !AppState.flagZ0) {
            Logger.error("AIGunUtils", "getIntensity: Single-shot weapon.");
            return 0;
        }

        WeaponBean wp = findWeaponInfo(weapon);
        if (wp == null) {
            Logger.error("AIGunUtils", "getIntensity: Con not find weapon info !!! weapon-> " + weapon);
            return 0;
        }

        int intensity;
        float ft = 1.0f;
        if (sights == 0) {
            intensity = wp.getIntensity();
        } else {
            if (shot == 0) {
                intensity = wp.getSightsOnIntensity30();
            } else {
                intensity = wp.getSightsOnIntensity();
                if (AppState.flagB0)
                    ft *= getSightsFactor(sights);
            }

            Logger.debug("AIGunUtils", "getIntensity: sights factor " + ft);
        }

        Logger.debug("AIGunUtils", "getIntensity: Base intensity " + intensity);

        // 控制模式修正系数
        float gestureFactorValue = getFactorById(gestures, mode);
        Logger.debug("AIGunUtils", "getIntensity: sights gestureFactor " + gestureFactorValue);

        ft *= gestureFactorValue;

        if (AppState.flagC0) {
            // 配件修正系数
            float peijian = getPeijianFactor();
            Logger.debug("AIGunUtils", "getIntensity: peijianFactor " + peijian);

            ft *= peijian;

            Logger.debug("AIGunUtils", "getIntensity: Total factor = " + ft);
        }

        // 最终输出强度
        int intstg = Math.round((intensity + adjust) * ft);
        Logger.debug("AIGunUtils", "getIntensity: Final intensity = " + intstg);

        return intstg;
    }

    public float getTotalFactor(int sights) {
        // 控制模式修正系数
        float factor = 1.0f;
        float gestureFactorValue = getFactorById(gestures, AppState.selectedIndex);
        factor *= gestureFactorValue;
        // 配件修正系数
        float peijianFactor = getPeijianFactor();
        factor *= peijianFactor;
        if (AppState.isRunning && sights == 1) {
            int defaultSights = BaseTools.getCurrentKeyValue();
            if (defaultSights == 0) defaultSights = 1;
            int curSights = getCurAdSights(AppState.dataDir, defaultSights);
            if (curSights == 0) curSights = defaultSights;
            factor *= getSightsFactor(curSights);
        }

        return factor;
    }

    public void setCurAdSights(String weapon, int key, int adSights) {
        if (adSightRecords == null) adSightRecords = new ArrayList<>();
        Logger.debug("AIGunUtils", "setCurAdSights: weapon-> " + weapon + ", curSights-> " + key + ", adSights-> " + adSights);
        SightSwitchBean ssb = null;
        for (SightSwitchBean record : adSightRecords) {
            if (record.getWeapon().equals(weapon)) {
                ssb = record;
                break;
            }
        }

        if (ssb != null) {
            Logger.debug("AIGunUtils", "setCurAdSights: The weapon adjust sights record exist.");
            if (key == 6) ssb.setAdSights6(adSights);
            else if (key == 8) ssb.setAdSights8(adSights);
        } else {
            Logger.debug("AIGunUtils", "setCurAdSights: The weapon adjust sights record not exist, Now to insert.");
            ssb = new SightSwitchBean();
            ssb.setWeapon(weapon);
            if (key == 6) ssb.setAdSights6(adSights);
            else if (key == 8) ssb.setAdSights8(adSights);
            adSightRecords.add(ssb);
        }
    }

    public int getCurAdSights(String selWeapon, int curSights) {
        int ret = curSights;
        if (adSightRecords == null || adSightRecords.size() <= 0) return ret;
        for (SightSwitchBean record : adSightRecords) {
            if (record.getWeapon().equals(selWeapon)) {
                if (curSights == 6) {
                    if (record.getAdSights6() > 0) {
                        ret = record.getAdSights6();
                    }
                } else if (curSights == 8) {
                    if (record.getAdSights8() > 0) {
                        ret = record.getAdSights8();
                    }
                }
                break;
            }
        }

        Logger.debug("AIGunUtils", "getCurAdSights: weapon-> " + selWeapon + ", curSights-> " + curSights + ", adSights-> " + ret);
        return ret;
    }

    public String getShowName(String weapon) {
        if (weapon == null) return weapon;
        WeaponBean wp = findWeaponInfo(weapon);
        if (wp != null) return wp.getCode();
        else return weapon;
    }

    public int getFireMode(int mode, int shot) {
        if (AppState.loadState == 0 || AppState.loadState == 1) {
            AccessorySelectBean psb = attachmentSlots[AppState.loadState];
            if (psb.getButt() >= 0 || psb.getGrip() >= 0 || psb.getMuzzle() >= 0 || psb.getSight() >= 0)
                return 4;
        }

        if (AppState.isRunning) {
            if (AppState.selectedIndex == 0 && mode < 2) {
                if (shot == 0) return 1;
                else return 2;
            } else return 3;
        } else {
            if (AppState.selectedIndex == 0)
                return 0;
            else return 3;
        }
    }

    public float getAdRangeByTag(ArrayList<AdjustRangeBean> tpList, String tag) {
        float range = 0.0f;
        if (tpList == null || tpList.size() <= 0 || tag == null) return range;
        Logger.debug("AIGunUtils", "getAdRangeByTag: tag-> " + tag);
        for (AdjustRangeBean arb : tpList) {
            if (arb.getName().equals(tag)) {
                range = arb.getRange();
                Logger.debug("AIGunUtils", "getAdRangeByTag: key match ok, range = " + range);
                break;
            }
        }

        return range;
    }
}
