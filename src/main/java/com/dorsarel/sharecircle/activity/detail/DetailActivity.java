/*
 * Shows one shared item in detail and lets the viewer like it, comment on it, reply to comments,
 * share it and chat with its owner; the owner can also edit, archive or delete it. The item id
 * comes from the launching intent, either as an int extra or inside a sharecircle item URI.
 * onResume reloads the item, its comments and its likers through APIConnectionManager callbacks.
 * Those three results go to mUIHandler, which redraws the matching section, while the other
 * callbacks post their view changes with runOnUiThread. The bottom action bar and the comment
 * input row take turns on screen, and isActionBarShow, mReply and mReplyId, shared by the touch,
 * click, key and network code, track which one is up and what a send does.
 */
package com.dorsarel.sharecircle.activity.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners.SnsSsoListener;
import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.TimeAgo;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.briralix.fleetadsdk.view.StaticListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.WebviewActivity;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.account.CommonUserListActivity;
import com.dorsarel.sharecircle.activity.adapter.CommentAdapter;
import com.dorsarel.sharecircle.activity.adapter.CommentAdapter.ReplyCommentFeedback;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.map.CommonMapTencentActivity;
import com.dorsarel.sharecircle.activity.message.ChatActivity;
import com.dorsarel.sharecircle.activity.publish.PublishActivity;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.common.PhotoViewActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionHandler;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionResult;
import com.dorsarel.sharecircle.model.Comment;
import com.dorsarel.sharecircle.model.Item;
import com.dorsarel.sharecircle.model.SimpleItem;
import com.dorsarel.sharecircle.model.SimpleUser;
import com.dorsarel.sharecircle.util.DistanceUtil;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.ActionBar.OnActionBarItemClickListener;
import com.dorsarel.sharecircle.view.AdView;
import com.dorsarel.sharecircle.view.LoadingView;
import com.dorsarel.sharecircle.view.RoundImageView;
import com.dorsarel.sharecircle.view.ShareDialog;
import com.dorsarel.sharecircle.view.ShareDialog.OnClickListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so the vendor, address, profile, comment-send and bottom-bar
 * buttons all go through the one onClick switch below, keyed by view id.
 */
