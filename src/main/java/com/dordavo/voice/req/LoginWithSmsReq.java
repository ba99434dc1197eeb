/*
 * Holds phone number, SMS code, code ID and IP, plus a client type from DeviceUtils, and builds an
 * SMS-login parameter map.
 */
package com.dordavo.voice.req;

import com.dordavo.voice.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginWithSmsReq {

    private String PhoneNo;
    private String SmsCoce;
    private String CodeID;
    private String RegisterWay;
    private String IP;

    /**
     * 使用短信登录bean类
     *
     * @param phoneNo 手机号
     * @param smsCoce 短信验证码
     * @param codeID  验证码标识
     * @param ip      ip地址
     */
    public LoginWithSmsReq(String phoneNo, String smsCoce, String codeID, String ip) {
        this.PhoneNo = phoneNo;
        this.SmsCoce = smsCoce;
        this.CodeID = codeID;
        // The client type is read once here and sent under the RegisterWay key.
        this.RegisterWay = DeviceUtils.getClientType();
        this.IP = ip;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public Map<String, String> getRequestInfo() {
        Map<String, String> req = new HashMap<>();
        req.put("PhoneNo", PhoneNo);
        // Key names repeat the field names as written, including SmsCoce.
        req.put("SmsCoce", SmsCoce);
        req.put("CodeID", CodeID);
        req.put("RegisterWay", RegisterWay);
        req.put("IP", IP);
        return req;
    }

}
