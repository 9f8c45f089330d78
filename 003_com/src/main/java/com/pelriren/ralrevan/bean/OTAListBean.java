/*
 * Holds the OTA index from AliyunOSSApi's release and trial-version endpoints: two integer version
 * lists and a list of OtaBean entries. The constructor creates all three lists empty, and each
 * setter appends instead of replacing and skips null. Through these methods a list is therefore
 * never null, and repeated calls accumulate: setVersion_list([3, 4]) then setVersion_list([5])
 * gives [3, 4, 5].
 */
package com.pelriren.ralrevan.bean;

import java.util.ArrayList;
import java.util.List;

public class OTAListBean {

    private ArrayList<Integer> version_list;
    private ArrayList<Integer> unsupported_version_list;
    private ArrayList<OtaBean> ota_list;

    public OTAListBean() {
        this.version_list = new ArrayList<>();
        this.unsupported_version_list = new ArrayList<>();
        this.ota_list = new ArrayList<>();
    }

    /**
     * Getters hand out the live lists, so a caller that edits one changes this bean.
     */
    public ArrayList<OtaBean> getOta_list() {
        return ota_list;
    }

    public ArrayList<Integer> getUnsupported_version_list() {
        return unsupported_version_list;
    }

    public ArrayList<Integer> getVersion_list() {
        return version_list;
    }

    /**
     * Duplicates are kept; nothing checks new entries against those already present.
     */
    public void setOta_list(List<OtaBean> ota_list) {
        if (ota_list == null)
            return;
        this.ota_list.addAll(ota_list);
    }

    public void setUnsupported_version_list(List<Integer> unsupported_version_list) {
        if (unsupported_version_list == null)
            return;
        this.unsupported_version_list.addAll(unsupported_version_list);
    }

    public void setVersion_list(List<Integer> version_list) {
        if (version_list == null)
            return;
        this.version_list.addAll(version_list);
    }

    /**
     * Lists print through ArrayList.toString, e.g. version_list=[3, 4].
     */
    @Override
    public String toString() {
        return "OTAListBean{" +
                "version_list=" + version_list +
                ", unsupported_version_list=" + unsupported_version_list +
                ", ota_list=" + ota_list +
                '}';
    }

    /**
     * One list entry: an int version and five strings, OTA_A, OTA_B, mcu_bin, journal_cn and
     * journal_en, stored as given with no checks.
     */
    public static class OtaBean {
        private int version;
        private String OTA_A;
        private String OTA_B;
        private String mcu_bin;
        private String journal_cn;
        private String journal_en;

        public String getJournal_cn() {
            return journal_cn;
        }

        public String getJournal_en() {
            return journal_en;
        }

        public String getMcu_bin() {
            return mcu_bin;
        }

        public String getOTA_A() {
            return OTA_A;
        }

        public String getOTA_B() {
            return OTA_B;
        }

        /**
         * version is 0 when the JSON omits it.
         */
        public int getVersion() {
            return version;
        }

        public void setJournal_cn(String journal_cn) {
            this.journal_cn = journal_cn;
        }

        public void setJournal_en(String journal_en) {
            this.journal_en = journal_en;
        }

        public void setMcu_bin(String mcu_bin) {
            this.mcu_bin = mcu_bin;
        }

        public void setOTA_A(String OTA_A) {
            this.OTA_A = OTA_A;
        }

        public void setOTA_B(String OTA_B) {
            this.OTA_B = OTA_B;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * String fields are wrapped in single quotes, so a null one prints as 'null'.
         */
        @Override
        public String toString() {
            return "OtaBean{" +
                    "version=" + version +
                    ", OTA_A='" + OTA_A + '\'' +
                    ", OTA_B='" + OTA_B + '\'' +
                    ", mcu_bin='" + mcu_bin + '\'' +
                    ", journal_cn='" + journal_cn + '\'' +
                    ", journal_en='" + journal_en + '\'' +
                    '}';
        }
    }

}
