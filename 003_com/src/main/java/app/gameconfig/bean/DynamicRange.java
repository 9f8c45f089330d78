/*
 * Holds one pair of a time and a percentage, both 0 by default, the element type of the
 * DynamicRange arrays in WeaponBean and AppState.
 */
package app.gameconfig.bean;

public class DynamicRange {
    public int time = 0;
    public int rangePercentage = 0;

    @Override
    public String toString() {
        return "DynamicRange{" +
                "time=" + time +
                ", rangePercentage=" + rangePercentage +
                '}';
    }
}
