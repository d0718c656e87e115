/*
 * Plays the game's menus through the emulated phone's keys and checks what the game object
 * exposes: the current menu screen's item ids, selection and values, the canvas state, the
 * settings and the loaded strings. Shared helpers move the cursor to an item by its id, open
 * Options from mode select, and turn a screen's items into one space-separated string so that a
 * whole menu is compared at once. Several tests start the MIDlet again on the earlier record store
 * to show that a change was saved. The More Games tests collect the URLs that MicroEmulator
 * reports, through a listener registered before the MIDlet starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Jobs 2, 9, 11-16: the menus, pause, options, language, delete, help, more games, tell a friend. */
public class MenusTest {

	/** Moves the cursor down to the item with this string id and selects it. */
	static void select(Phone phone, int itemId) {
		// The screen is read once, but its selectedIndex is read again on each pass, so the loop
		// sees every DOWN that moves the cursor on this same screen.
		MenuScreen screen = phone.game().gameState.currentScreen;
		// Because DOWN wraps round, itemIds.length presses visit every item, and the counter turns
		// a missing id into a failed assertion instead of an endless loop. Example: on "73 55 125
		// 52 53 10" with the cursor at 0, item 125 takes two DOWNs and then FIRE.
		for (int i = 0; screen.itemIds[screen.selectedIndex] != itemId; i++) {
			assertTrue("no item " + itemId, i < screen.itemIds.length);
			phone.action(Canvas.DOWN);
		}
		phone.action(Canvas.FIRE);
	}

	/**
	 * Reads the game again on each call, so it follows whichever screen is shown now.
	 */
	static MenuScreen screen(Phone phone) {
		return phone.game().gameState.currentScreen;
	}

	/** Main menu (screen 5) -> Options (screen 7). */
	static void toOptions(Phone phone) {
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		select(phone, 55);
		phone.waitForScreen(7);
	}

	/**
	 * A space goes before every id and trim drops the first one: ids 44 and 175 give "44 175", and
	 * a screen with no items gives "".
	 */
	static String items(Phone phone) {
		String text = "";
		for (int i = 0; i < screen(phone).itemIds.length; i++)
			text += " " + screen(phone).itemIds[i];
		return text.trim();
	}

