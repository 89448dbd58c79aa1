/*
 * Runs the form for posting a new item or editing an existing one. Every field value lives in the
 * shared PublishData singleton, and onResume repaints the views from it each time. The field rows
 * open separate picker activities that write into that singleton. Photos come from the camera or a
 * photo list and pass through ImageUploadQueue, whose listener refreshes the grid. On confirm, the
 * form is checked, the uploaded image URLs are packed into an "images" JSON array capped at eight,
 * and createItem or updateItem is called depending on whether the item already has an id. Back and
 * cancel either save a draft, discard it, or ask before dropping edits, while the share-view
 * callbacks toggle platform authorisation and post share text for a newly created item.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners.SnsSsoListener;
import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.account.MyAddressActivity;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.common.ConfirmDialogWithoutTitle;
import com.dorsarel.sharecircle.common.PublishPhotoViewActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionHandler;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionResult;
import com.dorsarel.sharecircle.model.Address;
import com.dorsarel.sharecircle.model.Image;
import com.dorsarel.sharecircle.model.ImageVo;
import com.dorsarel.sharecircle.model.ItemPics;
import com.dorsarel.sharecircle.task.ImageUploadQueue;
import com.dorsarel.sharecircle.task.ImageUploadQueue.ImageUploadListener;
import com.dorsarel.sharecircle.util.FileUtils;
import com.dorsarel.sharecircle.view.ActionBar2;
import com.dorsarel.sharecircle.view.ActionBar2.OnActionBarItemClickListener;
import com.dorsarel.sharecircle.view.PublishSuccessShareView;
import com.dorsarel.sharecircle.view.PublishSuccessShareView.PublishShareClickListener;
import com.dorsarel.sharecircle.view.SpecialGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the form rows and the confirm button, the action bar's left and
 * right callbacks, and the success share view's button callbacks.
 */
