/*
 * Plain data holder for the notification-bar JSON that ApiService.getNotificationBarInfo delivers.
 * It carries a top-level status, statusCode and size, plus five sections under the keys huawei,
 * xiaomi, oppo, vivo and other. All five section classes carry the same seven fields: a show flag,
 * title, content and url, and title_en, content_en and url_en. Nothing here chooses a section or a
 * variant, or validates values; each class only stores what it is given.
 */
package com.pelriren.ralrevan.bean;

/**
 * 状态栏信息Bean
 */
public class NotificationInfoBean {

    /**
     * Any of the five sections is null when the JSON lacks its key, so readers of getHuawei and
     * the other section getters must check for null.
     */
    private HuaweiBean huawei;
    /**
     * status and statusCode are stored as received; nothing here checks that they agree.
     */
    private boolean status;
    private int statusCode;
    /**
     * size is a plain number; nothing here ties it to how many sections are non-null.
     */
    private int size;
    private XiaomiBean xiaomi;
    private OppoBean oppo;
    private VivoBean vivo;
    private OtherBean other;

    /**
     * Getter named isStatus, as usual for a boolean property called status.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * statusCode reads 0 when the JSON omits it, the same as a real 0.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the stored object itself, so changes made through it show in this bean.
     */
    public HuaweiBean getHuawei() {
        return huawei;
    }

    public void setHuawei(HuaweiBean huaweiBean) {
        this.huawei = huaweiBean;
    }

    public XiaomiBean getXiaomi() {
        return xiaomi;
    }

    public void setXiaomi(XiaomiBean xiaomiBean) {
        this.xiaomi = xiaomiBean;
    }

    public OppoBean getOppo() {
        return oppo;
    }

    public void setOppo(OppoBean oppoBean) {
        this.oppo = oppoBean;
    }

    public VivoBean getVivo() {
        return vivo;
    }

    public void setVivo(VivoBean vivoBean) {
        this.vivo = vivoBean;
    }

    public OtherBean getOther() {
        return other;
    }

    public void setOther(OtherBean otherBean) {
        this.other = otherBean;
    }

    /**
     * Section held under the huawei key. A JSON that omits show leaves the primitive false, so the
     * section reads as not shown; missing strings stay null.
     */
    public static class HuaweiBean {

        private boolean show;
        private String title;
        private String content;
        private String url;
        /**
         * The _en fields form a second set of title, content and url, kept apart from the first;
         * no code here falls back from one set to the other.
         */
        private String title_en;
        private String content_en;
        private String url_en;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * getTitle_en keeps the underscore of the field name rather than bean camel case.
         */
        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getContent_en() {
            return content_en;
        }

        public void setContent_en(String content_en) {
            this.content_en = content_en;
        }

        public String getUrl_en() {
            return url_en;
        }

        public void setUrl_en(String url_en) {
            this.url_en = url_en;
        }
    }

    /**
     * Same seven fields as HuaweiBean but a distinct type, so code that handles sections cannot
     * pass one in place of another without conversion.
     */
    public static class XiaomiBean {

        private boolean show;
        private String title;
        private String content;
        private String url;
        private String title_en;
        private String content_en;
        private String url_en;

        /**
         * Reads false when the JSON leaves show out.
         */
        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getContent_en() {
            return content_en;
        }

        public void setContent_en(String content_en) {
            this.content_en = content_en;
        }

        public String getUrl_en() {
            return url_en;
        }

        public void setUrl_en(String url_en) {
            this.url_en = url_en;
        }
    }

    /**
     * Section held under the oppo key; a name-based JSON converter fills these fields only while
     * their names match the JSON keys.
     */
    public static class OppoBean {

        private boolean show;
        private String title;
        private String content;
        private String url;
        private String title_en;
        private String content_en;
        private String url_en;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getContent_en() {
            return content_en;
        }

        public void setContent_en(String content_en) {
            this.content_en = content_en;
        }

        public String getUrl_en() {
            return url_en;
        }

        public void setUrl_en(String url_en) {
            this.url_en = url_en;
        }
    }

    /**
     * Section under the vivo key, identical in shape to the others; an edit to one section class
     * has to be repeated in all five to keep them alike.
     */
    public static class VivoBean {

        private boolean show;
        private String title;
        private String content;
        private String url;
        private String title_en;
        private String content_en;
        private String url_en;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getContent_en() {
            return content_en;
        }

        public void setContent_en(String content_en) {
            this.content_en = content_en;
        }

        public String getUrl_en() {
            return url_en;
        }

        public void setUrl_en(String url_en) {
            this.url_en = url_en;
        }
    }

    /**
     * Section under the other key; nothing here decides when it applies instead of one of the
     * named sections.
     */
    public static class OtherBean {

        private boolean show;
        private String title;
        private String content;
        private String url;
        private String title_en;
        private String content_en;
        private String url_en;

        /**
         * false unless the JSON sets show.
         */
        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getContent_en() {
            return content_en;
        }

        public void setContent_en(String content_en) {
            this.content_en = content_en;
        }

        /**
         * Like every getter here, returns the raw field, which is null when the key was absent.
         */
        public String getUrl_en() {
            return url_en;
        }

        public void setUrl_en(String url_en) {
            this.url_en = url_en;
        }
    }
}
