package com.prirario.utils.bean;

import com.cutils.utils.CUtils;
import com.prirario.utils.LanguageEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Holds the attachment table and the per-gun list. BeantoHashMap turns them into one PressGunForce
 * per gun name.
 */
public class PressGunForceBean {

    /**
     * Each attachment is a comma-separated list of key:value pairs. Labels must not contain ',' or
     * ':', and force_param must parse as an int. For example, buchangqi yields force_param -2 and
     * the label "补偿器" (or "Compensator" outside zh-CN).
     */
    public String none = "zh:无,en:none,force_param:0";
    public String buchangqi = "zh:补偿器,en:Compensator,force_param:-2";
    public String xiaoyinqi = "zh:消音器,en:Silencer,force_param:0";
    public String xiaoyanqi = "zh:消焰器,en:Flame arrester,force_param:-3";
    public String zhijiaoqianwoba = "zh:直角前握把,en:Right angle front grip,force_param:0";
    public String chuizhiwoba = "zh:垂直握把,en:Vertical grip,force_param:-4";
    public String muzhiwoba = "zh:拇指握把,en:Thumb grip,force_param:-2";
    public String banjieshiwoba = "zh:半截式握把,en:Half grip,force_param:-2";
    public String qingxingwoba = "zh:轻型握把,en:Lightweight grip,force_param:-3";
    public String jiguangmiaozhunqi = "zh:激光瞄准器,en:Laser sight,force_param:-2";
    public String zhanshuqiangtuo = "zh:战术枪托,en:Tactical Stock,force_param:-2";
    public String qiangtuo = "zh:枪托,en:Buttstock,force_param:-2";
    public String tuosaiban = "zh:托腮板,en:Cheek support,force_param:-8";
    public ArrayList<GunListBean> gun_list = new ArrayList<>();

    public String getNone() {
        return none;
    }

    public void setNone(String none) {
        this.none = none;
    }

    public String getBuchangqi() {
        return buchangqi;
    }

    public void setBuchangqi(String buchangqi) {
        this.buchangqi = buchangqi;
    }

    public String getXiaoyinqi() {
        return xiaoyinqi;
    }

    public void setXiaoyinqi(String xiaoyinqi) {
        this.xiaoyinqi = xiaoyinqi;
    }

    public String getXiaoyanqi() {
        return xiaoyanqi;
    }

    public void setXiaoyanqi(String xiaoyanqi) {
        this.xiaoyanqi = xiaoyanqi;
    }

    public String getZhijiaoqianwoba() {
        return zhijiaoqianwoba;
    }

    public void setZhijiaoqianwoba(String zhijiaoqianwoba) {
        this.zhijiaoqianwoba = zhijiaoqianwoba;
    }

    public String getChuizhiwoba() {
        return chuizhiwoba;
    }

    public void setChuizhiwoba(String chuizhiwoba) {
        this.chuizhiwoba = chuizhiwoba;
    }

    public String getMuzhiwoba() {
        return muzhiwoba;
    }

    public void setMuzhiwoba(String muzhiwoba) {
        this.muzhiwoba = muzhiwoba;
    }

    public String getBanjieshiwoba() {
        return banjieshiwoba;
    }

    public void setBanjieshiwoba(String banjieshiwoba) {
        this.banjieshiwoba = banjieshiwoba;
    }

    public String getQingxingwoba() {
        return qingxingwoba;
    }

    public void setQingxingwoba(String qingxingwoba) {
        this.qingxingwoba = qingxingwoba;
    }

    public String getJiguangmiaozhunqi() {
        return jiguangmiaozhunqi;
    }

    public void setJiguangmiaozhunqi(String jiguangmiaozhunqi) {
        this.jiguangmiaozhunqi = jiguangmiaozhunqi;
    }

    public String getZhanshuqiangtuo() {
        return zhanshuqiangtuo;
    }

    public void setZhanshuqiangtuo(String zhanshuqiangtuo) {
        this.zhanshuqiangtuo = zhanshuqiangtuo;
    }


    public ArrayList<GunListBean> getGun_list() {
        return gun_list;
    }

    /**
     * Appends to the existing list instead of replacing it, so calling it twice keeps both
     * batches. A null argument throws NullPointerException from addAll.
     */
    public void setGun_list(List<GunListBean> gun_list) {
        this.gun_list.addAll(gun_list);
    }