public class PublishActivity extends XCircleBaseActivity implements View.OnClickListener, OnActionBarItemClickListener,
		PublishShareClickListener {
	private SpecialGridView mGridView;
	private TextView mDesc;
	private TextView mTitle;
	private TextView mAddress;
	private TextView mCategory;
	private EditText mEditText;
	private TextView mQuality;
	private Button mButton;

	/**
	 * The description row and its divider are shown only when the item has a description. The
	 * price row and its divider are shown only for exchange method 3.
	 */
	private View mDescLinearLayout;
	private View mPriceLinearLayout;
	private View mDescLineLinearLayout;
	private View mPriceLineLinearLayout;

	/**
	 * Created once and then reused across resumes, so the grid keeps the same adapter and only
	 * gets notifyDataSetChanged calls.
	 */
	private GirdViewAdapter mGirdViewAdapter;
	private ActionBar2 mActionBar;
	/**
	 * The platform toggles in the enable helpers and the share finish callback act on this view.
	 */
	private PublishSuccessShareView mPublishSuccessShareView;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;
	private static final int CATEGORY_REQUEST_CROP = 2;

	/**
	 * Set just before the camera is launched. The camera writes the full image to this file, and
	 * the TAKE_PHOTO result reads its path back.
	 */
	private Uri mImageCaptureUri = null;
	/**
	 * Name of the capture file, used as the new Image's display name.
	 */
	private String mImageCaptureFileName = null;
	/**
	 * Set after any camera or photo-list result, so that initViews in edit mode does not rebuild
	 * mImages from item.pics and drop the photos just added. initViews only resets it inside the
	 * branch where it is already false, so once set it stays set for this instance.
	 */
	private boolean isResumfromCamer = false;
	/**
	 * When true, the save button of the draft dialog skips writing PublishData to file. It is set
	 * on back in edit mode, after a successful update, and on the post-another choice.
	 */
	private boolean isNoNeedSavePublishData = false;
	/**
	 * Read from the "is.edit.item" extra, and it selects the edit flow or the new-item flow across
	 * the class.
	 */
	private boolean isEditItem = false;

	/**
	 * Share text built after createItem succeeds. It is read by the share button handler and by
	 * the shareCallback report.
	 */
	private SnsInfo mSnsInfo = null;

	/**
	 * Id returned by createItem. Being static, it is shared by every instance and read by the
	 * view-item button and the share report.
	 */
	private static int mItemId = -1;

	/**
	 * These three statics carry the exchange method across the restart triggered by the
	 * post-another choice. The old instance stores them, and the new instance's initViews copies
	 * them back into PublishData.
	 */
	private static int methodId = -1;
	private static String methodString = "";
	private static boolean isPublishAgain = false;

	// for "确认取消编辑"
	private boolean isEditChanged = false;

	/**
	 * Binds the views and listeners. In edit mode it reads whatever PublishData already holds and
	 * loads nothing itself.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		mTitle = (TextView) findViewById(R.id.publish_title);
		mDesc = (TextView) findViewById(R.id.publish_desc);
		mQuality = (TextView) findViewById(R.id.publish_quality);
		mAddress = (TextView) findViewById(R.id.publish_address);
		mCategory = (TextView) findViewById(R.id.publish_categoty);
		mEditText = (EditText) findViewById(R.id.publish_price);
		findViewById(R.id.publish_address_container).setOnClickListener(this);
		mDescLinearLayout = (LinearLayout) findViewById(R.id.publish_desc_container);
		mPriceLinearLayout = (LinearLayout) findViewById(R.id.publish_price_container);
		mDescLineLinearLayout = findViewById(R.id.des_line);
		mPriceLineLinearLayout = findViewById(R.id.price_line);
		mDescLinearLayout.setOnClickListener(this);

		findViewById(R.id.publish_title_container).setOnClickListener(this);
		findViewById(R.id.publish_categoty_container).setOnClickListener(this);
		findViewById(R.id.publish_quality_container).setOnClickListener(this);

		mButton = (Button) findViewById(R.id.publish_confirm);
		mButton.setOnClickListener(this);
		mButton.setEnabled(true);

		mActionBar = (ActionBar2) findViewById(R.id.actionbar);
		isEditItem = getIntent().getBooleanExtra("is.edit.item", false);

		// New-item flow: it logs begin-post analytics, then either restores the saved draft or
		// fetches the default address.
		if (!isEditItem) {
			AeAgent.onEvent(this, "Post", "begin_post");
			XCircleApplication.runGAEventTrack(this, "Post", "begin_post", null, null);
			PublishData data = XCircleApplication.getPublishDataFromFile();
			// A saved draft is used only when its exchange method matches the one already in
			// PublishData. For example, a draft saved under method 3 is ignored when the form
			// opens with method 1, and the primary address is fetched instead.
			if (data != null
					&& data.item.exchangeMethodId == PublishData.getInstantce().item.exchangeMethodId) {
				if(data.mImages.size() != data.mImageVoList.size()){
				}
				// Replaces the singleton's contents, so the following onResume shows the draft.
				PublishData.setPublishData(data);
			} else {
				getPrimaryAddress();
			}
		}
	}
	
	/**
	 * Requests up to 1000 addresses starting at offset 0, then stores the id and text of the first
	 * one marked primary into PublishData. If the request fails, or no address is primary, the
	 * address stays unset and the label is left alone.
	 */
	private void getPrimaryAddress() {
		APIConnectionManager.getAddressList(0, 1000, new ConnectionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(ConnectionResult result, Object responseObj) {
				if (ConnectionResult.OK == result) {
					ArrayList<Address> mData = (ArrayList<Address>) responseObj;

					if (mData != null) {
						for (Address address : mData) {
							if (address.isPrimary) {
								PublishData.getInstantce().item.addressId = address.addressId;
								PublishData.getInstantce().item.address = address.address;

								// The label update is posted to the UI thread because it happens
								// inside the connection callback.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mAddress.setText(PublishData.getInstantce().item.address);
									}
								});
								// Only the first primary address is taken; any later ones are
								// skipped.
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Calls initViews on every resume, so values that the category, quality, address and text
	 * pickers wrote into PublishData show up when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AeAgent.trackPageBegin(this, "Publish page");
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AeAgent.trackPageEnd(this, "Publish page");
	}

	/**
	 * Wires the photo grid and fills every label from PublishData. It runs on each resume, so it
	 * must stay repeatable: labels are only overwritten with non-empty values, and the price field
	 * only when it is empty.
	 */
	private void initViews() {

		if (mGirdViewAdapter == null) {
			mGirdViewAdapter = new GirdViewAdapter(this);
		}

		mGridView = (SpecialGridView) findViewById(R.id.grid_view_pic);
		mButton.setEnabled(true);
		mGridView.setAdapter(mGirdViewAdapter);

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// While the adapter holds fewer than eight images, a tap on the last cell opens
				// the add-photo context menu. Any other cell is looked up in mImages by the same
				// position.
				if (position == mGirdViewAdapter.getCount() - 1 && mGirdViewAdapter.mImageList.size() < 8
						&& view != null) {
					openContextMenu(view);
				} else {
					// status 104: upload failed
					if (PublishData.getInstantce().mImages.get(position).getStatus() == Image.STATUS_ERROR) {
						// A failed upload gets a retry-or-delete popup tied to this index. Images
						// in any other state open the full-screen viewer at that index.
						MethodPopUp pop = new MethodPopUp(position);
						pop.show();
					} else {
						Intent intent = new Intent(PublishActivity.this, PublishPhotoViewActivity.class);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				}
			}
		});

		// In edit mode, mImages is rebuilt from the item's server pictures, each marked complete
		// and pointing at its original URL. This is skipped once a photo result has set
		// isResumfromCamer.
		if (isEditItem) {
			if (!isResumfromCamer) {
				if (PublishData.getInstantce().item.pics != null && PublishData.getInstantce().item.pics.size() > 0) {
					PublishData.getInstantce().mImages.clear();
					for (int i = 0; i < PublishData.getInstantce().item.pics.size(); i++) {
						ItemPics pic = PublishData.getInstantce().item.pics.get(i);
						Image image = new Image();
						image.setStatus(Image.STATUS_COMPLETE);
						image.setOriginalPath(pic.originalUrl);
						PublishData.getInstantce().mImages.add(image);
					}
					mGirdViewAdapter.notifyDataSetChanged();
				}
				isResumfromCamer = false;
			}
		}

		mGirdViewAdapter.notifyDataSetChanged();

		if (PublishData.getInstantce().item != null) {
			if (!StrUtils.isEmpty(PublishData.getInstantce().item.title)) {
				mTitle.setText(PublishData.getInstantce().item.title);
			}

			if (!StrUtils.isEmpty(PublishData.getInstantce().item.description)) {
				mDescLinearLayout.setVisibility(View.VISIBLE);
				mDescLineLinearLayout.setVisibility(View.VISIBLE);
				mDesc.setText(PublishData.getInstantce().item.description);
			} else {
				mDescLinearLayout.setVisibility(View.GONE);
				mDescLineLinearLayout.setVisibility(View.GONE);
			}
			if (!StrUtils.isEmpty(PublishData.getInstantce().item.qualityName))
				mQuality.setText(PublishData.getInstantce().item.qualityName);
			if (!StrUtils.isEmpty(PublishData.getInstantce().item.address))
				mAddress.setText(PublishData.getInstantce().item.address);
			// The category label shows the category with the brand in brackets, for example
			// "Books(Novel)". When there is no category, the label is cleared.
			if (!StrUtils.isEmpty(PublishData.getInstantce().item.categoryName))
				mCategory.setText(PublishData.getInstantce().item.categoryName + "("
						+ PublishData.getInstantce().item.brandName + ")");
			else
				mCategory.setText("");
			// The price row shows for method 3, or when the item's method is still 0 while the
			// static methodId is 3. That second case covers the first resume after post-another,
			// because the static is copied into the item only further down in this method.
			if (PublishData.getInstantce().item.exchangeMethodId == 3 || (methodId == 3
					&& PublishData.getInstantce().item.exchangeMethodId == 0)) {
				mPriceLinearLayout.setVisibility(View.VISIBLE);
				mPriceLineLinearLayout.setVisibility(View.VISIBLE);
				// A price of -1 means none was entered, so it is not shown. Filling only an empty
				// field keeps whatever the user typed across resumes.
				if (PublishData.getInstantce().item.price >= 0 && StrUtils.isEmpty(mEditText.getText().toString())) {
					String strPrice = String.valueOf(PublishData.getInstantce().item.price);
					// A whole-number price drops its fraction for display. For example, 120.0
					// becomes "120", while 10.05 stays as it is.
					if (strPrice.endsWith(".0")) {
						strPrice = strPrice.substring(0, strPrice.indexOf("."));
					}
					mEditText.setText(String.valueOf(strPrice));
				}
			} else {
				mPriceLinearLayout.setVisibility(View.GONE);
				mPriceLineLinearLayout.setVisibility(View.GONE);
			}
		}

		// Needed so that openContextMenu on the grid's add cell has a menu to show.
		registerForContextMenu(mGridView);

		// Restores the exchange method carried over by post-another. Clearing isPublishAgain makes
		// this happen on the first resume only.
		if (methodId != -1 && isPublishAgain) {
			PublishData.getInstantce().item.exchangeMethodId = methodId;
			PublishData.getInstantce().item.exchangeMethodName = methodString;
			isPublishAgain = false;
		}

		// The right action bar button gets text only in edit mode, where onRightClick offers
		// deletion. The title wraps the method name in a phrase when editing and shows it bare
		// otherwise.
		String righrRes = "";
		if (isEditItem) {
			righrRes = "删除";
		}
		
		mActionBar.initActionBar(this, "取消", R.drawable.selector_back, isEditItem ? "发布待"+PublishData.getInstantce().item.exchangeMethodName+"物品" : PublishData.getInstantce().item.exchangeMethodName, -1,
				righrRes, this);
	}

	@Override
	public void onClick(View v) {
		// Each field row marks the form as changed, takes focus off the price field, and opens its
		// picker. Title and description both open DescActivity, told apart by status 1 or 2.
		switch (v.getId()) {
		case R.id.publish_categoty_container:
			isEditChanged = true;
			mEditText.clearFocus();
			Intent intent = new Intent(this, CategoryActivity.class);
			startActivity(intent);
			break;
		case R.id.publish_quality_container:
			isEditChanged = true;
			mEditText.clearFocus();
			intent = new Intent(this, QualityActivity.class);
			startActivity(intent);
			break;

		case R.id.publish_address_container:
			isEditChanged = true;
			mEditText.clearFocus();
			intent = new Intent(this, MyAddressActivity.class);
			intent.putExtra(MyAddressActivity.KEY_STATUS, MyAddressActivity.STATUS_PUBLISH);
			startActivity(intent);
			break;
		case R.id.publish_title_container:
			isEditChanged = true;
			mEditText.clearFocus();
			intent = new Intent(this, DescActivity.class);
			intent.putExtra("status", 1);
			startActivity(intent);
			break;
		case R.id.publish_desc_container:
			isEditChanged = true;
			mEditText.clearFocus();
			intent = new Intent(this, DescActivity.class);
			intent.putExtra("status", 2);
			startActivity(intent);
			break;
		case R.id.publish_confirm:
			mEditText.clearFocus();
			// checkCompleteness shows its own toast on failure. When any image failed to upload, a
			// confirm dialog warns that those images will be left out before publish runs.
			if (checkCompleteness()) {
				if (hasUploadError()) {
					ConfirmDialog dialog = new ConfirmDialog(PublishActivity.this, "发布", "上传失败的图片将不会发送，是否继续？",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									publish();
								}
							});
					dialog.show();
				} else {
					publish();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item ids 1 and 2 start the camera and the photo list in onContextItemSelected. Id 4 has no
	 * case there, so choosing it just closes the menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, "拍照");
		menu.add(0, 2, 0, "相册");
		menu.add(0, 4, 0, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The target file is created before the intent, and its Uri is passed as EXTRA_OUTPUT
			// so the camera writes the full image there.
			mImageCaptureUri = Uri.fromFile(createTempFile());
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			imageCaptureIntent.putExtra("return-data", true);
			startActivityForResult(imageCaptureIntent, TAKE_PHOTO);
			break;
		case 2:
			// The CHOOSE_PHOTO result reads nothing from the returned intent; it only starts the
			// upload queue and refreshes the grid.
			Intent intent = new Intent(this, PhotoListActivity.class);
			startActivityForResult(intent, CHOOSE_PHOTO);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds ShareCircle/IMG<current millis>.jpg under external storage and creates the folder if
	 * it is missing. The file itself is left for the camera to write, and its name is kept for the
	 * display name.
	 */
	private File createTempFile() {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "ShareCircle" + File.separator
				+ "IMG" + System.currentTimeMillis() + ".jpg");
		File categoty = new File(Environment.getExternalStorageDirectory() + File.separator + "ShareCircle"
				+ File.separator);
		if (!f.exists()) {
			try {
				if (!categoty.exists()) {
					categoty.mkdirs();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mImageCaptureFileName = f.getName();
		return f;
	}

	/**
	 * Both request codes set isResumfromCamer whatever the result code, so even a cancelled camera
	 * stops edit mode from rebuilding mImages.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				if (mImageCaptureUri != null) {
					// Posts the work through the grid's handler with a 500 ms delay, so the new
					// Image is built on the UI thread after that wait.
					mGridView.postDelayed(new Runnable() {
						@Override
						public void run() {
							long start = System.currentTimeMillis();
							isEditChanged = true;
							FileUtils.scan(mImageCaptureUri.getPath());

							Image image = new Image();
							// Math.random() lies in [0, 1), so the cast gives an id from 0 to
							// Integer.MAX_VALUE - 1.
							image.setImageID((int) (Math.random() * Integer.MAX_VALUE));
							image.setOriginalPath(mImageCaptureUri.getPath());
							image.setThumbnailsPath(mImageCaptureUri.getPath());
							image.setDisplayName(mImageCaptureFileName);

							// Adds the image to the upload queue. notifyDataSetChanged then
							// redraws the grid, and startUploadTask begins sending.
							ImageUploadQueue.addTask(image);
							mGirdViewAdapter.notifyDataSetChanged();
							startUploadTask();
							Log.e("duration:", "" + (System.currentTimeMillis() - start));
						}
					}, 500);
				}
			}
			isResumfromCamer = true;
			break;
		case CHOOSE_PHOTO:
			isEditChanged = true;
			startUploadTask();
			mGirdViewAdapter.notifyDataSetChanged();
			isResumfromCamer = true;
			break;
		}
	}

	/**
	 * Starts the upload queue with a listener that refreshes the grid on the UI thread after each
	 * image finishes. It is called after every add or retry, and the all-complete callback does
	 * nothing here.
	 */
	private void startUploadTask() {
		ImageUploadQueue.startTask(new ImageUploadListener() {
			@Override
			public void onImageComplete(Image image) {
				System.out.println(image);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGirdViewAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onAllImageComplete(ArrayList<ImageVo> mArrayList) {
			}
		});
	}

	/**
	 * Only edit mode clears the upload queue here. In new-item mode, queued uploads outlive this
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isEditItem) {
			ImageUploadQueue.clear();
		}
		System.out.println("Publish destory");
	}

	/**
	 * Returns the map's images whose folder name equals folderSelected, in the map's iteration
	 * order. Images with a null folder are never included.
	 */
	private ArrayList<Image> getImages(HashMap<Integer, Image> mImageMap, String folderSelected) {
		ArrayList<Image> images = new ArrayList<Image>();
		Iterator<Image> iterator = mImageMap.values().iterator();
		while (iterator.hasNext()) {
			Image temp = iterator.next();
			String folderName = temp.getFolderName();
			if (folderName != null && folderName.equals(folderSelected)) {
				images.add(temp);
			}
		}
		return images;
	}

	/**
	 * Gates on the same fields as checkCompleteness. It then stores the price and picks create or
	 * update: an item id of 0 or less means a new item.
	 */
	public void publish() {
		isPublishAgain = false;
		if (!StrUtils.isEmpty(PublishData.getInstantce().item.title)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.qualityName)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.exchangeMethodName)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.address)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.categoryName)
				&& !(PublishData.getInstantce().item.exchangeMethodId == 3 && StrUtils.isEmpty(mEditText.getText()
						.toString()))) {
			// An empty price field becomes -1, meaning no price. A value of 0, such as "0" or
			// "0.0", is refused with a toast.
			float price = Float.parseFloat(mEditText.getText().toString().equals("") ? "-1" : mEditText.getText()
					.toString());
			if (price == 0) {
				ToastUtil.showMessage("输入1～99999的整数");
				return;
			}
			PublishData.getInstantce().item.price = Float.parseFloat(mEditText
					.getText().toString().equals("") ? "-1" : mEditText.getText()
					.toString());
			if (PublishData.getInstantce().item.itemId <= 0) {
				// A new item needs at least one uploaded image. The upload queue must also be
				// empty, or the user is told to wait.
				if (PublishData.getInstantce().mImageVoList == null
						|| PublishData.getInstantce().mImageVoList.size() == 0) {
					ToastUtil.showMessage("请添加图片");
					return;
				}
				if (PublishData.getInstantce().mImageVoList != null
						&& PublishData.getInstantce().mImageVoList.size() > 0
						&& ImageUploadQueue.getUploadQueue() == 0) {
					JSONObject jsonObject2 = new JSONObject();
					JSONArray jArray = new JSONArray();
					try {
						if (PublishData.getInstantce().mImageVoList.size() > 0) {
							int size = PublishData.getInstantce().mImageVoList.size();
							// At most eight images are sent. For example, with 10 uploaded only
							// the first 8 are packed.
							if(size > 8){
								size = 8;
							}
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("thumbnail_l", PublishData.getInstantce().mImageVoList.get(i).thumbnail_l);
								jsonObject.put("image_url", PublishData.getInstantce().mImageVoList.get(i).image_url);
								jsonObject.put("thumbnail_l_2x", PublishData.getInstantce().mImageVoList.get(i).thumbnail_l_2x);
								jsonObject.put("thumbnail_s", PublishData.getInstantce().mImageVoList.get(i).thumbnail_s);
								jArray.put(jsonObject);
							}
							// The payload is
							// {"images":[{"thumbnail_l","image_url","thumbnail_l_2x","thumbnail_s"},...]},
							// passed to the API as a string.
							jsonObject2.put("images", jArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Disabled until the response arrives. enablePublish switches it back on from
					// the callback.
					mButton.setEnabled(false);
					APIConnectionManager.createItem(PublishData.getInstantce().item.title,
							PublishData.getInstantce().item.description, PublishData.getInstantce().item.price,
							PublishData.getInstantce().item.categoryId, PublishData.getInstantce().item.brandId,
							PublishData.getInstantce().item.exchangeMethodId, PublishData.getInstantce().item.qualityId,
							PublishData.getInstantce().item.addressId, jsonObject2.toString(),
							new ConnectionHandler() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFinish(ConnectionResult result, Object responseObj) {
									enablePublish();
									if (ConnectionResult.OK == result) {
										// On success, the response object is the new item's id.
										mItemId = (Integer) responseObj;

										String mLinkURL = "http://items.example/m/item/" + mItemId;
										String title = PublishData.getInstantce().item.title;
										// Titles longer than 28 characters are cut to 28 and
										// followed by "...". A 30-character title, for example,
										// keeps its first 28. The share text is then the formatted
										// resource followed by the item link.
										if (title.length() > 28) {
											title = title.substring(0, 28) + "...";
										}
										String content = String.format(getString(R.string.share_content), title);
										mSnsInfo = new SnsInfo();
										mSnsInfo.mContent = content + mLinkURL;

										AeAgent.onEvent(PublishActivity.this, "Post", "do_post");
										XCircleApplication.runGAEventTrack(PublishActivity.this, "Post", "do_post",
												null, null);
										popupDialog();
									} else {
										enablePublish();
										ToastUtil.showMessage("发布失败");
									}

								}
							});

				} else {
					ToastUtil.showMessage("正在上传图片，请稍等");
				}

			} else {

				// Update path: the item's existing server pictures go first, then newly uploaded
				// images, eight in total at most. For example, 5 existing and 4 new gives size 3,
				// so 8 are sent. If existing pictures already reach eight, size is zero or less
				// and nothing new is added.
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject3 = new JSONObject();
				for (int i = 0; i < PublishData.getInstantce().item.pics.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					ItemPics itemPic = PublishData.getInstantce().item.pics.get(i);
					try {
						jsonObject.put("thumbnail_l", itemPic.thumbnailLarge);
						jsonObject.put("image_url", itemPic.originalUrl);
						jsonObject.put("thumbnail_l_2x", itemPic.thumbnailLarge2x);
						jsonObject.put("thumbnail_s", itemPic.thumbnailSmall);
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// New uploads are only appended once the queue is empty; until then the user gets
				// a wait toast and no request is made.
				if (ImageUploadQueue.getUploadQueue() == 0) {
					int size = PublishData.getInstantce().mImageVoList.size();
					if(jsonArray.length() + size > 8){
						size = 8 - jsonArray.length();
					}
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject2 = new JSONObject();
						try {
							jsonObject2.put("thumbnail_l", PublishData.getInstantce().mImageVoList.get(i).thumbnail_l);
							jsonObject2.put("image_url", PublishData.getInstantce().mImageVoList.get(i).image_url);
							jsonObject2.put("thumbnail_l_2x",
									PublishData.getInstantce().mImageVoList.get(i).thumbnail_l_2x);
							jsonObject2.put("thumbnail_s", PublishData.getInstantce().mImageVoList.get(i).thumbnail_s);
							jsonArray.put(jsonObject2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					try {
						jsonObject3.put("images", jsonArray);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					mButton.setEnabled(false);
					APIConnectionManager.updateItem(PublishData.getInstantce().item.itemId, PublishData
							.getInstantce().item.title, PublishData.getInstantce().item.description,
							PublishData.getInstantce().item.price, PublishData.getInstantce().item.categoryId,
							PublishData.getInstantce().item.brandId, PublishData.getInstantce().item.exchangeMethodId,
							PublishData.getInstantce().item.qualityId, PublishData.getInstantce().item.addressId,
							jsonObject3.toString(), new ConnectionHandler() {
								@Override
								public void onStart() {

								}

								@Override
								public void onFinish(ConnectionResult result, Object responseObj) {
									enablePublish();
									if (result == ConnectionResult.OK) {
										// On the UI thread: clear() empties the list the photo grid shows.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
										// Drops the in-memory form, the saved draft and the queue,
										// and sets the no-save flag before closing.
										PublishData.getInstantce().clear();
										XCircleApplication.removePublishObject();
										ImageUploadQueue.clear();
										isNoNeedSavePublishData = true;
										finish();
											}
										});
									} else {
										enablePublish();
										ToastUtil.showMessage("更新失败");
									}
								}
							});
				} else {
					ToastUtil.showMessage("正在上传图片，请稍等");

				}
			}
		} else {
			ToastUtil.showMessage("请填写完整物品信息");
		}
	}

	/**
	 * In edit mode it leaves at once only when nothing was marked changed and the field's price
	 * equals the stored price. An empty field counts as -1, so it matches a stored -1. Otherwise
	 * it asks before discarding.
	 */
	@Override
	public void onLeftClick() {
		if (isEditItem) {
			isNoNeedSavePublishData = true;
			float price = Float.parseFloat(mEditText.getText().toString().equals("") ? "-1" : mEditText.getText()
					.toString());
			if (!isEditChanged && price == PublishData.getInstantce().item.price) {
				PublishData.getInstantce().clear();
				finish();
			} else {
				alertCancelEdit();
			}
		} else {
			// New-item mode copies a typed price into PublishData first, so a draft saved from the
			// dialog keeps it.
			if (PublishData.getInstantce().item != null) {
				float price = Float.parseFloat(mEditText.getText().toString().equals("") ? "-1" : mEditText.getText()
						.toString());
				if (price != -1) {
					PublishData.getInstantce().item.price = price;
				}
			}

			// Closes without asking only when the category, price, quality and title are all empty
			// and no image has finished uploading. Otherwise it offers to save a draft.
			if (StrUtils.isEmpty(mCategory.getText().toString().trim())
				&& StrUtils.isEmpty(mEditText.getText().toString())
				&& StrUtils.isEmpty(mQuality.getText().toString()) && StrUtils.isEmpty(mTitle.getText().toString())
				&& StrUtils.isEmpty(mTitle.getText().toString())
				&& PublishData.getInstantce().mImageVoList.size() <= 0) {
				finish();
			} else {
				popupConfirmationDialog();
			}
		}
	}

	/**
	 * Only edit mode acts: after confirmation it deletes the item on the server, then sets result
	 * code 4369 and finishes. On failure it shows a toast and stays open.
	 */
	@Override
	public void onRightClick() {
		if (isEditItem) {
			ConfirmDialog deleteDialog = new ConfirmDialog(this, "确认删除", "要删除本物品吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					APIConnectionManager.deleteItemById(PublishData.getInstantce().item.itemId,
							new ConnectionHandler() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFinish(ConnectionResult result, Object responseObj) {
									if (ConnectionResult.OK == result) {
										setResult(4369);
										finish();
									} else {
										ToastUtil.showMessage("删除失败");
									}

									Log.d("*************", "delete ==>" + result + "===" + responseObj);
								}
							});
				}
			});
			deleteDialog.show();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; repeats from a held key are ignored. Back presses are
		// consumed, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Same edit-mode rule as onLeftClick: leave directly only if unchanged, otherwise
			// confirm.
			if (isEditItem) {
				isNoNeedSavePublishData = true;
				float price = Float.parseFloat(mEditText.getText().toString().equals("") ? "-1" : mEditText.getText()
						.toString());
				if (!isEditChanged && price == PublishData.getInstantce().item.price) {
					PublishData.getInstantce().clear();
					finish();
				} else {
					alertCancelEdit();
				}
			} else {
				// This new-item check counts every image in mImages, including ones still
				// uploading or failed, and does not copy the price into PublishData.
				if (StrUtils.isEmpty(mCategory.getText().toString().trim())
					&& StrUtils.isEmpty(mEditText.getText().toString())
					&& StrUtils.isEmpty(mQuality.getText().toString()) && StrUtils.isEmpty(mTitle.getText().toString())
					&& StrUtils.isEmpty(mTitle.getText().toString())
					&& PublishData.getInstantce().mImages.size() <= 0) {
					finish();
				} else {
					popupConfirmationDialog();
				}
			}
		}
		// Always reports back as handled, even a repeated event, so the default back behaviour
		// never closes the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * The right button writes PublishData to file unless the no-save flag is set, then closes. The
	 * left button clears both the in-memory form and the saved file before closing.
	 */
	private void popupConfirmationDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ConfirmDialog dialogWithoutTitle = new ConfirmDialog(PublishActivity.this, "保存为草稿", "保存已填写的物品信息，下次继续发布？", "确定", "取消",
						new ConfirmDialog.OnClickDialogButtonListener() {

							@Override
							public void onDialogRightButtonClick() {
								if (!isNoNeedSavePublishData) {
									XCircleApplication.saveObjectToFile(PublishData.getInstantce());
									mEditText.clearFocus();
								}
								finish();
							}

							@Override
							public void onDialogLeftButtonClick() {
								PublishData.getInstantce().clear();
								XCircleApplication.removePublishObject();
								finish();
							}

							@Override
							public void onClick(View v) {

							}
						});
				dialogWithoutTitle.show();
			}
		});
	}

	/**
	 * Shown after a successful create. The button stays disabled while it is up, so the same form
	 * cannot be sent again.
	 */
	private void popupDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ConfirmDialogWithoutTitle dialogWithoutTitle = new ConfirmDialogWithoutTitle(PublishActivity.this,
						"发布成功", "再发一个", "查看物品", new ConfirmDialogWithoutTitle.OnClickDialogButtonListener() {

					@Override
					public void onDialogRightButtonClick() {
						// View-item: clears the form, then copies the static method id and name
						// into it. These hold whatever an earlier post-another stored, or -1 and
						// an empty string.
						PublishData.getInstantce().clear();
						PublishData.getInstantce().item.exchangeMethodId = methodId;
						PublishData.getInstantce().item.exchangeMethodName = methodString;

						Intent intent = new Intent(PublishActivity.this, DetailActivity.class);
						intent.putExtra(DetailActivity.ITEM_ID_CODE, mItemId);
						startActivity(intent);
						finish();

					}

					@Override
					public void onDialogLeftButtonClick() {

						// Post-another: saves the current method into the statics, wipes the form,
						// draft and queue, then starts a fresh PublishActivity and closes this
						// one.
						isPublishAgain = true;
						methodId = PublishData.getInstantce().item.exchangeMethodId;
						methodString = PublishData.getInstantce().item.exchangeMethodName;

						PublishData.getInstantce().clear();
						XCircleApplication.removePublishObject();
						ImageUploadQueue.clear();

						isNoNeedSavePublishData = true;
						startActivity(new Intent(PublishActivity.this, PublishActivity.class));
						finish();

					}

					@Override
					public void onClick(View v) {

					}
				});
				dialogWithoutTitle.show();
				mButton.setEnabled(false);
			}
		});
	}

	/**
	 * Re-enables the publish button on the UI thread, which lets the connection callbacks call it.
	 */
	private void enablePublish() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mButton.setEnabled(true);
			}
		});
	}

	/**
	 * Sets one platform toggle on the share view, posted to the UI thread because auth callbacks
	 * call it. The three helpers below do the same for the other platforms.
	 */
	private void enableTecentPlatform(final boolean enable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (enable) {
					mPublishSuccessShareView.setTecentPlatformEnable(true);
				} else {
					mPublishSuccessShareView.setTecentPlatformEnable(false);
				}
			}
		});
	}

	private void enableSinaPlatform(final boolean enable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (enable) {
					mPublishSuccessShareView.setSinaPlatformEnable(true);
				} else {
					mPublishSuccessShareView.setSinaPlatformEnable(false);
				}
			}
		});
	}

	private void enableRenrenPlatform(final boolean enable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (enable) {
					mPublishSuccessShareView.setRenrenPlatformEnable(true);
				} else {
					mPublishSuccessShareView.setRenrenPlatformEnable(false);
				}
			}
		});
	}

	private void enableDoubanPlatform(final boolean enable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (enable) {
					mPublishSuccessShareView.setDoubanPlatformEnable(true);
				} else {
					mPublishSuccessShareView.setDoubanPlatformEnable(false);
				}
			}
		});
	}

	/**
	 * The share view's left button just closes the activity.
	 */
	@Override
	public void onPublishShareLeftButtonClick() {
		finish();
	}

	/**
	 * Shares mSnsInfo to every authorised platform at once. The keys are also joined into a comma
	 * list with the trailing comma dropped, for example "weibo,douban".
	 */
	@Override
	public void onPublishShareRightButtonClick() {
		List<String> platformKeys = new ArrayList<String>();
		if (AugSnsSDK.isAuthorised("weibo")) {
			platformKeys.add("weibo");
		}
		if (AugSnsSDK.isAuthorised("tqq")) {
			platformKeys.add("tqq");
		}
		if (AugSnsSDK.isAuthorised("renren")) {
			platformKeys.add("renren");
		}

		if (AugSnsSDK.isAuthorised("douban")) {
			platformKeys.add("douban");
		}
		StringBuffer provider = new StringBuffer();
		for (String platform : platformKeys) {
			provider.append(platform);
			provider.append(",");
		}
		final String providerStr = provider.toString().substring(0, provider.toString().length() - 1);


		AugSnsSDK.shareToSnsDirectly(this, platformKeys, mSnsInfo, new SnsSsoListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress() {

			}

			@Override
			public void onError(Object arg0) {
				Log.d("=====Publish===", "share onError===>" + arg0);
			}

			// Closes the share view and the activity only when the view exists. The share report
			// to the server is sent either way, and its outcome and any exception are only logged.
			@Override
			public void onFinish(Object arg0) {
				if (mPublishSuccessShareView != null) {
					Log.d("=====Publish===", "share success===>" + arg0);
					mPublishSuccessShareView.dismiss();
					finish();
				}

				// 分享结果回调
				try {
					APIConnectionManager.shareCallback(mItemId, providerStr, mSnsInfo.mContent,
							new ConnectionHandler() {

								@Override
								public void onStart() {
								}

								@Override
								public void onFinish(ConnectionResult result, Object responseObj) {
									if (ConnectionResult.OK == result) {
										Logger.debug("**********shareCallback*********", "=========success============");
									} else {
										Logger.debug("**********shareCallback*********", "=========error============");
									}
								}
							});
				} catch (Exception e) {
					Logger.error("**********shareCallback Exception*********", e);
				}
			}
		});
	}

	/**
	 * Runs the platform's auth flow. On finish it switches on the matching toggle, unknown keys
	 * change nothing, and errors are ignored.
	 */
	private void doShare(final String platform) {
		AugSnsSDK.doSnsOauthVerify(this, platform, false, new SnsSsoListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress() {

			}

			@Override
			public void onError(Object arg0) {
			}

			@Override
			public void onFinish(Object arg0) {
				if (platform.equals("tqq")) {
					enableTecentPlatform(true);
				} else if (platform.equals("weibo")) {
					enableSinaPlatform(true);
				} else if (platform.equals("douban")) {
					enableDoubanPlatform(true);
				} else if (platform.equals("renren")) {
					enableRenrenPlatform(true);
				}

			}
		});
	}

	/**
	 * Disconnects the platform. On finish it switches off the matching toggle, and errors are only
	 * logged.
	 */
	private void disConncetSc(final String platform) {
		AugSnsSDK.disconnectWithSns(platform, new SnsSsoListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress() {

			}

			@Override
			public void onError(Object arg0) {

				Log.d("=====Publish===", "disConncetSc error===>" + arg0);
			}

			@Override
			public void onFinish(Object arg0) {

				Log.d("=====Publish===", "disConncetSc success===>" + arg0);
				if (platform.equals("tqq")) {
					enableTecentPlatform(false);
				} else if (platform.equals("weibo")) {
					enableSinaPlatform(false);
				} else if (platform.equals("douban")) {
					enableDoubanPlatform(false);
				} else if (platform.equals("renren")) {
					enableRenrenPlatform(false);
				}

			}
		});
	}

	/**
	 * Each platform button toggles its state: an authorised platform is disconnected, otherwise
	 * authorisation starts. The three handlers below follow the same pattern.
	 */
	@Override
	public void onSinaButtonClick(View v) {
		if (AugSnsSDK.isAuthorised("weibo")) {
			disConncetSc("weibo");
		} else {
			doShare("weibo");
		}
	}

	@Override
	public void onTecentButtonClick(View v) {
		if (AugSnsSDK.isAuthorised("tqq")) {
			disConncetSc("tqq");
		} else {
			doShare("tqq");
		}
	}

	@Override
	public void onRenrenButtonClick(View v) {
		if (AugSnsSDK.isAuthorised("renren")) {
			disConncetSc("renren");
		} else {
			doShare("renren");
		}
	}

	@Override
	public void onDoubanButtonClick(View v) {
		if (AugSnsSDK.isAuthorised("douban")) {
			disConncetSc("douban");
		} else {
			doShare("douban");
		}
	}

	// 取消编辑弹出的确认框
	private void alertCancelEdit() {
		// Confirming clears the in-memory form and closes the activity. The saved draft file is
		// left as it is.
		ConfirmDialog dialog = new ConfirmDialog(PublishActivity.this, "取消编辑", "放弃修改，当前数据将不会保存，确认要离开编辑界面吗？",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PublishData.getInstantce().clear();
						finish();
					}
				});
		dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Retry-or-delete popup for the failed image at a fixed index into mImages. Retry puts the
	 * same Image back on the queue and restarts uploading, and delete removes it from the queue
	 * and redraws the grid.
	 */
	class MethodPopUp extends Dialog implements View.OnClickListener {
		private int position;
		public MethodPopUp(int position) {
			super(PublishActivity.this, R.style.trans_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.pop_up_window_upload_error);
			findViewById(R.id.method_pop_repry).setOnClickListener(this);
			findViewById(R.id.method_pop_delete).setOnClickListener(this);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.method_pop_repry:
				
				 ImageUploadQueue.addTask(PublishData.getInstantce().mImages.get(position));
				startUploadTask();
				dismiss();

				break;
			case R.id.method_pop_delete:
				 ImageUploadQueue.remove(PublishData.getInstantce().mImages.get(position));
				mGirdViewAdapter.notifyDataSetChanged();

				dismiss();

				break;
			default:
				break;
			}
		}

	}

	/**
	 * True as soon as any image in mImages has error status. An empty list gives false.
	 */
	private boolean hasUploadError() {
		boolean error = false;
		for (Image image : PublishData.getInstantce().mImages) {
			if (image.getStatus() == Image.STATUS_ERROR) {
				error = true;
				break;
			}
		}
		return error;
	}
	
	/**
	 * Needs title, quality, exchange method name, address and category, plus a price when the
	 * method is 3. It shows a toast and returns false when anything is missing.
	 */
	private boolean checkCompleteness(){
		boolean pass = true;
		if (!StrUtils.isEmpty(PublishData.getInstantce().item.title)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.qualityName)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.exchangeMethodName)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.address)
				&& !StrUtils.isEmpty(PublishData.getInstantce().item.categoryName)
				&& !(PublishData.getInstantce().item.exchangeMethodId == 3 && StrUtils.isEmpty(mEditText.getText()
						.toString()))){
			float price = Float.parseFloat(mEditText.getText().toString().equals("") ? "-1" : mEditText.getText()
							.toString());
			// An empty field parses as -1 and passes, and "5" passes too. Only a value of exactly
			// 0, such as "0" or "0.0", is refused.
			if(price == 0){
				ToastUtil.showMessage("输入1～99999的整数");
				pass = false;
			}else{
				pass = true;
			}
		}else{
			ToastUtil.showMessage("请填写完整物品信息");
			pass = false;
		}
		return pass;
	}
}
