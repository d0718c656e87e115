/**
 * A sound resource with its player and play state.
 */
class SoundClip {
	int state; // 0 stopped, 1 looping, 2 playing

	/**
	 * Typed Object; every use here casts it to Player.
	 */
	Object player; // javax.microedition.media.Player

	boolean looping;

	int soundId;
}
