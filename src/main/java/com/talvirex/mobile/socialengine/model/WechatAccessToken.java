/*
 * Field names mirror the JSON keys, so Gson can fill the object directly.
 */
package com.talvirex.mobile.socialengine.model;

/**
 * WeChat's answer to the exchange of an authorisation code (expires_in in seconds).
 */
public class WechatAccessToken {
    public String access_token;
    public String refresh_token;
    public String openid;
    public long expires_in;
}
