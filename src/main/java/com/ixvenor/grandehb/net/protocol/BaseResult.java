/*
 * Wraps one broker-info answer and forwards its success flag and paramMap under the older names;
 * the answer must be non-null, since both getters read it directly.
 */
package com.ixvenor.grandehb.net.protocol;

import com.ixvenor.grandehb.entity.BaseData;
import com.ixvenor.grandehb.entity.InviteInfo;

/**
 * The broker-info answer under the names the older screens read it by.
 */
public class BaseResult {
    private final BaseData<String, InviteInfo> answer;

    public BaseResult(BaseData<String, InviteInfo> answer) {
        this.answer = answer;
    }

    public boolean getResultSuccess() {
        return answer.isResult();
    }

    public InviteInfo getXcfcParamMap() {
        return answer.getParamMap();
    }
}
