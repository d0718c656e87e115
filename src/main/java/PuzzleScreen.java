/*
 * Drives a staged creature editor. Stage 0 pages through hint text, stage 1 picks a slot in a 4 by
 * 3 grid, stage 2 places and turns pieces in that slot, stage 3 shares twenty size units among
 * three parts, stage 4 adjusts part reach and stage 5 picks pattern, variant and colour digits.
 * handleKey sends input either to a text menu (inMenu) or to the current stage, and toggleMode and
 * updateMenu rebuild navigator.currentScreen whenever the mode or stage changes. A randomize key
 * queues an Effect, and paintForeground calls randomizeStage halfway through that effect's
 * animation. Positions are fixed point with 8 fractional bits, and piece angles wrap at 256.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage field picks which editing step handleKey and updateMenu serve. Stages below
 * game.settings.firstEditorStage are skipped, and the constructor turns a setting of 0 into 5, so
 * editing then starts at stage 5.
 */
final class PuzzleScreen extends CommandHandler {

	Effect display;

	/**
	 * row runs 0..3 and column 0..2; the stage 1 keys keep slot equal to row * 3 + column.
	 */
	int row;
	int column;
	/**
	 * digit (0..9) and selector (0..2) belong to stage 5: selector chooses pattern, variant or
	 * colour, and confirming copies digit into it.
	 */
	int digit;
	int selector;
	int tickCount;
	int slot;
	int stage;
	int mode;
	int step;
	int pieceIndex;
	int patternValue;
	int variantValue;
	int colorValue;
	private int hintStringId;
	/**
	 * Segments placed in the current slot, oldest first, so the undo key can remove them newest
	 * first. It is cleared whenever updateMenu builds the stage 1 screen.
	 */
	private Vector history;
	/**
	 * The segment moved by the stage 2 keys. Its flags, angle and parent also serve as the
	 * template when a copy is added.
	 */
	private Actor selectedPiece;
	int[] leftSlots;
	int[] middleSlots;
	/**
	 * Size units per part; each unit is 5 percent of sizePercent.
	 */
	int[] pieceCounts;
	/**
	 * Copied once from creature.flags in setCreature. Bits set on creature.flags later do not
	 * reach slotState until setCreature runs again.
	 */
	private int occupiedMask;
	/**
	 * Creature size saved in setCreature and written back when the editor is left past stage 5.
	 */
	private int savedSize;
	/**
	 * Earliest clock time at which a held key may step the stage 2 piece again.
	 */
	private long nextRepeatTime;
	/**
	 * When the text was last laid out; paintText waits 3000 ms after this before scrolling long
	 * text.
	 */
	private long layoutTime;
	/**
	 * Last clock time at which the scrolling text moved; it is used to hold the scrolled text 3000
	 * ms before resetting.
	 */
	private long lastMoveTime;
	boolean inMenu;
	boolean locked;
	boolean finished;
	private boolean scrolling;
	Point cursor;
	Point progressBar;
	Point cursorTarget;
	Point textPos;
	Point textTarget;
	String menuText;
	Actor2 creature;
	Image backgroundImage;
	Image pieceImage;
	Image frameImage;
	Image arrowImage;
	Image digitImage;
	Image highlightImage;
	Image blockImage;
	Effect hintEffect;
	Effect moveEffect;
	Effect clearEffect;
	Effect noteEffect;
	SpriteSheet menuLeft;
	SpriteSheet menuRight;
	SpriteSheet menuCenter;

	Frame theme;

	// per slot: {center, width, default piece, allowed piece mask}
	int[][] slotTable;

	// per level group: string indices of the hint pages
	int[][] hintPages;

	PuzzleScreen(GameScreen2 gameScreen) {
		super(gameScreen);
		history = new Vector();
		selectedPiece = new Actor();
		pieceCounts = new int[3];
		// Twelve rows, one per slot of the 4 by 3 grid. Angles wrap at 256: a width of 256 lets a
		// piece turn freely, and a width of 0 (slot 5) keeps it at the centre. Mask bits 1, 2 and
		// 4 allow piece indices 0, 1 and 2.
		slotTable = new int[][] { { 0, 96, 0, 1 }, { 0, 96, 0, 1 },
				{ 128, 256, 2, 7 }, { 64, 64, 1, 7 }, { 64, 96, 1, 7 },
				{ 0, 0, 1, 7 }, { 128, 96, 2, 4 }, { 64, 64, 1, 6 },
				{ 128, 96, 2, 4 }, { 0, 256, 0, 7 }, { 0, 256, 0, 7 },
				{ 128, 256, 0, 7 } };
		hintPages = new int[][] { { 114 }, { 115 }, { 112 } };
		display = gameScreen.bossSprite2;
		if (gameScreen.settings.firstEditorStage == 0) {
			gameScreen.settings.firstEditorStage = 5;
		}
	}

