/*
 * Carries a third-party auth message, a platform number and an IP, and builds a string parameter
 * map keyed AuthMsg, AuthPlatform and IP.
 */
package com.dordavo.voice.req;

import java.util.HashMap;
import java.util.Map;

public class LoginWithAuthPlatformReq {

    private String AuthMsg;
    private int AuthPlatform;
    private String IP;

    /**
     * 使用第三方登录bean类
     *
     * @param authMsg      第三方openid
     * @param authPlatform 第三方平台
     * @param ip           ip地址
     */
    public LoginWithAuthPlatformReq(String authMsg, int authPlatform, String ip) {
        this.AuthMsg = authMsg;
        this.AuthPlatform = authPlatform;
        this.IP = ip;
    }

    public String getAuthMsg() {
        return AuthMsg;
    }

    public int getAuthPlatform() {
        return AuthPlatform;
    }

    public Map<String, String> getRequestInfo() {
        Map<String, String> req = new HashMap<>();
        req.put("AuthMsg", AuthMsg);
        // The platform number is sent as its decimal string, so 2 becomes "2".
        req.put("AuthPlatform", AuthPlatform + "");
        req.put("IP", IP);
        return req;
    }

}
