/*
 * Builds a map of external-storage images keyed by media-store image ID by merging the thumbnails
 * table with the images table. It then drops entries that have no path, or a missing, empty or
 * "temp" folder. If the number of "xCircle" images doesn't match the file count in that directory,
 * those entries are rebuilt from a direct scan for jpg, png, bmp and jpeg files.
 * getDirectoryInfoList groups such a map into per-folder DirectoryInfo entries, looking them up
 * with find; checkOutPut uses it for the count.
 */
package com.dorsarel.sharecircle.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.dorsarel.sharecircle.model.DirectoryInfo;
import com.dorsarel.sharecircle.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class LocalmgUtil {
	/**
	 * Returns null when external storage isn't mounted, otherwise a map that may be empty.
	 * Thumbnail rows come first so each Image gets its thumbnail path; image rows then add path,
	 * title, size, folder and date.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Image> getExternalImgList(Context ctx) {
		String status = Environment.getExternalStorageState();
		HashMap<Integer, Image> result;
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			result = null;
		} else {
		result = new HashMap<Integer, Image>();

		// 缩略图列表的URI
		Uri uriThumbnails = Thumbnails.getContentUri("external");
		Cursor mThumbnailsCursor = Thumbnails.query(ctx.getContentResolver(), uriThumbnails, null);

		if (mThumbnailsCursor != null) {
			// 将数据整理放入result中，以imageID作为键来区分条目
			if (mThumbnailsCursor.moveToFirst()) {
				do {
					Image mImg;
					// Several thumbnail rows with one IMAGE_ID reuse one Image, so the last row
					// read sets its thumbnail path.
					int imageID = mThumbnailsCursor.getInt(mThumbnailsCursor.getColumnIndex(Thumbnails.IMAGE_ID));
					if (result.containsKey(imageID))
						mImg = result.get(imageID);
					else {
						mImg = new Image();
						mImg.setImageID(imageID);
					}

					mImg.setThumbnailsPath(mThumbnailsCursor.getString(mThumbnailsCursor.getColumnIndex(Thumbnails.DATA)));
					result.put(mImg.getImageID(), mImg);
				} while (mThumbnailsCursor.moveToNext());
			}
			// The reads below go by position, so this order fixes the indexes: 0 ID, 1 path, 2
			// title, 3 size, 4 folder, 5 date added.
			String[] projection = { Media._ID, Media.DATA, Media.TITLE, Media.SIZE, Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATE_ADDED };
			Cursor mImageCursor = ctx.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, null,null,null);
			if (mImageCursor.moveToFirst()) {
				do {
					Image mImg;
					int imageID = mImageCursor.getInt(0);
					if (result.containsKey(imageID)) {
						mImg = result.get(imageID);
						mImg.setOriginalPath(mImageCursor.getString(1));
						mImg.setDisplayName(mImageCursor.getString(2));
						mImg.setSize(mImageCursor.getString(3));
						mImg.setFolderName(mImageCursor.getString(4));
						mImg.setDate(mImageCursor.getLong(5));
					} else {
						mImg = new Image();
						mImg.setImageID(imageID);
						mImg.setOriginalPath(mImageCursor.getString(1));
						mImg.setDisplayName(mImageCursor.getString(2));
						mImg.setSize(mImageCursor.getString(3));
						mImg.setFolderName(mImageCursor.getString(4));
						mImg.setDate(mImageCursor.getLong(5));
						result.put(imageID, mImg);
					}
				} while (mImageCursor.moveToNext());
			}
			mThumbnailsCursor.close();
			mImageCursor.close();
			// filter changes result in place. It runs before the xCircle scan, so entries added by
			// that scan aren't filtered.
			filter(result);
			// False when no image is in xCircle or the counts differ. For example, 3 xCircle
			// images in the map against 4 files on disk gives false, and that folder is rebuilt
			// from the directory.
			if (!checkOutPut(result)) {
				HashMap<Integer, Image> temp = new HashMap<Integer, Image>();
				Iterator<Entry<Integer ,Image>> iterator = result.entrySet().iterator();
				//将文件夹名字xCircle排除在系统相册之外
				while (iterator.hasNext()) {
					Entry<Integer,Image> entry = iterator.next();
					if (!entry.getValue().getFolderName().equals("xCircle")) {
						temp.put(entry.getKey(), entry.getValue());
					}
				}
				result = temp;
				File f = new File(Environment.getExternalStorageDirectory() + File.separator + "xCircle");
				if (f.exists()) {
					File[] files = f.listFiles();
					for (int i = 0; i < files.length; i++) {
						String ext = null;
						try {
							// The extension is the text after the last dot; with no dot,
							// lastIndexOf gives -1, so the whole name is taken and fails the check
							// below.
							ext = files[i].getName().substring(files[i].getName().lastIndexOf(".") + 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if ((ext != null && (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") ||
								ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("jpeg")))) {
							Image mImg;
							mImg = new Image();
							// Directory files have no media-store ID, so a random int in [0,
							// 1000000000) is the key; put replaces any entry already under it.
							int imageID=(int) (Math.random() * 1000000000);
							mImg.setImageID(imageID);
							mImg.setOriginalPath(files[i].getAbsolutePath());
							mImg.setDisplayName(files[i].getName());
							mImg.setSize("null");
							mImg.setFolderName("xCircle");
							// Milliseconds divided by 1000 give seconds like DATE_ADDED, so folder
							// covers compare dates from both sources on one scale.
							mImg.setDate(files[i].lastModified() / 1000);
							result.put(imageID, mImg);
						}
					}
				}
			}
		}
		}
		return result;
	}
    //过滤掉OriginalPath为空、folder为空或为temp的情况,即无法获取原图片的图片
	private static HashMap<Integer, Image> filter(HashMap<Integer, Image> mImages) {
		// IDs are removed only after the loop, since calling mImages.remove while iterating its
		// values view would throw ConcurrentModificationException.
		Iterator<Image> iteratorImg = mImages.values().iterator();
		ArrayList<Integer> temp = new ArrayList<Integer>();
		while (iteratorImg.hasNext()) {
			Image img = iteratorImg.next();
			if (img.getOriginalPath() == null || img.getFolderName() == null) {
				temp.add(img.getImageID());
				continue;
			}
			if (img.getFolderName() == null
					|| (img.getFolderName().equalsIgnoreCase("temp") || img.getFolderName().length() == 0)) {
				temp.add(img.getImageID());
				continue;
			}
		}
		for (Integer t : temp) {
			mImages.remove(t);
		}

		return mImages;
	}
	//查看文件夹xCircle中文件数量是否等于数据库数量
	private static boolean checkOutPut(HashMap<Integer, Image> mImages) {
		// True only when the xCircle group's size equals the number of entries listFiles returns,
		// which counts every file and subfolder. False when there is no such group or the listing
		// is null.
		boolean check=false;
		ArrayList<DirectoryInfo> arr = getDirectoryInfoList(mImages);
		for(int i=0;i<arr.size();i++){
			if(arr.get(i).name.equals("xCircle")){
				File file=new File(Environment.getExternalStorageDirectory() + File.separator + "xCircle");
				if(file.listFiles()!=null){
					check=(arr.get(i).size==file.listFiles().length);
				}
					return check;
			}
		}
		return check;
	}
	//生成二级文件夹数据源
	public static ArrayList<DirectoryInfo> getDirectoryInfoList(HashMap<Integer, Image> imageMap) {
		// Counts images per folder name; the cover and updateDate follow the latest date, with the
		// first one seen winning ties. For example, Camera images dated 100 and 200 give size 2
		// with the 200 one as cover. A null map gives an empty list.
		ArrayList<DirectoryInfo> mDirectoryInfoList = new ArrayList<DirectoryInfo>();
		if (imageMap != null) {
			Iterator<Image> iterator = imageMap.values().iterator();
			while (iterator.hasNext()) {
				Image mImage = iterator.next();
				String folderName = mImage.getFolderName();
				DirectoryInfo temp = find(mDirectoryInfoList, folderName);
				if (temp != null) {
					temp.size++;
					if (temp.updateDate < mImage.getDate()) {
						temp.thumbnailsCoverPath = mImage.getOriginalPath();
						temp.updateDate = mImage.getDate();
					}
				} else {
					DirectoryInfo mDirectoryInfo = new DirectoryInfo(mImage.getFolderName(),
							mImage.getOriginalPath(), 1, mImage.getDate());
					mDirectoryInfoList.add(mDirectoryInfo);
				}
			}
		}
		return mDirectoryInfoList;
	}
	//按文件夹名在相册列表中查找相册
	public static DirectoryInfo find(ArrayList<DirectoryInfo> mDirectoryInfoList, String folderName) {
		// Linear scan for the first name equal to folderName, else null; an element that throws,
		// such as one with a null name, is logged and skipped.
		for (int i = 0; i < mDirectoryInfoList.size(); i++) {
			try {
				DirectoryInfo mDirectoryInfo = mDirectoryInfoList.get(i);
				if (mDirectoryInfo.name.equals(folderName)) {
					return mDirectoryInfo;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
