/**
 * Base class whose playback methods do nothing unless overridden; registered sounds form a linked
 * list so that all of them can be stopped in one call.
 */
public abstract class PlatformSound {
	public void setVolume(int percent) {
	}

	public void setVolume(int percent, int volume) {
	}

	public void setLoopCount(int count) {
	}

	public void play() {
	}

	public void stop() {
	}

	void update() {
	}

	static private PlatformSound soundsList;
	private PlatformSound next;

	static void registerSound(PlatformSound sound) {
		// The sound is prepended, so the newest one is stopped first.
		sound.next = soundsList;
		soundsList = sound;
	}

	static void stopAllSounds() {
		for (PlatformSound sound = soundsList; sound != null; sound = sound.next) {
			sound.stop();
		}
	}
}
