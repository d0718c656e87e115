import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/*
 * A sound clip that listens to its own player's events.
 */
final class SoundClipListener extends SoundClip implements PlayerListener {

	private SoundQueue soundQueue;

	SoundClipListener(SoundQueue soundQueue) {
		this.soundQueue = soundQueue;
	}

	/**
	 * On an error the current clip is closed and loaded again; when it ends or
	 * stops, the queue is marked as free.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		System.out.println("MIDP playerUpdate() " + event);

		// Events that arrive while no clip is current are ignored.
		if (soundQueue.currentSound == -1)
			return;

		try {

			// The clip comes from currentSound, not from the player that sent the event.
			SoundClipListener clip = (SoundClipListener) soundQueue.sounds[soundQueue.currentSound];
			if (event == "error") {
				soundQueue.playerError = true;

				((Player) clip.player).removePlayerListener(clip);

				soundQueue.soundPlayer.closeClip(clip);

				// The slot gets a fresh clip, which may be null if both resources fail to load.
				soundQueue.sounds[soundQueue.currentSound] = soundQueue.soundPlayer.createClip(clip.soundId);

				clip.state = 0;

				soundQueue.currentSound = -1;
				// Cleared so the next moveListener does not touch the closed player.
				soundQueue.lastSound = -1;

				soundQueue.soundPlayer.active = false;
			} else if ((event == "endOfMedia" && !clip.looping) || event == "stopped") {
				// A looping clip suspended into state 1 keeps that state through its stopped
				// event.
				if (clip.state != 1)
				{
					clip.state = 0;
				}
				soundQueue.currentSound = -1;
				soundQueue.soundPlayer.active = false;
			}

		} catch (Exception e) {
			System.out.println("Sound exception: " + e.toString());
		}
	}
}
