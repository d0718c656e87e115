import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 8: the third mode (s175), the player's creature against another one. */
public class ThirdModeTest {

	/** Language, sound and title up to the mode select; the arcade is locked, so s175 is the second item. */
	private static GameScreen2 toModeSelect(Phone phone) {
		// DOWN moves the selection from the first item to the second.
		phone.toModeSelect().action(Canvas.DOWN);
		GameScreen2 game = phone.game();
		assertEquals(175, game.gameState.currentScreen.itemIds[game.gameState.currentScreen.selectedIndex]);
		return game;
	}

	private static void waitForTheBanner(Phone phone, final String text) {
		phone.waitFor("the banner " + text, new Phone.Condition() {
			public boolean holds() {
				// State 10 is the banner. The text is compared too, so a banner for the other
				// outcome does not end the wait.
				return phone.game().state == 10 && text.equals(phone.game().bannerText);
			}
		});
	}

	@Test
	public void fightsAfterTheNetworkFeeNotice() throws Exception {
		// This line is appended to the JAD and switches the network-fee notice on.
		final Phone phone = Phone.start("NetworkFees-Text: true");
		final GameScreen2 game = toModeSelect(phone);
		phone.action(Canvas.FIRE);
		phone.waitFor("the network-fee notice", new Phone.Condition() {
			public boolean holds() {
				return game.gameState.currentScreen.commandId == 288;
			}
		});
		phone.press(Phone.LEFT_SOFT); // Yes
		phone.waitForState(5);
		assertEquals(2, game.subState);
		final HelpScreen battle = (HelpScreen) game.currentScreen;
		assertEquals(18, battle.hero.kind);
		assertEquals(36, battle.hero.type);
		assertEquals(37, battle.enemy.type);
		// The hero encodes back to the saved campaign code, so it was built from the player's
		// creature.
		assertEquals(game.settings.campaignCode, game.encodeCode(battle.hero)); // the player's creature
		assertSame(battle.hero, game.activeSprite); // the camera follows it
		assertTrue(game.sprites.contains(battle.enemy));
		// they fight on their own until one is beaten: seconds, rarely more than half a minute, longer on a slow
		// machine, so the wait goes on while blows land
		while (game.state == 5) {
			// Health is read before each wait. Each blow ends the wait and the next blow starts a
			// fresh 30 s timeout, so only a fight with no blow for 30 s fails.
			final int hero = battle.hero.health, enemy = battle.enemy.health;
			phone.waitFor("a blow", new Phone.Condition() {
				public boolean holds() {
					return game.state != 5 || battle.hero.health != hero || battle.enemy.health != enemy;
				}
			});
		}
		// If the hero was not removed, the enemy must have been; the next line checks this.
		Actor2 loser = battle.hero.removed ? battle.hero : battle.enemy;
		assertTrue(loser.removed && loser.health <= 0);
		// String 42 is shown when the hero loses, and string 95 when the enemy does.
		waitForTheBanner(phone, game.strings[loser == battle.hero ? 42 : 95]);
		phone.waitForScreen(0); // then the mode select of the main menu
		assertEquals(4, game.subState);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE); // the notice comes once a session
		phone.waitForState(5);
		// A new battle screen shows that the choice went straight to the fight, with no notice.
		assertNotSame(battle, game.currentScreen);
	}

	@Test
	public void pausesAndStartsAgainWhenChosenAgain() throws Exception {
		Phone phone = Phone.start(); // no NetworkFees-Text: no notice
		GameScreen2 game = toModeSelect(phone);
		phone.action(Canvas.FIRE);
		phone.waitForState(5);
		HelpScreen battle = (HelpScreen) game.currentScreen;
		Actor2 hero = battle.hero;
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		assertEquals(11, game.gameState.currentScreen.itemIds[0]); // Resume
		// An unchanged frameTime after half a second shows that no frame ran while paused.
		long time = game.frameTime;
		Phone.sleep(500);
		assertEquals(time, game.frameTime); // the fight stands still behind the pause menu
		phone.action(Canvas.FIRE);
		phone.waitForState(5);
		// CLEAR opens the same pause menu as the right soft key.
		phone.press(Phone.CLEAR);
		phone.waitForScreen(5);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE); // s73
		phone.waitForScreen(0);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE); // s175 again, while the mode runs: a new fight
		phone.waitForState(5);
		// The battle screen is reused, but with a new hero, and the old one is gone from the
		// sprites.
		assertSame(battle, game.currentScreen);
		assertNotSame(hero, battle.hero);
		assertTrue(game.sprites.contains(battle.enemy) && !game.sprites.contains(hero));
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForScreen(5);
		assertEquals(11, game.gameState.currentScreen.itemIds[0]); // and it can be resumed
	}

	@Test
	public void theBeatenFighterDecidesTheBanner() throws Exception {
		Phone phone = Phone.start();
		GameScreen2 game = toModeSelect(phone);
		phone.action(Canvas.FIRE);
		phone.waitForState(5);
		((HelpScreen) game.currentScreen).hero.removed = true; // set directly: the hero is beaten
		waitForTheBanner(phone, game.strings[42]);
		phone.waitForScreen(0);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE);
		phone.waitForState(5);
		((HelpScreen) game.currentScreen).enemy.removed = true; // the other creature is beaten
		waitForTheBanner(phone, game.strings[95]);
		phone.waitForScreen(0);
		assertEquals(4, game.subState);
	}
}
