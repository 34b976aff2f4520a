/*
 * Renders UTF-16LE text through AndroidFontRenderer's static API and checks the square byte buffer
 * and the measurements it leaves behind. Before each test a fresh 64-pixel renderer is
 * initialized, so earlier tests' static state does not carry over.
 */
package com.minolio.fishparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidFontRendererTest {
	@Before
	public void makeTheStrike() {
		new AndroidFontRenderer(64, 64, false).initialize();
	}

	/**
	 * Counts the non-zero bytes, the pixels a glyph touched.
	 */
	private static int inkedPixels(byte[] buffer) {
		int inked = 0;
		for (byte b : buffer) {
			inked += b != 0 ? 1 : 0;
		}
		return inked;
	}

	@Test
	public void aGlyphIsDrawnIntoTheBuffer() throws Exception {
		// The third argument false draws the text; the buffer holds 64 * 64 bytes, one per pixel.
		AndroidFontRenderer.renderText("A".getBytes("UTF-16LE"), 32, false);
		assertEquals(64 * 64, AndroidFontRenderer.getBuffer().length);
		assertTrue(inkedPixels(AndroidFontRenderer.getBuffer()) > 0);
		assertTrue(AndroidFontRenderer.getTextWidth() > 0);
		assertTrue(AndroidFontRenderer.getTextHeight() > 0);
		assertEquals(64, AndroidFontRenderer.getContextWidth());
	}

	@Test
	public void calcOnlyMeasuresAndLeavesTheBuffer() throws Exception {
		AndroidFontRenderer.renderText("A".getBytes("UTF-16LE"), 32, false);
		byte[] drawn = AndroidFontRenderer.getBuffer().clone();
		int width = AndroidFontRenderer.getTextWidth();
		// With true, "W" at size 48 is only measured: the buffer is unchanged but the width goes
		// up.
		AndroidFontRenderer.renderText("W".getBytes("UTF-16LE"), 48, true);
		assertArrayEquals(drawn, AndroidFontRenderer.getBuffer());
		assertTrue(AndroidFontRenderer.getTextWidth() > width);
	}

	@Test
	public void aWideGlyphIsClampedToTheStrike() throws Exception {
		// At size 200 the width would exceed the strike, so it is reported as 64.
		AndroidFontRenderer.renderText("W".getBytes("UTF-16LE"), 200, true);
		assertEquals(64, AndroidFontRenderer.getTextWidth());
	}
}
