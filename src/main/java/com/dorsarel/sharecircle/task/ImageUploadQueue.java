/*
 * Uploads the images picked for a post, one after another, keeping its shared state in
 * PublishData. That state is mUploadQueue for pending uploads, mImages for the selection (at most
 * 8) and mImageVoList for the server's results. startTask lets only one UploadTask run at a time.
 * The task drains the queue in the background, shrinking, saving and uploading each image. It
 * reports every status change to the listener and calls onAllImageComplete once the queue is
 * empty. Failed uploads are re-queued while the shared errorCount stays under 5.
 */
package com.dorsarel.sharecircle.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.service.task.BaseAsyncTask;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Image;
import com.dorsarel.sharecircle.model.ImageVo;
import com.dorsarel.sharecircle.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageUploadQueue {

	private static ImageUploadListener mImageUploadListener;

	public static void addTask(Image image) {
		// An errored image is already in mImages, so it is only queued again. Any other image is
		// accepted only if it is new and fewer than 8 are selected; a ninth image is silently
		// dropped.
		if (image.getStatus() == Image.STATUS_ERROR) {
			PublishData.mUploadQueue.add(image);
		} else {
			if (!PublishData.getInstantce().mImages.contains(image)
					&& PublishData.getInstantce().mImages.size() < 8) {
				PublishData.mUploadQueue.add(image);
				PublishData.getInstantce().mImages.add(image);
				Log.e("ImageQueue", "PublishData.mUploadArray:" + PublishData.getInstantce().mImages.size());
			}
		}
	}
	
	public static void remove(Image image) {
		// Removal from mImages happens whether or not the image was still pending. If its upload
		// is already running, its later result is left out of mImageVoList by the contains check
		// in the callback.
		if(PublishData.mUploadQueue.remove(image)) {
			Log.e("ImageQueue", "remove before update:" + PublishData.getInstantce().mImageVoList.size());
		}
		PublishData.getInstantce().mImages.remove(image);
		Log.e("ImageQueue", "PublishData.mUploadArray:" + PublishData.getInstantce().mImages.size());
	}

	/**
	 * Used by the retry path with false, which re-queues the image without adding it to mImages a
	 * second time.
	 */
	public static void addTask(Image image, boolean flag_status) {
		PublishData.mUploadQueue.add(image);
		if (flag_status) {
			PublishData.getInstantce().mImages.add(image);
		}
	}

	private static UploadTask mUploadTask = null;

	/**
	 * Resets only the retry counter; the queue and the lists are not touched.
	 */
	public static void clear() {
		errorCount =0;
	}

	/**
	 * 如果队列没有执行，那么开始执行
	 */
	public static void startTask(ImageUploadListener imageUploadListener) {
		// While a task is running, the listener passed here is ignored. Newly queued images are
		// still processed if the running loop has not yet found the queue empty.
		if (mUploadTask == null) {
			mImageUploadListener = imageUploadListener;
			mUploadTask = new UploadTask();
			mUploadTask.execute();
		}
	}

	public static ArrayList<Image> getUploadArray() {
		return PublishData.getInstantce().mImages;
	}

	public static int getUploadQueue() {
		return PublishData.mUploadQueue.size();
	}

	
	//上传错误次数
	private static int errorCount =0;
	
	static class UploadTask extends BaseAsyncTask<Object, Image, Object> {

		/**
		 * The upload callback reads this field, not the loop's local target, so it acts on the
		 * image the loop most recently took.
		 */
		private Image targetResult = null;

		@Override
		protected Object doInBackground(Object... params) {
			// Polls until the queue is empty, so retries and images added during the run are
			// handled in the same run.
			while (true) {
				Image target = PublishData.mUploadQueue.poll();
				if (target == null) {
					break;
				}
				targetResult = target;
				targetResult.setStatus(Image.STATUS_UPLOADING);
				// Called directly, so the listener's onImageComplete runs on this background
				// thread.
				onProgressUpdate(targetResult);

				// The original file is passed to BitmapUtil.getSmallBitmap with 768, 768 and true,
				// and the resulting bitmap is saved to the temporary folder under the image's
				// display name.
				Bitmap smaller = BitmapUtil.getSmallBitmap(target.getOriginalPath(), 768, 768, true);

				try {
					String path = BitmapUtil.saveMyBitmap(target.getDisplayName(), smaller, XCircleApplication.TEMP_IMAGE_PATH);
					APIConnectionManager.uploadImage(new File(path), false, false, new APIConnectionManager.ConnectionHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
							if (APIConnectionManager.ConnectionResult.OK == result) {

								if(targetResult != null) {
									targetResult.setStatus(Image.STATUS_COMPLETE);
									Logger.error("Image　upload queue", targetResult.getImageID() + ":STATUS_COMPLETE");
								}

								// The server's ImageVo is kept only if the image is still
								// selected. Its id is replaced by the local image id so the two
								// can be matched later.
								if (PublishData.getInstantce().mImages.contains(targetResult)) {
									ImageVo imagevo = (ImageVo) responseObj;
									imagevo.id = targetResult.getImageID();
									PublishData.getInstantce().mImageVoList.add(imagevo);
									Log.e("ImageQueue", "ImageVoList:" + PublishData.getInstantce().mImageVoList.size());
								} else {
									Log.e("ImageQueue", "Removed after update:" + PublishData.getInstantce().mImageVoList.size());
								}
								
							} else {
								if(targetResult != null) {
									targetResult.setStatus(Image.STATUS_ERROR);
									Logger.error("Image　upload queue", targetResult.getImageID() + ":STATUS_ERROR");
								}
									
								// errorCount is shared by all images until clear() is called. For
								// example, if image A fails five times, image B's first failure is
								// not re-queued.
								if (errorCount < 5) {
									errorCount++;
									ImageUploadQueue.addTask(targetResult, false);
								}
							}
							onProgressUpdate(targetResult);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// A photo that can't be scaled and saved has failed, like a refused upload.
					targetResult.setStatus(Image.STATUS_ERROR);
					onProgressUpdate(targetResult);
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread and passes the whole mImageVoList, which this class never
			// empties. Resetting mUploadTask lets the next startTask launch a new task.
			mImageUploadListener.onAllImageComplete(PublishData.getInstantce().mImageVoList);
			PublishData.mUploadQueue.clear();
			mUploadTask = null;

		}

		@Override
		protected void onProgressUpdate(Image... values) {
			super.onProgressUpdate(values);
			// Only the first image passed in is reported.
			mImageUploadListener.onImageComplete(values[0]);
		}
	}

	public interface ImageUploadListener {
		void onImageComplete(Image comImage);

		void onAllImageComplete(ArrayList<ImageVo> CompleteImageArray);
	};

}
