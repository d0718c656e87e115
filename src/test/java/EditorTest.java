import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 4: the creature editor (PuzzleScreen) between campaign levels. */
public class EditorTest {

	private Phone phone;

	@After
	public void endGame() throws InterruptedException {
		phone.stop(); // its settings were saved when the editor closed
	}

	@Test
	public void evolvesTheCreatureAndPlaysOnWithIt() throws Exception {
		// menuMode 1 sets firstEditorStage 1, which opens every stage. levelIndex 3 makes level 4
		// follow.
		editor(false, 3, 1); // the third visit, after level 3: every stage is open
		final GameScreen2 game = phone.game();
		PuzzleScreen editor = game.editor;
		Actor2 creature = game.player;
		assertTrue(editor.inMenu); // the help page of this visit (s112)
		phone.action(Canvas.FIRE);
		waitForStage(1); // choose a part: 4 categories across, 3 levels down
		assertTrue(editor.leftSlots[3] < 86); // its last row lies inside the panel (86 px high)
		// slot = 3 × category + level − 1, with categories counted from 0. The cursor starts at
		// slot 3, and two RIGHT presses reach 9.
		assertEquals(3, editor.slot);
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.RIGHT);
		assertEquals(9, editor.slot); // the fourth category
		int segments = creature.segments.size();
		phone.action(Canvas.FIRE);
		waitForStage(2); // place it
		// A part sets bit 1 << slot in flags: slot 9 gives 512, and slot 3 gives 8 in a later
		// test.
		assertEquals(512, creature.flags);
		assertEquals(segments + 1, creature.segments.size());
		phone.action(Canvas.FIRE); // a second copy
		assertEquals(segments + 2, creature.segments.size());
		phone.press(Canvas.KEY_NUM0); // undone
		assertEquals(segments + 1, creature.segments.size());

		phone.press(Phone.LEFT_SOFT);
		waitForStage(3); // proportions: 20 points of 5 over the three segments, at least 1 each
		// Five LEFT presses take the first segment down to the floor of 1, never to 0. The other
		// two segments take up its points, so the sum stays 100.
		for (int i = 0; i < 5; i++) {
			phone.action(Canvas.LEFT);
			assertProportions(editor, creature);
		}
		assertEquals(1, editor.pieceCounts[editor.pieceIndex]);
		phone.press(Canvas.KEY_STAR); // random proportions, halfway through the animation
		// * works over several frames through pending, so the checks wait until it is empty.
		waitForEffect();
		assertProportions(editor, creature);

		phone.press(Phone.LEFT_SOFT);
		waitForStage(4); // adjust: lock a segment, bend it with up/down
		phone.action(Canvas.FIRE);
		assertTrue(editor.locked);
		// One number for both ends, so a change at either end breaks the equality.
		int bend = creature.parts[0].offsetReach * 1000 + creature.parts[2].offsetReach; // the middle one moves both ends
		phone.action(Canvas.UP); // held: 10 a frame
		phone.action(Canvas.UP);
		assertTrue(creature.parts[0].offsetReach * 1000 + creature.parts[2].offsetReach != bend);

