/*
 * Builds a color matrix with zero saturation, which renders every color as gray.
 */
package ixnorex.com.core.common;

import android.graphics.ColorMatrix;

public class ColorMatrixes {

    public static ColorMatrix getGrayScaleColorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        return colorMatrix;
    }
}
