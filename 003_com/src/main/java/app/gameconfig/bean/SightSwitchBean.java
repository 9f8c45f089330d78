/*
 * Stores a weapon name with two int switch values; both values start at 0, and the name starts as
 * null.
 */
package app.gameconfig.bean;

public class SightSwitchBean {

    /**
     * 武器名称.
     */
    private String weapon;

    private int switchSights6 = 0;

    private int switchSights8 = 0;

    /**
     * The accessors use the names AdSights6 and AdSights8, while the fields and toString use
     * switchSights6 and switchSights8; both pairs of names refer to the same two values.
     */
    public int getAdSights6() {
        return switchSights6;
    }

    public int getAdSights8() {
        return switchSights8;
    }

    public String getWeapon() {
        return weapon;
    }

    public void setAdSights6(int switchSights6) {
        this.switchSights6 = switchSights6;
    }

    public void setAdSights8(int switchSights8) {
        this.switchSights8 = switchSights8;
    }

    public void setWeapon(String weapon) {
        this.weapon = weapon;
    }

    @Override
    public String toString() {
        return "SightSwitchBean{" +
                "weapon=" + weapon +
                ", switchSights6=" + switchSights6 +
                ", switchSights8=" + switchSights8 +
                '}';
    }

}
