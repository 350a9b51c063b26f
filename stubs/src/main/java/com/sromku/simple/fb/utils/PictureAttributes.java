// Stand-in for Simple Facebook's PictureAttributes (com.sromku.simple.fb, not served): the size and
// shape of the profile picture asked for.
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    private int height;
    private int width;
    private PictureType type;

    PictureAttributes() {
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(PictureType type) {
        this.type = type;
    }

    public enum PictureType {
        SQUARE
    }
}