public class DetailActivity extends XCircleBaseActivity implements
        OnClickListener {

    /**
     * Request code for the editor opened from the drop-down menu; onActivityResult matches it to
     * decide between closing this screen and reloading it.
     */
    private static final int GO_TO_EDIT = 1;
    /**
     * Result code that the editor returns when the item was deleted there; when it arrives, this
     * screen finishes instead of reloading.
     */
    public static final int RESULT_DELETE = 0x1111;
    /**
     * Handler message code for an OK response that has no usable item. All four message codes
     * share one switch in mUIHandler, so this value must stay different from the three UPDATE_
     * codes below.
     */
    private static final int DELETED_ITEM = 4;
    /**
     * Status string of a sold (archived) item. It is compared with mItem.status to show the sold
     * tag and pick the owner's chat icon, and the same literal is sent to the server when
     * archiving.
     */
    private static final String ITEM_STATUS = "archived";
    /**
     * Intent extra key for the item id. A missing extra yields 0, which a data URI can then
     * replace.
     */
    public static String ITEM_ID_CODE = "itemId";
    public static final String EXTRA_IS_EDIT = "is.edit.item";

    /**
     * Id of the item shown. The detail, comment, like, report and share calls and the chat item
     * summary all use this value rather than mItem.itemId.
     */
    private int mItemId;

    private StaticListView mStaticListView;
    private ActionBar mActionBar;

    /**
     * Message codes for mUIHandler; each one names the section to redraw when its server response
     * arrives.
     */
    private static final int UPDATE_ITEM_VIEW = 1;
    private static final int UPDATE_ITEM_COMMENT_VIEW = 2;
    private static final int UPDATE_ITEM_LIKE_VIEW = 3;
    private AdView mGallary;
    private RoundImageView mAvatarIV;
    private TextView mTitleTV;
    private TextView mPriceTV;
    private TextView mQualityTV;
    private TextView mOwnerTV;
    private TextView mPostTimeTV;
    private TextView mDescTV;
    private TextView mAddressTV;
    private TextView mAddressDistance;
    private TextView mCount;
    private ImageView mLikeIV;
    private ImageView mCommentIV;
    private LinearLayout mLikeContainerLL;
    private TextView mLikeAcountNumTV;
    private TextView mCommentAccountNumTV;
    private TextView mVenderName;
    private TextView mVenderGo;
    private LinearLayout mCommentContainer;
    /**
     * Comment rows shown by the adapter. A first-page load replaces this with the server's list
     * object and later pages are appended to it, so updateItemCommentView hands the current object
     * to the adapter on every redraw.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();
    private CommentAdapter mCommentAdapter;
    /**
     * Last item details from the server. It is null until getItemDetails succeeds, so most
     * handlers check it before use.
     */
    public Item mItem;
    /**
     * Page size for comment requests; a pull-up asks for this many comments starting at the
     * current list size.
     */
    public static final int SHOW_COMMENTS_NUM = 20;
    private static final int SHOW_LIKES_NUM = 20;
    /**
     * True when a send goes to createItemComment with mReplyId, and false for a plain comment
     * opened from the comment button. Every finished send sets it back to true.
     */
    private boolean mReply = true;
    private InputMethodManager mInputMethodManager;
    private Button mCommentSendTV;
    private EditText mCommentContentET;
    private TextView mViewAllCommentTV;
    private LinearLayout mDescLL;
    private List<SimpleUser> mUserVoList;
    private LinearLayout mCommentReplyLL;
    /**
     * Mention text for the reply target, built as "@" + name + " " and used only in the input
     * hint.
     */
    private String mReplyToWho = "";
    private LinearLayout mBottomBarLL;
    /**
     * Comment id that a reply answers. It starts at -1, the same id a plain comment is sent with.
     */
    private int mReplyId = -1;
    /**
     * Whether the bottom action bar is meant to be up. The scroll and pull handlers toggle it, and
     * the like, comment, share and chat buttons act only while it is true.
     */
    private Boolean isActionBarShow = true;
    private ImageView mMethodIcon;
    private ImageView mShareIV;
    private PullToRefreshScrollView mScroll;
    private DropDownPop pop;
    private ImageView mItemStatus;
    private LoadingView mLoadingView;
    private ImageView mChat;
    /**
     * Static record of the last share built by createSnsInfo, which mSnsSsoListener reads when the
     * share SDK reports completion. The values -1 and "" mean nothing has been recorded, and no
     * report is sent.
     */
    private static int ITEMID = -1;
    private static String CONTENT = "";
    private static String PROVIDER = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The extra is read first so that intentParse can replace it only when the data URI
        // carries a number.
        mItemId = getIntent().getIntExtra(ITEM_ID_CODE, 0);
        System.out.println("Detail:" + mItemId);

        intentParse(getIntent());
        initViews();
    }

    /**
     * Runs after the extra has been read, so it can only override mItemId; an intent without data
     * leaves the id unchanged.
     */
    private void intentParse(Intent intent) {
        String data = intent.getDataString();
        // Only a URI that starts with the prefix is parsed, and the id is the digits that follow
        // it. Without id digits the id taken from the extra stays.
        if (data != null && data.startsWith("sharecircle://item/")) {
            String itemid = data.substring("sharecircle://item/".length()).split("[^0-9]", 2)[0];
            try {
                mItemId = Integer.parseInt(itemid);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Binds the views and installs the listeners. It is called once from onCreate before any
     * server data exists, so mItem is still null when these listeners are attached.
     */
    private void initViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mScroll = (PullToRefreshScrollView) findViewById(R.id.detail_scroll);
        mAvatarIV = (RoundImageView) findViewById(R.id.avatar_iv);
        mTitleTV = (TextView) findViewById(R.id.title_tv);
        mPriceTV = (TextView) findViewById(R.id.price_tv);
        mQualityTV = (TextView) findViewById(R.id.quality_tv);
        mOwnerTV = (TextView) findViewById(R.id.ower_name_tv);
        mPostTimeTV = (TextView) findViewById(R.id.post_time_tv);
        mDescTV = (TextView) findViewById(R.id.desc_tv);
        mAddressTV = (TextView) findViewById(R.id.address_tv);
        mAddressDistance = (TextView) findViewById(R.id.address_distance);
        mCount = (TextView) findViewById(R.id.ower_total_post_count);

        mLikeAcountNumTV = (TextView) findViewById(R.id.like_count_tv);
        mCommentAccountNumTV = (TextView) findViewById(R.id.comment_num_tv);
        mItemStatus = (ImageView) findViewById(R.id.detail_item_status_tag);
        mMethodIcon = (ImageView) findViewById(R.id.method_icon);
        mVenderName = (TextView) findViewById(R.id.vender_name);
        mVenderGo = (TextView) findViewById(R.id.vender_go);
        mVenderName.setOnClickListener(this);
        mVenderGo.setOnClickListener(this);
        mLikeIV = (ImageView) findViewById(R.id.like_item_iv);
        mCommentIV = (ImageView) findViewById(R.id.comment_item_iv);
        mShareIV = (ImageView) findViewById(R.id.share_item_iv);
        findViewById(R.id.address_area).setOnClickListener(this);
        mLikeIV.setOnClickListener(this);
        mCommentIV.setOnClickListener(this);
        mShareIV.setOnClickListener(this);
        mChat = (ImageView)findViewById(R.id.chat_item_iv);
        mChat.setOnClickListener(this);
        // The input method service used by every keyboard show and hide on this screen; the hide
        // sites check it for null before use.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // With no logged-in user (id not above 0), -1 is passed for the right action bar slot
        // instead of the menu drawable.
        int res = -1;
        if (XCircleApplication.mCurrentUser.userId > 0) {
            res = R.drawable.selector_more;
        }

        mActionBar
                .setBackgroundColor(getResources().getColor(R.color.theme_color_alpha));
        // The left back icon finishes the screen; the right slot opens the drop-down menu built in
        // onRightClick.
        mActionBar.initActionBar(this, "", R.drawable.selector_back, "物品详情",
                0, "", res, new OnActionBarItemClickListener() {

                    // Does nothing until the item has loaded, or when the current user id is
                    // negative. The menu is told whether the viewer owns the item and whether it
                    // is already archived, which lets it choose the entries it offers.
                    @Override
                    public void onRightClick() {
                        if (mItem == null || XCircleApplication.mCurrentUser.userId < 0) {
                            return;
                        }

                        boolean isCurrentUser = false;
                        if (mItem.owner.ownerId == XCircleApplication.mCurrentUser.userId) {
                            isCurrentUser = true;
                        }

                        pop = new DropDownPop(DetailActivity.this,
                                isCurrentUser, ITEM_STATUS.equals(mItem.status) , new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Share, archive and delete return without dismissing the
                                        // menu when mItem is null. Otherwise, and for report and
                                        // edit, control reaches the dismiss and the keyboard hide
                                        // below the switch; ids not listed also fall through to
                                        // them.
                                        switch (v.getId()) {
                                        case R.id.detail_share:
                                            if (mItem != null) {
                                                ShareDialog mShareDialog = new ShareDialog(
                                                        DetailActivity.this,
                                                        mPlatfromNames, 0,
                                                        new OnClickListViewItem() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                            }

                                                            @Override
                                                            public void onCustomClick(
                                                                    String platfromName) {
                                                                // The platform picked in the dialog selects the
                                                                // SnsInfo layout. createSnsInfo also records the
                                                                // share so that mSnsSsoListener can report it once
                                                                // the SDK finishes.
                                                                AugSnsSDK
                                                                        .shareToSns(
                                                                                DetailActivity.this,
                                                                                platfromName,
                                                                                createSnsInfo(platfromName),
                                                                                mSnsSsoListener);
                                                            }
                                                        });
                                                mShareDialog.show();
                                                break;
                                            }
                                            return;
                                        case R.id.detail_archived:
                                            if (mItem != null) {
                                                final ConfirmDialog dialogArchived = new ConfirmDialog(
                                                        DetailActivity.this,
                                                        "修改物品状态",
                                                        "设置状态为已出手？别人将无法筛选出本物品，但可以从你个人页面看到",
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                // The server status changes first. The local status
                                                                // and the sold tag change only on an OK result,
                                                                // posted to the UI thread; this menu path leaves the
                                                                // chat icon as it is, while the chat-button path
                                                                // also swaps it.
                                                                APIConnectionManager.updateItemStatus(
                                                                        mItem.itemId,
                                                                        "archived",
                                                                        new ConnectionHandler() {
                                                                            
                                                                            @Override
                                                                            public void onStart() { }

                                                                            @Override
                                                                            public void onFinish(
                                                                                    ConnectionResult result,
                                                                                    Object responseObj) {
                                                                                if (result == ConnectionResult.OK) {
                                                                                    runOnUiThread(new Runnable() {
                                                                                        
                                                                                        @Override
                                                                                        public void run() {
                                                                                            mItem.status = "archived";
                                                                                            mItemStatus.setVisibility(0);
                                                                                        }
                                                                                    });
                                                                                } 
                                                                                
                                                                                Log.d("*************", "archived ==>" + result + "===" + responseObj);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                dialogArchived.show();
                                                break;
                                            }
                                            return;
                                        case R.id.detail_report:
                                            // Report uses mItemId rather than mItem, so it works
                                            // even before the details have loaded.
                                            ReportDialog dialog = new ReportDialog(
                                                    DetailActivity.this,
                                                    mItemId);
                                            dialog.show();
                                            break;
                                        case R.id.detail_edit:
                                            // The editor reads the item from the PublishData
                                            // singleton, not from the intent. The boolean extra
                                            // marks this as an edit, and GO_TO_EDIT routes the
                                            // result to onActivityResult.
                                            PublishData.getInstantce().item = mItem;
                                            Intent intentEdit = new Intent(
                                                    DetailActivity.this,
                                                    PublishActivity.class);
                                            intentEdit.putExtra(EXTRA_IS_EDIT,
                                                    true);
                                            startActivityForResult(
                                                    intentEdit, GO_TO_EDIT);
                                            break;
                                        case R.id.detail_delete:
                                            if (mItem != null) {
                                                ConfirmDialog deleteDialog = new ConfirmDialog(
                                                        DetailActivity.this,
                                                        "确认删除",
                                                        "要删除本物品吗？",
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                // On OK the screen closes straight from the
                                                                // callback; any other result shows the failure toast
                                                                // and leaves the item on screen.
                                                                APIConnectionManager.deleteItemById(
                                                                        mItem.itemId,
                                                                        new ConnectionHandler() {

                                                                            @Override
                                                                            public void onStart() {
                                                                            }

                                                                            @Override
                                                                            public void onFinish(
                                                                                    ConnectionResult result,
                                                                                    Object responseObj) {
                                                                                if (ConnectionResult.OK == result) {
                                                                                    finish();
                                                                                } else {
                                                                                    ToastUtil
                                                                                            .showMessage("删除失败");
                                                                                }
                                                                                Log.d("*************", "delete ==>" + result + "===" + responseObj);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                deleteDialog.show();
                                                break;
                                            }
                                            return;
                                        }
                                        // Reached after every handled menu entry: the pop-up
                                        // closes, then the keyboard is dropped.
                                        pop.dismiss();

                                        if (mInputMethodManager == null)
                                            return;

                                        // getCurrentFocus() returns null when no view has focus.
                                        // The exception that follows is caught and ignored, as in
                                        // the other keyboard-hiding blocks on this screen.
                                        try {
                                            mInputMethodManager
                                                    .hideSoftInputFromWindow(
                                                            getCurrentFocus()
                                                                    .getWindowToken(),
                                                            0);
                                        } catch (Exception e) {

                                        }
                                    }
                                });

                        pop.showAsDropDown(mActionBar.getRightView());
                    }

                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });

        mCommentContainer = (LinearLayout) findViewById(R.id.comment_container);
        mLikeContainerLL = (LinearLayout) findViewById(R.id.like_item_container);
        // The comment input row. Its visibility (VISIBLE or INVISIBLE) is what the touch, pull and
        // back-key handlers test to tell whether a comment is being written.
        mCommentReplyLL = (LinearLayout) findViewById(R.id.comment_layout_ll);
        mBottomBarLL = (LinearLayout) findViewById(R.id.bottom_bar);
        mBottomBarLL.setOnClickListener(this);
        mDescLL = (LinearLayout) findViewById(R.id.desc_layout);

        mCommentSendTV = (Button) findViewById(R.id.comment_btn);
        mCommentSendTV.setOnClickListener(this);
        mCommentContentET = (EditText) findViewById(R.id.comment_content);
        // Keeps the send button enabled only while the input holds text, and cuts the input to 140
        // characters.
        mCommentContentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
                // Emptiness is tested on the untrimmed text, so input made only of spaces still
                // enables the button; onClick trims the text again and ignores it.
                if (StrUtils.isEmpty(mCommentContentET.getText().toString())) {
                    mCommentSendTV.setEnabled(false);
                    // The same disabled text color that createItemComment sets while a send is in
                    // flight.
                    mCommentSendTV.setTextColor(-6710887);
                } else {
                    mCommentSendTV.setEnabled(true);
                    mCommentSendTV.setTextColor(Color.WHITE);
                }

                // setText here fires onTextChanged again, but the new text is at most 140
                // characters, so the second pass makes no further cut. Example: 150 typed
                // characters become the first 140 of the trimmed text and the cursor moves to its
                // end; leading and trailing spaces are dropped as part of the cut.
                if (mCommentContentET.getText().toString().trim().length() > 140) {

                    mCommentContentET.setText(mCommentContentET.getText()
                            .toString().trim().substring(0, 140));
                    mCommentContentET.setSelection(mCommentContentET.getText()
                            .toString().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Losing focus drops the keyboard, so it does not stay open over the page once the input
        // is cleared or left.
        mCommentContentET
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus)
                            return;
                        if (mInputMethodManager == null)
                            return;

                        try {
                            mInputMethodManager.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                    }
                });

        // 评论
        mStaticListView = new StaticListView(DetailActivity.this);
        // The adapter gets the same list object as mCommentList, and the StaticListView sits in a
        // container inside the scroll view instead of scrolling on its own.
        mCommentAdapter = new CommentAdapter(DetailActivity.this, mCommentList,  mStaticListView);
        // Reply taps inside comment rows come back through mReplyCommentFeedback, the same path a
        // tap on another user's comment takes.
        mCommentAdapter.setReplyFeedback(mReplyCommentFeedback);
        mStaticListView.setAdapter(mCommentAdapter);


        mCommentContainer.addView(mStaticListView,
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
        mGallary = (AdView) findViewById(R.id.detail_gallary);
        mGallary.initViews(DetailActivity.this);

        // Passes the whole picture list with the tapped index, so the photo viewer can page
        // through every picture starting at the one tapped.
        mGallary.setOniItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(DetailActivity.this,
                        PhotoViewActivity.class);
                intent.putParcelableArrayListExtra("KEY_PIC", mItem.pics);
                intent.putExtra("position", position);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_fade_in, R.anim.zoom_fade_out);
            }
        });

        // The blank labels and the empty drawable leave the refresh header and footer without
        // content.
        mScroll.getLoadingLayoutProxy().setPullLabel("");
        mScroll.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mScroll.getLoadingLayoutProxy().setRefreshingLabel("");
        mScroll.getLoadingLayoutProxy().setReleaseLabel("");
        mScroll.getLoadingLayoutProxy().setLoadingDrawable(new BitmapDrawable());
        // With Mode.BOTH, a pull-down only brings back the bottom bar and a pull-up loads more
        // comments.
        mScroll.setMode(Mode.BOTH);
        // Hides the bottom bar when a gesture ends further down the page and shows it when the
        // gesture ends further up, unless the comment input is open. It returns false, so the
        // scroll view still handles the event and scrolls.
        mScroll.getRefreshableView().setOnTouchListener(
                new View.OnTouchListener() {
                    private float mFirstY = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The scroll offset at touch-down is the baseline for the
                                // direction test on release.
                                mFirstY = mScroll.getRefreshableView().getScrollY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                if (mCommentReplyLL.getVisibility() != View.VISIBLE) {
                                    // Example: down at scrollY 400 and up at 250 gives -150, so a
                                    // hidden bar slides back in; down at 250 and up at 400 gives
                                    // +150, so a shown bar slides out. A difference of zero
                                    // changes nothing.
                                    if (mScroll.getRefreshableView().getScrollY() - mFirstY < 0
                                            && !isActionBarShow) {
                                        mBottomBarLL.setVisibility(View.VISIBLE);
                                        Animation popupShowAnim = AnimationUtils
                                                .loadAnimation(DetailActivity.this,
                                                        R.anim.push_down_in);
                                        Animation popupShowAnim1 = AnimationUtils
                                                .loadAnimation(DetailActivity.this,
                                                        R.anim.push_up_in);
                                        popupShowAnim.setFillAfter(true);
                                        popupShowAnim1.setFillAfter(true);
                                        mBottomBarLL.startAnimation(popupShowAnim1);
                                        isActionBarShow = true;
                                    } else if (mScroll.getRefreshableView().getScrollY() - mFirstY > 0
                                            && isActionBarShow) {
                                        Animation popupHideAnim = AnimationUtils
                                                .loadAnimation(DetailActivity.this,
                                                        R.anim.push_up_out);
                                        Animation popupHideAnim1 = AnimationUtils
                                                .loadAnimation(DetailActivity.this,
                                                        R.anim.push_down_out);
                                        popupHideAnim.setFillAfter(true);
                                        popupHideAnim1.setFillAfter(true);
                                        mBottomBarLL
                                                .startAnimation(popupHideAnim1);
                                        // After the push_up_out duration the animation is cleared
                                        // and the bar set GONE, so it leaves the layout once the
                                        // slide-out has had time to play.
                                        mBottomBarLL.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                mBottomBarLL.clearAnimation();
                                                mBottomBarLL
                                                        .setVisibility(View.GONE);
                                            }
                                        }, popupHideAnim.getDuration());
                                        isActionBarShow = false;
                                    }
                                }
                                // The baseline is reset after every finished gesture, whether or
                                // not the bar moved.
                                mFirstY = mScroll.getRefreshableView().getScrollY();
                                break;
                        }

                        // Every touch event also tries to drop the soft keyboard.
                        if (mInputMethodManager == null)
                            return false;

                        try {
                            mInputMethodManager.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) { }
                        return false;
                    }
                });

        mScroll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

            // A pull-down never fetches anything. It completes the refresh at once and, if the bar
            // was marked hidden, slides it back and marks it shown.
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // ignore the pull down
                mScroll.onRefreshComplete();
                // 显示底部栏
                if (!isActionBarShow) {
                    Animation popupShowAnim = AnimationUtils.loadAnimation(
                            DetailActivity.this,
                            R.anim.push_down_in);
                    Animation popupShowAnim1 = AnimationUtils.loadAnimation(
                            DetailActivity.this,
                            R.anim.push_up_in);
                    popupShowAnim.setFillAfter(true);
                    popupShowAnim1.setFillAfter(true);
                    // While the comment input is open the bar stays hidden, as on a scroll.
                    if (mCommentReplyLL.getVisibility() != View.VISIBLE) {
                        mBottomBarLL.setVisibility(View.VISIBLE);
                    }
                    // The animation runs and the flag is set even while the comment input keeps
                    // the bar hidden, so a later back press or successful send restores the bar.
                    mBottomBarLL.startAnimation(popupShowAnim1);
                    isActionBarShow = true;
                }
            }

            // Asks for the page after the loaded comments: with 20 loaded, the request starts at
            // offset 20. A null list counts as offset 0, which replaces the list instead of
            // appending to it.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                getItemCommentsList(mCommentList == null ? 0 : mCommentList
                        .size());
            }
        });

        mStaticListView.setOnitemClickListener(mOnItemClickListener);

        // A tap on the owner area opens the owner's profile or the vendor source; onClick decides
        // which.
        findViewById(R.id.detail_profile_container).setOnClickListener(this);
    }

    /**
     * A tap on a comment row: a logged-in user deletes their own comment or replies to someone
     * else's, and a guest is offered the login screen.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (XCircleApplication.mCurrentUser.userId > 0) {
                if (mCommentList.get(position).user.id == XCircleApplication.mCurrentUser.userId) {
                    showDeleteCommentDialog(position);
                } else {
                    // The author's name becomes the @-mention in the hint and the comment id
                    // becomes mReplyId for the next send; anchor is passed as null.
                    mReplyCommentFeedback.reply(
                            mCommentList.get(position).user.name,
                            mCommentList.get(position).id, false, null);
                }
            } else {
                final ConfirmDialog mDialog = new ConfirmDialog(
                        DetailActivity.this,
                        getString(R.string.confirm_login_title),
                        getString(R.string.confirm_login_content),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DetailActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                mDialog.show();
            }
        }
    };


    /**
     * Asks for confirmation, then deletes the comment at position on the server. On OK it removes
     * the comment locally and lowers the item's comment count by one.
     */
    private void showDeleteCommentDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(DetailActivity.this,
                "确认删除", "要删除本条评论吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        APIConnectionManager.deleteComment(mCommentList.get(position).id,
                                new APIConnectionManager.ConnectionHandler() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                                        if (ConnectionResult.OK == result) {
                                            // Searches the current list for the deleted id and
                                            // removes the first entry that has it; with unique
                                            // ids, that is the row at position. The list changes
                                            // inside the callback, while the count and the redraw
                                            // are posted to the UI thread.
                                            for (int i = 0; i < mCommentList.size(); i++) {
                                                if (mCommentList.get(i).id == mCommentList.get(position).id) {
                                                    mCommentList.remove(i);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mItem.countComment--;
                                                            updateItemCommentView();
                                                        }
                                                    });
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                });
                    }
                });
        dialog.show();
    }

    /**
     * Reloads the item, its comments and its likers each time the screen comes to the front,
     * including right after onCreate and on return from any screen it opened.
     */
    @Override
    protected void onResume() {
        getDataFromServer();
        super.onResume();
    }

    private void getDataFromServer() {
        getItemDetails();
        // The offset is the current list size. It is 0 on the first resume, so the first page
        // replaces the list; on a later resume with comments already loaded, it requests the page
        // after them and appends it.
        getItemCommentsList(mCommentList == null ? 0 : mCommentList.size());
        getItemLikesList();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. Network callbacks store their result in a field and send only a message code, and
     * this handler redraws from that field.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ITEM_VIEW:
                    mLoadingView.setVisibility(View.GONE);
                    updateItemView();
                    break;
                case UPDATE_ITEM_COMMENT_VIEW:
                    updateItemCommentView();
                    break;
                case UPDATE_ITEM_LIKE_VIEW:
                    updateItemLikeView();
                    break;
                // An OK response without an item whose id is positive is treated as deleted: the
                // loading view stays on screen with the removal notice in place of the content.
                case DELETED_ITEM:

                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("抱歉，该物品已删除");
                    break;
            }
        }

    };
    /**
     * Platform keys offered by every share dialog on this screen, in display order; createSnsInfo
     * branches on these same strings.
     */
    public static List<String> mPlatfromNames = new ArrayList<String>();
    static {
        mPlatfromNames.add("weibo");
        mPlatfromNames.add("wechat_friend");
        mPlatfromNames.add("wechat_friend_circle");
        mPlatfromNames.add("qq");
        mPlatfromNames.add("douban");
    }

    /**
     * Any result other than OK closes the screen. An OK result stores mItem inside the callback
     * before signalling the handler, which then draws it.
     */
    private void getItemDetails() {
        APIConnectionManager.getItemDetails(mItemId,
                new ConnectionHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(ConnectionResult result,
                            Object responseObj) {
                        if (result == ConnectionResult.OK) {
                            mItem = (Item) responseObj;
                            // An item id of 0 or below counts as missing, just as a null response
                            // does.
                            if (mItem != null && mItem.itemId > 0) {
                                mUIHandler.sendEmptyMessage(UPDATE_ITEM_VIEW);
                            } else {
                                mUIHandler.sendEmptyMessage(DELETED_ITEM);
                            }
                        } else {
                            DetailActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Fetches only the first SHOW_LIKES_NUM likers. The overflow bubble and the count passed to
     * the user list both come from this capped list.
     */
    private void getItemLikesList() {
        APIConnectionManager.getItemLikes(mItemId, 0,
                SHOW_LIKES_NUM, new ConnectionHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(ConnectionResult result,
                            Object responseObj) {
                        if (result == ConnectionResult.OK) {
                            mUserVoList = (List<SimpleUser>) responseObj;
                            mUIHandler.sendEmptyMessage(UPDATE_ITEM_LIKE_VIEW);
                        }
                    }
                });
    }

    /**
     * Offset 0 replaces the list with the response and any other offset appends it. The refresh
     * indicator is completed on every result, so a failed pull-up still ends the footer animation.
     */
    private void getItemCommentsList(final int offset) {
        APIConnectionManager.getItemCommentById(mItemId,
                offset, SHOW_COMMENTS_NUM,
                new ConnectionHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(ConnectionResult result,
                            Object responseObj) {
                        if (result == ConnectionResult.OK) {
                            if (offset == 0) {
                                // Assigning the response makes mCommentList a new object, which
                                // the adapter sees only after setCommentsData runs in
                                // updateItemCommentView.
                                mCommentList = (ArrayList<Comment>) responseObj;
                            } else {
                                mCommentList
                                        .addAll((ArrayList<Comment>) responseObj);
                            }
                            mUIHandler
                                    .sendEmptyMessage(UPDATE_ITEM_COMMENT_VIEW);
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mScroll.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    /**
     * id is the comment being replied to, or -1 for a plain comment. The send button stays
     * disabled until the server answers, whatever the result.
     */
    private void createItemComment(String content, final int id) {
        mCommentSendTV.setEnabled(false);
        mCommentSendTV.setTextColor(-6710887);

        APIConnectionManager.createComment(mItemId,
                content, id, new ConnectionHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(ConnectionResult result,
                            Object responseObj) {
                        // Any finished send, OK or not, returns to reply mode; only the comment
                        // button sets plain-comment mode again.
                        mReply = true;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mCommentSendTV.setEnabled(true);
                                mCommentSendTV.setTextColor(Color.WHITE);
                            }
                        });
                        if (result == ConnectionResult.OK) {
                            // After a successful post the comments are reloaded from the first
                            // page, replacing the list. The comment count on screen is raised
                            // locally instead of waiting for new item details.
                            getItemCommentsList(0);
                            // 提交评论隐藏键盘并且清空输入
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mCommentContentET
                                            .setHint("输入评论");
                                    try {
                                        mInputMethodManager
                                                .hideSoftInputFromWindow(
                                                        getCurrentFocus()
                                                                .getWindowToken(),
                                                        0);
                                    } catch (Exception e) {
                                    }
                                    mCommentContentET.clearFocus();
                                    mCommentContentET.setText("");
                                    mCommentReplyLL.setVisibility(View.INVISIBLE);
                                    // The bottom bar comes back only if it is meant to be up;
                                    // otherwise both bars stay hidden until a scroll or a
                                    // pull-down.
                                    if (isActionBarShow) {
                                        mBottomBarLL.setVisibility(View.VISIBLE);
                                    }
                                    mItem.countComment++;
                                    mCommentAccountNumTV.setText(mItem.countComment + "条评论");
                                }

                            });
                        }
                    }
                });
    }

    /**
     * Fills every item section from mItem. It runs on the main thread through UPDATE_ITEM_VIEW
     * after each successful details load, so it assumes mItem and its owner are set.
     */
    @SuppressLint("NewApi")
    private void updateItemView() {
        // The gallery gets a shallow copy of the picture list rather than the list held by mItem.
        mGallary.setImage((ArrayList) mItem.pics.clone());
        BitmapManager.from(DetailActivity.this).displayImage(mAvatarIV,
                mItem.owner.avatar, R.drawable.se_default_img);
        // The brand name prefixes the title unless it is empty or equals the catch-all brand value
        // compared here.
        if (!StrUtils.isEmpty(mItem.brandName)
                && !mItem.brandName.equals("其他")) {
            mTitleTV.setText(mItem.brandName + " " + mItem.title);
        } else {
            mTitleTV.setText(mItem.title);
        }
        // The exchange method picks the price label, its background and its icon: 1 is exchange, 2
        // is giveaway, and 3 is sale with the price. Any other value leaves these views as they
        // were.
        switch (mItem.exchangeMethodId) {
        case 1:
            mPriceTV.setText("交换");
            mPriceTV.setBackgroundResource(R.drawable.detail_circle_bg_theme);
            mMethodIcon.setImageResource(R.drawable.icon_detail_exchange);
            break;
        case 2:
            mPriceTV.setText("赠送");
            mPriceTV.setBackgroundResource(R.drawable.detail_circle_bg_yellow);
            mMethodIcon.setImageResource(R.drawable.icon_detail_giveaway);
            break;
        case 3:
            String strPrice = String.valueOf(mItem.price);
            // drop a zero fraction only, e.g. "10.0" -> "10"
            if (strPrice.endsWith(".00") || strPrice.endsWith(".0")) {
                strPrice = strPrice
                        .substring(0, strPrice.indexOf("."));
            }
            mPriceTV
                    .setText(strPrice
                            + "元");
            mPriceTV.setBackgroundResource(R.drawable.detail_circle_bg_red);
            mMethodIcon.setImageResource(R.drawable.icon_detail_sell);
            break;
        }
        mQualityTV.setText(mItem.qualityName);
        mPostTimeTV.setText(TimeAgo.timeAgo(StrUtils
                .UTCDateStringFormat(mItem.created)));
        if (StrUtils.isEmpty(mItem.description)) {
            mDescLL.setVisibility(View.GONE);
        } else {
            mDescLL.setVisibility(View.VISIBLE);
            mDescTV.setText(mItem.description);
        }

        // Items without a vendor id show the owner's name and post count. Vendor items clear the
        // count and replace the name with a prompt naming the vendor, and a tap then leads to the
        // source instead of a profile.
        if (mItem.vendorId == null) {
            mCount.setText("共" + mItem.owner.itemsCount + "件宝贝在手");
            mOwnerTV.setText(mItem.owner.ownerName);
        } else {
            mCount.setText("");
            mOwnerTV.setText("去" + mItem.vendorName + "查看更多内容");
        }
        // The distance is rounded to the nearest whole km by adding 0.5 before truncating: 3.4
        // becomes 3 and 3.6 becomes 4.
        int distance = (int) (DistanceUtil
                .GetLongDistance(XCircleApplication.latitude, mItem.latitude, XCircleApplication.longitude,
                        mItem.longitude) + 0.5d);

        mAddressTV.setText(mItem.address);
        // A zero latitude or longitude is taken to mean the viewer's location is unknown, and the
        // distance text is then left as it was.
        if (XCircleApplication.latitude != 0d && XCircleApplication.longitude != 0d) {
            mAddressDistance.setText("(相距" + distance + "km)");
        }

        mAvatarIV.setOnClickListener(this);
        if (mItem.liked) {
            mLikeIV.setImageResource(R.drawable.like_pressed);
        } else {
            mLikeIV.setImageResource(R.drawable.like);
        }
        // For the owner, the chat slot acts as an archive control whose icon reflects the sold
        // state; other viewers get a message icon. Every viewer sees the sold tag when the status
        // is archived.
        if (mItem.owner.ownerId == XCircleApplication.mCurrentUser.userId) {
            if (ITEM_STATUS.equals(mItem.status)) {
                mItemStatus.setVisibility(View.VISIBLE);
                mChat.setImageResource(R.drawable.set_sold);
            } else {
                mItemStatus.setVisibility(View.GONE);
                mChat.setImageResource(R.drawable.sold);
            }
        } else {
            mChat.setImageResource(R.drawable.email);
            if (ITEM_STATUS.equals(mItem.status)) {
                mItemStatus.setVisibility(View.VISIBLE);
            } else {
                mItemStatus.setVisibility(View.GONE);
            }
        }
        mLikeAcountNumTV.setText(String.valueOf(mItem.countLike) + "人喜欢");
        mCommentAccountNumTV.setText(mItem.countComment + "条评论");
    }

    /**
     * Each avatar takes 30dp plus a 5dp margin on each side, 40dp in all, so the container fits
     * width / (40 * density) of them. The slot at index (fit - 1) becomes a +N bubble that opens
     * the full list of likers.
     */
    private void updateItemLikeView() {
        mLikeContainerLL.removeAllViews();
        int containerWidth = mLikeContainerLL.getWidth();
        for (int i = 0; i < mUserVoList.size(); i++) {
            // Example: a width of 400px at density 2 fits 5 slots, so index 4 is the bubble; with
            // 7 likers, 4 avatars are added, then "+3" (7 - 4), and the loop stops. With 3 likers
            // the bubble index is never reached and all three show. Before layout the width is 0,
            // the index works out to -1, and every liker gets an avatar.
            if (i != (int)(containerWidth / (40 * XCircleApplication.density) - 1)) {
                final SimpleUser user = mUserVoList.get(i);
                RoundImageView avatar = new RoundImageView(this);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        (int) (30 * XCircleApplication.density), (int) (30 * XCircleApplication.density));
                imgParams.setMargins((int) (5 * XCircleApplication.density), (int) (10 * XCircleApplication.density),
                        (int) (5 * XCircleApplication.density), (int) (5 * XCircleApplication.density));
                avatar.setLayoutParams(imgParams);

                final int target = i;
                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profile = new Intent(DetailActivity.this, AccountActivity.class);
                        profile.putExtra("PROFILE_ID", mUserVoList.get(target).id);
                        startActivity(profile);
                    }
                });

                mLikeContainerLL.addView(avatar);
                BitmapManager.from(DetailActivity.this).displayImage(avatar,
                        user.avatar.avatarL, R.drawable.se_default_img);
            } else {
                View view = getLayoutInflater().inflate(R.layout.like_round_item, null);
                TextView num = (TextView) view.findViewById(R.id.like_remain_num_tv);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        (int) (30 * XCircleApplication.density), (int) (30 * XCircleApplication.density));
                textParams.setMargins((int) (5 * XCircleApplication.density), (int)(10 * XCircleApplication.density),
                        (int)(5 * XCircleApplication.density), (int)(5 * XCircleApplication.density));
                view.setLayoutParams(textParams);
                // The number counts only the remaining entries of the fetched list, which holds at
                // most SHOW_LIKES_NUM users.
                num.setText("+" + String.valueOf(mUserVoList.size() - i));
                mLikeContainerLL.addView(view);
                // The arrow beside the row is shown and wired only when the bubble is needed.
                findViewById(R.id.like_arror).setVisibility(View.VISIBLE);
                findViewById(R.id.like_item_more_arror).setOnClickListener(mlikeMoreOnClickListener);
                view.setOnClickListener(mlikeMoreOnClickListener);
                break;
            }
        }
    }

    /**
     * Opens the common user list in like mode for this item, passing the owner id and the number
     * of likers loaded here.
     */
    private OnClickListener mlikeMoreOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DetailActivity.this,
                    CommonUserListActivity.class);
            intent.putExtra("ITEM", mItemId);
            intent.putExtra("PROFILE_ID",
                    mItem.owner.ownerId);
            intent.putExtra("STATUS", CommonUserListActivity.STATUS_LIKE);
            intent.putExtra("LIKE_COUNT", mUserVoList.size());
            startActivity(intent);
        }
    };

    /**
     * Also called from the comment-deletion callback. It hands the adapter the current
     * mCommentList object, which a first-page load may have replaced, before the adapter and the
     * static list redraw.
     */
    public void updateItemCommentView() {
        if (mItem != null) {
            mCommentAccountNumTV.setText(mItem.countComment + "条评论");
        }

        mCommentAdapter.setOnItemClickListener(mOnItemClickListener);
        mCommentAdapter.setCommentsData(mCommentList);
        mCommentAdapter.notifyDataSetChanged();
        mStaticListView.notifyDatasetChanged();
    }

    /**
     * Switches to reply mode for the comment with the given id: the bottom bar goes away, the
     * input row appears with an @-mention hint, and the keyboard is forced open. content is the
     * name of the author being answered.
     */
    ReplyCommentFeedback mReplyCommentFeedback = new ReplyCommentFeedback() {

        @Override
        public void reply(String content, int id, boolean send, View anchor) {
            // Clearing the flag makes a later back press treat the bar as hidden by scrolling, so
            // back then closes only the input; the clearAnimation and GONE below hide the bar
            // straight away.
            if (isActionBarShow) {
                Animation popupHideAnim = AnimationUtils.loadAnimation(
                        DetailActivity.this,
                        R.anim.push_up_out);
                Animation popupHideAnim1 = AnimationUtils.loadAnimation(
                        DetailActivity.this,
                        R.anim.push_down_out);
                popupHideAnim.setFillAfter(true);
                popupHideAnim1.setFillAfter(true);
                mBottomBarLL.startAnimation(popupHideAnim1);
                mBottomBarLL.setVisibility(View.VISIBLE);
                isActionBarShow = false;
            }
            mBottomBarLL.clearAnimation();
            mCommentReplyLL.setVisibility(View.VISIBLE);
            mBottomBarLL.setVisibility(View.GONE);

            mReply = true;

            // Example: replying to user42 gives mReplyToWho "@user42 ", and the hint ends in
            // "@user42 :". The mention appears only in the hint, not in the text sent.
            mReplyToWho = "@" + content + " ";
            mReplyId = id;
            mCommentContentET.setHintTextColor(getResources().getColor(
                    R.color.comment_time));
            mCommentContentET.setHint("回复" + mReplyToWho + ":");

            mCommentContentET.requestFocus();
            mInputMethodManager.showSoftInput(mCommentContentET,
                    InputMethodManager.SHOW_FORCED);
        }
    };

    /**
     * Back closes an open comment input before leaving the screen. When the bottom bar is not
     * visible the input is cleared. If the bar is meant to be up, it is restored and the input
     * hidden; if it was hidden by scrolling, only the input is hidden. Back falls through to the
     * default, which finishes the activity, only when the bar and the input are both out of sight
     * or when the bar is visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaves plain-comment mode, so the next send again goes out as a reply with mReplyId.
            if (!mReply) {
                mReply = !mReply;
            }
            if (mBottomBarLL.getVisibility() != View.VISIBLE) {
                mCommentContentET.clearFocus();
                mCommentContentET.setText("");
                if (isActionBarShow) {
                    mBottomBarLL.setVisibility(View.VISIBLE);
                    mCommentReplyLL.setVisibility(View.INVISIBLE);
                    return result;
                } else {
                    if (mCommentReplyLL.getVisibility() == View.INVISIBLE) {
                        result = super.onKeyDown(keyCode, event);
                        return result;
                    } else {
                        mCommentReplyLL.setVisibility(View.INVISIBLE);
                        return result;
                    }
                }
            } else {
                // With the bottom bar on screen, back behaves as it normally would.
                result = super.onKeyDown(keyCode, event);
                return result;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
            return result;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comment_btn:
            // Text made only of whitespace is ignored in both branches. In reply mode the id sent
            // is mReplyId, which is -1 until a reply target has been chosen.
            String content = mCommentContentET.getText().toString();
            // 判断是评论还是回复
            if (mReply) {
                if (StrUtils.isEmpty(content.trim())) {
                    break;
                } else {
                    createItemComment(content, mReplyId);
                }
            } else {
                if (StrUtils.isEmpty(content.trim())) {
                    break;
                } else {
                    createItemComment(content, -1);
                }
            }
            break;

        // Non-vendor items open the owner's profile; vendor items open their source page inside
        // the app, or show a toast when there is none.
        case R.id.detail_profile_container:
            if (mItem != null) {
                if (mItem.vendorId == null) {
                    Intent profile = new Intent(DetailActivity.this, AccountActivity.class);
                    profile.putExtra("PROFILE_ID", mItem.owner.ownerId);
                    startActivity(profile);
                } else if (!StrUtils.isEmpty(mItem.referer)) {
                    Intent i = new Intent(this, WebviewActivity.class);
                    i.putExtra("URL", mItem.referer);
                    startActivity(i);
                } else {
                    ToastUtil.showMessage("抱歉，该来源暂时无法查看");
                }
            }
            break;

        // Offers to call the seller's contact number. ACTION_CALL dials without a further dialer
        // step and needs the CALL_PHONE permission on the platform.
        case R.id.vender_name:
            if (!StrUtils.isEmpty(mItem.sellerContact)) {
                ConfirmDialog dialog = new ConfirmDialog(DetailActivity.this, "拨号",
                        "是否直接拨打电话联系卖家？", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent phoneIntent = new Intent(
                                        "android.intent.action.CALL", Uri
                                                .parse("tel:"
                                                        + mItem.sellerContact));
                                startActivity(phoneIntent);
                            }
                        });
                dialog.show();
            }
            break;

        // After a confirmation, opens the source page in an external browser through ACTION_VIEW;
        // with no source URL, a toast says it cannot be viewed.
        case R.id.vender_go:
            if (!StrUtils.isEmpty(mItem.referer)) {
                ConfirmDialog venderRefer = new ConfirmDialog(DetailActivity.this, "来源",
                        "离开本应用在浏览器中打开来源网页？", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(
                                        "android.intent.action.VIEW");
                                i.setData(Uri.parse(mItem.referer));
                                startActivity(i);
                            }
                        });
                venderRefer.show();
            } else {
                ToastUtil.showMessage("抱歉，该来源暂时无法查看");
            }
            break;

        // Opens the map screen at the item's coordinates, passed as POSX (latitude) and POSY
        // (longitude), along with the address text.
        case R.id.address_area:
            if (mItem != null) {
                Intent intent1 = new Intent(DetailActivity.this,
                        CommonMapTencentActivity.class);
                intent1.putExtra("POSX", mItem.latitude);
                intent1.putExtra("POSY", mItem.longitude);
                intent1.putExtra("KEY_ADDRESS", mItem.address);
                startActivity(intent1);
            }
            break;

        // The bottom-bar buttons act only while isActionBarShow is true, so taps while the bar is
        // marked hidden do nothing; guests get the login dialog instead.
        case R.id.like_item_iv:
            if (isActionBarShow) {
                if (XCircleApplication.mCurrentUser.userId > 0) {
                    likeOrUnlikeItem();
                } else {
                    final ConfirmDialog mDialog = new ConfirmDialog(
                            DetailActivity.this,
                            getString(R.string.confirm_login_title),
                            getString(R.string.confirm_login_content),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            DetailActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    mDialog.show();
                }
            }
            break;

        // Enters plain-comment mode: with mReply false, the next send goes out with id -1. The
        // input row replaces the bottom bar but isActionBarShow stays true, so back or a
        // successful send restores the bar.
        case R.id.comment_item_iv:
            if (isActionBarShow) {
                if (XCircleApplication.mCurrentUser.userId > 0) {
                    mReply = false;
                    mCommentContentET.setHint("输入评论");
                    mCommentContentET.setText("");
                    mCommentContentET.requestFocus();
                    mInputMethodManager.showSoftInput(mCommentContentET,
                            InputMethodManager.SHOW_FORCED);
                    mCommentReplyLL.setVisibility(View.VISIBLE);
                    mBottomBarLL.clearAnimation();
                    mBottomBarLL.setVisibility(View.GONE);
                } else {
                    final ConfirmDialog mDialog = new ConfirmDialog(
                            DetailActivity.this,
                            getString(R.string.confirm_login_title),
                            getString(R.string.confirm_login_content),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            DetailActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    mDialog.show();
                }
            }
            break;

        case R.id.share_item_iv:
            // Requires the item to be loaded because createSnsInfo reads its title, description
            // and pictures.
            if (isActionBarShow && mItem != null) {
                ShareDialog mShareDialog = new ShareDialog(this,
                        mPlatfromNames, 0, new OnClickListViewItem() {

                            @Override
                            public void onClick(View v) {
                            }

                            @Override
                            public void onCustomClick(String platfromName) {
                                AugSnsSDK.shareToSns(DetailActivity.this,
                                        platfromName,
                                        createSnsInfo(platfromName),
                                        mSnsSsoListener);
                            }
                        });
                mShareDialog.show();
            }
            break;
            
        // Here a guest is detected by a user id of -1, where the other buttons test for an id
        // above 0.
        case R.id.chat_item_iv:
            if (isActionBarShow && mItem != null) {
                if (XCircleApplication.mCurrentUser.userId == -1) {
                    final ConfirmDialog mDialog = new ConfirmDialog(this,
                            getString(R.string.confirm_login_title),
                            getString(R.string.confirm_login_content), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    mDialog.show();
                } else {
                    // A viewer who is not the owner opens a chat with the owner, carrying a
                    // SimpleItem summary built from this item and its first picture, so the item
                    // needs at least one picture.
                    if (mItem.owner.ownerId != XCircleApplication.mCurrentUser.userId) {
                        Intent chat = new Intent(this, ChatActivity.class);
                        chat.putExtra("senderId", mItem.owner.ownerId);
                        chat.putExtra("senderName", mItem.owner.ownerName);
                        chat.putExtra("senderMobile", mItem.owner.mobile);
                        SimpleItem item = new SimpleItem();
                        item.itemId = mItemId;
                        item.title = mItem.title;
                        item.picture = mItem.pics.get(0);
                        chat.putExtra("item", item);
                        startActivity(chat);
                    } else {
                        // For the owner, the button archives the item after confirmation, and does
                        // nothing once it is already archived. On OK it also switches the chat
                        // icon to the sold image.
                        if (!ITEM_STATUS.equals(mItem.status)
                            && mItem.owner.ownerId == XCircleApplication.mCurrentUser.userId) {
                            final ConfirmDialog dialogArchived = new ConfirmDialog(
                                    this, "修改物品状态",
                                    "设置状态为已出手？别人将无法筛选出本物品，但可以从你个人页面看到",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            APIConnectionManager.updateItemStatus(
                                                    mItem.itemId,
                                                    "archived",
                                                    new ConnectionHandler() {
                    
                                                        @Override
                                                        public void onStart() { }
                    
                                                        @Override
                                                        public void onFinish(
                                                                ConnectionResult result,
                                                                Object responseObj) {
                                                            if (result == ConnectionResult.OK) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mItem.status = "archived";
                                                                        mItemStatus.setVisibility(0);
                                                                        mChat.setImageResource(R.drawable.set_sold);
                                                                    }
                                                                });
                                                            }
                                                            
                                                            Log.d("*************", "archived ==>" + result + "===" + responseObj);
                                                        }
                                                    });
                                        }
                                    });
                            dialogArchived.show();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Toggles the like on the server according to mItem.liked. The like button stays disabled
     * until the response arrives, whatever it is, so only one toggle runs at a time. On OK the
     * likers are fetched again, the user's like total and mItem.liked change in the callback, and
     * the shown count and icon are updated on the UI thread.
     */
    private void likeOrUnlikeItem() {
        if (mItem == null) {
            return;
        }

        // likeItem takes an array of ids, which here holds only this item; unLikeItem takes the
        // single id.
        final Integer[] items = new Integer[] { mItemId };
        if (!mItem.liked) {
            mLikeIV.setEnabled(false);
            APIConnectionManager.likeItem(items, new ConnectionHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(ConnectionResult result,
                        Object responseObj) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mLikeIV.setEnabled(true);
                        }
                    });
                    if (result == ConnectionResult.OK) {
                        getItemLikesList();
                        XCircleApplication.mCurrentUser.likeCount += 1;
                        mItem.liked = true;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mItem.countLike += 1;
                                mLikeAcountNumTV.setText(String
                                        .valueOf(mItem.countLike)
                                        + "人喜欢");
                                mLikeIV
                                        .setImageResource(R.drawable.like_pressed);
                            }
                        });
                    }
                }
            });
        } else {
            mLikeIV.setEnabled(false);
            APIConnectionManager.unLikeItem(mItemId,
                    new ConnectionHandler() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(
                                ConnectionResult result, Object responseObj) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mLikeIV.setEnabled(true);
                                }
                            });
                            if (result == ConnectionResult.OK) {
                                getItemLikesList();
                                XCircleApplication.mCurrentUser.likeCount -= 1;
                                mItem.liked = false;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mItem.countLike -= 1;
                                        mLikeAcountNumTV.setText(String.valueOf(mItem.countLike) + "人喜欢");
                                        mLikeIV.setImageResource(R.drawable.like);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Only the editor's result is handled: RESULT_DELETE closes this screen, and any other result,
     * including a cancel, reloads from the server. onResume runs after this and loads again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("#################onActivityResult:" + requestCode);
        switch (requestCode) {
            case GO_TO_EDIT:
                if (resultCode == RESULT_DELETE) {
                    finish();
                } else {
                    getDataFromServer();
                }
                break;
        
            default:
                break;
        }
    }

    /**
     * Callback for every share started on this screen. On completion it reports the last recorded
     * share to the server, but only when the static record has an item id, a provider and text;
     * the server's answer is only logged.
     */
    private SnsSsoListener mSnsSsoListener = new SnsSsoListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress() {

        }

        @Override
        public void onFinish(Object obj) {
            Logger.error("********************","onFinish======================"
                    + obj);
            // The static fields outlive this activity instance, so a share recorded earlier in the
            // process can still be reported here.
            if (ITEMID != -1 && !"".equals(PROVIDER) && !"".equals(CONTENT)) {
                APIConnectionManager.shareCallback(ITEMID,
                        PROVIDER, CONTENT, new ConnectionHandler() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish(ConnectionResult result,
                                                 Object responseObj) {
                                if (ConnectionResult.OK == result){
                                    Logger.debug("**********shareCallback*********",
                                            "=========success============");
                                } else {
                                    Logger.debug("**********shareCallback*********",
                                            "=========error============");
                                }

                            }
                        });
            }

        }

        @Override
        public void onError(Object obj) {
            Logger.error("********************","onError======================" + obj);
            // Turns one exact error string from the SDK into a toast about the missing WeChat
            // client; other errors are only logged.
            if ("Wechat not installed".equals(obj)){
                ToastUtil.showMessage("您没有安装微信");
            }
        }
    };

    /**
     * Builds the share content for the chosen platform and records it in the static fields. There
     * are three layouts: qq and wechat_friend get a short title, a short description, the link and
     * an image; wechat_friend_circle gets the full texts; the others (weibo, douban) get one
     * prepared text ending with the link.
     */
    private SnsInfo createSnsInfo(String platfromName) {
        // The link shared to every platform is the mobile item page path with mItemId appended.
        String mLinkURL = "http://goods-app.example/m/item/"
                + mItemId;

        SnsInfo shareItem = new SnsInfo();

        if ("qq".equals(platfromName) || "wechat_friend".equals(platfromName)) {
            // Concatenating with "" turns a null title into the text "null" instead of failing.
            // Example: a 15-character title becomes its first 10 characters plus "...";
            // descriptions over 34 characters are cut the same way, and a null description stays
            // null.
            String title = "" + mItem.title;
            if (title.length() > 10) {
                title = title.substring(0, 10) + "...";
            }

            String description = mItem.description;
            if (description != null && description.length() > 34) {
                description = description.substring(0, 34) + "...";
            }

            // qq takes the large thumbnail URL; wechat_friend takes a bitmap from the image disk
            // cache, keyed by the first picture's original URL. mImage is set again below for
            // both.
            if ("qq".equals(platfromName)) {
                shareItem.mImage=mItem.pics.get(0).thumbnailLarge;
            } else if (!"renren".equals(platfromName)){
                shareItem.mBitmap = BitmapManager.from(DetailActivity.this).mDiskCache.get(mItem.pics.get(0).originalUrl);
            }

            shareItem.mTitle = title;
            shareItem.mLink = mLinkURL;
            shareItem.mContent = description;
            shareItem.mImage = mItem.pics.get(0).thumbnailLarge;
        } else if ("wechat_friend_circle".equals(platfromName)) {
            shareItem.mTitle = mItem.title;
            shareItem.mLink = mLinkURL;
            shareItem.mContent = mItem.description;
            shareItem.mBitmap = BitmapManager.from(DetailActivity.this).mDiskCache.get(mItem.pics.get(0).originalUrl);
            shareItem.mImage = mItem.pics.get(0).thumbnailLarge;
        } else {
            // Example: a 30-character title keeps 28 characters plus "...", the exchange-method
            // phrase follows with a sale price cast to int (so 9.9 shows as 9), and the link ends
            // the text.
            String title = mItem.title;
            if (title.length() > 28) {
                title = title.substring(0, 28) + "...";
            }
            
            title = "我在@好物汇 发现个好东东：" + title + "，";
            if (mItem.exchangeMethodId == 1) {
                 title += "寻求交换中，";
            } else if (mItem.exchangeMethodId == 2) {
                 title += "免费白送，";
            } else if (mItem.exchangeMethodId == 3) {
                 title += "只要" + (int) mItem.price + "元，";
            }
            title = title + "快来看看：";
            shareItem.mContent = title + mLinkURL;
        }
        // Recorded for mSnsSsoListener, which reads these values when the SDK finishes; each later
        // call overwrites them.
        ITEMID = mItemId;
        // For the default branch mTitle is never set: the text is the content alone.
        CONTENT = (shareItem.mTitle == null ? "" : shareItem.mTitle) + shareItem.mContent;
        PROVIDER = platfromName;
        return shareItem;

    }

    /**
     * Drops the keyboard before the screen leaves the front. Any exception from the steps inside
     * the try is swallowed, so super.onPause always runs.
     */
    @Override
    protected void onPause() {
        if (mInputMethodManager != null) {
            try {
                mInputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
                mViewAllCommentTV.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        super.onPause();
    }
}
