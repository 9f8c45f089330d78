/*
 * Describes one weapon: its identity, intensity values, dynamic range steps, sight list, accessory
 * flags with their option arrays, and text fields. It is a plain holder that checks nothing. Each
 * array is stored and returned by reference, so a caller that changes an array after setting it
 * also changes the bean. Six values, namely id, shot, sights, switchable, continuous and tips,
 * have setters but no getters, so outside this class they appear only in toString.
 */
package app.gameconfig.bean;

import java.util.Arrays;

public class WeaponBean {

    private int id;

    private String name;

    private int intensity;

    private int sightsOnIntensity;

    private int sightsOnIntensity30;

    /**
     * This array is reached through getDynamicIntensity and setDynamicIntensity, not through the
     * field's own name.
     */
    private DynamicRange[] dynamicRangeArr;

    private int[] sights;

    private int shot;

    /**
     * Each flag is set separately from its array below; nothing links a true flag to a non-null
     * array.
     */
    private boolean butt;
    private boolean grip;
    private boolean muzzle;

    /**
     * These arrays stay null until their setters run, and Arrays.toString prints a null array as
     * the word null.
     */
    private int[] butts;
    private int[] grips;
    private int[] muzzles;

    private boolean switchable;

    private boolean continuous;

    private String code;

    private String tips;

    public void setSightsOnIntensity(int sightsOnIntensity) {
        this.sightsOnIntensity = sightsOnIntensity;
    }

    public void setSightsOnIntensity30(int sightsOnIntensity30) {
        this.sightsOnIntensity30 = sightsOnIntensity30;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isButt() {
        return butt;
    }

    public int[] getButts() {
        return butts;
    }

    public DynamicRange[] getDynamicIntensity() {
        return dynamicRangeArr;
    }

    public boolean isGrip() {
        return grip;
    }

    public int[] getGrips() {
        return grips;
    }

    public int getIntensity() {
        return intensity;
    }

    public boolean isMuzzle() {
        return muzzle;
    }

    public int[] getMuzzles() {
        return muzzles;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getSightsOnIntensity() {
        return sightsOnIntensity;
    }

    public int getSightsOnIntensity30() {
        return sightsOnIntensity30;
    }

    public void setButt(boolean butt) {
        this.butt = butt;
    }

    public void setButts(int[] butts) {
        this.butts = butts;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setDynamicIntensity(DynamicRange[] dynamicRangeArr) {
        this.dynamicRangeArr = dynamicRangeArr;
    }

    public void setGrip(boolean grip) {
        this.grip = grip;
    }

    public void setGrips(int[] grips) {
        this.grips = grips;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setMuzzle(boolean muzzle) {
        this.muzzle = muzzle;
    }

    public void setMuzzles(int[] muzzles) {
        this.muzzles = muzzles;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShot(int shot) {
        this.shot = shot;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSights(int[] sights) {
        this.sights = sights;
    }

    /**
     * Lists every field, including the six that have no getter, and prints null arrays and null
     * tips as the word null.
     */
    @Override
    public String toString() {
        return "WeaponBean{" +
                "id=" + id +
                ", name=" + name +
                ", intensity=" + intensity +
                ", sightsOnIntensity=" + sightsOnIntensity +
                ", sightsOnIntensity30=" + sightsOnIntensity30 +
                ", dynamicRangeArr=" + Arrays.toString(dynamicRangeArr) +
                ", sights=" + Arrays.toString(sights) +
                ", shot=" + shot +
                ", butt=" + butt +
                ", grip=" + grip +
                ", muzzle=" + muzzle +
                ", butts=" + Arrays.toString(butts) +
                ", grips=" + Arrays.toString(grips) +
                ", muzzles=" + Arrays.toString(muzzles) +
                ", switchable=" + switchable +
                ", continuous=" + continuous +
                ", tips=" + tips +
                '}';
    }
}
