/*
 * Routes menu commands and key presses from the current menu screen to the game object, and runs
 * the side effects of entering and leaving game states, plus a loading progress bar. handleAction
 * decodes a key bitmask: it first lets navigation bits scroll, page or move the selection on
 * navigator.currentScreen, then treats confirm bits and back bits by screen type, often ending in
 * handleCommand with the selected item id. handleCommand turns an item id into a screen switch, a
 * new MenuScreen dialog, a mode start, a language reload or a platform request. changeState and
 * leaveState load and drop per-state images, sounds and sprites, and loadImages must run before
 * paintProgress because it sets the bar geometry and images that paintProgress draws.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Several Tickable hooks here have empty bodies, so calling them on this class does nothing.
 */
class CommandHandler implements Tickable
{

	/**
	 * navigator and soundQueue are read from gameScreen here, so its gameState and soundQueue must
	 * already be set; hints starts with two null rows.
	 */
	CommandHandler(GameScreen2 gameScreen){
		hints = new short[2][];
		paused = false;
		game = gameScreen;
		navigator = game.gameState;
		soundQueue = game.soundQueue;
		pending = new Vector();

	}

	 short[][] hints;
	 int endScreen;
	 int firstScreen;

	SoundQueue soundQueue;
	SceneManager navigator;
	int barWidth;
	int barLeft;
	int barRight;
	int iconsWidth;
	 Vector pending;
	Image leftCap;
	Image rightCap;
	Image glowImage;
	Image fullIconImage;
	Image emptyIconImage;
	SpriteSheet bar;
	SpriteSheet sprite;
	GameScreen2 game;
	int counter;
	
	boolean paused;
	
	/**
	 * Empty here, yet handleCommand still calls it after the unload path in case 289.
	 */
	void update() {
	}

	void paintBackground(Graphics graphics) {}

	void paintForeground(Graphics graphics) {}

	void paintOverlay(Graphics graphics) {}

	void paintHud(Graphics graphics) {}

