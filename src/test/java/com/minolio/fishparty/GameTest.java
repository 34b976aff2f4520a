/*
 * Checks Game's startup, the engine-driven text field and pausing, building a fresh activity per
 * test after clearing Engine.calls. Field changes go through the handler on the main looper, so
 * each engine call is followed by idle() before any assertion. setKeyboard takes impl, text,
 * weighted max length, x, y, width and height; impl 1 shows a plain field, 2 a password field and
 * 0 hides it.
 */
package com.minolio.fishparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import nativeengine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<Game> controller;
	private Game game;

	@Before
	public void startGame() {
		Engine.calls.clear();
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
	}

	private boolean softKeyboardShown() {
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reads soft keyboard visibility from Robolectric's shadow input method manager.
		return shadowOf(imm).isSoftInputVisible();
	}

	private static void idle() {
		// Runs the handler messages queued by the engine calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheGlViewWithAHiddenFieldStartsPushAndThe360Sdk() {
		assertSame(game, Game.mThis);
		FrameLayout root = (FrameLayout) game.mGLView.getParent();
		assertSame(game.mGLView, root.getChildAt(0));
		assertSame(Game.btnText, root.getChildAt(1));
		assertEquals(View.GONE, Game.btnText.getVisibility());

		// onCreate must have started the push service with its action and this package.
		Intent service = shadowOf(game).getNextStartedService();
		assertEquals(PushService.SERVICE_NAME, service.getAction());
		assertEquals(game.getPackageName(), service.getPackage());
		// The 360 SDK init is expected to log its startup result under Game's tag.
		assertTrue(ShadowLog.getLogsForTag(Game.LOGTAG).stream()
				.anyMatch(log -> log.msg.equals("matrix startup callback,result is {\"error_code\":0}")));
	}

	@Test
	public void theEngineShowsFillsReadsAndHidesTheTextField() {
		GameRenderer.setKeyboard(1, "", 20, 30, 40, 200, 50);
		idle();
		assertEquals(1, GameRenderer.isKeyboardRequired());
		assertEquals(View.VISIBLE, Game.btnText.getVisibility());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) Game.btnText.getLayoutParams();
		assertEquals(30, params.leftMargin);
		assertEquals(40, params.topMargin);
		assertEquals(200, params.width);
		assertEquals(50, params.height);
		assertEquals(InputType.TYPE_CLASS_TEXT, Game.btnText.getInputType());
		assertTrue(Game.btnText.hasFocus());
		assertTrue(softKeyboardShown());

		GameRenderer.setKeyboardText(" fish ");
		idle();
		assertEquals(" fish ", Game.btnText.getText().toString());
		// The engine reads the text back trimmed: " fish " becomes "fish".
		assertArrayEquals("fish".getBytes(), GameRenderer.getKeyboardText());

		assertEquals(0, GameRenderer.isReturnkeyboard());
		// Enter before the IME sets the return flag, hides the keyboard and calls
		// onKeyboardFinish.
		Game.btnText.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(1, GameRenderer.isReturnkeyboard());
		assertFalse(softKeyboardShown());
		assertTrue(Engine.calls.contains("GameRenderer.onKeyboardFinish()"));

		// impl 0 hides the field
		GameRenderer.setKeyboard(0, "", 0, 0, 0, 0, 0);
		idle();
		assertEquals(0, GameRenderer.isKeyboardRequired());
		assertEquals(View.GONE, Game.btnText.getVisibility());
	}

	@Test
	public void implTwoShowsAPasswordField() {
		GameRenderer.setKeyboard(2, "", 20, 0, 0, 100, 50);
		idle();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, Game.btnText.getInputType());
	}

	@Test
	public void typingPastTheWeightedMaxLengthIsTrimmed() {
		GameRenderer.setKeyboard(1, "", 2, 0, 0, 100, 50);
		idle();
		// ASCII counts half: "abcd" weighs 2, "abcde" rounds to 3
		Game.btnText.append("abcdef");
		assertEquals("abcd", Game.btnText.getText().toString());
		Game.btnText.setText("");
		Game.btnText.append("\u9c7c\u9c7c\u9c7c");
		// Each non-ASCII character weighs one, so three exceed the max of 2 and the third is
		// dropped.
		assertEquals("\u9c7c\u9c7c", Game.btnText.getText().toString());
		// text the engine sets leaves the cursor at 0: the excess goes from the end
		GameRenderer.setKeyboardText("abcdef");
		idle();
		assertEquals("abcd", Game.btnText.getText().toString());
	}

	@Test
	public void backCountsAsAReturnAndCommitsTheFieldText() {
		GameRenderer.setKeyboard(1, "", 20, 0, 0, 100, 50);
		idle();
		Game.btnText.setText("shark");
		// Back is treated like enter and commits the field's text to the keyboard value.
		Game.btnText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, GameRenderer.isReturnkeyboard());
		assertEquals("shark", game.mGLView.mRenderer.getKeyboard().getValue());
	}

	@Test
	public void pauseClearsAndHidesTheFieldAndPausesTheEngine() {
		GameRenderer.setKeyboard(1, "", 20, 0, 0, 100, 50);
		GameRenderer.setKeyboardText("tuna");
		idle();
		Engine.calls.clear();
		// Pausing must empty the keyboard value, hide the field and pause the native side.
		controller.pause();
		idle();
		assertEquals("", game.mGLView.mRenderer.getKeyboard().getValue());
		assertEquals(View.GONE, Game.btnText.getVisibility());
		assertTrue(Engine.calls.contains("GameGLSurfaceView.nativePause()"));
	}
}
