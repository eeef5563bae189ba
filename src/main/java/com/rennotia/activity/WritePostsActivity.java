/*
 * Composes a forum post with up to five attached pictures, or a report on an existing post when
 * started with the extra flag "2", and sends it to the server as a POST request. onCreate reads
 * the launch extras and builds the picture grid. Tapping a grid cell opens a popup that launches
 * the camera or the gallery, and onActivityResult hands the returned URI to compressionUri.
 * compressionUri rotates the picture upright, downsamples it, saves a full copy and a thumbnail
 * into the cache image directory, then appends them to imageUrlList and rebuilds the grid.
 * imageUrlList is the state shared by the grid, deletion and upload, and onDestroy removes every
 * file left in the cache directory.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIConstant;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.BitmapUtil;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.ImageSelectPopupwindow;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 写帖子
 */
public class WritePostsActivity extends BIBaseActivity {
	private BIBaseTitlebar titlebar = null;
	private EditText mEditContent, mEditTitle;
	private LinearLayout mLayoutImage, mLayoutContent;
	/**
	 * flag selects the mode: "1" (the default, kept when the extra is absent) writes a post, and
	 * "2" reports the post named by post_id. id is sent as forum_id, and title is shown in the
	 * title bar in post mode.
	 */
	private String id, title, flag = "1", post_id = null;
	/**
	 * Holds the attached pictures in grid order. Its index decides both the grid cell and the
	 * upload field name, so entry 0 is sent as image1.
	 */
	private ArrayList<ImageInfo> imageUrlList = null;
	/**
	 * Side length in pixels of one square grid cell. It is recomputed in onCreate before the grid
	 * is first drawn.
	 */
	private int imageWidth = 100;
	/**
	 * Set only when the camera is launched with storage mounted. onActivityResult reads it to find
	 * the photo the camera wrote.
	 */
	private File tempFile = null;
	/**
	 * Optional launch extra used to prefill the title field.
	 */
	private String sendPostsTitle = null;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_apply);
		// The list is emptied on every create, so pictures never carry over into a new grid.
		if (imageUrlList == null) {
			imageUrlList = new ArrayList<ImageInfo>();
		} else {
			imageUrlList.clear();
		}
		// Must run before the extras are applied, because the title field and title bar it looks
		// up are written just below.
		initUI();

		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
			title = intent.getStringExtra("title");
			flag = intent.hasExtra("flag") ? intent.getStringExtra("flag") : flag;
			post_id = intent.getStringExtra("post_id");
			sendPostsTitle = intent.getStringExtra("sendPostsTitle");
			if (sendPostsTitle != null) {
				mEditTitle.setText(sendPostsTitle);
			}
		}
		// In report mode the content block and the picture grid are hidden, since a report sends
		// no pictures.
		if (flag.equals("1")) {
			titlebar.setMiddleText(title);
		} else if (flag.equals("2")) {
			titlebar.setMiddleText(R.string.post_title_Reporting);
			findViewById(R.id.write_post_content_ll).setVisibility(View.GONE);
			mLayoutImage.setVisibility(View.GONE);
		}

		// Divides the width into five cells, one per allowed picture, less 20 px for margins. For
		// example, a width of 1080 gives 216 - 20 = 196 px.
		imageWidth = (int) (getCurrentWidth() / 5.0f) - 20;
		showImageView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_write_post);
		titlebar.setLeftBack();

		titlebar.setRightLayoutOnClickListener(R.string.send_it,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 发送帖子
						if (flag.equals("2")) {
							reportPost();
						} else {
							sendPosts();
						}
					}
				});

		mEditContent = (EditText) findViewById(R.id.write_post_content);
		mLayoutImage = (LinearLayout) findViewById(R.id.write_post_add_ll);
		mEditTitle = (EditText) findViewById(R.id.write_post_title);
		mLayoutContent = (LinearLayout) findViewById(R.id.write_post_content_ll);
	}

	/**
	 * 获取图像层
	 * 
	 * @param position
	 * @return
	 */
	private View getImageView(int position) {
		// Builds one grid cell. A position inside imageUrlList shows that picture's thumbnail, and
		// any other position shows the add icon. The position is stored as the image view's tag so
		// the delete button knows which entry to remove.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.write_postdatas_image, null, false);
		RelativeLayout imageRelative = (RelativeLayout) v
				.findViewById(R.id.write_post_datas_image_add_rl);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageWidth, imageWidth);
		params.leftMargin = 10;
		imageRelative.setLayoutParams(params);
		final ImageView imageView = (ImageView) v
				.findViewById(R.id.write_post_datas_image_add_image);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				imageWidth - 15, imageWidth - 15);
		param.bottomMargin = 7;
		param.leftMargin = 7;
		param.rightMargin = 7;
		param.topMargin = 7;
		imageView.setLayoutParams(param);
		imageView.setTag(position);
		if (position >= 0 && position < imageUrlList.size()) {
			// Displays the local thumbnail file (after), not the full image that is uploaded.
			String url = "file://" + imageUrlList.get(position).after;
			ImageLoader.getInstance().displayImage(url, imageView);
		} else {
			imageView.setBackgroundResource(R.drawable.write_post_datas_add);
		}

		// Every cell, filled or not, opens the source chooser, and a chosen picture is always
		// appended to the end of the list.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加图像
				updateUserHeadPopup();
			}
		});

		ImageView imageDelete = (ImageView) v
				.findViewById(R.id.write_post_datas_image_delete);
		imageDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deteleImage(imageView);
			}
		});

		return v;
	}

	/**
	 * 显示图像
	 */
	private void showImageView() {
		// Rebuilds the whole grid from imageUrlList. It is called after every add or delete, so
		// the positions stored as tags always match list indexes.
		mLayoutImage.removeAllViews();
		int imageCount = imageUrlList.size();
		if (imageCount > 0) {
			for (int i = 0; i < imageCount; i++) {
				View v = getImageView(i);
				mLayoutImage.addView(v);
			}
			if (imageUrlList.size() < 5) {
				// Adds a trailing add cell only while fewer than five pictures exist. Its
				// position, imageCount + 1, lies past the list end, so it shows the add icon.
				View v = getImageView(imageCount + 1);
				mLayoutImage.addView(v);
			}
		} else {
			// With no pictures, a single add cell is shown, using -1 as an out-of-range position.
			View v = getImageView(-1);
			mLayoutImage.addView(v);
		}
	}

	private void deteleImage(ImageView imageView) {
		// Reads the list index stored by getImageView. An add cell's index is at least the list
		// size, so pressing its delete button changes nothing and skips the redraw.
		int index = (Integer) imageView.getTag();
		int imageCount = imageUrlList.size();
		if (imageCount > 0 && index < imageCount) {
			imageUrlList.remove(index);
		} else {
			return;
		}
		showImageView();
	}

	/**
	 * 发送帖子（参数uid, forum_id,title,content, image[1,2,3,4,5]）
	 */
	private void sendPosts() {
		// A missing user, or a uid of "0", is treated as not logged in and opens LoginActivity
		// instead of sending.
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		} else {
			if (userInfo.getUid().equals("0")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
		}
		String title = mEditTitle.getText().toString();
		if (!BIStringUtil.isNotEmpty(title)) {
			BIToast.makeText(getActivity(), R.string.post_title_null);
			return;
		}
		String content = mEditContent.getText().toString();
		if (BIStringUtil.isNotEmpty(content)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			// forum_id is sent only when the launch extra id is non-empty.
			if (BIStringUtil.isNotEmpty(id)) {
				params.addBodyParameter("forum_id", id);
			}
			params.addBodyParameter("title", title);
			params.addBodyParameter("content", content);
			for (int i = 0; i < imageUrlList.size(); i++) {
				// Uploads the full saved copy (before), not the thumbnail. Only the first five
				// entries get a field (image1 to image5), matching the grid's five-cell limit.
				File imagefile = new File(imageUrlList.get(i).before);
				if (i == 0) {
					params.addBodyParameter("image1", imagefile);
				} else if (i == 1) {
					params.addBodyParameter("image2", imagefile);
				} else if (i == 2) {
					params.addBodyParameter("image3", imagefile);
				} else if (i == 3) {
					params.addBodyParameter("image4", imagefile);
				} else if (i == 4) {
					params.addBodyParameter("image5", imagefile);
				}
			}

			showProgressDialog(false);
			BIHttpRequest request = new BIHttpRequest(getActivity());
			request.cannle();
			String url = "http://forum-app.example/index.php?s=/forum/index/doEdit";
			request.execute(HttpRequest.HttpMethod.POST, params, url,
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {

						@Override
						public void success() {
							cancelProgressDialog();
						}

						@Override
						public void start() {

						}

						@Override
						public void jSONException() {

						}

						// The server message is always shown as a toast. Status 0 means success:
						// it returns result code 1000 with req=ok to the caller and closes the
						// screen.
						@Override
						public void getStatus(int status, CharSequence msg) {
							BIToast.makeText(getActivity(), msg);
							if (status == 0) {
								Intent intent = new Intent();
								intent.putExtra("req", "ok");
								setResult(1000, intent);
								finish();
							}
						}

						@Override
						public void getResult(String result) {

						}

						@Override
						public void getResultNoData() {

						}

						// success and getError each dismiss the progress dialog opened before the
						// request.
						@Override
						public void getError() {
							cancelProgressDialog();
						}
					});
		} else {
			BIToast.makeText(getActivity(), R.string.post_content_null);
		}
	}

	/**
	 * 获取手机SD卡是否存在
	 * 
	 * @return
	 */
	private boolean hasSdcard() {
		// True only when external storage is mounted, because the camera output file and the saved
		// images are placed under the cache image directory.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 选择头像界面
	 */
	private void updateUserHeadPopup() {
		final ImageSelectPopupwindow popupWindow = new ImageSelectPopupwindow(
				getActivity(), (int) getCurrentHeight());
		popupWindow.createWindow(mLayoutContent);
		// 添加拍照
		popupWindow.getPhotograph().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				if (hasSdcard()) {
					// The millisecond timestamp gives each camera shot its own file name, and
					// tempFile remembers it for onActivityResult.
					String imageName = TimeUtil
							.getCurrentTime("'photo_'yyyyMMddHHmmssSSS");
					imageName += ".jpg";
					tempFile = new File(BIConstant.cacheImage + imageName);
					Uri uri = Uri.fromFile(tempFile);
					photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}

				// Without mounted storage no output URI is set, and onActivityResult then ignores
				// the camera result. Request code 1 marks a camera result and 2 a gallery result.
				startActivityForResult(photoIntent, 1);
				popupWindow.dismiss();
			}
		});
		// 添加相册
		popupWindow.getAlbum().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches pass a 600 px longest-side limit to compressionUri. Read or decode
		// failures are only logged, and no picture is added.
		if (requestCode == 2) {// 相册
			if (data != null) {
				try {
					Uri uri = data.getData();
					compressionUri(uri, 600);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1) {// 相机
			if (hasSdcard()) {
				Uri uri = Uri.fromFile(tempFile);
				try {
					compressionUri(uri, 600);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 压缩
	 */
	private void compressionUri(Uri uri, int imageWidth) throws IOException {
		ImageInfo imageInfo = new ImageInfo();
		// A gallery pick gives a content URI; the orientation is read from the file it stands for.
		String picturePath = uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				// Falls back to the URI's own path when the query returns no row or a null path.
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					picturePath = cursor.getString(0);
				}
				cursor.close();
			}
		}
		// The rotation has to be read from the file path, because ExifInterface is built from a
		// path here rather than a stream.
		int degree = readPictureDegree(picturePath);

		InputStream inputStream = this.getContentResolver().openInputStream(
				uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass decodes only the size. It consumes the stream, so the stream is reopened
		// for the real decode.
		options.inJustDecodeBounds = true;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();

		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		// The size stays -1 when the data could not be decoded as an image, and nothing is added
		// in that case.
		if (originalWidth == -1 || originalHeight == -1) {
			return;
		}

		int originalDimension = originalWidth;
		if (originalHeight > originalWidth) {
			originalDimension = originalHeight;
		}

		// The ratio uses integer division before being stored as a double. For example, 4000x3000
		// with a 600 limit gives 4000 / 600 = 6, a sample size of 4, and a 1000x750 decode.
		// Pictures at or under the limit keep a ratio of 1.
		double ratio = 1;
		if (originalDimension > imageWidth) {
			ratio = originalDimension / imageWidth;
		}

		BitmapFactory.Options newOptions = new BitmapFactory.Options();
		newOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		newOptions.inDither = true;
		newOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		inputStream = this.getContentResolver().openInputStream(uri);
		Bitmap originalSizeBitmap = BitmapFactory.decodeStream(inputStream,
				null, newOptions);
		inputStream.close();
		// Rotation happens before saving, so both the uploaded copy and the thumbnail are upright.
		originalSizeBitmap = rotaingImageView(degree, originalSizeBitmap);
		String path = saveImage(originalSizeBitmap);
		imageInfo.before = path;
		int bitmapWidth = originalSizeBitmap.getWidth();
		int bitmapHeight = originalSizeBitmap.getHeight();
		if (bitmapWidth > bitmapHeight) {
			originalSizeBitmap = BitmapUtil.compressionBitmap(originalSizeBitmap,
					0, 100, 100);
			// The thumbnail is the top-left 100x100 region of the bitmap returned by
			// BitmapUtil.compressionBitmap, so that bitmap must be at least 100 px in each
			// dimension.
			Bitmap thumbImage = Bitmap.createBitmap(originalSizeBitmap, 0, 0,
					100, 100);
			path = saveImage(thumbImage);
			imageInfo.after = path;
			thumbImage.recycle();
		} else {
			originalSizeBitmap = BitmapUtil.compressionBitmap(originalSizeBitmap,
					100, 0, 100);
			Bitmap thumbImage = Bitmap.createBitmap(originalSizeBitmap, 0, 0,
					100, 100);
			path = saveImage(thumbImage);
			imageInfo.after = path;
			thumbImage.recycle();
		}
		originalSizeBitmap.recycle();
		// saveImage returns null on failure, and in that case the picture is dropped instead of
		// being added half-saved.
		if (imageInfo.before == null || imageInfo.after == null) {
			return;
		}
		imageUrlList.add(imageInfo);
		showImageView();
	}

	/**
	 * 获取采样率
	 * 
	 * @param ratio
	 * @return
	 */
	private int getPowerOfTwoForSampleRatio(double ratio) {
		// Rounds the ratio down to a power of two for inSampleSize. For example, 6 gives 4 and 1
		// gives 1. A ratio below 1 floors to 0, whose highest one bit is 0, so it is mapped to 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) {
			return 1;
		}

		return k;
	}

	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 * @return
	 */
	private String saveImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		// Creates the cache image directory if needed, then writes the bitmap as a JPEG at quality
		// 100 under a timestamped name. It returns the path, or null when the file cannot be
		// opened or memory runs out.
		File file = new File(BIConstant.cacheImage);
		if (!file.exists()) {
			file.mkdirs();
		}
		String imagePath = BIConstant.cacheImage
				+ TimeUtil.getCurrentTime("'photo_'yyyyMMddHHmmssSSS")
				+ ".jpg";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Only a failure to open the file shows a toast. An out-of-memory failure returns null
			// silently.
			BIToast.makeText(getActivity(), R.string.server_error);
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return imagePath;
	}

	/**
	 * 判断图片角度是否翻转
	 * 
	 * @param path
	 * @return
	 */
	private int readPictureDegree(String path) {
		int degree = 0;
		try {
			// Maps the EXIF orientation to 90, 180 or 270 degrees. Any other value, including
			// mirrored orientations, and any read failure give 0.
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照指定的角度进行旋转
	 * 
	 * @param angle
	 *            需要旋转的角度
	 * @param bitmap
	 * @return Bitmap
	 */
	private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Builds a new bitmap from the whole source with the rotation applied and filtering
		// enabled.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	// 发送举报
	private void reportPost() {
		// Unlike sendPosts, this checks only for a missing user and does not check for uid "0".
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		String title = mEditTitle.getText().toString();
		if (!BIStringUtil.isNotEmpty(title)) {
			BIToast.makeText(getActivity(), R.string.report_title_null);
			return;
		}
		String content = mEditContent.getText().toString();
		if (BIStringUtil.isNotEmpty(content)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			// The report is tied to the post_id launch extra, and the content field is sent as
			// description.
			params.addBodyParameter("post_id", post_id);
			params.addBodyParameter("title", title);
			params.addBodyParameter("description", content);

			showProgressDialog(false);
			BIHttpRequest request = new BIHttpRequest(getActivity());
			request.cannle();
			String url = "http://forum-app.example/index.php?s=/face/zhengzhuang/addreport";
			request.execute(HttpRequest.HttpMethod.POST, params, url,
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {

						@Override
						public void success() {
							cancelProgressDialog();
						}

						@Override
						public void start() {

						}

						@Override
						public void jSONException() {

						}

						@Override
						public void getStatus(int status, CharSequence msg) {
							BIToast.makeText(getActivity(), msg);
							// On status 0 the screen closes without setting a result.
							if (status == 0) {
								finish();
							}
						}

						@Override
						public void getResult(String result) {

						}

						@Override
						public void getResultNoData() {

						}

						@Override
						public void getError() {
							cancelProgressDialog();
						}
					});
		} else {
			BIToast.makeText(getActivity(), R.string.report_content_null);
		}
	}

	/**
	 * before is the path of the rotated, downsampled copy used for upload, and after is the path
	 * of the 100x100 thumbnail shown in the grid.
	 */
	private class ImageInfo {
		private String before, after;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cache image directory, which holds the camera shots and every copy saved by
		// saveImage.
		File file = new File(BIConstant.cacheImage);
		deleteFile(file);
	}

	private void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}

		// Deletes files and recurses into subdirectories, but never deletes a directory itself, so
		// the folder tree remains.
		if (file.isFile()) {
			file.delete();
			return;
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			for (File f : files) {
				deleteFile(f);
			}

			return;
		}
	}
}
