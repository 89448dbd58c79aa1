/*
 * Shows a user's profile page: a header with avatar, address, counts and follow or message
 * actions, above a sticky-header list of that user's items split into active and archived sets.
 * The profile id comes from the PROFILE_ID extra or from a user link in the intent data. onCreate
 * only builds the header and adapter, while each onResume fetches the profile and both item lists
 * again. Network callbacks store results in fields and post view changes through runOnUiThread,
 * and initView fills the header only once mProfile is set. mStatus names the tab the adapter
 * shows; sharing helpers build an SnsInfo for a platform key and pass it to the SNS SDK.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners.SnsSsoListener;
import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.AccountAdapter;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.message.ChatActivity;
import com.dorsarel.sharecircle.activity.setting.PrivateCategoryActivity;
import com.dorsarel.sharecircle.activity.setting.SettingActivity;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.common.PhotoViewActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionHandler;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionResult;
import com.dorsarel.sharecircle.model.Item;
import com.dorsarel.sharecircle.model.Profile;
import com.dorsarel.sharecircle.util.AddressCutUtil;
import com.dorsarel.sharecircle.util.DistanceUtil;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.ActionBar.OnActionBarItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements OnClickListener so a single onClick switch handles header, avatar, count tab, message
 * and follow clicks by view id. Clicks on views whose ids the switch does not list, such as the
 * header itself, fall to the default branch and do nothing.
 */
public class AccountActivity extends XCircleBaseActivity implements OnClickListener{
   
    /**
     * Tab codes. They serve both as the value of mStatus and as the status argument of initData
     * and getDataList, which map them to the request's status value and to the matching list
     * field.
     */
    public final static int STATUS_ACTIVE = 1011;
    public final static int STATUS_ARCHIVED = 1012;
    public static String TAG = "AccountActivity";
    
    /**
     * Intent extra key for the profile id. It is also forwarded to the screens opened from the
     * count tabs.
     */
    public final static String PROFILE_ID = "PROFILE_ID";
    
    /**
     * Page size sent with every item-list request. onResume only requests offset 0, so at most one
     * page per status is asked for there.
     */
    private final static int LIMIT = 100;

    /**
     * Tab currently shown. List callbacks read it when they finish, so a finished request redraws
     * with whichever tab is current at that moment.
     */
    public int mStatus =STATUS_ACTIVE;
    
    private StickyListHeadersListView mMainList;
    private LinearLayout mHeader;
    
    private ImageView mHead;
    private Profile mProfile;
    private TextView mAddress;
    private View mEditProfile;
    private TextView mFocus;
    private TextView mTextCircle;
    private TextView mTextFollowing;
    private TextView mTextFollower;
    private TextView mTextLike;
    
    /**
     * Item lists per tab. Each stays null until the first successful offset-0 fetch for that
     * status replaces the reference; a later positive offset appends to it.
     */
    private ArrayList<Item> mDataActive = null;
    private ArrayList<Item> mDataArchived = null;
    private AccountAdapter mAdapter;
    private TextView emptyText;
    private LinearLayout mEmptyView;
    /**
     * -1 means no profile. It is compared with the signed-in user's id to choose the own-profile
     * or other-profile layout and analytics page name.
     */
    private int mProfileId = -1;
    private View mLoadingView;
    
