import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
* Methods for handling simple sound players.
*/
final class SoundPlayer extends ActionHandler implements Tickable {

	SoundPlayer(SoundQueue soundQueue) {
		this.soundQueue = soundQueue;
		active = false;
	}

	/**
	* Creates and prefetches a player for the resource "/soundId.mid", falling back to
	* "/soundId.amr", and sets its volume to 100.
	*
	* @return the clip, or null when the fallback also failed
	*/
	public final SoundClip createClip(int soundId) {
		SoundClip clip = new SoundClipListener(soundQueue);
		clip.state = 0;

		clip.soundId = soundId;

		boolean useAmr = false;

		// create a Player
		try {
			// A MediaException closes the clip without trying AMR; any other exception, such as a
			// missing resource giving a null stream, falls back to AMR.
			clip.player = Manager.createPlayer(getClass().getResourceAsStream("/" + soundId + ".mid"), "audio/midi");
			((Player) clip.player).realize();
			((Player) clip.player).prefetch();
		} catch (MediaException e) {
			closeClip(clip);
		} catch (Exception exc) {
			useAmr = true;
		}

		if (useAmr) // not an else-if
		{
			try {
				clip.player = Manager.createPlayer(getClass().getResourceAsStream("/" + soundId + ".amr"), "audio/amr");
				((Player) clip.player).realize();
				((Player) clip.player).prefetch();
			} catch (Exception e) {
				closeClip(clip);
				// Returning null makes the volume step below throw, which is caught and logged.
				clip = null;
			}
		}

		// set volume
		try {
			VolumeControl volumeControl = (VolumeControl) ((Player) clip.player)
					.getControl("VolumeControl");
			volumeControl.setLevel(100);
		} catch (Exception e) {
			System.out.println("Volume Control threw: " + e.toString());
		}

		return clip;
	}

	/**
	 * Starts the clip from its current position, once or looping.
	 *
	 * @return false when the player threw an exception
	 */
	public final boolean playClip(SoundClip clip, boolean loop) {
		try {
			// A clip not in state 0 is stopped before its loop count changes.
			if (clip.state != 0) {
				((Player) clip.player).stop();
			}
			clip.looping = loop;

			((Player) clip.player).setLoopCount(loop ? -1 : 1);

			clip.state = 2;

			((Player) clip.player).start();
		} catch (Exception exc) {
			System.out.println("Sound Exception: " + exc.toString());
			return false;
		} catch (Throwable t) {
			return true;
		}
		return true;
	}

	/**
	 * Stops the clip, marks it stopped and rewinds it.
	 */
	public final void stopClip(SoundClip clip)
	{
		try {
			((Player) clip.player).stop();
			// State 0 is set before rewinding, so the stopped event from this player leaves it at
			// 0.
			clip.state = 0;

			((Player) clip.player).setMediaTime(0L);
			Thread.sleep(20);
		} catch (Exception exc) {
			System.out.println(exc.toString());
		}
	}

	public final void suspendClip(SoundClip clip) {
		try {
			((Player) clip.player).stop();
			// A looping clip keeps state 1 so stopAll still treats it as active and the listener
			// does not reset it.
			clip.state = (clip.looping) ? 1 : 0;
			((Player) clip.player).setMediaTime(0L);
			Thread.sleep(20);
		} catch (Exception exc) {
			System.out.println(exc.toString());
		}
	}

	/**
	 * Restarts the player from where it was stopped.
	 */
	public final void resumeClip(SoundClip clip) {
		try {
			((Player) clip.player).start();
			clip.state = 2;

		} catch (Exception e) {
			System.out.println("Resume failed: " + e.toString());
		}
	}

	/*
	 * Stops the player if needed and closes it.
	 */
	public final void closeClip(SoundClip clip) {
		try {
			if (clip.state != 0) {
				((Player) clip.player).stop();
			}
			((Player) clip.player).close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	// EVENT SOURCE
	//////////////////////////////////////////////////

	/**
	 * Moves the player listener from the old clip to the fresh one.
	 */
	public final void moveListener(SoundClip oldClip, SoundClip newClip)
	{
		// Only one clip's player carries the listener at a time; the old clip may be null.
		removeListener(oldClip);
		((Player) newClip.player).addPlayerListener((PlayerListener) newClip);
	}

	/**
	 * Removes the clip's listener from its player.
	 */
	public final void removeListener(SoundClip clip) {
		if (clip != null)
			((Player) clip.player).removePlayerListener((PlayerListener) clip);
	}

	/**
	 * Sets the volume of the given player to 100.
	 */
	final void setVolume(Object player, int level) {
		// The level argument is ignored; the volume is always set to 100.
		try {
			VolumeControl volumeControl = (VolumeControl) ((Player) player).getControl("VolumeControl");

			volumeControl.setLevel(100);
		} catch (Exception exc) {
			System.out.println("Volume Control threw: " + exc.toString());
		}
	}
}
