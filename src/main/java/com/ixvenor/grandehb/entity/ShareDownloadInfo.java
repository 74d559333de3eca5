/*
 * Carries the parameter map of the app version response. MainActivity takes it from the response
 * body, reads the lowest allowed version to choose between a forced and an optional update dialog,
 * and fills that dialog from the description and the Android download address. The whole response
 * is also kept in Global.versionResult, from which other screens read the remaining switches and
 * texts. Every field is a String, switches included, and the class only stores and returns values,
 * so null stays null and any parsing or comparison falls to the caller.
 */
package com.ixvenor.grandehb.entity;

public class ShareDownloadInfo {

    /**
     * app_version is not what MainActivity compares against; it uses the response's objValue as
     * the latest version.
     */
    private String app_version;
    /**
     * The _switch and _on_off fields hold their state as text; no value is parsed here, so what
     * counts as on is decided by the code that reads them.
     */
    private String my_invitation_switch;
    private String download_ios_url;
    private String coupon_on_off;
    private String coupon_on_url;
    private String h5_check_android_version_switch;
    /**
     * download_url and download_ios_url play no part in the update dialog, which opens
     * download_android_url only.
     */
    private String download_url;
    private String is_need_approve_box;
    private String coupon_is_transfer;
    private String h5_version;
    private String banner_on_off;
    private String coupon_is_show;
    private String coupon_on_pic3;
    private String coupon_on_pic4;
    private String coupon_on_off2;
    private String share_content;
    private String coupon_on_off3;
    private String employee_channel_switch;
    private String coupon_on_off1;
    private String coupon_on_pic1;
    private String coupon_on_url1;
    /**
     * download_android_url is parsed as a Uri and opened with a VIEW intent when the dialog's OK
     * button is tapped; the dialog is not dismissed then, so in forced mode it stays up after the
     * user returns.
     */
    private String download_android_url;
    private String share_title;
    private String coupon_on_pic2;
    private String coupon_on_off4;
    /**
     * final_compatible_version forces the update when the installed version compares below it,
     * number by number between dots after trimming: installed "2.6" against "2.7" gives -1 at the
     * second part, so mode 0 hides the cancel and await buttons. If it is null or empty,
     * MainActivity shows no dialog at all, even when objValue is newer.
     */
    private String final_compatible_version;
    private String coupon_on_url2;
    private String is_click_yaoqing;

    public String getIs_click_yaoqing() {
        return is_click_yaoqing;
    }

    public void setIs_click_yaoqing(String is_click_yaoqing) {
        this.is_click_yaoqing = is_click_yaoqing;
    }

    /**
     * version_desc: the dialog turns each literal backslash-n pair into a line break; when it is
     * empty or null the layout's own text stays.
     */
    private String version_desc;


    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    /**
     * Returned as stored, with backslash-n still literal; the conversion happens only in the
     * dialog.
     */
    public String getVersion_desc() {
        return version_desc;
    }

    public void setVersion_desc(String version_desc) {
        this.version_desc = version_desc;
    }

    public String getMy_invitation_switch() {
        return my_invitation_switch;
    }

    public void setMy_invitation_switch(String my_invitation_switch) {
        this.my_invitation_switch = my_invitation_switch;
    }

    public String getDownload_ios_url() {
        return download_ios_url;
    }

    public void setDownload_ios_url(String download_ios_url) {
        this.download_ios_url = download_ios_url;
    }

    public String getCoupon_on_off() {
        return coupon_on_off;
    }

    public void setCoupon_on_off(String coupon_on_off) {
        this.coupon_on_off = coupon_on_off;
    }

    public String getCoupon_on_url() {
        return coupon_on_url;
    }

    public void setCoupon_on_url(String coupon_on_url) {
        this.coupon_on_url = coupon_on_url;
    }

    public String getH5_check_android_version_switch() {
        return h5_check_android_version_switch;
    }

