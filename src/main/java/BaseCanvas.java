import javax.microedition.lcdui.game.GameCanvas;

abstract class BaseCanvas extends GameCanvas implements Tickable {
	int pendingReleases;
	int lastPendingRelease;

	boolean inputPolled;

	int heldKeys; // keys accepted by releaseKey
	int releasedKey; // last accepted key once input was polled

	BaseCanvas() {
		super(false);

		setFullScreenMode(true);
	}

	/**
	 * Only keys already held count; before input is polled the release is parked in
	 * pendingReleases instead.
	 */
	final void releaseKey(int keyBit) {
		if ((heldKeys & keyBit) != 0) {
			if (inputPolled) {
				heldKeys &= ~keyBit;
				releasedKey = keyBit;
			} else {
				pendingReleases |= keyBit;
				lastPendingRelease = keyBit;
			}
		}
	}
}
