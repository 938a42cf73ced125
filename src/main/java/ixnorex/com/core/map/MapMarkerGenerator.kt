/*
 * Turns marker options into drawable map pins. It fills colors into an SVG template, parses the
 * result with AndroidSVG and wraps the rendered picture in a PictureDrawable. getDropDrawable is
 * the entry point: it checks a shared cache keyed by the options' string form and calls getDropSvg
 * only when the key is missing. getDropSvg applies the faded flag to a copy, so the caller's
 * options keep their values.
 */
package ixnorex.com.core.map

import android.graphics.Picture
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable

import com.caverock.androidsvg.SVG

object MapMarkerGenerator {

    // rendered markers cached by the options' string form
    val optionToDrawableMap = hashMapOf<String, Drawable>()

    fun getDropDrawable(dropOptions: MapMarkerGenerateOptions): Drawable {
        // A data class toString lists every property, so options with equal field values give the
        // same key. For example, two default instances share one drawable, while setting faded to
        // true creates a separate entry.
        val cacheKey = dropOptions.toString()
        if(optionToDrawableMap.containsKey(cacheKey)) {
            return optionToDrawableMap[cacheKey]!!
        }
        val svg = SVG.getFromString(getDropSvg(dropOptions))
        val picture: Picture = svg.renderToPicture()
        val drawable = PictureDrawable(picture)
        // Nothing in this object removes entries, so each distinct combination of options stays
        // cached once it has been rendered.
        optionToDrawableMap[cacheKey] = drawable
        return drawable
    }

    private fun getDropSvg(markerOptions: MapMarkerGenerateOptions): String {
        // Working on a copy keeps the appended suffix out of the caller's options. Without it, the
        // "55" would be appended again on every later call.
        val options: MapMarkerGenerateOptions = markerOptions.copy()
        // When faded, every fill gets the same "55" suffix, so the default circleBackground
        // "#FFFFFF" becomes "#FFFFFF55". The suffix reads as an alpha byte only when a color is
        // written as six hex digits after '#'.
        if (options.faded) {
            // append an alpha component to every color
            options.hatColor = options.hatColor + "55"
            options.bottomColor = options.bottomColor + "55"
            options.circleColor = options.circleColor + "55"
            options.circleStrokeColor = options.circleStrokeColor + "55"
            options.circleBackground = options.circleBackground + "55"
        }
        // The five paths are painted in order, with later ones on top: bottom, hat, circle stroke,
        // main circle, then circle background. Each fill comes from the matching option. The
        // viewBox sets the coordinate space of the path data, while width and height set the size
        // of the rendered image.
        return """
            
            <svg xmlns="http://www.w3.org/2000/svg" width="60.127" height="80.033" viewBox="0 0 15.909 21.175">
                <!-- marker bottom part -->
                <path fill="${options.bottomColor}" d="M.102 6.897C.06 7.235 0 7.568 0 7.917c0 5.11 7.954 13.258 7.954 13.258s7.955-8.148 7.955-13.257c0-.35-.06-.683-.103-1.021h-2.653c.065.33.103.671.103 1.02a5.303 5.303 0 01-10.605 0c0-.349.039-.69.103-1.02z"  />
                
                <!-- marker hat -->
                <path fill="${options.hatColor}" d="M.102 6.933h2.653a5.3 5.3 0 015.2-4.282 5.3 5.3 0 015.2 4.282h2.651C15.3 3.029 11.996 0 7.953 0 3.913 0 .61 3.029.103 6.933z"  />
                
                <!-- marker circle stroke -->
                <path fill="${options.circleStrokeColor}" d="M8.019 2.527A5.385 5.385 0 002.637 7.91a5.385 5.385 0 005.383 5.384 5.386 5.386 0 005.384-5.384A5.386 5.386 0 008.02 2.527z"  />
                
                <!-- marker main circle -->
                <path fill="${options.circleColor}" d="M7.892 3.58a4.278 4.278 0 00-4.276 4.276 4.278 4.278 0 004.276 4.276 4.278 4.278 0 004.277-4.276 4.278 4.278 0 00-4.277-4.277z"  />
                
                <!-- marker circle background -->
                <path fill="${options.circleBackground}" d="M7.04 13.127a6.604 6.604 0 01-1.44-.48 5.466 5.466 0 01-2.376-2.376 6.273 6.273 0 01-.481-1.473c-.124-.739-.05-1.78.178-2.488.141-.436.53-1.194.793-1.542.324-.428.88-.956 1.314-1.243a5.178 5.178 0 011.903-.793c.542-.116 1.52-.116 2.056-.002 3 .643 4.828 3.56 4.078 6.513a5.163 5.163 0 01-1.405 2.429 5.337 5.337 0 01-2.625 1.424c-.392.087-1.582.106-1.995.03zm1.85-1.097c.902-.244 1.533-.616 2.14-1.266 1.61-1.72 1.521-4.393-.2-6.028-1.634-1.553-4.241-1.553-5.876 0a4.291 4.291 0 00-.7 5.392c.227.365.731.912 1.072 1.165.557.413 1.18.671 1.968.818.05.01.368.012.707.005.476-.01.68-.03.89-.086z" />
            </svg>

        """
    }

}
