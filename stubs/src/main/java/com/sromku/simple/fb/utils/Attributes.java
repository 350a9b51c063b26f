// Stand-in for Simple Facebook's Attributes (com.sromku.simple.fb, not served).
package com.sromku.simple.fb.utils;

public class Attributes {

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
