/*
 * Light grey panel with a centred icon that starts spinning half a second after creation and
 * becomes a message panel when setText is called. setText stops the animation, swaps the icon and
 * tags it. The tag keeps the delayed start from spinning an icon whose message arrived within the
 * first 500 ms.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

public class LoadingView extends RelativeLayout {


	private ImageView animationView;
	private RotateAnimation animation;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
    	setBackgroundColor(0xffdddddd);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_loading, null);
        animationView = (ImageView) view.findViewById(R.id.loading_icon);
        addView(view);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // The params are set after addView, and CENTER_IN_PARENT centres the inflated content in
        // this layout.
        view.setLayoutParams(params);

        // 100 full turns over 70000 ms, which is 0.7 s a turn at constant speed, pivoting on the
        // icon's centre.
        animation = new RotateAnimation(0, 100 * 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(70000);
        animation.setRepeatCount(9999);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.INFINITE);

        animationView.postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		if(animationView.getVisibility()==View.VISIBLE && animationView.getTag()==null)
        			animationView.startAnimation(animation);
        	}
        }, 500);
    }

    public void setText(String msg) {
    	animationView.clearAnimation();
    	animationView.setVisibility(View.VISIBLE);
    	// Any non-null tag marks the message state for the delayed start check.
    	animationView.setTag(new Object());
    	animationView.setImageResource(R.drawable.sorry);

    	TextView textview = (TextView)findViewById(R.id.loading_text);
    	textview.setText(msg);
    }
}
