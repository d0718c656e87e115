import javax.microedition.lcdui.game.GameCanvas;

abstract class BaseCanvas extends GameCanvas implements Tickable {
	int pendingReleases;
	int lastKey;

	boolean paused;

	int keyMask; // keys accepted by releaseKey
	int releasedKey; // last accepted key while paused

	BaseCanvas() {
		super(false);

		setFullScreenMode(true);
	}

	final void releaseKey(int keyBit) {
		if ((keyMask & keyBit) != 0) {
			if (paused) {
				keyMask &= ~keyBit;
				releasedKey = keyBit;
			} else {
				pendingReleases |= keyBit;
				lastKey = keyBit;
			}
		}
	}
}
