/**
 * Abstract sound backend: subclasses create clips from sound ids, then play, stop, suspend,
 * resume, close or relink them and set a player's volume, beside a queue and an active flag.
 */
abstract class ActionHandler {

  SoundQueue soundQueue;
  boolean active;

  abstract SoundClip createClip(int soundId);

  abstract boolean playClip(SoundClip clip, boolean loop);

  abstract void stopClip(SoundClip clip);

  abstract void suspendClip(SoundClip clip);

  abstract void resumeClip(SoundClip clip);

  abstract void closeClip(SoundClip clip);

  abstract void moveListener(SoundClip oldClip, SoundClip newClip);

  abstract void removeListener(SoundClip clip);

  abstract void setVolume(Object player, int level);
}
