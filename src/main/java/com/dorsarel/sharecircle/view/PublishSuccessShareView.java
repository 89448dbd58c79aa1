/*
 * Shows a modal share prompt with four platform buttons, a skip button and a share button, all
 * routed to one PublishShareClickListener supplied by the caller. Platform buttons forward their
 * click with the view; skip reports the left action and closes the dialog; share reports the right
 * action only when the social SDK says at least one of four platforms is authorised, and otherwise
 * shows a toast. The four auth flags passed in only choose each button's background, and the
 * public setters let the caller change a background later.
 */
package com.dorsarel.sharecircle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;

public class PublishSuccessShareView extends Dialog{
	private Button mSinaButton;
	private Button mTecentButton;
	private Button mRenrenButton;
	private Button mDoubanButton;

	private Button mSkipButton;
	private Button mShareButton;
	
	/**
	 * Extends View.OnClickListener, so implementers also supply onClick, though this dialog calls
	 * only the six methods declared here.
	 */
	public interface PublishShareClickListener extends View.OnClickListener{
		public void onSinaButtonClick(View v);
		public void onTecentButtonClick(View v);
		public void onRenrenButtonClick(View v);
		public void onDoubanButtonClick(View v);
		public void onPublishShareLeftButtonClick();
		public void onPublishShareRightButtonClick();
	}
	
	/**
	 * Back and outside touches cannot close the dialog, so skip is the only button that dismisses
	 * it; share leaves it open. publishShareClickListener must be non-null, since every click
	 * handler calls it directly.
	 */
	public PublishSuccessShareView(Context context, boolean isSinaAuth, boolean isTecentWeiboAuth, boolean isRenrenAuth, boolean isDoubanAuth, final PublishShareClickListener publishShareClickListener) {
		super(context, R.style.share_dialog);
		setContentView(R.layout.publish_shareview);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	
		mSinaButton = (Button)findViewById(R.id.sina_button);
		mTecentButton = (Button)findViewById(R.id.tecent_button);
		mRenrenButton = (Button)findViewById(R.id.renren_button);
		mDoubanButton = (Button)findViewById(R.id.douban_button);
		
		// Must run after the four findViewById lookups above, because each setter writes to its
		// button field.
		setSinaPlatformEnable(isSinaAuth);
		setTecentPlatformEnable(isTecentWeiboAuth);
		setRenrenPlatformEnable(isRenrenAuth);
		setDoubanPlatformEnable(isDoubanAuth);
		
		mSinaButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishShareClickListener.onSinaButtonClick(v);
			}
		});
		
		mTecentButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishShareClickListener.onTecentButtonClick(v);
			}
		});
		
		mRenrenButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishShareClickListener.onRenrenButtonClick(v);
			}
		});
		
		mDoubanButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishShareClickListener.onDoubanButtonClick(v);
			}
		});
		
		mSkipButton = (Button)findViewById(R.id.skip_button);
		mSkipButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishShareClickListener.onPublishShareLeftButtonClick();
				// The callback runs before dismiss, so it still sees the dialog showing.
				dismiss();
			}
		});
		
		mShareButton = (Button)findViewById(R.id.share_button);
		mShareButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the SDK's authorisation at tap time rather than the flags given to the
				// constructor, so a platform authorised after the dialog opened still counts.
				if (AugSnsSDK.isAuthorised("weibo") 
						|| AugSnsSDK.isAuthorised("tqq") 
						|| AugSnsSDK.isAuthorised("renren") 
						|| AugSnsSDK.isAuthorised("douban")){
					publishShareClickListener.onPublishShareRightButtonClick();
				}else{
					ToastUtil.showMessage("请至少授权一个分享平台！");
				}
			}
		});
	}
	
	/**
	 * true selects the fixed normal drawable; false selects a selector drawable, whose look can
	 * change with the button's state.
	 */
	public void setSinaPlatformEnable(boolean isEnable){
		if (isEnable) {
			mSinaButton.setBackgroundResource(R.drawable.sina_normal);
		}else{
			mSinaButton.setBackgroundResource(R.drawable.selector_publish_success_sina_platform);
		}
	}
	
	public void setDoubanPlatformEnable(boolean isEnable){
		if (isEnable) {
			mDoubanButton.setBackgroundResource(R.drawable.douban_normal);
		}else{
			mDoubanButton.setBackgroundResource(R.drawable.selector_publish_success_douban_platform);
		}
	}
	
	public void setTecentPlatformEnable(boolean isEnable){
		if (isEnable) {
			mTecentButton.setBackgroundResource(R.drawable.weibo_normal);
		}else{
			mTecentButton.setBackgroundResource(R.drawable.selector_publish_success_tecentweibo_platform);
		}
	}
	
	public void setRenrenPlatformEnable(boolean isEnable){
		if (isEnable) {
			mRenrenButton.setBackgroundResource(R.drawable.renren_normal);
		}else{
			mRenrenButton.setBackgroundResource(R.drawable.selector_publish_success_renren_platform);
		}
	}
}
