import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 6, 17 and 18: the end of the campaign, name entry and creature codes; the rules they rest on. */
public class CampaignEndTest {

	/** Plays the last level to its end and pages through the results to the ending pages (state 12). */
	static void finishTheCampaign(Phone phone) {
		// levelIndex counts from 0, so 17 makes the FIRE below load the last level.
		phone.game().settings.levelIndex = 17; // a campaign saved at level 18
		phone.action(Canvas.FIRE);
		CampaignTest.toPlay(phone);
		CampaignTest.finishLevel(phone);
		// The first LEFT_SOFT turns to the totals page and the second leaves the results. After
		// the last level the ending pages come, not the editor.
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(12);
	}

	@Test
	public void finishesTheCampaign() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		int[] scores = game.settings.campaignScores;
		// Ranks 1 to 8 hold 900 down to 200, and ranks 9 and 10 hold 2 and 1. A score from 3 to
		// 199 therefore takes index 8 and pushes the 2 down to index 9.
		for (int i = 0; i < 10; i++)
			scores[i] = i < 8 ? 900 - 100 * i : 10 - i; // the score (a few creatures) enters at rank 9
		// This is read before the campaign ends, because the code screen and the collection must
		// both show this same string.
		String code = game.settings.campaignCode;
		finishTheCampaign(phone);
		assertEquals(3, game.pageTextIds.length); // the first time: with "the arcade mode is open"
		phone.action(Canvas.FIRE);
		phone.action(Canvas.FIRE);
		phone.action(Canvas.FIRE);
		phone.waitForScreen(23); // the score ranks: name entry
		assertEquals(8, game.scoreSlot);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForScreen(12); // the top-10 table
		assertEquals(2, game.settings.campaignScores[9]); // moved down one
		assertEquals(game.settings.campaignStats[5], game.settings.campaignScores[8]);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForScreen(24); // the creature's code
		char[][] cells = game.gameState.currentScreen.cells;
		// The 60 characters are laid out ten to a row: row 0 holds characters 0 to 9 and row 5
		// holds 50 to 59.
		assertEquals(code.substring(0, 10), new String(cells[0]));
		assertEquals(code.substring(50), new String(cells[5]));
		assertEquals(code, game.bulletList.lastElement()); // it joined the collection
		phone.press(Phone.LEFT_SOFT);
		phone.waitForScreen(0);
		assertEquals(46, game.gameState.currentScreen.itemIds[1]); // the arcade mode is open
		assertEquals(0, game.settings.levelIndex);
	}

	@Test
	public void aFullCollectionKeepsTheCampaignClosed() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		// Tops the collection up to 15, adding to bulletList and enemyList together so they stay
		// the same length.
		for (int i = game.bulletList.size(); i < 15; i++) { // fifteen finished campaigns
			game.bulletList.addElement(game.defaultCode);
			game.enemyList.addElement(new Integer(0));
		}
		phone.action(Canvas.FIRE); // s44
		// With 15 codes held, s44 shows screen 21 with subState 4 instead of opening a level.
		phone.waitForScreen(21);
		assertEquals(4, game.subState);
	}

	@Test
	public void namesAreTypedByMultiTapAndKept() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		finishTheCampaign(phone);
		phone.press(Phone.CLEAR); // skips the ending pages
		phone.waitForScreen(23);
		MenuScreen form = phone.game().gameState.currentScreen;
		phone.press(Canvas.KEY_NUM5, 2); // J K
		phone.press(Canvas.KEY_NUM2); // another key: K stays, A
		phone.press(Canvas.KEY_NUM1, 2); // 1 .
		phone.action(Canvas.RIGHT); // the cursor moves on
		phone.press(Canvas.KEY_NUM9); // W
		// Each new key commits the pending letter, and RIGHT commits it without one. trim drops
		// the blank cells after the name.
		assertEquals("KA.W", new String(form.cells[0]).trim());
		phone.action(Canvas.LEFT); // deletes it
		phone.press(Phone.LEFT_SOFT); // OK
		phone.waitForScreen(12);
		assertEquals("KA.", phone.game().settings.campaignNames[0]);

		phone = Phone.restart(phone); // the name is kept for next time
		// The saved language skips the list, so screen 19 comes first; RIGHT_SOFT and FIRE then
		// reach mode select.
		phone.waitForScreen(19);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(3);
		phone.action(Canvas.FIRE);
		phone.waitForScreen(0);
		finishTheCampaign(phone);
		assertEquals(2, phone.game().pageTextIds.length); // the second time: no unlock page
		phone.action(Canvas.FIRE);
		phone.action(Canvas.FIRE);
		phone.waitForScreen(23);
		assertEquals("KA.", new String(phone.game().gameState.currentScreen.cells[0]).trim());
	}

	@Test
	public void codesDecodeToTheCreatureTheyWereMadeFrom() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		Actor2 creature = new Actor2(game, 0, 0, 0);
		creature.addLinkedSegment(0, 2, 32, 0);
		creature.addLinkedSegment(2, 256, 96, 0);
		creature.flags |= 2 | 256;
		creature.colorIndex = 7;
		String code = game.encodeCode(creature);
		assertEquals(60, code.length());

		Actor2 copy = new Actor2(game, 0, 0, 0);
		assertTrue(game.decodeCode(copy, code));
		assertEquals(2 | 256, copy.flags);
		assertEquals(7, copy.colorIndex);
		assertEquals(code, game.encodeCode(copy));

		// Flips one digit at index 20. The length stays 60, so the checksum decides, not the
		// length check.
		String changed = code.substring(0, 20) + (code.charAt(20) == '0' ? '1' : '0') + code.substring(21);
		assertFalse(game.decodeCode(copy, changed)); // the checksum does not match: left as it was
		assertEquals(code, game.encodeCode(copy));

		assertTrue(game.decodeCode(copy, "0123")); // not 60 characters: the default creature
		assertEquals(game.defaultCode, game.encodeCode(copy));
	}
}
