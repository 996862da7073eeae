/*
 * Checks a server for a newer app version, offers an update dialog, downloads the APK with a
 * progress bar, and hands it to the system installer only after checking it. checkForUpdate and
 * checkForUpdateSilence post the same form fields, read data.verison and data.text into the
 * serverVersion and text fields, and compare the result with the installed versionName. Confirming
 * the dialog calls downLoadApk, whose success callback calls installApk. installApk opens the
 * installer only when isSignedAsThisApp finds this app's package name and the same signer set in
 * the archive. Every request goes through the one HttpUtils created in the constructor.
 */
package com.soldedor.fm086.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.soldedor.fm086.base.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
	
	private HttpUtils httpUtils;

	/**
	 * Used for dialogs, toasts, package lookups and starting the installer.
	 */
	private Context mContext;// 上下文对象
	private String localDownloadPath;// 本地下载地址
	/**
	 * Holds values from the last parsed server response; if parsing throws, the previous values,
	 * or the initial empty strings, stay and drive the comparison.
	 */
	private String serverVersion = "";
	private String text = "";
	private String mApkName = "";// 文件名
	private boolean isSuccess;
	private String mDownloadUrl = "";// 下载的Url
	
	public UpdateUtil(Context mContext, String localDownloadPath, String mApkName, String mDownloadUrl) {
		this.mContext = mContext;
		this.mApkName = mApkName;
		this.localDownloadPath = localDownloadPath;
		this.mDownloadUrl = mDownloadUrl;
		httpUtils = new HttpUtils();
	}
	
	// 下载apk
	private void downLoadApk() {
		
		// The download goes to the folder plus the file name, so the folder is created first for
		// the file to be written there.
		final String destPath = localDownloadPath + "/" + mApkName;
		
		// 判断文件夹是否存在,如果不存在就创建此文件夹
		final File fileDir = new File(localDownloadPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在下载");
		pd.setMax(100);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays until the success or failure callback dismisses it.
		pd.setCancelable(false);

		httpUtils.download(mDownloadUrl, destPath, true, true, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(mContext, "下载出错，请检测网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// show() runs on each progress callback, so the dialog first appears once progress
				// is reported rather than when the request starts.
				pd.show();
				// The percentage is current*100/total in float, truncated to int; for example 512
				// of 2048 bytes gives 51200/2048 = 25.
				pd.setProgress((int) ((float) (current * 100L) / total));
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// The check and install run only after the download reports success with the
				// written file.
				installApk(responseInfo.result);
			}
		});

	}
	
	// 得到现在的版本
	private String getApkVersion() {
		// Returns the installed versionName, or an empty string if the package lookup throws.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = null;
		String version = "";
		try {
			info = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	private void installApk(File file) {
		// A null file or a failed check skips the installer, deletes any downloaded file and shows
		// a toast instead.
		if (file == null || !isSignedAsThisApp(file)) {
			if (file != null) {
				file.delete();
			}
			Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	// 校验安装包与当前应用的包名和签名一致
	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = mContext.getPackageManager();
		// Reads the downloaded archive's package name and signatures without installing it; an
		// archive that cannot be parsed gives null and fails the check.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so signer order and duplicates do not matter: installed {A, B}
			// matches archive {B, A} but not {A}.
			return new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 检测更新
	public void checkForUpdate(String url) {
		final  ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("检测中");
		// The user can dismiss this dialog; the callbacks still run and dismiss it only if it is
		// still showing.
		pd.setCancelable(true);
		pd.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("appName", "耐材词典");
		params.addBodyParameter("srcVal", "ANDROID");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(mContext, "检测更新失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					jsonObject = jsonObject.getJSONObject("data");
					serverVersion = jsonObject.getString("verison");
					text = jsonObject.getString("text");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty serverVersion is reported as up to date. Any other string that differs
				// from the installed one counts as an update, including a lower version.
				if (!serverVersion.equals("")) {
					if (!getApkVersion().equals(serverVersion)) { // 如果不等于,则更新版本
						new AlertDialog.Builder(mContext).setTitle("确定下载更新?").setMessage(text)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										downLoadApk();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									// Does nothing further; the builder's dialog closes on the
									// button press.
									public void onClick(DialogInterface dialog, int whichButton) {
										return;
									}
								}).show();
					} else {
						Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	// 检测静默更新
	public void checkForUpdateSilence(String url) {
		// No progress dialog is shown, and a failed request shows no message.
		RequestParams params = new RequestParams();
		params.addBodyParameter("appName", "耐材词典");
		params.addBodyParameter("srcVal", "ANDROID");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Writes the raw response to standard output before parsing.
				System.out.println(responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					jsonObject = jsonObject.getJSONObject("data");
					serverVersion = jsonObject.getString("verison");
					text = jsonObject.getString("text");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The prompt is skipped when the server sends no version or one equal to
				// BaseApplication.appVersion, even if the installed versionName differs.
				if (!serverVersion.equals("") && !serverVersion.equals(BaseApplication.appVersion)) {
					if (!getApkVersion().equals(serverVersion)) { // 如果不等于,则更新版本
						new AlertDialog.Builder(mContext).setTitle(serverVersion+"版本上线啦！").setMessage(text)
								.setPositiveButton("去升级", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										downLoadApk();
									}
								}).setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										return;
									}
								}).show();
					}
				}else {
					// Reached when the server version is empty or equals
					// BaseApplication.appVersion, so the toast may show an empty version number.
					Toast.makeText(mContext, "您已是最新版本，版本号：" + serverVersion, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
