/*
 * Reports whether an int array is non-empty and holds only zeros; an empty array gives false.
 */
package com.lanrenia.sdk.util;

public class ArrayUtils {

    public static boolean isAllZero(int[] array) {
        if (array.length < 1) {
            return false;
        }
        for (int i : array) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }
}
