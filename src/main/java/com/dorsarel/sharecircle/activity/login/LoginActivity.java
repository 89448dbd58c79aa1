/*
 * Login screen offering three social platforms. A tap hides the buttons, shows a waiting text,
 * logs analytics events and starts the SDK's OAuth flow for the chosen platform. When that
 * succeeds, sign() chains the server calls. It signs in with the SDK token, then fetches the
 * profile and uploads the push device token side by side. A successful profile fetch stores the
 * user, records the platform binding, raises the LOGIN event, syncs private categories and
 * finishes with RESULT_OK. Every failure path, whether from OAuth or from the profile fetch, ends
 * in onErrorRestore to bring the buttons back.
 */
package com.dorsarel.sharecircle.activity.login;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.talvirex.mobile.socialengine.common.SnsError;
import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners;
import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Profile;
import com.pelvavia.android.PushPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends XCircleBaseActivity implements View.OnClickListener {
    private View mQQ;
    private View mRenRen;
    private View mSina;
    private String testToken = "YOUR_TEST_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        mQQ = findViewById(R.id.login_qq);
        mRenRen = findViewById(R.id.login_renren);
        mSina = findViewById(R.id.login_sina);
        mQQ.setOnClickListener(this);
        mRenRen.setOnClickListener(this);
        mSina.setOnClickListener(this);
        findViewById(R.id.login_close).setOnClickListener(this);
        // Records that login began, once in each of the two analytics channels.
        AeAgent.onEvent(this, "login", "begin_login");
        XCircleApplication.runGAEventTrack(this, "login", "begin_login", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch for every tap, including close, so the buttons are gone while a
        // login is in progress. onErrorRestore reverses exactly these three changes.
        findViewById(R.id.login_container).setVisibility(View.GONE);
        findViewById(R.id.login_close).setVisibility(View.GONE);
        findViewById(R.id.login_text).setVisibility(View.VISIBLE);
        // Each platform case logs do_login with its platform name and starts OAuth with that
        // platform's key. On success it passes the SDK token to sign() with a BIND_ key, which is
        // saved only after the profile arrives.
        switch (v.getId()) {
            case R.id.login_sina:
                Map<String, Object> mapSina = new HashMap<String, Object>();
                mapSina.put("3rd-party", "Weibo");
                AeAgent.onKVEvent(this, "login", "do_login", mapSina);
                XCircleApplication.runGAEventTrack(this, "login", "do_login", "3rd-party", "Weibo");
                // sina
                AugSnsSDK.doSnsOauthVerify(this, "weibo", true, new SnsListeners.SnsSsoListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress() {

                    }

                    @Override
                    public void onFinish(Object data) {
                        sign(AugSnsSDK.getTalviRexScToken(), "BIND_WEIBO");
                    }

                    @Override
                    public void onError(Object error) {
                        onErrorRestore(error);
                    }
                });
                break;
            case R.id.login_qq:
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("3rd-party", "QQ");
                AeAgent.onKVEvent(this, "login", "do_login", map);
                XCircleApplication.runGAEventTrack(this, "login", "do_login", "3rd-party", "QQ");
                AugSnsSDK.doSnsOauthVerify(this, "qzone", true, new SnsListeners.SnsSsoListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress() {

                    }

                    @Override
                    public void onFinish(Object data) {
                        sign(AugSnsSDK.getTalviRexScToken(), "BIND_QQ");
                    }

                    @Override
                    public void onError(Object error) {
                        onErrorRestore(error);
                    }
                });
                break;
            case R.id.login_renren:
                Map<String, Object> mapRenren = new HashMap<String, Object>();
                mapRenren.put("3rd-party", "RenRen");
                AeAgent.onKVEvent(this, "login", "do_login", mapRenren);
                XCircleApplication.runGAEventTrack(this, "login", "do_login", "3rd-party", "RenRen");

                // This platform uses SnsListener instead of the SSO listener, so the restore call
                // sits in onErrorDetail and onError does nothing.
                AugSnsSDK.doSnsOauthVerify(this, "renren", true, new SnsListeners.SnsListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress() {

                    }

                    @Override
                    public void onFinish(Object data) {
                        sign(AugSnsSDK.getTalviRexScToken(), "BIND_RENREN");
                    }

                    @Override
                    public void onError(Object error) {

                    }

                    @Override
                    public void onErrorDetail(SnsError error) {
                        onErrorRestore(error);
                    }
                });
                break;

            // finish() then falls into default, which only breaks.
            case R.id.login_close:
                finish();

            default:
                break;
        }

    }

    /**
     * Platform is the BIND_ key to store. It is saved only once the profile fetch succeeds.
     */
    private void sign(String token, String Platform) {

        // 上传授权后的token，再获取个人资料
        APIConnectionManager.signIn(token, new APIConnectionManager.ConnectionHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                // The sign-in result is not checked. Success is judged by the profile fetch that
                // follows.
                System.out.println(responseObj);
                XCircleApplication.saveDeviceToken();

                // 获取个人资料
                APIConnectionManager.getProfileDetail(-1L, new APIConnectionManager.ConnectionHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {

                        // The binding flag, the current user and the saved profile are written
                        // here before RESULT_OK is set.
                        if (APIConnectionManager.ConnectionResult.OK == result) {
                            XCircleApplication.saveSNSBindAccount(Platform, true);
                            XCircleApplication.mCurrentUser = (Profile) responseObj;
                            XCircleApplication.saveCurrentProfile();
                            LoginActivity.this.setResult(RESULT_OK);
                            // The LOGIN event and the category sync are posted to the UI thread.
                            // finish() below is called without waiting for them or for the
                            // category request.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    MainContext.sController.raiseEvent(MainContext.MainEvent.LOGIN,
                                            "LoginActivity");
                                    // Reads the userId of the profile assigned just above, so it
                                    // depends on that assignment running first.
                                    XCircleApplication.initAEUserInfo(LoginActivity.this, String.valueOf(XCircleApplication.mCurrentUser.userId));

                                    APIConnectionManager.getPrivateCategories(new APIConnectionManager.ConnectionHandler() {

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                                            if (APIConnectionManager.ConnectionResult.OK == result) {
                                                ArrayList<Category> categories = (ArrayList<Category>) responseObj;
                                                // 服务器上没有私有分类时上传本地的
                                                if (categories.size() == 0) {
                                                    APIConnectionManager.updatePrivateCategories(
                                                            XCircleApplication.getPrivateCategory(), new APIConnectionManager.ConnectionHandler() {

                                                                @Override
                                                                public void onStart() {
                                                                }

                                                                @Override
                                                                public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {

                                                                }
                                                            });
                                                } else {
                                                    XCircleApplication.savePrivateCategory(categories);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                            finish();
                        } else {
                            // On failure the SDK session is logged out as well as the buttons
                            // restored, so the next attempt starts a fresh OAuth.
                            ToastUtil.showMessage("登录失败！");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    AugSnsSDK.logoutSnsAccount();
                                    onErrorRestore(null);
                                }
                            });

                        }

                    }
                });

                // The device token upload starts right after the profile request and does not
                // depend on that request's result. It sends the push token with the device model,
                // and its result is only printed.
                String mDeviceToken = PushPreference.instance().getAppToken();
                String model = Build.MODEL;
                APIConnectionManager.saveDeviceToken(mDeviceToken, model, new APIConnectionManager.ConnectionHandler() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                        System.out.println(result);
                    }
                });
            }
        });

    }

    /**
     * Can be called from any of the callbacks. It prints a non-null error and undoes the hiding
     * done in onClick, on the UI thread through runOnUiThread.
     */
    private void onErrorRestore(Object obj) {
        if (obj != null)
            System.out.println("-------------------------------------" + obj.toString());
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                findViewById(R.id.login_container).setVisibility(View.VISIBLE);
                findViewById(R.id.login_close).setVisibility(View.VISIBLE);
                findViewById(R.id.login_text).setVisibility(View.GONE);
            }
        });

    }
}
