import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Jobs 7 (the arcade, menu item s46) and 5 (restart it), and the rules the arcade rests on. */
public class ArcadeTest {

	private Phone phone;

	@After
	public void end() throws InterruptedException {
		if (phone != null)
			phone.stop();
	}

	/** Starts (or restarts, after ending it, on the same record store) and goes to mode select, arcade open. */
	static Phone toModeSelect(Phone earlier) throws Exception {
		if (earlier != null)
			earlier.stop();
		// A restart keeps the record store, and with it the chosen language, so the language
		// screen 17 only comes on the first start.
		Phone phone = earlier == null ? Phone.start() : Phone.restart(earlier);
		if (earlier == null) {
			phone.waitForScreen(17);
			phone.action(Canvas.FIRE); // English
		}
		phone.waitForScreen(19);
		phone.press(Phone.RIGHT_SOFT); // no sound
		phone.waitForState(3);
		phone.game().settings.campaignCompleted = true; // set directly: finishing the campaign opens the arcade
		phone.action(Canvas.FIRE);
		phone.waitForScreen(0);
		return phone;
	}

	/** Mode select -> s46 -> (the tutorial caption of a new run) -> play. */
	static GameScreen2 play(Phone phone) {
		assertEquals(46, phone.game().gameState.currentScreen.itemIds[1]);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE);
		// State 8, the tutorial caption, comes only before a new run; a resumed run goes straight
		// to 5.
		phone.waitFor("the arcade", () -> phone.game().subState == 1 && (phone.game().state == 8 || phone.game().state == 5));
		if (phone.game().state == 8)
			phone.action(Canvas.FIRE);
		phone.waitForState(5);
		return phone.game();
	}

	static Actor2 find(GameScreen2 game, int type) {
		for (int i = 0; i < game.sprites.size(); i++) {
			Actor2 sprite = (Actor2) game.sprites.elementAt(i);
			if (sprite.type == type && !sprite.removed)
				return sprite;
		}
		return null;
	}

	/** Eats count pieces of food (type 42), each put where the creature is: steering there by keys takes minutes. */
	static void feed(Phone phone, int count) {
		GameScreen2 game = phone.game();
		for (int i = 0; i < count; i++) {
			// Taken before the food is moved, so the wait below needs one more kill.
			int eaten = game.killCount;
			phone.waitFor("food", () -> find(game, 42) != null);
			find(game, 42).position = game.player.position.copy();
			phone.waitFor("the food eaten", () -> game.killCount > eaten);
		}
	}

	@Test
	public void runGoesLevelToLevelAndEndsInTheTopTen() throws Exception {
		phone = toModeSelect(null);
		GameScreen2 game = play(phone);
		assertEquals(0, game.currentLevel);
		assertEquals(17, game.player.health);
		feed(phone, 6); // 6 * ((level >> 1) + 1) pieces clear a level
		phone.waitFor("level 1 complete, saved", () -> game.state == 10 && game.settings.level == 1);
		phone.waitFor("level 2", () -> game.currentLevel == 1 && game.state == 5);
		assertEquals(17 - game.settings.healthLost, game.player.health); // the health is carried on

		// The assertions below read this same array: insertScore shifts a table of length 10 in
		// place.
		int[] scores = game.settings.arcadeScores;
		for (int i = 0; i < 10; i++)
			scores[i] = 100 - 10 * i; // a full table, set directly
		game.settings.arcadeStats[6] = 55; // the score, set directly (scoring is tested below)
		game.player.health = 0; // and so is the end (see enemiesTakeTheHealthAndEndTheRun)
		phone.waitForScreen(25); // game over -> results
		assertEquals(0, game.settings.level); // the run is over
		phone.press(Phone.LEFT_SOFT);
		phone.waitForScreen(26); // 55 ranks sixth: name entry
		phone.press(Canvas.KEY_NUM2); // A
		phone.press(Canvas.KEY_NUM3); // D
		phone.action(Canvas.RIGHT);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForScreen(13);
		assertEquals(5, game.scoreSlot);
		assertEquals("AD", game.settings.arcadeNames[5]);
		// 50 moved down to rank 6 and 20 to rank 9, and 10 fell off.
		assertEquals(55, scores[5]);
		assertEquals(50, scores[6]);
		assertEquals(20, scores[9]);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForScreen(0); // back to mode select
		assertEquals(4, game.subState);
	}

	@Test
	public void restartFromThePauseMenuStartsTheRunOver() throws Exception {
		phone = toModeSelect(null);
		phone.game().settings.level = 3; // a run that reached level 4, set directly
		GameScreen2 game = play(phone);
		assertEquals(3, game.currentLevel);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5); // paused
		phone.action(Canvas.DOWN); // s73
		phone.action(Canvas.FIRE);
		phone.waitForScreen(0);
		phone.action(Canvas.DOWN); // s46
		phone.action(Canvas.FIRE);
		phone.waitForScreen(3); // "start over?"
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(8); // the tutorial caption of level 1
		assertEquals(0, game.currentLevel);
		assertEquals(0, game.settings.level);
		assertEquals(17, game.player.health);
	}

	@Test
	public void runResumesAtTheLevelItReached() throws Exception {
		phone = toModeSelect(null);
		BoardRenderer saved = phone.game().settings;
		saved.level = 4; // as a level end saves it (PlayScreen.changeState(10)): level 5 next,
		saved.healthLost = 5; // 5 health lost
		saved.runScore = 40; // and 40 points
		// Written to the store, then read back by the restarted phone.
		saved.save();
		GameScreen2 game = play(phone = toModeSelect(phone));
		assertEquals(4, game.currentLevel);
		// 17 - 5 health lost.
		assertEquals(12, game.player.health);
		// The run score carries over as the score entry, 6.
		assertEquals(40, game.settings.arcadeStats[6]);
	}

	@Test
	public void enemiesTakeTheHealthAndEndTheRun() throws Exception {
		phone = toModeSelect(null);
		phone.game().settings.level = 1; // a run on level 2, set directly
		GameScreen2 game = play(phone);
		game.player.health = 1; // set directly: the first enemy swims straight at the creature
		phone.waitForState(11); // game over
		assertTrue(game.player.health <= 0);
		assertEquals(0, game.settings.level); // the run is cleared
		phone.waitForScreen(25);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForScreen(13); // 0 points do not rank: no name entry
		assertEquals(-1, game.scoreSlot);
	}

	@Test
	public void shockwaveStunsEnemiesThatShrinkAwayForPoints() throws Exception {
		phone = toModeSelect(null);
		GameScreen2 game = play(phone);
		phone.waitFor("the first enemy near", () -> {
			Actor2 enemy = find(game, 38);
			return enemy != null && Math.abs((enemy.position.y - game.player.position.y) >> 8) < 60;
		});
		Actor2 enemy = find(game, 38);
		game.loadSprites(43);
		game.heldPowerup = 0; // the shockwave (type 43) held, set directly; the pick-up is tested below
		phone.action(Canvas.FIRE);
		assertEquals(-1, game.heldPowerup);
		// Step 1 is the stunned state the shockwave leaves.
		assertEquals(1, enemy.step);
		phone.waitFor("the enemy gone", () -> !game.sprites.contains(enemy));
		assertEquals(1, game.settings.arcadeStats[3]);
		// Type 38 is worth BONUS_POINTS[0] = 10.
		assertEquals(10, game.settings.arcadeStats[6]);
	}

	@Test
	public void powerUpIsPickedUpAndUsedWithFire() throws Exception {
		phone = toModeSelect(null);
		phone.game().settings.level = 2; // set directly: power-ups come from level 3 on
		GameScreen2 game = play(phone);
		phone.waitFor("a power-up", () -> {
			for (int type = 43; type <= 49; type++)
				if (find(game, type) != null)
					return true;
			return false;
		});
		Actor2 power = null;
		// This ends, because the wait above found one of the types 43..49.
		for (int type = 43; power == null; type++)
			power = find(game, type);
		power.position = game.player.position.copy(); // as if steered there
		phone.waitFor("the pick-up", () -> game.heldPowerup != -1);
		// The held power-up is its type minus 43.
		assertEquals(power.type - 43, game.heldPowerup);
		assertEquals(1, game.settings.arcadeStats[4]);
		phone.action(Canvas.FIRE);
		assertEquals(-1, game.heldPowerup);
	}
}