    /**
     * Platform keys matching the ones createSnsInfo tests: qq and the two wechat keys get a titled
     * card, and the others get a plain text post.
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
     * Set by doOauth to a one-item list holding the platform that just passed verification.
     */
    private List<String> platformKeys = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        mLoadingView = findViewById(R.id.loadingview);
        mLoadingView.setVisibility(View.VISIBLE);
        mProfileId = getIntent().getIntExtra(PROFILE_ID, -1);
        intentParse(getIntent());
        mMainList = (StickyListHeadersListView) findViewById(R.id.profile_list);
        // The header is inflated and added once. Its layout depends on whether the requested id is
        // the signed-in user's id, which is why initView null-checks some of its views.
        if (mHeader==null) {
            if (mProfileId==XCircleApplication.mCurrentUser.userId) {
                mHeader = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.view_account_head, null);
            }
            else{
                mHeader = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.view_account_head2, null);
            }
            mMainList.addHeaderView(mHeader);
        }
        mHeader.setOnClickListener(this);
        mEmptyView =  (LinearLayout) findViewById(R.id.account_empty);
        emptyText = (TextView) findViewById(R.id.empty_text);
        mAdapter = new AccountAdapter(AccountActivity.this);
        mMainList.setAdapter(mAdapter);
        mMainList.setBackgroundColor(Color.WHITE);
    }
    /**
     * Takes the digits right after the user prefix of the intent's data string. For a tail like
     * 42?from=x, splitting at the first non-digit with limit 2 gives 42. When the tail starts with
     * a non-digit or is empty, the first piece is empty and parseInt throws.
     */
    private void intentParse(Intent intent) {
        String dataString = intent.getDataString();
        
        if(null != dataString && dataString.startsWith("sharecircle://user/")){
            String itemid = dataString.substring("sharecircle://user/".length()).split("[^0-9]", 2)[0];
            try {
                mProfileId = Integer.parseInt(itemid);
            } catch (NumberFormatException e) {
                // No id digits: the PROFILE_ID extra stays.
            }
        }
    }
    /**
     * Fills the header from mProfile. onResume can call it twice, once for the cached own profile
     * and again after the fetch. Finding views, setting listeners and setting texts repeat on
     * every call.
     */
    private void initView() {
        if(mProfile!=null){//为空表示网络加载没有完成
            initActionBar();
            mHead = (ImageView) mHeader.findViewById(R.id.account_pic);
            mHead.setOnClickListener(this);
            mAddress = (TextView) mHeader.findViewById(R.id.account_address);
            mEditProfile = mHeader.findViewById(R.id.account_edit_profile);
            mFocus = (TextView) mHeader.findViewById(R.id.account_focus);
            mTextCircle = (TextView) mHeader.findViewById(R.id.account_tab_text1);
            mTextFollowing = (TextView) mHeader.findViewById(R.id.account_tab_text2);
            mTextFollower = (TextView) mHeader.findViewById(R.id.account_tab_text3);
            mTextLike = (TextView) mHeader.findViewById(R.id.account_tab_text4);
            // The edit link and the follow label may be absent from the inflated header. The
            // message button and follow container are wired only when the follow label is found.
            if(mEditProfile!=null){
                mEditProfile.setOnClickListener(this);
            }
            mHeader.findViewById(R.id.account_tab1).setOnClickListener(this);
            mHeader.findViewById(R.id.account_tab2).setOnClickListener(this);
            mHeader.findViewById(R.id.account_tab3).setOnClickListener(this);
            mHeader.findViewById(R.id.account_tab4).setOnClickListener(this);
            if(mFocus!=null){
                mHeader.findViewById(R.id.account_focus_container).setOnClickListener(this);
                mHeader.findViewById(R.id.account_send_mail).setOnClickListener(this);
                // Label and icon reflect isFollowing as last received from the server or set by a
                // follow call.
                if(mProfile.isFollowing){
                    mFocus.setText("已关注");
                    mFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_followed), null, null, null);
                }else {
                    mFocus.setText("加关注");
                    mFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_follow), null, null, null);
                } 
            }
            mTextCircle.setText(String.valueOf(mProfile.circleCount));
            mTextFollowing.setText(String.valueOf(mProfile.followingCount));
            mTextFollower.setText(String.valueOf(mProfile.followerCount));
            mTextLike.setText(String.valueOf(mProfile.likeCount));
            // Loads the avatar URL into the header image through the shared bitmap cache.
            BitmapManager.from(this).displayImage(mHead, mProfile.avatar.avatar, -1);
            // For the own profile, the full address is shown along with a link to the private
            // category screen. For anyone else, the address is trimmed by cutProvince, with a
            // distance appended when both positions are known.
            if(mProfile.userId==XCircleApplication.mCurrentUser.userId){
                mAddress.setText(mProfile.address);
                final TextView mPrivateCategotyCount = (TextView) mHeader.findViewById(R.id.account_private_category);
                View mPrivateCategotyCountContainer = mHeader.findViewById(R.id.account_private_category_container);
                mPrivateCategotyCountContainer.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AccountActivity.this,PrivateCategoryActivity.class);
                        startActivity(intent);
                        
                    }
                });
                String count = String.valueOf(XCircleApplication.getPrivateCategory().size());
                // The span ranges assume a two-character prefix and a three-character suffix. With
                // a count of 12, characters 0-2 are gray, 2-4 use the theme color and 4-7 are
                // gray, for a total length of 7.
                SpannableString span = new SpannableString("关注"+count+"个分类");
                span.setSpan(new ForegroundColorSpan(0xff999999), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.theme_color)), 2, count.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(0xff999999), count.length()+2, count.length()+2+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPrivateCategotyCount.setText(span);
            }
            else {
                // A latitude or longitude of exactly 0.0 on either side counts as unknown, so no
                // distance is shown. The distance is cast to int, dropping the fraction, so 12.8
                // shows as 12.
                if(mProfile.latitude!=0.0&&mProfile.longitude!=0.0
                        &&XCircleApplication.latitude!=0.0&&XCircleApplication.longitude!=0.0){
                    mAddress.setText(AddressCutUtil.cutProvince(mProfile.address)+"（相距"+(int)DistanceUtil.getDistance(
                            XCircleApplication.latitude,mProfile.latitude, XCircleApplication.longitude,mProfile.longitude)+"KM）"); 
                }
                else{
                    mAddress.setText(AddressCutUtil.cutProvince(mProfile.address)); 
                } 
            }
        }
    }

    /**
     * The title is the signed-in user's name for the own profile and the profile's name otherwise.
     * The right button opens settings with request code 101, and onActivityResult closes this
     * screen on RESULT_OK.
     */
    private void initActionBar() {
        ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
        String title = null;
        if (mProfile!=null) {
            if(mProfile.userId==XCircleApplication.mCurrentUser.userId){
                title = XCircleApplication.mCurrentUser.name;
            }
            else if (mProfile!=null) {
                title = mProfile.name;
            }
        }
        else {
            title = "";
        }
        int res = R.drawable.selector_setting;
        mActionBar.initActionBar(this, "",
                R.drawable.selector_back, title, Color.WHITE, "", res,
                new OnActionBarItemClickListener() {
                    @Override
                    public void onLeftClick() {
                        // 返回
                        finish();
                    }

                    @Override
                    public void onRightClick() {
                        Intent intent = new Intent(AccountActivity.this,SettingActivity.class);
                        startActivityForResult(intent, 101);
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
        
        if (mProfileId==XCircleApplication.mCurrentUser.userId) {
            // Both ids are -1 only when no profile was requested and the current user id is -1,
            // which the click handlers treat as logged out. The screen closes before any request
            // is sent.
            if(mProfileId==-1){
                finish();
                return;
            }
            Logger.error("AE START", "MyProfile");
            AeAgent.trackPageBegin(this, "MyProfile");
            // The cached signed-in profile is shown while the fetch is pending.
            mProfile = XCircleApplication.mCurrentUser;
            initView();
        }else{
            Logger.error("AE START", "OtherProfile");
            AeAgent.trackPageBegin(this, "OtherProfile");
        }
        APIConnectionManager.getProfileDetail(mProfileId, new ConnectionHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ConnectionResult result, Object responseObj) {
                if (ConnectionResult.OK == result) {
                    mProfile = (Profile) responseObj;
                    if(mProfile.userId==XCircleApplication.mCurrentUser.userId){
                        XCircleApplication.mCurrentUser = mProfile;
                        XCircleApplication.saveCurrentProfile();
                    }
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                            // The empty view is shown here only if the current tab's list has
                            // already arrived and is empty; otherwise initData's callback decides
                            // later.
                            if(getDataList(mStatus)!=null&&getDataList(mStatus).size()==0){
                                mEmptyView.setVisibility(View.VISIBLE);
                            }                           
                            initView();                           
                        }
                    });
                    
                } else {// 加载失败
                    finish();
                }
            }
        });
        // Both statuses are fetched from offset 0, but only the one matching mStatus redraws the
        // list. The other only fills its field for a later tab switch.
        initData(0, STATUS_ACTIVE,(mStatus==STATUS_ACTIVE));
        initData(0, STATUS_ARCHIVED,(mStatus==STATUS_ARCHIVED));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mProfileId==XCircleApplication.mCurrentUser.userId) {
            Logger.error("AE END", "MyProfile");
            AeAgent.trackPageEnd(this, "MyProfile");
        }else{
            Logger.error("AE END", "OtherProfile");
            AeAgent.trackPageEnd(this, "OtherProfile");
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_edit_profile:
            // 编辑个人资料
            Log.e(TAG, "account_edit_profile");
            Intent intent = new Intent(AccountActivity.this,EditProfileActivity.class);
            startActivity(intent);
            break;
        case R.id.account_pic:
            // 前往大图界面
            Intent gotoBigPicture = new Intent(AccountActivity.this, PhotoViewActivity.class);
            // The avatar object is passed as a Parcelable under KEY_AVATAR to the full-size
            // viewer.
            gotoBigPicture.putExtra("KEY_AVATAR", (Parcelable) mProfile.avatar);
            startActivity(gotoBigPicture);
            overridePendingTransition(R.anim.zoom_fade_in, R.anim.zoom_fade_out);
            break;
        case R.id.account_tab1:
            // 前往我的圈子
            Log.e(TAG, "MyCircleActivity");
            Intent circlesIntent = new Intent(AccountActivity.this,MyCircleActivity.class);
            // Each count tab passes the shown profile id on, so the target screen lists this
            // profile's data rather than the signed-in user's.
            circlesIntent.putExtra(PROFILE_ID, mProfileId);
            startActivity(circlesIntent);
            break;
        case R.id.account_tab2:
            // 前往关注列表
            Log.e(TAG, "MyFollowingActivity");
            Intent followingsIntent = new Intent(this, CommonUserListActivity.class);
            followingsIntent.putExtra(PROFILE_ID, mProfileId);
            // The STATUS extra tells the shared user-list screen whether to show followings or
            // followers.
            followingsIntent.putExtra("STATUS", CommonUserListActivity.STATUS_FOLLOWING);
            startActivity(followingsIntent);
            break;
        case R.id.account_tab3:
            // 前往被关注列表
            Log.e(TAG, "MyFollowerActivity");
            Intent followersIntent = new Intent(this, CommonUserListActivity.class);
            followersIntent.putExtra(PROFILE_ID, mProfileId);
            followersIntent.putExtra("STATUS", CommonUserListActivity.STATUS_FOLLOWER);
            startActivity(followersIntent);
            break;
        case R.id.account_tab4:
            // 前往喜欢的物品列表
            Log.e(TAG, "MyLikeActivity");
            Intent likesIntent = new Intent(AccountActivity.this,MyLikeActivity.class);
            likesIntent.putExtra(PROFILE_ID, mProfileId);
            startActivity(likesIntent);
            break;
        case R.id.account_send_mail:
            // 前往私信界面
            if(XCircleApplication.mCurrentUser.userId==-1){
                ConfirmDialog mDialog = new ConfirmDialog(this, getString(R.string.confirm_login_title), getString(R.string.confirm_login_content), new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AccountActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }
                });
                mDialog.show();
                break;
            }
            Intent chatIntent = new Intent(AccountActivity.this,ChatActivity.class);
            // The chat opens with this profile's id and name as the sender.
            chatIntent.putExtra("senderId", mProfile.userId);
            chatIntent.putExtra("senderName", mProfile.name);
            startActivity(chatIntent);
            break;
        case R.id.account_focus_container:
            if(XCircleApplication.mCurrentUser.userId==-1){
                ConfirmDialog mFocusDialog = new ConfirmDialog(this, getString(R.string.confirm_login_title), getString(R.string.confirm_login_content), new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AccountActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }
                });
                mFocusDialog.show();
                break;
            }
            // 关注
            if(!mProfile.isFollowing)addFocus();
            else {
                removeFocus();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Disables the follow label so repeated taps send no second request, and re-enables it on any
     * result. On OK, the cached profile is marked as followed and its follower count rises by one
     * (10 becomes 11) before the header is updated on the UI thread. On failure, the label and
     * count stay as they were.
     */
    private void addFocus() {
        mFocus.setEnabled(false);
        APIConnectionManager.followingOther(mProfileId,new ConnectionHandler() {
            
            @Override
            public void onStart() {
 
            }

            @Override
            public void onFinish(ConnectionResult result, Object responseObj) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mFocus.setEnabled(true);
                    }
                });
                if (ConnectionResult.OK == result) {
                    // 加关注成功后的数据处理
                    mProfile.isFollowing = true;
                    mProfile.followerCount++;
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            mTextFollower.setText(String.valueOf(mProfile.followerCount));
                            if(mProfile.isFollowing){
                                mFocus.setText("取消关注");
                                mFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_followed), null, null, null);
                            }else {
                                mFocus.setText("加关注");
                                mFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_follow), null, null, null);
                            }
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Mirrors addFocus. On OK, isFollowing becomes false and the follower count drops by one (11
     * becomes 10), and the label returns to the follow wording with the follow icon.
     */
    private void removeFocus() {
        mFocus.setEnabled(false);
        APIConnectionManager.unfollowOther(mProfileId,new ConnectionHandler() {
            
            @Override
            public void onStart() {
 
            }

            @Override
            public void onFinish(ConnectionResult result, Object responseObj) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mFocus.setEnabled(true);
                    }
                });
                if (ConnectionResult.OK == result) {
                    // 取消关注成功后的数据处理
                    mProfile.isFollowing = false;
                    mProfile.followerCount--;
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mTextFollower.setText(String.valueOf(mProfile.followerCount));
                            if(mProfile.isFollowing){
                                mFocus.setText("取消关注");
                                mFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_followed), null, null, null);
                            }else {
                                mFocus.setText("加关注");
                                mFocus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_follow), null, null, null);
                            }
                        }
                    });
                }
            }
        });
    }
    

    /**
     * Shorthand for a fetch that always redraws the list when it finishes.
     */
    private void initData(final int offset, final int status) {
        initData(offset, status, true);
    }
    /**
     * Requests up to LIMIT items owned by mProfileId, with the status value for the given tab
     * code; an unknown code sends no status filter. A failed request changes no field and no view.
     */
    private void initData(final int offset, final int status,final boolean refresh) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("owners", String.valueOf(mProfileId));
        switch (status) {
            case STATUS_ACTIVE:
                params.put("status", "active");
                break;
            case STATUS_ARCHIVED:
                params.put("status", "archived");
                break;
            default:
                break;
        }
        APIConnectionManager.getItemList(params, offset, LIMIT, new ConnectionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ConnectionResult result, Object responseObj) {
                if (ConnectionResult.OK == result) {
                    if (offset>0) {
                        // Appending needs an earlier offset-0 fetch to have set this list.
                        getDataList(status).addAll((Collection<? extends Item>) responseObj);
                    } else {
                        switch (status) {
                        case STATUS_ACTIVE:
                            mDataActive = (ArrayList<Item>) responseObj;
                            break;
                        case STATUS_ARCHIVED:
                            mDataArchived = (ArrayList<Item>) responseObj;
                            break;
                        default:
                            break;
                        }
                    }
                    // 加载成功
                    if(refresh){
                        // With refresh false the data is only stored. The redraw reads mStatus, so
                        // it shows the current tab's list even if this response was for the other
                        // status.
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // set data to list
                                if(getDataList(mStatus)==null){
                                    return;
                                }
                                if(getDataList(mStatus).size()==0){
                                    // While the loading view is still visible, the empty view
                                    // waits. It is checked once more after 1000 ms and shown only
                                    // if loading has ended by then.
                                    if(mLoadingView.getVisibility() != View.VISIBLE){
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    }else {
                                        mEmptyView.postDelayed(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                if(mLoadingView.getVisibility() != View.VISIBLE){
                                                    mEmptyView.setVisibility(View.VISIBLE);
                                                } 
                                            }
                                        }, 1000);
                                    }
                                }else {
                                    mEmptyView.setVisibility(View.GONE);;
                                }                                
                                    mAdapter.setDataList(getDataList(mStatus));
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Maps a tab code to its list, and any other code falls back to the active list. It returns
     * null before the first fetch for that status, so callers check for null.
     */
    private ArrayList<Item> getDataList(int status) {
        switch (status) {
            case STATUS_ACTIVE:
                return mDataActive;
            case STATUS_ARCHIVED:
                return mDataArchived;
            default:
                return mDataActive;
        } 
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning RESULT_OK closes this screen, whatever the request code.
        if(resultCode == RESULT_OK){
            finish();
        }
    }
    
    /**
     * Shares through the SDK with content built for the given platform key, reporting to
     * mSnsSsoListener.
     */
    private void share(String platfromName) {
        AugSnsSDK.shareToSns(this, platfromName,
                createSnsInfo(platfromName), mSnsSsoListener);
    }

    /**
     * Listener shared by both share paths. Results and errors are logged, and only the error
     * string reporting that WeChat is not installed shows a toast.
     */
    private SnsSsoListener mSnsSsoListener = new SnsSsoListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress() {
        }

        @Override
        public void onFinish(Object data) {
            android.util.Log.d("********************", "onFinish======================" + data);
        }

        @Override
        public void onError(Object error) {
            Logger.error("********************", "onError======================" + error);
            if ("Wechat not installed".equals(error)) {
                ToastUtil.showMessage("您没有安装微信");
            }
        }
    };
    
    /**
     * Runs the SDK's OAuth check for one platform and, on success, shares to it directly with the
     * same content share would use. An OAuth error is only logged.
     */
    private void doOauth(final String platfromName) {
        AugSnsSDK.doSnsOauthVerify(this, platfromName,
                false, new SnsSsoListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress() {
                    }

                    @Override
                    public void onFinish(Object data) {
                        android.util.Log.d("doOauth=====>", "onFinish =" + data);
                        platformKeys = new ArrayList<String>();
                        platformKeys.add(platfromName);
                        AugSnsSDK.shareToSnsDirectly(AccountActivity.this, platformKeys,
                                createSnsInfo(platfromName), mSnsSsoListener);
                    }

                    @Override
                    public void onError(Object error) {
                        android.util.Log.d("doOauth=====>", "onError =" + error);
                    }
                });
    }
    
    /**
     * The invite link carries the signed-in user's id. The qq key and both wechat keys get a
     * title, link, description, image URL and bitmap; any other key, such as weibo or douban, gets
     * one text with the link appended.
     */
    private SnsInfo createSnsInfo(String platfromName) {
        SnsInfo shareItem = new SnsInfo();
        // content
        String mLinkURL = "http://invite.example/invite/user/" + XCircleApplication.mCurrentUser.userId;
        if("qq".equals(platfromName) || "wechat_friend".equals(platfromName) || "wechat_friend_circle".equals(platfromName)) {
            shareItem.mTitle = "享换，闲置物品交流圈";
            shareItem.mLink = mLinkURL;
            shareItem.mContent = "来这里加入我的圈子，一起分享、交易闲置物品，过有态度的绿色生活。";
            shareItem.mImage = "http://static.example/resources/common/images/logo_download.png";
            // The cast requires the logo resource to load as a BitmapDrawable; any other drawable
            // type throws ClassCastException here.
            shareItem.mBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.logo_white)).getBitmap();
        } else {
            shareItem.mContent = "我正在使用 #享换#，来这里加入我的圈子，一起分享、交易闲置物品，过有态度的绿色生活。快来看看： "+mLinkURL;
        }
        return shareItem;
    }
    
    /**
     * Switches the adapter to active items and sets the empty message. A null or empty list is
     * fetched again from offset 0 with a redraw, and a loaded list is shown at once.
     */
    public void changeTabToActive() {
        mStatus = STATUS_ACTIVE;
        emptyText.setText("暂无发布中的物品");
        if(mDataActive==null||mDataActive.size()==0){
            initData(0, mStatus);
        }
        else {
            if(getDataList(mStatus).size()==0){
                mEmptyView.setVisibility(View.VISIBLE);
            }else {
                mEmptyView.setVisibility(View.GONE);
            }
            mAdapter.setDataList(getDataList(mStatus));
        }
    }

    /**
     * Same as changeTabToActive for archived items, with its own empty message and list.
     */
    public void changeTabToArchived() {
        mStatus = STATUS_ARCHIVED;
        emptyText.setText("暂无已出手的物品");
        if(mDataArchived==null||mDataArchived.size()==0){
            initData(0, mStatus);
        }else {
            if(getDataList(mStatus).size()==0){
                mEmptyView.setVisibility(View.VISIBLE);
            }else {
                mEmptyView.setVisibility(View.GONE);
            }
            mAdapter.setDataList(getDataList(mStatus));
        }
    }
    
}
