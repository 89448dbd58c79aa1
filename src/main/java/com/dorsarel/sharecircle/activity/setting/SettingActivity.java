/*
 * Runs the settings screen: it shows five notification checkboxes, saves them locally and to the
 * server on every pause, and links to web pages, feedback, invitations and an update check.
 * Logging out chains two server calls (device token removal, then sign-out) and clears local user
 * state at once, without waiting for those calls. Touch and long-click handlers add hidden dialogs
 * on some rows. A one-second hold is detected by a delayed handler message that is cancelled on
 * release. Invitations go through the social SDK, with content built per platform key.
 */
package com.dorsarel.sharecircle.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners;
import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.connection.http.HttpClientManager;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.MainContext.MainEvent;
import com.dorsarel.sharecircle.activity.WelcomeActivity;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.common.TipDialog;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionHandler;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionResult;
import com.dorsarel.sharecircle.model.Setting;
import com.dorsarel.sharecircle.model.VersionUpdate;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.ActionBar.OnActionBarItemClickListener;
import com.dorsarel.sharecircle.view.ShareDialog;
import com.dorsarel.sharecircle.view.ShareDialog.OnClickListViewItem;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends XCircleBaseActivity implements OnClickListener, OnLongClickListener {
    /**
     * Preference keys shared by onCreate, which reads them, and uploadSetting, which writes them.
     * Each stored value is the inverse of its checkbox state.
     */
    public static final String SETTING_NOTIFY_COMMENT = "SETTING_NOTIFY_COMMENT";
    public static final String SETTING_NOTIFY_LIKE = "SETTING_NOTIFY_LIKE";
    public static final String SETTING_NOTIFY_MESSAGE = "SETTING_NOTIFY_MESSAGE";
    public static final String SETTING_NOTIFY_FOCUS = "SETTING_NOTIFY_FOCUS";
    public static final String SETTING_NOTIFY_COMMENT_COMMENT = "SETTING_NOTIFY_COMMENT_COMMENT";

    private CheckBox mNotifyMessage;
    private CheckBox mNotifyLike;
    private CheckBox mNotifyComment;
    private CheckBox mNotifyFocus;
    private CheckBox mNotifyCommentComment;
    private TextView mLogout;

    private ActionBar mActionBar;

    /**
     * Holds the five notification flags that uploadSetting fills in and sends to the server. It is
     * replaced wholesale when settings are fetched.
     */
    private Setting setting = new Setting();
    /**
     * Platform keys handed to the share dialog and passed back into share/createSnsInfo.
     * createSnsInfo matches three of them by literal value, so renaming a key here changes which
     * content branch it gets.
     */
    private static List<String> mPlatfromNames = new ArrayList<String>();
    static {
        mPlatfromNames.add("weibo");
        mPlatfromNames.add("wechat_friend");
        mPlatfromNames.add("wechat_friend_circle");
        mPlatfromNames.add("qq");
        mPlatfromNames.add("douban");
    }
    /**
     * Texts for the about-row long press. Only the last entry has a %s placeholder, which
     * onLongClick fills with a random number.
     */
    private static final String[] ABOUT_STRINGS = new String[] {"享换是我的第几个名字你造吗？",
                                                        "这已经是享换的第11版设计了，移动互联网创业不易哇，让你们都满意臣妾做不到哇，且装APP且珍惜。。。",
                                                        "享换已经婉拒了N拨投资客，咱不不差钱，就图好玩！没钱也可以任性，嗯哼 ～__～",
                                                        "我只是享换里边藏着的128个彩蛋蛋之一，继续挖啊。。。神秘大奖等着你！",
                                                        "好吧，我其实是个小AI，调戏够了该干嘛干嘛去。。。",
                                                        "没啥好说的啦！被你玩累了，不想连服务器了，掰掰！",
                                                        "享换的iOS主程是个美·女汉子你造吗？当年可是扛着电脑一路跑上黄山半夜继续Coding滴猛人～",
                                                        "享换的Android主程是个御宅你造吗？号称只养仓鼠不要妹子。你是妹纸？想试试能否PK掉仓鼠么，私信联系嘎！",
                                                        "喜欢享换的小清新风格吗？享换的首席UI可是来自韩国的国际友人，多试几次，看看你能不能点出来此帅哥的照片哦～",
                                                        "哎呀。。。就差那么一点点！这里应该会配个图的，继续继续嗯！",
                                                        "英语小分享241：Done is better than perfect. 你知道出自哪里？",
                                                        "英语小分享13：Stay hungry, stay foolish. 你知道谁说的吗？",
                                                        "英语小分享52：To be close to your friend, but closer to your enemy. 你知道哪部电影提到吗？",
                                                        "你今天的幸运数字是%s，把握机会啊，我只能帮到这里啦！"
                                                        };
    private List<String> platformKeys = null;
    /**
     * Callback for invitation shares. Only errors lead to visible feedback, and only the exact
     * not-installed message shows a toast. Other errors are just logged.
     */
    private SnsListeners.SnsSsoListener mSnsSsoListener = new SnsListeners.SnsSsoListener() {
        @Override
        public void onStart() {
        }
        
        @Override
        public void onProgress() {
        }
        
        @Override
        public void onFinish(Object arg0) {
            Log.d("********************", "onFinish======================" + arg0);
        }
        
        @Override
        public void onError(Object arg0) {
            Logger.error("********************", "onError======================" + arg0);
            if ("Wechat not installed".equals(arg0)) {
                ToastUtil.showMessage("您没有安装微信");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mNotifyMessage = (CheckBox) findViewById(R.id.notify_message);
        mNotifyLike = (CheckBox) findViewById(R.id.notify_like);
        mNotifyComment = (CheckBox) findViewById(R.id.notify_comment);
        mNotifyFocus = (CheckBox) findViewById(R.id.notify_focus);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
    	
        mNotifyCommentComment = (CheckBox) findViewById(R.id.notify_comment_comment);
        mLogout = (TextView) findViewById(R.id.setting_logout);
        // Only the left (back) button has behaviour. It closes the screen, and onPause then
        // uploads the settings.
        mActionBar.initActionBar(this, "", R.drawable.selector_back, "设置", -1, "", -1,  new OnActionBarItemClickListener() {
			@Override
			public void onRightClick() {
				
			}
			@Override
			public void onLeftClick() {
				finish();
			}
		});
        
        mLogout.setOnClickListener(new OnClickListener() {
            // The two server calls run asynchronously while the local cleanup below runs at once,
            // so the activity has finished before either call completes. The callbacks must
            // therefore not touch views.
            public void onClick(View v) {
                // 退出登录之前先删除推送设备
                APIConnectionManager.deleteDeviceToken(new ConnectionHandler() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onFinish(ConnectionResult result, Object responseObj) {
                        System.out.println("delete device token");
                        // 退出登录
                        APIConnectionManager.signOut(new ConnectionHandler() {
                            @Override
                            public void onStart() {
                            }
                            @Override
                            public void onFinish(ConnectionResult result, Object responseObj) {
                                // the session cookie goes once the server has been told, so signOut still sends it
                                XCircleApplication.saveCookie("");
                            }
                        });
                    }
                });

                // 清空缓存、持久化封存Map、HttpCookie信息
                XCircleApplication.removeCurrentProfile();
                
                // Remove ready status of publish and publish data queue.
                XCircleApplication.removePublishObject();
                PublishData.getInstantce().clear();

                if (XCircleApplication.mCircles != null) {
                    XCircleApplication.mCircles.clear();
                }
                HttpClientManager.clear(); 
                
                // Publish logout event to main context.
                MainContext.sController.raiseEvent(MainEvent.LOGOUT, "SettingActivity");

                // Remove binded 3rd account info.
                XCircleApplication.saveSNSBindAccount(
                        "BIND_QQ", false);
                XCircleApplication.saveSNSBindAccount(
                        "BIND_WEIBO", false);
                XCircleApplication.saveSNSBindAccount(
                        "BIND_RENREN", false);
                
                AugSnsSDK.logoutSnsAccount();
                // RESULT_OK tells the launching activity that the user logged out, so it can react
                // to the cleared session.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        
        // 对各个条目设置点击事件（点击后跳转）
        findViewById(R.id.setting_user_agreement).setOnClickListener(this);
        findViewById(R.id.setting_privacy_policy).setOnClickListener(this);
        // This row gets a long-click listener, but onLongClick has no case for it and returns
        // false, so the long press is left unhandled.
        findViewById(R.id.setting_privacy_policy).setOnLongClickListener(this);
        findViewById(R.id.setting_help).setOnClickListener(this);
        // Help, about and version-check also get the shared touch listener, which turns a
        // one-second hold into an onLongClick call. The same rows keep their normal click
        // handlers.
        findViewById(R.id.setting_help).setOnTouchListener(mOnTouchListener);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_invite).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnTouchListener(mOnTouchListener);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_version_check).setOnTouchListener(mOnTouchListener);
        findViewById(R.id.setting_version_check).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback only acts on ConnectionResult.OK. Failures are silent, and
                // responseObj is assumed to be a VersionUpdate.
                APIConnectionManager.getLatestVersion(new ConnectionHandler() {

                    @Override
                    public void onStart() {
                        
                    }

                    @Override
                    public void onFinish(ConnectionResult result,
                            Object responseObj) {
                        if (ConnectionResult.OK == result) {
                            final VersionUpdate versionUpdate = (VersionUpdate)responseObj;
                            PackageManager manager = getPackageManager();
                            PackageInfo info;
                            try {
                                info = manager.getPackageInfo(getPackageName(), 0);
                                String version = info.versionName;

                                // 根据版本号判断是否需要升级
                                if (!versionUpdate.android.equals(version)) {
                                    // The dialog must be built on the UI thread because the
                                    // connection callback is not guaranteed to run there.
                                    SettingActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "新版本提示", "发现应用新版本，包括以下改进：\n" + versionUpdate.androidDesc + "\n要现在更新吗？", "马上更新", "以后再说", new OnClickListener() {
                                                // Only the confirm button has a listener. It opens
                                                // the download page in whatever app handles a VIEW
                                                // intent.
                                                public void onClick(View v) {
                                                    Intent i = new Intent("android.intent.action.VIEW");
                                                    i.setData(Uri.parse("http://app.example/"));
                                                    startActivity(i);
                                                }
                                            });
                                            dialog.setContentGravity(Gravity.LEFT);
                                            dialog.show();
                                        }
                                    });
                                } else {
                                    ToastUtil.showMessage("当前已是最新版");
                                }
                            } catch (NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        // Each checkbox shows the inverse of its stored flag. For example, a stored true shows
        // unchecked, and uploadSetting later writes !false = true back for that unchecked box.
        mNotifyComment.setChecked(XCircleApplication.getBoolean(SETTING_NOTIFY_COMMENT) ? false : true);
        mNotifyLike.setChecked(XCircleApplication.getBoolean(SETTING_NOTIFY_LIKE) ? false : true);
        mNotifyMessage.setChecked(XCircleApplication.getBoolean(SETTING_NOTIFY_MESSAGE) ? false : true);
        mNotifyFocus.setChecked(XCircleApplication.getBoolean(SETTING_NOTIFY_FOCUS) ? false : true);
        mNotifyCommentComment.setChecked(XCircleApplication.getBoolean(SETTING_NOTIFY_COMMENT_COMMENT) ? false : true);
    }
    @Override
    protected void onPause() {
        uploadSetting();
        super.onPause();
    }
    /**
     * Copies the inverted checkbox states into the shared Setting object, saves each one under its
     * preference key, then sends the whole object to the server. The local save happens first, so
     * a failed upload still leaves the preferences updated.
     */
    private void uploadSetting() {
        setting.is_notify_item_commented = !mNotifyComment.isChecked();
        setting.is_notify_item_liked = !mNotifyLike.isChecked();
        setting.is_notify_private_message = !mNotifyMessage.isChecked();
        setting.is_notify_user_follow = !mNotifyFocus.isChecked();
        setting.is_notify_commented_item_commented = !mNotifyCommentComment.isChecked();
        XCircleApplication.save(SETTING_NOTIFY_COMMENT, setting.is_notify_item_commented);
        XCircleApplication.save(SETTING_NOTIFY_LIKE, setting.is_notify_item_liked);
        XCircleApplication.save(SETTING_NOTIFY_MESSAGE, setting.is_notify_private_message);
        XCircleApplication.save(SETTING_NOTIFY_FOCUS, setting.is_notify_user_follow);
        XCircleApplication.save(SETTING_NOTIFY_COMMENT_COMMENT, setting.is_notify_commented_item_commented);
        APIConnectionManager.updateSettings(setting, new ConnectionHandler() {
            public void onStart() {
            }
            public void onFinish(ConnectionResult result, Object responseObj) {
                // Only a socket timeout is reported to the user. Other failures end silently.
                if (ConnectionResult.OK == result) {
                    Log.i("SettingActivity=====update setting =========>", "Udate seeting success!");
                } else if (responseObj instanceof SocketTimeoutException) {
                    ToastUtil.showMessage("连接超时");
                }
            }
        });
    }
    private void initData() {
        APIConnectionManager.getSettings(new ConnectionHandler() {
            public void onStart() {
            }
            public void onFinish(ConnectionResult result, Object responseObj) {
                if (ConnectionResult.OK == result) {
                    setting = (Setting) responseObj;
                    if (setting == null) {
                        setting = new Setting();
                    }
                    SettingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            initViews();
                        }
                    });
                }
            }
        });
    }
    private void initViews() {
        try {
            mNotifyMessage.setChecked(!setting.is_notify_private_message);
            mNotifyLike.setChecked(!setting.is_notify_item_liked);
            mNotifyComment.setChecked(!setting.is_notify_item_commented);
            mNotifyFocus.setChecked(!setting.is_notify_user_follow);
            mNotifyCommentComment.setChecked(!setting.is_notify_commented_item_commented);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shared click handler for the navigation rows. The intent is built before the switch, but
     * only the four web-page cases use it. Each passes a KEY_TYPE constant that
     * CommonWebViewActivity uses to pick its content.
     */
    public void onClick(View v) {
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        switch (v.getId()) {
        // 用户协议（用3010来区分）
        case R.id.setting_user_agreement:
            intent.putExtra("KEY_TYPE", CommonWebViewActivity.KEY_USAGE_AGREEMENT);
            startActivity(intent);
            break;
        // 隐私策略（用3020来区分）
        case R.id.setting_privacy_policy:
            intent.putExtra("KEY_TYPE", CommonWebViewActivity.KEY_PRIVACY_POLICY);
            startActivity(intent);
            break;
    
        // 帮助
        case R.id.setting_help:
            intent.putExtra("KEY_TYPE", CommonWebViewActivity.KEY_HELP);
            startActivity(intent);
            break;
    
        // 关于享换
        case R.id.setting_about:
            intent.putExtra("KEY_TYPE", CommonWebViewActivity.KEY_ABOUT);
            startActivity(intent);
            break;

        // 邀请好友
        case R.id.setting_invite:
            // Two analytics events are recorded before the dialog is shown, so they count opened
            // dialogs, not completed shares.
            AeAgent.onEvent(this, "social", "invite");
            XCircleApplication.runGAEventTrack(this, "social", "invite", null, null);
            ShareDialog mShareDialog = new ShareDialog(this, mPlatfromNames, 1, new OnClickListViewItem() {

                @Override
                public void onClick(View v) {
                }

                @Override
                public void onCustomClick(String platfromName) {
                    share(platfromName);
                }
                
            });
            mShareDialog.show();
            break;
        // 意见反馈
        case R.id.setting_feedback:
            // The feedback dialog handles its own input and sending. This screen only shows it.
            FeedbackDialog dialog = new FeedbackDialog(this);
            dialog.show();
            break;
        }
    }
    // Holding a view for one second triggers its long-click action.
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        // Created with the no-argument constructor during activity construction, so it is bound to
        // the main thread's looper and onLongClick runs on the UI thread.
        private Handler delayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onLongClick((View)msg.obj);
            }
        };
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Message msg = new Message();
            // 101 is only a tag that links the delayed send to removeMessages. Every pending
            // message from this listener shares it, so a release clears them all.
            msg.what = 101;
            msg.obj = v;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                delayHandler.sendMessageDelayed(msg, 1000);
                break;
            
            case MotionEvent.ACTION_UP:
                delayHandler.removeMessages(101);
                break;
            
            case MotionEvent.ACTION_CANCEL:
                delayHandler.removeMessages(101);
                break;
            default:
                break;
            }
            return false;
        }
    };

    @Override
    public boolean onLongClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
        case R.id.setting_version_check:
            // Reached through the touch listener's one-second hold, since this row has no
            // long-click listener of its own.
            TipDialog dialog = new TipDialog(this, "哎呀这都被你发现了！此处埋藏的神秘大奖还未被人挖到，多试几次看看…");
            dialog.show();
            break;
            
        case R.id.setting_help:
            Intent intent = new Intent(this, WelcomeActivity.class);
            // The extra tells WelcomeActivity it was opened from settings rather than at app
            // start.
            intent.putExtra("KEY_FROM_SETTING", true);
            startActivity(intent);
            break;
    
        case R.id.setting_about:
            // Math.random() is in [0,1), so the index is 0 to length-1 (0..13 here). For example,
            // 0.99 * 14 = 13.86, which truncates to 13, the placeholder entry.
            String random = ABOUT_STRINGS[(int) (Math.random() * ABOUT_STRINGS.length)];
            if (random.contains("%s")) {
                // Gives a number from 1 to 999. For example, 0.5 * 999 + 1 = 500.5, which
                // truncates to 500, and 0.9999 * 999 + 1 ≈ 999.9 truncates to 999.
                int number = (int) (Math.random() * 999 + 1);
                random = String.format(random, String.valueOf(number));
            }
            TipDialog dialog1 = new TipDialog(this, random);
            dialog1.show();
            break;
    
        default:
            handled = false;
            break;
        }
        return handled;
    }

    private void share(String platfromName) {
        AugSnsSDK.shareToSns(this, platfromName, createSnsInfo(platfromName), mSnsSsoListener);
    }

    /**
     * Three of the platform keys get a structured share with title, link, content, image URL and a
     * bundled logo bitmap. Every other key gets a single text with the invite link appended. The
     * link always ends with the current user's id, so the invitation points back to that user.
     */
    private SnsInfo createSnsInfo(String platfromName) {
        SnsInfo shareItem = new SnsInfo();
        String mLinkURL = "http://app.example/invite/user/" + XCircleApplication.mCurrentUser.userId;
        if ("qq".equals(platfromName) || "wechat_friend".equals(platfromName)
                || "wechat_friend_circle".equals(platfromName)) {
            shareItem.mTitle = "享换，闲置物品交流圈";
            shareItem.mLink = mLinkURL;
            shareItem.mContent = "来这里加入我的圈子，一起分享、交易闲置物品，过有态度的绿色生活。";
            shareItem.mImage = "http://static.example/resources/common/images/logo_download.png";
            // The drawable is cast to BitmapDrawable to pass the SDK a Bitmap, so logo_white must
            // stay a bitmap resource rather than a vector or shape.
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.logo_white);
            shareItem.mBitmap = drawable.getBitmap();
        } else {
            shareItem.mContent = "我正在使用 #享换#，来这里加入我的圈子，一起分享、交易闲置物品，过有态度的绿色生活。快来看看： " + mLinkURL;
        }
        return shareItem;
    }
}