	/**
	 * The guard checks the current screen's selection rather than itemId, so a command passed in
	 * from a dialog's mode is dropped when that screen's selectedIndex lies past its item list.
	 */
	void handleCommand(int itemId)
	{
		if(navigator.currentScreen.selectedIndex >= navigator.currentScreen.itemIds.length) return;
		switch(itemId) {
			case 4:
				navigator.showScreen(17, false);
				break;

			case 5:
			case 6:
			case 7:
			case 8:
			// A right soft key of 6 marks the plain language pick; otherwise strings are reloaded
			// behind loading screen 16 and the settings screen is rebuilt in the new language.
			case 9: // = set language
				if(game.gameState.currentScreen.rightSoftKey == 6) {
						game.setLanguage((short) itemId);
				} else {
					// loadMode is saved here and restored at the end, so the temporary value 6 set
					// for subState 3 only lasts while the settings screen is rebuilt.
					int lastLoadMode = game.loadMode;
					game.startLoading(16);
					game.setLanguage((short) itemId);
					game.finishLoading();
					if(game.subState == 3) {
						game.loadMode = 6;
						game.subState = 3;
					}
					navigator.initSettingsScreen();
					// Two goBack calls drop the language list and its parent before settings
					// screen 7 is shown again.
					game.gameState.goBack();
					game.gameState.goBack();
					game.gameState.showScreen(7, false);
					game.gameState.currentScreen.leftSoftKey = 6;
					game.loadMode = lastLoadMode;
				}
				
				break;

			case 10:
				navigator.showScreen(1, false);
				break;

			case 11:
				game.resumeGame();
				break;

			case 44: // ','
				// The action depends on the menu: type 11 shows cached screen 12 or a new 125/156
				// dialog, type 6 shows the 44/127 info dialog, and any other type starts mode 0.
				if(navigator.currentScreen.menuType == 11) {
					if(navigator.screens[12] != null) {
						navigator.showScreen(12, false);
						navigator.currentScreen.leftSoftKey = 6;
						navigator.currentScreen.rightSoftKey = 4;
					} else {
						navigator.showScreen(new MenuScreen(game, (short) 125, (short) 156, (short) 6, (short) 4, 2), false);
					}
				} else if(navigator.currentScreen.menuType == 6) {
					navigator.showScreen(new MenuScreen(game, (short) 44, (short) 127, (short) 6, (short) 4, 2), false);
				} else {
					if(game.subState == 0 || game.subState == 3) {
						game.gameMode = 0;
						navigator.screens[3]
								.setTitle(game.strings[44]);
						navigator.showScreen(3, false);
					} else {
						// With 15 or more entries in bulletList, screen 21 is shown instead and
						// the mode does not start.
						if(game.bulletList.size() >= 15) {
							navigator.showScreen(21, false);
							break;
						}
						// editorDue picks state 3 instead of state 0 before the pause menu is
						// built and mode 0 starts.
						if(game.settings.editorDue)
							game.setState(3);
						else
							game.setState(0);
						game.gameState.initPauseMenu();
						game.startMode(0);
					}
				}
				break;

			case 46: // '.'
				if(navigator.currentScreen.menuType == 11) {
					if(navigator.screens[13] != null) {
						navigator.showScreen(13, false);
						navigator.currentScreen.leftSoftKey = 6;
						navigator.currentScreen.rightSoftKey = 4;
					} else {
						navigator.showScreen(new MenuScreen(game, (short) 125, (short) 156, (short) 6, (short) 4, 2), false);
					}
				} else if(navigator.currentScreen.menuType == 6) {
					navigator.showScreen(new MenuScreen(game, (short) 46, (short) 128, (short) 6, (short) 4, 2), false);
				} else if(game.subState == 1) {
					game.gameMode = 1;
					navigator.screens[3].setTitle(game.strings[46]);
					navigator.showScreen(3, false);
				} else {
					game.setState(1);
					game.startMode(1);
				}
				break;

			case 48: // '0'
				game.countDown();
				break;

			case 50: // '2'
				MenuScreen controlsScreen = new MenuScreen(game, (short) 50, (short) 129, (short) 6, (short) 4, 2);
				controlsScreen.setLabels(new String[] { "*", "#" });
				navigator.showScreen(controlsScreen, false);
				break;

			case 52:
				navigator.showScreen(6, false);
				break;

			case 53: // '5'
				navigator.showScreen(new MenuScreen(game, (short) 53, (short) 54, (short) 6, (short) 4, 2), false);
				break;

			// Settings are copied into screen 7 as 0/1 values; hintsOff is inverted, so 1 means
			// hints are shown.
			case 55:
				int values[] = navigator.screens[7].values;

				navigator.screens[7].leftSoftKey = 6;

				values[0] = game.settings.soundOn ? 1 : 0;

				values[1] = game.settings.vibrationOn ? 1 : 0;

				values[2] = game.settings.hintsOff ? 0 : 1;

				navigator.showScreen(7, false);
				break;

			case 73: // 'I'
				navigator.showScreen(0, false);
				break;

			case 79:
				navigator.showScreen(2, false);
				break;

			case 88: // 'X'
				navigator.showScreen(14, false);
				navigator.currentScreen.updateSoftKeys();
				break;

			case 125:
				navigator.showScreen(11, false);
				break;

			case 126: // '~'
				navigator.showScreen(new MenuScreen(game, (short) 126, (short) 130, (short) 6, (short) 4, 2), false);
				break;

			case 142:
				new ContextHolder(game);
				break;

			case 145:
				// With vibrateOn, column 0 of the row selected on screen 14 is passed to
				// platformRequest; on failure the exception text replaces string 157 and dialog
				// 88/157 is shown, and game.countDown runs only on success.
				if(game.vibrateOn)
				{
					boolean flag1 = true;
					try
					{
						((MIDlet)game.spore).platformRequest(game.gridText[navigator.screens[14].selectedIndex][0]);
					}
					catch(Exception exception1)
					{
						flag1 = false;
						if(exception1.getMessage() != null)
							game.strings[157] = exception1.getMessage();
						MenuScreen _tmp12 = new MenuScreen(game, (short) 88, (short) 157, (short) 6, (short) 4, 2);

						navigator.showScreen(_tmp12, false);
					}
					if(flag1)
						game.countDown();
				} else
				{
					MenuScreen _tmp13 = new MenuScreen(game, (short) 88, (short) 89, (short) 6, (short) 4, 2);

					navigator.showScreen(_tmp13, false);
				}
				break;

			case 175:
				// When a game is loaded outside menu type 6, a 288/289 dialog asks first; its item
				// 289 comes back into this switch, and otherwise control falls through to case 289
				// directly.
				if(navigator.currentScreen.menuType != 6 && game.loaded) {
					navigator.showScreen(new MenuScreen(game, (short) 288, (short) 289, (short) 3, (short) 2, 2), false);
					break;
				}
				// falls through

			case 289:
				if(navigator.currentScreen.menuType == 6) {
					if(game.chatMode) {
						navigator.showScreen(new MenuScreen(game, (short) 175, (short) 186, (short) 6, (short) 4, 2), false);
					} else {
						MenuScreen battleScreen;
						(battleScreen = new MenuScreen(game, (short) 175, (short) 187, (short) 6, (short) 4, 2)).setTitle(game.caption);
						navigator.showScreen(battleScreen, false);
					}
				} else {
					// Unload: the loaded flag is cleared, sprites are emptied and the default
					// spore is selected again before the pause menu is rebuilt.
					game.loaded = false;
					game.sprites.removeAllElements();
					game.selectDefaultSpore();
					if(game.subState != 2)
					{
						game.setState(2);
						navigator.initPauseMenu();
					} else
					{
						// subState is set to 4 only while initPauseMenu and gotoScreen(0) run, so
						// the menu is built for that state; it is then put back to 2.
						game.subState = 4;
						navigator.initPauseMenu();
						navigator.gotoScreen(0);
						game.subState = 2;
						update();
					}
				}
				break;

			case 178: // '\262'
				MenuScreen infoScreen;
				(infoScreen = new MenuScreen(game, (short) 178, (short) 187, (short) 6, (short) 4, 2)).setTitle(game.caption);
				navigator.showScreen(infoScreen, false);

				break;

			default:
				// Item ids 148 + 3*i for i below countC open column focusIndex of screen 14's
				// selected row; for example with countC 3 the ids are 148, 151 and 154, and 151
				// matches i = 1. Any other id does nothing.
				for(int i = 0; i < game.countC; i++)
				{
					if(itemId != 148 + 3 * i)
						continue;
					if(game.vibrateOn)
					{
						boolean flag = true;
						try
						{
							((MIDlet)game.spore).platformRequest(game.gridText[navigator.screens[14].selectedIndex][navigator.screens[14].focusIndex]);
						}
						catch(Exception exception)
						{
							flag = false;
							if(exception.getMessage() != null)
								game.strings[157] = game.strings[157] + " " + exception.getMessage() + game.strings[89];
							MenuScreen _tmp10 = new MenuScreen(game, (short) 88, (short) 157, (short) 6, (short) 4, 2);

							navigator.showScreen(_tmp10, false);
						}
						if(flag)
							game.countDown();
					} else
					{
						MenuScreen _tmp11 = new MenuScreen(game, (short) 88, (short) 89, (short) 6, (short) 4, 2);

						navigator.showScreen(_tmp11, false);
					}
				}
				break;

		}
	}

