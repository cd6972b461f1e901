/*
 * Wraps ImageLoader.displayImage with two shared option sets: one with the head drawable for
 * avatars, one with the bg color for other images. Each placeholder covers loading, a null or
 * empty URL, and failure.
 */
package tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvinia.R;

/**
 * 图片加载（universal-image-loader，由 APP 初始化）。空地址显示占位图。
 */
public class ImageLoaderUtil {

	/**
	 * Built once when the class loads and reused for every call.
	 */
	private static DisplayImageOptions optionsHead = options(R.drawable.head);
	private static DisplayImageOptions optionsImg = options(R.color.bg);

	private static DisplayImageOptions options(int placeholder) {
		// Both sets cache in memory and on disk and decode as RGB_565, the same as the defaults
		// set in APP.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static void loadImage(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv, optionsImg);
	}

	// 头像
	public static void loadImageHead(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv, optionsHead);
	}

	// 首页轮播图
	public static void loadImageMain(String url, ImageView iv) {
		// The scale type is set on the view and stays after loading, so a reused ImageView keeps
		// CENTER_CROP.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, iv, optionsImg);
	}
}
