/*
 * Builds the game's menu and text screens into a fixed array of 75 slots indexed by screen number,
 * and tracks which one is shown. The constructor fills slots 19 and 17; initScreens fills most
 * others, calling game.updateLoading between groups, while initMainMenu, initPauseMenu and
 * initSettingsScreen build slots 0, 5 and 7 from the game's current flags. showScreen releases the
 * old screen's images, loads the new one's and can push it on a history Vector; gotoScreen clears
 * that history first and goBack steps back along it.
 */
import java.util.Vector;

/*
 * The game has menus and text screens.
 * These are added to this stack.
 */
public final class SceneManager implements Tickable {
	/**
	 * Screens in the order shown; gotoScreen empties it and goBack reads its last element.
	 */
	private Vector screenHistory;

	MenuScreen[] screens;

	MenuScreen currentScreen;

	private GameScreen2 game;

	SceneManager(GameScreen2 owner) {
		game = owner;
		screenHistory = new Vector();
		int screenCount = 75;
		screens = new MenuScreen[screenCount];

		screens[19] = new MenuScreen(owner, (short) 2, (short) 3, (short) 3, (short) 2, 2);

		screens[17] = new MenuScreen(owner, (short) 4, new short[] { 5, 6, 7, 8, 9 }, (short) 3, (short) 4, 0);
	}

	/**
	 * Reads game.countC, gridText, isBoss, chatMode and settings, so their values at call time fix
	 * which items the screens get.
	 */
	final void initScreens() {
		initPauseMenu();
		game.updateLoading();

		screens[1] = new MenuScreen(game, (short) 10, (short) 48, (short) 3, (short) 2, 2);

		screens[3] = new MenuScreen(game, (short) 77, (short) 76, (short) 3, (short) 2, 2);

		screens[2] = new MenuScreen(game, (short) 78, (short) 80, (short) 3, (short) 2, 2);
		game.updateLoading();

		initSettingsScreen();

		screens[8] = new MenuScreen(game, (short) 177, (short) 3, (short) 4, 8);
		screens[8].mode = 3;
		game.updateLoading();

		// Slots 14 and 16 are built only when countC is positive; otherwise they keep whatever
		// they held before.
		if (game.countC > 0) {
			// Three label ids per grid row, offset by type: a SIM row gets 149, 150 and 151, a HAP
			// row 152, 153 and 154.
			short[] topLabels = new short[3 * game.countC];
			// keeps its last value when the type is not recognised
			int petType = 0;
			for (int i = 0; i < 3 * game.countC; i += 3) {

				if (game.gridText[i / 3][2].equals("TET"))
					petType = 0;
				else if (game.gridText[i / 3][2].equals("SIM"))
					petType = 3;
				else if (game.gridText[i / 3][2].equals("HAP"))
					petType = 6;

				topLabels[i] = (short) (146 + petType);
				topLabels[i + 1] = (short) (147 + petType);
				topLabels[i + 2] = (short) (148 + petType);
			}

			screens[14] = new MenuScreen(game, (short) 88, topLabels, (short) 3, (short) 4, 10);
			screens[14].frameSpecs = new short[game.countC][];
			// Reset so the second loop starts from the same default; here the type picks frame
			// spec 171, 172 or 173, so HAP gives 173.
			petType = 0;
			for (int i = 0; i < game.countC; i++) {
				if (game.gridText[i][2].equals("TET"))
					petType = 0;
				else if (game.gridText[i][2].equals("SIM"))
					petType = 1;
				else if (game.gridText[i][2].equals("HAP"))
					petType = 2;
				screens[14].frameSpecs[i] = new short[] { (short) (171 + petType), 1 };
			}

			// When the first row has no text in column 0, focus starts on the second entry.
			if (game.gridText[0][0] == null)
				screens[14].focusIndex = 1;

			screens[16] = new MenuScreen(game, (short) 88, (short) 89, (short) 6, (short) 4, 2);
		}

		screens[15] = new MenuScreen(game, (short) 88, (short) 155, (short) 3, (short) 2, 2);
		game.updateLoading();

		screens[11] = new MenuScreen(game, (short) 125, new short[] { 44, 46 }, (short) 3, (short) 4, 0);

		screens[12] = new MenuScreen(game, (short) 125, new short[10], (short) 3, (short) 4, 7);

		screens[13] = new MenuScreen(game, (short) 125, new short[10], (short) 3, (short) 4, 7);

		game.updateLoading();

		screens[21] = new MenuScreen(game, (short) 257, (short) 272, (short) 6, (short) 4, 2);

		// Screen 6 gets 44, 46, then 175 or 178 unless isBoss, then 50 and 126, so four or five
		// items.
		Vector items = new Vector();
		items.addElement(new Short((short) 44));
		items.addElement(new Short((short) 46));
		if (!game.isBoss)
			items.addElement(new Short((game.chatMode) ? (short) 175 : (short) 178));
		items.addElement(new Short((short) 50));
		items.addElement(new Short((short) 126));

		// Item lists vary in length with the flags, so they are gathered in a Vector and copied
		// into an array of exact size.
		short[] arrayItems = new short[items.size()];
		for (int i = 0; i < items.size(); i++)
			arrayItems[i] = ((Short) items.elementAt(i)).shortValue();

		screens[6] = new MenuScreen(game, (short) 52, arrayItems, (short) 3, (short) 4, 0);

		game.updateLoading();
	}

