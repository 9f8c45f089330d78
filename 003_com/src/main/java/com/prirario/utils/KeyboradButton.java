/*
 * Serializable record of one on-screen key: its page index, icon identifier, X and Y position,
 * several integer fields and a Vector of child buttons of the same type, which together form a
 * tree.
 */
package com.prirario.utils;

import java.io.Serializable;
import java.util.Vector;

public class KeyboradButton implements Serializable {

    public int pageindex = 0;
    public String keyname_icon = "";
    public int P = 0;
    public int M = 0;
    public int X = 0, Y = 0;
    public int R = 0;
    public int D = 0;
    public Vector<KeyboradButton> childKbtns = new Vector<KeyboradButton>();

    /**
     * Resets only P, M, R and D; pageindex, keyname_icon, X, Y and the children are kept.
     */
    public void clear() {
        this.P = 0;
        this.M = 0;
        this.R = 0;
        this.D = 0;
    }


    @Override
    public String toString() {
        // D is printed in hex, e.g. 255 shows as ff, and the children are printed recursively
        // through the Vector's own toString.
        return "KeyboradButton{" +
                "pageindex=" + pageindex +
                ", keyname_icon='" + keyname_icon + '\'' +
                ", P=" + P +
                ", M=" + M +
                ", X=" + X +
                ", Y=" + Y +
                ", R=" + R +
                ", D=" + Integer.toHexString(D) +
                ", childKbtns=" + childKbtns +
                '}';
    }
}
