package com.fenvevan.flowsdk.entity;

/**
 * Counts of one ad unit, kept as JSON through Gson: {"c":clicks,"v":views,"t":ad type}.
 */
public class AdTjEntity {
    /**
     * Gson uses the field names as JSON keys, so renaming c, v or t changes the stored format.
     */
    private int c = 0;
    private int v = 0;
    private String t = "";

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
