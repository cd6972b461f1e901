/*
 * Hosts four tab screens (community, doctor, discover, user) in a TabHost driven by a custom
 * bottom bar, where each click both switches the tab content and restyles the bar's icons and
 * labels. On creation it queues a version check and, when credentials are stored, an automatic
 * login through one Volley queue; a successful login puts the user on the shared APP object and
 * registers the user id as a push tag. If the server's version string differs from the installed
 * one, a dialog offers the update, or forces it for update type 2. The download runs on a
 * background thread that reports through the main-thread myHandler using the shared fields
 * progress and mSavePath. The downloaded APK is handed to the installer only when its package name
 * and signatures match the running app.
 */
package com.fenleza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Returns;
import entity.Entity_User;
import entity.Entity_Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import tools.PasswordUtil;
import tools.UtilsTools;

public class MainTabActivity extends TabActivity implements View.OnClickListener
{
	private Intent mAIntent, mBIntent, mCIntent, mDIntent;
	/**
	 * Static, so it holds whichever host the most recent InitTableHost call assigned; onClick
	 * always drives that host.
	 */
	private static TabHost mTabHost;

	private ImageView img_community, img_doctor, img_discover, img_user;
	private TextView tv_community, tv_doctor, tv_discover, tv_user;

	protected Entity_Version mVersion;
	private MainTabActivity mContext;
	private RequestQueue mQueue;
	private APP mApp;

	/**
	 * Loop condition of the download thread: while it is false, the loop runs until the stream
	 * reports no more bytes.
	 */
	private boolean cancelUpdate = false;

	/**
	 * Percentage written by the download thread and read by myHandler when a DOWNLOADING message
	 * arrives.
	 */
	private int progress;
	// 下载状态
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;
	// 存储路径
	private String mSavePath;
	private ProgressDialog mProgress;

	private static final String APK_NAME = "norvinia.apk";

	private SharedPreferences userInfo;

	/**
	 * Loaded by initApp and read when Volley builds the login request body in getParams.
	 */
	private String Username;
	private String UserPwd;

