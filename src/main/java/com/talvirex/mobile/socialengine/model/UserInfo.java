/*
 * Filled by Gson from the connect response, so field names match that JSON's keys, such as
 * screen_name.
 */
package com.talvirex.mobile.socialengine.model;

/**
 * The TalviRex user an SNS account is connected to. token is the TalviRex token of that user,
 * which AugSnsSDK.getTalviRexScToken returns.
 */
public class UserInfo {
    public String uid;
    public String provider;
    public String screen_name;
    public String avatar;
    public String token;
}
