/*
 * Plain mutable holder of string fields, each with a getter and a setter; nothing is validated or
 * defaulted, so an unset field stays null.
 */
package com.zaldelor.aplussdk.base.common;

/**
 * 设备和角色信息，同步角色后返回给游戏。
 */
public class APJDeviceInfoModel {
    /**
     * Names keep snake_case in both fields and accessors (getOs_version), so bean property names
     * derived from the accessors equal the field names.
     */
    private String platform;
    private String os;
    private String os_version;
    private String device_id;
    private String device_model;
    private String device_type;
    private String manufacturer;
    private String sdk_user_id;
    /**
     * A String, not APJAccountType; this class does no conversion between them.
     */
    private String sdk_account_type;
    /**
     * The role id and role name are set separately, and nothing keeps them consistent.
     */
    private String game_role_id;
    private String game_role_name;
    private String bundle_id;
    private String td_account_id;
    private String td_distinct_id;
    private String ip;

    /**
     * Each accessor pair reads and writes only its own field; no setter touches another.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Setters store the reference as given, with no trimming, copying or null check.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Getters return null until the matching setter has run.
     */
    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getSdk_user_id() {
        return sdk_user_id;
    }

    public void setSdk_user_id(String sdk_user_id) {
        this.sdk_user_id = sdk_user_id;
    }

    public String getSdk_account_type() {
        return sdk_account_type;
    }

    public void setSdk_account_type(String sdk_account_type) {
        this.sdk_account_type = sdk_account_type;
    }

    public String getGame_role_id() {
        return game_role_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public String getGame_role_name() {
        return game_role_name;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(String bundle_id) {
        this.bundle_id = bundle_id;
    }

    public String getTd_account_id() {
        return td_account_id;
    }

    public void setTd_account_id(String td_account_id) {
        this.td_account_id = td_account_id;
    }

    public String getTd_distinct_id() {
        return td_distinct_id;
    }

    public void setTd_distinct_id(String td_distinct_id) {
        this.td_distinct_id = td_distinct_id;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The class defines no equals, hashCode or toString, so instances compare by identity.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }
}
