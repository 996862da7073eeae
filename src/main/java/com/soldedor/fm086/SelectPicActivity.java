/*
 * Presents a dialog-style chooser that gets an image from the camera or from a picker, and returns
 * its file path as the photo_path extra on the Intent that started it. bindViews wires all four
 * clickable views to onClick, which runs takePhoto or pickPhoto or closes the screen. Camera and
 * system-picker results come back through onActivityResult, which passes only RESULT_OK results to
 * handlePhotoResult; that method turns photoUri into a path and finishes. photoUri is the shared
 * state: takePhoto sets it before the camera starts, onSaveInstanceState keeps it across
 * recreation, and handlePhotoResult replaces it for picked images.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldedor.fm086.selecepic.ImgFileListActivity;

/**
 * 从相册或相机中获取图片，通过 photo_path 返回图片路径
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
	private LinearLayout dialogLayout;
	private Button takePhotoButton;
	private Button pickPhotoButton;
	private Button cancelButton;
	private Intent resultIntent;
	private String photoPath;
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		bindViews();
		if (savedInstanceState != null) {
			// This runs only when the system recreates the screen; a fresh launch leaves photoUri
			// null until takePhoto runs.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen, and its result is read from photoUri.
		outState.putParcelable("photoUri", photoUri);
	}

	private void bindViews() {
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);
		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		takePhotoButton.setOnClickListener(this);
		pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
		pickPhotoButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		/* 设置返回的参数 */
		resultIntent = getIntent();
	}

	/* 拍照 */
	private static final int TAKE_BIG_PICTURE = 1;
	/* 选择照片 */
	private static final int SELECT_PICTURE = 2;

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// Without mounted external storage, no camera is launched and photoUri is left unchanged.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty ContentValues inserts a new MediaStore image row. EXTRA_OUTPUT tells the
			// camera to write the full picture to that Uri, which is why the result Intent's data
			// is not read for TAKE_BIG_PICTURE.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(openCameraIntent, TAKE_BIG_PICTURE);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册选择图片
	 */
	private void pickPhoto() {
		// The static flag from BasicInfoPersonActivity chooses between two paths. The system image
		// picker returns its result here. ImgFileListActivity is started without a result, and
		// this screen closes at once, so this path returns no photo_path.
		if (BasicInfoPersonActivity.pickingAvatar) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_PICTURE);
		} else {
			Intent intent = new Intent();
			// 设置跳转到ImgFileListActivity
			intent.setClass(this, ImgFileListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			handlePhotoResult(requestCode, data);
		}
		// Non-OK results, such as a cancelled camera, are ignored, and the screen stays open.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handlePhotoResult(int requestCode, Intent data) {
		// For TAKE_BIG_PICTURE this block is skipped, and the Uri saved by takePhoto is used as it
		// is.
		if (requestCode == SELECT_PICTURE) {
			if (data == null) {
				Toast.makeText(SelectPicActivity.this, "选择图片文件出错", Toast.LENGTH_LONG)
						.show();
				return;
			}
			photoUri = data.getData();
			System.out.println("photoUri" + photoUri);
			if (photoUri == null) {
				Toast.makeText(SelectPicActivity.this, "选择图片文件出错", Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		// The suffix checks are case-sensitive: only lower-case or all-capital png/jpg endings
		// match, so a Uri ending in .Jpg falls through to the query below.
		if (photoUri.toString().endsWith(".png")
				|| photoUri.toString().endsWith(".PNG")
				|| photoUri.toString().endsWith(".jpg")
				|| photoUri.toString().endsWith(".JPG")) {
			// Drops the first seven characters of the Uri string to form the returned path.
			String path = photoUri.toString().substring(7);

			resultIntent.putExtra("photo_path", path);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();

		} else {
			/* 查询选择图片 */
			String[] filePathColumn = {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.ImageColumns.ORIENTATION };
			// Other Uris are resolved to a file path through the DATA column. If the query returns
			// null, no row or no such column, photoPath keeps its earlier value.
			Cursor cursor = getContentResolver().query(photoUri,
					filePathColumn, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0 && cursor.moveToFirst()) {
					photoPath = cursor.getString(columnIndex);
				}
				cursor.close();
			}

			// The same extension test is applied to the resolved path. A null or non-image path
			// closes the screen without setting a result, so the caller sees RESULT_CANCELED.
			if (photoPath != null
					&& (photoPath.endsWith(".png")
							|| photoPath.endsWith(".PNG")
							|| photoPath.endsWith(".jpg") || photoPath
							.endsWith(".JPG"))) {
				resultIntent.putExtra("photo_path", photoPath);

				setResult(Activity.RESULT_OK, resultIntent);

				finish();
			} else {
				finish();
				// finish only schedules the close, so the toast is still shown.
				Toast.makeText(SelectPicActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo: {
			takePhoto();
			break;
		}
		case R.id.btn_pick_photo: {
			pickPhoto();
			break;
		}
		// Covers the dialog background layout and the cancel button, both of which simply close
		// the screen.
		default:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, not consumed by a child view, closes the
		// screen.
		finish();
		return super.onTouchEvent(event);
	}
}
