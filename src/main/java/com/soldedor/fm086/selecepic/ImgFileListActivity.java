/*
 * Lets the user pick several local images. onCreate scans the public DCIM and Pictures trees once
 * into a list of folders and shows them in a ListView. Tapping a folder swaps in a GridView of
 * that folder's images. openFolder decides which view is visible and what Back does, while
 * selectedPaths is kept across folders. Both adapters load thumbnails through loadThumbnail, which
 * tags each ImageView with its path so late results are dropped on recycled rows. Confirm appends
 * the picks to BaseApplication.stringList without duplicates and restarts TiJiaoZiLiaoActivity.
 */
package com.soldedor.fm086.selecepic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.R;
import com.soldedor.fm086.TiJiaoZiLiaoActivity;
import com.soldedor.fm086.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 多图选择：先列出手机里有图片的文件夹（DCIM、Pictures 及其子目录），
 * 点开一个文件夹后勾选图片，确定后把图片路径加入 BaseApplication.stringList，
 * 再重新打开提交资料页（TiJiaoZiLiaoActivity）
 */
public class ImgFileListActivity extends Activity implements View.OnClickListener {

	/** 一个有图片的文件夹 */
	static class ImageFolder {
		/**
		 * Only the last path segment, so folders with the same name under different parents show
		 * the same title.
		 */
		String name;
		/**
		 * Absolute file paths, newest first; never empty for a listed folder, because scanDir
		 * creates a folder only after finding at least one image.
		 */
		List<String> paths = new ArrayList<String>();
	}

	private TextView titleView;
	private TextView backView;
	private ListView folderList;
	private TextView emptyView;
	private GridView imageGrid;
	private Button confirmButton;

