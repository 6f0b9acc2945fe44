/*
 * Plays one sound through the MIDP media API. It holds either an in-memory byte array or a
 * resource name, plus a format index into CONTENT_TYPES. A Player is built only when the sound is
 * played. realize creates, realizes and prefetches the player with the stored loop count and
 * volume, or prefetches an existing player again. stop tears the player down, so the next play
 * rebuilds it from the data. Volume and loop count may be set before any player exists and are
 * applied when one is built.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class Sound_MM_API extends PlatformSound implements PlayerListener {
	private static final String CONTENT_TYPES[] = { "midi", "x-wav", "amr", "x-ogg", "mpeg", "aac" };

	private static final int STATE_STOP = 0;
	private static final int STATE_PLAY = 1;

	private static final int DELAY_TIME = 150;

	private Player player;
	private int format;
	private byte[] soundData;
	private String resourceName;
	private int volume;
	private int loopCount;
	private int state;

	public Sound_MM_API(int format, String resourceName) {
		this.format = format;
		this.resourceName = resourceName;
		registerSound(this);
	}

	public Sound_MM_API(int format, byte[] data) {
		this.format = format;
		this.soundData = data;
		registerSound(this);
	}

	public void setLoopCount(int loop) {
		this.loopCount = loop;
	}

	public void setVolume(int percent) {
		// Touches the player only when the value changes; with no player yet, realize applies the
		// stored level later.
		if (volume != percent) {
			volume = percent;
			if (player != null)
				applyVolume();
		}
	}

	public void play() {
		// A failed start calls stop, which discards the player, then waits 2000 ms and tries
		// again; after the third failure play returns without setting STATE_PLAY.
		for (int tries = 0;;) {
			realize();
			// realize leaves player null when building it failed, so play gives up at once.
			if (player == null)
				return;

			boolean error = false;
			try {
				player.start();
			} catch (Exception e) {
				error = true;
			}

			if (!error) {
				break;
			}

			tries++;
			stop();
			Platform.sleep(2000);

			if (tries >= 3)
				return;
		}

		state = STATE_PLAY;
	}

	private void realize() {
		if (player != null) {
			try {
				// A player can survive a previous play, so it is prefetched again and given the
				// current volume; if that fails, stop drops it.
				player.prefetch();
				applyVolume();
			} catch (Exception e) {
				stop();
			}
			return;
		}

		InputStream in = null;

		// Byte data takes precedence; otherwise the class resource named at construction is
		// opened.
		if (soundData != null)
			in = new ByteArrayInputStream(soundData, 0, soundData.length);
		else
			in = getClass().getResourceAsStream(resourceName);

		try {
			// The format picks the MIME subtype, so format 1 gives "audio/x-wav".
			player = Manager.createPlayer(in, "audio/" + CONTENT_TYPES[format]);
			player.realize();
			player.prefetch();

			player.setLoopCount(loopCount);
			applyVolume();
		} catch (Exception e) {
			// A half-built player is closed and cleared, so the next play starts again from
			// scratch.
			if (player != null) {
				try {
					player.close();
				} catch (Exception ex) {
				}

				player = null;
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ioE) {
				}
			}
		}
	}

	public void stop() {
		// The state is reset even when there is no player to stop.
		state = STATE_STOP;
		if (player == null)
			return;

		try {
			player.stop();
		} catch (Exception e) {

		}

		try {
			player.deallocate();
		} catch (Exception e) {
		}

		try {
			player.close();
		} catch (Exception e) {
		}

		player = null;
	}

	public void playerUpdate(Player player, String event, Object data) {

	}

	private void applyVolume() {
		// Looked up on each call; when the player offers no volume control, the level is simply
		// not applied.
		VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
		if (vc != null)
			vc.setLevel(volume);
	}
}
