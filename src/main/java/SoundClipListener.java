import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/*
 * A sound clip that listens to its own player's events.
 */
final class SoundClipListener extends SoundClip implements PlayerListener {

	private SoundQueue clipQueue;

	SoundClipListener(SoundQueue soundQueue) {
		clipQueue = soundQueue;
	}

	/**
	 * On an error the current clip is closed and loaded again; when it ends or
	 * stops, the queue is marked as free.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		System.out.println("MIDP playerUpdate() " + event);

		if (clipQueue.currentSound == -1)
			return;

		try {

			SoundClipListener clip = (SoundClipListener) clipQueue.sounds[clipQueue.currentSound];
			if (event == "error") {
				clipQueue.playerError = true;

				((Player) clip.player).removePlayerListener(clip);

				clipQueue.soundPlayer.closeClip(clip);

				clipQueue.sounds[clipQueue.currentSound] = clipQueue.soundPlayer.createClip(clip.soundId);

				clip.state = 0;

				clipQueue.currentSound = -1;
				clipQueue.lastSound = -1;

				clipQueue.soundPlayer.active = false;
			} else if ((event == "endOfMedia" && !clip.looping) || event == "stopped") {
				if (clip.state != 1)
				{
					clip.state = 0;
				}
				clipQueue.currentSound = -1;
				clipQueue.soundPlayer.active = false;
			}

		} catch (Exception e) {
			System.out.println("Sound exception: " + e.toString());
		}
	}
}