	private String TAG = "MainTabActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tabs);
		mContext = this;
		mQueue = Volley.newRequestQueue(mContext);
		mApp = (APP) this.getApplication();
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);

		// 获取组件
		mAIntent = new Intent(this, MainCommunityActivity.class);
		mBIntent = new Intent(this, MainDoctorActivity.class);
		mCIntent = new Intent(this, MainDiscoverActivity.class);
		mDIntent = new Intent(this, MainUserActivity.class);

		findViewById(R.id.main_bottom_1).setOnClickListener(this);
		findViewById(R.id.main_bottom_2).setOnClickListener(this);
		findViewById(R.id.main_bottom_3).setOnClickListener(this);
		findViewById(R.id.main_bottom_4).setOnClickListener(this);

		img_community = (ImageView) findViewById(R.id.main_img_1);
		img_doctor = (ImageView) findViewById(R.id.main_img_2);
		img_discover = (ImageView) findViewById(R.id.main_img_3);
		img_user = (ImageView) findViewById(R.id.main_img_4);

		tv_community = (TextView) findViewById(R.id.main_tv_1);
		tv_doctor = (TextView) findViewById(R.id.main_tv_2);
		tv_discover = (TextView) findViewById(R.id.main_tv_3);
		tv_user = (TextView) findViewById(R.id.main_tv_4);

		// Must run after the intents and bottom-bar views are assigned, because the tabs use the
		// intents as content and setSelectedIndex restyles those views.
		InitTableHost();

		// 检查软件版本
		API_app_version();

		// 如果已持数据未退出，则尝试登录
		initApp();
	}

	/**
	 * Reads the stored name and decrypted password; login runs only when each is longer than one
	 * character, so the empty defaults (no saved account) skip the request entirely.
	 */
	private void initApp()
	{
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		Username = userInfo.getString("name", "");
		UserPwd = PasswordUtil.decrypt(userInfo.getString("pass", ""));

		// 登录
		if (Username.length() > 1 && UserPwd.length() > 1)
		{
			API_Login();
		}
	}

	/**
	 * The tag strings given here are the ones onClick passes to setCurrentTabByTag, so renaming a
	 * tag here requires the same change there.
	 */
	private void InitTableHost()
	{
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost
				.newTabSpec("Community")
				.setIndicator("社区",
						getResources().getDrawable(R.drawable.community_no))
				.setContent(mAIntent));

		mTabHost.addTab(mTabHost
				.newTabSpec("Doctor")
				.setIndicator("医师",
						getResources().getDrawable(R.drawable.doctors_no))
				.setContent(mBIntent));

		mTabHost.addTab(mTabHost
				.newTabSpec("Discover")
				.setIndicator("发现",
						getResources().getDrawable(R.drawable.discover_no))
				.setContent(mCIntent));

		mTabHost.addTab(mTabHost
				.newTabSpec("User")
				.setIndicator("我的",
						getResources().getDrawable(R.drawable.mine_no))
				.setContent(mDIntent));

		// The host opens on the first tab added, so the bar highlights index 0 to match.
		setSelectedIndex(0);
	}

	@Override
	public void onClick(View v)
	{
		// Each button gives an index for styling and a tag for content; the two must name the same
		// tab, e.g. main_bottom_2 gives index 1 and tag "Doctor".
		switch (v.getId())
		{
		case R.id.main_bottom_1:
			setSelectedIndex(0);
			mTabHost.setCurrentTabByTag("Community");
			break;
		case R.id.main_bottom_2:
			setSelectedIndex(1);
			mTabHost.setCurrentTabByTag("Doctor");
			break;
		case R.id.main_bottom_3:
			setSelectedIndex(2);
			mTabHost.setCurrentTabByTag("Discover");
			break;
		case R.id.main_bottom_4:
			setSelectedIndex(3);
			mTabHost.setCurrentTabByTag("User");
			break;

		default:
			break;
		}
	}

	/**
	 * Resets all four icons and labels to the unselected look, then highlights one; an index
	 * outside 0..3 leaves every tab unselected.
	 */
	private void setSelectedIndex(int index)
	{
		img_community.setImageResource(R.drawable.community_no);
		img_doctor.setImageResource(R.drawable.doctors_no);
		img_discover.setImageResource(R.drawable.discover_no);
		img_user.setImageResource(R.drawable.mine_no);

		tv_community.setTextColor(getResources().getColor(R.color.grey_dark));
		tv_doctor.setTextColor(getResources().getColor(R.color.grey_dark));
		tv_discover.setTextColor(getResources().getColor(R.color.grey_dark));
		tv_user.setTextColor(getResources().getColor(R.color.grey_dark));

		switch (index)
		{
		case 0:
			img_community.setImageResource(R.drawable.community);
			tv_community.setTextColor(Color.WHITE);
			break;
		case 1:
			img_doctor.setImageResource(R.drawable.doctors);
			tv_doctor.setTextColor(Color.WHITE);
			break;
		case 2:
			img_discover.setImageResource(R.drawable.discover);
			tv_discover.setTextColor(Color.WHITE);
			break;
		case 3:
			img_user.setImageResource(R.drawable.mine);
			tv_user.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

	/** 自动登录接口 **/
	private void API_Login()
	{
		// POST login whose form fields come from getParams; no error listener is passed, so a
		// failed request changes nothing here.
		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, SysConfig.LoginAPI,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						// Code 0 is success; only then is the shared user replaced, and other
						// screens read mApp.mUser to decide whether someone is signed in.
						if (Re.getCode() == 0)
						{
							mApp.mUser = new Entity_User(Re.getResult());

							// The user id becomes the only tag; push is resumed before the tags
							// are set.
							Set<String> tagSet = new LinkedHashSet<String>();
							tagSet.add(String.valueOf(mApp.mUser.getUid()));
							JPushInterface.resumePush(getApplicationContext());
							JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, null);
						}
					}
				}, null)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", Username);
				map.put("password", UserPwd);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/** 检查更新版本 **/
	private void API_app_version()
	{
		// GET with a fixed query type=1&platform=1; only a code 0 reply parses the version and
		// runs OptUpdate, and there is no error listener.
		StringRequest stringRequest = new StringRequest(SysConfig.App_version + "?type=1&platform=1",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0)
						{
							mVersion = new Entity_Version(Re.getResult());
							OptUpdate();
						}
					}
				}, null);
		mQueue.add(stringRequest);
	}

	/** 触发软件升级逻辑 **/
	protected void OptUpdate()
	{
		// Case-insensitive exact string match, so any difference counts as an update, e.g. server
		// "1.2" against installed "1.2.0". Update type 0 shows nothing, 2 forces the dialog, and
		// any other positive value makes it optional.
		if (mVersion.getVersion().equalsIgnoreCase(UtilsTools.GetAppVersion(mContext)))
		{
			UtilsTools.MsgBox(mContext, "已是最新版本");
		}
		else
		{
			if (mVersion.getUpdate_type() > 0)
			{
				showUpdateDialog(mVersion.getUpdate_type() == 2);
			}
		}
	}

	private void showUpdateDialog(boolean forceUpdate)
	{
		// The "提示" title is replaced by one of the later setTitle calls.
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setTitle("提示");
		build.setMessage(mVersion.getDescription());
		build.setPositiveButton("更新", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Created before the thread starts and not cancelable; the thread dismisses it
				// when run ends, whatever the outcome.
				mProgress = new ProgressDialog(mContext);
				mProgress.setTitle("正在下载");
				mProgress.setMessage("请稍候...");
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgress.setCancelable(false);
				mProgress.show();
				downloadApk();
			}
		});

		// A forced dialog has no negative button and cannot be cancelled, so the only way out is
		// the update button.
		if (forceUpdate)
		{
			build.setTitle("检测到新版本，需要更新！");
			build.setCancelable(false);
		}
		else
		{
			build.setTitle("检测到新版本，是否要更新？");
			build.setNegativeButton("取消", null);
		}

		build.show();
	}

	/**
	 * 开启新线程, 下载软件
	 */
	private void downloadApk()
	{
		new downloadApkThread().start();
	}

	/**
	 * Streams the URL from mVersion into mSavePath/APK_NAME in 1 KB chunks. If external storage is
	 * not mounted, nothing is downloaded and no message is sent, but the progress dialog is still
	 * dismissed.
	 */
	private class downloadApkThread extends Thread
	{

		@Override
		public void run()
		{
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try
			{
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					mSavePath = SysConfig.SDCardPath + "download";
					File dir = new File(mSavePath);
					if (!dir.exists())
					{
						// mkdir creates only the last directory, so the parent from
						// SysConfig.SDCardPath must already exist.
						dir.mkdir();
					}

					URL url = new URL(mVersion.getDownload());
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					is = conn.getInputStream();

					File apkFile = new File(mSavePath, APK_NAME);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					do
					{
						int numread = is.read(buf);
						count += numread;
						// 计算进度条的当前位置
						progress = (int) (((float) count / length) * 100);
						myHandler.sendEmptyMessage(DOWNLOADING);
						// read returns -1 at end of stream; that ends the loop after the finish
						// message is sent, and the streams are closed in finally.
						if (numread <= 0)
						{
							// 下载完成通知安装
							myHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
				}
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			} catch (IOException e)
			{
				e.printStackTrace();
				myHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			} finally
			{
				try
				{
					if (fos != null)
					{
						fos.close();
					}
					if (is != null)
					{
						is.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				if (conn != null)
				{
					conn.disconnect();
				}
			}
			mProgress.dismiss();
		}
	}

	/** 事件触发 **/
	public Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWNLOADING:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			case DOWNLOAD_FAILED:
				// 下载失败：告诉用户；强制更新时再弹出更新对话框
				UtilsTools.MsgBox(mContext, "下载失败，请重试");
				// A forced update re-shows the non-cancelable dialog after failure, so the user
				// can only retry.
				if (mVersion.getUpdate_type() == 2)
				{
					showUpdateDialog(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void installApk()
	{
		File apkfile = new File(mSavePath, APK_NAME);
		if (apkfile.exists())
		{
			if (!isSignedLikeThisApp(apkfile))
			{
				apkfile.delete();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * True only when the archive parses, has at least one signature, declares this app's package
	 * name, and its signature array equals the installed one element by element in order; an
	 * unknown own package returns false.
	 */
	private boolean isSignedLikeThisApp(File apkFile)
	{
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null)
			{
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