    /**
     * Non-static inner class, so every instance needs an enclosing PressGunForceBean and keeps a
     * reference to it.
     */
    public class PressGunForcePeiJian {
        public String name = "";
        public int force_param = 0;
    }

    /**
     * Result for one gun. Each support vector holds the "none" entry first and then the
     * attachments listed for that gun, in list order.
     */
    public class PressGunForce {
        public int zhan_press_gun_force = 0;
        public int dun_press_gun_force = 0;
        public int pa_press_gun_force = 0;
        public Vector<PressGunForcePeiJian> supportqiangkou = new Vector<PressGunForcePeiJian>();
        public Vector<PressGunForcePeiJian> supportwoba = new Vector<PressGunForcePeiJian>();
        public Vector<PressGunForcePeiJian> supportqiangtuo = new Vector<PressGunForcePeiJian>();
    }

    /**
     * Builds a new map on every call and leaves gun_list unchanged. An empty gun_list returns an
     * empty map. Every attachment string is parsed before the gun loop, so a malformed one throws
     * before any gun is added.
     */
    public HashMap<String, PressGunForce> BeantoHashMap() {
        HashMap<String, PressGunForce> PressGunForceHashMap = new HashMap<String, PressGunForce>();

        // Locale is read once per call, so a language change takes effect only on the next call.
        String country = LanguageEnvironment.getCountry();
        String language = LanguageEnvironment.getLanguage();
        //枪口
        String[] none_split_parent = none.split(",");
        // The "none" entry always gets force_param 0, whatever its string says.
        PressGunForcePeiJian none_pa = new PressGunForcePeiJian();
        for (String i : none_split_parent) {
            // An entry without ':' makes child[1] throw ArrayIndexOutOfBoundsException, both for
            // labels and for force_param.
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                none_pa.force_param = 0;
            } else if (none_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    // Once name is non-empty, later label pairs are skipped: zh-CN takes the zh
                    // label, any other locale the en label.
                    none_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    none_pa.name = child[1];
                }
            }
        }

        String[] buchangqi_split_parent = buchangqi.split(",");
        PressGunForcePeiJian buchangqi_pa = new PressGunForcePeiJian();
        for (String i : buchangqi_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                // parseInt accepts a leading sign, so "-2" gives -2. Surrounding spaces or an
                // empty value throw NumberFormatException.
                buchangqi_pa.force_param = Integer.parseInt(child[1]);
            } else if (buchangqi_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    buchangqi_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    buchangqi_pa.name = child[1];
                }
            }
        }

        String[] xiaoyinqi_split_parent = xiaoyinqi.split(",");
        PressGunForcePeiJian xiaoyinqi_pa = new PressGunForcePeiJian();
        for (String i : xiaoyinqi_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                xiaoyinqi_pa.force_param = Integer.parseInt(child[1]);
            } else if (xiaoyinqi_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    xiaoyinqi_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    xiaoyinqi_pa.name = child[1];
                }
            }
        }

        String[] xiaoyanqi_split_parent = xiaoyanqi.split(",");
        PressGunForcePeiJian xiaoyanqi_pa = new PressGunForcePeiJian();
        for (String i : xiaoyanqi_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                xiaoyanqi_pa.force_param = Integer.parseInt(child[1]);
            } else if (xiaoyanqi_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    xiaoyanqi_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    xiaoyanqi_pa.name = child[1];
                }
            }
        }

        //握把
        String[] zhijiaoqianwoba_split_parent = zhijiaoqianwoba.split(",");
        // Grips and jiguangmiaozhunqi all go into the same supportwoba group further down.
        PressGunForcePeiJian zhijiaoqianwoba_pa = new PressGunForcePeiJian();
        for (String i : zhijiaoqianwoba_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                zhijiaoqianwoba_pa.force_param = Integer.parseInt(child[1]);
            } else if (zhijiaoqianwoba_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    zhijiaoqianwoba_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    zhijiaoqianwoba_pa.name = child[1];
                }
            }
        }

        String[] chuizhiwoba_split_parent = chuizhiwoba.split(",");
        PressGunForcePeiJian chuizhiwoba_pa = new PressGunForcePeiJian();
        for (String i : chuizhiwoba_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                chuizhiwoba_pa.force_param = Integer.parseInt(child[1]);
            } else if (chuizhiwoba_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    chuizhiwoba_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    chuizhiwoba_pa.name = child[1];
                }
            }
        }

        String[] muzhiwoba_split_parent = muzhiwoba.split(",");
        PressGunForcePeiJian muzhiwoba_pa = new PressGunForcePeiJian();
        for (String i : muzhiwoba_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                muzhiwoba_pa.force_param = Integer.parseInt(child[1]);
            } else if (muzhiwoba_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    muzhiwoba_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    muzhiwoba_pa.name = child[1];
                }
            }
        }

        String[] banjieshi_split_parent = banjieshiwoba.split(",");
        PressGunForcePeiJian banjieshi_pa = new PressGunForcePeiJian();
        for (String i : banjieshi_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                banjieshi_pa.force_param = Integer.parseInt(child[1]);
            } else if (banjieshi_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    banjieshi_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    banjieshi_pa.name = child[1];
                }
            }
        }

        String[] qingxingwoba_split_parent = qingxingwoba.split(",");
        PressGunForcePeiJian qingxingwoba_pa = new PressGunForcePeiJian();
        for (String i : qingxingwoba_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                qingxingwoba_pa.force_param = Integer.parseInt(child[1]);
            } else if (qingxingwoba_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    qingxingwoba_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    qingxingwoba_pa.name = child[1];
                }
            }
        }

        String[] jiguang_split_parent = jiguangmiaozhunqi.split(",");
        PressGunForcePeiJian jiguang_pa = new PressGunForcePeiJian();
        for (String i : jiguang_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                jiguang_pa.force_param = Integer.parseInt(child[1]);
            } else if (jiguang_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    jiguang_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    jiguang_pa.name = child[1];
                }
            }
        }

        //枪托
        String[] zhanshuqiangtuo_split_parent = zhanshuqiangtuo.split(",");
        // These three entries feed supportqiangtuo only.
        PressGunForcePeiJian zhanshuqiangtuo_pa = new PressGunForcePeiJian();
        for (String i : zhanshuqiangtuo_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                zhanshuqiangtuo_pa.force_param = Integer.parseInt(child[1]);
            } else if (zhanshuqiangtuo_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    zhanshuqiangtuo_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    zhanshuqiangtuo_pa.name = child[1];
                }
            }
        }

        String[] qiangtuo_split_parent = qiangtuo.split(",");
        PressGunForcePeiJian qiangtuo_pa = new PressGunForcePeiJian();
        for (String i : qiangtuo_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                qiangtuo_pa.force_param = Integer.parseInt(child[1]);
            } else if (qiangtuo_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    qiangtuo_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    qiangtuo_pa.name = child[1];
                }
            }
        }
        // The field is tuosaiban, but the list key that selects this entry is also "tuosaiban".
        String[] tuosaibantuo_split_parent = tuosaiban.split(",");
        PressGunForcePeiJian tuosaibantuo_pa = new PressGunForcePeiJian();
        for (String i : tuosaibantuo_split_parent) {
            String[] child = i.split(":");
            if (child[0].equals("force_param")) {
                tuosaibantuo_pa.force_param = Integer.parseInt(child[1]);
            } else if (tuosaibantuo_pa.name.equals("")) {
                // 首先要进行语言环境匹配，如果匹配不上，则首先按照中国人来显示中文，如果找不到中文再按照英文来显示
                if ((CUtils.strcmp(language, "zh") && CUtils.strcmp(country, "CN") && CUtils.strcmp(child[0], "zh"))) {
                    tuosaibantuo_pa.name = child[1];
                } else if (CUtils.strcmp(child[0], "en")) {
                    tuosaibantuo_pa.name = child[1];
                }
            }
        }
        // The entry objects built above are shared across every gun. Changing one entry's name or
        // force_param later changes it for all guns that list it.
        for (GunListBean gunlist : gun_list) {
            // The three force values are copied as-is, with no range check.
            PressGunForce pa = new PressGunForce();
            pa.zhan_press_gun_force = gunlist.zhan_press_gun_force;
            pa.dun_press_gun_force = gunlist.dun_press_gun_force;
            pa.pa_press_gun_force = gunlist.pa_press_gun_force;
            // "none" is always at index 0, even when qiangkou is null or empty.
            pa.supportqiangkou.add(none_pa);
            if (gunlist.qiangkou != null) {
                // The list uses ';' separators. Unknown names and case mismatches are ignored, and
                // an empty string adds nothing. A name listed twice is added twice.
                String[] qiangkoulist_split_parent = gunlist.qiangkou.split(";");
                for (String i : qiangkoulist_split_parent) {
                    switch (i) {
                        case "buchangqi":
                            pa.supportqiangkou.add(buchangqi_pa);
                            break;
                        case "xiaoyinqi":
                            pa.supportqiangkou.add(xiaoyinqi_pa);
                            break;
                        case "xiaoyanqi":
                            pa.supportqiangkou.add(xiaoyanqi_pa);
                            break;
                    }
                }
            }
            // Same shared none_pa instance as in supportqiangkou.
            pa.supportwoba.add(none_pa);
            if (gunlist.woba != null) {
                // Only the six grip-group names match here. A muzzle name in this list is ignored.
                String[] wobalist_split_parent = gunlist.woba.split(";");
                for (String i : wobalist_split_parent) {
                    switch (i) {
                        case "zhijiaoqianwoba":
                            pa.supportwoba.add(zhijiaoqianwoba_pa);
                            break;
                        case "chuizhiwoba":
                            pa.supportwoba.add(chuizhiwoba_pa);
                            break;
                        case "muzhiwoba":
                            pa.supportwoba.add(muzhiwoba_pa);
                            break;
                        case "banjieshiwoba":
                            pa.supportwoba.add(banjieshi_pa);
                            break;
                        case "qingxingwoba":
                            pa.supportwoba.add(qingxingwoba_pa);
                            break;
                        case "jiguangmiaozhunqi":
                            pa.supportwoba.add(jiguang_pa);
                            break;
                    }
                }
            }
            pa.supportqiangtuo.add(none_pa);
            if (gunlist.qiangtuo != null) {
                // Only zhanshuqiangtuo, qiangtuo and tuosaiban match. Anything else is dropped
                // without error.
                String[] qiangtuolist_split_parent = gunlist.qiangtuo.split(";");
                for (String i : qiangtuolist_split_parent) {
                    switch (i) {
                        case "zhanshuqiangtuo":
                            pa.supportqiangtuo.add(zhanshuqiangtuo_pa);
                            break;
                        case "qiangtuo":
                            pa.supportqiangtuo.add(qiangtuo_pa);
                            break;
                        case "tuosaiban":
                            pa.supportqiangtuo.add(tuosaibantuo_pa);
                            break;
                    }
                }
            }
            // A repeated gun_name replaces the earlier entry, so the last one in gun_list wins. A
            // null gun_name is stored under the null key.
            PressGunForceHashMap.put(gunlist.gun_name, pa);
        }
        return PressGunForceHashMap;
    }

    /**
     * One gun as supplied in gun_list. The three attachment lists default to "" and are also
     * null-checked, so a missing list leaves only "none" in that group.
     */
    public class GunListBean {
        public String gun_name;
        public int zhan_press_gun_force = 0;
        public int dun_press_gun_force = 0;
        public int pa_press_gun_force = 0;
        /**
         * ';'-separated names from buchangqi, xiaoyinqi and xiaoyanqi.
         */
        public String qiangkou = "";
        /**
         * ';'-separated grip-group names, including jiguangmiaozhunqi.
         */
        public String woba = "";
        public String qiangtuo = "";

        public int getZhan_press_gun_force() {
            return zhan_press_gun_force;
        }

        public void setZhan_press_gun_force(int zhan_press_gun_force) {
            this.zhan_press_gun_force = zhan_press_gun_force;
        }

        public int getDun_press_gun_force() {
            return dun_press_gun_force;
        }

        public void setDun_press_gun_force(int dun_press_gun_force) {
            this.dun_press_gun_force = dun_press_gun_force;
        }

        public int getPa_press_gun_force() {
            return pa_press_gun_force;
        }

        public void setPa_press_gun_force(int pa_press_gun_force) {
            this.pa_press_gun_force = pa_press_gun_force;
        }

        public String getGun_name() {
            return gun_name;
        }

        public void setGun_name(String gun_name) {
            this.gun_name = gun_name;
        }

        public String getQiangkou() {
            return qiangkou;
        }

        public void setQiangkou(String qiangkou) {
            this.qiangkou = qiangkou;
        }

        public String getWoba() {
            return woba;
        }

        public void setWoba(String woba) {
            this.woba = woba;
        }

        public String getQiangtuo() {
            return qiangtuo;
        }

        public void setQiangtuo(String qiangtuo) {
            this.qiangtuo = qiangtuo;
        }
    }

}
