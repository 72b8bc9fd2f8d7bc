/*
 * Static helpers for the share feature: resource lookup by name, logging tagged with the calling
 * method, query-string joining, cache file paths, and saving and shrinking bitmaps. An instance
 * only binds the share image and text views found in a parent view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareUtils {
	
	/**
	 * Returns 0 for a null context or an empty name, and Resources.getIdentifier also returns 0
	 * when nothing matches, so 0 means not found.
	 */
	public static int getResourceIdentifier(final Context context, final String name, final String type, String packageName) {
		if (context == null || name == null || name.length() == 0) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, packageName);
	}
	
	public static void postOnAnimation(View view, Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.postOnAnimation(runnable);
		} else {
			// Before Jelly Bean there is no postOnAnimation, so the runnable is delayed 16 ms
			// instead, about one frame at 60 Hz.
			view.postDelayed(runnable, 16L);
		}
	}

	public static int getIdResource(Context context, String name) {
		return getResourceIdentifier(context, name, "id", context.getPackageName());
	}

	public static String getStringResource(Context context, String name) {
		int id = getResourceIdentifier(context, name, "string", context.getPackageName());
		// Stays null when no string resource has that name.
		String value = null;
		if (id != 0) {
			value = context.getResources().getString(id);
		}
		return value;
	}
	
	public static int getDrawableResource(Context context, String name) {
		return getResourceIdentifier(context, name, "drawable", context.getPackageName());
	}
	
	public static int getLayoutResource(final Context context, final String layoutName) {
        return getResourceIdentifier(context, layoutName, "layout", context.getPackageName());
    }
	
	public static boolean isTaskFinished(AsyncTask<?, ?, ?> task) {
		// A null task counts as finished.
		return (task == null) || (task.getStatus() == AsyncTask.Status.FINISHED);
	}

	public static void logDebug(String content) {
		Log.d("qualatec_sns_share", formatLogMessage(content));
	}

	public static void logInfo(String content) {
		Log.i("qualatec_sns_share", formatLogMessage(content));
	}

	public static void logError(String content) {
		Log.e("qualatec_sns_share", formatLogMessage(content));
	}
	
	public ImageView imageView;
	public TextView textView;

	/**
	 * Looks up the views named share_img and share_text inside parent.
	 */
	public ShareUtils(ShareContext shareContext, View parent) {
		this.imageView = ((ImageView) parent.findViewById(getIdResource(shareContext.context, "share_img")));
		this.textView = ((TextView) parent.findViewById(getIdResource(shareContext.context, "share_text")));
	}
	
	/**
	 * Joins non-empty entries with & and does no encoding. For example, ["a", "", null, "b"] gives
	 * "a&b", and a null list gives an empty string.
	 */
	public static String joinList(List<String> params) {
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            int i = 0;
            
            while (i < params.size()) {
                String str = params.get(i);
                
                if (!TextUtils.isEmpty(str)) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append("&");
                    }
                    
                    builder.append(str);
                }
                i += 1;
            }
            return builder.toString();
        }
        
        return "";
    }
	
	/**
	 * Builds a form-encoded query from the entries with non-empty values, in the map's iteration
	 * order. For example, {q: "a b"} gives "q=a+b", and a null map gives an empty string.
	 */
	public static String joinParams(Map<String, String> params) {
        
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.isEmpty(params.get(key))) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append("&");
                    }
                    try {
                        builder.append(URLEncoder.encode(key, "UTF-8")).append("=");
                        builder.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
            return builder.toString();
        }
        return "";
    }
	
	public static String formatLogMessage(String message) {
		// Frame 0 is this method and frame 1 is the logX wrapper, so frame 2 is the code that
		// called logDebug, logInfo or logError. For example, Foo.bar calling logInfo("x") yields
		// "Foo.bar(): x". If this method is called directly, it names its caller's caller.
		StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
		StackTraceElement caller = stack[2];
		return caller.getClassName() + "." + caller.getMethodName() + "(): " + message;
	}
	
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
	
	/**
	 * Storage counts as usable when its root is readable and its state is neither read-only nor
	 * unmounted.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageDirectory().canRead()
				&& !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)
				&& !Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED);
	}
	
	/**
	 * Uses the external cache dir when storage is usable and it has one, otherwise the internal
	 * cache dir. The file name is appended unchanged.
	 */
	public static String getCacheFilePath(Context context, String fileName) {
		String dir = "";
		if (isExternalStorageAvailable()) {
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir == null) {
				cacheDir = context.getCacheDir();
			}
			dir = cacheDir.getAbsolutePath();
		} else {
			dir = context.getCacheDir().getAbsolutePath();
		}
		return dir + File.separator + fileName;
	}
	
	/**
	 * Returns the absolute path of the written PNG, or null when context or bitmap is null or the
	 * file cannot be opened or closed. The quality value is ignored for PNG, which is lossless.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
		
		if (context == null || bitmap == null) {
			return null;
		}
		
		String path = getCacheFilePath(context, fileName);
		File file = new File(path);
		
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
					return file != null ? file.getAbsolutePath() : null;
				}
		}

		return file != null ? file.getAbsolutePath() : null;
	}
	
	/**
	 * Re-encodes the bitmap as JPEG at falling quality until the bytes fit maxSize, then decodes
	 * that JPEG, so any transparency is lost.
	 */
	public static Bitmap compressToMaxBytes(Bitmap originPic, float maxSize) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		originPic.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		
		int i = 100;
		
		// The first pass repeats quality 100, then tries 95, 90 and so on. The last try is quality
		// 5, after which i reaches 0 and the loop ends even if the data is still too large.
		while (baos.toByteArray().length > maxSize && i > 0) // 循环判断压缩后图片是否大于maxSize,大于继续压缩
		{ 
			baos.reset(); // 重置baos即清空baos
			
			if (!originPic.compress(Bitmap.CompressFormat.JPEG, i, baos)) {
				logInfo("comress img failed.");
			}
			
			i = i - 5; // 每次都减少5
			logInfo("" + baos.toByteArray().length);
		}

		Bitmap compressedPic = null;

		compressedPic = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);

		return compressedPic;
	}
	
	/**
	 * Returns the same bitmap when its PNG already fits; otherwise returns a scaled copy.
	 */
	public static Bitmap scaleToMaxBytes(Bitmap bitmap, int maxBytes) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		
		int bytes = baos.toByteArray().length;
		
		if (bytes > maxBytes){
			// Each side is divided by sqrt(m), so the pixel count drops by a factor of m, on the
			// assumption that PNG size roughly tracks area. For example, a 1000x800 bitmap whose
			// PNG is 4 MiB, with a 1 MiB limit, gives m = 4 and a 500x400 copy. The result is not
			// measured again.
			double m = bytes / (double) maxBytes;
			
			// 缩放比例
			double i = bitmap.getWidth() / Math.sqrt(m);
			double j = bitmap.getHeight() / Math.sqrt(m);
			
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
			
			Matrix matrix = new Matrix();
			// i / width equals 1 / sqrt(m), so both axes get the same factor and the aspect ratio
			// is kept.
			matrix.postScale(((float) i / width), ((float) j / height));
			
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
		}
		
		return bitmap;
	}
}