		phone.press(Phone.LEFT_SOFT);
		waitForStage(5); // colours: pattern, shade, colour, 0..9 each
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.FIRE);
		assertEquals(1, creature.pattern);
		// Each value is 0..9, so they pack as decimal digits: pattern 1, variant 2 and colour 7
		// give 127.
		int before = creature.pattern * 100 + creature.variant * 10 + creature.colorIndex;
		phone.press(Canvas.KEY_STAR); // other random colours
		waitForEffect();
		int colours = creature.pattern * 100 + creature.variant * 10 + creature.colorIndex;
		assertTrue(colours != before);
		phone.press(Canvas.KEY_POUND); // what this stage does (s94)
		assertTrue(editor.inMenu);
		phone.press(Canvas.KEY_POUND);
		assertFalse(editor.inMenu);

		phone.press(Phone.LEFT_SOFT); // done: the creature's code is saved and level 4 starts with it
		phone.waitForState(7);
		assertFalse(game.settings.editorDue);
		assertEquals(3, game.currentLevel);
		assertTrue(game.player == creature);
		Actor2 saved = new Actor2(game, 0, 0, 0);
		// Decoding the saved code shows what was saved.
		assertTrue(game.decodeCode(saved, game.settings.campaignCode));
		assertEquals(creature.flags, saved.flags);
		assertEquals(creature.segments.size(), saved.segments.size());
		for (int i = 0; i < 3; i++)
			assertEquals(creature.parts[i].sizePercent, saved.parts[i].sizePercent);
		assertEquals(creature.parts[0].offsetReach, saved.parts[0].offsetReach);
		assertEquals(creature.parts[2].offsetReach, saved.parts[2].offsetReach);
		assertEquals(colours, saved.pattern * 100 + saved.variant * 10 + saved.colorIndex);
	}

	@Test
	public void stagesUnlockOverVisits() throws Exception {
		// firstEditorStage 0 marks the editor's first opening, which has its own help page.
		editor(false, 1, 0); // never opened before
		GameScreen2 game = phone.game();
		assertEquals(0, game.editor.stage); // the help page (s114)
		phone.action(Canvas.FIRE);
		waitForStage(5); // the first visit: colours only
		phone.press(Phone.RIGHT_SOFT); // no stage before it: the pause menu
		phone.waitForScreen(5);
		assertEquals(5, game.editor.stage);
		phone.action(Canvas.FIRE); // Resume
		phone.waitForState(6);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(7);
		// Only colours were open on the first visit; firstEditorStage 3 opens proportions onward
		// next time.
		assertEquals(3, game.settings.firstEditorStage);

		editor(true, 2, -1); // the second visit, after level 2, on the saved settings
		assertEquals(0, phone.game().editor.stage); // its help page (s115)
		phone.action(Canvas.FIRE);
		waitForStage(3); // proportions on
		// One LEFT_SOFT per stage (proportions, adjust, colours), then done.
		phone.press(Phone.LEFT_SOFT, 3);
		phone.waitForState(7);
		assertEquals(1, phone.game().settings.firstEditorStage); // all stages from now on

		editor(true, 6, -1); // after level 6: no help pages left
		waitForStage(1);
	}

	@Test
	public void aPartNeedsTheLevelBelowAndUndoTakesItOff() throws Exception {
		editor(false, 6, 1);
		GameScreen2 game = phone.game();
		PuzzleScreen editor = game.editor;
		waitForStage(1);
		int segments = game.player.segments.size();
		// UP wraps from level 1 (slot 3) to level 3 (slot 5).
		phone.action(Canvas.UP); // level 3 of the category, whose level 2 is not owned
		assertEquals(5, editor.slot);
		// slotState 1 marks a slot that cannot be taken yet, so FIRE leaves the stage and flags
		// unchanged.
		assertEquals(1, editor.slotState(5));
		phone.action(Canvas.FIRE);
		assertEquals(1, editor.stage);
		assertEquals(0, game.player.flags);

		phone.action(Canvas.DOWN); // level 1
		phone.action(Canvas.FIRE);
		waitForStage(2);
		assertEquals(8, game.player.flags);
		assertEquals(1, editor.slotState(4)); // its next level opens on a later visit
		phone.action(Canvas.FIRE);
		// A second copy and one undo: the part stays while a copy is left.
		phone.press(Canvas.KEY_NUM0);
		assertEquals(8, game.player.flags); // one copy left
		phone.press(Canvas.KEY_NUM0); // the last copy: the part goes
		waitForStage(1);
		assertEquals(0, game.player.flags);
		assertEquals(segments, game.player.segments.size());

		phone.action(Canvas.FIRE);
		waitForStage(2);
		phone.press(Phone.RIGHT_SOFT); // back: the part goes too
		waitForStage(1);
		assertEquals(0, game.player.flags);
		assertEquals(segments, game.player.segments.size());
	}

	@Test
	public void starPlacesAnotherNumberOfCopies() throws Exception {
		editor(false, 3, 1);
		GameScreen2 game = phone.game();
		phone.action(Canvas.FIRE); // past the help page
		waitForStage(1);
		phone.action(Canvas.RIGHT); // the third category's level 1: one piece, 1 to 4 copies
		assertEquals(6, game.editor.slot);
		phone.action(Canvas.FIRE);
		waitForStage(2);
		// Twelve presses, so a repeat of the current copy count would show.
		for (int i = 0; i < 12; i++) {
			int segments = game.player.segments.size();
			phone.press(Canvas.KEY_STAR);
			waitForEffect();
			assertTrue(game.player.segments.size() != segments); // never the arrangement it had
		}
	}

	/**
	 * Starts the game (again, on the same record store) and continues the campaign with the editor due
	 * as GameLevelScreen.changeState(10) leaves it after level levelIndex.
	 */
	private void editor(boolean again, int levelIndex, int menuMode) throws Exception {
		if (again) {
			// Stopping first saves the settings, and the restart reads the same record store.
			endGame();
			phone = Phone.restart(phone).toModeSelect();
		} else {
			phone = Phone.start().toModeSelect();
		}
		BoardRenderer settings = phone.game().settings;
		settings.editorDue = true; // set directly: playing 1 to 6 levels takes minutes
		settings.levelIndex = levelIndex;
		// A negative menuMode keeps the saved firstEditorStage.
		if (menuMode >= 0)
			settings.firstEditorStage = menuMode;
		phone.action(Canvas.FIRE); // s44: the campaign goes on in the editor
		final GameScreen2 game = phone.game();
		phone.waitFor("the editor", new Phone.Condition() {
			public boolean holds() {
				// mode catches up with stage once the editor has settled on it.
				return game.state == 6 && game.editor != null && game.editor.mode == game.editor.stage;
			}
		});
	}

	private void waitForStage(final int stage) {
		phone.waitFor("editor stage " + stage, new Phone.Condition() {
			public boolean holds() {
				PuzzleScreen editor = phone.game().editor;
				// inMenu must be false too, because a help page does not count as the stage yet.
				return phone.game().state == 6 && editor.stage == stage && editor.mode == stage && !editor.inMenu;
			}
		});
	}

	private void waitForEffect() {
		phone.waitFor("the * animation", new Phone.Condition() {
			public boolean holds() {
				// An empty pending means every step of the * change has been applied.
				return phone.game().editor.pending.isEmpty();
			}
		});
	}

	private static void assertProportions(PuzzleScreen editor, Actor2 creature) {
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			assertTrue(editor.pieceCounts[i] >= 1);
			assertEquals(editor.pieceCounts[i] * 5, creature.parts[i].sizePercent);
			sum += creature.parts[i].sizePercent;
		}
		assertEquals(100, sum);
	}
}
