import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/*
 * A sound clip that listens to its own player's events.
 */
final class SoundClipListener extends SoundClip implements PlayerListener {

	private SoundQueue context;

	SoundClipListener(SoundQueue soundQueue) {
		context = soundQueue;
	}

	/**
	 * On an error the current clip is closed and loaded again; when it ends or
	 * stops, the queue is marked as free.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		System.out.println("MIDP playerUpdate() " + event);

		if (context.currentSound == -1)
			return;

		try {

			SoundClipListener clip = (SoundClipListener) context.sounds[context.currentSound];
			if (event == "error") {
				context.playerError = true;

				((Player) clip.player).removePlayerListener(clip);

				context.soundPlayer.closeClip(clip);

				context.sounds[context.currentSound] = context.soundPlayer.createClip(clip.soundId);

				clip.state = 0;

				context.currentSound = -1;
				context.lastSound = -1;

				context.soundPlayer.active = false;
			} else if ((event == "endOfMedia" && !clip.looping) || event == "stopped") {
				if (clip.state != 1)
				{
					clip.state = 0;
				}
				context.currentSound = -1;
				context.soundPlayer.active = false;
			}

		} catch (Exception e) {
			System.out.println("Sound exception: " + e.toString());
		}
	}
}
