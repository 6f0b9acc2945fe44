/**
 * Plays game sounds by event id through a table that readSnd builds. Each id, offset by eventBase,
 * maps through eventMap to an index into soundPlayer, whose entries are PlatformSound objects
 * created from the stream records. Only the last played index is tracked, so playing a different
 * sound stops the previous one first, and volume changes reach just that sound. Level 0 turns
 * sound off and stops playback; levels 1 to 3 pick a percentage from VOLUME_LEVELS, which the
 * constructor replaces when the platform property starts with SONYERICSSONZ750I. readSnd must run
 * before hasSound or playSound, since both index the arrays it creates.
 */
public class Sound {
	/**
	 * Indexed by an unsigned byte read after the data of a type-4 record; the entry is passed to
	 * Platform.createSound as the format.
	 */
	private static final int FORMATS[] = { 0, 1, 4, -1, -1, -1, -1, 2, -1 };

	private static int volumeValue = 100;
	public static boolean IS_Z750I = false;

	public static byte [] VOLUME_LEVELS = { 33, 66, 100 };
	
	public Sound() {
		String p = System.getProperty("microedition.platform");
		if (p == null)
			return;
		
		IS_Z750I = p.toUpperCase().startsWith("SONYERICSSONZ750I");
		if( IS_Z750I )
			VOLUME_LEVELS = new byte[]{ 55, 75, 99 };
	}

	public static void setVolume(int percent, int volume) {
	}

	public static void setVolume(int level) {
		if (level == 0) {
			if (enableSound) {
				enableSound = false;

				stopSound();
			}
			return;
		}

		enableSound = true;
		// Level is 1-based: level 2 picks VOLUME_LEVELS[1], which is 66, or 75 with the Z750i
		// table.
		volumeValue = VOLUME_LEVELS[level - 1];
		if (lastSound >= 0) {
			PlatformSound sound = soundPlayer[lastSound];
			if (sound != null)
				sound.setVolume(volumeValue);
		}
	}

	private static PlatformSound[] soundPlayer;
	static int eventBase;
	private static int eventMap[];
	private static int lastSound = -1;

	static boolean enableSound = true;

	public static boolean hasSound(int id) {
		id += eventBase;

		int index = eventMap[id];
		return soundPlayer[index] != null;
	}

	public static void playSound(int id) {
		if (volumeValue == 0)
			return;
		if (GMain.getOption(GMain.OPT_VOLUME) == 0)
			return;

		id += eventBase;

		int index = eventMap[id];
		PlatformSound sound = soundPlayer[index];
		if (sound == null)
			return;

		if (lastSound >= 0) {
			// Replaying the same index does not stop it; play is simply called again on the same
			// object.
			if (index != lastSound)
				stopSound();
		}

		sound.setVolume(volumeValue);
		sound.play();
		lastSound = index;
	}

	public static void stopSound() {
		if (lastSound >= 0) {
			PlatformSound sound = soundPlayer[lastSound];
			if (sound != null)
				sound.stop();

			lastSound = -1;
		}
	}

	public static void readSnd(PlatformResource res) {
		eventMap = new int[128]; // every id a byte holds; 0 = no sound

		int soundsCount = res.readShort();

		// Sounds fill slots 1 to soundsCount, leaving slot 0 null for the unmapped ids.
		soundPlayer = new PlatformSound[soundsCount + 1];
		for (int i = 1; i <= soundsCount; i++) {
			int format = 0;
			byte[] data = null;
			int type = res.readByte();
			// Types 1 and 2 fix the format, and type 4 reads it after the data; any other type
			// leaves format 0 and data null.
			switch (type) {
			case 1:
				format = 1;
				data = new byte[res.readShort()];
				res.readFully(data);
				break;
			case 2:
				format = 0;
				data = new byte[res.readShort()];
				res.readFully(data);
				break;
			case 4:
				data = new byte[res.readShort()];
				res.readFully(data);
				format = FORMATS[res.readUnsignedByte()];
				break;
			}

			PlatformSound snd = Platform.createSound(format, data);
			soundPlayer[i] = snd;

			// Each sound is followed by a count of the event ids mapped to it; a later sound that
			// lists the same id takes it over.
			for (int j = res.readShort(); j-- > 0;) {
				int id = res.readByte();
				eventMap[id] = i;
				// Ids 0 and 1 loop with -1 and the others play once; loop count is stored per
				// sound, so the last id read decides it.
				snd.setLoopCount(id <= 1 ? -1 : 1);
			}

			res.readShort(); // unused trailing field
		}
	}
}
