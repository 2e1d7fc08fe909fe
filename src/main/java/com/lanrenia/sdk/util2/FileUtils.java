/*
 * File helpers: read an asset as text, write text files, keep an app directory tree on a storage
 * volume, save bitmaps into the gallery and list storage volumes. setRootDir must run before the
 * get*Dir methods, because they build their paths from the shared rootDir, which starts as "".
 * Before that, getCrashDir resolves to "/Crash" at the filesystem root.
 */
package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @Title: FileUtils
 * @Package com.lanrenia.sdk.util2
 * @Description: FILE 文件工具类
 */

public class FileUtils {

    /**
     * 读取资源文件
     * @param context 关联此资源文件的包
     * @param fileName 文件名(带后缀名)
     * @return 返回读取的内容
     */
    public static String readAssetText(Context context, String fileName) {
        // Lines are joined without their line breaks, so "a\nb" comes back as "ab". The reader
        // uses the default charset, and on IOException whatever was read so far is returned.
        StringBuilder builder = new StringBuilder();

        try {
            // 获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            // 通过管理器打开文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 返回读取的结果
        return builder.toString();
    }

    /**
     *  写入文本文件
     */
    public static void writeText(String path, String fileName, String text) {

        // FileWriter truncates an existing file. The text is followed by two line separators,
        // because println() adds an empty line.
        File file = new File(path + File.separator + fileName);

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(text);
            pw.println();
            pw.close();
        } catch (Exception e) {
            LogUtils.error("save text failed");
        }
    }

    private static String rootDir = "";

    public static  String setRootDir(Context context,String appKey){
    	// For example, storage path "/storage/emulated/0" and appKey "abc" give
    	// "/storage/emulated/0/abc".
    	rootDir = getStoragePath(context) + File.separator +appKey;
    	return rootDir;
    }
    
    public static String getRootDir() {
    	return rootDir;
    }

	public static File getCrashDir() {
		return ensureDir(getRootDir() + File.separator + "Crash");
	}

	public static File getDownloadDir() {
		return ensureDir(getRootDir() + File.separator + "Download");
	}

	public static File getPicturesDir() {
		return ensureDir(getRootDir() + File.separator + "Pictures");
	}

	public static File getTempDir() {
		return ensureDir(getRootDir() + File.separator + "Temp");
	}

	/**
	 * 确保目录存在，如不存在则创建
	 */
	public static File ensureDir(String dirName) {
		// mkdirs creates missing parents too. If it fails, the File is still returned, so the
		// directory may not exist.
		File rootDir = new File(dirName);
		if (!rootDir.exists()) {
			if (!rootDir.mkdirs()) {
				System.out.println("was not successful.");
			}
		}
		return rootDir;
	}
	
	
    /**
     * 保存图片
     */
    public static boolean saveImage(Context context, Bitmap bitmap) {
            // 首先保存图片
            String fileName = System.currentTimeMillis()+".jpg";
            // The name comes from the current time in milliseconds, so two saves in the same
            // millisecond write to the same file.
            File appDir = new File(getPicturesDir(), fileName);
            FileOutputStream fos = null;
            boolean flag = false;
            try {
                    fos = new FileOutputStream(appDir);
                    // Quality is 100. flag stays false if the file can't be opened or compression
                    // fails, but the gallery steps below still run.
                    flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
            } catch (FileNotFoundException e) {
                    e.printStackTrace();
            } catch (IOException e) {
                    e.printStackTrace();
            } finally {
                    try {
                            if (fos != null) {
                                    // Closing a FileOutputStream a second time has no effect; this
                                    // close covers the path where an exception skipped the one
                                    // above.
                                    fos.close();
                            }
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
            }
            // 其次把文件插入到系统图库
            try {
                    // insertImage adds a separate copy of the image to MediaStore. The broadcast
                    // afterwards asks the media scanner to index the saved file itself.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), appDir.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                    e.printStackTrace();
            }
            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(appDir)));
            return flag;
    }
	
	/**
	 * Calls StorageManager's hidden getVolumePaths method through reflection. Returns null for a
	 * null context, when the method doesn't exist, or when the call fails.
	 */
	public static String[] getVolumePaths(Context context){
        StorageManager storageManager = null;
        Method getVolumePaths = null;
        if(context!=null){
        	storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        	 try {
    			getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
        }
        if (getVolumePaths == null) {
            return null;
        }
        try {
			return (String[])getVolumePaths.invoke(storageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
        return null;
    }
	
	
    public static boolean hasVolumePaths(Context context){
        String[] paths = getVolumePaths(context);
        return paths != null && paths.length != 0;
    }
	
    public static String getStoragePath(Context context) {
		// 优先取第一个可写且已挂载的存储卷
        List<StorageVolume> volumes = StorageVolume.listVolumes(context);

        // With no volumes listed, falls back to the primary external storage directory.
        if(volumes.size() > 0) {
        	return volumes.get(0).path;
        }
		return Environment.getExternalStorageDirectory().toString();
	}
}
