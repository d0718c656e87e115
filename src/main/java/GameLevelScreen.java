/*
 * Runs the in-level screen: the constructor registers four menu screens, changeState prepares the
 * level intro (strip images, character sheet, per-level hints) on state 7 and books end-of-level
 * results on state 10, and initLevel spawns each level's actors. handleKey turns key bits into
 * player steering, charges and special abilities, reset advances sprites and the post-level
 * bursts, and the paint methods draw the HUD, pending effects, intro strip and hint text. Nearly
 * all state lives on the shared game object, read through this.game, and on the navigator screens.
 * paintBackground needs the assets that changeState(7) loads, and paintOverlay, isActive and
 * countDown read the hints arrays it fills, indexed by game.cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameLevelScreen extends CommandHandler {
	/**
	 * Key bits of the last press within mask 0x1ef1e; handleKey acts only when the held keys equal
	 * this exact pattern.
	 */
	private int lastTapKeys;
	/**
	 * Set to frameTime + 800 ms on each masked press; held keys matching lastTapKeys before this
	 * time trigger the flag-1 and flag-2 timers.
	 */
	private long doubleTapDeadline;
	Effect hintPanel;
	Effect trayPanel;
	/**
	 * Drawn by paintHud while game.hintUntil lies in the future; leaveMode sets it to null.
	 */
	private Effect backPanel;
	/**
	 * The intro images and animator are loaded together in changeState(7) and released together in
	 * leaveState and leaveMode.
	 */
	private SpriteSheet characterAnimator;
	private Image characterSheet;

	/**
	 * Glow strength, kept in 0..255 by paintHud in steps of 85, so the glow is still drawn for
	 * three frames after a combo ends: 255, 170, 85, then 0.
	 */
	private int fadeAlpha;
	/**
	 * Three intro strip images, or four on the first level of a group after group 0; loaded only
	 * while this is null.
	 */
	Image[] frameImages;
	/**
	 * Strip scroll position, read with >> 8 when drawing and stepped once per paintBackground
	 * call.
	 */
	private Point frameOffset;
	

	public GameLevelScreen(GameScreen2 gameScreen) {
		super(gameScreen);
		firstScreen = 22;
		endScreen = 25;

		// Mode 3 with 250 as its duration; paintHud draws it at the bottom centre of the 176×220
		// screen.
		backPanel = new Effect(169, 89);
		backPanel.duration = 250;
		backPanel.mode = 3;

		trayPanel = new Effect(41, 91);
		// Unlike trayPanel, this panel is given the RGB table that gameScreen.loadRgbTable returns
		// for index 15.
		hintPanel = new Effect(41, 91, gameScreen.loadRgbTable(15));

		// Screen 22 is the level-complete screen that handleAction and reset drive, screen 12 has
		// ten empty slots, screen 23 takes the player name in cells[0], and screen 24 later gets
		// the campaign code in its cell rows.
		navigator.screens[22] = new MenuScreen(game, (short) 49, new short[] {64, 65, 66, 67, 123, 124}, (short)5, (short)6, 4);
		navigator.screens[12] = new MenuScreen(game, (short) 125, new short[10], (short)5, (short)4, 7);
		navigator.screens[23] = new MenuScreen(game, (short) 135, new short[] {137, 0}, (short)3, (short)6, 9);
		navigator.screens[23].setTitleIndex((short) 136);
		navigator.screens[24] = new MenuScreen(game, (short) 0, (short)5, (short)6, 6);
		navigator.screens[24].frameSpecs = new short[1][];
		navigator.screens[24].frameSpecs[0] = new short[] {64, 1};
	}

	final void handleAction(int keys, int menuType) {
		// Bits 0x20000 and 0x1020 take the first branch and bits 0x40000 and 0x40 the second; any
		// other key, or a menu type with no case, goes to CommandHandler.
		if ((keys & 0x20000) != 0 || (keys & 0x1020) != 0) {
			// On a screen of kind 9, bit 0x1000 goes to the screen itself as a key, so it does not
			// confirm the menu.
			if (this.navigator.currentScreen.kind == 9 && (keys & 0x1000) != 0) {
				this.navigator.currentScreen.handleKey(keys);
				return;
			}
			switch (menuType) {
				case 12:
					// The right soft key doubles as a marker: 6 means screen 12 can still open
					// screen 24, which then gets soft keys 3 and 4.
					if (this.navigator.currentScreen.rightSoftKey == 6) {
						this.navigator.showScreen(24, false);

						this.navigator.currentScreen.leftSoftKey = 3;
						this.navigator.currentScreen.rightSoftKey = 4;
					}
					break;

				case 22:
					{
						// Settings are saved on each confirm, and frameCount counts confirms: the
						// first sets the right soft key to 4, and the second (frameCount reaching
						// 2) leaves to state 3 when the editor is due, to state 12 after a
						// finished campaign, and otherwise to state 0.
						this.game.settings.save();
						this.game.frameCount++;
						if (this.game.frameCount >= 2) {
							if (this.game.settings.editorDue) {
								this.game.setState(3);
							} else if (this.game.flagged) {
								// Assigned directly, so setState is not called for state 12 as it
								// is for states 3 and 0.
								this.game.state = 12;
							} else {
								this.game.setState(0);
							}
						} else {
							this.navigator.screens[22].rightSoftKey = 4;
						}
						break;
					}

				case 23:
					{
						// The typed name is trimmed of padding and stored at scoreSlot, which
						// isActive or countDown set from insertScore; screen 23 is opened only
						// when that slot is 0 or above.
						this.game.settings.playerName = (new String(this.navigator.screens[23].cells[0])).trim();
						this.game.settings.names[this.game.scoreSlot] = this.game.settings.playerName;
						this.game.settings.commit();
						this.game.settings.save();

						this.navigator.showScreen(12, false);

						this.navigator.currentScreen.leftSoftKey = 5;
						this.navigator.currentScreen.rightSoftKey = 6;
						break;
					}

				case 24:
					this.game.setState(4);
					break;

				default:
					super.handleAction(keys, menuType);
					break;
			}
			return;
		} else {
			if ((keys & 0x40000) != 0 || (keys & 0x40) != 0) {
				switch (menuType) {
					case 12:
						// Right soft key 4 marks screen 24 as the one shown, so this key returns
						// from it; otherwise only bit 0x40 leaves to state 4.
						if (this.navigator.currentScreen.rightSoftKey == 4) {
							this.navigator.goBack();
							return;
						}
						if ((keys & 0x40) != 0) {
							this.game.setState(4);
						}
						break;

					case 22:
						// Bit 0x40 advances like a confirm but without saving; bit 0x40000 steps
						// frameCount back, never below 0, and shows right soft key 6 only at zero,
						// so 1 goes to 0 with key 6.
						if ((keys & 0x40) != 0) {
							this.game.frameCount++;
							if (this.game.frameCount >= 2) {
								if (this.game.settings.editorDue) {
									this.game.setState(3);
								} else if (this.game.flagged) {
									this.game.state = 12;
								} else {
									this.game.setState(0);
								}
							} else {
								this.navigator.screens[22].rightSoftKey = 4;
							}
						} else {
							this.game.frameCount--;
							if (this.game.frameCount < 0) {
								this.game.frameCount = 0;
							}
							this.navigator.screens[22].rightSoftKey = this.game.frameCount != 0 ? (short)4 : (short)6;
						}
						break;

					case 24:
						this.navigator.goBack();
						break;

					default:
						super.handleAction(keys, menuType);
						break;
				}
				return;
			} else {
				super.handleAction(keys, menuType);
				return;
			}
		}
	}

	final void leaveState(int oldState) {
		super.leaveState(oldState);
		// Intro assets are kept when state 7 is left for state 4, so a return to state 7 reuses
		// them because changeState loads only when frameImages is null.
		if (oldState == 7 && this.game.state != 4) {
			this.frameImages = null;
			this.characterAnimator = null;
			this.characterSheet = null;
		}
	}

	final void changeState(int newState) {
		super.changeState(newState);
		switch (newState) {
			case 5:
				// The left soft key is taken from the first set flag among 4, 0x20, 0x100 and
				// 0x800, the same flags that pick the special ability in handleKey; with none of
				// them set the key is left as it was.
				this.soundQueue.queueSound(28 + this.game.levelGroup, true);
				if ((this.game.player.flags & 4) != 0) {
					this.navigator.currentScreen.leftSoftKey = 7;
				} else if ((this.game.player.flags & 0x20) != 0) {
					this.navigator.currentScreen.leftSoftKey = 8;
				} else if ((this.game.player.flags & 0x100) != 0) {
					this.navigator.currentScreen.leftSoftKey = 9;
				} else if ((this.game.player.flags & 0x800) != 0) {
					this.navigator.currentScreen.leftSoftKey = 10;
				}
				break;

			case 7:
				if (this.frameImages == null) {
					int imageCount = 3;
					int imageOffset = -1;
					// On the first level of a group after group 0, one more image is loaded
					// starting one index earlier. For levelGroup 1 and level 3, offsets -2 to 1
					// give images 80 to 83; otherwise offsets -1 to 1 give 81 to 83.
					if (this.game.levelGroup > 0 && this.game.currentLevel % 3 == 0) {
						imageCount++;
						imageOffset--;
					}

					this.frameImages = new Image[imageCount];
					for (int index = 0; index < imageCount; index++) {
						this.frameImages[index] = GameScreen2.loadImage(81 + this.game.levelGroup + imageOffset++);
					}

					this.characterSheet = GameScreen2.loadImage(88);
					this.characterAnimator = new SpriteSheet(89, 3);
					this.characterAnimator.repeat = 100;

					// Subtraction binds tighter than the shift, so y is (220 - height) >> 1, which
					// centres the image on the 220-pixel screen.
					this.frameOffset = new Point(0, 220 - this.frameImages[0].getHeight() >> 1);
					if (this.game.levelGroup > 0 && this.game.currentLevel % 3 == 0) {
						// With four images, the strip slides left by one image width, with 12 as
						// slideTo's last argument, so the earlier group's image scrolls out of
						// view.
						this.frameOffset.slideTo(-this.frameImages[0].getWidth(), 220 - this.frameImages[0].getHeight() >> 1, 12);
					}

					// hints[0] holds string ids that paintOverlay shows and hints[1] holds spore
					// ids that isActive and countDown select, both indexed by game.cursor, so each
					// pair of arrays has equal length; other levels get null, meaning no hints.
					switch (this.game.currentLevel) {
						case 0:
							this.hints[0] = new short[] {102, 96, 97};
							this.hints[1] = new short[] {0, 1, 1};
							break;

						case 1:
							this.hints[0] = new short[] {100, 101, 98, 99};
							this.hints[1] = new short[] {2, 2, 1, 1};
							break;

						case 2:
							this.hints[0] = new short[] {105, 106};
							this.hints[1] = new short[] {24, 13};
							break;

						case 5:
							this.hints[0] = new short[] {103};
							this.hints[1] = new short[] {29};
							break;

						case 9:
							this.hints[0] = new short[] {108};
							this.hints[1] = new short[] {32};
							break;

						case 10:
							this.hints[0] = new short[] {109};
							this.hints[1] = new short[] {21};
							break;

						case 11:
							this.hints[0] = new short[] {110};
							this.hints[1] = new short[] {21};
							break;

						case 12:
							this.hints[0] = new short[] {107};
							this.hints[1] = new short[] {10};
							break;

						case 14:
							this.hints[0] = new short[] {104};
							this.hints[1] = new short[] {27};
							break;

						case 17:
							this.hints[0] = new short[] {111};
							this.hints[1] = new short[] {20};
							break;

						default:
							this.hints[0] = null;
							this.hints[1] = null;
							break;
					}
				}
				break;

			case 10:
				{
					this.game.nearestPrey = null;
					this.game.sprites.removeAllElements();
					this.game.selectDefaultSpore();
					this.game.settings.logEvent(4, (int)this.game.frameTime, -1);
					// reset spawns at most two bursts after a level, the first 1200 ms from now
					// and then every 1200 ms.
					this.game.nextBurstTime = GameScreen2.clockNow + 1200L;
					this.game.burstCount = 0;

					// Finishing level index 17 ends the campaign: text 113 is paged only when the
					// campaign is completed for the first time, and then everything returns to
					// level 0 with flagged set.
					if (this.game.currentLevel + 1 == 18) {
						if (this.game.settings.campaignCompleted) {
							this.game.pageTextIds = new short[] {119, 120};
						} else {
							this.game.pageTextIds = new short[] {119, 113, 120};
						}

						this.game.flagged = true;
						this.game.alert = false;
						this.game.levelGroup = 0;
						this.game.currentLevel = 0;
						this.game.settings.levelIndex = 0;
						this.game.settings.campaignCompleted = true;

						this.navigator.initMainMenu();

						// The code is copied as six rows of ten chars into screen 24, so it must
						// hold at least 60 chars or charAt throws.
						String code = this.game.settings.campaignCode;
						for (int row = 0; row < 6; row++) {
							this.navigator.screens[24].cells[row] = new char[10];
							for (int col = 0; col < 10; col++) {
								this.navigator.screens[24].cells[row][col] = code.charAt(row * 10 + col);
							}
						}

						this.game.reset(0);

						// The code and a matching 0 are added to the two lists only once, keeping
						// their indices paired, and settings are saved only when something is
						// added.
						if (!this.game.bulletList.contains(code)) {
							this.game.bulletList.addElement(code);
							this.game.enemyList.addElement(new Integer(0));
							this.game.settings.save();
						}
					}

					// For each stat, ys gets the gain since the last level end (heights minus ids)
					// and ids then takes the current value; for example heights 50 and ids 30 give
					// ys 20 and ids 50. Index 2 gets bestCombo instead of a gain.
					for (int index = 0; index < this.game.heights.length; index++) {
						if (index == 2) {
							this.game.ys[index] = this.game.bestCombo;
						} else {
							this.game.ys[index] = this.game.heights[index] - this.game.ids[index];
						}

						this.game.xs[index] = 0;
						this.game.ids[index] = this.game.heights[index];
					}

					// After the campaign ends, a fixed banner is shown. Otherwise the editor is
					// due on every group-0 level and whenever the next level number is a multiple
					// of 3, so level index 5 (next level 6) sets it.
					if (this.game.flagged) {
						this.game.settings.firstEditorStage = 5;
						this.game.bannerText = this.game.strings[95];
					} else {
						if (this.game.levelGroup == 0 || (this.game.currentLevel + 1) % 3 == 0) {
							this.game.settings.editorDue = true;
						}

						this.game.settings.levelIndex = this.game.currentLevel + 1;
						this.game.settings.commit();
						this.game.bannerText = (new StringBuffer()).append(this.game.strings[12]).append(Integer.toString(this.game.currentLevel + 1)).append(this.game.strings[13]).toString();
					}

					this.game.settings.commit();
					this.game.settings.save();
					break;
				}
		}
	}

	final void initLevel() {
		this.game.sprites.removeAllElements();
		this.game.clearResources();
		// Positions are in 8.8 fixed point, as the >> 8 in the drawing code shows; subtracting 88
		// << 8 and 110 << 8 leaves the player at the centre of the 176×220 screen.
		this.game.player.position = new Point(88, 110);
		this.game.camera.x = this.game.player.position.x - (88 << 8);
		this.game.camera.y = this.game.player.position.y - (110 << 8);

		this.game.activeSprite = this.game.player;
		for (int i = 0; i < 38; i++) {
			int count;
			// Each of the 38 actor kinds spawns its per-level count scaled by 277/256 and never
			// below 1, so a count of 25 gives 27; kind 27 keeps its exact count.
			if ((count = this.game.spawnCounts[i][this.game.currentLevel]) > 0 && i != 27) {
				count = Math.max(1, count * 277 >> 8);
			}

			for (int j = 0; j < count; j++) {
				Actor2 actor = new Actor2(this.game, i, this.game.randomInt(this.game.worldWidth), this.game.randomInt(this.game.worldHeight));
				// Headings run on a 256-step circle.
				actor.heading = actor.targetHeading = this.game.randomInt(256);
				actor.speed = 2;
				this.game.sprites.addElement(actor);
				this.game.updateSprite(actor);
				// An actor that updateSprite leaves active is pushed along the player-to-actor
				// angle by half the world's width and height, and a trailing actor's trail is
				// reset to the new spot so it does not stretch across the jump.
				if (actor.active) {
					int angle = GameScreen2.angleBetween(this.game.player.position, actor.position);
					actor.position.x += (this.game.worldWidth >> 1) * GameScreen2.cosOf(angle);
					actor.position.y += (this.game.worldHeight >> 1) * GameScreen2.sinOf(angle);
					if ((actor.flags & 0x40) != 0) {
						for (int k = 0; k < actor.trail.length; k++) {
							actor.trail[k].x = actor.position.x;
							actor.trail[k].y = actor.position.y;
						}
					}
				}
			}

			// Called once per kind, 38 times per level.
			this.game.updateLoading();
		}
	}

	final void handleKey(int keys, int heldKeys) {
		if ((keys & 0x1ef1e) != 0) {
			if (keys != this.lastTapKeys) {
				this.lastTapKeys = keys;
			}
			this.doubleTapDeadline = this.game.frameTime + 800L;
		}

		// While the held keys equal the recorded press before the deadline, flags 1 and 2 each
		// start a 1500 ms timer (6 and 7), but only when that timer has run out.
		if ((heldKeys & 0x1ef1e) != 0 && heldKeys == this.lastTapKeys) {
			this.lastTapKeys = heldKeys;
			if (this.doubleTapDeadline > this.game.frameTime) {
				if ((this.game.player.flags & 1) != 0 && this.game.player.timers[6] < this.game.frameTime) {
					this.game.player.timers[6] = this.game.frameTime + 1500L;
					this.game.slot1Sprites[this.game.player.colorIndex].frame = 0;
				}

				if ((this.game.player.flags & 2) != 0 && this.game.player.timers[7] < this.game.frameTime) {
					this.game.player.timers[7] = this.game.frameTime + 1500L;
				}
			}
		}

		// A turnaround in progress turns targetHeading toward wanderHeading by turnRate per call;
		// once within turnRate it snaps, ends the turn and restores the speed saved in mode.
		if (this.game.player.wandering) {
			int delta;
			if (Math.abs(delta = this.game.player.targetHeading - (this.game.player.wanderHeading == 0 ? 256 : this.game.player.wanderHeading)) <= this.game.player.turnRate) {
				this.game.player.targetHeading = this.game.player.wanderHeading;
				this.game.player.wandering = false;
				this.game.player.speed = this.game.player.mode;
			} else if ((0xff & delta) < 128) {
				this.game.player.targetHeading -= this.game.player.turnRate;
			} else {
				this.game.player.targetHeading += this.game.player.turnRate;
			}
			this.game.player.targetHeading = 0xff & this.game.player.targetHeading;
			this.game.player.heading = this.game.player.targetHeading;
		} else if (!this.game.alert) {
			// While timer 3 or 5 is running, normal control is replaced by the struggle handling
			// further down.
			boolean isChargingAction = this.game.player.timers[3] > this.game.frameTime || this.game.player.timers[5] > this.game.frameTime;

			if (!isChargingAction) {
				// Sampled before any keys are processed, so this call steers or charges by the
				// state before the current input.
				boolean wasCenterPressed = this.game.player.hasFlag(32);

				// A fresh press arms the charge (active true), and holding the keys then opens it
				// (menuOpen); active is used up once a charge starts.
				if ((keys & 0x1020) != 0) {
					this.game.menuOpen = false;
					this.game.active = true;
				}

				int directionAngle;
				// Special ability, once its cooldown has passed
				if (((keys & 0x20000) != 0 || (keys & 0x80) != 0) && this.game.player.nextAction < this.game.frameTime) {
					if ((this.game.player.flags & 0x800) != 0) {
						this.game.player.engaged = true;
						this.game.player.nextAction = this.game.frameTime + 10000L;
						this.soundQueue.queueSound(19, false);

						int size = this.game.sprites.size();
						for (int i = 0; i < size; i++) {
							Actor2 actor = (Actor2)this.game.sprites.elementAt(i);
							if (actor.kind == 1) {
								actor.target = this.game.player;
								actor.heading = GameScreen2.angleBetween(actor.position, this.game.player.position);
								actor.targetHeading = actor.heading;
							} else if (actor.kind == 7 && !actor.engaged) {
								actor.engaged = true;
								actor.nextAction = this.game.frameTime;
							}
						}
					} else if ((this.game.player.flags & 4) != 0) {
						// Chain from sprite to sprite, with shrinking range and doubling damage
						Actor2 actor = this.game.player;
						int power = 2;
						int range = 100;

						this.game.events.removeAllElements();
						while ((actor = this.game.findNearestSprite(actor, range * range, 33)) != null) {
							this.game.events.addElement(actor.position);
							actor.applyStatus(1, 3000);
							actor.takeDamage(power);
							power <<= 1;
							range -= 5;
							if (range <= 0) break;
						}

						if (this.game.events.size() > 0) {
							// The player's position goes first so the chain starts at the player;
							// the cooldown below applies even when nothing was hit.
							this.game.events.insertElementAt(this.game.player.position, 0);
							this.game.clock = this.game.frameTime + 1000L;
							this.soundQueue.queueSound(16, false);
						}

						this.game.player.nextAction = this.game.frameTime + 10000L;

						this.game.bossSprites[this.game.player.colorIndex].frame = 0;
						this.game.buttonCancel.frame = 0;
						this.game.buttonCancel.setAnimation(0, this.game.buttonCancel.lastFrame);
					} else if ((this.game.player.flags & 0x100) != 0) {
						this.game.slowMotionUntil = this.game.frameTime + 6000L;
						this.game.player.nextAction = this.game.frameTime + 10000L;
						this.soundQueue.queueSound(20, false);
					} else if ((this.game.player.flags & 0x20) != 0) {
						this.game.player.engaged = true;
						this.game.player.nextAction = this.game.frameTime + 10000L;
						this.game.player.energy = 3;
						this.game.player.updateLayout();
						this.soundQueue.queueSound(9, false);
					}
				}

				if ((heldKeys & 0x1020) != 0) {
					if (this.game.active) {
						this.game.menuOpen = true;
					}

					if (wasCenterPressed) {
						this.game.player.engaged = false;
					}
				}

				// Only prey smaller than the player is chased. A target more than a quarter-turn
				// from the heading (64 to 192 steps away) slows the player, and otherwise speed is
				// twice maxSpeed.
				if (this.game.menuOpen && this.game.preyInReach != null && this.game.player.size > this.game.preyInReach.size) {
					if (this.game.player.target == null) {
						this.game.player.target = this.game.preyInReach;
					}
					int playerToTargetAngle = GameScreen2.angleBetween(this.game.player.position, this.game.player.target.position);

					if ((this.game.player.flags & 0x80) != 0) {
						this.game.player.heading = playerToTargetAngle;
						this.game.player.targetHeading = playerToTargetAngle;
						this.game.player.speed = this.game.player.maxSpeed << 1;
					} else if ((directionAngle = 0xff & this.game.player.targetHeading - playerToTargetAngle) >= 64 && directionAngle <= 192) {
						this.game.player.decelerate();
					} else {
						this.game.player.speed = this.game.player.maxSpeed << 1;
					}

					// The 2000 ms combo window starts only on a fresh arm, and the charge lasts as
					// long as the window.
					if (this.game.comboUntil < this.game.frameTime && this.game.active) {
						this.game.comboUntil = this.game.frameTime + 2000L;
					}
					this.game.chargeUntil = this.game.comboUntil;
					this.game.active = false;
				}

				if (!wasCenterPressed) {
					int baseHeading = this.game.directionFromKeys(this.game.player.targetHeading);
					int finalTargetAngle;

					if (this.game.player.timers[0] > this.game.frameTime) {
						finalTargetAngle = baseHeading; // Default if none of the checks match
						// While timer 0 runs, any held key in these groups reverses the input: a
						// base heading of 64 becomes 192.
						if ((heldKeys & 0x808) != 0 || (heldKeys & 0x2010) != 0 || (heldKeys & 0x202) != 0 || (heldKeys & 0x8004) != 0 ||
							(heldKeys & 0x100) != 0 || (heldKeys & 0x400) != 0 || (heldKeys & 0x4000) != 0 || (heldKeys & 0x10000) != 0) {
							finalTargetAngle = 0xff & baseHeading - 128;
						}
					} else if (this.game.player.targetHeading == (0xff & baseHeading - 128)) {
						// Heading is opposite the input: stop and turn around
						this.game.player.wandering = true;
						this.game.player.wanderHeading = baseHeading;
						this.game.player.mode = this.game.player.speed;
						this.game.player.speed = 0;
						finalTargetAngle = baseHeading;
					} else {
						finalTargetAngle = baseHeading;
					}

					if (this.game.player.targetHeading != finalTargetAngle) {
						int angleDelta = this.game.player.targetHeading - finalTargetAngle;
						if (Math.abs(angleDelta) <= this.game.player.turnRate) {
							this.game.player.targetHeading = finalTargetAngle;
						} else if ((0xff & angleDelta) < 128) {
							this.game.player.targetHeading -= this.game.player.turnRate;
						} else {
							this.game.player.targetHeading += this.game.player.turnRate;
						}
						this.game.player.targetHeading = 0xff & this.game.player.targetHeading;
					}

					// Holding a movement key cancels any charge and moves the player three times
					// per call.
					if ((heldKeys & 0x1ef1e) != 0) {
						this.game.chargeUntil = 0L;
						this.game.player.target = null;
						this.game.player.move();
						this.game.player.move();
						this.game.player.move();
					} else if (this.game.player.speed > 2 && this.game.chargeUntil < this.game.frameTime && !this.game.player.hidden) {
						// Slow down gradually, but never below 2
						this.game.player.speed = Math.max((960 << 8) / 1000 * this.game.player.speed >> 8, 2);
					}
				}
			} else if (this.game.player.timers[3] > this.game.frameTime) {
				// Each press shortens timer 3 by 200 ms and shakes heading and position, the
				// position offsets shifted into fixed point.
				if ((keys & 0x1020) != 0) {
					this.game.settings.iceHintShown = true;
					this.game.hintUntil = 0L;
					this.game.player.timers[3] -= 200L;

					// Apply random jitter to heading and position
					this.game.player.targetHeading = 0xff & this.game.player.targetHeading + (this.game.randomInt(10) - 4);
					this.game.player.position.x += (this.game.randomInt(10) - 4) << 8;
					this.game.player.position.y += (this.game.randomInt(10) - 4) << 8;

					if (this.game.settings.vibrationOn) {
						this.game.display.vibrate(150);
					}
				}
			} else if (this.game.player.timers[5] > this.game.frameTime && (this.game.frame & 1) == 0) {
				// Only on even frames, the heading is shaken by randomInt(64) - 32.
				this.game.player.heading = 0xff & this.game.player.heading + (this.game.randomInt(64) - 32);
				this.game.player.targetHeading = 0xff & this.game.player.targetHeading + (this.game.randomInt(64) - 32);
			}
        }
	}

	final void setPalette(int[] colours) {
		loadImages(colours);
	}

	final void onShow() {
		// Uses the same minimum size, levelTable[1][3], that paintHud measures the size bar from.
		if (this.game.player.size <= this.game.levelTable[1][3]) {
			if (this.game.settings.vibrationOn) {
				this.game.display.vibrate(300);
			}
			this.game.state = 11;
		}
	}

	final void onHide() {
		this.game.renderLayers(this.game.graphics, 390);
	}

	final void reset() {
		// After the bonus deadline, this waits while sound is on and sound 24 is still playing,
		// but at most 2800 ms past the deadline, before showing screen 22 with frameCount reset to
		// 0.
		if (this.game.bonusDeadline < GameScreen2.clockNow) {
			if (this.game.settings.soundOn && (!this.game.settings.soundOn || this.soundQueue.sounds[24].state != 0)
					&& this.game.bonusDeadline >= GameScreen2.clockNow - 2800L) {
				this.game.renderLayers(this.game.graphics, 16902);
				return;
			}

			this.navigator.gotoScreen(22);
			this.navigator.screens[22].rightSoftKey = 6;
			this.game.frameCount = 0;
			if (this.game.ys[5] > 0) {
				this.soundQueue.queueSound(25, false);
			}
		} else {
			if (this.game.nextBurstTime < GameScreen2.clockNow && this.game.burstCount < 2) {
				this.game.nextBurstTime += 1200L;
				this.game.burstCount++;
				// Bursts appear at a random offset of randomInt(176) - 88 horizontally and up to
				// randomInt(55) above the active sprite.
				int offX = this.game.randomInt(176) - 88;
				int offY = this.game.randomInt(55);
				Actor2 actor = new Actor2(this.game, 50, (this.game.activeSprite.position.x >> 8) + offX, (this.game.activeSprite.position.y >> 8) - offY);
				actor.spawnChildren(16, this.game.randomInt(11));
			}

			for (int i = 0; i < this.game.sprites.size(); i++) {
				Actor2 actor = (Actor2)this.game.sprites.elementAt(i);
				actor.move();
				actor.update(1);
				this.game.updateSprite(actor);
			}

			this.game.renderLayers(this.game.graphics, 16902);
		}
	}

	final void paintHud(Graphics graphics) {
		int comboActive = 0;
		// Once the combo window has passed, any charge still running ends with speed halved, and
		// the combo count is cleared.
		if (this.game.comboUntil > this.game.frameTime) {
			if (this.game.comboCount > 0) {
				comboActive = 1;
			}
		} else {
			if (this.game.chargeUntil > this.game.frameTime) {
				this.game.chargeUntil = 0L;
				this.game.player.target = null;
				this.game.player.speed >>= 1;
			}
			this.game.menuOpen = false;
			this.game.comboCount = 0;
		}

		graphics.drawImage(this.leftCap, 0, 0, Graphics.TOP | Graphics.LEFT);
		// On every third level the frame alternates between 2 and 3 once per repeat interval: at 2
		// it steps up, and otherwise it steps down.
		if (this.game.currentLevel % 3 == 2 && this.sprite.lastTime < this.game.frameTime) {
			this.sprite.frame += this.sprite.frame == this.game.currentLevel % 3 ? 1 : -1;
			this.sprite.lastTime = this.game.frameTime + this.sprite.repeat;
		}
		this.sprite.drawFrame(graphics, 0, 0, this.sprite.frame, 20);
		// Kill progress as a percent capped at 100; 15 of a target of 20 gives 75.
		paintProgress(graphics, Math.min(this.game.killCount * 100 / Tickable.KILL_TARGETS[this.game.currentLevel], 100));

		if (comboActive != 0 || this.fadeAlpha > 0) {
			graphics.setClip(this.barLeft, 0, this.barWidth, 220);
			int glowX = this.barLeft;
			if (comboActive != 0) {
				this.fadeAlpha = Math.min(this.fadeAlpha + 85, 255);
			} else {
				this.fadeAlpha = Math.max(this.fadeAlpha - 85, 0);
			}
			// The glow image is tiled from barLeft until it reaches barRight, inside the bar's
			// clip.
			do {
				graphics.drawImage(this.glowImage, glowX, 2 + (this.bar.frameHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
			} while ((glowX += this.glowImage.getWidth()) < this.barRight);
		}

		graphics.setClip(0, 0, 176, 220);
		// Size above the level minimum, drawn as up to five icons
		int sizePercent = ((this.game.player.size - this.game.levelTable[1][3]) << 8) / (65 - this.game.levelTable[1][3]) * 100 >> 8;
		int fullIcons = sizePercent * 5 / 100;
		int icon;
		for (icon = 0; icon < fullIcons; icon++) {
			graphics.drawImage(this.fullIconImage, 176 - (this.fullIconImage.getWidth() - 1) * icon - 3, this.rightCap.getHeight() >> 1, Graphics.VCENTER | Graphics.RIGHT);
		}

		int partialPercent;
		// The next icon is partly shown by energy relative to size: a clip of that share of the
		// icon's width, ending at the icon's right edge, reveals its right part.
		if (fullIcons < 5 && (partialPercent = (this.game.energy << 8) / this.game.player.size * 100 >> 8) > 0) {
			int clipWidth = Math.min(this.fullIconImage.getWidth() - 3, partialPercent * this.fullIconImage.getWidth() / 100);
			int iconX = 176 - (this.fullIconImage.getWidth() - 1) * icon - 3;
			graphics.setClip(iconX - clipWidth, 0, clipWidth, 220);
			graphics.drawImage(this.fullIconImage, iconX, this.rightCap.getHeight() >> 1, Graphics.VCENTER | Graphics.RIGHT);
		}

		if (this.game.hintUntil > this.game.frameTime) {
			this.backPanel.draw(graphics, 88, 220, this.backPanel.frame, 0, 33);
			this.backPanel.update(this.game.frameTime);
		}
	}

	final void paintForeground(Graphics graphics) {
		for (int i = 0; i < this.pending.size(); i++) {
			Effect effect = (Effect)this.pending.elementAt(i);
			// World positions minus the camera, shifted from fixed point; anchor 3 centres the
			// effect on that point.
			int effectX = effect.position.x - this.game.camera.x >> 8;
			int effectY = effect.position.y - this.game.camera.y >> 8;
			effect.draw(graphics, effectX, effectY, effect.frame - 1, 0, 3);

			// The active sprite inside a shadow effect's box raises flashLevel by 19 per frame,
			// capped at 255.
			if (effect.frameStrip.equals(this.game.shadowFrame)) {
				int spriteX = this.game.activeSprite.position.x - this.game.camera.x >> 8;
				int spriteY = this.game.activeSprite.position.y - this.game.camera.y >> 8;
				if (spriteX >= effectX - (effect.width >> 1) && spriteX <= effectX + (effect.width >> 1)
						&& spriteY >= effectY - (effect.height >> 1) && spriteY <= effectY + (effect.height >> 1)) {
					this.game.flashTime = this.game.frameTime;
					this.game.flashLevel = Math.min(this.game.flashLevel + 19, 255);
				}
			}

			if (this.game.frameTime - effect.lastTime > effect.duration) {
				if (++effect.frame > effect.lastFrame) {
					// Index i is decremented after removal so the next effect is not skipped.
					this.pending.removeElementAt(i--);
				}
				effect.lastTime = this.game.frameTime;
			}
		}
	}

	final void leaveMode(int nextMode) {
		this.frameImages = null;
		this.characterAnimator = null;
		this.characterSheet = null;

		this.sprite = null;
		this.backPanel = null;

		// Settings stay enabled only when the next mode is 3.
		if (nextMode != 3) {
			this.game.settings.setEnabled(false);
		}
	}

	final void paintOverlay(Graphics graphics) {
		// Requires hints[0] to be non-null and cursor to be within it; anchor 33 centres the text
		// above the bottom bar.
		String text = this.game.strings[this.hints[0][this.game.cursor]];
		char[] chars = this.game.textFont.wrapText(text, this.game.textFont.lineWidth);
		this.game.textFont.drawChars(graphics, chars, 88, 220 - this.game.bottomBarImage.getHeight(), 33);
	}

	final void paintBackground(Graphics graphics) {
		// Needs changeState(7) to have run, since the images, sheet and offset it sets are all
		// used here.
		this.frameOffset.step();

		int imageWidth = this.frameImages[0].getWidth();
		int frameCount = this.frameImages.length;
		// Three image widths, centred on the 176-pixel screen.
		int stripLeft = (176 - imageWidth * 3 >> 1);

		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);

		graphics.setClip(stripLeft, 0, imageWidth * 3, 220);

		for (int i = 0; i < frameCount; i++) {
			graphics.drawImage(this.frameImages[i], (this.frameOffset.x >> 8) + stripLeft + imageWidth * i, this.frameOffset.y >> 8, Graphics.TOP | Graphics.LEFT);
		}

		// The character clip shows one third of the sheet per level in the group (level % 3 + 1);
		// with four images it widens by one image width plus the scroll offset, which is negative
		// while sliding.
		int clipRight = stripLeft + imageWidth + (this.game.currentLevel % 3 + 1) * (this.characterSheet.getWidth() / 3) + 2;
		if (frameCount == 4) {
			clipRight += imageWidth + (this.frameOffset.x >> 8);
		}

		graphics.setClip(stripLeft, 0, clipRight - stripLeft, 220);
		for (int i = 0; i < frameCount; i++) {
			int frameOffsetX = (this.frameOffset.x >> 8) + stripLeft + imageWidth * i;
			int frameOffsetY = (this.frameOffset.y >> 8) - (220 - this.frameImages[0].getHeight()) + 165 - (this.game.levelGroup + i) * (this.characterSheet.getHeight() >> 1);

			// Group 0, and group 1 with four images, leave the first image bare; group 1 with
			// three images and later groups draw the sheet on every image.
			if (((this.game.levelGroup == 0 || (this.game.levelGroup == 1 && frameCount == 4)) && i > 0)
					|| (this.game.levelGroup == 1 && frameCount == 3) || this.game.levelGroup > 1) {
				graphics.drawImage(this.characterSheet, frameOffsetX, frameOffsetY, Graphics.TOP | Graphics.LEFT);
				// The last frame gets the animated sprite
				if (i == frameCount - 1) {
					this.characterAnimator.drawFrame(graphics, frameOffsetX, frameOffsetY + (this.characterAnimator.frameHeight >> 1), 24);

					SpriteSheet animator = this.characterAnimator;
					long now = GameScreen2.clockNow;
					if (animator.repeat > 0) {
						// With repeat at 100, the animator advances at most once per 100 ms;
						// continue skips the advance until then.
						if (now - animator.lastTime <= animator.repeat) {
							continue;
						}
						animator.lastTime = now;
					}
					animator.advance();
				} else {
					this.characterAnimator.drawFrame(graphics, frameOffsetX, frameOffsetY + (this.characterAnimator.frameHeight >> 1), 0, 24);
				}
			}
		}

		graphics.setClip(0, 0, 176, 220);
		this.game.textFont.drawText(graphics,
				new StringBuffer().append(this.game.strings[58 + this.game.levelGroup]).append(Integer.toString(this.game.currentLevel + 1)).toString(),
		22, 27, 20);

		this.game.paintSoftkeys(graphics);
	}

	final boolean isActive() {
		if (this.game.state != 12) {
			// Outside state 12, each call moves the cursor to the next hint and selects its spore,
			// returning false while hints remain; after the last one both arrays are cleared.
			if (this.hints[1] != null && ++this.game.cursor < this.hints[1].length) {
				this.game.selectSporeById(this.hints[1][this.game.cursor]);
				return false;	
			}
			this.hints[1] = null;
			this.hints[0] = null;
		} else {
			// In state 12, each call pages to the next text; after the last one the score is
			// entered and the name screen opens only for a slot of 0 or above.
			if (++this.game.cursor < this.game.pageTextIds.length) {
				return true;
			}

			this.game.flagged = false;
			this.game.scoreSlot = this.game.settings.insertScore(this.game.settings.campaignStats[5], this.game.subState);
			if (this.game.scoreSlot >= 0) {
				// The saved name is copied into screen 23 as the initial text, so it must fit
				// cells[0].
				System.arraycopy(this.game.settings.playerName.toCharArray(), 0, this.navigator.screens[23].cells[0], 0, this.game.settings.playerName.length());
				this.navigator.gotoScreen(23);
			} else {
				this.navigator.gotoScreen(12);

				this.navigator.currentScreen.leftSoftKey = 5;
				this.navigator.currentScreen.rightSoftKey = 6;
			}
		}
		return true;
	}

	final void countDown() {
		super.countDown();

		if (this.game.state != 12) {
			// Needs hints[1] to be non-null, with the cursor inside it.
			this.game.selectSporeById(this.hints[1][this.game.cursor]);
		} else {
			int score = this.game.settings.campaignStats[5];

			this.game.flagged = false;
			// Unlike isActive, this path does not copy the saved name into screen 23, and it sets
			// soft keys 5 and 6 whichever screen opens.
			this.game.scoreSlot = this.game.settings.insertScore(score, this.game.subState);
			if (this.game.scoreSlot >= 0) {
				this.navigator.gotoScreen(23);
			} else {
				this.navigator.gotoScreen(12);
			}

			this.navigator.currentScreen.leftSoftKey = 5;
			this.navigator.currentScreen.rightSoftKey = 6;
		}
	}
}
