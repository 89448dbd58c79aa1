/*
 * Edits the title and description of the item being published, loading both from the PublishData
 * singleton and writing them back only when the right action-bar button is pressed with a
 * non-empty title and no emoji in either field. The "status" intent extra picks which field gets
 * focus and the soft keyboard: 1 picks the title and 2 picks the content. As the user types, text
 * watchers remove emoji and cut the title to 30 and the content to 1000 trimmed characters, and a
 * counter tracks the content length. The clear button is enabled or disabled by the title watcher.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.util.EncodingTool;
import com.dorsarel.sharecircle.view.ActionBar2;

public class DescActivity extends XCircleBaseActivity {

	private Button clearButton;

	/**
	 * Read once in onCreate, with -1 when the extra is absent, which matches neither focus branch
	 * below.
	 */
	private int status;
	
	private EditText mTitle,mContent;
	
	private TextView mContentCount;
	
	private ActionBar2 mActionBar;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desc);
		status = getIntent().getIntExtra("status", -1);
		initViews();
	}

	private void initViews() {
		mTitle = (EditText) findViewById(R.id.desc_title);
		if(!StrUtils.isEmpty(PublishData.getInstantce().item.title)){
			mTitle.setText(PublishData.getInstantce().item.title);
		}
		mContent = (EditText) findViewById(R.id.desc_content);
		if(!StrUtils.isEmpty(PublishData.getInstantce().item.description)){
			mContent.setText(PublishData.getInstantce().item.description);
		}
		mContentCount = (TextView) findViewById(R.id.desc_count);
		// Counts trimmed characters, so a preloaded description "  hi " shows "2/1000".
		mContentCount.setText(mContent.getText().toString().trim().length()+"/1000");
		
		if ( 1 == status ) {
			mTitle.setFocusable(true);
			mTitle.requestFocus();
			// The keyboard request runs 100 ms later and checks focus at that moment; if the title
			// has lost focus by then, the keyboard is hidden instead of shown.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					InputMethodManager imm = (InputMethodManager) mTitle
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					if (mTitle.hasFocus()) {
						// 自动弹出输入法
						imm.toggleSoftInput(0,
								InputMethodManager.SHOW_FORCED);
					} else {
						// 强制隐藏输入法
						imm.hideSoftInputFromWindow(
								mTitle.getWindowToken(), 0);
					}
				}
			}, 100);
		}
		// A separate if rather than an else, but status holds one value, so at most one field is
		// focused.
		if ( 2 == status ) {
			mContent.setFocusable(true);
			mContent.requestFocus();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					InputMethodManager imm = (InputMethodManager) mContent
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					if (mContent.hasFocus()) {
						// 自动弹出输入法
						imm.toggleSoftInput(0,
								InputMethodManager.SHOW_FORCED);
					} else {
						// 强制隐藏输入法
						imm.hideSoftInputFromWindow(
								mContent.getWindowToken(), 0);
					}
				}
			}, 100);
		}
		
		mTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters this edit inserted, not the field length, so
				// any insertion enables the button and an edit that only deletes disables it.
				if(count > 0){
					clearButton.setEnabled(true);
				}else{
					clearButton.setEnabled(false);
				}
				
				// setText calls this listener again with the filtered text; the cursor is moved to
				// the end because setText resets it.
				if(EncodingTool.containsEmoji(mTitle.getText().toString())){
					mTitle.setText(EncodingTool.filterEmoji(mTitle.getText().toString()));   
					mTitle.setSelection(mTitle.getText().toString().length()); 
				}
				
				// The limit applies to the trimmed text, so 35 typed characters become the first
				// 30 of the trimmed title, and the trimmed outer spaces are dropped too.
				if(mTitle.getText().toString().trim().length() > 30){
					mTitle.setText(mTitle.getText().toString().trim().substring(0,30));   
					mTitle.setSelection(mTitle.getText().toString().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
				if(EncodingTool.containsEmoji(mContent.getText().toString())){
					mContent.setText(EncodingTool.filterEmoji(mContent.getText().toString()));   
					mContent.setSelection(mContent.getText().toString().length()); 
				}
				
				// Same cut as the title but at 1000; the re-entry from setText also refreshes the
				// counter.
				if(mContent.getText().toString().trim().length() > 1000){
					mContent.setText(mContent.getText().toString().trim().substring(0,1000));   
					mContent.setSelection(mContent.getText().toString().length());
				}
				// Set after filtering and cutting, so the counter shows the stored text and not
				// the raw keystrokes.
				mContentCount.setText(mContent.getText().toString().trim().length()+"/1000");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearButton = (Button) findViewById(R.id.clear_btn);
		// Initial state must be set here because the watcher fires only on later edits, and the
		// preloaded title was set before it was attached.
		if(StrUtils.isEmpty(mTitle.getText().toString())){
			clearButton.setEnabled(false);
		}else{
			clearButton.setEnabled(true);
		}
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the title fires the watcher with count 0, which disables this button.
				if(! StrUtils.isEmpty(mTitle.getText().toString())){
					mTitle.setText("");
				}
			}
		});
		mActionBar = (ActionBar2) findViewById(R.id.actionbar);
		mActionBar.initActionBar(this, "", R.drawable.selector_back, "描述物品", 0, "保存", new ActionBar2.OnActionBarItemClickListener() {
			
			@Override
			public void onRightClick() {
				// Uses isContainsEmoji, a different check from the watchers' containsEmoji; only
				// the title is required, so an empty description is saved as an empty string.
				if(!EncodingTool.isContainsEmoji(mTitle.getText().toString().trim())&&!EncodingTool.isContainsEmoji(mContent.getText().toString().trim())){
					if(!StrUtils.isEmpty(mTitle.getText().toString().trim())){
						PublishData.getInstantce().item.title = mTitle.getText().toString().trim();
						PublishData.getInstantce().item.description = mContent.getText().toString().trim();
						finish();
					}else{
						ToastUtil.showMessage("请填写标题");
					}
				}else{
					ToastUtil.showMessage("请勿输入非法字符");
				}
			}
			
			@Override
			public void onLeftClick() {
				finish();
			}
		});
		
		mTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for Enter key events, consuming them; IME actions arrive with
                // a null event and get false, so they keep default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });  
	}
	
}
