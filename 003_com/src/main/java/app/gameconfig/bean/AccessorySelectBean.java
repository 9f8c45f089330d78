/*
 * Records the accessory positions chosen for one weapon: sight, butt, grip and muzzle. Each
 * position is an int that stays -1 until its setter runs, and the weapon name starts as an empty
 * string rather than null.
 */
package app.gameconfig.bean;

public class AccessorySelectBean {
    /**
     * 武器的名称
     **/
    private String weapon = "";
    private int sightPosition = -1;
    private int buttPosition = -1;
    private int gripPosition = -1;
    private int muzzlePosition = -1;

    public int getButt() {
        return buttPosition;
    }

    public int getGrip() {
        return gripPosition;
    }

    public int getMuzzle() {
        return muzzlePosition;
    }

    public int getSight() {
        return sightPosition;
    }

    public String getWeapon() {
        return weapon;
    }

    public void setButt(int buttPosition) {
        this.buttPosition = buttPosition;
    }

    public void setGrip(int gripPosition) {
        this.gripPosition = gripPosition;
    }

    public void setMuzzle(int muzzlePosition) {
        this.muzzlePosition = muzzlePosition;
    }

    public void setSight(int sightPosition) {
        this.sightPosition = sightPosition;
    }

    public void setWeapon(String weapon) {
        this.weapon = weapon;
    }

    /**
     * The printed prefix is PeijianSelectBean, not the class name, so searches in the logs must
     * use that text.
     */
    @Override
    public String toString() {
        return "PeijianSelectBean{" +
                "weapon=" + weapon +
                ", sightPosition=" + sightPosition +
                ", buttPosition=" + buttPosition +
                ", gripPosition=" + gripPosition +
                ", muzzlePosition=" + muzzlePosition +
                '}';
    }
}
