/*
 * Groups string constants used as names and keys; as interface fields they are implicitly public,
 * static and final, so any class can read them directly.
 */
package com.ixvenor.grandehb.config;

public interface SpConstant {
    String SP_DEFAULT_NAME = "nimble_sp";
    String KEY_IS_FIRST_OPEN = "key_is_first_open";

    String KEY_USER_ID = "user_id";
  /**
     * 用户姓名
     */
    String KEY_USER_NAME = "user_name";

    String KEY_USER_TOKEN = "user_token";
   /**
     * real_name_switch 是否绑定手机号
     */
    String KEY_APPROVE_STATE = "approve_state";
    /**
    是否是老经纪人
     */
    String KEY_IS_OLD_BROKER = "is_old_broker";

    String KEY_BANK_URL = "bank_url";
    /**
     * 组织ID
     */
    String KEY_ORG_ID = "org_id";



}