	void handleKey(int key, int keyMask)
	{
	}

	void reset()
	{
	}

	void handleAction(int keys, int screenType)
	{
		// break handled skips the rest of the navigation code and goes on to the confirm and back
		// handling below.
		handled:
		{
			// Kind 6 screens in mode 2 and kind 9 screens get the raw keys; when bit 0x40 is set
			// the method returns, so no back action follows.
			if(navigator.currentScreen.kind == 6 && navigator.currentScreen.mode == 2 || navigator.currentScreen.kind == 9)
			{
				if(keys != 0)
				{
					navigator.currentScreen.handleKey(keys);
					if((keys & 0x40) != 0)
						return;
				}
			} else
			if(keys != 0)
			{
				MenuScreen menu = navigator.currentScreen;
				// Kinds 0 and 8 break out of this block to the vertical selection code; kinds 1
				// and 10 go on to the left/right code that follows the switch.
				vertical:
				{
					switch(menu.kind)
					{
					case 0: // '\0'
						break vertical;

					case 1: // '\001'
						break;

					case 2: // '\002'
					case 3: // '\003'
					case 4: // '\004'
					case 7: // '\007'
						// Text kinds only scroll, clamped to 0..maxScroll, and never change the
						// selection.
						if((keys & 0x202) != 0)
						{
							if(--menu.scroll < 0)
								menu.scroll = 0;
							break handled;
						}
						if((keys & 0x8004) != 0 && ++menu.scroll > menu.maxScroll)
							menu.scroll = menu.maxScroll;
						break handled;

					case 8: // '\b'
						// Pages hold 7 entries and are grouped 4 to a block at pageBase; in chat
						// mode, stepping back from page 0 loads the previous block through
						// pager.scrollTo instead of fillPage, e.g. pageBase 4 becomes 0 with page
						// 3 and combo 0.
						if((keys & 0x808) != 0)
						{
							if(menu.mode != 3 && menu.mode != 11)
							{
								if(menu.page > 0)
								{
									menu.page--;
									menu.fillPage();
								} else
								if(menu.pageBase > 0 && menu.gameState.chatMode)
								{
									menu.page = 3;
									menu.pageBase -= 4;
									menu.gameState.combo = menu.pageBase * 7;
									menu.gameState.pager.scrollTo(menu.extraOffset);
								}
							} else
							if(menu.page > 0)
							{
								menu.page--;
								menu.fillPage();
							} else
							if(menu.pageBase > 0)
							{
								menu.page = 3;
								menu.pageBase -= 4;
								menu.fillPage();
							}
						} else
						if((keys & 0x2010) != 0)
							if(menu.mode != 3 && menu.mode != 11)
							{
								// (totalEntries - 1) / 7 is the last page index, e.g. 28 entries
								// give 3; only a full block of 28 in chat mode moves on to the
								// next block, while pageBase + page stays below 998.
								if(menu.page < (menu.totalEntries - 1) / 7)
								{
									menu.page++;
									menu.fillPage();
								} else
								if(menu.totalEntries == 28 && menu.pageBase + menu.page < 998 && menu.gameState.chatMode)
								{
									menu.page = 0;
									menu.pageBase += 4;
									menu.gameState.combo = menu.pageBase * 7;
									menu.gameState.pager.scrollTo(menu.extraOffset);
								}
							} else
							if(menu.page + menu.pageBase < (menu.totalEntries - 1) / 7)
							{
								if(menu.page < 3)
								{
									menu.page++;
								} else
								{
									menu.page = 0;
									menu.pageBase += 4;
								}
								menu.fillPage();
							}
						break vertical;

					case 10: // '\n'
						// The two vertical bit groups toggle focusIndex between 0 and 1; it is
						// forced to 1 when column 0 is null, and to 0 when column 1 is null and
						// not fullscreen.
						if((keys & 0x8004) != 0 || (keys & 0x202) != 0)
						{
							menu.focusIndex = ++menu.focusIndex % 2;
							if(menu.gameState.gridText[menu.selectedIndex][0] == null)
							{
								menu.focusIndex = 1;
							} else
							if(menu.gameState.gridText[menu.selectedIndex][1] == null && !menu.gameState.fullscreen)
								menu.focusIndex = 0;
						}
						break;

					default:
						break handled;
					}
					// left and right switch between entries
					if((keys & 0x808) == 0 && (keys & 0x2010) == 0)
						break handled;
					if((keys & 0x808) != 0)
					{
						// Selection wraps both ways: -1 becomes total - 1, and moving forward uses
						// modulo, so with total 5 index 4 becomes 0.
						if(--menu.selectedIndex < 0)
							menu.selectedIndex = menu.total - 1;
						menu.ensureVisible();
					} else
					if((keys & 0x2010) != 0)
					{
						menu.selectedIndex = ++menu.selectedIndex % menu.total;
						menu.ensureVisible();
					}
					// The index is saved and written back after setHeaderImage, so the header
					// change for kind 10 keeps the chosen row.
					int j = menu.selectedIndex;
					if(menu.kind == 10 && menu.gameState.countC > 1)
					{
						menu.setHeaderImage(menu.images[menu.selectedIndex]);
						menu.selectedIndex = j;
						if(menu.gameState.gridText[menu.selectedIndex][0] == null)
						{
							menu.focusIndex = 1;
						} else
						{
							menu.focusIndex = 0;
						}
						menu.updateSoftKeys();
					}
					break handled;
				}
				// Only kinds 0 and 8 get here, and there the vertical bits move the selection with
				// the same wrap-around as above.
				if((keys & 0x202) != 0)
				{
					if(--menu.selectedIndex < 0)
						menu.selectedIndex = menu.total - 1;
					menu.ensureVisible();
				} else
				if((keys & 0x8004) != 0)
				{
					menu.selectedIndex = ++menu.selectedIndex % menu.total;
					menu.ensureVisible();
				} else
				if(((keys & 0x2010) != 0 || (keys & 0x808) != 0) && menu.kind == 0 && menu.subItemIds.length > menu.selectedIndex && menu.subItemIds[menu.selectedIndex] != null)
					switch(menu.itemIds[menu.selectedIndex])
					{
					case 2: // '\002'
						menu.gameState.settings.soundOn = !menu.gameState.settings.soundOn;
						if(menu.gameState.settings.soundOn)
						{
							// In subState 4, sound 27 is queued with a true flag and stopped again
							// when sound is turned off; otherwise sound 5 is queued with false.
							menu.soundQueue.queueSound(menu.gameState.subState == 4 ? 27 : 5, menu.gameState.subState == 4);
							menu.gameState.gameState.screens[7].values[0] = 1;
						} else
						{
							if(menu.gameState.subState == 4)
								menu.soundQueue.queueStop(27);
							menu.gameState.gameState.screens[7].values[0] = 0;
						}
						menu.gameState.settings.save();
						break;

					case 51: // '3'
						menu.gameState.settings.vibrationOn = !menu.gameState.settings.vibrationOn;
						menu.gameState.gameState.screens[7].values[1] = menu.gameState.settings.vibrationOn ? 1 : 0;
						menu.gameState.settings.save();
						if(menu.gameState.settings.vibrationOn)
							menu.gameState.display.vibrate(500);
						break;

					case 116: // 't'
						menu.gameState.settings.hintsOff = !menu.gameState.settings.hintsOff;
						menu.gameState.gameState.screens[7].values[2] = menu.gameState.settings.hintsOff ? 0 : 1;
						menu.gameState.settings.save();
						break;
					}
				// On menu type 7, rows 0 to 2 get left soft key 6 and any later row gets 3.
				if(menu.menuType == 7)
				{
					if(menu.selectedIndex != 0 && menu.selectedIndex != 1 && menu.selectedIndex != 2)
						menu.leftSoftKey = 3;
					else
						menu.leftSoftKey = 6;
				}
			}
		}
		// Confirm bits are tested before back bits, so a mask with both set is handled only as
		// confirm.
		if((keys & 0x20000) != 0 || (keys & 0x1020) != 0)
		{
			switch(screenType)
			{
			case 2: // '\002'
				// Screen type 2 wipes progress: stats, settings and game data are reset and saved
				// before state 4.
				game.settings.clearStats(2);
				game.settings.reset();
				game.reset(2);
				game.settings.save();
				game.setState(4);
				break;

			case 3: // '\003'
				// Screen type 3 restarts the current gameMode from scratch, clearing its level,
				// stats and scores, then saves and starts that mode.
				if(game.gameMode == 0)
				{
					game.settings.editorDue = false;
					game.settings.levelIndex = 0;
					if(game.subState == 0)
						((GameLevelScreen) this).frameImages = null;
					game.settings.firstEditorStage = 5;
					game.settings.clearStats(0);
					game.reset(0);
				} else
				if(game.gameMode == 1)
				{
					game.settings.level = 0;
					game.settings.healthLost = 0;
					game.settings.runScore = 0;
					game.settings.clearStats(1);
				}
				game.settings.save();
				game.setState(game.gameMode);
				game.startMode(game.gameMode);
				break;

			case 12: // '\f'
			case 13: // '\r'
				if(navigator.currentScreen.leftSoftKey == 5)
					game.setState(4);
				break;

			case 14: // '\016'
				if(navigator.currentScreen.leftSoftKey == 3)
				{
					int i;
					// Focus column 0 maps to id 145 and column 1 to 148 + 3*selectedIndex, e.g.
					// row 2 gives 154, the same ids that handleCommand decodes.
					if(navigator.currentScreen.focusIndex != 0)
						i = 148 + 3 * navigator.currentScreen.selectedIndex;
					else
						i = 145;
					if(game.gridText[navigator.currentScreen.selectedIndex][navigator.currentScreen.focusIndex] == null || !game.vibrateOn && game.fullscreen)
					{
						navigator.showScreen(16, false);
						break;
					}
					if(game.vibrateOn)
					{
						// The id is stored in screen 15's mode; confirming screen 15 then hands it
						// to handleCommand through case 15.
						navigator.screens[15].mode = i;
						navigator.showScreen(15, true);
					}
				}
				break;

			case 15: // '\017'
				handleCommand(navigator.currentScreen.mode);
				break;

			case 17: // '\021'
				// The selected language is applied and saved; if the screen still has right soft
				// key 6, the settings screen is rebuilt and screen 19 follows.
				handleCommand(navigator.currentScreen.itemIds[navigator.currentScreen.selectedIndex]);
				game.settings.save();
				if(navigator.currentScreen.rightSoftKey == 6)
				{
					navigator.initSettingsScreen();
					navigator.currentScreen.rightSoftKey = 4;
					navigator.gotoScreen(19);
				}
				break;

			case 19: // '\023'
				game.settings.soundOn = true;
				game.state = 2;
				game.resetTimers();
				break;

			default:
				handleCommand(navigator.currentScreen.itemIds[navigator.currentScreen.selectedIndex]);
				break;
			}
		} else
		if((keys & 0x40000) != 0 || (keys & 0x40) != 0)
		{
			switch(screenType)
			{
			case 0: // '\0'
				// Inside this branch a back bit is always set, so the first test is false and only
				// subState decides: 4 shows screen 5, anything else goes back.
				if((keys & 0x40) == 0 && (keys & 0x40000) == 0 || game.subState != 4)
					navigator.goBack();
				else
					navigator.showScreen(5, false);
				break;

			case 5: // '\005'
				System.out.println("game.mode = " + game.subState);
				// In subState 4, bit 0x40 opens screen 1 and bit 0x40000 goes back; in any other
				// subState the game resumes.
				if(game.subState == 4)
				{
					if((keys & 0x40) != 0)
					{
						navigator.showScreen(1, false);
						break;
					}
					navigator.goBack();
				} else
				{
					game.resumeGame();
				}
				break;

			case 12: // '\f'
			case 13: // '\r'
				if(navigator.currentScreen.rightSoftKey == 4)
					navigator.goBack();
				break;

			case 19: // '\023'
				game.state = 2;
				game.resetTimers();
				break;

			default:
				// Back is ignored on screens whose right soft key is 6.
				if(navigator.currentScreen.rightSoftKey != 6)
					navigator.goBack();
				break;
			}
		}
	}