	/**
	 * Drops the screen's image, sprite sheet and effect references along with game.editor. Only
	 * nextMode 2 reloads the level.
	 */
	final void leaveMode(int nextMode) {
		backgroundImage = null;
		pieceImage = null;
		highlightImage = null;
		arrowImage = null;
		blockImage = null;
		frameImage = null;
		digitImage = null;
		noteEffect = null;
		menuCenter = null;
		menuLeft = null;
		menuRight = null;

		clearEffect = null;
		theme = null;
		game.editor = null;
		if (nextMode == 2) {
			game.loadLevel();
		}
	}

	final void setCreature(Actor2 creature) {
		this.creature = creature;
		occupiedMask = this.creature.flags;
		savedSize = this.creature.size;
		// Advances at least once, wrapping at 12, until slotState reports 0. Example with
		// occupiedMask 0 and slot 0: slots 1 and 2 report 1 because their left neighbour is empty,
		// and slot 3 (column 0) reports 0, so slot ends at 3.
		do {
			slot = ++slot % 12;
		} while (!finished && slotState(slot) != 0);
	}

	final void updateMenu() {
		// A stage below the first unlocked one jumps up to it; stage 0 (the hint pages) is left
		// alone.
		if (stage > 0 && stage < this.game.settings.firstEditorStage) {
			stage = this.game.settings.firstEditorStage;
		}
		// Hint group from the level index: 0 or 1 give group 0, 2 gives 1, and 3 to 5 give 2.
		int group = Math
				.max(this.game.settings.levelIndex / 3 == 0 ? this.game.settings.levelIndex - 1
						: this.game.settings.levelIndex / 3 + 1, 0);
		if (inMenu) {
			if (stage == 0) {
				// The first hint page builds its own screen and records its string id in
				// hintStringId, which the non-menu screens below reuse.
				if (this.step == 0) {
					navigator.currentScreen = new MenuScreen(this.game, (short) 0,
							(short) 0, (short) 6, (short) 2, 2);
					navigator.currentScreen.scrollBarColor = 7051941;
					navigator.currentScreen.itemIds[0] = (short) this.hintPages[group][this.step];
					navigator.currentScreen.labelOffset = 24;
					navigator.currentScreen.setTitle("*");
					navigator.currentScreen.layout(navigator.currentScreen.itemIds.length);
					this.hintStringId = navigator.currentScreen.itemIds[0];
					return;
				}

				navigator.currentScreen = new MenuScreen(this.game, (short) 5,
						(short) 4);
				return;
			}

			navigator.currentScreen = new MenuScreen(this.game, (short) 6, (short) 4);
			return;
		}
		switch (stage) {
		case 0:
			toggleMode();
			navigator.currentScreen = new MenuScreen(this.game, (short) 0, (short) 0,
					(short) 6, (short) 2, 5);
			break;
		case 1:
			progressBar.slideTo(0, 90, 6);
			cursor.slideTo(0, 0, 6);
			layoutCursor();
			navigator.currentScreen = new MenuScreen(this.game, (short) 0, (short) 0,
					(short) 5, (short) 1, 5);
			// Returning to slot choice starts a fresh undo list.
			history.removeAllElements();
			break;
		case 2:
			if (mode != 1) {
				for (int index = 0; index < 3; ++index) {
					// Finds which of the three parts owns the selected piece. If none matches,
					// pieceIndex keeps its old value.
					if (creature.parts[index] == selectedPiece.parent) {
						pieceIndex = index;
						break;
					}
				}
			} else {
				pieceIndex = slotTable[slot][2];
			}

			progressBar.slideTo(0, 220, 6);
			layoutCursor();
			navigator.currentScreen = new MenuScreen(this.game, (short) 0, (short) 0,
					(short) 5, (short) 4, 5);
			break;
		case 3:
			if (this.game.settings.firstEditorStage == 3) {
				cursor.slideTo(0, 0, 6);
				navigator.currentScreen = new MenuScreen(this.game, (short) 0,
						(short) 0, (short) 5, (short) 1, 5);
				break;
			}

			navigator.currentScreen = new MenuScreen(this.game, (short) 0, (short) 0,
					(short) 5, (short) 4, 5);
			break;
		case 4:
			locked = false;
			progressBar.slideTo(0, 220, 6);
			navigator.currentScreen = new MenuScreen(this.game, (short) 0, (short) 0,
					(short) 5, (short) 4, 5);
			break;
		case 5:
			this.patternValue = this.creature.pattern;
			this.variantValue = this.creature.variant;
			this.colorValue = this.creature.colorIndex;
			if (this.game.settings.firstEditorStage == 5) {
				this.cursor.slideTo(0, 0, 6);
				navigator.currentScreen = new MenuScreen(this.game, (short) 0,
						(short) 0, (short) 3, (short) 1, 5);
				break;
			}

			navigator.currentScreen = new MenuScreen(this.game, (short) 0, (short) 0,
					(short) 3, (short) 4, 5);
		}

		// The switch has no default, so for a stage outside 0..5 these settings apply to whatever
		// screen was current.
		navigator.currentScreen.kind = 2;
		navigator.currentScreen.scrollBarColor = 7051941;
		navigator.currentScreen.itemIds[0] = (short) this.hintStringId;
		navigator.currentScreen.setTitle("*");
		navigator.currentScreen.layout(navigator.currentScreen.itemIds.length);
	}

