/*
 * Checks, deletes and moves files by building paths under the SDK's temporary and download
 * directories from FileUtils.
 */
package com.lanrenia.sdk.storage;

import com.lanrenia.sdk.util2.FileUtils;

import java.io.File;

public class FileManager {
	private static final String[] INVALID_FILENAME_CHARS = { "/", "\\", "*", "?", "<", ">", "\"", "|"};

	private String rootDirName = "AcehandSDK";
	public FileManager(){
		rootDirName = "AcehandSDK";
	}

	/**
	 * 判断是否在cache目录下的文件
	 */
	public boolean existsInCacheDir(String filename){
		String cacheDirPath = FileUtils.getTempDir().getPath();
		// The separator is added here because pathExists and deletePath join their two arguments
		// with none.
		return pathExists(cacheDirPath + File.separator, filename);
	}

	/**
	 * 删除cache目录下的文件
	 */
	public boolean deleteFromCacheDir(String filename){
		String cacheDirPath = FileUtils.getTempDir().getPath();
		return deletePath(cacheDirPath + File.separator, filename);
	}

	public File getCacheFile(String _filename){
		return new File(FileUtils.getTempDir().getPath()+File.separator+_filename);
	}

	/**
	 * 将cache下的文件移动到下载目录
	 * @param _filename_dest 移动后的名字
	 * @param _filename 现在的名字
	 */
	public boolean moveFile(String _filename_dest, String _filename)
	{
		// Moves the temp-directory file into the download directory under the new name, returning
		// false when the rename fails.
		if (renamePath(FileUtils.getDownloadDir().getPath()+File.separator+_filename_dest, FileUtils.getTempDir().getPath()+File.separator+_filename)) {
			return true;
		}
		return false;
	}

	public boolean deletePath(String destName, String fileName){
		boolean r = false;
		File file = new File(destName + fileName);
		if (file.exists()) {
			// Returns false both when the file is absent and when delete fails; both cases print
			// the same message.
			r = file.delete();
		}
		if (!r) {
			System.out.println("delete not successful.");
		}
		return r;
	}

	public boolean pathExists(String destName, String fileName)
	{
		boolean r = false;
		File file = new File(destName + fileName);
		if (file.exists()){
			r = true;
		}
		return r;
	}

	public boolean renamePath(String target, String source)
	{
		boolean r = false;
		File targetFile = new File(target);
		// The old target is removed only when a source exists, so a missing source leaves the
		// target in place.
		if (targetFile.exists() && new File(source).exists()){
			targetFile.delete();
		}
		File sourceFile = new File(source);
		// Takes the text before the last "/" as the parent directory; a target with no "/" makes
		// substring throw.
		String targetDir = target.substring(0, target.lastIndexOf("/"));
		File file = new File(targetDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// File.renameTo reports failure as false rather than throwing.
		r = sourceFile.renameTo(targetFile);
		return r;
	}
}
