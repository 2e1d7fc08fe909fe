/*
 * Two int codes, CONSUME as 0 and REMEDY as 1, grouped as constants.
 */
package com.lanrenia.sdk.data.model;

/**
 * 提示文本类型
 */

public class NotifyType {
    public static final int CONSUME = 0;
    public static final int REMEDY = 1;
}