    public void setH5_check_android_version_switch(String h5_check_android_version_switch) {
        this.h5_check_android_version_switch = h5_check_android_version_switch;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getIs_need_approve_box() {
        return is_need_approve_box;
    }

    public void setIs_need_approve_box(String is_need_approve_box) {
        this.is_need_approve_box = is_need_approve_box;
    }

    public String getCoupon_is_transfer() {
        return coupon_is_transfer;
    }

    public void setCoupon_is_transfer(String coupon_is_transfer) {
        this.coupon_is_transfer = coupon_is_transfer;
    }

    public String getH5_version() {
        return h5_version;
    }

    public void setH5_version(String h5_version) {
        this.h5_version = h5_version;
    }

    public String getBanner_on_off() {
        return banner_on_off;
    }

    public void setBanner_on_off(String banner_on_off) {
        this.banner_on_off = banner_on_off;
    }

    public String getCoupon_is_show() {
        return coupon_is_show;
    }

    public void setCoupon_is_show(String coupon_is_show) {
        this.coupon_is_show = coupon_is_show;
    }

    public String getCoupon_on_pic3() {
        return coupon_on_pic3;
    }

    public void setCoupon_on_pic3(String coupon_on_pic3) {
        this.coupon_on_pic3 = coupon_on_pic3;
    }

    public String getCoupon_on_pic4() {
        return coupon_on_pic4;
    }

    public void setCoupon_on_pic4(String coupon_on_pic4) {
        this.coupon_on_pic4 = coupon_on_pic4;
    }

    public String getCoupon_on_off2() {
        return coupon_on_off2;
    }

    public void setCoupon_on_off2(String coupon_on_off2) {
        this.coupon_on_off2 = coupon_on_off2;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getCoupon_on_off3() {
        return coupon_on_off3;
    }

    public void setCoupon_on_off3(String coupon_on_off3) {
        this.coupon_on_off3 = coupon_on_off3;
    }

    public String getEmployee_channel_switch() {
        return employee_channel_switch;
    }

    public void setEmployee_channel_switch(String employee_channel_switch) {
        this.employee_channel_switch = employee_channel_switch;
    }

    public String getCoupon_on_off1() {
        return coupon_on_off1;
    }

    public void setCoupon_on_off1(String coupon_on_off1) {
        this.coupon_on_off1 = coupon_on_off1;
    }

    public String getCoupon_on_pic1() {
        return coupon_on_pic1;
    }

    public void setCoupon_on_pic1(String coupon_on_pic1) {
        this.coupon_on_pic1 = coupon_on_pic1;
    }

    public String getCoupon_on_url1() {
        return coupon_on_url1;
    }

    public void setCoupon_on_url1(String coupon_on_url1) {
        this.coupon_on_url1 = coupon_on_url1;
    }

    public String getDownload_android_url() {
        return download_android_url;
    }

    public void setDownload_android_url(String download_android_url) {
        this.download_android_url = download_android_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getCoupon_on_pic2() {
        return coupon_on_pic2;
    }

    public void setCoupon_on_pic2(String coupon_on_pic2) {
        this.coupon_on_pic2 = coupon_on_pic2;
    }

    public String getCoupon_on_off4() {
        return coupon_on_off4;
    }

    public void setCoupon_on_off4(String coupon_on_off4) {
        this.coupon_on_off4 = coupon_on_off4;
    }

    /**
     * Returned untrimmed; MainActivity trims it before comparing, so surrounding spaces in the
     * reply are tolerated.
     */
    public String getFinal_compatible_version() {
        return final_compatible_version;
    }

    /**
     * The setter does no trimming or format check; a value such as "2.x" is stored as given and
     * only fails later, when the version comparison throws on the non-number part and the error is
     * logged.
     */
    public void setFinal_compatible_version(String final_compatible_version) {
        this.final_compatible_version = final_compatible_version;
    }

    public String getCoupon_on_url2() {
        return coupon_on_url2;
    }

    public void setCoupon_on_url2(String coupon_on_url2) {
        this.coupon_on_url2 = coupon_on_url2;
    }
}