	final void handleKey(int keys, int heldKeys) {
		if (inMenu) {
			// In the menu, the two advance masks turn hint pages in stage 0; past the last page
			// they move to stage 1 and leave the menu. In later stages they rebuild the stage
			// screen and leave.
			if ((keys & 1048576) != 0 || (keys & 32) != 0) {
				if (stage == 0) {
					int group = Math
							.max(game.settings.levelIndex / 3 == 0 ? game.settings.levelIndex - 1
									: game.settings.levelIndex / 3 + 1, 0);

					if (++step >= hintPages[group].length) {
						stage++;
						toggleMode();
					}

					navigator.currentScreen = new MenuScreen(game, (short) 5,
							(short) 4);
				} else {
					updateMenu();
					toggleMode();
				}
			} else if ((keys & 262144) != 0 || (keys & 64) != 0) {
				if (stage != 0) {
					toggleMode();
				} else {
					// Going back before the first hint page also leaves the menu and moves to
					// stage 1.
					step--;
					if (step < 0) {
						stage++;
						toggleMode();
					} else {
						if (step == 0) {
							navigator.currentScreen = new MenuScreen(game,
									(short) 5, (short) 2);
						}
					}
				}
			} else if ((keys & 514) != 0) {
				// Scrolls the menu text, clamped to 0..maxScroll.
				navigator.currentScreen.scroll--;
				if (navigator.currentScreen.scroll < 0) {
					navigator.currentScreen.scroll = 0;
				}
			} else if ((keys & 32772) != 0) {
				navigator.currentScreen.scroll++;
				if (navigator.currentScreen.scroll > navigator.currentScreen.maxScroll) {
					navigator.currentScreen.scroll = navigator.currentScreen.maxScroll;
				}
			}
		} else {
			switch (stage) {
			case 1:
				if ((keys & 514) != 0) {
					// Column wraps within 0..2 and row within 0..3, and slot is recomputed from
					// them. Example: row 2, column 1 gives slot 7.
					column--;
					if (column < 0) {
						column = 2;
					}
					slot = row * 3 + column;
					layoutCursor();
				} else if ((keys & 32772) != 0) {
					column++;
					column %= 3;
					slot = row * 3 + column;
					layoutCursor();
				} else if ((keys & 2056) != 0) {
					row--;
					if (row < 0) {
						row = 3;
					}
					slot = row * 3 + column;
					layoutCursor();
				} else if ((keys & 8208) != 0) {
					row++;
					row %= 4;
					slot = row * 3 + column;
					layoutCursor();
				}

				// A piece is placed only on a slot whose slotState is 0. The return also skips the
				// general keys below, so mask 131072 in stage 1 advances only by placing a piece.
				if ((keys & 131072) != 0 || (keys & 4128) != 0) {
					if (slotState(slot) == 0) {
						pieceIndex = slotTable[slot][2];
						// The slot's bit serves as the segment's flags, and the piece starts at
						// the slot's centre angle.
						creature.addLinkedSegment(pieceIndex, 1 << slot,
								slotTable[slot][0], 0);
						creature.flags |= 1 << slot;
						game.handleEvent(creature, 2, 1 << slot);
						// With offset 0, movePiece only normalises the new angle into 0..255.
						movePiece(0);
						selectLastPieceInSlot();
						stage++;
					}
					return;
				}
				break;
			case 2:
				if ((keys & 514) != 0) {
					// Cycles the piece index, skipping pieces the slot's mask forbids. Example:
					// slot 7 (mask 6) alternates between 1 and 2, while slot 6 (mask 4) stays on
					// 2.
					do {
						pieceIndex--;
						if (pieceIndex < 0) {
							pieceIndex = 2;
						}
					} while ((slotTable[slot][3] & 1 << pieceIndex) == 0);

					selectedPiece.parent = creature.parts[pieceIndex];
				} else if ((keys & 32772) != 0) {
					do {
						pieceIndex++;
						pieceIndex %= 3;
					} while ((slotTable[slot][3] & 1 << pieceIndex) == 0);

					selectedPiece.parent = creature.parts[pieceIndex];
				} else if ((keys & 4128) != 0) {
					// selectedPiece is itself one of the segments, so one match is expected; a
					// second match means an identical copy already exists and nothing is added.
					boolean duplicate = false;
					int matches = 0;

					for (int index = 0; index < creature.segments.size(); ++index) {
						Actor segment;
						if ((segment = (Actor) creature.segments.elementAt(index)).flags == selectedPiece.flags
								&& segment.offsetAngle == selectedPiece.offsetAngle
								&& segment.parent == selectedPiece.parent
								&& ++matches > 1) {
							duplicate = true;
							break;
						}
					}

					if (!duplicate) {
						creature.addLinkedSegment(pieceIndex, 1 << slot,
								selectedPiece.offsetAngle, 0);
						selectLastPieceInSlot();
						// The new copy is tried at 16, 32, 48 and so on past the template's angle
						// until movePiece accepts an angle inside the slot's range.
						for (int offset = 16; !movePiece(offset); offset += 16) {
							;
						}
					}
				} else if ((keys & 128) != 0) {
					// Undo removes the newest piece of this slot and selects the previous one.
					// With only one piece left, it clears the slot and returns to stage 1.
					if (history.size() > 1) {
						creature.segments.removeElement(history.lastElement());
						history.removeElement(history.lastElement());
						if (!history.isEmpty()) {
							selectedPiece = (Actor) history.lastElement();
						} else {
							selectedPiece = (Actor) creature.segments
									.lastElement();
						}
					} else {
						stage = 1;
						removeCurrentPiece();
					}
				}
				break;
			case 3:
				int previous;
				if ((keys & 514) != 0) {
					pieceIndex--;
					if (pieceIndex < 0) {
						pieceIndex = 2;
					}
				} else if ((keys & 32772) != 0) {
					pieceIndex++;
					pieceIndex %= 3;
				} else if ((keys & 2056) != 0 || (keys & 8208) != 0) {
					// previous and next are the two other parts. Example: pieceIndex 0 gives
					// previous 2 and next 1, so lower is 1 and upper is 2.
					previous = pieceIndex == 0 ? 2 : pieceIndex - 1;
					int next = pieceIndex == 2 ? 0 : pieceIndex + 1;
					int lower = Math.min(previous, next);
					int upper = Math.max(previous, next);
					if ((keys & 2056) != 0) {
						// The first mask moves one unit from the current part to each neighbour,
						// and the other mask pulls one from each. A part never drops below 1 unit,
						// and the total is unchanged. Example: counts {10,5,5} at index 0 become
						// {8,6,6} or {12,4,4}.
						if (pieceCounts[pieceIndex] > 1) {
							pieceCounts[pieceIndex]--;
							pieceCounts[lower]++;
						}

						if (pieceCounts[pieceIndex] > 1) {
							pieceCounts[pieceIndex]--;
							pieceCounts[upper]++;
						}
					} else {
						if (pieceCounts[lower] > 1) {
							pieceCounts[pieceIndex]++;
							pieceCounts[lower]--;
						}

						if (pieceCounts[upper] > 1) {
							pieceCounts[pieceIndex]++;
							pieceCounts[upper]--;
						}
					}

					creature.parts[pieceIndex].sizePercent = pieceCounts[pieceIndex] * 5;
					creature.parts[lower].sizePercent = pieceCounts[lower] * 5;
					creature.parts[upper].sizePercent = pieceCounts[upper] * 5;
					creature.updateLayout();
				} else if ((keys & 4128) != 0) {
					stage++;
				}
				break;
			case 4:
				if ((keys & 514) != 0) {
					if (!locked) {
						pieceIndex--;
						if (pieceIndex < 0) {
							pieceIndex = 2;
						}
					}
				} else if ((keys & 32772) != 0) {
					if (!locked) {
						pieceIndex++;
						pieceIndex %= 3;
					}

				} else if ((keys & 4128) != 0) {
					// Confirm locks the chosen part, and while locked the held keys below change
					// its reach instead of the selection.
					locked = !locked;
				}
				break;
			case 5:
				if ((keys & 8208) != 0) {
					digit++;
					digit %= 10;
				} else if ((keys & 2056) != 0) {
					digit--;
					if (digit < 0) {
						digit = 9;
					}
				} else if ((keys & 514) != 0) {
					selector--;
					if (selector < 0) {
						selector = 2;
					}
				} else if ((keys & 32772) != 0) {
					selector++;
					selector %= 3;
				} else if ((keys & 4128) != 0) {
					// The digit goes to the field chosen by selector. Game event 6 is raised only
					// for variant and colour.
					if (selector == 0) {
						patternValue = digit;
						creature.pattern = digit;
					} else if (selector == 1) {
						variantValue = digit;
						creature.variant = variantValue;
						this.game.handleEvent(creature, 6, 0);
					} else if (selector == 2) {
						colorValue = digit;
						creature.colorIndex = colorValue;
						this.game.handleEvent(creature, 6, 0);
					}
				}
				break;
			default:
				break;
			}

			// General advance. Past stage 5, the saved size is restored, and a pending editor
			// unlock lowers firstEditorStage from 5 to 3, or otherwise to 1.
			if ((keys & 131072) != 0) {
				stage++;
				if (stage >= 6) {
					creature.size = savedSize;
					if (this.game.settings.editorDue) {
						if (this.game.settings.firstEditorStage == 5) {
							this.game.settings.firstEditorStage = 3;
						} else {
							this.game.settings.firstEditorStage = 1;
						}

						this.game.settings.editorDue = false;
						this.game.setState(0);
					} else {
						this.game.state = 5;
						// The shade starts 256 pixels across (256 << 8 in fixed point) and
						// animates to 0.
						this.game.shadeMotion.x = 256 << 8;
						this.game.shadeMotion.animateTo(0, 0, 0L,
								GameScreen2.clockNow);
					}
				}
			} else if ((keys & 262144) != 0) {
				// Stepping back into stage 1 removes the pieces of the current slot. Going below
				// the first unlocked stage clamps the stage and pauses the game.
				stage--;
				if (stage == 1) {
					removeCurrentPiece();
				}
				if (stage < this.game.settings.firstEditorStage) {
					stage = this.game.settings.firstEditorStage;
					this.game.pauseGame();
				}
			} else if ((keys & 64) != 0) {
				this.game.pauseGame();
			} else if ((keys & 1048576) != 0) {
				toggleMode();
				if (stage == 0) {
					stage++;
				}
			} else if ((keys & 524288) != 0) {
				// Only one randomize effect runs at a time. Its midpoint frame triggers
				// randomizeStage from paintForeground.
				if (!finished && pending.isEmpty()) {
					Effect effect;
					(effect = new Effect(theme)).position = creature.position
							.copy();
					// Time per animation frame, compared against game.frameTime in
					// paintForeground.
					effect.duration = 80;
					effect.lastTime = game.frameTime;
					pending.addElement(effect);
					layoutCursor();
				}
			}

			switch (stage) {
			case 2:
				// Held keys turn the stage 2 piece by 16 at most once per 200 ms. Any held key
				// re-arms the timer, even one that does not turn the piece.
				if (GameScreen2.clockNow > nextRepeatTime) {
					if ((heldKeys & 2056) != 0) {
						movePiece(16);
					} else if ((heldKeys & 8208) != 0) {
						movePiece(-16);
					}

					if (heldKeys != 0) {
						nextRepeatTime = GameScreen2.clockNow + 200L;
					}
				}
				break;
			case 4:
				// Stage 4 reach changes have no repeat timer and run on every call while a key is
				// held. Index 1 changes both outer parts 0 and 2 at once.
				if ((heldKeys & 514) != 0) {
					if (locked) {
						if (pieceIndex == 1) {
							adjustPiece(0, 10);
							adjustPiece(2, 10);
						} else {
							adjustPiece(pieceIndex, -10);
						}
					}
				} else {
					if ((heldKeys & 32772) == 0) {
						break;
					}

					if (locked) {
						if (pieceIndex == 1) {
							adjustPiece(0, -10);
							adjustPiece(2, -10);
						} else {
							adjustPiece(pieceIndex, 10);
						}
					}
				}
			default:
			}
		}
	}