	/**
	 * Grows by one pixel per paintProgress call up to the filled width, so the bar fills
	 * gradually; changeState(7) resets it to 0.
	 */
	private int shownWidth;
	
	/**
	 * For example, barWidth 100 and percent 40 give filledWidth 40, which shownWidth approaches
	 * one pixel per frame; a lower percent clamps it down at once. Frames 2 and 1 draw the empty
	 * track at full width, and frame 0 is clipped to shownWidth.
	 */
	final void paintProgress(Graphics graphics, int percent)
	{
		int filledWidth = barWidth * percent / 100;
		shownWidth++;
		if(shownWidth > filledWidth)
			shownWidth = filledWidth;
		graphics.setClip(barLeft, 0, barWidth, 220);
		for(int x = barLeft; x < barRight; x += bar.frameWidth)
		{
			bar.drawFrame(graphics, x, 2, 2,20);
			bar.drawFrame(graphics, x, 2, 1,20);
		}

		graphics.setClip(barLeft, 0, shownWidth, 220);
		for(int x = barLeft; x < barRight; x += bar.frameWidth) {
			bar.drawFrame(graphics, x, 2, 0,20);
		}

		graphics.setClip(0, 0, 176, 220);
		graphics.drawImage(rightCap, barRight, 2, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 176, 220);
		// Five icon slots are placed leftward from the right edge, each step one pixel narrower
		// than the icon so neighbours overlap, matching iconsWidth from loadImages.
		for(int icon = 0; icon < 5; icon++) {
			graphics.drawImage(emptyIconImage, 176 - (fullIconImage.getWidth() - 1) * icon - 3, rightCap.getHeight() >> 1, Graphics.VCENTER | Graphics.RIGHT);
		}
	}

