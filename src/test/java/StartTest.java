import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1 and Exit: from the start to the menus, and out again. */
public class StartTest {

	@Test
	public void startsThroughTheMenusAndExits() throws Exception {
		Phone phone = Phone.start();
		// The memory store starts empty, so no language is saved yet.
		phone.waitForScreen(17); // no language known: the language list, five languages
		assertEquals(5, phone.game().gameState.currentScreen.total);
		phone.action(Canvas.FIRE); // English
		phone.waitForScreen(19); // "Sound on?"
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(2); // the logo, with its music
		phone.waitForState(3); // the title
		phone.action(Canvas.FIRE);
		phone.waitForScreen(0); // mode select
		assertEquals(44, phone.game().gameState.currentScreen.itemIds[0]);
		phone.press(Phone.RIGHT_SOFT); // its Menu key
		phone.waitForScreen(5); // main menu
		final GameScreen2 game = phone.game();
		short[] items = game.gameState.currentScreen.itemIds;
		assertEquals(10, items[items.length - 1]);
		// UP from the first item wraps round to the last one.
		phone.action(Canvas.UP); // the last item: Exit
		phone.action(Canvas.FIRE);
		phone.waitForScreen(1); // "Sure?"
		phone.press(Phone.LEFT_SOFT);
		phone.waitFor("the MIDlet to end", new Phone.Condition() {
			public boolean holds() {
				return Spore.gameCanvas == null;
			}
		});
		// Exit leaves loadingDone false; stop() copies this.
		assertFalse(game.loadingDone);

		phone = Phone.restart(phone); // the language was saved
		phone.waitForScreen(19);
		assertEquals("en", phone.game().settings.language);
	}

	@Test
	public void tintsAPaletteWhoseLengthHasTheHighBitSet() throws Exception {
		Phone.start().waitForScreen(17);
		// 48 colours of 3 bytes make 144 = 0x90, a length byte with its high bit set.
		int[] colours = new int[48]; // a PLTE of 144 bytes
		for (int i = 0; i < colours.length; i++)
			colours[i] = i << 16 | 255 - i;
		Image image = GameScreen2.loadTintedImage(999, colours); // src/test/resources/999.png: pixel i has index i
		int[] pixels = new int[48];
		image.getRGB(pixels, 0, 48, 0, 0, 48, 1);
		for (int i = 0; i < colours.length; i++)
			assertEquals(0xFF000000 | colours[i], pixels[i]);
	}
}
