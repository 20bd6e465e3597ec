/*
 * Runs CircleTransform on a solid red 60 by 40 bitmap. It checks that the result is a square of
 * the shorter side, that corners outside the circle are fully transparent, and that points inside
 * keep the source colour. The NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.evretra.companyprofile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evretra.companyprofile.utils.CircleTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The teams screen's rule that a member photo is drawn round. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest {

    @Test
    public void photoIsCroppedSquareWithTransparentCorners() {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap round = new CircleTransform().transform(photo);

        // A 60 by 40 source gives a 40 by 40 result, because the square's side is the smaller
        // dimension.
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0, Color.alpha(round.getPixel(39, 39)));
        assertEquals(Color.RED, round.getPixel(20, 20));
        // Point (20, 1) lies 19 pixels from the centre (20, 20), just inside the radius of 20, so
        // it keeps full colour.
        assertEquals(Color.RED, round.getPixel(20, 1));
    }
}
