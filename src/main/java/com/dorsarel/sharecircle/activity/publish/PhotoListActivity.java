/*
 * Lists local photo folders so the user can pick an album. LoadingLocalImageTask loads the images
 * while a waiting dialog shows. Its callback receives a map of images keyed by integer, groups it
 * into DirectoryInfo entries, and only then sets the adapter and click listener. Picking a folder
 * filters the map by folder name and opens PhotoGridActivity for a result. When that returns
 * RESULT_OK, this activity passes RESULT_OK to its own caller and closes, so the picker screens
 * close together after a confirm.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briralix.fleetadsdk.feedback.IFeedback;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.ProfileFileExplorerListAdapter;
import com.dorsarel.sharecircle.model.DirectoryInfo;
import com.dorsarel.sharecircle.model.Image;
import com.dorsarel.sharecircle.task.LoadingLocalImageTask;
import com.dorsarel.sharecircle.util.LocalmgUtil;
import com.dorsarel.sharecircle.view.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * file explorer list activity
 */
public class PhotoListActivity extends XCircleBaseActivity {

    protected static final String INTENT_DATA_IMAGES = "images";
    private ProfileFileExplorerListAdapter mAdapter;
    public ArrayList<DirectoryInfo> mDirectoryInfoList;
    /**
     * Stays null until the loading callback runs; the item listener that reads it is attached only
     * there.
     */
    private HashMap<Integer, Image> mImageMap;

    private ListView mFileExplorerList;
    
    private Context mContext;

    private ActionBar mActionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer_list);
        mContext = this;
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        init();
        // Shown before the task starts and dismissed first thing in the callback, whatever the
        // success flag says.
        XCircleApplication.startWaitingDialog(this);
        LoadingLocalImageTask task = new LoadingLocalImageTask();
        task.setCallback(mLoadingImageCallback);
        task.executeOnSettingsExecutor();
        mActionBar.initActionBar(this, "选择相册");
    }

    private void init() {
        mFileExplorerList = (ListView) findViewById(R.id.file_explorer_list);
    }

    private IFeedback mLoadingImageCallback = new IFeedback() {
        // The success flag is not checked; result is always cast to the map type.
        public boolean feedback(int key, boolean success, Object result) {
            XCircleApplication.stopWaitingDialog(mContext);
            mImageMap = (HashMap<Integer, Image>) result;
            // Built from the same map kept in mImageMap, so folder names in the list match the
            // names getImages filters on.
            mDirectoryInfoList = LocalmgUtil.getDirectoryInfoList(mImageMap);

            mAdapter = new ProfileFileExplorerListAdapter(mContext, mDirectoryInfoList);
            mFileExplorerList.setAdapter(mAdapter);
            mFileExplorerList.setOnItemClickListener(mOnItemClickListener);
            return false;
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(PhotoListActivity.this, PhotoGridActivity.class);
            // position indexes mDirectoryInfoList directly because the adapter was built from that
            // same list.
            intent.putParcelableArrayListExtra(PhotoGridActivity.KEY_DATA, getImages(mImageMap, mDirectoryInfoList.get(position).name));
            PhotoListActivity.this.startActivityForResult(intent, 1);
        }
    };
    /**
     * Scans every image in the map and keeps exact folder-name matches; images with a null folder
     * never match, and the order follows the HashMap's iteration order.
     */
    private ArrayList<Image> getImages(HashMap<Integer, Image> mImageMap, String folderSelected) {
        ArrayList<Image> images = new ArrayList<Image>();
        Iterator<Image> iterator = mImageMap.values().iterator();
        while(iterator.hasNext()) {
            Image temp = iterator.next();
            String folderName = temp.getFolderName();
            if (folderName != null && folderName.equals(folderSelected)) {
                images.add(temp);
            }
        }
        return images;
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
    	// requestCode is not checked, and any other result code leaves this list open.
    	if(resultCode == RESULT_OK){
    		setResult(RESULT_OK);
    		finish();
    	}
    }

}
