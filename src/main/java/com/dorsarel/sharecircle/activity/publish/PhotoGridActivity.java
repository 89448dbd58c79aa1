/*
 * Shows the images of one folder, received under KEY_DATA, and lets the user select some.
 * Confirming adds every selected image to ImageUploadQueue, sets RESULT_OK and closes. The adapter
 * receives mHandler, and any message sent to it recounts the selection and rebuilds the action-bar
 * title. The title adds the new selections to the images already in PublishData and shows the
 * total out of 8.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.PhotoGridAdapter;
import com.dorsarel.sharecircle.model.Image;
import com.dorsarel.sharecircle.task.ImageUploadQueue;
import com.dorsarel.sharecircle.view.ActionBar2;

import java.util.ArrayList;

public class PhotoGridActivity extends XCircleBaseActivity {
	
    public static final String KEY_DATA = "KEY_DATA";

    private ActionBar2 mActionBar;
    private PhotoGridAdapter mProfileFileExplorerGridAdapter;
    private ArrayList<Image> mImageList;
    
    /**
     * The message content is ignored; each message only triggers a recount.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			updateTitleBar();
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        mImageList = getIntent().getParcelableArrayListExtra(KEY_DATA);
        GridView mGridView = (GridView) findViewById(R.id.file_explorer_grid);
        mProfileFileExplorerGridAdapter = 
        		new PhotoGridAdapter(this, mImageList, mHandler);
        mGridView.setAdapter(mProfileFileExplorerGridAdapter);
        mActionBar = (ActionBar2) findViewById(R.id.actionbar);
        // The first title counts only images already in PublishData, e.g. "(3/8)" with three
        // picked earlier.
        mActionBar.initActionBar(this, "", R.drawable.selector_back,"选择图片("+PublishData.getInstantce().mImages.size()+"/8)",-1, "确认", new ActionBar2.OnActionBarItemClickListener() {
			
			@Override
			public void onRightClick() {
				for(Image image : mImageList){
					if(image.isSelected())
						ImageUploadQueue.addTask(image);
				}
				// The caller, PhotoListActivity, closes itself when it receives RESULT_OK here.
				PhotoGridActivity.this.setResult(RESULT_OK);
				PhotoGridActivity.this.finish();
			}
			
			@Override
			public void onLeftClick() {
				finish();
			}
		});
    }

	/**
	 * Runs a full scan of the list on each adapter message; with 3 existing and 2 selected the
	 * title reads "(5/8)".
	 */
	private void updateTitleBar(){
		int count = 0;
		for(Image image : mImageList){
			if(image.isSelected()){
				count++;
			}
		}
		
		// The whole action bar is initialised again with the same listener logic as init, so the
		// confirm action is unchanged.
		mActionBar.initActionBar(this, "", R.drawable.selector_back,"选择图片("+(PublishData.getInstantce().mImages.size()+count)+"/8)",-1, "确认", new ActionBar2.OnActionBarItemClickListener() {
			
			@Override
			public void onRightClick() {
				for(Image image : mImageList){
					if(image.isSelected())
						ImageUploadQueue.addTask(image);
				}
				PhotoGridActivity.this.setResult(RESULT_OK);
				PhotoGridActivity.this.finish();
			}
			
			@Override
			public void onLeftClick() {
				finish();
			}
		});
	}
}
