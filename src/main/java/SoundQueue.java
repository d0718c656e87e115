import java.util.Vector;

/**
 * A thread that handles sounds to avoid the audio from interrupting the game on some platforms.
 * <p>
 * Works in conjunction with a thread-safe Vector.
 */
public final class SoundQueue implements Runnable {
	SoundClip[] sounds; // sound objects for all keys
	/**
	 * Vector methods are synchronized, so game threads can add events while this thread reads
	 * them.
	 */
	private Vector pending; // pending events

	private boolean running;
	private Thread worker;

	GameScreen2 game;

	ActionHandler soundPlayer;
	boolean playerError;

	int currentSound;
	int lastSound;

	public SoundQueue(GameScreen2 gameScreen) {
		game = gameScreen;
		playerError = false;
		pending = new Vector();
		currentSound = -1;
		soundPlayer = new SoundPlayer(this);
	}

	/**
	 * Works through the pending events, each an array of sound index and command
	 * (0 stop, 1 play once, 2 loop, 3 stop and reset, 4 resume).
	 * A play event stays queued while another clip is still active.
	 */
	public final void run() {
		while (!pending.isEmpty()) {
			try {
				// Leaving on exit keeps any remaining events queued.
				if (game.exitRequested) {
					worker = null;
					running = false;
					return;
				}
				running = true;
				Thread.sleep(50);

				// The event is only peeked; it is removed after handling, so continue retries the
				// same event.
				int[] event = (int[]) pending.firstElement();

				int nextSound = event[0];

				SoundClip clip = sounds[nextSound];
				switch (event[1]) {

				case 0: // stop
					if (clip.state != 0)
						soundPlayer.stopClip(clip);
					break;

				case 3:
					soundPlayer.suspendClip(clip);
					currentSound = -1;
					soundPlayer.active = false;
					break;

				case 4: // resume
					if (!game.settings.soundOn)
						break;

					soundPlayer.resumeClip(clip);
					currentSound = nextSound;
					soundPlayer.active = true;
					break;

				case 1: // play once
				case 2: // loop
					if (!game.settings.soundOn)
						break;

					// only a higher clip index replaces the current one
					if (nextSound > currentSound) {
						if (currentSound != -1) {
							// Stopping clears the clip state but not active; the stopped event
							// clears active, and until then the event waits.
							soundPlayer.stopClip(sounds[currentSound]);
						}

						if (soundPlayer.active) {
							// keep the event queued and try again
							continue;
						}
						currentSound = nextSound;

						soundPlayer.moveListener(lastSound >= 0 ? sounds[lastSound] : null, sounds[currentSound]);

						// Loops when the command is 2, otherwise plays once.
						if (soundPlayer.playClip(clip, event[1] == 2)) {
							lastSound = nextSound;
							soundPlayer.active = true;
						} else {
							// On failure the listener is removed and no clip is current; the event
							// is still removed.
							soundPlayer.removeListener(sounds[currentSound]);
							currentSound = -1;
						}
					}
					break;
				}

				pending.removeElementAt(0);

			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		// Cleared before the recheck so startWorker can start a new thread.
		worker = null;
		running = false;
		if (!pending.isEmpty()) // queued after the loop's last check
			startWorker();
	}

	/**
	 * Drops all pending sound events.
	 */
	final void clearQueue() {
		if (!pending.isEmpty())
			pending.removeAllElements();
	}

	/**
	 * The running flag keeps at most one worker started through here.
	 */
	final synchronized void startWorker() {
		if (!running) {
			running = true;
			worker = new Thread(this);
			worker.start();
		}
	}

	/**
	 * Creates a clip for every entry of KeyMap.soundIds that is not -1.
	 */
	final void loadSounds() {

		// Slots follow KeyMap.soundIds; entries of -1, and clips that failed to load, stay null.
		sounds = new SoundClip[KeyMap.soundIds.length];

		for (int i = 0; i < sounds.length; i++) {
			if (KeyMap.soundIds[i] != -1) {
				sounds[i] = soundPlayer.createClip(KeyMap.soundIds[i]);
			}
			game.updateLoading();
		}
	}

	// ENQUEUE AND DEQUEUE METHODS
	///////////////////////////////

	final void queueSound(int soundID, boolean loop) {
		// Play requests are dropped when sound is off or the clip is missing; stops need only the
		// clip.
		if (game.settings.soundOn && sounds[soundID] != null) {
			int[] event = new int[] { soundID, loop ? 2 : 1 };
			pending.addElement(event);
			startWorker();
		}
	}

	final void queueStop(int soundID) {
		if (sounds[soundID] != null) {
			int[] event = new int[] { soundID, 0 };
			pending.addElement(event);
			startWorker();
		}
	}

	final void stopAll() { // stops every playing or looping clip
		if (sounds != null) {
			for (int i = 0; i < sounds.length; i++) {
				if (sounds[i] != null && (sounds[i].state == 2 || sounds[i].state == 1)) {
					soundPlayer.stopClip(sounds[i]);
				}
			}
			// No clip is current afterwards, so the next play request starts without waiting.
			currentSound = -1;
			soundPlayer.active = false;

			try // give the players time to stop
			{
				Thread.sleep(200);
			} catch (Exception e) {
				e.toString();
			}
		}
	}
}