	/**
	 * Leaving the menu slides the text box to x 149 and rebuilds the stage screen. Entering it
	 * loads the hint page or the stage's help string, wraps that text to 149 pixels and slides the
	 * box back to 0.
	 */
	private void toggleMode() {
		inMenu = !inMenu;
		if (!inMenu) {
			cursorTarget.slideTo(149, 0, 6);
			updateMenu();
		} else {
			if (stage == 0) {
				int group = Math
						.max(game.settings.levelIndex / 3 == 0 ? game.settings.levelIndex - 1
								: game.settings.levelIndex / 3 + 1, 0);

				navigator.currentScreen = new MenuScreen(game, (short) 5, (short) 2);
				menuText = GameScreen2.formatText(
						game.strings[this.hintPages[group][step]], "*");
			} else {
				navigator.currentScreen = new MenuScreen(game, (short) 6, (short) 4);
				// Help strings start at index 90: stage 3, for example, shows string 92.
				menuText = game.strings[90 + (stage - 1)];
			}

			layoutCursor();
			menuText = new String(game.textFont.wrapText(menuText, 149));
			cursorTarget.slideTo(0, 0, 6);
		}
	}

	/**
	 * Parts with direction 0 take the amount negated, and reach is clamped to 0..100. Example:
	 * reach 95 plus 10 becomes 100.
	 */
	private void adjustPiece(int index, int amount) {
		if (creature.parts[index].direction == 0) {
			amount = -amount;
		}

		creature.parts[index].offsetReach += amount;
		if (creature.parts[index].offsetReach < 0) {
			creature.parts[index].offsetReach = 0;
		} else if (creature.parts[index].offsetReach > 100) {
			creature.parts[index].offsetReach = 100;
		}

		creature.updateLayout();
	}

