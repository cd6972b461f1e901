/*
 * Static helpers that the screens call for toasts, phone checks and dialling, the app version and
 * screen width, and server timestamps. Timestamps arrive as strings of Unix seconds; the
 * formatters multiply them by 1000 for Date and format them in the default time zone. When the
 * input does not parse, they hand it back unchanged, or "" for null. The image helpers start the
 * gallery pick and crop activities for a result, and recompress an image file in place.
 */
package tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具。The server's timestamps are Unix seconds, sent as strings.
 */
public class UtilsTools {

	public static void MsgBox(Context context, String msg) {
		// A null message shows an empty toast instead of failing.
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	// 11位大陆手机号
	public static boolean isMobileNO(String mobile) {
		// The number must be eleven digits: a 1, then a digit from 3 to 9, then nine more. For
		// example, 13500001234 matches and 12500001234 does not.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static String GetAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure of the package lookup gives an empty string.
			return "";
		}
	}

	public static int getCurScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void CallMobileDialog(final Context context, final String phone) {
		new AlertDialog.Builder(context).setTitle("拨打电话").setMessage(phone)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The call starts only on the positive button, with the number passed as a
						// tel: Uri.
						context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton("取消", null).show();
	}

	// 时间戳（秒）→ 日期
	public static String Timestamp_to_String1(String time) {
		return format(time, "yyyy-MM-dd");
	}

	// 时间戳（秒）→ 日期和时间
	public static String Timestamp_to_String2(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	// "yyyy-MM-dd" → 当天零点的时间戳（秒）
	public static String String_to_Timestamp3(String date) {
		try {
			// Parses to midnight of that day in the default time zone, then drops the
			// milliseconds; text that does not parse gives an empty string.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}

	// 多久以前
	public static String getStandardDate(String time) {
		long t;
		try {
			t = Long.parseLong(time.trim());
		} catch (Exception e) {
			return time == null ? "" : time;
		}
		// Both sides are in seconds, so a timestamp later than now makes diff negative and falls
		// into the first branch.
		long diff = System.currentTimeMillis() / 1000 - t;
		// For example, a diff of 7200 gives 7200 / 3600 = 2 hours, while a diff of 30 days or more
		// (2592000 seconds) falls through to the plain date.
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400L * 30) {
			return diff / 86400 + "天前";
		}
		return format(time, "yyyy-MM-dd");
	}

	private static String format(String time, String pattern) {
		try {
			// Null, blank or non-numeric input throws and is caught, and the input itself is
			// returned.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time.trim()) * 1000));
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}

	// 从相册选图
	public static void pickImageUri(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static Uri getRealUri(Activity activity, Intent data) {
		return data == null ? null : data.getData();
	}

	// 裁剪，结果写入 out
	public static void cropImageUri(Activity activity, Uri src, Uri out, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		// The cropped image is written to out, not returned in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	// 压缩 path 处的图片并写回原处
	public static boolean CompressLoacalBitmap(String path, int inSampleSize, float scale, int quality) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize divides each decoded side, and scale then shrinks it further. For example,
		// a file 1000 pixels wide with 2 and 0.5 decodes to about 500 and is scaled to 250;
		// Math.max keeps each side at least one pixel.
		opts.inSampleSize = inSampleSize;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return false;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// The output is always JPEG at the given quality, written over the original path.
			return scaled.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static String getAbsolutePath(Context context, Uri uri) {
		// The context is not used; for a file Uri, the path is the file's location.
		return uri.getPath() == null ? "" : uri.getPath();
	}
}
