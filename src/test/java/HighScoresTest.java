import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 10: s125 -> s44 or s46 -> the ten names and scores of that mode, as saved. */
public class HighScoresTest {

	private Phone phone;

	@After
	public void end() throws InterruptedException {
		phone.stop();
	}

	@Test
	public void eachModeShowsItsOwnSavedTopTen() throws Exception {
		phone = ArcadeTest.toModeSelect(null);
		BoardRenderer settings = phone.game().settings;
		// insertScore returns the rank the score took, and the name goes in at that rank.
		int rank = settings.insertScore(70, 1); // an arcade score and its name entered, set directly
		settings.names[rank] = "ZED";
		// Saved, so the table below is read back after toModeSelect(phone).
		settings.save();

		phone = ArcadeTest.toModeSelect(phone);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5); // main menu
		assertEquals(125, phone.game().gameState.currentScreen.itemIds[2]);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE);
		phone.waitForScreen(11); // which mode
		phone.action(Canvas.DOWN); // s46
		phone.action(Canvas.FIRE);
		phone.waitForScreen(13);
		MenuScreen table = phone.game().gameState.currentScreen;
		// Read again from the game now on screen.
		settings = phone.game().settings;
		assertEquals(7, table.kind);
		assertEquals(10, table.itemIds.length);
		assertEquals("ZED", settings.arcadeNames[0]);
		assertEquals(70, settings.arcadeScores[0]);
		assertEquals("...", settings.arcadeNames[1]); // empty places
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(11);
		phone.action(Canvas.UP); // s44
		phone.action(Canvas.FIRE);
		phone.waitForScreen(12);
		assertEquals(0, settings.campaignScores[0]); // the campaign's table is apart
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(11);
	}
}