	/**
	 * Returns 2 if the slot was occupied at setCreature time. Otherwise it returns 1 if the slot
	 * is not in column 0 and its left neighbour is empty, and 0 if free to use. Example: slot 4 is
	 * 1 unless slot 3's bit is set.
	 */
	final int slotState(int index) {
		if ((occupiedMask & 1 << index) != 0) {
			return 2;
		} else if (index % 3 != 0
				&& (occupiedMask & 1 << index - 1) == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Scans from the end of the segment list for the highest-indexed segment whose flags equal
	 * this slot's bit. It records that segment in history and re-sorts only after choosing it.
	 */
	private void selectLastPieceInSlot() {
		for (int index = creature.segments.size() - 1; index >= 0; --index) {
			selectedPiece = (Actor) creature.segments.elementAt(index);
			if (selectedPiece.flags == 1 << slot) {
				history.addElement(selectedPiece);
				creature.sortSegments();
				break;
			}
		}

	}

	/**
	 * Moves the selected piece by offset when the result stays within the slot's angle range, and
	 * returns false without moving otherwise. The angle always ends normalised to 0..255.
	 */
	private boolean movePiece(int offset) {
		if (offset != 0) {
			// Example for slot 3 {64,64}: low 32 and high 96, so only angles 32..96 are accepted.
			// For slot 0 {0,96}, low is 208 and high is 48, so the range wraps through 0 and the
			// second test applies.
			int low = (slotTable[slot][0] - (slotTable[slot][1] >> 1) + 256)
					% 256;
			// The % applies to the half width only, since it binds tighter than +.
			int high = slotTable[slot][0] + (slotTable[slot][1] >> 1) % 256;
			if (slotTable[slot][1] == 256) {
				selectedPiece.offsetAngle += offset;
			} else if (low < high) {
				if ((selectedPiece.offsetAngle + offset) % 256 < low
						|| (selectedPiece.offsetAngle + offset) % 256 > high) {
					return false;
				}

				selectedPiece.offsetAngle += offset;
			} else if (low > high) {
				if ((selectedPiece.offsetAngle + offset) % 256 < low
						&& (selectedPiece.offsetAngle + offset) % 256 > high) {
					return false;
				}

				selectedPiece.offsetAngle += offset;
			}
		}

		// Example: an angle of -16 becomes 240.
		selectedPiece.offsetAngle = (selectedPiece.offsetAngle + 256) % 256;
		return true;
	}

	/**
	 * Randomises the part of the creature that editorStage edits, using the same fields the keys
	 * change.
	 */
	final void randomizeStage(int editorStage) {
		int newSlot;
		switch (editorStage) {
		case 1:
			do {
				// Picks a random slot, probes forward to the next one with slotState 0, and
				// repeats until the result differs from the current slot.
				newSlot = this.game.randomInt(12);
				while (slotState(newSlot) != 0) {
					newSlot = ++newSlot % 12;
				}
			} while (this.slot == newSlot);

			this.slot = newSlot;
			this.row = this.slot / 3;
			this.column = this.slot % 3;
			// In subState 3 only the selection moves; otherwise a default piece is placed as the
			// stage 1 confirm key does.
			if (game.subState != 3) {
				this.pieceIndex = this.slotTable[this.slot][2];
				this.creature.addLinkedSegment(this.pieceIndex, 1 << this.slot,
						this.slotTable[this.slot][0], 0);
				this.creature.flags |= 1 << this.slot;
				this.movePiece(0);
				this.selectLastPieceInSlot();
			}
			break;
		case 2:
			// the number of segments removed from this slot
			int removed = 0;
			for (int segmentIndex = 0; segmentIndex < creature.segments.size(); ++segmentIndex) {
				if (((Actor) this.creature.segments.elementAt(segmentIndex)).flags == 1 << this.slot) {
					// The index is stepped back after each removal so the element that shifted
					// into its place is still checked.
					this.creature.segments.removeElementAt(segmentIndex--);
					++removed;
				}
			}
			while (true) {
				int choice = this.game.randomInt(3);
				int count;
				if ((this.slotTable[this.slot][3] & 1 << choice) != 0) {
					// Slot 5 (bit 32) takes exactly one piece; other slots take 1 to 4.
					if ((1 << this.slot & 32) != 0) {
						count = 1;
					} else {
						count = 1 + this.game.randomInt(4);
					}

					// Retries until the piece or the count differs from what was just removed, so
					// the slot visibly changes.
					if (count != removed || choice != this.pieceIndex) {
						this.pieceIndex = choice;
						// Pieces are spaced 32 apart around the centre. Example: count 3 starts at
						// centre - 32, giving centre - 32, centre and centre + 32. Count 4 starts
						// at centre - 48, giving -48, -16, +16 and +48.
						int evenOffset = (count & 1) == 0 ? 16 : 0;
						int start = this.slotTable[this.slot][0] + evenOffset + (count >> 1) * -32;

						for (int piece = 0; piece < count; ++piece) {
							this.creature.addLinkedSegment(this.pieceIndex,
									1 << this.slot, (start + 256) % 256, 0);
							this.selectLastPieceInSlot();
							this.movePiece(piece << 5);
						}
						return;
					}
				}
			}
		case 3:
			// Each part starts at 1 unit and 17 more are dealt at random, so the units total 20
			// and the sizes total 100 percent.
			for (int i = 0; i < 3; ++i)
				pieceCounts[i] = 1;

			for (int i = 0; i < 17; ++i) {
				pieceIndex = game.randomInt(3);
				pieceCounts[pieceIndex]++;
			}

			for (int i = 0; i < 3; ++i)
				creature.parts[i].sizePercent = pieceCounts[i] * 5;

			creature.updateLayout();
			break;
		case 4:
			// Reach becomes 100 divided by 1..10, for example 100, 50 or 33.
			creature.parts[0].offsetReach = 100 / (1 + game.randomInt(10));
			creature.parts[2].offsetReach = 100 / (1 + game.randomInt(10));
			creature.updateLayout();
			break;
		case 5:
			// Repeats until at least one of the three values differs from the creature's current
			// ones.
			do {
				patternValue = game.randomInt(10);
				variantValue = game.randomInt(10);
				colorValue = game.randomInt(10);
			} while (patternValue == creature.pattern && variantValue == creature.variant
					&& colorValue == creature.colorIndex);

			creature.pattern = patternValue;
			creature.variant = variantValue;
			// The stage 5 cursor is left on colour, showing the new colour digit.
			creature.colorIndex = digit = colorValue;
			if (game.subState == 3) {
				game.handleEvent(creature, 6, 0);
			}

			selector = 2;
		}

	}

	/**
	 * Removes every segment of the current slot and clears its bit on creature.flags before
	 * raising game event 4 for that bit.
	 */
	private void removeCurrentPiece() {
		int bit = 1 << slot;

		for (int index = 0; index < creature.segments.size(); ++index) {
			if (((Actor) creature.segments.elementAt(index)).flags == bit) {
				creature.segments.removeElementAt(index--);
			}
		}

		creature.flags &= ~bit;
		game.handleEvent(creature, 4, bit);
	}

	/**
	 * Points the text at 27 and 21 pixels past cursorTarget, and restarts the scroll timer by
	 * resetting layoutTime and scrolling.
	 */
	private void layoutCursor() {
		textTarget.x = ((cursorTarget.x >> 8) + 24 + 3) << 8;
		textTarget.y = ((cursorTarget.y >> 8) + 20 + 1) << 8;
		if (stage == 1) {
			textPos.x = 14 << 8;
			// The addition binds before the shift, so this is (93 + lineHeight) << 8.
			textPos.y = 93 + game.textFont.lineHeight << 8;
		} else {
			textPos.x = 16 << 8;
			textPos.y = (cursor.y >> 8) + 6 + game.titleFont.lineHeight << 8;
		}

		layoutTime = GameScreen2.clockNow;
		scrolling = false;
	}

	final void changeState(int newState) {
		super.changeState(newState);
		// In state 6 the sound queue restarts with sound 0, and targetX is taken from the player's
		// flags. The editor is reset only in subState 3.
		switch (newState) {
		case 6:
			this.soundQueue.stopAll();
			this.soundQueue.queueSound(0, true);
			this.game.animating = true;
			this.game.targetX = this.game.player.flags;
			if (this.game.subState == 3) {
				this.game.editor.reset();
			}
		}
	}

	final void paintForeground(Graphics graphics) {
		for (int index = 0; index < this.pending.size(); ++index) {
			Effect effect;
			int screenX = (effect = (Effect) this.pending.elementAt(index)).position.x
					- this.game.camera.x >> 8;
			effect.draw(graphics, screenX,
					effect.position.y - this.game.camera.y >> 8,
					effect.frame - 1, 0, 3);
			// At the middle frame (frame 4 of 8, for example) the current stage is randomised
			// once, and done keeps it from repeating.
			if (effect.frame == effect.frameCount >> 1 && !effect.done) {
				this.randomizeStage(this.stage);
				effect.done = true;
			}

			if (this.game.frameTime - effect.lastTime > effect.duration) {
				if (++effect.frame > effect.frameCount) {
					// The index steps back after a removal so the next effect is not skipped.
					this.pending.removeElementAt(index--);
				}

				effect.lastTime = this.game.frameTime;
			}
		}

	}

	/**
	 * Draws wrapped text clipped to whole lines below top. Text longer than the area waits 3000
	 * ms, scrolls up by its overflow, holds 3000 ms and then resets through layoutCursor.
	 */
	final void paintText(Graphics graphics, String text, int top, int areaHeight,
			int wrapWidth, Point point) {
		int paused = inMenu && textPos != textTarget ? 1 : 0;
		// A point counts as settled within 50 fixed-point units, under a fifth of a pixel, of its
		// target on both axes.
		int settled = Math.abs(point.y - point.targetY) < 50
				&& Math.abs(point.x - point.targetX) < 50 ? 1 : 0;
		char[] chars = game.textFont.wrapText(text, wrapWidth);
		// Example: lineHeight 12 and areaHeight 50 give 4 visible lines. For 7 lines of text,
		// overflow is 36 pixels and the slide takes 45 steps, 15 per hidden line.
		int visibleLines = areaHeight / game.textFont.lineHeight;
		int totalLines = game.textFont.measureHeight(chars) / game.textFont.lineHeight;
		int clipHeight = visibleLines * game.textFont.lineHeight;
		if (paused == 0) {
			// scroll overflowing text up after a pause, then reset
			if (totalLines > visibleLines && settled != 0) {
				if (GameScreen2.clockNow > layoutTime + 3000L) {
					int overflow = (totalLines - visibleLines) * game.textFont.lineHeight;
					if (!scrolling) {
						int scrollTime = 15 * (overflow / game.textFont.lineHeight);
						textPos.slideTo(textPos.x >> 8,
								(textPos.y >> 8) - overflow, scrollTime);
						scrolling = true;
					}
					if (textPos.y != textPos.targetY) {
						textPos.step();
						lastMoveTime = GameScreen2.clockNow;
					} else if (GameScreen2.clockNow > lastMoveTime + 3000L) {
						layoutCursor();
					}
				}
			} else {
				// Text that fits, or a point still moving, keeps resetting the layout, so the 3000
				// ms wait counts only from when scrolling becomes possible.
				layoutCursor();
			}
		}
		graphics.setClip(0, top + game.textFont.lineHeight, 176, clipHeight);
		int centered = point == cursorTarget ? 1 : 0;
		int textX = textPos.x >> 8;
		if (centered != 0) {
			textX += 70;
		}
		// MIDP anchors: 17 is HCENTER | TOP and 20 is LEFT | TOP.
		int align = centered != 0 ? 17 : 20;
		// Scrolled positions are used only once the point has settled; a moving point draws the
		// text at the top of the area.
		if (settled != 0) {
			game.textFont.drawChars(graphics, chars, textX,
					textPos.y >> 8, align);
			return;
		}
		game.textFont.drawChars(graphics, chars, textX, top
				+ game.textFont.lineHeight, align);
	}
}
