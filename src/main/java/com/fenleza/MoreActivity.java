/*
 * Runs the "more" screen: back, checking for an app update, opening the feedback and contact
 * screens, and logging in or out. An update check fetches the server's latest version and compares
 * it with the installed one; if they differ, a dialog offers the update. Accepting starts a
 * background thread that saves the apk to external storage and reports through myHandler, which
 * moves the progress bar, starts the install or reports failure. The thread, the handler and
 * installApk share mVersion, progress and mSavePath. Before the installer launches, the saved apk
 * must carry this app's package name and the installed app's signatures.
 */
package com.fenleza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Returns;
import entity.Entity_Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import tools.UtilsTools;

public class MoreActivity extends Activity implements View.OnClickListener {
	private String TAG = "MoreActivity";

	private Context mContext;
	private APP mApp;
	private RequestQueue mQueue;
	/**
	 * The "user_info" preferences hold the saved name and pass; logout blanks both so no stored
	 * login remains.
	 */
	private SharedPreferences userInfo;

	private ImageView top_back_imageView;
	private TextView checkUpdate_textview;
	private TextView marking_textview;
	private TextView cleanCache_textview;
	private TextView feedback_textview;
	private TextView Contactus_textview;

	/**
	 * The label only mirrors login state; onClick decides between logout and login by mApp.mUser,
	 * not by the text shown.
	 */
	private TextView exitOrLogin_button;

