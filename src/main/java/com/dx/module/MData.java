/*
 * Serializable generic holder: a string id and type plus one payload of type T in dataList.
 */
package com.dx.module;

import java.io.Serializable;

public class MData<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String type;
    public T dataList;

    public MData() {
    }
}
