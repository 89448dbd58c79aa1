/*
 * Lets the signed-in user edit their profile: avatar, name, company, school, neighbour circle,
 * phone and address. The screen works on the application-wide profile object
 * (XCircleApplication.mCurrentUser), filling the rows from it in initData. Each row opens a
 * sub-screen with its own request code, and onActivityResult shows the returned value and updates
 * mProfile; for name, company, school and neighbour it also sends the value through updateProfile.
 * The avatar goes from a context menu to the camera or gallery, then to a 300x300 crop, a temp
 * JPEG and uploadImage, whose success sends the new URLs under the "avatar" key. A name typed
 * directly into the field is only sent when leaving, through updateUserName.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Avatar;
import com.dorsarel.sharecircle.model.AvatarImageVo;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.Profile;
import com.dorsarel.sharecircle.model.SimpleCircle;
import com.dorsarel.sharecircle.util.EncodingTool;
import com.dorsarel.sharecircle.util.FileUtils;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends XCircleBaseActivity implements
		android.view.View.OnClickListener {
	private RoundImageView mAvatar;
	private EditText mName;
	/**
	 * Same reference as XCircleApplication.mCurrentUser, so every assignment below changes the
	 * shared profile at once, before any server reply arrives.
	 */
	private Profile mProfile;
	private TextView mCompany;
	private TextView mSchool;
	private TextView mAddress;
	private LinearLayout mAvatarLayout;
	private LinearLayout mCompanyLayout;
	private LinearLayout mSchoolLayout;
	private LinearLayout mAddressLayout;
	private LinearLayout mNeighbourLayout;
	private LinearLayout mTelLayout;
	private TextView mNeighour;
	private TextView mTel;

	/**
	 * Request codes, each passed to startActivityForResult and matched in onActivityResult;
	 * CATEGORY_REQUEST_CROP is issued by cropImage after either a camera or a gallery result.
	 */
	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;
	private static final int CATEGORY_REQUEST_CROP = 2;
	private static final int EDITNAME = 3;
	private static final int SELECT_COMPANY = 4;
	private static final int SELECT_SCHOOL = 5;
	private static final int SELECT_ADDRESS = 6;
	private static final int SELECT_NEIGHBOUR = 7;
	private static final int EDITTEL =8;

	/**
	 * Latest avatar bitmap; only the crop result is both shown and uploaded.
	 */
	private Bitmap mImageBitmap;
	/**
	 * Target file for the camera, set before the capture intent starts and read back in the
	 * TAKE_PHOTO branch.
	 */
	private Uri mImageCaptureUri;
	public static String TAG = EditProfileActivity.class.getSimpleName();
	/**
	 * Server response from a successful avatar upload; stays null until then.
	 */
	private AvatarImageVo mImageAvatar = null;
	/**
	 * Read by onRightClick, which shows a toast and returns while this is true.
	 */
	private boolean isUploadImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		// Must be set before initView and initData, which read mProfile; initView must also
		// precede initData and registerForContextMenu because they use the views it looks up.
		mProfile = XCircleApplication.mCurrentUser;
		initView();
		initData();
		registerForContextMenu(mAvatarLayout);
		setupUI(findViewById(R.id.edit_profile_container));
	}

	@Override
	protected void onResume() {
		// The address screen is started without a result code, so the address is refreshed here on
		// every resume instead of in onActivityResult; a null or empty address leaves the current
		// text as it is.
		if (mProfile.address != null && mProfile.address.length() > 0) {
			mAddress.setText(mProfile.address);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each editable row opens a sub-screen for a result, except the address row, whose value
		// is picked up in onResume.
		switch (v.getId()) {
		case R.id.name_layout:
			Intent editNameIntent = new Intent(this,
					EditNameProfileActivity.class);
			startActivityForResult(editNameIntent, EDITNAME);
			break;
		case R.id.tel_layout:
			Intent editTelIntent = new Intent(this,
					EditTelProfileActivity.class);
			startActivityForResult(editTelIntent, EDITTEL);
			break;
		case R.id.person_avatar_layout:
			// Shows the same avatar menu that onCreate registered for this layout.
			openContextMenu(v);
			break;
		case R.id.company_layout:
			Intent company = new Intent(this, CircleSelectActivity.class);
			// All three circle rows share CircleSelectActivity, which gets the list type in
			// KEY_TYPE; on return they are told apart only by request code.
			company.putExtra("KEY_TYPE", CircleSelectActivity.COMPANY);
			startActivityForResult(company, SELECT_COMPANY);
			break;

		case R.id.school_layout:
			Intent school = new Intent(this, CircleSelectActivity.class);
			school.putExtra("KEY_TYPE", CircleSelectActivity.SCHOOL);
			startActivityForResult(school, SELECT_SCHOOL);
			break;
		case R.id.neighbour_layout:
			Intent neighbour = new Intent(this, CircleSelectActivity.class);
			neighbour.putExtra("KEY_TYPE", CircleSelectActivity.NEIGHBOR);
			startActivityForResult(neighbour, SELECT_NEIGHBOUR);
			break;
		case R.id.address_layout:
			Intent address = new Intent(this, MyAddressActivity.class);
			startActivity(address);
			break;
		default:
			break;
		}

	}

	private void initData() {
		// Requires mProfile.avatar to be non-null.
		BitmapManager.from(this).displayImage(mAvatar,
				mProfile.avatar.avatar, - 1);
		mName.setText(mProfile.name);
		// Only the first entry of each list is shown; the selection branches in onActivityResult
		// keep each list at exactly one entry.
		if (mProfile.companies != null && mProfile.companies.size() > 0) {
			mCompany.setText(mProfile.companies.get(0).name);
		}

		if (mProfile.colleges != null && mProfile.colleges.size() > 0) {
			mSchool.setText(mProfile.colleges.get(0).name);
		}
		if (mProfile.neighbors != null && mProfile.neighbors.size() > 0) {
			mNeighour.setText(mProfile.neighbors.get(0).name);
		}
		if (mProfile.mobile!= null && mProfile.mobile.length() >0) {
			mTel.setText(mProfile.mobile);
		}

	}

	private void initView() {
		initActionBar();
		mAvatar = (RoundImageView) findViewById(R.id.person_avatar);
		mAvatarLayout = (LinearLayout) findViewById(R.id.person_avatar_layout);
		mName = (EditText) findViewById(R.id.name_tv);
		mCompany = (TextView) findViewById(R.id.company_tv);
		mCompanyLayout = (LinearLayout) findViewById(R.id.company_layout);
		mSchool = (TextView) findViewById(R.id.school_tv);
		mSchoolLayout = (LinearLayout) findViewById(R.id.school_layout);
		mAddress = (TextView) findViewById(R.id.address_tv);
		mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
		mNeighbourLayout = (LinearLayout) findViewById(R.id.neighbour_layout);
		mNeighour = (TextView) findViewById(R.id.neighbour_tv);
		mTelLayout =(LinearLayout) findViewById(R.id.tel_layout);
		mTel = (TextView) findViewById(R.id.tel_tv);
		
		mAvatarLayout.setOnClickListener(this);
		mCompanyLayout.setOnClickListener(this);
		mSchoolLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mNeighbourLayout.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);
		// Calling setText inside onTextChanged fires this watcher again; the second pass finds no
		// emoji and at most 24 characters, so it stops. setSelection is needed because setText
		// puts the cursor back at the start.
		mName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// strip emoji and limit the name to 24 characters
				if (EncodingTool.containsEmoji(mName.getText().toString())) {
					mName.setText(EncodingTool.filterEmoji(mName.getText().toString()));
					mName.setSelection(mName.getText().toString().length());
				}
				// The length test uses trimmed text, so 2 spaces plus 24 letters (26 raw, 24
				// trimmed) is kept unchanged, while 30 letters is cut to the first 24 with outer
				// spaces dropped.
				if (mName.getText().toString().trim().length() > 24) {
					mName.setText(mName.getText().toString().trim()
							.substring(0, 24));
					mName.setSelection(mName.getText().toString().length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The cursor move is posted to run on a later pass of the main loop instead of
					// inside the focus-change callback itself.
					mName.postDelayed(new Runnable() {
						public void run() {
							try {

								mName.setSelection(mName.getText().toString()
										.length());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 0);
				}
			}
		});

	}

	private void initActionBar() {
		ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
		// The right button copies the uploaded avatar URLs into mProfile, the same fields
		// uploadImage sets; the left button saves the name and closes.
		mActionBar
				.initActionBar(
						this,
						"",
						R.drawable.selector_back,
						"个人资料",
						-1,
						"",
						-1,
						new ActionBar.OnActionBarItemClickListener() {

							@Override
							public void onRightClick() {
								if (isUploadImage) {
									ToastUtil
											.showMessage("头像正在上传中。。。，请稍候提交！");
									return;
								} else {
									if (mImageAvatar != null) {
										Avatar avatar = new Avatar();
										avatar.avatar = mImageAvatar.image_url;
										avatar.avatarL = mImageAvatar.avatar_l;
										avatar.avatarS = mImageAvatar.avatar_s;
										mProfile.avatar = avatar;
									}
								}
							}

							@Override
							public void onLeftClick() {
								// Saves a pending inline name edit before closing, as
								// onBackPressed does.
								updateUserName();
								finish();
							}

						});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items 1 and 2 are handled in onContextItemSelected; item 4 falls to the default branch,
		// so selecting it just closes the menu.
		menu.add(0, 1, 0, "拍照");
		menu.add(0, 2, 0, "相册");
		menu.add(0, 4, 0, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent openAlbumIntent;
		switch (item.getItemId()) {
		case 1:
			// Name is "AVATAR" joined directly to the millisecond time, e.g. a time of 1234 gives
			// ShareCircle/AVATAR1234.jpg under external storage.
			File target = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "ShareCircle" + File.separator  +"AVATAR"   
							+ System.currentTimeMillis() + ".jpg");
			// The file and its folders are created before the camera writes into it; the URI is
			// kept in a field because the camera result does not carry it back.
			mImageCaptureUri = Uri.fromFile(createTempFile(target));
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					mImageCaptureUri);
			imageCaptureIntent.putExtra(
					android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
			imageCaptureIntent.putExtra("return-data", true);
			startActivityForResult(imageCaptureIntent, TAKE_PHOTO);
			break;
		case 2:
			openAlbumIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PHOTO);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Creates any missing parent folders, then an empty file; an existing file is left untouched.
	 * An IOException is only printed, and the same File is returned either way, so callers cannot
	 * tell whether it exists.
	 */
	private File createTempFile(File f) {
		File categoty = f.getParentFile();
		if (!f.exists()) {
			try {
				if (!categoty.exists()) {
					categoty.mkdirs();
				}
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PHOTO:
			// A cancelled capture or a lost URI ends this branch with nothing changed.
			if (resultCode != RESULT_OK || mImageCaptureUri == null) {
				break;
			}
			FileUtils.scan(mImageCaptureUri.getPath());
			// Cropping the captured file is the main path; only when the crop screen cannot be
			// started is the "data" extra bitmap taken and compressed at quality 85 into an
			// in-memory buffer.
			if (!cropImage(mImageCaptureUri)) {
				if (data != null) {
					if (data != null) {
						Bundle extrasBundle = data.getExtras();
						if (extrasBundle != null) {
							mImageBitmap = (Bitmap) extrasBundle.get("data");
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							mImageBitmap.compress(Bitmap.CompressFormat.JPEG,
									85, baos);
						}
					}
				}
			}
			break;
		case CHOOSE_PHOTO:
			Uri iamgeUri;
			if (data != null) {
				iamgeUri = data.getData();

				// Some pickers return the image's URI in the "data" extra instead of the intent's
				// data URI; anything else there (such as a bitmap) is ignored.
				if (iamgeUri == null) {
					Bundle extras = data.getExtras();
					Object extra = extras != null ? extras.get("data") : null;
					iamgeUri = extra instanceof Uri ? (Uri) extra : null;
				}
				if (iamgeUri == null) {
					break;
				}
				// Fallback when cropping cannot start: inSampleSize 8 divides each side by 8, e.g.
				// 2400x1600 decodes to 300x200, one sixty-fourth of the pixels. The bitmap is only
				// stored in mImageBitmap.
				if (!cropImage(iamgeUri)) {
					try {
						byte[] content = readStream(resolver
								.openInputStream(Uri.parse(iamgeUri.toString())));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 8;
						mImageBitmap = getPicFromBytes(content, options);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case CATEGORY_REQUEST_CROP:
			if (data != null) {
				Bundle extrasBundle = data.getExtras();
				if (extrasBundle != null) {
					// The bitmap comes from the "data" extra that cropImage requested, sized
					// 300x300.
					mImageBitmap = (Bitmap) extrasBundle.get("data");
					mAvatar.setImageBitmap(mImageBitmap);
					// Every crop writes to the same TEMP_IMAGE_PATH/avatar.jpg, and
					// FileOutputStream truncates it, so each new avatar replaces the last.
					File file = new File(XCircleApplication.TEMP_IMAGE_PATH,
							"avatar.jpg");
					File directory = file.getParentFile();
					if (!directory.exists()) {
						directory.mkdirs();
					}
					FileOutputStream fos;
					try {
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						fos = new FileOutputStream(file);
						mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
								fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The upload runs after the preview is already shown; a failed upload puts the
					// old image back.
					uploadImage(file);

				}
			}
			break;
		case EDITNAME:
			// -1 is the value of RESULT_OK.
			if (-1 == resultCode) {
				String result = data.getExtras().getString("result");
				mName.setText(result);
				updateProfile("name", result);
				mProfile.name = result;
			}
			break;
		case SELECT_COMPANY:
			// The chosen circle replaces the whole company list with one entry, and its id goes to
			// the server as text under "companyIds", e.g. circleId 42 is sent as "42".
			if (resultCode == RESULT_OK) {
				Circle circle = (Circle) data.getSerializableExtra("CIRCLE");
				mCompany.setText(circle.name);
				updateProfile("companyIds", "" + circle.circleId);
				SimpleCircle sc = new SimpleCircle();
				sc.id = circle.circleId;
				sc.name = circle.name;

				if (mProfile.companies == null) {
					mProfile.companies = new ArrayList<SimpleCircle>();

				}
				mProfile.companies.clear();
				mProfile.companies.add(sc);
			}
			break;
		case SELECT_SCHOOL:
			// Same as the company branch, using the colleges list and the "collegeIds" key.
			if (resultCode == RESULT_OK) {
				Circle circle = (Circle) data.getSerializableExtra("CIRCLE");
				mSchool.setText(circle.name);
				updateProfile("collegeIds", "" + circle.circleId);
				SimpleCircle sc = new SimpleCircle();
				sc.id = circle.circleId;
				sc.name = circle.name;

				if (mProfile.colleges == null) {
					mProfile.colleges = new ArrayList<SimpleCircle>();

				}
				mProfile.colleges.clear();
				mProfile.colleges.add(sc);
			}
			break;

		case SELECT_NEIGHBOUR:
			// Same as the company branch, using the neighbors list and the "neighborIds" key.
			if (resultCode == RESULT_OK) {
				Circle circle = (Circle) data.getSerializableExtra("CIRCLE");
				mNeighour.setText(circle.name);
				updateProfile("neighborIds", "" + circle.circleId);
				SimpleCircle sc = new SimpleCircle();
				sc.id = circle.circleId;
				sc.name = circle.name;

				if (mProfile.neighbors == null) {
					mProfile.neighbors = new ArrayList<SimpleCircle>();

				}
				mProfile.neighbors.clear();
				mProfile.neighbors.add(sc);
			}
			break;
		case EDITTEL:
			// The phone number is only shown and stored in mProfile; no updateProfile call is made
			// for it here.
			if (-1 == resultCode) {
				String result = data.getExtras().getString("result");
				mTel.setText(result);
				mProfile.mobile = result;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to 300x300 and returned as a bitmap in the "data" extra. Returns
	 * true once startActivityForResult has not thrown (for instance when no app handles the
	 * action), which callers use to skip their fallback decoding.
	 */
	public boolean cropImage(Uri imageUri) {
		boolean result = false;
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");

			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CATEGORY_REQUEST_CROP);
			result = true;
		} catch (Exception e) {
			Log.e("ProfilePicture", "Cannot open com.android.camera.action.CROP "
					+ e);
		}
		return result;
	}

	/**
	 * 流转化为字节数组
	 * 
	 * @param inStream
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, holding the whole content
		// in memory, then closes both streams.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Decodes the bytes into a bitmap, or returns null when there are no bytes.
	 * 
	 * @param bytes
	 * @param opts
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Null bytes give null; null options mean the platform's default decoding.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	public void uploadImage(File file) {

		// On an OK result the response is cast to AvatarImageVo and its three URLs replace
		// mProfile.avatar, then are sent as one JSON string, e.g.
		// {"avatar":…,"avatarS":…,"avatarL":…}, under the key "avatar". On failure the image view
		// is reloaded from mProfile.avatar.avatar, replacing the cropped preview.
		APIConnectionManager.uploadImage(file, true, true,
				new APIConnectionManager.ConnectionHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish(APIConnectionManager.ConnectionResult result,
							Object responseObj) {
						if (APIConnectionManager.ConnectionResult.OK == result) {
							mImageAvatar = (AvatarImageVo) responseObj;
							Log.d(TAG, "========>  Upload Image success!");
							if (mImageAvatar != null) {
								Avatar avatar = new Avatar();
								avatar.avatar = mImageAvatar.image_url;
								avatar.avatarL = mImageAvatar.avatar_l;
								avatar.avatarS = mImageAvatar.avatar_s;
								mProfile.avatar = avatar;
								JSONObject jsonObj = new JSONObject();
								try {
									jsonObj.put("avatar",
											mProfile.avatar.avatar);
									jsonObj.put("avatarS",
											mProfile.avatar.avatarS);
									jsonObj.put("avatarL",
											mProfile.avatar.avatarL);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								updateProfile("avatar", jsonObj.toString());
							}
						} else {
							Log.d(TAG, "========>  Upload Image failed!");
							// Posted to the UI thread because it touches mAvatar.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										BitmapManager.from(
												EditProfileActivity.this)
												.displayImage(
														mAvatar,
														mProfile.avatar.avatar,
														-1);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
						}
					}
				});
	}

	/**
	 * Sends one field. On an OK result the whole profile is persisted through saveCurrentProfile;
	 * callers have already changed mProfile. On failure, only the "avatar" key has a visible
	 * effect: the image view is reloaded.
	 */
	private void updateProfile(final String key, String value) {
		int userId = mProfile.userId;
		APIConnectionManager.editProfile(userId, key, value,
				new APIConnectionManager.ConnectionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(APIConnectionManager.ConnectionResult result,
							Object responseObj) {
						if (APIConnectionManager.ConnectionResult.OK == result) {
							Log.d(TAG, "===========>Update profile success!");
							XCircleApplication.saveCurrentProfile();
						} else {
							Log.d(TAG, "===========>Update profile failed!");
							if ("avatar".equals(key)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											BitmapManager.from(
													EditProfileActivity.this)
													.displayImage(
															mAvatar,
															mProfile.avatar.avatar,
															-1);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}

								});
							}
						}
					}

				});

	}
	@Override
	public void onBackPressed() {
		// Sends an inline name edit before the activity is left.
		updateUserName();
		super.onBackPressed();
	}

	private void updateUserName() {
		// A request goes out only when the trimmed name is non-empty, has no emoji and differs
		// from the stored name; e.g. typing "Ann " while "Ann" is stored trims to an equal value,
		// so nothing is sent.
		if (!EncodingTool.isContainsEmoji(mName.getText().toString().trim())&& !mName.getText().toString().trim().equals(mProfile.name)&&mName.getText().toString().trim().length()>0) {
			mProfile.name = mName.getText().toString().trim();
			updateProfile("name", mName.getText().toString().trim());
		}
	}
}