	void onSlide(int param1) {
	}

	void onShow() {
	}

	void setPalette(int[] colours)
	{
	}

	/**
	 * Releases what the old state loaded or started, so the next state does not keep its images,
	 * effects or animations.
	 */
	void leaveState(int oldState) {
		switch(oldState) {
		case 12: // '\f'
			game.buttonImage = null;
			return;

		case 8: // '\b'
			game.animating = false;
			game.shadeMotion.animateTo(0, 0, 0L, GameScreen2.clockNow);
			return;

		case 4: // '\004'
			game.lastFrameTime = System.currentTimeMillis();
			navigator.currentScreen.releaseImages();
			game.images = null;
			game.topBarVisible = false;
			game.shadeMotion.animateTo(0, 0, 0L, GameScreen2.clockNow);
			return;

		case 11: // '\013'
			return;

		case 2: // '\002'
			game.logoImage = null;
			return;

		case 6: // '\006'
			// With bit 0x40 clear in targetX and set in the player's flags, maxSpeed is rescaled:
			// stats[0] = 256 gives 332 * 256 >> 8 = 332.
			if((game.targetX & 0x40) == 0 && (game.player.flags & 0x40) != 0)
				game.player.maxSpeed = 332 * game.player.stats[0] >> 8;
			game.effects.removeAllElements();
			game.lastFrameTime = System.currentTimeMillis();
			if (game.loadMode != 6)
			{
				// The campaign code is saved unless loadMode is 6.
				game.settings.campaignCode = game.encodeCode(game.player);
				game.settings.save();
			}
			break;

		case 7: // '\007'
			// Unless the new state is 4, the player is reset to its base size, speed 2 and no
			// target, and put back into the sprite list.
			if (game.state != 4)
			{
				game.player.size = game.levelTable[0][3];
				game.player.speed = 2;
				game.player.target = null;
				game.sprites.addElement(game.player);
				game.resetGameState();
			}
			break;

		case 3: // '\003'
			game.bgImage = null;
			return;

		case 10: // '\n'
			soundQueue.queueStop(24);
			return;
		}
	}

