/*
 * Holds registration data: phone, password, registration way, version, third-party platform and
 * auth message, and an action parameter. It builds a string parameter map from them, hashing the
 * password with MD5Utils at that point.
 */
package com.dordavo.voice.req;

import com.dordavo.voice.util.MD5Utils;

import java.util.HashMap;
import java.util.Map;

public class RegisterReq {

    /**
     * Sent under the key PhoneNumber, while the other request classes here use PhoneNo.
     */
    private String PhoneNumber;
    private String Password;
    private String RegisterWay;
    private String Version;
    private String AuthPlatform;
    private String AuthMsg;
    private String actionParam;

    /**
     * 用户注册请求
     *
     * @param phoneNo   手机号
     * @param password  手机密码
     * @param wey       注册方式
     * @param version   版本号
     * @param platform  第三方平台
     * @param authMsg   第三方OpenID
     * @param actionParam 推广码参数
     */
    public RegisterReq(String phoneNo, String password, String wey, String version, String platform, String authMsg, String actionParam) {
        this.PhoneNumber = phoneNo;
        this.Password = password;
        this.RegisterWay = wey;
        this.Version = version;
        this.AuthPlatform = platform;
        this.AuthMsg = authMsg;
        this.actionParam = actionParam;
    }

    public Map<String, String> getRequestInfo() {
        Map<String, String> req = new HashMap<>();
        req.put("PhoneNumber", PhoneNumber);
        // Hashing happens on each call; the stored password stays as passed in.
        req.put("Password", MD5Utils.string2MD5(Password));
        req.put("RegisterWay", RegisterWay);
        req.put("Version", Version);
        req.put("AuthPlatform", AuthPlatform);
        req.put("AuthMsg", AuthMsg);
        // Lower-case actionParam here, while SendVerifyCodeReq sends ActionParam.
        req.put("actionParam", actionParam);
        return req;
    }

}
