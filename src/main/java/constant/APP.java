/*
 * Application that sets up universal-image-loader once when the process starts, creates the image
 * directory, and holds the logged-in user for every screen to read.
 */
package constant;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import entity.Entity_User;

public class APP extends Application {

	/** 当前登录用户，null 表示未登录 */
	public Entity_User mUser;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// ImageLoader must be initialized here before any displayImage call; RGB_565 uses 2 bytes
		// per pixel, so the 4 MB memory cache holds about 2 million pixels.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.memoryCacheSize(4 * 1024 * 1024)
				.build());
		// 拍照和裁剪的临时图片目录
		new File(SysConfig.Img).mkdirs();
	}
}
