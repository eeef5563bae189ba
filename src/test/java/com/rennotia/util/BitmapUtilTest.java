package com.rennotia.util;

import static org.junit.Assert.assertNotNull;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

	// a picture still above the size at the lowest quality comes back at that quality instead of failing
	@Test
	public void compressionStopsAtTheLowestQuality() {
		int side = 2500;
		int[] pixels = new int[side * side];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = random.nextInt() | 0xFF000000;
		}
		Bitmap noise = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
		assertNotNull(BitmapUtil.compressImage(noise));
		assertNotNull(BitmapUtil.compressionBitmap(noise, 0, 0, 1));
	}
}