	/**
	 * Items 2, 51 and 116 always come first; 4 is added only when languageProp is null, 142 only
	 * with tell-friend enabled and language "en", and 79 always last, giving four to six items.
	 */
	final void initSettingsScreen() {
		Vector items = new Vector();

		items.addElement(new Short((short) 2));
		items.addElement(new Short((short) 51));
		items.addElement(new Short((short) 116));

		if (game.languageProp == null)
			items.addElement(new Short((short) 4));

		if (game.tellFriendEnabled && game.settings.language != null && game.settings.language.equals("en"))
			items.addElement(new Short((short) 142));

		items.addElement(new Short((short) 79));

		short[] arrayItems = new short[items.size()];
		for (int i = 0; i < items.size(); i++) {
			arrayItems[i] = ((Short) items.elementAt(i)).shortValue();
		}

		screens[7] = new MenuScreen(game, (short) 55, arrayItems, (short) 3, (short) 4, 0);

		// The first three items never change position, so indices 0 to 2 can safely take the
		// two-choice sub-labels 57 and 56, with value 1 for on.
		screens[7].subItemIds[0] = new short[] { 57, 56 };
		screens[7].values[0] = game.settings.soundOn ? 1 : 0; // SOUND

		screens[7].subItemIds[1] = new short[] { 57, 56 };
		screens[7].values[1] = game.settings.vibrationOn ? 1 : 0; // MUSIC

		screens[7].subItemIds[2] = new short[] { 57, 56 };
		screens[7].values[2] = (!game.settings.hintsOff) ? 1 : 0; // HINTS
	}

	final void initMainMenu() {
		// Soft-right label is 1 when subState is 4, otherwise 4.
		int softRight = (game.subState == 4) ? 1 : 4;

		Vector<Short> items = new Vector<Short>();
		items.addElement(Short.valueOf((short) 44));
		if (game.settings.campaignCompleted)
			items.addElement(Short.valueOf((short) 46));

		if (!game.isBoss)
			items.addElement(Short.valueOf((short) 175));

		short[] arrayItems = new short[items.size()];

		for (int index = 0; index < arrayItems.length; index++) {
			arrayItems[index] = items.elementAt(index).shortValue();
		}

		screens[0] = new MenuScreen(game, (short) 75,
				arrayItems, (short) 3, (short) softRight, 0);
		screens[0].mode = 22;
	}

	final void initPauseMenu() {
		Vector items = new Vector();
		// Item 11 appears only for a subState that is non-negative and not 4.
		if (game.subState != 4 && game.subState >= 0) {
			items.addElement(new Short((short) 11));
		}

		items.addElement(new Short((short) 73));
		items.addElement(new Short((short) 55));
		items.addElement(new Short((short) 125));
		items.addElement(new Short((short) 52));
		items.addElement(new Short((short) 53));
		// Item 88 needs countC above zero plus either vibrateOn or fullscreen; item 10 is always
		// last.
		if ((game.vibrateOn || game.fullscreen) && game.countC > 0) {
			items.addElement(new Short((short) 88));
		}

		items.addElement(new Short((short) 10));

		short[] arrayItems = new short[items.size()];
		for (int i = 0; i < items.size(); i++) {
			arrayItems[i] = ((Short) items.elementAt(i)).shortValue();
		}

		screens[5] = new MenuScreen(game, (short) 74, arrayItems, (short) 3, (short) 4, 0);
	}

	/**
	 * With skipHistory true the screen is shown but not recorded, so goBack returns to the last
	 * recorded screen instead.
	 */
	final void showScreen(MenuScreen newScreen, boolean skipHistory) {
		if (currentScreen != null) {
			// The old screen's images are released before the new screen's are loaded.
			currentScreen.releaseImages();
		}
		currentScreen = newScreen;

		if (!skipHistory)
			screenHistory.addElement(currentScreen);

		currentScreen.loadImages();
		newScreen.selectedIndex = 0;
		// Resets selection to the first item and menuType to -1; the int overload then sets
		// menuType to the slot index.
		newScreen.menuType = -1;
	}

	final void showScreen(int menuType, boolean skipHistory) {
		showScreen(screens[menuType], skipHistory);
		currentScreen.menuType = menuType;
	}

	final void gotoScreen(int screenNumber) {
		// Starts shadeMotion toward 100 from the current clock, then clears history so the new
		// screen becomes its only entry.
		game.shadeMotion.animateTo(100, 0, 0L, GameScreen2.clockNow);
		screenHistory.removeAllElements();

		showScreen(screenNumber, false);

		currentScreen.menuType = screenNumber;
		// State is moved to 4 unless it is 0.
		if (game.state != 0) {
			game.state = 4;
		}
	}

	/**
	 * With history [A, B] and B current, B is removed and A shown; if current C was shown without
	 * history, B is shown. With one entry it switches only when current differs; empty history
	 * does nothing.
	 */
	final void goBack() {
		if (screenHistory.size() > 1) {
			// remove last one, if it's current
			if (currentScreen.equals((MenuScreen) screenHistory.lastElement()))
				screenHistory.removeElementAt(screenHistory.size() - 1);

			currentScreen.releaseImages();
			currentScreen = (MenuScreen) screenHistory.lastElement();

			// Screens of kind 8 refill their page instead of reloading images.
			if (currentScreen.kind == 8) {
				currentScreen.fillPage();
			} else {
				currentScreen.loadImages();
			}
		} else if (screenHistory.size() == 1 && !currentScreen.equals((MenuScreen) screenHistory.lastElement())) {
			currentScreen.releaseImages();
			currentScreen = (MenuScreen) screenHistory.lastElement();

			if (currentScreen.kind == 8) {
				currentScreen.fillPage();
			} else {
				currentScreen.loadImages();
			}
		}
	}
}
