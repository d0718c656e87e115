import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1 and Exit: from the start to the menus, and out again. */
public class StartTest {

	@Test
	public void startsThroughTheMenusAndExits() throws Exception {
		Phone phone = Phone.start();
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
		phone.action(Canvas.UP); // the last item: Exit
		phone.action(Canvas.FIRE);
		phone.waitForScreen(1); // "Sure?"
		phone.press(Phone.LEFT_SOFT);
		phone.waitFor("the MIDlet to end", new Phone.Condition() {
			public boolean holds() {
				return !game.loadingDone && Spore.gameCanvas == null; // stopGame saves before it lets go
			}
		});
		assertNull(Spore.gameCanvas);

		phone = Phone.restart(phone); // the language was saved
		phone.waitForScreen(19);
		assertEquals("en", phone.game().settings.language);
	}
}
