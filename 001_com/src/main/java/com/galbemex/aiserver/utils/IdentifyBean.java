package com.galbemex.aiserver.utils;

import org.opencv.core.Mat;

/**
 * One template to match: its name (a file name, with or without ".png") and its gray Mat.
 */
public class IdentifyBean {
    private String name;
    private Mat mat;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Mat getMat() {
        return mat;
    }

    public void setMat(Mat mat) {
        this.mat = mat;
    }
}