	/**
	 * Filled once in onCreate and never rescanned, so images added while this screen is open do
	 * not appear.
	 */
	private List<ImageFolder> folders;
	/** 正在浏览的文件夹，为 null 时显示文件夹列表 */
	private ImageFolder openFolder;
	/** 已勾选的图片路径（按勾选顺序，可跨文件夹） */
	private final List<String> selectedPaths = new ArrayList<String>();
	private LocalImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_file_list);
		titleView = (TextView) findViewById(R.id.tv_imgpick_title);
		backView = (TextView) findViewById(R.id.tv_imgpick_back);
		folderList = (ListView) findViewById(R.id.lv_imgpick_folders);
		emptyView = (TextView) findViewById(R.id.tv_imgpick_empty);
		imageGrid = (GridView) findViewById(R.id.gv_imgpick_images);
		confirmButton = (Button) findViewById(R.id.btn_imgpick_confirm);
		loader = new LocalImageLoader(this);

		// The scan runs synchronously here, before any adapter is attached.
		folders = findImageFolders();
		folderList.setAdapter(new FolderAdapter());
		// When no folder was found, the ListView shows emptyView in its place.
		folderList.setEmptyView(emptyView);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImages(folders.get(position));
			}
		});
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has an adapter only while a folder is open, so openFolder is non-null
				// whenever a grid item is clicked.
				String path = openFolder.paths.get(position);
				// Toggle: remove returns true when the path was already selected, otherwise the
				// path is appended; e.g. tapping A, B, A leaves [B]. The row's checkbox is then
				// set directly, so the change shows without rebinding the grid.
				if (!selectedPaths.remove(path)) {
					selectedPaths.add(path);
				}
				((CheckBox) view.findViewById(R.id.cb_imgpick_image)).setChecked(selectedPaths.contains(path));
				updateConfirmButton();
			}
		});
		backView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Initial state: the label shows 0 and the button is disabled.
		updateConfirmButton();
	}

	/**
	 * 扫描 DCIM 和 Pictures（含子目录，跳过 . 开头的隐藏目录），每个直接含有图片的目录算一个文件夹
	 */
	private List<ImageFolder> findImageFolders() {
		List<ImageFolder> result = new ArrayList<ImageFolder>();
		// DCIM is scanned before Pictures, so its folders come first in the list.
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), result);
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), result);
		return result;
	}

	private void scanDir(File dir, List<ImageFolder> result) {
		// listFiles returns null when dir is missing, is not a directory or cannot be read; such a
		// dir adds nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting by name makes the order of the subdirectory recursion, and so the order of
		// folders, stable.
		Arrays.sort(files);
		List<File> images = new ArrayList<File>();
		List<File> subDirs = new ArrayList<File>();
		for (File file : files) {
			// The dot check applies to directories too, so hidden trees are never entered.
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				subDirs.add(file);
			} else if (isImage(file.getName())) {
				images.add(file);
			}
		}
		if (!images.isEmpty()) {
			// 最新的图片排在前面
			Collections.sort(images, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Arguments are swapped to get descending times; Long.compare avoids overflow
					// from subtracting longs.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			ImageFolder folder = new ImageFolder();
			folder.name = dir.getName();
			for (File image : images) {
				folder.paths.add(image.getAbsolutePath());
			}
			// A folder is added before its subfolders are scanned, so parents come before their
			// children in the list.
			result.add(folder);
		}
		for (File subDir : subDirs) {
			scanDir(subDir, result);
		}
	}

	private static boolean isImage(String name) {
		// Case-insensitive extension check only; e.g. IMG.JPG matches, while .gif and .webp do
		// not. File content is never inspected.
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}

	/** 显示一个文件夹里的图片 */
	private void showImages(ImageFolder folder) {
		// Set before the ImageAdapter is created, because the adapter reads openFolder for its
		// count and items.
		openFolder = folder;
		titleView.setText(folder.name);
		folderList.setVisibility(View.GONE);
		imageGrid.setAdapter(new ImageAdapter());
		imageGrid.setVisibility(View.VISIBLE);
	}

	/** 回到文件夹列表 */
	private void showFolders() {
		// With openFolder cleared, the next Back press closes the activity.
		openFolder = null;
		titleView.setText(R.string.imgpick_title);
		imageGrid.setVisibility(View.GONE);
		// Detaching the adapter stops the grid from reading openFolder, which is now null.
		imageGrid.setAdapter(null);
		folderList.setVisibility(View.VISIBLE);
	}

	private void updateConfirmButton() {
		// imgpick_confirm is a format string that receives the selected count.
		confirmButton.setText(getString(R.string.imgpick_confirm, selectedPaths.size()));
		confirmButton.setEnabled(!selectedPaths.isEmpty());
	}

	/** 把勾选的图片加入待提交列表，重新打开提交资料页（它只在创建时读取列表） */
	private void confirmSelection() {
		// Goes in selection order and skips paths already in stringList, so confirming the same
		// image twice does not add it twice.
		for (String path : selectedPaths) {
			if (!BaseApplication.stringList.contains(path)) {
				BaseApplication.stringList.add(path);
			}
		}
		Intent intent = new Intent(this, TiJiaoZiLiaoActivity.class);
		// CLEAR_TOP clears any activities stacked above an existing TiJiaoZiLiaoActivity in the
		// task; finish() then closes this picker in either case.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_imgpick_back:
			// Routed through onBackPressed so the title's back view acts exactly like the system
			// Back key.
			onBackPressed();
			break;
		case R.id.btn_imgpick_confirm:
			confirmSelection();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Two levels: from a folder's grid Back returns to the folder list, and from the list it
		// closes the activity.
		if (openFolder != null) {
			showFolders();
		} else {
			super.onBackPressed();
		}
	}

	/** 加载缩略图；回调时 ImageView 已被复用给别的路径就不设置 */
	private void loadThumbnail(ImageView imageView, final String path) {
		// The tag records which path this view currently wants. Clearing the bitmap removes a
		// recycled view's old thumbnail while the new one loads.
		imageView.setTag(path);
		imageView.setImageBitmap(null);
		loader.loadImage(imageView, new ImageCallback() {
			@Override
			public void onImageLoaded(ImageView view, Bitmap bitmap) {
				// A cached result calls back synchronously and still passes this check, because
				// the tag was just set.
				if (path.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}, path);
	}

	class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.item_imgpick_folder, parent, false);
			}
			ImageFolder folder = folders.get(position);
			((TextView) convertView.findViewById(R.id.tv_imgpick_folder_name)).setText(folder.name);
			((TextView) convertView.findViewById(R.id.tv_imgpick_folder_count))
					.setText(getString(R.string.imgpick_count, folder.paths.size()));
			// The first path is the folder's newest image, used as its cover.
			loadThumbnail((ImageView) convertView.findViewById(R.id.img_imgpick_folder), folder.paths.get(0));
			return convertView;
		}
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return openFolder.paths.size();
		}

		@Override
		public Object getItem(int position) {
			return openFolder.paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.item_imgpick_image, parent, false);
			}
			// The checkbox is set again on every bind, because a recycled row still carries the
			// previous row's checked state.
			String path = openFolder.paths.get(position);
			((CheckBox) convertView.findViewById(R.id.cb_imgpick_image)).setChecked(selectedPaths.contains(path));
			loadThumbnail((ImageView) convertView.findViewById(R.id.img_imgpick_image), path);
			return convertView;
		}
	}
}
