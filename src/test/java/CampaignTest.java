import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 3 and 5: the campaign, level by level, and starting it over; the rules it rests on. */
public class CampaignTest {

	/** Waits for the era map of a loaded level (state 7). */
	static void waitForIntro(final Phone phone) {
		// State 7 alone is not enough. FIRE is sent only once frameImages is set, so it reaches a
		// loaded intro.
		phone.waitFor("the level intro", new Phone.Condition() {
			public boolean holds() {
				GameScreen2 game = phone.game();
				return game.state == 7 && game.currentScreen instanceof GameLevelScreen
						&& ((GameLevelScreen) game.currentScreen).frameImages != null;
			}
		});
	}

	/** From the intro through the captions and the camera pan into play. */
	static void toPlay(Phone phone) {
		waitForIntro(phone);
		// At most 8 presses, stopping at play, since the number of captions varies (with hints on,
		// the creature pages of state 8 are added). If 8 fall short, waitForState fails.
		for (int i = 0; i < 8 && phone.game().state != 5; i++)
			phone.action(Canvas.FIRE);
		phone.waitForState(5);
	}

	/**
	 * Puts a small creature of the level just ahead of the player and dashes at it (FIRE), until the player
	 * has eaten one: a bigger creature near by may eat the prey first.
	 */
	static void eatOne(Phone phone) {
		GameScreen2 game = phone.game();
		Actor2 player = game.player;
		int eaten = game.settings.campaignStats[0]; // the player's meals
		// Up to five preys, stopping as soon as the player's meal count rises. A prey eaten by
		// another creature leaves the count unchanged, and a new prey is chosen.
		for (int tries = 0; tries < 5 && game.settings.campaignStats[0] == eaten; tries++) {
			Actor2 prey = null;
			// This loop has no bound: elementAt throws if the level holds no live creature of kind
			// 1.
			for (int i = 0; prey == null; i++) {
				Actor2 actor = (Actor2) game.sprites.elementAt(i);
				if (actor.kind == 1 && !actor.removed)
					prey = actor;
			}
			// placed again until eaten: the game thread may overwrite the place while the prey swims
			for (int i = 0; i < 60 && !prey.removed; i++) {
				// The sum of both radii plus 6 keeps the prey just out of contact in front of the
				// player, so the FIRE dash makes the bite.
				int gap = player.radius + prey.radius + 6;
				prey.position.x = player.position.x + gap * GameScreen2.cosOf(player.heading);
				prey.position.y = player.position.y + gap * GameScreen2.sinOf(player.heading);
				phone.action(Canvas.FIRE);
			}
			assertTrue(prey.removed);
		}
		assertTrue(game.settings.campaignStats[0] > eaten);
	}

	/** Keeps moving a creature onto another, a few pixels off its centre, until done holds. */
	static void bump(Phone phone, Actor2 actor, Actor2 onto, Phone.Condition done) {
		for (int i = 0; i < 100 && !done.holds(); i++) {
			// 4 << 8 = 1024: positions carry 8 fraction bits, so this places the creature 4 pixels
			// off.
			actor.position.x = onto.position.x + (4 << 8);
			actor.position.y = onto.position.y;
			// At most about 5 s (100 × 50 ms) of placing, letting the game thread run between
			// placements. waitFor then gives the verdict.
			Phone.sleep(50);
		}
		phone.waitFor("the collision's effect", done);
	}

	/** Eats up to the level's target (the kills before the last are set: eating them all takes minutes). */
	static void finishLevel(Phone phone) {
		GameScreen2 game = phone.game();
		// One meal short of the level's target, so the single eatOne ends the level.
		game.killCount = Tickable.KILL_TARGETS[game.currentLevel] - 1;
		eatOne(phone);
		phone.waitForState(10); // "level complete"
		phone.waitForScreen(22);
	}

