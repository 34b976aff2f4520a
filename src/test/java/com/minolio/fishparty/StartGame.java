package com.minolio.fishparty;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import javax.microedition.khronos.opengles.GL10;

import nativeengine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game as its host would: launches Game, creates the service that Game started and
 * runs the GL view's surface callbacks once, then prints what the engine received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartGame {
	@Test
	public void start() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		// Robolectric only records startService, so the service Game started is built and created
		// here from that same intent.
		Intent service = shadowOf(game).getNextStartedService();
		Robolectric.buildService(PushService.class, service).create();
		System.out.println("Game started: " + game.getLocalClassName() + ", service " + service.getAction());

		GameGLSurfaceView view = game.mGLView;
		GL10 gl = Engine.gl();
		// Called in the order GLSurfaceView's thread uses: created, then resized to the view, then
		// one frame.
		view.mRenderer.onSurfaceCreated(gl, null);
		view.mRenderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		view.mRenderer.onDrawFrame(gl);

		System.out.println("The engine received:");
		for (String call : Engine.calls) {
			System.out.println("  " + call);
		}
	}
}
