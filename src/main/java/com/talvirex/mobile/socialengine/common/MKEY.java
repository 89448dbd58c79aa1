/*
 * Loads the WeChat app id and secret once, on first use of the class, from an asset file found
 * through AugSnsSDK.getContext. A read failure is printed and leaves both keys as "". Because the
 * fields are final, they stay that way for the life of the process.
 */
package com.talvirex.mobile.socialengine.common;

import com.talvirex.mobile.socialengine.AugSnsSDK;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's keys for the SNS platforms, read from assets/socialengine.properties
 * (SnsWeixinAppId, SnsWeixinAppSecret). A missing key reads as "".
 */
public class MKEY {

    public static final String SNS_WEIXIN_APP_ID;
    public static final String SNS_WEIXIN_APP_SECRET;

    static {
        Properties properties = new Properties();
        try {
            InputStream in = AugSnsSDK.getContext().getAssets().open("socialengine.properties");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SNS_WEIXIN_APP_ID = properties.getProperty("SnsWeixinAppId", "");
        SNS_WEIXIN_APP_SECRET = properties.getProperty("SnsWeixinAppSecret", "");
    }
}