	void onHide() {
	}

	/**
	 * Builds a random level: for each of 38 actor types it spawns spawnCounts[type][18] actors at
	 * random positions with random headings from 0 to 255, updating the loading screen once per
	 * type.
	 */
	void initLevel()
	{
		game.clearResources();
		game.handleEvent(game.player, 0, 0);
		game.currentLevel = game.randomInt(18);
		game.loadLevel();
		game.sprites.removeAllElements();
		for(int type = 0; type < 38; type++)
		{
			int count = game.spawnCounts[type][18];
			for(int k = 0; k < count; k++)
			{
				Actor2 actor;
				(actor = new Actor2(game, type, game.randomInt(game.worldWidth), game.randomInt(game.worldHeight))).heading = actor.targetHeading = game.randomInt(256);
				actor.speed = actor.maxSpeed;
				game.sprites.addElement(actor);
			}
			game.updateLoading();
		}
		game.selectDefaultSpore();
		// Positions use 8 fractional bits, so subtracting 88 << 8 and 110 << 8 (half of a 176 by
		// 220 screen) centres the camera on the active sprite.
		game.camera.x = game.activeSprite.position.x - (88 << 8);
		game.camera.y = game.activeSprite.position.y - (110 << 8);
		game.animating = true;
		game.shadeMotion.x = 0;
	}

