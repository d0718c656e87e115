import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class CommandHandler implements Tickable
{

	CommandHandler(GameScreen2 param1){
		cells = new short[2][];
		paused = false;
		game = param1;
		navigator = game.gameState;
		screen = game.controller;
		pending = new Vector();

	}

	 short[][] cells;
	 int pointerX;
	 int settings;

	SoundQueue screen;
	SceneManager navigator;
	int barWidth;
	int barLeft;
	int barRight;
	int stepWidth;
	 Vector pending;
	Image leftCap;
	Image rightCap;
	Image trackImage;
	Image tickImage;
	Image markImage;
	SpriteSheet bar;
	SpriteSheet sprite;
	GameScreen2 game;
	int counter;
	
	boolean paused;
	
	void update() {
	}

	void paintBackground(Graphics param1) {}

	void paintForeground(Graphics param1) {}

	void paintOverlay(Graphics param1) {}

	void paintHud(Graphics param1) {}

	void handleCommand(int param1)
	{
		if(navigator.currentScreen.selectedIndex >= navigator.currentScreen.itemIds.length) return;
		switch(param1) {
			case 4:
				navigator.showScreen(17, false);
				break;

			case 5:
			case 6:
			case 7:
			case 8:
			case 9: // = set language
				if(game.gameState.currentScreen.rightSoftKey == 6) {
						game.setLanguage((short) param1);
				} else {
					int lastLoadMode = game.loadMode;
					game.startLoading(16);
					game.setLanguage((short) param1);
					game.finishLoading();
					if(game.subState == 3) {
						game.loadMode = 6;
						game.subState = 3;
					}
					navigator.initSettingsScreen();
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
				if(navigator.currentScreen.menuType == 11) {
					if(navigator.screens[12] != null) {
						navigator.showScreen(12, false);
						navigator.currentScreen.leftSoftKey = 6;
						navigator.currentScreen.rightSoftKey = 4;
					} else {
						MenuScreen _tmp18 = new MenuScreen(game, (short) 125, (short) 156, (short) 6, (short) 4, 2);
						navigator.showScreen(_tmp18, false);
					}
				} else if(navigator.currentScreen.menuType == 6) {
					MenuScreen _tmp19 = new MenuScreen(game, (short) 44, (short) 127, (short) 6, (short) 4, 2);
					navigator.showScreen(_tmp19, false);
				} else {
					if(game.subState == 0 || game.subState == 3) {
						game.level = 0;
						navigator.screens[3]
								.setTitle(game.strings[44]);
						navigator.showScreen(3, false);
					} else {
						if(game.bulletList.size() >= 15) {
							navigator.showScreen(21, false);
							break;
						}
						if(game.settings.needsName)
							game.setState(3);
						else
							game.setState(0);
						game.gameState.initHud();
						game.loadLevel(0);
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
						MenuScreen _tmp17 = new MenuScreen(game, (short) 125, (short) 156, (short) 6, (short) 4, 2);
						navigator.showScreen(_tmp17, false);
					}
				} else if(navigator.currentScreen.menuType == 6) {
					navigator.showScreen(new MenuScreen(game, (short) 46, (short) 128, (short) 6, (short) 4, 2), false);
				} else if(game.subState == 1) {
					game.level = 1;
					navigator.screens[3].setTitle(game.strings[46]);
					navigator.showScreen(3, false);
				} else {
					game.setState(1);
					game.loadLevel(1);
				}
				break;

			case 48: // '0'
				game.countDown();
				break;

			case 50: // '2'
				MenuScreen _tmp14 = new MenuScreen(game, (short) 50, (short) 129, (short) 6, (short) 4, 2);
				_tmp14.setLabels(new String[] { "*", "#" });
				navigator.showScreen(_tmp14, false);
				break;

			case 52:
				navigator.showScreen(6, false);
				break;

			case 53: // '5'
				MenuScreen _tmp16 = new MenuScreen(game, (short) 53, (short) 54, (short) 6, (short) 4, 2);
				navigator.showScreen(_tmp16, false);
				break;

			case 55:
				int values[] = navigator.screens[7].values;

				navigator.screens[7].leftSoftKey = 6;

				values[0] = game.settings.soundOn ? 1 : 0;

				values[1] = game.settings.vibrationOn ? 1 : 0;

				values[2] = game.settings.hintsEnabled ? 0 : 1;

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
				MenuScreen _tmp15 = new MenuScreen(game, (short) 126, (short) 130, (short) 6, (short) 4, 2);
				navigator.showScreen(_tmp15, false);
				break;

			case 142:
				new ContextHolder(game);
				break;

			case 145:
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
				if(navigator.currentScreen.menuType != 6 && game.loaded) {
					MenuScreen _tmp6 = new MenuScreen(game, (short) 288, (short) 289, (short) 3, (short) 2, 2);
					navigator.showScreen(_tmp6, false);
					break;
				}
				// falls through

			case 289:
				if(navigator.currentScreen.menuType == 6) {
					if(game.chatMode) {
						MenuScreen _tmp7 = new MenuScreen(game, (short) 175, (short) 186, (short) 6, (short) 4, 2);
						navigator.showScreen(_tmp7, false);
					} else {
						MenuScreen _tmp8;
						(_tmp8 = new MenuScreen(game, (short) 175, (short) 187, (short) 6, (short) 4, 2)).setTitle(game.caption);
						navigator.showScreen(_tmp8, false);
					}
				} else {
					game.loaded = false;
					game.sprites.removeAllElements();
					game.selectDefaultSpore();
					if(game.subState != 2)
					{
						game.setState(2);
						navigator.initHud();
					} else
					{
						game.subState = 4;
						navigator.initHud();
						navigator.gotoScreen(0);
						game.subState = 2;
						update();
					}
				}
				break;

			case 178: // '\262'
				MenuScreen _tmp9;
				(_tmp9 = new MenuScreen(game, (short) 178, (short) 187, (short) 6, (short) 4, 2)).setTitle(game.caption);
				navigator.showScreen(_tmp9, false);

				break;

			default:
				for(int i = 0; i < game.countC; i++)
				{
					if(param1 != 148 + 3 * i)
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

	void handleKey(int param1, int param2)
	{
	}

	void reset()
	{
	}

	void handleAction(int param1, int param2)
	{
		handled:
		{
			if(navigator.currentScreen.kind == 6 && navigator.currentScreen.mode == 2 || navigator.currentScreen.kind == 9)
			{
				if(param1 != 0)
				{
					navigator.currentScreen.handleKey(param1);
					if((param1 & 0x40) != 0)
						return;
				}
			} else
			if(param1 != 0)
			{
				MenuScreen _tmp = navigator.currentScreen;
				vertical:
				{
					switch(_tmp.kind)
					{
					case 0: // '\0'
						break vertical;

					case 1: // '\001'
						break;

					case 2: // '\002'
					case 3: // '\003'
					case 4: // '\004'
					case 7: // '\007'
						if((param1 & 0x202) != 0)
						{
							if(--_tmp.scroll < 0)
								_tmp.scroll = 0;
							break handled;
						}
						if((param1 & 0x8004) != 0 && ++_tmp.scroll > _tmp.maxScroll)
							_tmp.scroll = _tmp.maxScroll;
						break handled;

					case 8: // '\b'
						if((param1 & 0x808) != 0)
						{
							if(_tmp.mode != 3 && _tmp.mode != 11)
							{
								if(_tmp.page > 0)
								{
									_tmp.page--;
									_tmp.fillPage();
								} else
								if(_tmp.pageBase > 0 && _tmp.gameState.chatMode)
								{
									_tmp.page = 3;
									_tmp.pageBase -= 4;
									_tmp.gameState.combo = _tmp.pageBase * 7;
									_tmp.gameState.pager.scrollTo(_tmp.extraOffset);
								}
							} else
							if(_tmp.page > 0)
							{
								_tmp.page--;
								_tmp.fillPage();
							} else
							if(_tmp.pageBase > 0)
							{
								_tmp.page = 3;
								_tmp.pageBase -= 4;
								_tmp.fillPage();
							}
						} else
						if((param1 & 0x2010) != 0)
							if(_tmp.mode != 3 && _tmp.mode != 11)
							{
								if(_tmp.page < (_tmp.totalEntries - 1) / 7)
								{
									_tmp.page++;
									_tmp.fillPage();
								} else
								if(_tmp.totalEntries == 28 && _tmp.pageBase + _tmp.page < 998 && _tmp.gameState.chatMode)
								{
									_tmp.page = 0;
									_tmp.pageBase += 4;
									_tmp.gameState.combo = _tmp.pageBase * 7;
									_tmp.gameState.pager.scrollTo(_tmp.extraOffset);
								}
							} else
							if(_tmp.page + _tmp.pageBase < (_tmp.totalEntries - 1) / 7)
							{
								if(_tmp.page < 3)
								{
									_tmp.page++;
								} else
								{
									_tmp.page = 0;
									_tmp.pageBase += 4;
								}
								_tmp.fillPage();
							}
						break vertical;

					case 10: // '\n'
						if((param1 & 0x8004) != 0 || (param1 & 0x202) != 0)
						{
							_tmp.focusIndex = ++_tmp.focusIndex % 2;
							if(_tmp.gameState.gridText[_tmp.selectedIndex][0] == null)
							{
								_tmp.focusIndex = 1;
							} else
							if(_tmp.gameState.gridText[_tmp.selectedIndex][1] == null && !_tmp.gameState.fullscreen)
								_tmp.focusIndex = 0;
						}
						break;

					default:
						break handled;
					}
					// left and right switch between entries
					if((param1 & 0x808) == 0 && (param1 & 0x2010) == 0)
						break handled;
					if((param1 & 0x808) != 0)
					{
						if(--_tmp.selectedIndex < 0)
							_tmp.selectedIndex = _tmp.total - 1;
						_tmp.ensureVisible();
					} else
					if((param1 & 0x2010) != 0)
					{
						_tmp.selectedIndex = ++_tmp.selectedIndex % _tmp.total;
						_tmp.ensureVisible();
					}
					int j = _tmp.selectedIndex;
					if(_tmp.kind == 10 && _tmp.gameState.countC > 1)
					{
						_tmp.setHeaderImage(_tmp.images[_tmp.selectedIndex]);
						_tmp.selectedIndex = j;
						if(_tmp.gameState.gridText[_tmp.selectedIndex][0] == null)
						{
							_tmp.focusIndex = 1;
						} else
						{
							_tmp.focusIndex = 0;
						}
						_tmp.updateSoftKeys();
					}
					break handled;
				}
				if((param1 & 0x202) != 0)
				{
					if(--_tmp.selectedIndex < 0)
						_tmp.selectedIndex = _tmp.total - 1;
					_tmp.ensureVisible();
				} else
				if((param1 & 0x8004) != 0)
				{
					_tmp.selectedIndex = ++_tmp.selectedIndex % _tmp.total;
					_tmp.ensureVisible();
				} else
				if(((param1 & 0x2010) != 0 || (param1 & 0x808) != 0) && _tmp.kind == 0 && _tmp.subItemIds.length > _tmp.selectedIndex && _tmp.subItemIds[_tmp.selectedIndex] != null)
					switch(_tmp.itemIds[_tmp.selectedIndex])
					{
					case 2: // '\002'
						_tmp.gameState.settings.soundOn = !_tmp.gameState.settings.soundOn;
						if(_tmp.gameState.settings.soundOn)
						{
							_tmp.eventQueue.queueSound(_tmp.gameState.subState == 4 ? 27 : 5, _tmp.gameState.subState == 4);
							_tmp.gameState.gameState.screens[7].values[0] = 1;
						} else
						{
							if(_tmp.gameState.subState == 4)
								_tmp.eventQueue.queueStop(27);
							_tmp.gameState.gameState.screens[7].values[0] = 0;
						}
						_tmp.gameState.settings.save();
						break;

					case 51: // '3'
						_tmp.gameState.settings.vibrationOn = !_tmp.gameState.settings.vibrationOn;
						_tmp.gameState.gameState.screens[7].values[1] = _tmp.gameState.settings.vibrationOn ? 1 : 0;
						_tmp.gameState.settings.save();
						if(_tmp.gameState.settings.vibrationOn)
							_tmp.gameState.display.vibrate(500);
						break;

					case 116: // 't'
						_tmp.gameState.settings.hintsEnabled = !_tmp.gameState.settings.hintsEnabled;
						_tmp.gameState.gameState.screens[7].values[2] = _tmp.gameState.settings.hintsEnabled ? 0 : 1;
						_tmp.gameState.settings.save();
						break;
					}
				if(_tmp.menuType == 7)
				{
					if(_tmp.selectedIndex != 0 && _tmp.selectedIndex != 1 && _tmp.selectedIndex != 2)
						_tmp.leftSoftKey = 3;
					else
						_tmp.leftSoftKey = 6;
				}
			}
		}
		if((param1 & 0x20000) != 0 || (param1 & 0x1020) != 0)
		{
			switch(param2)
			{
			case 2: // '\002'
				GameScreen2 _tmp1;
				(_tmp1 = game).settings.setSlot(2);
				_tmp1.settings.reset();
				_tmp1.reset(2);
				_tmp1.settings.save();
				_tmp1.setState(4);
				break;

			case 3: // '\003'
				if(game.level == 0)
				{
					game.settings.needsName = false;
					game.settings.levelIndex = 0;
					if(game.subState == 0)
						((GameLevelScreen) this).frameImages = null;
					game.settings.menuMode = 5;
					game.settings.setSlot(0);
					game.reset(0);
				} else
				if(game.level == 1)
				{
					game.settings.level = 0;
					game.settings.timeLeft = 0;
					game.settings.bestScore = 0;
					game.settings.setSlot(1);
				}
				game.settings.save();
				game.setState(game.level);
				game.loadLevel(game.level);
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
						navigator.screens[15].mode = i;
						navigator.showScreen(15, true);
					}
				}
				break;

			case 15: // '\017'
				handleCommand(navigator.currentScreen.mode);
				break;

			case 17: // '\021'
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
		if((param1 & 0x40000) != 0 || (param1 & 0x40) != 0)
		{
			switch(param2)
			{
			case 0: // '\0'
				if((param1 & 0x40) == 0 && (param1 & 0x40000) == 0 || game.subState != 4)
					navigator.goBack();
				else
					navigator.showScreen(5, false);
				break;

			case 5: // '\005'
				System.out.println("game.mode = " + game.subState);
				if(game.subState == 4)
				{
					if((param1 & 0x40) != 0)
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
				if(navigator.currentScreen.rightSoftKey != 6)
					navigator.goBack();
				break;
			}
		}
	}

	private int frameCounter;
	
	final void paintProgress(Graphics param1, int param2)
	{
		int i = barWidth * param2 / 100;
		frameCounter++;
		if(frameCounter > i)
			frameCounter = i;
		param1.setClip(barLeft, 0, barWidth, 220);
		for(int j = barLeft; j < barRight; j += bar.frameWidth)
		{
			bar.drawFrame(param1, j, 2, 2,20);
			bar.drawFrame(param1, j, 2, 1,20);
		}

		param1.setClip(barLeft, 0, frameCounter, 220);
		for(int k = barLeft; k < barRight; k += bar.frameWidth) {
			bar.drawFrame(param1, k, 2, 0,20);
		}

		param1.setClip(0, 0, 176, 220);
		param1.drawImage(rightCap, barRight, 2, 20);
		param1.setClip(0, 0, 176, 220);
		for(int l = 0; l < 5; l++) {
			param1.drawImage(markImage, 176 - (tickImage.getWidth() - 1) * l - 3, rightCap.getHeight() >> 1, 10);
		}
	}

	void onSlide(int param1) {
	}

	void onShow() {
	}

	void setPalette(int[] param1)
	{
	}

	void handleEvent(int param1) {
		switch(param1) {
		case 12: // '\f'
			game.buttonImage = null;
			return;

		case 8: // '\b'
			game.animating = false;
			game.anchorC.animateTo(0, 0, 0L, GameScreen2.clockNow);
			return;

		case 4: // '\004'
			game.lastFrameTime = System.currentTimeMillis();
			navigator.currentScreen.releaseImages();
			game.images = null;
			game.topBarVisible = false;
			game.anchorC.animateTo(0, 0, 0L, GameScreen2.clockNow);
			return;

		case 11: // '\013'
			return;

		case 2: // '\002'
			game.logoImage = null;
			return;

		case 6: // '\006'
			if((game.targetX & 0x40) == 0 && (game.player.flags & 0x40) != 0)
				game.player.maxSpeed = 332 * game.player.stats[0] >> 8;
			game.effects.removeAllElements();
			game.lastFrameTime = System.currentTimeMillis();
			if (game.loadMode != 6)
			{
				game.settings.backupCode = game.encodeCode(game.player);
				game.settings.save();
			}
			break;

		case 7: // '\007'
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
			screen.queueStop(24);
			return;
		}
	}

	void onHide() {
	}

	void initLevel()
	{
		game.clearResources();
		game.handleEvent(game.player, 0, 0);
		game.frame2 = game.randomInt(18);
		game.loadLevel();
		game.sprites.removeAllElements();
		for(int i = 0; i < 38; i++)
		{
			int j = game.byteTable[i][18];
			for(int k = 0; k < j; k++)
			{
				Actor2 g2;
				(g2 = new Actor2(game, i, game.randomInt(game.indexE), game.randomInt(game.indexD))).heading = g2.targetHeading = game.randomInt(256);
				g2.speed = g2.maxSpeed;
				game.sprites.addElement(g2);
			}
			game.updateLoading();
		}
		game.selectDefaultSpore();
		game.camera.x = game.activeSprite.position.x - (88 << 8);
		game.camera.y = game.activeSprite.position.y - (110 << 8);
		game.animating = true;
		game.anchorC.x = 0;
	}

	void onTimer(int param1) {
	}

	boolean isActive()
	{
		return true;
	}

	void countDown()
	{
		game.cursor--;
	}

	void refresh()
	{
	}

	void changeState(int param1)
	{
		game.paused2 = false;
		switch(param1) {
		case 7: // '\007'
			if(game.alert)
			{
				game.frame2 = game.subState == 0 ? game.settings.levelIndex : game.settings.level;
				game.alert = false;
			}
			frameCounter = 0;
			game.menuIndex = game.frame2 / 3 % 6;
			// falls through
		case 0: // '\0'
			screen.stopAll();
			return;
		case 2: // '\002'
			screen.queueSound(27, true);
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
			game.anchorC.animateTo(100, 0, 0L, GameScreen2.clockNow);
			int _tmp;
			if(game.subState != 1)
				_tmp = game.cursor == 0 ? 2 : 4;
			else
				_tmp = 6;
			navigator.currentScreen = new MenuScreen(game, (short) 5, (short) _tmp);
			for(int i = 0; i < game.sprites.size(); i++)
			{
				Actor2 g;
				(g = (Actor2)game.sprites.elementAt(i)).active = true;
			}
			// falls through
		case 5: // '\005'
			if(game.state == 5)
			{
				navigator.currentScreen = new MenuScreen(game, (short) 6, (short) 1);
				return;
			}
			return;
		case 10: // '\n'
			screen.stopAll();
			screen.queueSound(24, false);
			pending.removeAllElements();
			game.effects.removeAllElements();
			game.bonusDeadline = GameScreen2.clockNow + 5600L;
			game.slideAnim = new Point(-176, 110);
			game.slideAnim.slideTo(0, 110, 6);
			game.anchorD.x = 256 << 8;
			game.anchorD.animateTo(0, 0, 1400L, game.bonusDeadline - 1400L);
			return;
		case 11: // '\013'
			screen.stopAll();
			screen.queueSound(23, false);
			game.anchorC.animateTo(256, 0, 3000L, GameScreen2.clockNow);
			return;
		case 12: // '\f'
			game.cursor = 0;
			game.sprites.removeAllElements();
			game.handleEvent(game.player, 0, 0);
			game.buttonImage = GameScreen2.loadImage(78);
			game.clearFlags();
			screen.queueSound(26, true);
			return;
		default:
			return;
		}
	}

	final void loadImages(int[] param1)
	{
		sprite = new SpriteSheet(103, 4);
		sprite.repeat = 100;
		sprite.frame = game.frame2 % 3;
		sprite.lastTime = 0L;
		rightCap = GameScreen2.loadImage(102);
		trackImage = GameScreen2.loadImage(26);
		leftCap = GameScreen2.loadTintedImage(1, param1);
		tickImage = GameScreen2.loadTintedImage(96, param1);
		markImage = GameScreen2.loadImage(97);
		bar = new SpriteSheet(101, 3, param1);
		stepWidth = (tickImage.getWidth() - 1) * 5 + 1;
		barWidth = 176 - (stepWidth + leftCap.getWidth() + rightCap.getWidth() + 4);
		barLeft = leftCap.getWidth();
		barRight = barLeft + barWidth;
	}
	
}
