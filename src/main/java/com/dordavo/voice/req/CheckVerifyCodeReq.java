/*
 * Holds a phone number, verification code and code ID and turns them into a string map keyed
 * PhoneNo, Code and CodeID for a code-check request.
 */
package com.dordavo.voice.req;

import java.util.HashMap;
import java.util.Map;

public class CheckVerifyCodeReq {

    private String PhoneNo;
    private String Code;
    private String CodeID;

    /**
     * 校验验证码类型的bean类
     *
     * @param phoneNo 手机号
     * @param code    验证码
     * @param codeID  验证码标识
     */
    public CheckVerifyCodeReq(String phoneNo, String code, String codeID) {
        this.PhoneNo = phoneNo;
        this.Code = code;
        this.CodeID = codeID;
    }

    /**
     * A new map is built on each call; null fields go in as null values, since HashMap allows
     * them.
     */
    public Map<String, String> getRequestInfo() {
        Map<String, String> req = new HashMap<>();
        req.put("PhoneNo", PhoneNo);
        req.put("Code", Code);
        req.put("CodeID", CodeID);
        return req;
    }

}
