package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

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
}
