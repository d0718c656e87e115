import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
* Methods for handling simple sound players.
*/
final class SoundPlayer extends ActionHandler implements Tickable {

	SoundPlayer(SoundQueue source) {
		current = source;
		active = false;
	}

	/**
	* Creates and prefetches a player for the resource "/keyCode.mid", falling back to
	* "/keyCode.amr", and sets its volume to 100.
	*
	* @return the clip, or null when the fallback also failed
	*/
	public final SoundClip getTask(int keyCode) {
		SoundClip task = new SoundClipListener(current);
		task.state = 0;

		task.soundId = keyCode;

		boolean agnosticSound = false;

		// create a Player
		try {
			task.player = Manager.createPlayer(getClass().getResourceAsStream("/" + keyCode + ".mid"), "audio/midi");
			((Player) task.player).realize();
			((Player) task.player).prefetch();
		} catch (MediaException e) {
			resume(task);
		} catch (Exception exc) {
			agnosticSound = true;
		}

		if (agnosticSound) // not an else-if
		{
			try {
				task.player = Manager.createPlayer(getClass().getResourceAsStream("/" + keyCode + ".amr"), "audio/amr");
				((Player) task.player).realize();
				((Player) task.player).prefetch();
			} catch (Exception e) {
				resume(task);
				task = null;
			}
		}

		// set volume
		try {
			VolumeControl vc = (javax.microedition.media.control.VolumeControl) ((Player) task.player)
					.getControl("VolumeControl");
			vc.setLevel(100);
		} catch (Exception e) {
			System.out.println("Volume Control threw: " + e.toString());
		}

		return task;
	}

	/**
	 * Starts the clip from its current position, once or looping.
	 *
	 * @return false when the player threw an exception
	 */
	public final boolean tryRun(SoundClip resource, boolean loop) {
		try {
			if (resource.state != 0) {
				((Player) resource.player).stop();
			}
			resource.looping = loop;

			((Player) resource.player).setLoopCount(loop ? -1 : 1);

			resource.state = 2;

			((Player) resource.player).start();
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
	public final void start2(SoundClip resource)
	{
		try {
			((Player) resource.player).stop();
			resource.state = 0;

			((Player) resource.player).setMediaTime(0L);
			Thread.sleep(20);
		} catch (Exception exc) {
			System.out.println(exc.toString());
		}
	}

	public final void stop2(SoundClip resource) {
		try {
			((Player) resource.player).stop();
			resource.state = (resource.looping) ? 1 : 0;
			((Player) resource.player).setMediaTime(0L);
			Thread.sleep(20);
		} catch (Exception exc) {
			System.out.println(exc.toString());
		}
	}

	/**
	 * Restarts the player from where it was stopped.
	 */
	public final void pause(SoundClip resource) {
		try {
			((Player) resource.player).start();
			resource.state = 2;

		} catch (Exception e) {
			System.out.println("Resume failed: " + e.toString());
		}
	}

	/*
	 * Stops the player if needed and closes it.
	 */
	public final void resume(SoundClip resource) {
		try {
			if (resource.state != 0) {
				((Player) resource.player).stop();
			}
			((Player) resource.player).close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	// EVENT SOURCE
	//////////////////////////////////////////////////

	/**
	 * Moves the player listener from the old clip to the fresh one.
	 */
	public final void replace(SoundClip old, SoundClip fresh)
	{
		finish(old);
		((Player) fresh.player).addPlayerListener((PlayerListener) fresh);
	}

	/**
	 * Removes the clip's listener from its player.
	 */
	public final void finish(SoundClip old) {
		if (old != null)
			((Player) old.player).removePlayerListener((PlayerListener) old);
	}

	/**
	 * Sets the volume of the given player to 100.
	 */
	final void notifyEvent(Object n, int event) {
		try {
			VolumeControl vc = (javax.microedition.media.control.VolumeControl) ((Player) n).getControl("VolumeControl");

			vc.setLevel(100);
		} catch (Exception exc) {
			System.out.println("Volume Control threw: " + exc.toString());
		}
	}
}