	void leaveMode(int nextMode) {
	}

	boolean isActive()
	{
		return true;
	}

	/**
	 * Decrements game.cursor; changeState(12) sets it to 0, and changeState(8) shows right soft
	 * key 2 when it is 0.
	 */
	void countDown()
	{
		game.cursor--;
	}

	void refresh()
	{
	}

	void changeState(int newState)
	{
		// painting is cleared before any per-state setup runs.
		game.painting = false;
		switch(newState) {
		case 7: // '\007'
			if(game.alert)
			{
				game.currentLevel = game.subState == 0 ? game.settings.levelIndex : game.settings.level;
				game.alert = false;
			}
			shownWidth = 0;
			// levelGroup cycles every three levels through six groups, e.g. level 20 gives 20 / 3
			// % 6 = 0.
			game.levelGroup = game.currentLevel / 3 % 6;
			// falls through
		case 0: // '\0'
			soundQueue.stopAll();
			return;
		case 2: // '\002'
			soundQueue.queueSound(27, true);
			game.logoImage = GameScreen2.loadImage(4);
			navigator.screens[19] = null;
			return;
		case 3: // '\003'
			game.bgImage = GameScreen2.loadImage(13);
			return;
		case 4: // '\004'
			if(navigator.currentScreen.menuType == 5)
				game.animating = false;
			return;
		case 8: // '\b'
			game.animating = true;
			game.shadeMotion.animateTo(100, 0, 0L, GameScreen2.clockNow);
			int rightSoftKey;
			// Outside subState 1, the soft key is 2 when cursor is 0 and 4 otherwise; in subState
			// 1 it is 6.
			if(game.subState != 1)
				rightSoftKey = game.cursor == 0 ? 2 : 4;
			else
				rightSoftKey = 6;
			navigator.currentScreen = new MenuScreen(game, (short) 5, (short) rightSoftKey);
			for(int i = 0; i < game.sprites.size(); i++)
			{
				((Actor2)game.sprites.elementAt(i)).active = true;
			}
			// falls through
		case 5: // '\005'
			// Case 8 falls through here, so the menu just built is replaced when game.state is 5.
			if(game.state == 5)
			{
				navigator.currentScreen = new MenuScreen(game, (short) 6, (short) 1);
				return;
			}
			return;
		case 10: // '\n'
			soundQueue.stopAll();
			soundQueue.queueSound(24, false);
			pending.removeAllElements();
			game.effects.removeAllElements();
			// The bonus phase lasts 5600 ms: a panel slides in from x = -176 over 6 steps, and
			// anchorD starts at 256 << 8 with 1400 and bonusDeadline - 1400 as its timing
			// arguments.
			game.bonusDeadline = GameScreen2.clockNow + 5600L;
			game.slideAnim = new Point(-176, 110);
			game.slideAnim.slideTo(0, 110, 6);
			game.anchorD.x = 256 << 8;
			game.anchorD.animateTo(0, 0, 1400L, game.bonusDeadline - 1400L);
			return;
		case 11: // '\013'
			soundQueue.stopAll();
			soundQueue.queueSound(23, false);
			game.shadeMotion.animateTo(256, 0, 3000L, GameScreen2.clockNow);
			return;
		case 12: // '\f'
			// cursor is zeroed and sprites are cleared before the player event and button image
			// load.
			game.cursor = 0;
			game.sprites.removeAllElements();
			game.handleEvent(game.player, 0, 0);
			game.buttonImage = GameScreen2.loadImage(78);
			game.clearFlags();
			soundQueue.queueSound(26, true);
			return;
		default:
			return;
		}
	}

	/**
	 * Must run before paintProgress. For example, an icon 11 wide gives iconsWidth 10 * 5 + 1 =
	 * 51; with caps 10 wide, barWidth = 176 - (51 + 10 + 10 + 4) = 101, barLeft 10 and barRight
	 * 111.
	 */
	final void loadImages(int[] colours)
	{
		sprite = new SpriteSheet(103, 4);
		sprite.repeat = 100;
		sprite.frame = game.currentLevel % 3;
		sprite.lastTime = 0L;
		rightCap = GameScreen2.loadImage(102);
		glowImage = GameScreen2.loadImage(26);
		leftCap = GameScreen2.loadTintedImage(1, colours);
		fullIconImage = GameScreen2.loadTintedImage(96, colours);
		emptyIconImage = GameScreen2.loadImage(97);
		bar = new SpriteSheet(101, 3, colours);
		iconsWidth = (fullIconImage.getWidth() - 1) * 5 + 1;
		barWidth = 176 - (iconsWidth + leftCap.getWidth() + rightCap.getWidth() + 4);
		barLeft = leftCap.getWidth();
		barRight = barLeft + barWidth;
	}
	
}
