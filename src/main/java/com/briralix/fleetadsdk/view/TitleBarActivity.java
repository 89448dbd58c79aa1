/*
 * Base activity that shows a custom window title bar with an optional left image button, a title
 * and an optional right image button. onCreate requests the custom-title feature, and initTitleBar
 * installs the title layout and wires the buttons. Subclasses react to taps by overriding
 * processLeftViewClick and processRightViewClick, which do nothing here. The title and background
 * setters look up views in that layout, so initTitleBar must run first.
 */
package com.briralix.fleetadsdk.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.R;
import com.briralix.fleetadsdk.lib.utils.StrUtils;

public abstract  class TitleBarActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Android accepts window feature requests only before content is set, so subclasses must
	    // call setContentView after this.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    public void initTitleBar(Integer barLeftId, String titleNameString, Integer barRightId) {
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title_bar);  
		ImageView barLeft = (ImageView) findViewById(R.id.title_bar_left);
		// A null id hides the button with INVISIBLE, which keeps its space so the title does not
		// shift.
		if(barLeftId != null) {
			barLeft.setImageResource(barLeftId);
			barLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processLeftViewClick();
				}
			});
		} else {
			barLeft.setVisibility(View.INVISIBLE);
		}
		
		ImageView barRight = (ImageView) findViewById(R.id.title_bar_right);
		if(barRightId != null) {
			barRight.setImageResource(barRightId);
			barRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processRightViewClick();
				}
			});
		} else {
			barRight.setVisibility(View.INVISIBLE);
		}
		
		// An empty title leaves the layout's own text in place.
		if(!StrUtils.isEmpty(titleNameString)) {
			TextView barTitleView = (TextView) findViewById(R.id.title_bar_name);
			barTitleView.setText(titleNameString);
		}
    }
    
    protected void processLeftViewClick() {
    	
    }
    
    protected void processRightViewClick(){
    	
    }

    public void updateTitleName(String titleName) {
		TextView barTitleView = (TextView) findViewById(R.id.title_bar_name);
		barTitleView.setText(titleName);
    }
    
    public void setTitleBarBackground(int backgroundResourceId) {
    	LinearLayout titleBarContainer = (LinearLayout) findViewById(R.id.title_bar_container);
    	titleBarContainer.setBackgroundResource(backgroundResourceId);
    }
    
    public void setTitleBarBackgroundColor(int backgroundColor) {
    	LinearLayout titleBarContainer = (LinearLayout) findViewById(R.id.title_bar_container);
    	titleBarContainer.setBackgroundColor(backgroundColor);
    }
}
