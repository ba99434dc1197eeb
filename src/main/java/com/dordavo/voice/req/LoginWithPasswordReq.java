/*
 * Holds phone number, password, IP and version, plus a client type from DeviceUtils, and builds a
 * password-login parameter map. The password is hashed only when the map is built.
 */
package com.dordavo.voice.req;

import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.MD5Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginWithPasswordReq {

    private String PhoneNo;
    private String Password;
    private String LoginWay;
    private String IP;
    private String VersionNo;

    /**
     * 使用密码登录bean类
     *
     * @param phoneNo   手机号
     * @param password  密码
     * @param ip        ip地址
     * @param versionNo 版本号
     */
    public LoginWithPasswordReq(String phoneNo, String password, String ip, String versionNo) {
        this.PhoneNo = phoneNo;
        this.Password = password;
        // The client type is read once at construction and reused by every map built later.
        this.LoginWay = DeviceUtils.getClientType();
        this.IP = ip;
        this.VersionNo = versionNo;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public Map<String, String> getRequestInfo() {
        Map<String, String> req = new HashMap<>();
        req.put("PhoneNo", PhoneNo);
        // The password is stored as given and passed through MD5Utils.string2MD5 on each call; the
        // other values go in unchanged.
        req.put("Password", MD5Utils.string2MD5(Password));
        req.put("LoginWay", LoginWay);
        req.put("IP", IP);
        req.put("VersionNo", VersionNo);
        return req;
    }

}
