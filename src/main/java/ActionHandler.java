abstract class ActionHandler {

  SoundQueue current;
  boolean active;

  abstract SoundClip getTask(int index);

  abstract boolean tryRun(SoundClip clip, boolean flag);

  abstract void start2(SoundClip clip);

  abstract void stop2(SoundClip clip);

  abstract void pause(SoundClip clip);

  abstract void resume(SoundClip clip);

  abstract void replace(SoundClip oldClip, SoundClip newClip);

  abstract void finish(SoundClip clip);

  abstract void notifyEvent(Object source, int event);
}
