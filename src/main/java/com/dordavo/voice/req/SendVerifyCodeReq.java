/*
 * Holds a phone number, registration way, version and action parameter for sending an SMS
 * verification code, and turns them into a string parameter map.
 */
package com.dordavo.voice.req;

import java.util.HashMap;
import java.util.Map;

public class SendVerifyCodeReq {

    private String PhoneNo;
    private String RegisterWay;
    private String Version;
    private String ActionParam;

    /**
     * 发送短信验证码请求bean类
     *
     * @param phoneNo     手机号
     * @param registerWay 注册方式
     * @param version     版本号
     * @param actionParam 推广码参数
     */
    public SendVerifyCodeReq(String phoneNo, String registerWay, String version, String actionParam) {
        this.PhoneNo = phoneNo;
        this.RegisterWay = registerWay;
        this.Version = version;
        this.ActionParam = actionParam;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    /**
     * Keys repeat the field names exactly; null values are kept in the map as null.
     */
    public Map<String, String> getRequestInfo() {
        Map<String, String> req = new HashMap<>();
        req.put("PhoneNo", PhoneNo);
        req.put("RegisterWay", RegisterWay);
        req.put("Version", Version);
        req.put("ActionParam", ActionParam);
        return req;
    }
}
