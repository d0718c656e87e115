import javax.microedition.lcdui.Image;

/**
 * The handler of the third mode (menu item 175, subState 2): the player's creature (hero, type
 * 36) fights another creature (enemy, type 37); both are kind 18 and fight on their own (Actor2's
 * kind-18 code).
 * <p>
 * A plain stand-in for the mode's online service, which is not in the source: scrollTo (called
 * through game.pager) does nothing, and the chat-mode lists that read iconImage, selectImage and
 * playerId are never opened (nothing sets chatMode). lines and credits are plain members, filled
 * from game.helpText and game.creditsText, which nothing assigns.
 */
final class HelpScreen extends CommandHandler {
	String[][] lines;
	String[][] credits;
	Actor2 hero;
	Actor2 enemy;
	Image iconImage;
	Image selectImage;
	int playerId;

	HelpScreen(GameScreen2 gameScreen) {
		super(gameScreen);
	}

	static void copyLines(String[][] source, String[][] target) {
		// Copies target.length row references, so source must be at least that long. Both arrays
		// then share the same rows.
		System.arraycopy(source, 0, target, 0, target.length);
	}

	void scrollTo(int offset) {
	}

	// a new fight: at load step 2 of scene 17, and again when the mode is chosen while it runs
	final void update() {
		this.game.startMode(2);
		// the fight plays in state 5; resumeGame comes back to it from the pause menu
		if (this.game.state == 0) {
			this.game.loadMode = 5;
		} else {
			this.game.state = 5;
		}
	}

	final void initLevel() {
		super.initLevel();
		this.hero = new Actor2(this.game, 36, this.game.randomInt(this.game.worldWidth), this.game.randomInt(this.game.worldHeight));
		this.game.decodeCode(this.hero, this.game.settings.campaignCode);
		// The >> 8 turns the 24.8 position into whole units, so the enemy starts 110 units to the
		// right of the hero at its height.
		this.enemy = new Actor2(this.game, 37, (this.hero.position.x >> 8) + 110, this.hero.position.y >> 8);
		this.game.decodeCode(this.enemy, this.game.randomSporeCode());
		this.hero.target = this.enemy;
		this.enemy.target = this.hero;
		this.hero.speed = this.enemy.speed = 2;
		this.game.sprites.addElement(this.hero);
		this.game.sprites.addElement(this.enemy);
		this.game.activeSprite = this.hero;
		// Puts the hero 88 pixels from the left and 110 from the top of the view.
		this.game.camera.x = this.hero.position.x - (88 << 8);
		this.game.camera.y = this.hero.position.y - (110 << 8);
	}

	final void changeState(int newState) {
		super.changeState(newState);
		if (newState == 10) {
			// Runs after super.changeState. It uses string 42 when the hero was removed, otherwise
			// 95.
			this.game.bannerText = this.game.strings[this.hero.removed ? 42 : 95];
		}
	}

	// state 10, after a fighter is beaten: the banner, then the main menu
	final void reset() {
		// The banner is drawn until bonusDeadline passes, then state 4 follows.
		if (this.game.bonusDeadline < GameScreen2.clockNow) {
			this.game.setState(4);
		} else {
			this.game.renderLayers(this.game.graphics, 534);
		}
	}
}
