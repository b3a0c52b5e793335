/*
 * Bundles static helpers for the photo editor: reading albums and image paths from the media
 * store, saving bitmaps to the gallery, cache and undo folders, matrix and rectangle geometry, 2D
 * vector math, and share, browser, store and email intents. Several save methods name files by the
 * MD5 hex of a time-based or source string through md5, placing them in a folder from CacheStorage
 * or in the public Pictures directory under the app label from getApplicationName. Undo images
 * live in an "undo" subfolder that getOutputMediaFileHashForUndo creates, clearUndoDir empties and
 * removeFileFromUndo deletes from. Public static fields carry state between screens, such as the
 * display size set by displayGet and the last GL capture kept by saveGlPixels.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import app.filters.CacheStorage;
import app.filters.GenericType;
import app.filters.JsonMapper;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.DataAppList;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_models.Data;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoPurchaseTrackInvokerPhoto;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Base64;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Base64DecoderException;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

public class Utils {
	
	/**
	 * Screen height and width in pixels; both stay 0 until displayGet runs.
	 */
	public static int width_d,height_d;
	/**
	 * Holds the bitmap most recently built by saveGlPixels; each capture replaces the reference.
	 */
	public static Bitmap filterBitmap;
	public static ArrayList<DataAppList> service_list=new ArrayList<DataAppList>();
	public static String value_save="VALUESSAVES";
	public static String setData,setShareImage;
	public static ArrayList<DataAppList> userList =new ArrayList<DataAppList>();
	public static String collagemaker="https://play.google.com/store/apps/details?id=com.example.appone";
	public static String hording="https://play.google.com/store/apps/details?id=com.example.apptwo";
	public static List<Data> listGallery = new ArrayList<Data>();
	public static List<String> listSubData=new ArrayList<String>();
	public static boolean checkGallery=false;
    public static int subFolderImg=0;
    public static ArrayList<String> horizontalList=new ArrayList<String>();//Horizontal data List

	public static String interstitial_google="YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static String Native ="YOUR_NATIVE_AD_UNIT_ID";
	public static String banner_google ="YOUR_BANNER_AD_UNIT_ID";
	public static boolean gallery_shows=false;
	public static String privacy_policy = "https://sites.google.com/view/sample-policy";
	public static List<Data> getdata(Context context) {
		// The projection adds a COUNT(1) aggregate, and the selection closes the WHERE clause's
		// parenthesis early so a GROUP BY bucket_id follows it once the resolver wraps the
		// selection in parentheses, giving one row per album with its image count, ordered by
		// date_modified.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data", "bucket_id", "bucket_display_name", "COUNT(1) AS count" }, "0==0) GROUP BY (bucket_id", null, "date_modified");
		// With no cursor the result is null, not an empty list, so callers must handle both.
		if (cursor == null)
			return null;
		cursor.getCount();
		List<Data> list = new ArrayList<Data>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				// Each grouped row becomes a Data holding one sample image id and path, the album
				// id and name, and the album's image count.
				list.add(new Data(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("_data")), cursor.getInt(cursor.getColumnIndex("bucket_id")), cursor.getString(cursor.getColumnIndex("bucket_display_name")), cursor.getInt(cursor.getColumnIndex("count"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
        return list;
	}
	/**
	 * Returns the paths of every image in one album, newest date_added first; null when the query
	 * gives no cursor, an empty list when the album has no rows.
	 */
	public static  List<String> get(Context context, int bucketId) {
        Uri.parse("content://media/external/images/media");
		// The datetaken >= 0 condition drops rows whose datetaken is NULL, because an SQL
		// comparison with NULL is never true.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[]{"_data","datetaken","date_added","_id"},"bucket_id = '"+bucketId+"' and "+"datetaken"+" >= 0", null ,"date_added DESC");
		List<String> paths = null;
		if (cursor != null) {
			paths = new ArrayList<String>(cursor.getCount());
			cursor.getCount();
			if (cursor.moveToFirst()) {
				do {
					paths.add(cursor.getString(cursor.getColumnIndex("_data")));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return paths;
	}

//	********************************** Check Network Status **********************************
	public static boolean userOnlineOrNot(Context context) {
		// True only when an active network exists and reports connected; no active network gives
		// false.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	//	********************************** Save Data Method **********************************
	public static void AddData(Context context,ArrayList<DataAppList> purchases,String shared_key){
		// Serializes the whole list as one JSON string under shared_key in the default
		// preferences; commit writes synchronously and replaces any earlier value for that key.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		JsonMapper gson = new JsonMapper();
		editor.putString(shared_key, gson.toJson(purchases));
		editor.commit();
	}

	//	********************************** Retrieve Data Method **********************************

	public static ArrayList<DataAppList> GetData(Context account, String shared_key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(account);
		JsonMapper gson = new JsonMapper();
		String jsonPersistedCart = prefs.getString(shared_key,null);
		// Rebuilds the list written by AddData; the anonymous GenericType subclass keeps the
		// ArrayList<DataAppList> element type past erasure so the mapper can build DataAppList
		// items.
		return (ArrayList<DataAppList>) gson.fromJson(jsonPersistedCart, new GenericType<ArrayList<DataAppList>>() {}.getType());
	}


	/**
	 * The uri argument is a package name: finding package info means installed,
	 * NameNotFoundException means not.
	 */
	public static boolean appInstalledOrNot(Context context, String uri) {
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}

	private static Throwable lastException;

	public static void removeFileSafe(String file) {
		if (!TextUtils.isEmpty(file)) {
			try {
				File f = new File(file.replace("file://", ""));
				f.delete();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads a field declared on the object's own class by reflection, skipping access checks; a
	 * null object, an empty name or any reflection failure gives null, and the cast to T is
	 * unchecked, so a wrong type only fails at the caller.
	 */
	public static <T> T getField(String name, Object o) {
		if (null == o) {
			return null;
		}
		try {
			if (TextUtils.isEmpty(name)) {
				return null;
			}
			Class<?> c = o.getClass();
			Field field = c.getDeclaredField(name);
			if (field == null) {
				field = c.getField(name);
			}
			field.setAccessible(true);
			return (T) field.get(o);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static PointF getMatrixTranslate(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		// Indices 2 and 5 of the nine matrix values are the x and y translation.
		return new PointF(values[2], values[5]);
	}

	public static float getMatrixScaleX(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		// Index 0 is MSCALE_X; when the matrix also rotates, this holds scale times cosine rather
		// than the plain scale.
		return values[0];
	}

	public static void displayGet(Context context){
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The context must be an Activity or the cast throws; results land in the static height_d
		// and width_d.
		height_d =  metrics.heightPixels;
		width_d = metrics.widthPixels;
	}

	/**
	 * Fits dst-sized content inside src and centers it, shrinking but never enlarging, since scale
	 * stays 1 unless dst exceeds src in a dimension. Example: src 100x100, dst 200x50 gives sx
	 * 0.5, sy 2, scale 0.5, so content becomes 100x25 with dx 0 and dy round(37.5) = 38.
	 */
	public static Matrix getMatrixRectToRectCenterInside(RectF src, RectF dst) {
		float dx = 0, dy = 0, scale = 1f;
		Matrix m = new Matrix();
		if (dst.width() > src.width() || dst.height() > src.height()) {
			float sx = src.width() / dst.width();
			float sy = src.height() / dst.height();
			scale = Math.min(sx, sy);
		}
		dx = Math.round((src.width() - (dst.width() * scale)) * 0.5f);
		dy = Math.round((src.height() - (dst.height() * scale)) * 0.5f);
		m.setScale(scale, scale);
		m.postTranslate(dx, dy);
		return m;
	}

	public static int getCompatibilityApps(Context context, Intent intent) {
		try {
			// Counts activities that can handle the intent; any failure counts as zero.
			return (context.getPackageManager().queryIntentActivities(intent, 0).size());
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public static final void clearCacheDir(Context context) {
		try {
			// Empties the CacheStorage directory and its subfolders through clearDir, keeping the
			// directory itself; errors are only logged.
			File cacheDir = CacheStorage.getCacheDirectory(context, true);
			clearDir(cacheDir);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes depth first because File.delete fails on a non-empty directory; the result is true
	 * only when every delete succeeded, and dir itself is kept. A path that is not a readable
	 * directory makes list return null, the loop throws, and the catch returns false.
	 */
	public static boolean clearDir(File dir) {
		if (dir == null) {
			return false;
		}
		try {
			boolean result = true;
			String[] children = dir.list();
			for (String child : children) {
				File childFile = new File(dir.getAbsolutePath() + File.separator + child);
				if (childFile.isDirectory()) {
					result &= clearDir(childFile);
					result &= childFile.delete();
				}
				else {
					result &= childFile.delete();
				}
			}
			return result;
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static File saveImageToGalleryUnsafe(String sourcePath, Bitmap bitmap, Context context, CompressFormat compressFormat, int quality) throws FileNotFoundException {
		// The file name comes from the hash of sourcePath, so saving the same source again
		// overwrites one file; the media scan makes the result appear in gallery apps. Returns
		// null when compress reports failure and throws FileNotFoundException when the file cannot
		// be opened.
		File file = saveImageToGalleryFile(sourcePath, context, compressFormat);
		file.getParentFile().mkdirs();
		if (bitmap.compress(compressFormat, quality, new FileOutputStream(file))) {
			MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, null);
			return file;
		}
		return null;
	}

	public static File saveImageToGalleryFile(String sourcePath, Context context, CompressFormat compressFormat) {
		// Path is Pictures/<app label>/IMG_<md5 of sourcePath>, ending in .jpg for JPEG and .png
		// for every other format.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getApplicationName(context) + "/IMG_" + md5(sourcePath) + (compressFormat == CompressFormat.JPEG ? ".jpg" : ".png"));
	}

	public static RectF getOuterRect(RectF inner, RectF editRect) {
		// Gives editRect in inner's coordinates, the area that after the center-fit of inner onto
		// editRect covers editRect exactly. Example: inner 0,0,100,50 onto editRect 0,0,200,200
		// fits with scale 2 and y offset 50, so the inverse maps editRect to 0,-25,100,75. Null
		// rects or a zero-size editRect give null.
		if ((inner != null) && (editRect != null) && (editRect.width() != 0f) && (editRect.height() != 0f)) {
			final Matrix m = new Matrix();
			m.setRectToRect(inner, editRect, Matrix.ScaleToFit.CENTER);
			final Matrix revert = new Matrix(m);
			m.invert(revert);
			final RectF outer = new RectF(editRect);
			revert.mapRect(outer);
			return outer;
		}
		return null;
	}

	public static Bitmap saveGlPixels(int x, int y, int w, int h, GL10 mGL) {
		// Copies a w by h block of the current GL framebuffer into an ARGB_8888 bitmap, so it must
		// run on the thread that holds the GL context. Rows 0 through y+h-1 are read, hence a
		// buffer of w*(y+h) ints.
		int bitmapBuffer[] = new int[w * (y + h)];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		mGL.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, intBuffer);// x, y, width, height, format, type, buffer

		// swap red and blue channels and flip the rows vertically
		int offset1 = 0;
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int texturePixel = bitmapBuffer[offset1 + j];
				// These three lines swap the bytes at bits 0-7 and 16-23 and keep alpha and green
				// in place. Example: 0xFF112233 becomes 0xFF332211.
				int blue = (texturePixel >> 16) & 0xff;
				int red = (texturePixel << 16) & 0x00ff0000;
				int pixel = (texturePixel & 0xff00ff00) | red | blue;
				// GL rows run bottom to top and Bitmap rows top to bottom, so source row i is
				// written to bitmap row h-i-1.
				bitmapSource[(h - i - 1) * w + j] = pixel;

			}
			offset1 += w;
		}
		Bitmap bitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
		filterBitmap=bitmap;//Store bitmap
		return bitmap;

	}

	public static String readStreamToString(File file) throws IOException {
		// Reads the whole file in 1024-byte chunks, each turned into text with the platform
		// default charset; a null file raises IOException and the stream is closed in finally
		// whether reading succeeds or not.
		if (file == null) {
			throw new IOException("file is null");
		}
		FileInputStream in = new FileInputStream(file);
		try {
			StringBuffer sb = new StringBuffer("");
			byte[] buffer = new byte[1024];
			int cnt = -1;
			while( (cnt = in.read(buffer)) != -1) {
				sb.append(new String(buffer,0,cnt));
			}
			return sb.toString();
		} finally {
			closeStream(in);
		}
	}

	public static String readStreamToString(String path) throws IOException {
		// An empty or null path raises IOException before any file is touched.
		if (TextUtils.isEmpty(path)) {
			throw new IOException("file path is null");
		}
		return readStreamToString(new File(path));
	}

	public static void disableTemporary(final View view) {
		// Disables the view and re-enables it 500 ms later on the calling thread's looper, so the
		// caller must be on a looper thread such as the main thread; a null view does nothing.
		if (view != null) {
			view.setEnabled(false);
			Handler h = new Handler(Looper.myLooper());
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, 500);
		}
	}

	//Make bitmap mutable
	public static Bitmap convertToMutable(Bitmap imgIn) {
		if (imgIn == null) {
			return null;
		}
		// Recycled or already mutable bitmaps come back unchanged, so the caller may get the very
		// same instance.
		if (imgIn.isRecycled() || imgIn.isMutable()) {
			return imgIn;
		}
		Bitmap.Config config = imgIn.getConfig();
		// getConfig can be null for some formats; ARGB_8888 is used then.
		if(null == config){ config = Bitmap.Config.ARGB_8888; }
		Bitmap result = imgIn.copy(config, true);
		if(null == result || result.isRecycled()){
			// A null or recycled copy is reported as memory exhaustion.
			throw new OutOfMemoryError("On ConvertToMutable");
		}
		return result;
	}
//	*************** Math Operaion***********
	public static double[] vectorNormal(double[] vector) { // нормализовать
		// A zero-length vector divides by zero and gives NaN components.
		double length = vectorLength(vector);
		return (new double[] { vector[0] / length, vector[1] / length });
	}

	public static double vectorLength(double[] vector) {
		return Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]);
	}

	public static double vectorAngleCos(double[] vector1, double[] vector2) {
		// Cosine of the angle between two vectors, as dot product over both lengths; a zero vector
		// gives NaN.
		return (vectorMultiply(vector1, vector2) / vectorLength(vector1) / vectorLength(vector2));
	}

	/*
	 * # vector by 2 dots
	 */
	public static double[] vectorByDots(double x1, double y1, double x2, double y2) {
		// The result is first point minus second, so it points from (x2,y2) to (x1,y1).
		return vectorSubtraction(new double[] { x1, y1 }, new double[] { x2, y2 });
	}

	public static double[] vectorMultiply(double[] vector, double constant) {// скалярное умножение
		return (new double[] { vector[0] * constant, vector[1] * constant });
	}

	public static double vectorMultiply(double[] vector1, double[] vector2) {// скалярное умножение
		return (vector1[0] * vector2[0] + vector1[1] * vector2[1]);
	}

	public static double[] vectorNegative(double[] vector) { // умножить на -1
		return (new double[] { -vector[0], -vector[1] });
	}

	public static double[] vectorSubtraction(double[] vector1, double[] vector2) {
		return (new double[] { vector1[0] - vector2[0], vector1[1] - vector2[1] });
	}

	public static double[] vectorSum(double[] vector1, double[] vector2) {
		return (new double[] { vector1[0] + vector2[0], vector1[1] + vector2[1] });
	}


//	Get real path
	public static String getPathFromURI(Context context, Uri contentUri) {
		String res = null;
		try {
			if (null == contentUri) {
				return res;
			}
			if (contentUri.toString().startsWith("content://")) {
				Cursor cursor = null;
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// With zero rows moveToFirst is false, getString then throws, and the catch
					// takes the getHttpFromContent fallback.
					cursor.moveToFirst();
					res = cursor.getString(column_index);
					if (TextUtils.isEmpty(res)) {
						res = getHttpFromContent(contentUri.toString());
					}
					return res;
				} catch (Throwable e) {
					e.printStackTrace();
					res = getHttpFromContent(contentUri.toString());
					return res;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			if (contentUri.toString().startsWith("file://")) {
				return contentUri.toString().replaceAll("file://", "");
			}
			res = getHttpFromContent(contentUri.toString());
			return res;
		} finally {

		}
	}

	public static final String base64Decode(final String text) {
		try {
			// Decodes with the project's Base64 helper and builds text with the default charset;
			// malformed input gives null.
			return new String(Base64.decode(text));
		}
		catch (Base64DecoderException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Uri captureImage(int id, Activity context) {
		// Launches the camera under request code id, asking it to write into a cache file named
		// from a timestamp hash; the returned URI is where the photo will be once the result
		// arrives. A null file leaves the output extra null, and any failure returns null.
		Uri uri = null;
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = Utils.getOutputMediaFileHash("temp"+System.currentTimeMillis(), context);
			if (file != null) {
				uri = Uri.fromFile(file);
			}
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			context.startActivityForResult(intent, id);
        }
		catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		return uri;
	}


	//	***********************  check internet ****************
	public static boolean checkInternetConnection(Context context){
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stricter than userOnlineOrNot: also requires isAvailable, and prints a line to stdout
		// when offline.
		if (conManager.getActiveNetworkInfo() != null && conManager.getActiveNetworkInfo().isAvailable()&& conManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			System.out.println("Internet Connection Not Present");
			return false;
		}
	}
	
	//	************************* Clear Cache ****************
	public static final void clearCaheDir(Context context) {
		try {
			// Deletes only direct children of the app cache directory; subfolders that still hold
			// files stay, since File.delete cannot remove them.
			File[] files = context.getCacheDir().listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static final void clearUndoDir(Context context) {
		try {
			// Clears only files in the undo subfolder of the CacheStorage directory, the folder
			// getOutputMediaFileHashForUndo writes into.
			File dir = CacheStorage.getCacheDirectory(context, true);
			File undo = new File(dir, "undo");
			if (undo.exists()) {
				File[] files = undo.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeStream(OutputStream os) {
		if (os != null) {
			try {
				// Flush and close are guarded separately, so a failing flush still lets close run.
				os.flush();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (os != null) {
			try {
				os.close();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	//********************************************* quick copy file from source to target  ************
	public static boolean copy(String src, String dst) {
		// Copies in 1024-byte blocks and returns true only after the last block is written;
		// failures opening either stream are stored in lastException, write failures are only
		// logged, and both streams are closed in finally.
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(dst);
			try {
				byte[] buff = new byte[1024];
				int read = 0;
				while ((read = is.read(buff)) > 0) {
					os.write(buff, 0, read);
				}
				return true;
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			finally {
				closeStream(os);
				closeStream(is);
			}
		}
		catch (Throwable e) {
			lastException = e;
			e.printStackTrace();
		}
		return false;
	}
	
	public static void removeFileFromUndo(String file) {
		if (!TextUtils.isEmpty(file)) {
			try {
				// Deletes only paths containing /undo/IMG and this app's package name, so images
				// outside the app's undo folder are never removed here.
				String packageName = PhotoBaseApplication.getInstance().getPackageName();
				if (file.contains(File.separator + "undo" + File.separator + "IMG") && file.contains(packageName)) {
					File f = new File(file.replace("file://", ""));
					f.delete();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap copyBitmap(Bitmap bitmap) {
		// Drawing into a new ARGB_8888 bitmap yields a mutable copy in that config whatever the
		// source config.
		Bitmap bitmapCopy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapCopy);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bitmapCopy;
	}

	public static void copyImageToGallery(String galleryAlbum, String filename,
			String path, Context context) {
		// Target is Pictures/<galleryAlbum>/<filename>; missing folders are created before the
		// copy, and the scan lets gallery apps list the file.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), galleryAlbum + "/" + filename);
		try {
			file.getParentFile().mkdirs();
			copy(path, file.getAbsolutePath());
			MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, null);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void copyImageToGalleryAsync(final String url, final Context context){
		new Thread(){
			public void run() {
				copyImageToGallery(getApplicationName(context), "IMG_" + md5("" + System.currentTimeMillis()) + ".jpg", url.replaceAll("file://", ""), context);
			};
		}.start();
	}
	//	******************************* convert dp into px ***************
	public static float dpToPx(float dp, Context context){
		// Example: 16 dp on a screen with density 2 gives 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
    
    public static final String getApplicationName(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {}
        // Falls back to "(unknown)" when the package cannot be found.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }
	
	public static String getApplicationVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The fixed string is returned when the package lookup fails.
		return "uncnown";
	}
	
	public static int getApplicationVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// -1 marks a failed package lookup.
		return -1;
	}

	@SuppressLint("NewApi")
	public static Rect getDisplaySize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = 0;
		int height = 0;
		// Display.getSize exists from API 13; older systems use getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			Point pt = new Point();
			display.getSize(pt);
			width = pt.x;
			height = pt.y;
		}
		else {
			width = display.getWidth(); 
			height = display.getHeight();
		}
		return new Rect(0, 0, width, height);
	}

	public static String getHttpFromContent(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return uri;
		}

		if (uri.contains("/http://")) {
			return uri.replaceAll(".*http://", "http://");
		}

		if (uri.contains("/https://")) {
			return uri.replaceAll(".*https://", "http://");
		}

		if (uri.contains("/file://")) {
			return uri.replaceAll(".*file://", "file://");
		}
		
		if (uri.startsWith("content://com.android.gallery3d.filtershow.provider.SharedImageProvider/image/")) {
			return uri.replace("content://com.android.gallery3d.filtershow.provider.SharedImageProvider/image/", "file://");
		}

		return uri;
	}

	public static int getImageMaxSize(Context context) {
		
		long mem = Runtime.getRuntime().maxMemory();

		// Estimates a maximum side from the heap: maxMemory divided by 4, scaled by the constant,
		// then square-rooted. Example: 268435456 bytes gives 67108864, about 7064091 after
		// scaling, and 2657 after the root.
		long value = (long) Math.sqrt((long) (mem / 4L * 0.10526316f));
		long w = getDisplaySize(context).width() * 2;
		// When twice the display width is below the estimate it is used instead, raised to 1024 if
		// smaller. Example: width 1080 gives 2160 < 2657, so 2160 is returned; width 400 gives
		// 800, so 1024.
		if (w < value) {
			if (w > 1024) {
				value = w;
			}
			else {
				value = 1024;
			}
		}

		return (int) value;
	}

	public static final String getLocale() {
        return Locale.getDefault().getLanguage();
    }
	public static File getOutputMediaFileHash(String prefix, Context context) {
		// The same prefix always maps to the same file; null when the directory cannot be created.
		File mediaStorageDir = CacheStorage.getCacheDirectory(context, true);
	    if (! mediaStorageDir.exists()) {
	        if (! mediaStorageDir.mkdirs()) {
	            return null;
	        }
	    }
	    return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + md5(prefix) + ".jpg");
	}

	public static File getOutputMediaFileHashForUndo(String prefix, Context context) {
		File mediaStorageDir = CacheStorage.getCacheDirectory(context, true);
		mediaStorageDir = new File(mediaStorageDir, "undo");
		if (! mediaStorageDir.exists()) {
			if (! mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		try {
			// The .nomedia marker keeps the media scanner from listing undo images; failing to
			// create it is only logged.
			File nomedia = new File(mediaStorageDir.getPath() + File.separator + ".nomedia");
			if (! nomedia.exists()) {
				nomedia.createNewFile();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + md5(prefix) + ".jpg");
	}

	/**
	 * Largest centered rect inside inRect with width/height equal to proportion. Example: inRect
	 * 0,0,200,100 with proportion 1 gives nw 100 and hh 200; hh exceeds the height, so the result
	 * is 50,0,150,100.
	 */
	public static RectF getRectWithProportionIside(RectF inRect, float proportion) {
		RectF result = new RectF();
		float w = inRect.width();
		float h = inRect.height();
		float nw = h*proportion;
		float hh = w/proportion;
		// When neither branch applies, the result stays all zeros.
		if(hh <= h){
			result.left = inRect.left;
			result.right = inRect.right;
			result.top = inRect.centerY() - hh*0.5f;
			result.bottom = inRect.centerY() + hh*0.5f;
		} else if(nw <= w) {
			result.top = inRect.top;
			result.bottom = inRect.bottom;
			result.left = inRect.centerX() - nw*0.5f;
			result.right = inRect.centerX() + nw*0.5f;
		}
		return result;
	}
	

	/**
	 * Returns atan2(skewX, scaleX) in radians, and 0 for a null matrix. For a matrix from
	 * setRotate(30), skewX is -sin 30°, so the result is about -0.524.
	 */
	public static final double getRotate(final Matrix matrix) {
		if (null == matrix) {
			return 0;
		}
		// getValues needs at least nine slots; the array here has ten.
		float[] m = new float[10];
		matrix.getValues(m);

		double v = Math.atan2(m[Matrix.MSKEW_X], m[Matrix.MSCALE_X]);
		return v;
	}
	
	public static int getStatusBarHeight(Context context) {
	   int result = 0;
	   // Looks the system dimension up by name; 0 when the resource is absent.
	   int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	   if (resourceId > 0) {
	      result = context.getResources().getDimensionPixelSize(resourceId);
	   }
	   return result;
	}
	public static final String getUserAgent(Context context) {
		String app = context.getString(R.string.app_name_for_useragent);
		String appv = getApplicationVersion(context);
		String osv = Build.VERSION.RELEASE;
		String dev = Build.MODEL; 
		Rect d = getDisplaySize(context);
		String res = d.width() + "x" + d.height();
		// Produces text of the form "<app> <version> (Android; Android <release>; <model>;
		// <w>x<h>; <language>)".
		return String.format("%s %s (Android; Android %s; %s; %s; %s)", app, appv, osv, dev, res, getLocale());
	}

	public static final void googleActionSend(String category, String action, String label, Context context) {
	}

	public static final void googleItemSend(Context context, String transaction, String item, String category, String pr, Double price, Long quantity, String currency) {
		try {
			// Passes only the transaction and category to the invoker, with a PurchaseTrackListenr
			// for its callbacks; any failure is logged.
			new PhotoPurchaseTrackInvokerPhoto(context, new PurchaseTrackListenr(context)).send(transaction, category);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static String intentToString(Intent intent) {
		// Builds a multi-line debug text with the intent, its URI form, its action and every
		// extra; a null intent gives a fixed message.
		if (intent == null) {
			return "Intent is null";
		}

		final StringBuilder sb = new StringBuilder();
		sb.append(" Intent to string :");
		sb.append(intent.toString());
		sb.append("\n ");
		sb.append(" Intent to uri :");
		sb.append(intent.toUri(0));
		sb.append("\n ");
		sb.append(" Intent action :");
		sb.append(intent.getAction());
		sb.append("\n ");
		sb.append(" Intent Extras :");
		Bundle b = intent.getExtras();
		if (b == null) {
			sb.append(" null ");
		}
		else {
			sb.append(b.toString());
			for (String s : b.keySet()) {
				sb.append("\n" + s + " " + b.get(s));
			}
		}

		sb.append("\n ");
		return sb.toString();
	}

	public static boolean isAppOnSdCard(Context context){
		try{
			 PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);				 
			 // An APK path under /data counts as internal storage; any other path counts as
			 // external.
			 boolean inInternalMem =  (i.applicationInfo.publicSourceDir.startsWith("/data"));
			 return !inInternalMem;
		}catch(PackageManager.NameNotFoundException ie){
			return false;
		}
	}
	
	public static boolean isInstalled(Context context, final String lower){
		try {
	        // lower must be lowercase, since it is compared against lowercased names; true when
	        // any image share target's package or class name contains it, and any exception gives
	        // false.
	        final Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("image/*");
	        final List<ResolveInfo> acts = context.getPackageManager().queryIntentActivities(intent, 0);
	        
	        if (acts.isEmpty()) {
	            return false;
	        }
	        for (ResolveInfo resolveInfo : acts) {
	            final Intent send = new Intent(Intent.ACTION_SEND);
	            send.setType("image/*");
	            if (resolveInfo.activityInfo.packageName.toLowerCase().contains(lower) || resolveInfo.activityInfo.name.toLowerCase().contains(lower) ) { 
	            	return true;
	            }
	        }  
			return false;
	    } catch (Exception e) {
	    	return false;
	    }
	}

	public static final boolean isLocaleRu() {
		return "ru".equalsIgnoreCase(Locale.getDefault().getLanguage());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static float[] mapPoint(final Matrix matrix, float x, float y) {

		// Applies only the 2x2 linear part, ignoring translation and perspective. Example: a
		// matrix scaling by 2 and translating by 10 maps (1,1) to (2,2).
		float[] values = new float[9];
		matrix.getValues(values);

		float[] result = new float[2];
		result[0] = values[0] * x + values[1] * y;
		result[1] = values[3] * x + values[4] * y;
		return result;
	}

	public static void mapPoints(final Matrix matrix, float[] points) {
		// From API 11 Matrix.mapPoints is used, which includes translation; the fallback does not.
		// points holds x,y pairs and is changed in place.
		if(Build.VERSION.SDK_INT >= 11){
			matrix.mapPoints(points);
		} else {
			for (int i = 0; i < points.length; i+=2) {
				float tx = points[i];
				float ty = points[i + 1];
				float[] result = mapPoint(matrix, tx, ty);
				points[i] = result[0];
				points[i+1] = result[1];
			}
		}
	}

	public static final String md5(String s) {
		// Returns the 32-character lowercase hex MD5 of the default-charset bytes; empty or null
		// input gives "".
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single-digit hex: byte 0x0A gives "a", padded to "0a".
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();

		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String numberEnding(int number, String prefix, String postfix, String transfix) {
		// Picks a word form for a count: Russian plural rules in a Russian locale, otherwise
		// singular or plural.
		return isLocaleRu() ? numberEndingRu(number, prefix, postfix, transfix) : numberEndingEn(number, prefix, postfix, transfix);
	}

	public static String numberEnding(int number, String[] ends) {
		// ends must hold at least three forms: for one, for a few, for many.
		return isLocaleRu() ? numberEndingRu(number, ends[0], ends[1], ends[2]) : numberEndingEn(number, ends[0], ends[1], ends[2]);
	}

	public static void pickImage(int id, Activity context) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    	photoPickerIntent.setType("image/*");
		context.startActivityForResult(photoPickerIntent, id);
	}

	public static final void printBundle(Bundle bundle) {
		if(null != bundle){
			Set<String> ks = bundle.keySet();
			for(String k : ks){
				bundle.get(k);
			}
		}
		
	}

	public static int randomInt(int max) {
		// Range is 0 inclusive to max exclusive for positive max; max 0 always gives 0.
		return (int) (Math.random() * max);
	}

	public static void removeFile(String file) {
		try {
			// Unlike removeFileSafe there is no empty check; a null path throws inside the try and
			// is only logged.
			File f = new File(file.replace("file://", ""));
			f.delete();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void resycle(Bitmap bitmap) {
		// Skipping already-recycled bitmaps keeps repeated calls harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static void resycleView(ImageView view) {
		// The view still references the recycled bitmap, and a recycled bitmap cannot be drawn, so
		// the view needs a new drawable before it draws again.
		if (view != null && view.getDrawable() != null) {
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	public static String saveBitmap(Bitmap bitmap, Context context) {
		FileOutputStream out = null;
		File file = getOutputMediaFileHash("temp+"+System.currentTimeMillis(), context);
		try {
		    out = new FileOutputStream(file);
		    try {
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    } catch (Throwable e) {
		    	e.printStackTrace();
		    	closeStream(out);
		    	return null;
		    }
		} catch (Throwable e) {
			e.printStackTrace();
		}
		closeStream(out);
		if (file != null) {
			return "file://" + file.getAbsolutePath();
		}
		return null;
	}

	public static boolean saveBitmapForUndo(String input, Bitmap bitmap, Context context) throws IOException {
		boolean result = false;
		File input_file = new File(input.replace("file://", ""));
		OutputStream out = null;
		try {
			// The random 0-999 suffix keeps two saves within one millisecond from hashing to the
			// same file.
			int r = (int) (Math.random() * 1000);
			File file = getOutputMediaFileHashForUndo("temp+"+System.currentTimeMillis()+r, context);
			file.getParentFile().mkdirs();
		    out = new FileOutputStream(file);
		    boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		    if(success){
		    	// The fresh PNG is renamed onto the input path, so the input file ends up holding
		    	// the new pixels; true is set once compress succeeds.
		    	file.renameTo(input_file);
		    	result = true;
		    } else {
		    	throw new IOException("No space left on device");
		    }
		} catch (Throwable e) {
			// failure is reported through the return value
		} finally {
		    closeStream(out);
		}
		return result;
	}

	public static String saveBitmapForUndo(Bitmap bitmap, Context context) {
		FileOutputStream out = null;
		File file = getOutputMediaFileHashForUndo("temp+"+System.currentTimeMillis(), context);
		try {
		    out = new FileOutputStream(file);
		    try {
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    	closeStream(out);
		    	return "file://" + file.getAbsolutePath();
		    }
		    catch (Throwable e) {
			    e.printStackTrace();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File saveImageToGallery(Bitmap bitmap, Context context) {
		// Album is the app label and the name hashes the current time in ms.
		String filename = "IMG_" + md5("" + System.currentTimeMillis()) + ".jpg";
		return saveImageToGallery(getApplicationName(context), filename, bitmap, context);
	}

	public static File saveImageToGallery(String galleryAlbum, String filename, Bitmap bitmap, Context context) {
		// Writes Pictures/<galleryAlbum>/<filename> as JPEG quality 100 and scans it; any failure
		// returns null.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), galleryAlbum + "/" + filename);
		try {
			file.getParentFile().mkdirs();
			FileOutputStream os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, null);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	public static void sendEmail(String email, String subject, String body, Context context) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to email apps; a null title leaves the
		// chooser's default title.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(i, null));
	}


	public static final void sendExceptionToBugsence(final Throwable e, final Context context) {
		// A null throwable does nothing; otherwise the stack trace is printed and a map is built
		// with the context text and, for PhotoEditActivity, each child of its center view as
		// fragment_0, fragment_1 and so on. Failures inside are only logged.
		if (null != e) {
			try {
				e.printStackTrace();
				if (null != context) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("context", context.toString());
					if(context instanceof PhotoEditActivity){
						FrameLayout centerView = ((PhotoEditActivity)context).getCenterView();
						if(centerView != null){
							for(int i=0; i<centerView.getChildCount(); i++){
								params.put("fragment_"+i, centerView.getChildAt(i).toString());
							}
						}
					}
				}
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
		
	public static void share(String lower, String title, String message, Uri fileUri, Context context) {
		try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            // Create the intent that is used to query the packages
            final Intent send = new Intent(android.content.Intent.ACTION_SEND);
            send.setType("image/*");
            
            // Offers only share targets whose package or class name contains lower, which must be
            // lowercase; each match gets the title, message and file URI.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(send, 0);
            if(!activities.isEmpty()) { // if there is any activity
                for(ResolveInfo resolveInfo : activities) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains(lower)  || resolveInfo.activityInfo.name.toLowerCase().contains(lower) ) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                        targetedShareIntents.add(shareIntent);
                    }
                }

                // The first match becomes the chooser's main intent and the rest are added as
                // initial intents.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.edit_share_other_system_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            	context.startActivity(chooserIntent);
            }
		} catch (Exception e) {
	    	// no matching share target, nothing is shared
	    }
	}

	public static void showBrowser(String url, Context context) {
		try {
			if (!TextUtils.isEmpty(url)) {
				if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
					url = "http://" + url;
				}
				url = url.toLowerCase();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static final void showMarketPage(String pkg, Context context) {
		try {
			// Opens the store page for pkg through a market URI; when no activity handles it a
			// toast is shown.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		}
		catch (android.content.ActivityNotFoundException anfe) {
			Toast.makeText(context, R.string.home_app_update_dialog_no_merket, Toast.LENGTH_LONG).show();
		}
	}

	public static final void showMarketPage(Context context) {
		try {
			// Same as the other overload, for this app's own package.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		}
		catch (android.content.ActivityNotFoundException anfe) {
			Toast.makeText(context, R.string.home_app_update_dialog_no_merket, Toast.LENGTH_LONG).show();
		}
	}

	// ************************ PRIVATE **************************
	private static String numberEndingRu(int number, String s1, String s2, String s5) {
		// Example: 21 gives mod 1 and returns s1, 12 falls in 5..20 and gives s5, 23 gives s2, 0
		// gives s5. A negative count keeps a negative remainder and ends at the final s2.
		number %= 100;
		int mod = number % 10;
		if (number >= 5 && number <= 20 || mod == 0) {
			return s5;
		}
		if (mod == 1) {
			return s1;
		}
		if (mod >= 2 && mod <= 4) {
			return s2;
		}
		if (mod >= 5 && mod <= 9) {
			return s5;
		}
		return s2;
	}
	
	public static int clamp(int val, int min, int max) {
		// Example: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
		if (val < min) {
			return min;
		}
		if (val > max) {
			return max;
		}
		return val;
	}

	private static String numberEndingEn(int number, String s1, String s2, String s5) {
		// Only exactly 1 takes the singular; 0 and negatives take s2.
		if(number == 1){
			return s1;
		}
		return s2;
	}

	public static float range(double radAngle, double min, double max) {
		// Linear map of radAngle from 0..1 onto min..max. Example: min 10, max 20, radAngle 0.5
		// gives 15; values outside 0..1 extrapolate.
		return (float) ((max-min)*radAngle+min);
	}

}
