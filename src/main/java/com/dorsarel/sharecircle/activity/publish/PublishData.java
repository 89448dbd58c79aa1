/*
 * Holds the in-progress publish state: the item, its image VO list and the picked images. All of
 * it lives in a lazily created, process-wide singleton that the publish screens read and write. A
 * separate static queue, capped at 50, holds images for upload.
 */
package com.dorsarel.sharecircle.activity.publish;

import com.briralix.fleetadsdk.lib.utils.Logger;
import com.dorsarel.sharecircle.model.Image;
import com.dorsarel.sharecircle.model.ImageVo;
import com.dorsarel.sharecircle.model.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class PublishData implements Serializable {
	private static final long serialVersionUID = -7286723332119143595L;
	
	public Item item;
	
	public ArrayList<ImageVo> mImageVoList;
	
	public ArrayList<Image> mImages;
	
	/**
	 * Static, so it is not serialized with the instance and clear() does not touch it.
	 */
	public static ArrayBlockingQueue<Image> mUploadQueue = new ArrayBlockingQueue<Image>(50);
	
	private static PublishData mPublishData;
	
	private PublishData(){
		item = new Item();
		mImageVoList = new ArrayList<ImageVo>();
		mImages = new ArrayList<Image>();
	}
	
	/**
	 * Empties the current lists in place and drops the singleton, so the next getInstantce builds
	 * a new instance, while code still holding the old lists sees them empty.
	 */
	public void clear(){
		mPublishData = null;
		item = new Item();
		mImageVoList.clear();
		mImages.clear();
		Logger.error("Publish", "clear");
	}
	
	public static PublishData getInstantce(){
		if(null == mPublishData)
			mPublishData = new PublishData();
		return mPublishData;
	}
	
	/**
	 * Replaces the singleton outright; passing null makes the next getInstantce create a fresh
	 * one.
	 */
	public static void setPublishData(PublishData publishData){
		mPublishData = publishData;
	}
}
