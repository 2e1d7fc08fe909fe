/*
 * Serializable plain holder of an integer id and a text description.
 */
package com.dx.module;

import java.io.Serializable;

public class Domine implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String desc;

    public Domine() {
    }
}
