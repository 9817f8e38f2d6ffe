/*
 * Turns a picked image URI into a downscaled JPEG in the app cache and returns its file info. The
 * URI is first resolved to a local path by getFilePath: a file path, the media-store DATA column,
 * or a copy of the content stream in a cache file. The Universal Image Loader then decodes it. The
 * bitmap is scaled to fit a ResizeSpec, compressed at the spec's quality, given EXIF size tags and
 * summarized with a sampled color hex. initImageLoader configures the loader singleton, and
 * loadBitmap calls it before loading from a resolved path; failures are logged and surface as null
 * results.
 */
package app.feedback.post;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.torletro.powerdirector.App;

import app.diagnostics.MemoryMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageUtils {
	public static final String TAG = "p";

	/**
	 * Bounds and JPEG quality for one resize; scaleBitmap compares maxWidth with the longer image
	 * side and maxHeight with the shorter one, and every preset uses quality 70.
	 */
	public static class ResizeSpec {
		public int maxWidth;
		public int maxHeight;
		public int quality; // 0 ~ 100

		public static final ResizeSpec PRESET_THUMB_1 = new ResizeSpec(540, 540, 70);
		public static final ResizeSpec PRESET_THUMB_2 = new ResizeSpec(540, 540, 70);
		public static final ResizeSpec PRESET_FULL_HD_1 = new ResizeSpec(1920, 1080, 70);
		public static final ResizeSpec PRESET_FULL_HD_2 = new ResizeSpec(1920, 1080, 70);
		public static final ResizeSpec PRESET_FULL_HD_3 = new ResizeSpec(1920, 1080, 70);

		public ResizeSpec(int w, int h, int q)
		{
			maxWidth = w;
			maxHeight = h;
			quality = q;
		}
	}

	/**
	 * Builds a cache-directory path named from the current time to the millisecond, so two calls
	 * in the same millisecond give the same path; the file itself is not created here.
	 */
	public static String createTempImagePath(Context context)
	{
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return context.getCacheDir().toString() + File.separator  + "PDR_" + timeStamp + ".jpg";
	}

	// Loads the bitmap behind the given URI through the image loader.
	public static Bitmap loadBitmap(Uri uri)
	{
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		// Decodes at full 32-bit color, ignores EXIF rotation and caches only in memory, not on
		// disk.
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		builder.considerExifParams(false);
		builder.cacheOnDisk(false);
		builder.cacheInMemory(true);
		com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();

		// Resolving a content URI may copy its data into a cache file, so the loader can then read
		// a local file.
		String path = getFilePath(App.getAppContext(), uri);
		if (!(path == null || path.isEmpty())) {
			// A plain file path is handed to the image loader with a "file://" prefix.
			String fileUri = "file://" + path;
			initImageLoader(App.getAppContext());
			return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(fileUri, options);
		}
		// With no resolvable path, the URI string itself is handed to the loader.
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(uri.toString(), options);
	}

	/**
	 * Returns null for a null URI or spec, or when the bitmap cannot be loaded; otherwise
	 * delegates to the bitmap overload.
	 */
	public static FileInfoReader.FileInfo saveResized(Uri uri, ResizeSpec spec)
	{
		if (uri == null || null == spec) {
			return null;
		}

		Bitmap bitmap = loadBitmap(uri);

		if (null == bitmap) {
			return null;
		}

		return saveResized(bitmap, spec);
	}

	/**
	 * Scales, writes a JPEG to a new cache path, rewrites its EXIF tags and builds media info from
	 * the scaled bitmap; an exception is logged, an out-of-memory error goes to MemoryMonitor, and
	 * both give null.
	 */
	public static FileInfoReader.FileInfo saveResized(Bitmap bitmap, ResizeSpec spec)
	{
		try {
			// Proportionally resize to fit spec.
			bitmap = scaleBitmap(bitmap, spec);
			if (null == bitmap) {
				return null;
			}

			// Write JPEG
			String path = createTempImagePath(App.getAppContext());
			FileOutputStream fos = new FileOutputStream(path);
			// compress returns false when encoding fails; the stream is closed before returning
			// null so the file handle is released.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, spec.quality, fos)) {
				// Write JPEG is ok.
			}
			else {
				fos.close();
				return null;
			}
			fos.close();

			// Write orientation and size meta to the resized file.
			ExifInterface ei = new ExifInterface(path);
			ei.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
			ei.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(bitmap.getWidth()));
			ei.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(bitmap.getHeight()));
			ei.saveAttributes();

			PostImageWidget.MediaInfo mediaInfo;

			mediaInfo = new PostImageWidget.MediaInfo();
			mediaInfo.width = bitmap.getWidth();
			mediaInfo.height = bitmap.getHeight();
			// Size is left at 0 here, and the caption carries the sampled color hex, or null if
			// sampling failed.
			mediaInfo.size = 0;
			mediaInfo.caption = getDominantColorHex(bitmap);

			String.format(Locale.US, "[Upload Resize] %d x %d", bitmap.getWidth(), bitmap.getHeight());

			return FileInfoReader.readFileInfo(path, mediaInfo);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} catch (OutOfMemoryError oome) {
			MemoryMonitor.handleOutOfMemory();
		}

		return null;
	}

	// INFO: always scale down, do not scale up.
	public static Bitmap scaleBitmap(Bitmap bitmap, ResizeSpec spec) {
		float scaleW = 1.0f;
		float scaleH = 1.0f;
		int iw = bitmap.getWidth();
		int ih = bitmap.getHeight();
		float minScale = 1.0f;
		float scale = 1.0f;

		// bounds
		if (iw > ih) {
			scaleW = iw > spec.maxWidth ? spec.maxWidth / (float) iw : 1.0f;
			scaleH = ih > spec.maxHeight ? spec.maxHeight / (float) ih : 1.0f;
		}
		else {
			scaleW = ih > spec.maxWidth ? spec.maxWidth / (float) ih : 1.0f;
			scaleH = iw > spec.maxHeight ? spec.maxHeight / (float) iw : 1.0f;
		}
		minScale = Math.min(scaleW, scaleH);

		scale = minScale;

		// The smaller factor keeps both bounds; 0.36 turns 4000x3000 into 1440x1080. A factor of 1
		// returns the same bitmap object untouched.
		if (scale < 1.0f) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, iw, ih, matrix, true);
		}
		return bitmap;
	}

	/**
	 * Reads every pixel row by row into one list, then keeps every tenth. A 64x64 input gives 4096
	 * pixels and 410 candidates at indices 0, 10, ..., 4090 before near-white ones are dropped.
	 */
	public static List<int[]> getColorSamples(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int skip = 10; // Select one pixel from every SKIP pixels of original.

		List<int[]> samples = new ArrayList<int[]>();
		List<Integer> pixels = new ArrayList<Integer>();

		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				pixels.add(bitmap.getPixel(x, y));
			}
		}
		for (int i = 0; i < pixels.size(); i += skip) {
			int rgb = pixels.get(i);
			// The masks drop alpha and keep the 8-bit red, green and blue channels.
			int r = rgb >> 16 & 0xFF;
			int g = rgb >> 8 & 0xFF;
			int b = rgb & 0xFF;
			// INFO: if r, g, b are white or near-white, skip them.
			if (r > 250 && g > 250 && b > 250) {
				continue;
			}
			samples.add(new int[]{r, g, b});
		}

		return samples;
	}

	/**
	 * Returns the first non-near-white sample of a 64x64 copy, in row-major order, as an uppercase
	 * #RRGGBB string. A null bitmap gives null, and so does a bitmap whose samples are all
	 * near-white, because get(0) then throws and the exception is swallowed.
	 */
	public static String getDominantColorHex(Bitmap bitmap)
	{
		if (null == bitmap) return null;

		String hex = null;

		try {
			// Sample a 64x64 copy of the bitmap.
			Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
			List<int[]> samples = getColorSamples(smallBitmap);

			int[] topSample = samples.get(0);
			Integer result = 0;
			result = Color.rgb(topSample[0], topSample[1], topSample[2]);
			// Masking with 0xFFFFFF drops the alpha byte that Color.rgb sets, so red 255, green
			// 128, blue 0 prints #FF8000.
			hex = String.format(Locale.US, "#%06X", (0xFFFFFF & result));

		} catch (Exception e) { }

		return hex;
	}

	/**
	 * A URI counts as a document when its path has at least two segments and starts with
	 * "document"; on KitKat and later its authority must also match a provider that answers the
	 * documents-provider intent.
	 */
	@TargetApi(19)
	public static boolean isDocumentUri(Context context, Uri uri)
	{
		List<String> paths = uri.getPathSegments();
		if (paths.size() < 2)
			return false;
		if (!"document".equals(paths.get(0)))
			return false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Finally, check with PM.
			Intent i = new Intent("android.content.action.DOCUMENTS_PROVIDER");
			List<ResolveInfo> list = context.getPackageManager().queryIntentContentProviders(i, 0);
			for (ResolveInfo resolveInfo : list) {
				if (uri.getAuthority().equals(resolveInfo.providerInfo.authority))
					return true;
			}
			return false;
		}
		else {
			return uri.toString().contains("content://");
		}
	}

	/**
	 * Resolves a URI to a readable local path. File URIs give their path, and content URIs are
	 * looked up in the DATA column; if that yields nothing, the content is copied into a new cache
	 * file and its path is returned. A missing or other scheme gives null.
	 */
	public static String getFilePath(Context context, Uri uri)
	{
		String filePath = null;
		if (uri.getScheme() == null){
			return filePath;
		}
		if (uri.getScheme().equals("file")) {
			filePath = uri.getPath();
		}
		else if (uri.getScheme().equals("content")) {
			Cursor cursor = null;
			try {
				Uri uriQuery = uri;
				String selection = null;
				String[] selectionArgs = null;

				if (isDocumentUri(context, uri)) {
					// Get id of URI.
					String wholeID = getDocumentId(uri);
					// The id is the second colon-separated part, so "image:42" gives "42". An id
					// without a colon throws here; the throw is logged below and the copy fallback
					// runs.
					String id = wholeID.split(":")[1];

					uriQuery = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					selection = MediaStore.Images.Media._ID + "=? AND " +
							MediaStore.Images.Media.MIME_TYPE + " IN (?, ?)";
					// Limiting the MIME type means a document that is not a JPEG or PNG matches no
					// row.
					selectionArgs = new String[]{ id, "image/jpeg", "image/png" };
				}

				String[] projection = {MediaStore.Images.Media.DATA};
				cursor = new ContextWrapper(context).getContentResolver().query(uriQuery, projection, selection, selectionArgs, null);
				// A null cursor or an empty result throws in these steps; the catch below logs it
				// and filePath stays null.
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(columnIndex);
			}
			catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (filePath == null || filePath.isEmpty()) {
				// Copy the content into a temporary file; on failure the queried path is returned.
				String queriedPath = filePath;
				InputStream input = null;
				FileOutputStream output = null;
				try {
					input = new ContextWrapper(context).getContentResolver().openInputStream(uri);
					if (input == null) {
						// Fall back to a file descriptor when no stream is returned.
						android.os.ParcelFileDescriptor parcelFileDescriptor = new ContextWrapper(context).getContentResolver().openFileDescriptor(uri, "r");
						FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
						if (fileDescriptor != null) {
							input = new android.os.ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
						}
					}
					// With neither a stream nor a descriptor, the method returns the null or empty
					// queried value.
					if (input == null) {
						return filePath;
					}

					// From here filePath names the copy, which is why the catches below restore
					// queriedPath.
					filePath = createTempImagePath(context);

					BufferedInputStream bis = new BufferedInputStream(input);
					BufferedOutputStream bos = null;
					try {
						byte[] buf = new byte[2048];
						int read = -1;
						output = new FileOutputStream(filePath);
						bos = new BufferedOutputStream(output);
						// Copies in 2 KB chunks until read reports the end of the stream.
						while ((read = bis.read(buf)) > 0) {
							bos.write(buf, 0, read);
						}
					}
					finally {
						// Closing bos first flushes its buffered bytes into the file before the
						// raw output stream is closed.
						if (bos != null) {
							bos.close();
						}
						if (bis != null) {
							bis.close();
						}
						if (output != null) {
							output.close();
						}
					}
				}
				catch (FileNotFoundException e) {
					Log.e(TAG, e.toString());
					filePath = queriedPath;
				}
				catch (IOException e) {
					Log.e(TAG, e.toString());
					filePath = queriedPath;
				}
				finally {
					if (input != null) {
						try {
							input.close();
						}
						catch (IOException e) {
							Log.e(TAG, e.toString());
						}
					}
				}
			}
		}
		return filePath;
	}

	/**
	 * Returns the second path segment as the document id; throws IllegalArgumentException when the
	 * path has fewer than two segments or does not start with "document".
	 */
	public static String getDocumentId(Uri uri)
	{
		final List<String> paths = uri.getPathSegments();
		if (paths.size() < 2) {
			throw new IllegalArgumentException("Not a document: " + uri);
		}
		if (!"document".equals(paths.get(0))) {
			throw new IllegalArgumentException("Not a document: " + uri);
		}
		return paths.get(1);
	}

	/**
	 * Sets up the shared loader with LIFO task order and seven threads at priority 3. It uses an
	 * LRU memory cache of 20 MB (20971520 bytes) and a disk cache in the library's cache directory
	 * capped at 50 MB and 100 files, with MD5-named entries.
	 */
	public static void initImageLoader(Context context) {
		int MAX_CACHE_IN_DISK_MB = 50;
		int MAX_CACHE_IN_MEM_MB = 20;

		File dir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);

		int memorySize = MAX_CACHE_IN_MEM_MB * 1024 * 1024;

		com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		configBuilder.threadPriority(3);
		configBuilder.threadPoolSize(7);
		configBuilder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
		configBuilder.denyCacheImageMultipleSizesInMemory();
		configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memorySize));
		configBuilder.memoryCacheSize(memorySize);
		configBuilder.memoryCacheSizePercentage(13);
		configBuilder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache((dir)));
		configBuilder.diskCacheSize(MAX_CACHE_IN_DISK_MB * 1024 * 1024);
		configBuilder.diskCacheFileCount(100);
		configBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
		configBuilder.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context));
		// Passing false to BaseImageDecoder turns off its decode logging.
		configBuilder.imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false));

		configBuilder.defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple());

		com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}
}
