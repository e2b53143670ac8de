package com.aldator.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.aldator.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Utils for doing various small on Android SDK
 */
public class CVUtils {
	private static final String TAG = CVUtils.class.getSimpleName();
	
	/**
	 * Get the {@code String} from an {@link InputStream}
	 * @param inStream the given {@link InputStream}
	 * @return correspond string
	 * @throws IOException when I/O exceptions occur
	 */
	public static String getString(final InputStream inStream) throws IOException {
		// readLine strips line terminators, so lines are joined with no separator between them.
		// The stream is not closed here.
		StringBuilder builder = new StringBuilder(65536);
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(inStream), 8192);
		for (String line = null; (line = buffReader.readLine()) != null;) {
			builder.append(line);
		}
		return builder.toString();
	}
	
    /**
     * Gets the user agent string.
     */
    public static String getUserAgentString(final Context context) {
        final String userAgent;
        try {
            // Building WebSettings reflectively with a null WebView avoids creating a WebView. Any
            // failure, including a missing constructor, falls back to a real WebView.
            final Constructor<WebSettings> constructor = 
            	WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                final WebSettings settings = constructor.newInstance(context, null);
                userAgent = settings.getUserAgentString();
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            return new WebView(context).getSettings().getUserAgentString();
        }
        return userAgent;
    }

	/**
	 * Neither stream is flushed or closed here.
	 */
	public static void writeToOutStream(final InputStream inStream, final OutputStream outStream) 
	throws IOException {
		byte[] buff = new byte[1024]; 
		for (int readed = 0; (readed = inStream.read(buff)) != -1;) {
			outStream.write(buff, 0, readed);
		}
		buff = null;
	}
    
	/**
	 * Get the name of application current version 
	 * @param ctx current {@link Context}
	 * @return name of app version
	 */
	public static String getAppVersionName(final Context ctx) {
		String versionName;
		try {
			versionName = 
	          ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty string is returned when the package cannot be found.
			versionName = "";
		}
		return versionName;
	}

	/**
	 * Get how many files on zip archive
 	 * @param inputStream the input data as {@code InputStream}
	 * @return count of files
	 * @throws IOException when I/O exceptions occur
	 */
    public static int zipFileCount(final InputStream inputStream) 
    throws IOException {
    	int iFiles = 0;
        ZipInputStream zin = null;
        ZipEntry ze = null;
        zin = new ZipInputStream(new BufferedInputStream(inputStream, 8192));
        while ((ze = zin.getNextEntry()) != null) {
        	if (!ze.isDirectory()) {
        		++iFiles;
        	}
        }
        zin.close();
        return iFiles;
    }
	
	/**
	 * Extract zip file and call {@code CVFileUnzipListener} when extract 
	 * per file completed
	 * @param inputStream the input data as {@code InputStream} 
	 * @param destinationPath the destination folder
	 * @param callBack call when a file was extracted
	 * @throws FileNotFoundException when file isn't exist
	 * @throws IOException when I/O exceptions occur
	 */
    public static void unzip(final InputStream inputStream, final String destinationPath,
    		final CVFileUnzipListener callBack) throws FileNotFoundException, IOException {
        final int BUFFER = 1024;
        ZipInputStream zin = null;
        ZipEntry ze = null;
        zin = new ZipInputStream(new BufferedInputStream(inputStream, 8192));
        // Directory entries also pass through entryFile so their path is checked before mkdirs.
        while ((ze = zin.getNextEntry()) != null) {
        	if (ze.isDirectory()) {
        		entryFile(destinationPath, ze.getName());
        		dirChecker(destinationPath, ze.getName());
			} else {
				File file = entryFile(destinationPath, ze.getName());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				try (FileOutputStream fout = new FileOutputStream(file)) {
					byte[] data = new byte[BUFFER];
					int count;
					while ((count = zin.read(data)) > 0) {
						fout.write(data, 0, count);
					}
					if (callBack != null) {
						// The callback runs after the entry's bytes are written but before fout is
						// closed.
						callBack.onFileExtract(file.getAbsolutePath());
					}
					zin.closeEntry();
				}
			}
        }
        zin.close();
    }
    
    
    /**
     * Extract zip file
     * @param zipFilePath input zip file 
     * @param destinationPath destination path of zip file
     * @param skipParentDir false means create sub-directory of current zip file 
     * @throws IOException when zip extraction fails
     */
    public static void unzip(final String zipFilePath, final String destinationPath,
    		final boolean skipParentDir) throws IOException {
        final int BUFFER = 8192;
        BufferedInputStream is = null;
        ZipEntry entry = null;
        ZipFile zipfile = new ZipFile(zipFilePath);
        Enumeration<? extends ZipEntry> e = zipfile.entries();
        while (e.hasMoreElements()) {
            entry = e.nextElement();
            String entryPath = entry.getName();
            // Finder metadata entries are never extracted.
            if (entryPath.endsWith(".DS_Store") || entryPath.contains("__MACOSX")) {
                continue;
            }
            // Everything up to the first '/' is dropped. A name without '/' gives indexOf -1 and
            // stays unchanged.
            if (skipParentDir) {
                final int indexOfFirstSlash = entryPath.indexOf('/');
                entryPath = entryPath.substring(indexOfFirstSlash + 1);
            }
            if (entry.isDirectory()) {
                entryFile(destinationPath, entryPath);
                dirChecker(destinationPath, entryPath);
            } else {
                File file = entryFile(destinationPath, entryPath);
                Log.v(TAG, "Extracting: " + file.getAbsolutePath());

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                FileOutputStream fout = new FileOutputStream(file);
                byte[] data = new byte[BUFFER];
                is = new BufferedInputStream(zipfile.getInputStream(entry), BUFFER);
                for (int count; (count = is.read(data)) > 0;) {
                    fout.write(data, 0, count);
                }
                is.close();
                fout.close();
            }
        }
        zipfile.close();
    }
        

    /**
     * Entry names are joined to destinationPath by plain string concatenation, so the containment
     * root depends on its ending. With a trailing separator the root is destinationPath itself.
     * Without one, "out/pre" + "a.txt" gives "out/prea.txt", so the root is the parent, "out". An
     * empty destinationPath resolves against the current directory. The IOException is thrown
     * before any file or directory is created.
     */
    private static File entryFile(final String destinationPath, final String entryName)
    		throws IOException {
        final File file = new File(destinationPath + entryName);
        File root;
        if (destinationPath.length() == 0) {
            root = new File(".");
        } else if (destinationPath.endsWith("/") || destinationPath.endsWith(File.separator)) {
            root = new File(destinationPath);
        } else {
            // getParentFile is null when destinationPath is already a filesystem root, so the path
            // itself is used instead.
            root = new File(destinationPath).getAbsoluteFile().getParentFile();
            if (root == null) {
                root = new File(destinationPath);
            }
        }
        final String rootPath = root.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        // An entry that resolves exactly to the root is allowed, such as the empty name that
        // skipParentDir leaves for the top folder. The separator is appended before the prefix
        // test so that "/data/app2" does not pass for the root "/data/app".
        if (!filePath.equals(rootPath)
                && !filePath.startsWith(rootPath.endsWith(File.separator)
                        ? rootPath : rootPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }

    private static void dirChecker(final String destinationPath, final String dir) {        
        File f = new File(destinationPath + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Round to next {@code inNum} power of 2 
     * @param inNum input number
     * @return {@code inNum} power of 2 in {@code int} type
     */
    public static int nextPowerOf2(final int inNum) {
        // For example, 5 shifts to 0 in three steps, giving 8. With 8 the loop runs four times,
        // giving 16, which equals 8 * 2, so 8 is returned unchanged. Inputs of 0 or below skip the
        // loop and return 1. Results are powers of 2 only for inputs up to 2^30.
        int rShift = inNum;
        int lShift = 1;
        while (rShift > 0) {
        	rShift >>= 1;
        	lShift <<= 1;
        }
        return lShift == inNum * 2 ? inNum : lShift;
    }
    
    public static String getSDCardPath() throws FileNotFoundException {
        final String state = Environment.getExternalStorageState();
        // A read-only mount also counts as available, so the returned path may not be writable.
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY
                        .equals(state)) {
            return Environment.getExternalStorageDirectory().getPath();
        }

        throw new FileNotFoundException("SD card is disconnected");
    }
    
    public static Bitmap getOverlayedImage(final Bitmap base, final Bitmap overlay) {
    	return getOverlayedImage(base, overlay, false, false);
    }
    
    public static Bitmap getOverlayedImage(final Bitmap base,
    		final Bitmap overlay, 
    		final boolean centerHorizontal,
    		final boolean centerVertical) {
    	// The overlay is drawn on a mutable copy, so base is not changed.
    	final Bitmap mutableBase = base.copy(base.getConfig(), true);
    	final Canvas canvas = new Canvas(mutableBase);
    	float x = 0f;
    	float y = 0f;
    	if (centerHorizontal) {
        	// Integer division happens before the float conversion, so 101 - 50 gives 25. An
        	// overlay larger than the base gives a negative offset and is clipped on both sides.
        	x = (base.getWidth() - overlay.getWidth()) / 2; 
    	}
    	if (centerVertical) {
        	y = (base.getHeight() - overlay.getHeight()) / 2;
    	}
    	canvas.drawBitmap(overlay, x, y, null);
    	return mutableBase;
    }
    
    /**
     * 
     * @param view Object to be changed
     * @param normal Normal image object
     * @param pressed Image object to be pressed
     */
    public static void setStateListDrawables(final View view,
    		final Drawable normal, final Drawable pressed) {
    	final StateListDrawable states = new StateListDrawable();
    	// StateListDrawable uses the first matching state, so the empty default must come last.
    	states.addState(new int[] { android.R.attr.state_pressed }, pressed);
    	states.addState(new int[] { }, normal);
    	view.setBackgroundDrawable(states);
    }
    
    /**
     * 
     * @param view Object to be changed
     * @param normal Normal image object
     * @param pressed Image object to be pressed
     * @param disabled Image object to be disabled
     */
    public static void setStateListDrawables(final View view,
    		final Drawable normal, final Drawable pressed, final Drawable disabled) {
    	final StateListDrawable states = new StateListDrawable();
    	// Pressed is listed first, so it wins over disabled when both apply. A negative attribute
    	// matches when that state is absent.
    	states.addState(new int[] { android.R.attr.state_pressed }, pressed);
    	states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
    	states.addState(new int[] { }, normal);
    	view.setBackgroundDrawable(states);
    }

    /**
     * Detect if is online
     * @param context current {@code Context}
     * @return if online
     */
    public static boolean isOnline(final Context context) {
		final ConnectivityManager connMgr = 
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean online = false;
		// A missing service or no active network counts as offline.
		if (connMgr != null) {
        	final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if (netInfo != null) {
            	online = netInfo.isConnected();
            }
        }
		return online;
    }
    
    /**
     * The length of the bundled asset zip (R.raw.cvassets), read through a descriptor that is
     * closed again.
     */
    public static long getRawAssetSize(Context context) {
        long lRawAssetSize = 0;
        try (AssetFileDescriptor assetFd = context.getResources().openRawResourceFd(R.raw.cvassets)) {
            lRawAssetSize = assetFd.getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lRawAssetSize;
    }

    /**
     * Get folder size
     * @param folder Folder to get
     * @return file size
     */
    public static long getFileSize(final File folder) {
        long lFolderSize = 0;
        // listFiles returns null when folder is not a readable directory, so callers must pass
        // one.
        File[] filelist = folder.listFiles();
         
        for(int index = 0, iFileLength = filelist.length; index < iFileLength; ++index) {
            if(filelist[index].isDirectory()) {
                lFolderSize += getFileSize(filelist[index]);
            } else {
            	lFolderSize += filelist[index].length();
            }
        }
        return lFolderSize;
    }
}