	/* 软件更新 */
	protected Entity_Version mVersion;
	/**
	 * The file name is fixed and FileOutputStream truncates, so each download overwrites the
	 * previous apk in the save folder.
	 */
	private static final String APK_NAME = "norvinia.apk";
	/**
	 * Checked after each chunk is written; when true the loop stops without posting
	 * DOWNLOAD_FINISH, so no install starts.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Message codes posted from the download thread to myHandler.
	 */
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;
	/**
	 * Set by the download thread and read later by installApk on the main thread.
	 */
	private String mSavePath;
	/**
	 * Percentage written by the download thread and read in myHandler when DOWNLOADING arrives.
	 */
	private int progress;
	private ProgressDialog mProgress;// 下载进度对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mContext = this;
		mApp = (APP) getApplication();
		mQueue = Volley.newRequestQueue(mContext);
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);

		// init must run first, because initActivityShow and addListeners use the views it looks
		// up.
		init();
		initActivityShow();
		addListeners();

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.activity_more_top_back_imageView:
			finish();
			break;
		case R.id.activity_more_checkUpdate_textview:
			API_app_version();
			break;
		case R.id.activity_more_feedback_textview:
			// Without a logged-in user the tap does nothing, because the feedback screen sends the
			// user's id.
			if (mApp.mUser != null) {
				intent = new Intent(MoreActivity.this, MoreSuggestActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.activity_more_Contactus_textview:
			intent = new Intent(MoreActivity.this, MoreAboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_more_exitOrLogin_button:
			if (mApp.mUser != null) {
				// ===================== 用户注销(退出) =====================//
				mApp.mUser = null;
				// Blank strings replace the saved credentials, so the next start has no name or
				// password to log in with.
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putString("name", "");
				editor.putString("pass", "");
				editor.commit();
				exitOrLogin_button.setText("登录/注册");
				// ===================== 极光推送（注销别名） =====================//
				Set<String> tagSet = new LinkedHashSet<String>();
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						tagSet, null);
				JPushInterface.resumePush(getApplicationContext());
			} else {
				// ===================== 用户登录页 =====================//
				intent = new Intent(MoreActivity.this, StartLoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/* 检查版本更新 */
	private void API_app_version() {
		String url = SysConfig.App_version + "?type=1&platform=1";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						// Code 0 is taken as success; any other code shows the server's message
						// and no update dialog.
						if (Re.getCode() == 0) {
							mVersion = new Entity_Version(Re.getResult());
							// 比较版本号
							OptUpdate();

						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						UtilsTools.MsgBox(mContext,
								getResources().getString(R.string.network_error));
					}
				});

		mQueue.add(stringRequest);
	}

	/**
	 * Compares version strings for equality, ignoring case, not for order. For example, "1.2.0"
	 * against an installed "1.2.0" reports up to date, while any difference, even an older server
	 * version, opens the dialog.
	 */
	protected void OptUpdate() {
		if (mVersion.getVersion().equalsIgnoreCase(
				UtilsTools.GetAppVersion(mContext))) {
			UtilsTools.MsgBox(mContext, "已是最新版本");
		} else {
			// update_type 2 selects the forced dialog; any other value allows cancelling.
			showUpdateDialog(mVersion.getUpdate_type() == 2);
		}
	}

	private void showUpdateDialog(boolean forceUpdate) {
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		// This title is always replaced by one of the two below.
		build.setTitle("提示");
		build.setMessage(mVersion.getDescription());
		build.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 显示下载对话框
				mProgress = new ProgressDialog(mContext);
				mProgress.setTitle("正在下载");
				mProgress.setMessage("请稍候...");
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgress.setCancelable(false);// 设置是否可以通过返回键取消
				mProgress.show();

				// The progress dialog stays up until the download thread dismisses it when it
				// ends.
				downloadApk();

			}
		});
		// A forced update has no cancel button and ignores back, so "更新" is the only way out.
		if (forceUpdate) {
			build.setTitle("检测到新版本，需要更新！");
			build.setCancelable(false);// 设置是否可以通过返回键取消
		} else {
			build.setTitle("检测到新版本，是否要更新？");
			build.setNegativeButton("取消", null);
		}
		build.show();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Streams the apk from mVersion's download URL in 1024-byte chunks, posting progress after
	 * each read, then DOWNLOAD_FINISH at end of stream or DOWNLOAD_FAILED on an exception.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			// 判断SD卡是否存在
			try {
				// When storage is not mounted nothing is downloaded and no message is posted; only
				// the final dismiss runs.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					mSavePath = SysConfig.SDCardPath + "download";
					File file = new File(mSavePath);
					if (!file.exists()) {
						// mkdir creates only the last directory level; the parent from
						// SysConfig.SDCardPath must already exist.
						file.mkdir();
					}

					URL url = new URL(mVersion.getDownload());
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();

					is = conn.getInputStream();
					File apkFile = new File(mSavePath, APK_NAME);
					fos = new FileOutputStream(apkFile);

					int count = 0;
					byte[] buf = new byte[1024];

					// 开始读取
					while (true) {
						int numread = is.read(buf);
						count += numread;
						// Example: 512000 of 1024000 bytes gives (512000 / 1024000) * 100 = 50.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						myHandler.sendEmptyMessage(DOWNLOADING);
						// read returns -1 at end of stream, which ends the loop and triggers the
						// install.
						if (numread <= 0) {
							// 下载完成
							myHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
						if (cancelUpdate) {
							break;
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Runs after streams and connection are closed, on success, failure or cancel alike.
			mProgress.dismiss(); // 结束掉进度条对话框

		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and the
	 * dialog updates run there instead of on the download thread.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWNLOADING:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			case DOWNLOAD_FAILED:
				// 下载失败：告诉用户；强制更新时再弹出更新对话框
				UtilsTools.MsgBox(mContext, "下载失败，请重试");
				// A forced update reopens the non-cancellable dialog, so the user cannot carry on
				// without retrying.
				if (mVersion.getUpdate_type() == 2) {
					showUpdateDialog(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing if the file is missing; a file that fails the package check is deleted rather
	 * than installed.
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, APK_NAME);
		if (!apkfile.exists()) {
			return;
		}
		if (!matchesInstalledPackage(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		// Kills this app's process right after starting the installer.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns false when the archive cannot be read, has no signatures, names another package, or
	 * when this package is not found.
	 */
	private boolean matchesInstalledPackage(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same count and order of signatures, each equal to its
			// counterpart.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the label after returning, for example from the login screen.
		initActivityShow();
		super.onResume();
	}

	/**
	 * Only switches to the logout text; the login text is restored in the logout branch of
	 * onClick.
	 */
	private void initActivityShow() {
		if (mApp.mUser != null) {
			exitOrLogin_button.setText("退出当前账号");
		}
	}

	private void addListeners() {
		top_back_imageView.setOnClickListener(this);
		checkUpdate_textview.setOnClickListener(this);
		marking_textview.setOnClickListener(this);
		cleanCache_textview.setOnClickListener(this);
		feedback_textview.setOnClickListener(this);
		Contactus_textview.setOnClickListener(this);
		exitOrLogin_button.setOnClickListener(this);

	}

	private void init() {
		top_back_imageView = (ImageView) findViewById(R.id.activity_more_top_back_imageView);
		checkUpdate_textview = (TextView) findViewById(R.id.activity_more_checkUpdate_textview);
		marking_textview = (TextView) findViewById(R.id.activity_more_marking_textview);
		cleanCache_textview = (TextView) findViewById(R.id.activity_more_cleanCache_textview);
		feedback_textview = (TextView) findViewById(R.id.activity_more_feedback_textview);
		Contactus_textview = (TextView) findViewById(R.id.activity_more_Contactus_textview);
		exitOrLogin_button = (TextView) findViewById(R.id.activity_more_exitOrLogin_button);

	}

}
