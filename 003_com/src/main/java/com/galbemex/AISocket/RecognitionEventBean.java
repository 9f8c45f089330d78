/*
 * A plain holder for one recognition event: an int named iskaijing, a gesture code, and a gun name
 * and index. The fields are public and also have getters and setters, so both ways of access read
 * and write the same values.
 */
package com.galbemex.AISocket;

public class RecognitionEventBean {

    public int iskaijing;
    public int gesture;
    public String gun_name;
    public int gun_index;

    public int getIskaijing() {
        return iskaijing;
    }

    public void setIskaijing(int iskaijing) {
        this.iskaijing = iskaijing;
    }

    public int getGesture() {
        return gesture;
    }

    public void setGesture(int gesture) {
        this.gesture = gesture;
    }

    public String getGun_name() {
        return gun_name;
    }

    public void setGun_name(String gun_name) {
        this.gun_name = gun_name;
    }

    public int getGun_index() {
        return gun_index;
    }

    public void setGun_index(int gun_index) {
        this.gun_index = gun_index;
    }
}
