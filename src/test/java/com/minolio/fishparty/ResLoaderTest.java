/*
 * Opens each name in ResLoader.mResourcesName after a Game setup and ResLoader.init, expecting a
 * result of 1, a valid descriptor and a length equal to the raw file's size. An unknown or null
 * name must return 0 and leave the descriptor, offset and length of the last opened pack as they
 * were.
 */
package com.minolio.fishparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResLoaderTest {
	@Before
	public void startGame() {
		Robolectric.buildActivity(Game.class).setup();
		ResLoader.init();
	}

	@Test
	public void eachDataPackOpensWithItsLength() {
		for (String name : ResLoader.mResourcesName) {
			assertEquals(name, 1, ResLoader.loadResourceInfo(name));
			assertTrue(name, ResLoader.getFileDescriptor().valid());
			// The expected length is the raw file's size, read relative to the test's working
			// directory.
			assertEquals(name, new File("src/main/res/raw/" + name).length(), ResLoader.getFileLength());
		}
	}

	@Test
	public void anUnknownOrNullNameReturnsZeroAndKeepsTheLastPack() {
		// The uppercase name loads the pack whose length matches raw/fnt.bin.
		assertEquals(1, ResLoader.loadResourceInfo("FNT.BIN"));
		FileDescriptor fnt = ResLoader.getFileDescriptor();
		int offset = ResLoader.getFileOffset();
		assertEquals(0, ResLoader.loadResourceInfo("sea.bin"));
		assertEquals(0, ResLoader.loadResourceInfo(null));
		assertSame(fnt, ResLoader.getFileDescriptor());
		assertEquals(offset, ResLoader.getFileOffset());
		assertEquals(new File("src/main/res/raw/fnt.bin").length(), ResLoader.getFileLength());
	}
}
