/*
 * Renders a DetailActivity's comments as rows, each with the author's avatar and name linking to
 * AccountActivity, the comment text, a relative time and either a reply or a delete action. Reply
 * taps go back to the activity through the ReplyCommentFeedback callback when the user is signed
 * in; otherwise a login prompt appears. Deleting the user's own comment first asks for
 * confirmation, then calls APIConnectionManager.deleteComment. On success it removes the entry
 * from the shared mComments list and, on the UI thread, has the activity decrement and redraw its
 * comment count. Comments that answer another user get clickable spans for that user's name and
 * for the rest of the text.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.TimeAgo;
import com.briralix.fleetadsdk.view.StaticListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionHandler;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionResult;
import com.dorsarel.sharecircle.model.Comment;
import com.dorsarel.sharecircle.view.RoundImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter
{

    /**
     * Typed as DetailActivity rather than a plain Context because a successful delete writes
     * mItem.countComment and calls updateItemCommentView on it.
     */
    private DetailActivity   mContext;

    /**
     * Used by reference, so a successful delete also removes the entry from the caller's list.
     */
    private List<Comment>    mComments;

    /**
     * Only checked for null before the activity's comment count is changed.
     */
    private StaticListView   mParent;

    /**
     * Must be set before a signed-in user taps reply, since the reply listener calls it directly.
     */
    private ReplyCommentFeedback mReplyCommentFeedback;
    
    /**
     * Receives taps on the message span of reply comments; must be set before such a tap.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener onIteClickListener){
        this.mOnItemClickListener = onIteClickListener;
    }
    /**
     * Leaves mComments null, so setCommentsData has to run before the list calls getCount.
     */
    public CommentAdapter(DetailActivity context, StaticListView parent)
    {
        mContext = context;
        mParent = parent;

    }

    public CommentAdapter(DetailActivity context, List<Comment> comments,
            StaticListView parent)
    {
        mContext = context;
        mComments = comments;
        mParent = parent;
    }

    /**
     * Does not notify the list; callers must call notifyDataSetChanged themselves for the new data
     * to show.
     */
    public void setCommentsData(List<Comment> comments)
    {
        mComments = comments;
    }

    public void setReplyFeedback(ReplyCommentFeedback replyCommentFeedback)
    {
        mReplyCommentFeedback = replyCommentFeedback;
    }

    @Override
    public int getCount()
    {
        return mComments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused as they are; the text, listeners and visibilities below are set
        // again on each bind so the previous comment's state does not remain.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_comment_item, null);
        }
        RoundImageView avatar = (RoundImageView) convertView
                .findViewById(R.id.person_pic);
        TextView name = (TextView) convertView.findViewById(R.id.person_name);
        TextView content = (TextView) convertView
                .findViewById(R.id.comment_content);
        TextView time = (TextView) convertView.findViewById(R.id.comment_time);
        View delete = convertView.findViewById(R.id.comment_delete_tv);
        final TextView reply = (TextView) convertView.findViewById(R.id.reply_tv);
        final Comment item = mComments.get(position);

        BitmapManager.from(mContext).displayImage(avatar,
                item.user.avatar.avatarL, R.drawable.se_default_img);
        name.setText(item.user.name);
        initTextViewSpannable(content, item, position);
        time.setText(TimeAgo.timeAgo(StrUtils.UTCDateStringFormat(item.created)));

        reply.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Signed-in users get the callback with the author's name, the comment id, false
                // for needOpenKeyboard and the tapped reply view; others get a login prompt whose
                // confirm action opens LoginActivity.
                if (XCircleApplication.mCurrentUser.userId > 0)
                {
                    mReplyCommentFeedback.reply(item.user.name, item.id,false,reply);
                } else
                {
                    ConfirmDialog mDialog = new ConfirmDialog(mContext, mContext.getString(R.string.confirm_login_title),
                            mContext.getString(R.string.confirm_login_content), new OnClickListener(){

                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    mContext.startActivity(intent);
                                }
                            });
                    mDialog.show();
                }
            }
        });

        // The author id compared with the current user decides whether reply or delete is visible;
        // both branches set both views because rows are recycled.
        if (item.user.id == XCircleApplication.mCurrentUser.userId)
        {
            reply.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This dialog takes explicit title, message and button texts, and only the
                    // confirm button's action is supplied.
                    ConfirmDialog dialog = new ConfirmDialog(mContext,
                            "确认删除", "要删除本条评论吗？", "确定", "取消",
                            new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    APIConnectionManager.deleteComment(item.id,
                                            new ConnectionHandler()
                                            {
                                                @Override
                                                public void onStart()
                                                {
                                                }

                                                @Override
                                                public void onFinish(
                                                        ConnectionResult result,
                                                        Object responseObj)
                                                {
                                                    // Any result other than OK leaves the list and the
                                                    // count unchanged.
                                                    if (ConnectionResult.OK == result)
                                                    {
                                                        // Searches by id rather than by position because the
                                                        // list may have changed since this row was bound;
                                                        // break stops after the first match, so no index
                                                        // shifts while the loop is still running.
                                                        for (int i = 0; i < mComments
                                                                .size(); i++)
                                                        {
                                                            if (mComments
                                                                    .get(i).id == item.id)
                                                            {
                                                                mComments
                                                                        .remove(i);
                                                                // The count change and redraw go through
                                                                // runOnUiThread so they run on the main thread,
                                                                // whichever thread delivered the callback.
                                                                mContext.runOnUiThread(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        if (mParent != null)
                                                                        {
                                                                            mContext.mItem.countComment--;
                                                                            mContext.updateItemCommentView();
                                                                        }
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
            });
        } else
        {
            delete.setVisibility(View.GONE);
            reply.setVisibility(View.VISIBLE);
        }
        // One listener shared by avatar and name, both opening AccountActivity with the author's
        // id under PROFILE_ID.
        OnClickListener goToProfile = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent profile = new Intent(mContext, AccountActivity.class);
                profile.putExtra("PROFILE_ID", item.user.id);
                mContext.startActivity(profile);
            }
        };
        avatar.setOnClickListener(goToProfile);
        name.setOnClickListener(goToProfile);
        // Setting any listener makes the row clickable, so a tap on its empty area is consumed
        // here and does nothing.
        convertView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        return convertView;
    }

    private class MyURLSpan extends ClickableSpan
    {

        private int id;

        MyURLSpan(int profileId)
        {
            this.id = profileId;
        }

        @Override
        public void onClick(View widget)
        {
            Intent profile = new Intent(mContext, AccountActivity.class);
            profile.putExtra("PROFILE_ID", id);
            mContext.startActivity(profile);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(mContext.getResources().getColor(R.color.theme_color));
            ds.setUnderlineText(false);
        }
    }
    
    /**
     * Span over a reply's message text that passes a tap to mOnItemClickListener with this row's
     * position, a null parent and view, and id -1.
     */
    private class ItemClickSpan extends ClickableSpan{
        private int position = -1;
        public ItemClickSpan(int position){
            this.position = position;
        }

        @Override
        public void onClick(View widget)
        {
            mOnItemClickListener.onItemClick(null, null, position, -1);
        }

        /**
         * Leaving the paint untouched keeps the message in the normal text style instead of the
         * default link look.
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            
        }
    }

    private void initTextViewSpannable(TextView textview, Comment comment,int position)
    {
        String text = comment.content;
        if (comment.commentedUser != null)
        {
            // This HTML text is replaced by the builder's text set further down.
            textview.setText(Html.fromHtml("<a href=\"#\">回复@"
                    + comment.commentedUser.name + "</a>: " + comment.content),
                    TextView.BufferType.SPANNABLE);
            SpannableStringBuilder style = new SpannableStringBuilder("回复@"
                    + comment.commentedUser.name + ": " + comment.content);
            MyURLSpan mySpan = new MyURLSpan(
                    comment.commentedUser == null ? -1
                            : comment.commentedUser.id);
            style.setSpan(mySpan, 2, comment.commentedUser.name.length() + 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ItemClickSpan span = new ItemClickSpan(position);
            style.setSpan(span, comment.commentedUser.name.length() + 4, style.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textview.setText(style);
            // LinkMovementMethod is what routes taps on the TextView to its ClickableSpans.
            textview.setMovementMethod(LinkMovementMethod.getInstance());
        } else
        {
            textview.setText(text);
        }
    }
    
    /**
     * Callback to the hosting screen for starting a reply to a given comment.
     */
    public interface ReplyCommentFeedback
    {
        public void reply(String name, int id, boolean needOpenKeyboard, View button);
    }

}
