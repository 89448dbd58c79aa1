/*
 * Loads the device's external image list in the background and hands it to an IFeedback callback.
 * The static block looks up AsyncTask.executeOnExecutor(Executor, Params...) by reflection.
 * executeOnSettingsExecutor uses that method with XCircleApplication.mExecutor when it was found,
 * and falls back to execute() otherwise. setCallback must be called before the task finishes,
 * because onPostExecute calls the callback without checking it.
 */
package com.dorsarel.sharecircle.task;

import android.os.AsyncTask;

import com.briralix.fleetadsdk.feedback.IFeedback;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.model.Image;
import com.dorsarel.sharecircle.util.LocalmgUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.Executor;

public class LoadingLocalImageTask extends AsyncTask<String, String, Boolean> {
	private static Method executeOnExecutorMethod;

	private IFeedback mCallback;
	private Boolean mIsLoad = false;
	HashMap<Integer, Image> mImageMap;

	public LoadingLocalImageTask executeOnSettingsExecutor() {
		try {
			if (executeOnExecutorMethod != null) {
				// The null becomes the varargs array, which doInBackground never reads. A
				// reflection failure falls through to execute().
				executeOnExecutorMethod.invoke(this, XCircleApplication.mExecutor, null);
				return this;
			}
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		}

		execute();
		return this;
	}
	
	static {
		for (Method method : AsyncTask.class.getMethods()) {
			if ("executeOnExecutor".equals(method.getName())) {
				Class<?>[] parameters = method.getParameterTypes();
				// Matches the two-argument overload whose second parameter is the varargs array.
				if (parameters.length == 2 && parameters[0] == Executor.class && parameters[1].isArray()) {
					executeOnExecutorMethod = method;
					break;
				}
			}
		}
		
	}



	@Override
	protected Boolean doInBackground(String... arg0) {
		mImageMap = LocalmgUtil.getExternalImgList(XCircleApplication.getContext());

		// A null or empty map leaves mIsLoad false, but the map is still passed to the callback.
		if (null != mImageMap && mImageMap.size() != 0) {
			mIsLoad = true;
		}
		return mIsLoad;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Reports code 0, the load flag and the map, which may be null or empty.
		mCallback.feedback(0, mIsLoad, mImageMap);
	}

	public void setCallback(IFeedback feedback) {
		mCallback = feedback;
	}
}
