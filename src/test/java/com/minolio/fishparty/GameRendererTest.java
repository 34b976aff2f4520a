/*
 * Calls GameRenderer's surface callbacks by hand on a landscape Robolectric Game and compares the
 * calls recorded by the fake Engine. Engine.calls is cleared after setup, so only the calls made
 * by each test are counted.
 */
package com.minolio.fishparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import nativeengine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameRendererTest {
	private GameGLSurfaceView view;
	/**
	 * The GL object comes from the fake engine and records its calls in the same list as the
	 * natives.
	 */
	private final GL10 gl = Engine.gl();

	@Before
	public void startGame() {
		view = Robolectric.buildActivity(Game.class).setup().get().mGLView;
		Engine.calls.clear();
	}

	@Test
	public void surfaceCallbacksDriveTheEngineInOrder() {
		int w = view.getWidth();
		int h = view.getHeight();
		view.mRenderer.onSurfaceCreated(gl, null);
		view.mRenderer.onSurfaceChanged(gl, w, h);
		view.mRenderer.onDrawFrame(gl);
		view.surfaceDestroyed(view.getHolder());
		// The expected sequence runs across creation, change, one frame and destruction, in that
		// order.
		assertEquals(Arrays.asList(
				"GameRenderer.nativeInit()",
				"ResLoader.nativeInit()",
				"Game.nativeInit()",
				"GameRenderer.nativeStart(1, " + w + ", " + h + ", 0)",
				"AndroidFontRenderer.nativeInit()",
				"gl.glViewport(0, 0, " + w + ", " + h + ")",
				"GameRenderer.nativeSetLostContext()",
				"GameGLSurfaceView.nativePause()",
				"GameGLSurfaceView.nativeResume()",
				"GameRenderer.nativeResize(" + w + ", " + h + ")",
				"gl.glClear(" + GL10.GL_COLOR_BUFFER_BIT + ")",
				"GameRenderer.nativeRender()",
				"GameRenderer.nativeDestroy()"), Engine.calls);
		assertEquals(w / 480.0F, Game.mScreenScaleX, 0);
		assertEquals(h / 320.0F, Game.mScreenScaleY, 0);
	}

	@Test
	public void theFontStrikeGrowsWithTheScreenScale() {
		// Width and expected strike pairs at the edges: 767 gives 64 and 768 gives 128; 1679 gives
		// 128 and 1680 gives 256.
		int[][] widthAndStrike = { { 767, 64 }, { 768, 128 }, { 1679, 128 }, { 1680, 256 } };
		for (int[] c : widthAndStrike) {
			view.layout(0, 0, c[0], 480);
			view.mRenderer.onSurfaceCreated(gl, null);
			assertEquals("width " + c[0], c[1], AndroidFontRenderer.getContextWidth());
			// The buffer is strike squared, e.g. 128 gives 16384 bytes.
			assertEquals(c[1] * c[1], AndroidFontRenderer.getBuffer().length);
		}
	}

	@Test
	public void aPortraitSurfaceStillGetsALandscapeViewport() {
		// A 320x480 surface gets a 480x320 viewport, but nativeResize gets the raw size.
		view.mRenderer.onSurfaceChanged(gl, 320, 480);
		assertTrue(Engine.calls.contains("gl.glViewport(0, 0, 480, 320)"));
		assertTrue(Engine.calls.contains("GameRenderer.nativeResize(320, 480)"));
	}
}