	@Test
	public void menusMoveSelectAndGoBackOverTheAttractScene() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		assertTrue(game.animating && game.sprites.size() > 0); // the attract scene swims behind
		assertEquals("44 175", items(phone));
		phone.action(Canvas.DOWN);
		assertEquals(1, screen(phone).selectedIndex);
		phone.action(Canvas.DOWN); // wraps round
		assertEquals(0, screen(phone).selectedIndex);
		phone.press(Phone.RIGHT_SOFT); // Menu
		phone.waitForScreen(5);
		assertEquals("73 55 125 52 53 10", items(phone)); // no Resume outside a game
		select(phone, 125);
		phone.waitForScreen(11);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		select(phone, 73);
		phone.waitForScreen(0);
		phone.press(Phone.CLEAR); // from mode select, Clear also opens the main menu
		phone.waitForScreen(5);
		phone.press(Phone.CLEAR); // in the main menu it asks to exit
		phone.waitForScreen(1);
		phone.press(Phone.RIGHT_SOFT); // No
		phone.waitForScreen(5);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(0);
		assertTrue(game.animating);
	}

	/** Mode select -> campaign -> through the level intro and captions into play. */
	static void play(Phone phone) {
		// The intro is only taken as ready once loadMode is -1 as well as state 7.
		final GameScreen2 game = phone.game();
		select(phone, 44);
		phone.waitFor("the level intro", new Phone.Condition() {
			public boolean holds() {
				return game.state == 7 && game.loadMode == -1;
			}
		});
		// FIRE skips the intro and captions. The loop stops as soon as state 5 is reached, so no
		// extra press lands in play, and the assertion fails if twenty presses are not enough.
		for (int i = 0; i < 20 && game.state != 5; i++)
			phone.action(Canvas.FIRE);
		assertEquals(5, game.state);
	}

	@Test
	public void pauseAndResumeByKeysAndWhenThePhoneHidesTheGame() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		final GameScreen2 game = phone.game();
		play(phone);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		// The test expects isDead to be set while the pause menu is shown and cleared again by
		// Resume.
		assertTrue(game.isDead);
		assertEquals(11, screen(phone).itemIds[0]); // Resume first
		phone.action(Canvas.FIRE);
		phone.waitForState(5);
		assertFalse(game.isDead);
		phone.press(Phone.CLEAR);
		phone.waitForScreen(5);
		phone.press(Phone.RIGHT_SOFT); // Back resumes too
		phone.waitForState(5);

		// Making another Displayable current hides the canvas the way an incoming call does. The
		// game is then expected to stop its thread and show the pause menu (state 4, screen 5).
		Spore.display.setCurrent(new Form("Incoming call"));
		phone.waitFor("the game thread to stop", new Phone.Condition() {
			public boolean holds() {
				return game.spore.gameThread == null;
			}
		});
		assertEquals(4, game.state); // paused
		assertEquals(5, screen(phone).menuType);
		Spore.display.setCurrent(game);
		// FIRE is only pressed once a new game thread runs, since the key has to be taken by the
		// restarted game.
		phone.waitFor("a new game thread", new Phone.Condition() {
			public boolean holds() {
				return game.spore.gameThread != null;
			}
		});
		phone.action(Canvas.FIRE); // Resume
		phone.waitForState(5);
	}

	@Test
	public void hidingTheMenusStopsTheirMusicAndShowingThemBringsItBack() throws Exception {
		final Phone phone = Phone.start().toModeSelect();
		final SoundQueue sound = phone.game().soundQueue;
		// Sound 27 is the one this test treats as the menu music. While it is hidden its state is
		// expected to be 0, and once shown again it is expected to be 2.
		phone.waitFor("the menu music", new Phone.Condition() {
			public boolean holds() {
				return sound.currentSound == 27;
			}
		});
		Spore.display.setCurrent(new Form("Incoming call"));
		phone.waitFor("the game thread to stop", new Phone.Condition() {
			public boolean holds() {
				return phone.game().spore.gameThread == null;
			}
		});
		assertEquals(0, sound.sounds[27].state);
		Spore.display.setCurrent(phone.game());
		phone.waitFor("the menu music again", new Phone.Condition() {
			public boolean holds() {
				return sound.currentSound == 27 && sound.sounds[27].state == 2;
			}
		});
		phone.press(Phone.RIGHT_SOFT); // the keys work again
		phone.waitForScreen(5);
	}

	@Test
	public void optionsSwitchWithLeftAndRightAndAreSavedAtOnce() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		toOptions(phone);
		assertEquals("2 51 116 4 79", items(phone));
		// The array is read once and checked again after the switches, so the menu is expected to
		// change these same values in place.
		int[] values = screen(phone).values;
		assertEquals("1 1 1", values[0] + " " + values[1] + " " + values[2]); // On, On, On
		// Each of the first three items is switched once, by RIGHT, LEFT and RIGHT, and every
		// switch turns On into Off whichever way it goes.
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.LEFT);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.RIGHT);
		final BoardRenderer settings = phone.game().settings;
		// The last switch is hints, so once hintsOff is seen, the two earlier switches have
		// already been taken.
		phone.waitFor("hints off", new Phone.Condition() {
			public boolean holds() {
				return settings.hintsOff;
			}
		});
		assertEquals("0 0 0", values[0] + " " + values[1] + " " + values[2]);
		assertFalse(settings.soundOn || settings.vibrationOn);

		// On the new start toModeSelect answers Yes to "Sound on?", so sound is On again while
		// vibration and hints keep their saved Off.
		phone = Phone.restart(phone).toModeSelect(); // no exit: saved when switched
		toOptions(phone);
		values = screen(phone).values;
		assertEquals("1 0 0", values[0] + " " + values[1] + " " + values[2]); // sound is asked at every start
	}

	@Test
	public void anotherLanguageReloadsEveryStringAndIsKeptForTheNextStart() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		toOptions(phone);
		// Item 4 opens the language list (screen 17), and item 8 there is German.
		select(phone, 4);
		phone.waitForScreen(17);
		select(phone, 8); // Deutsch
		phone.waitForScreen(7);
		GameScreen2 game = phone.game();
		assertEquals("de", game.settings.language);
		assertEquals("Optionen", game.strings[55]);
		assertTrue(game.strings[45].startsWith("Friss"));
		assertTrue(game.strings[54].endsWith(game.spore.getAppProperty("MIDlet-Version") + "\u00b6\u00b6Platzhalter f\u00fcr Grafik und T\u00f6ne.")); // About
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(0);
		assertEquals("ABENTEUER", screen(phone).labels[0]);

		phone = Phone.restart(phone);
		// Because the language was saved, the restart skips the list and shows "Sound on?" at
		// once.
		phone.waitForScreen(19); // no language list
		assertEquals("Ton einschalten?", phone.game().strings[3]);
	}

	@Test
	public void deletingSavedDataResetsSettingsProgressTablesAndCollection() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		// saved data from earlier play, set directly
		game.settings.levelIndex = 7;
		game.settings.level = 3;
		game.settings.campaignScores[0] = 900;
		game.settings.campaignNames[0] = "ANN";
		game.settings.vibrationOn = false;
		game.bulletList.addElement(game.defaultCode);
		game.enemyList.addElement(new Integer(0));
		game.settings.save();
		toOptions(phone);
		select(phone, 79);
		phone.waitForScreen(2);
		// The assertion below shows that declining leaves the changed data in place.
		phone.press(Phone.RIGHT_SOFT); // No: nothing is deleted
		phone.waitForScreen(7);
		assertEquals(7, game.settings.levelIndex);
		select(phone, 79);
		phone.waitForScreen(2);
		phone.press(Phone.LEFT_SOFT); // Yes
		phone.waitForScreen(0);

		assertDeleted(game);
		// The same checks on a fresh game read from the old record store show that the reset was
		// written, not just held in memory.
		phone = Phone.restart(phone); // and so it was saved
		phone.waitForScreen(19);
		assertDeleted(phone.game());
	}

	static void assertDeleted(GameScreen2 game) {
		BoardRenderer settings = game.settings;
		// With the values set above (7, 3 and 900), a sum of 0 means all three were reset.
		assertEquals(0, settings.levelIndex + settings.level + settings.campaignScores[0]);
		assertEquals("", settings.campaignNames[0]);
		assertTrue(settings.vibrationOn);
		assertEquals(0, game.bulletList.size());
		// The English choice made by toModeSelect is expected to survive the delete.
		assertEquals("en", settings.language); // the language stays
	}

	@Test
	public void helpShowsEachModeControlsAndTipsAndAboutShowsTheVersion() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		select(phone, 52);
		phone.waitForScreen(6);
		// Pairs of ids: the help entry to select, then the first item id expected on its page. For
		// example, 44 opens a page that starts with 127. The loop steps by two.
		short[] pages = { 44, 127, 46, 128, 178, 187, 50, 129, 126, 130 };
		for (int i = 0; i < pages.length; i += 2) {
			select(phone, pages[i]);
			// Help pages and About both show as screen -1, so commandId tells them apart.
			phone.waitForScreen(-1);
			assertEquals(pages[i], screen(phone).commandId);
			assertEquals(pages[i + 1], screen(phone).itemIds[0]);
			if (pages[i] == 50)
				assertEquals("* #", screen(phone).labels[0] + " " + screen(phone).labels[1]);
			phone.press(Phone.RIGHT_SOFT);
			phone.waitForScreen(6);
		}
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		select(phone, 53);
		phone.waitForScreen(-1);
		assertEquals(53, screen(phone).commandId);
		String about = phone.game().strings[screen(phone).itemIds[0]];
		// An index greater than 0 also requires the version text to come after some other text.
		assertTrue(about, about.indexOf("Version " + phone.game().spore.getAppProperty("MIDlet-Version")) > 0);
	}

	/**
	 * Lines appended to the JAD. SIM has both links, HAP has a blank buy link and no catalogue
	 * link, and TET has no catalogue link, so the products are listed in the order TET, SIM, HAP.
	 */
	static final String[] MORE_GAMES = { "MG_Impl: wap", "MG_PRODUCTS: TET,SIM,HAP", "MG_BUYURI_TET: http://buy.invalid/tet",
			"MG_BUYURI_SIM: http://buy.invalid/sim", "MG_CATURI_SIM: http://catalogue.invalid/sim", "MG_BUYURI_HAP: ",
			"MG_CATURI_HAP: http://catalogue.invalid/hap" };

	/** The URLs the MIDlet asks the phone to open (MicroEmulator only reports them). */
	static Vector requests() {
		final Vector urls = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				// 15 is the length of "following URL: ", so only the URL itself is kept.
				if (text.indexOf("following URL: ") > 0)
					urls.addElement(text.substring(text.indexOf("following URL: ") + 15));
			}
		});
		return urls;
	}

	/** Waits for a URL request and the end of the MIDlet. */
	static void waitForRequest(Phone phone, final Vector urls) {
		phone.waitFor("a URL request and the end", new Phone.Condition() {
			public boolean holds() {
				// Both conditions must hold: a URL was reported, and the MIDlet has ended and
				// cleared its canvas.
				return urls.size() > 0 && Spore.gameCanvas == null;
			}
		});
	}

	@Test
	public void moreGamesBuysAProductThroughTheBrowserAndEnds() throws Exception {
		Vector urls = requests();
		Phone phone = Phone.start(MORE_GAMES).toModeSelect();
		final GameScreen2 game = phone.game();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		// Item 88 appears only because the More Games properties are set; without them the menu is
		// the one checked in the first test.
		assertEquals("73 55 125 52 53 88 10", items(phone));
		select(phone, 88);
		phone.waitForScreen(14);
		assertEquals(3, screen(phone).total);
		phone.action(Canvas.RIGHT); // SIM
		assertEquals(1, screen(phone).selectedIndex);
		phone.action(Canvas.DOWN); // its catalogue link
		// Focus 0 is the Buy link and focus 1 is the catalogue link.
		assertEquals(1, screen(phone).focusIndex);
		phone.action(Canvas.FIRE);
		phone.waitForScreen(15); // "launch browser?"
		// Mode 151 marks the confirmation as being for the catalogue link, not for Buy.
		assertEquals(151, screen(phone).mode); // for the link
		phone.press(Phone.RIGHT_SOFT); // No
		phone.waitForScreen(14);
		phone.action(Canvas.UP); // Buy
		phone.action(Canvas.FIRE);
		phone.waitForScreen(15);
		phone.press(Phone.LEFT_SOFT); // Yes
		waitForRequest(phone, urls);
		assertEquals("[http://buy.invalid/sim]", urls.toString());
		assertFalse(game.loadingDone); // the game ends
	}

	@Test
	public void moreGamesOffersTheCatalogueLinkWhereNoBuyLinkIsSet() throws Exception {
		Vector urls = requests();
		Phone phone = Phone.start(MORE_GAMES).toModeSelect();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		select(phone, 88);
		phone.waitForScreen(14);
		// LEFT from index 0 wraps to 2. With a blank buy link, the focus starts on the catalogue
		// link at 1, and that link is the one opened.
		phone.action(Canvas.LEFT); // HAP, whose buy link is blank
		assertEquals(2, screen(phone).selectedIndex);
		assertEquals(1, screen(phone).focusIndex);
		phone.action(Canvas.FIRE);
		phone.waitForScreen(15);
		phone.press(Phone.LEFT_SOFT);
		waitForRequest(phone, urls);
		assertEquals("[http://catalogue.invalid/hap]", urls.toString());
	}

	@Test
	public void moreGamesInStaticModeShowsTextOnlyAndKeepsOnlyKnownProducts() throws Exception {
		Vector urls = requests();
		// XYZ is not a known product, so only HAP is left. In static mode FIRE opens the text page
		// (screen 16) and no URL is requested.
		Phone phone = Phone.start("MG_Impl: static", "MG_PRODUCTS: XYZ,HAP", "MG_BUYURI_HAP: http://buy.invalid/hap").toModeSelect();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		select(phone, 88);
		phone.waitForScreen(14);
		assertEquals(1, screen(phone).total); // XYZ dropped
		phone.action(Canvas.FIRE);
		phone.waitForScreen(16);
		assertEquals(89, screen(phone).itemIds[0]);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(14);
		assertEquals(0, urls.size());
	}

	@Test
	public void tellAFriendIsOfferedInEnglishOnlyAndNoLanguageItemWhenTheJadSetsOne() throws Exception {
		Phone phone = Phone.start("ENABLE_TAF: true");
		phone.waitForScreen(17);
		// The list was asked for, so toModeSelect confirms the entry the cursor is now on.
		phone.action(Canvas.DOWN); // Français
		toOptions(phone.toModeSelect());
		assertEquals("2 51 116 4 79", items(phone));
		select(phone, 4);
		phone.waitForScreen(17);
		phone.action(Canvas.FIRE); // English
		phone.waitForScreen(7);
		// Tell a Friend (142) is expected to appear only after switching to English, placed after
		// the language item.
		assertEquals("2 51 116 4 142 79", items(phone));

		// The JAD sets the language, so the Options menu drops the language item 4 and keeps 142.
		phone = Phone.start("ENABLE_TAF: true", "language: en").toModeSelect();
		toOptions(phone);
		assertEquals("2 51 116 142 79", items(phone));
	}
}
