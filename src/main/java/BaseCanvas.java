import javax.microedition.lcdui.game.GameCanvas;

abstract class BaseCanvas extends GameCanvas implements Tickable {
	int keysDown;
	int lastKey;

	boolean paused;

	int keyMask; // keys accepted by releaseKey
	int releasedKey; // last accepted key while paused

	BaseCanvas() {
		super(false);

		setFullScreenMode(true);
	}

	final void releaseKey(int keyCode) {
		if ((keyMask & keyCode) != 0) {
			if (paused) {
				keyMask &= ~keyCode;
				releasedKey = keyCode;
			} else {
				keysDown |= keyCode;
				lastKey = keyCode;
			}
		}
	}
}
