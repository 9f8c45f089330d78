/*
 * Serializable description of one slot on a page, holding a position in X and Y, an icon name,
 * nested child entries and four further integer fields.
 */
package app.gameconfig;

import java.io.Serializable;
import java.util.Vector;

public class SlotConfig implements Serializable {
    public int pageIndex = 0; //页码

    public String keyNameIcon = "";

    public int P = 0;
    public int M = 0;
    public int X = 0;
    public int Y = 0;

    public int R = 0;
    public int D = 0;

    public Vector<SlotConfig> childKbtns = new Vector<>();

    /**
     * childKbtns is left as it is too, so nested entries survive a clear.
     */
    public void clear() {//pageIndex, X, Y, keyNameIcon 不清除
        P = 0;
        M = 0;
        R = 0;
        D = 0;
    }


    /**
     * D prints in hex, e.g. 255 as ff, and child entries print through their own toString.
     */
    @Override
    public String toString() {
        return "SlotConfig{" +
                "pageIndex=" + pageIndex +
                ", keyNameIcon='" + keyNameIcon + '\'' +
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