	@Test
	public void playsTheFirstLevelToItsEnd() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		phone.action(Canvas.FIRE); // s44
		waitForIntro(phone);
		assertEquals(0, game.currentLevel);
		phone.action(Canvas.FIRE);
		phone.waitForState(8); // hints are on: the creatures are introduced, the player first
		assertEquals(0, game.activeSprite.type);
		phone.action(Canvas.FIRE);
		assertEquals(1, game.activeSprite.type);
		phone.action(Canvas.FIRE);
		phone.action(Canvas.FIRE);
		phone.waitForState(5); // through the camera pan (9) into play
		phone.action(Canvas.UP);
		assertTrue(game.player.targetHeading > 128); // turning up
		eatOne(phone);
		assertTrue(game.killCount > 0);
		assertTrue(game.energy > 0);
		game.energy = game.player.size - 1; // grows on the next meal
		eatOne(phone);
		assertEquals(34, game.player.size);
		finishLevel(phone);
		assertEquals(1, game.settings.levelIndex); // saved at the level end
		assertTrue(game.settings.campaignStats[0] >= 3); // eaten, on the results
		phone.press(Phone.LEFT_SOFT);
		assertEquals(1, game.frameCount); // page 2: the totals
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(6); // after level 1 the creature editor is due
		assertEquals(3, game.subState);
	}

	@Test
	public void goesOnToTheNextLevelAndContinuesFromTheSave() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		phone.game().settings.levelIndex = 3; // a campaign saved at level 4
		phone.action(Canvas.FIRE);
		toPlay(phone);
		finishLevel(phone);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		waitForIntro(phone); // no editor after level 4: level 5
		assertEquals(4, phone.game().currentLevel);

		// The save made at the level end survives a restart, so s44 continues at level 5, not
		// level 1.
		phone = Phone.restart(phone);
		phone.waitForScreen(19);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(3);
		phone.action(Canvas.FIRE);
		phone.waitForScreen(0);
		phone.action(Canvas.FIRE);
		waitForIntro(phone);
		assertEquals(4, phone.game().currentLevel);
	}

	@Test
	public void shrinkingToTheMinimumEndsTheGame() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		game.settings.levelIndex = 1;
		phone.action(Canvas.FIRE);
		toPlay(phone);
		// levelTable[1][3] is the minimum size this level allows (checked below). One above it, a
		// single bite ends the game.
		game.player.size = game.levelTable[1][3] + 1; // one bite from the minimum
		Actor2 biter = null;
		// Unbounded like the search in eatOne, so the level must hold a type 2 creature.
		for (int i = 0; biter == null; i++) {
			Actor2 actor = (Actor2) game.sprites.elementAt(i);
			if (actor.type == 2)
				biter = actor; // size 12: bigger than the player now
		}
		bump(phone, biter, game.player, new Phone.Condition() {
			public boolean holds() {
				return game.state == 11;
			}
		});
		assertTrue(game.player.size <= game.levelTable[1][3]);
		phone.waitForScreen(0); // back to the menu
		assertEquals(4, game.subState);
		assertEquals(1, game.settings.levelIndex); // the progress of the last level end
	}

	@Test
	public void partAbilitiesWorkFromTheLeftSoftKeyAndByBiting() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		Actor2 creature = new Actor2(game, 0, 0, 0); // a saved creature with a jaw (1) and the chain part (4)
		creature.addLinkedSegment(0, 1, 0, 0);
		creature.addLinkedSegment(0, 4, 64, 0);
		// The part bits in flags are set by hand to match the segments, as for the codes in
		// CampaignEndTest.
		creature.flags |= 1 | 4;
		game.settings.levelIndex = 4;
		// The campaign builds the player from campaignCode when the level starts.
		game.settings.campaignCode = game.encodeCode(creature);
		phone.action(Canvas.FIRE);
		toPlay(phone);
		assertEquals(7, game.gameState.currentScreen.leftSoftKey); // the chain's soft key label
		phone.press(Phone.LEFT_SOFT);
		assertTrue(game.player.nextAction > game.frameTime); // used: 10 s until the next one
		phone.action(Canvas.UP);
		phone.action(Canvas.UP); // the same direction twice: a bite
		assertTrue(game.player.timers[6] > game.frameTime);
		long before = game.frameTime;
		Phone.sleep(500);
		assertTrue(game.frameTime > before); // the game goes on
	}

	@Test
	public void theBossOfLevel15() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		game.settings.levelIndex = 14;
		phone.action(Canvas.FIRE);
		toPlay(phone);
		Actor2 boss = null, tail = null;
		for (int i = 0; i < game.sprites.size(); i++) {
			Actor2 actor = (Actor2) game.sprites.elementAt(i);
			if (actor.type == 27)
				boss = actor;
			if (actor.type == 28)
				tail = actor;
		}
		assertEquals(13, boss.kind);
		assertEquals(14, tail.kind);
		final Actor2 owner = boss;
		// boss.frameIndex counts the tail pieces left, and 0 means all are eaten.
		final int pieces = boss.frameIndex;
		bump(phone, game.player, tail, new Phone.Condition() { // the tail follows the boss: the player goes to it
			public boolean holds() {
				return owner.frameIndex < pieces; // one tail piece fewer
			}
		});
		// only the tail pieces count, 2 each, however many the player meets meanwhile (the boss chases it)
		Phone.Condition onlyTheTailCounts = new Phone.Condition() {
			public boolean holds() {
				// At 2 per piece, three pieces eaten must give a killCount of exactly 6, whatever
				// else was eaten.
				return game.killCount == Tickable.KILL_TARGETS[14] / 18 * (pieces - owner.frameIndex);
			}
		};
		phone.waitFor("a count of the tail pieces eaten", onlyTheTailCounts);
		eatOne(phone); // eating counts nothing here
		phone.waitFor("a count of the tail pieces eaten", onlyTheTailCounts);
		boss.frameIndex = 0; // as if all 17 tail pieces were eaten, and the player grown big
		game.player.size = 62;
		bump(phone, boss, game.player, new Phone.Condition() {
			public boolean holds() {
				return game.state == 10;
			}
		});
		// A beaten boss is taken out of sprites as the level ends.
		assertFalse(game.sprites.contains(boss));
	}

	@Test
	public void restartsTheCampaignFromThePauseMenu() throws Exception {
		Phone phone = Phone.start().toModeSelect();
		GameScreen2 game = phone.game();
		game.settings.levelIndex = 4; // a campaign saved at level 5
		phone.action(Canvas.FIRE);
		toPlay(phone);
		phone.press(Phone.RIGHT_SOFT); // pause
		phone.waitForScreen(5);
		// Resume (11) leads the pause menu only during a game.
		assertEquals(11, game.gameState.currentScreen.itemIds[0]);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE); // s73
		phone.waitForScreen(0);
		phone.action(Canvas.FIRE); // s44
		phone.waitForScreen(3); // "Start a new game?"
		phone.press(Phone.LEFT_SOFT);
		waitForIntro(phone);
		assertEquals(0, game.currentLevel);
		assertEquals(0, game.settings.levelIndex);
	}
}
