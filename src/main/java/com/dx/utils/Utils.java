/*
 * Reads a JSON asset to get its path field, and shows long toasts; both are static helpers that
 * take any Context.
 */
package com.dx.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 工具类
 */
public class Utils {

    /**
     * 从assets读取加载页地址，读取失败时返回空串
     */
    public static String getLoadUrl(Context mAtivity){
        String path = "";
        try {
            InputStream is = mAtivity.getAssets().open("daxiang/loadUrl.txt");
            // The whole asset is read into one buffer sized by available(), then decoded as UTF-8
            // and parsed as a JSON object; any I/O or JSON failure, including a missing path key,
            // leaves path at its initial value.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            path = jsonObject.getString("path");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static void showToastTips(Context mAtivity, String msg){
        Toast.makeText(mAtivity, msg, Toast.LENGTH_LONG).show();
    }
}
