/*
 * Builds the game's binary resource files from readable text sources, writing every number
 * big-endian through DataOutputStream and putting a length or count in front of each table. main
 * reads the English texts and derives the US copy from them. It then builds the font from
 * fonts.txt plus every character those texts use, checks each language against the font's
 * characters, and writes the language list and one string file per language. After that it writes
 * the title resource, the screen images, the sprites and the levels. The texts must be read before
 * fonts and screens run: fonts adds the texts' characters and screens substitutes their strings.
 * The static src and out directories are set once in main and shared by every reader and writer. A
 * malformed line becomes a Fail carrying "file:line", which main prints before exiting with status
 * 1.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Builds the game data from the readable sources in src/data (see src/data/README.md):
 * usage: java -Djava.awt.headless=true DataGen <src/data> <output dir>.
 * A malformed source line stops the build with "file:line: message".
 */
public final class DataGen {
	/** The languages: "us" is "en" with the spellings of US_SPELLING. */
	static final String[] LANGS = { "en", "us" };
	/**
	 * Pairs of British and US spellings, applied in this order by us(). The last pair renames the
	 * language, so the US strings read "English (US)".
	 */
	static final String[][] US_SPELLING = { { "colour", "color" }, { "favourite", "favorite" },
			{ "centre", "center" }, { "grey", "gray" }, { "honour", "honor" }, { "behaviour", "behavior" },
			{ "practise", "practice" }, { "cancelled", "canceled" }, { "travelled", "traveled" },
			{ "organise", "organize" }, { "recognise", "recognize" }, { "realise", "realize" },
			{ "English (UK)", "English (US)" } };
	/**
	 * l18n always writes TXT_TABLES txt tables, even empty ones, so each table keeps its position.
	 * The strings table is padded with "" up to STRINGS_MIN entries.
	 */
	static final int TXT_TABLES = 12, STRINGS_MIN = 80;

	static File src, out;

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: DataGen <src/data dir> <output dir>");
			System.exit(2);
		}
		src = new File(args[0]);
		out = new File(args[1]);
		// If the directory cannot be made, the first write fails with an IOException instead.
		out.mkdirs();
		try {
			// Fonts needs the parsed texts because it adds every character they use to the font's
			// character list.
			Map<String, Texts> langs = texts();
			String chars = fonts(langs);
			for (Texts t : langs.values()) {
				checkChars(t, chars);
			}
			ByteArrayOutputStream lang = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(lang);
			// The lang file is a short count followed by one UTF code per language; each code also
			// names that language's l18n__ file.
			d.writeShort(LANGS.length);
			for (String code : LANGS) {
				d.writeUTF(code);
				write("l18n__" + code, langs.get(code).l18n());
			}
			write("lang", lang.toByteArray());
			title();
			screens(langs);
			sprites();
			levels();
		} catch (Fail e) {
			System.err.println("DataGen: " + e.getMessage());
			System.exit(1);
		}
	}

	/** A malformed source: the message names the file and line. */
	static final class Fail extends RuntimeException {
		Fail(String where, String msg) {
			// For example, Fail("text_en.txt:12", "unclosed \"") prints as "text_en.txt:12:
			// unclosed \"".
			super(where + ": " + msg);
		}
	}

	static void write(String name, byte[] data) throws IOException {
		Files.write(new File(out, name).toPath(), data);
	}

	/**
	 * Fail is unchecked, so every parser can read files without declaring IOException, and a read
	 * error still reports the path.
	 */
	static List<String> lines(File f) {
		try {
			return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new Fail(f.getPath(), "cannot read: " + e);
		}
	}

	/** A source line's tokens and number. */
	interface Line {
		/**
		 * t is never empty, and no is the 1-based line number.
		 */
		void read(List<String> t, int no) throws IOException;
	}

	/** Hands every line with tokens to line; a malformed one stops the build with "file:line: message". */
	static void eachLine(File f, Line line) throws IOException {
		List<String> all = lines(f);
		for (int no = 1; no <= all.size(); no++) {
			try {
				// An unclosed quote from tokens, a range error from num, or a t.get past the end
				// of a short line all end up as a Fail for this line.
				List<String> t = tokens(all.get(no - 1));
				if (!t.isEmpty()) {
					line.read(t, no);
				}
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				throw new Fail(f.getName() + ":" + no, e.getMessage());
			}
		}
	}

	static int num(String s) {
		try {
			// Long.decode also accepts a sign, 0x or # hex, and a leading 0 for octal, so "010"
			// reads as 8.
			return (int) (long) Long.decode(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("'" + s + "' is not a number");
		}
	}

	static int num(String s, int min, int max) {
		int v = num(s);
		// Both bounds are inclusive.
		if (v < min || v > max) {
			throw new IllegalArgumentException(v + " is out of range " + min + ".." + max);
		}
		return v;
	}

	/**
	 * Splits a line into tokens: blanks separate, `#` starts a comment, "..." is one token (\" and \\ escape)
	 * returned with a leading '"' so it is told apart from a bare word.
	 */
	static List<String> tokens(String line) {
		List<String> t = new ArrayList<>();
		int i = 0, n = line.length();
		while (i < n) {
			char c = line.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '#') {
				break;
			} else if (c == '"') {
				// The quote marker is the only thing that tells a quoted token from a bare word;
				// quoted() checks for it and strips it. An empty "" becomes the one-character
				// token ".
				StringBuilder b = new StringBuilder("\"");
				for (i++; i < n && line.charAt(i) != '"'; i++) {
					// A backslash takes the next character literally, so "a\"b" becomes the token
					// "a"b (after the marker). A backslash in the last column is kept, and the
					// text is then reported as unclosed.
					if (line.charAt(i) == '\\' && i + 1 < n) {
						i++;
					}
					b.append(line.charAt(i));
				}
				if (i >= n) {
					throw new IllegalArgumentException("unclosed \"");
				}
				i++;
				t.add(b.toString());
			} else {
				int j = i;
				// A bare word also stops at '#', so x#y gives the token x and the rest of the line
				// is a comment.
				while (j < n && !Character.isWhitespace(line.charAt(j)) && line.charAt(j) != '#') {
					j++;
				}
				t.add(line.substring(i, j));
				i = j;
			}
		}
		return t;
	}

	static String quoted(String token) {
		if (!token.startsWith("\"")) {
			throw new IllegalArgumentException("want a \"quoted text\", got " + token);
		}
		return token.substring(1);
	}

	// ---------------------------------------------------------------- texts -> /l18n__<code>

	/** One language: the strings table, the 12 TXT tables and the help and about records. */
	static final class Texts {
		/**
		 * Maps a section name to its entries, index to text. The TreeMap keeps indexes sorted, so
		 * lastKey() is the highest index set.
		 */
		final Map<String, TreeMap<Integer, String>> sections = new TreeMap<>();

		String[] table(String section, int min) {
			TreeMap<Integer, String> m = sections.getOrDefault(section, new TreeMap<>());
			// The size is the larger of min and the highest index plus one. For example, entries 0
			// and 5 with min 0 give 6 slots, and slots 1 to 4 stay "".
			String[] s = new String[Math.max(min, m.isEmpty() ? 0 : m.lastKey() + 1)];
			Arrays.fill(s, "");
			m.forEach((k, v) -> s[k] = v);
			return s;
		}

		/**
		 * Writes five sections, each as an unsigned short length and then its bytes. All 12 txt
		 * tables are joined inside a single section, each table holding its own count.
		 */
		byte[] l18n() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			section(d, new byte[2]); // no images
			section(d, strings(table("strings", STRINGS_MIN)));
			ByteArrayOutputStream txt = new ByteArrayOutputStream();
			for (int i = 0; i < TXT_TABLES; i++) {
				txt.write(strings(table("txt " + i, 0)));
			}
			section(d, txt.toByteArray());
			section(d, strings(table("help", 0)));
			section(d, strings(table("about", 0)));
			return b.toByteArray();
		}

		static void section(DataOutputStream d, byte[] body) throws IOException {
			// The length goes out through writeShort, so anything over 65535 would not fit.
			if (body.length > 0xFFFF) {
				throw new Fail("l18n", "a section is longer than 65535 bytes");
			}
			d.writeShort(body.length);
			d.write(body);
		}

		static byte[] strings(String[] s) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			// writeUTF throws UTFDataFormatException, which is an IOException and not a Fail, for
			// any text over 65535 encoded bytes.
			d.writeShort(s.length);
			for (String x : s) {
				d.writeUTF(x);
			}
			return b.toByteArray();
		}
	}

	/**
	 * Reads every src/data/text_en*.txt: `[strings]`, `[txt N]`, `[help]`, `[about]` start a section, `INDEX = text`
	 * sets an entry, an indented line continues the entry above it (joined with a space), `#` lines are comments.
	 */
	static Map<String, Texts> texts() {
		// Sorting the files by path fixes the reading order. An index set in one file cannot be
		// set again in any file.
		File[] files = src.listFiles((dir, name) -> name.startsWith("text_en") && name.endsWith(".txt"));
		if (files == null || files.length == 0) {
			throw new Fail(src.getPath(), "no text_en*.txt");
		}
		Arrays.sort(files);
		Texts en = new Texts();
		// Maps "section/index" to the "file:line" that first set it, so a duplicate's message can
		// point back to the first one.
		Map<String, String> from = new HashMap<>();
		for (File f : files) {
			// The section is reset for each file, so every file must open with a [section] line
			// before its entries.
			String section = null;
			Integer last = null;
			int no = 0;
			for (String line : lines(f)) {
				String where = f.getName() + ":" + ++no;
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("#")) {
					// A blank line or a comment ends continuation, so an indented line after it
					// must be an entry of its own.
					last = null;
				} else if (t.startsWith("[")) {
					if (!t.matches("\\[(strings|help|about|txt (\\d|1[01]))\\]")) {
						throw new Fail(where, "unknown section " + t + " (want [strings], [txt 0..11], [help], [about])");
					}
					section = t.substring(1, t.length() - 1);
					last = null;
				} else if (Character.isWhitespace(line.charAt(0)) && last != null) {
					TreeMap<Integer, String> m = en.sections.get(section);
					m.put(last, m.get(last) + " " + t);
				} else {
					int eq = t.indexOf('=');
					// The index must be one to four digits; the text is everything after the first
					// '=', so any later '=' stays in the text.
					if (section == null || eq < 0 || !t.substring(0, eq).trim().matches("\\d{1,4}")) {
						throw new Fail(where, section == null ? "text before the first [section]"
								: "want 'INDEX = text', got: " + t);
					}
					int index = Integer.parseInt(t.substring(0, eq).trim());
					String key = section + "/" + index;
					if (from.containsKey(key)) {
						throw new Fail(where, "[" + section + "] " + index + " is already set at " + from.get(key));
					}
					from.put(key, where);
					en.sections.computeIfAbsent(section, k -> new TreeMap<>()).put(index, t.substring(eq + 1).trim());
					last = index;
				}
			}
		}
		// A strings table is required, and its highest index must be at most 999.
		if (!en.sections.containsKey("strings") || en.sections.get("strings").lastKey() >= 1000) {
			throw new Fail("text_en.txt", "[strings] is missing or has an index over 999");
		}
		// A LinkedHashMap keeps en before us, which is the order callers iterate in.
		Map<String, Texts> langs = new LinkedHashMap<>();
		langs.put("en", en);
		Texts us = new Texts();
		// The US texts are a full copy with every entry passed through us(); there is no separate
		// source for them.
		en.sections.forEach((sec, m) -> {
			TreeMap<Integer, String> u = new TreeMap<>();
			m.forEach((k, v) -> u.put(k, us(v)));
			us.sections.put(sec, u);
		});
		langs.put("us", us);
		return langs;
	}

	/** British to US spelling, for whole words and their lower, Capitalised and UPPER forms. */
	static String us(String s) {
		for (String[] r : US_SPELLING) {
			for (int form = 0; form < 3; form++) {
				// The forms are, in order, as written, capitalised, and all upper case: colour,
				// Colour, COLOUR.
				String a = form == 0 ? r[0] : form == 1 ? cap(r[0]) : r[0].toUpperCase();
				String b = form == 0 ? r[1] : form == 1 ? cap(r[1]) : r[1].toUpperCase();
				// Only the left edge must be a word boundary, so suffixed words change as well:
				// "colours" becomes "colors". quote and quoteReplacement make both sides literal.
				s = s.replaceAll("(?<![A-Za-z])" + java.util.regex.Pattern.quote(a), java.util.regex.Matcher.quoteReplacement(b));
			}
		}
		return s;
	}

	static String cap(String s) {
		// s must not be empty.
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** Every character the texts use must have a glyph: a letter A..Z a..z, a space or one of the font's chars. */
	static void checkChars(Texts t, String chars) {
		t.sections.forEach((sec, m) -> m.forEach((k, v) -> {
			for (char c : v.toCharArray()) {
				// Letters A..Z and a..z, the space and char 160 need no entry in the font's chars;
				// any other character must appear in chars.
				if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == ' ' || c == 160 || chars.indexOf(c) >= 0)) {
					throw new Fail("[" + sec + "] " + k, "character '" + c + "' has no glyph in the font");
				}
			}
		}));
	}

	// ---------------------------------------------------------------- /font

	/**
	 * fonts.txt: `font INDEX SIZE plain|bold COLOUR` for fonts 0..3 and `chars TEXT` (the rest of the line, taken
	 * as it is) for the non-letter characters every font has; characters the texts use are added to them.
	 * Returns the font chars.
	 */
	static String fonts(Map<String, Texts> langs) throws IOException {
		File f = new File(src, "fonts.txt");
		StringBuilder chars = new StringBuilder();
		List<String[]> fonts = new ArrayList<>();
		int no = 0;
		for (String line : lines(f)) {
			String where = f.getName() + ":" + ++no;
			String t = line.trim();
			// A chars line is handled before tokenizing, so '#' and '"' can be listed there. Its
			// spaces are dropped and several chars lines add up.
			if (t.startsWith("chars ")) {
				chars.append(t.substring(6).replace(" ", ""));
				continue;
			}
			try {
				List<String> tk = tokens(line);
				if (tk.isEmpty()) {
					continue;
				}
				// Fonts must be numbered 0, 1, 2 … in file order. Because || stops at the first
				// true test, num is only called once the line has five tokens.
				if (!tk.get(0).equals("font") || tk.size() != 5 || num(tk.get(1)) != fonts.size()
						|| !tk.get(3).matches("plain|bold")) {
					throw new IllegalArgumentException("want 'font " + fonts.size() + " SIZE plain|bold COLOUR'");
				}
				// Parsed here only to check it while the line is still known; the value is parsed
				// again when the strip is drawn.
				Art.colour(tk.get(4));
				fonts.add(tk.toArray(new String[0]));
			} catch (IllegalArgumentException e) {
				throw new Fail(where, e.getMessage());
			}
		}
		if (fonts.isEmpty()) {
			throw new Fail(f.getName(), "no fonts");
		}
		// Appends each character the texts use that is not a letter, space or char 160 and not yet
		// listed, in first-seen order. For example, chars "!?" with a text "Hi, you!" gives "!?,".
		for (Texts t : langs.values()) {
			for (TreeMap<Integer, String> m : t.sections.values()) {
				for (String v : m.values()) {
					for (char c : v.toCharArray()) {
						if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == ' ' || c == 160)
								&& chars.indexOf(String.valueOf(c)) < 0) {
							chars.append(c);
						}
					}
				}
			}
		}
		String cs = chars.toString();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// Each font is written as an IMAGE holding one variant, its strip PNG, and every strip is
		// drawn over the same character string cs.
		d.writeShort(fonts.size());
		List<Art.Strip> strips = new ArrayList<>();
		for (String[] ft : fonts) {
			Art.Strip s;
			try {
				s = Art.strip(num(ft[2]), ft[3].equals("bold"), Art.colour(ft[4]), cs);
			} catch (IllegalArgumentException e) {
				throw new Fail(f.getName(), "font " + ft[1] + ": " + e.getMessage());
			}
			strips.add(s);
			image(d, Art.png(s.image));
		}
		d.writeUTF(""); // baseDiacritics: none
		d.writeUTF(""); // baseLetters
		d.writeShort(0); // baseDecodes
		d.writeShort(0);
		d.writeShort(0);
		// Then, for each font: the character string, a property count of 2, and the two
		// properties, the glyph data (length-prefixed) and the space width.
		for (Art.Strip s : strips) {
			d.writeUTF(cs);
			d.writeShort(2); // two properties
			d.writeByte(1); // the glyphs
			d.writeShort(s.props.length);
			d.write(s.props);
			d.writeByte(8); // the width of a space
			d.writeByte(s.space);
		}
		write("font", b.toByteArray());
		return cs;
	}

	/** IMAGE: `byte n` (the variants), then each as `ushort len` + PNG. */
	static void image(DataOutputStream d, byte[]... pngs) throws IOException {
		// The variant count goes out as a single byte, and each PNG length as an unsigned short,
		// hence the 65535 limit.
		d.writeByte(pngs.length);
		for (byte[] p : pngs) {
			if (p.length > 0xFFFF) {
				throw new IllegalArgumentException("a PNG is longer than 65535 bytes");
			}
			d.writeShort(p.length);
			d.write(p);
		}
	}

	// ---------------------------------------------------------------- /l

	/** /l: images.txt (GMain.imageCache), sounds.txt (Sound.readSnd), then l.txt (Main.loadTitle). */
	static void title() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		File f = new File(src, "images.txt");
		// Index 254 is the highest allowed, so the count byte written below is at most 255.
		TreeMap<Integer, byte[]> images = new TreeMap<>();
		eachLine(f, (t, no) -> {
			if (t.size() < 5) {
				throw new IllegalArgumentException("want 'INDEX W H SHAPE COLOUR [ARGS] [+ SHAPE COLOUR [ARGS]]'");
			}
			int index = num(t.get(0), 0, 254);
			if (images.containsKey(index)) {
				throw new IllegalArgumentException("image " + index + " is already defined");
			}
			// Art.layers starts at token 3, the first SHAPE, since tokens 0 to 2 are INDEX W H.
			images.put(index, Art.png(Art.draw(num(t.get(1)), num(t.get(2)), Art.layers(t, 3))));
		});
		// Gaps become a zero variant count. For example, images 0 and 2 give count 3, and slot 1
		// is a single 0 byte.
		int count = images.isEmpty() ? 0 : images.lastKey() + 1;
		d.writeByte(count);
		for (int i = 0; i < count; i++) {
			if (images.containsKey(i)) {
				image(d, images.get(i));
			} else {
				d.writeByte(0); // an empty slot
			}
		}
		// The sounds and then the bytes of l.txt follow the images in the same stream; the file is
		// read back in this order.
		sounds(d);
		d.write(tokenFile(new File(src, "l.txt")));
		write("l", b.toByteArray());
	}

	/**
	 * sounds.txt: `EVENT NOTE_MS VOLUME% : HZ HZ ...` a WAV (8 kHz, 8 bit, mono) of soft notes (0 = a rest) for
	 * Sound event EVENT (0 menu loop, 1 game loop; both loop).
	 */
	static void sounds(DataOutputStream d) throws IOException {
		File f = new File(src, "sounds.txt");
		List<byte[]> wavs = new ArrayList<>();
		List<Integer> events = new ArrayList<>();
		eachLine(f, (t, no) -> {
			if (t.size() < 5 || !t.get(3).equals(":")) {
				throw new IllegalArgumentException("want 'EVENT NOTE_MS VOLUME% : HZ HZ ...'");
			}
			// EVENT is 0 or 1, NOTE_MS is 10 to 2000 and VOLUME is 1 to 100; every HZ token is a
			// note.
			events.add(num(t.get(0), 0, 1));
			wavs.add(wav(num(t.get(1), 10, 2000), num(t.get(2), 1, 100), t.subList(4, t.size())));
			// The length is written with writeShort and read as a signed short. For example, 200
			// ms notes take 1600 bytes each, so 20 notes plus the 44-byte header (32044) pass,
			// while 21 notes (33644) fail.
			if (wavs.get(wavs.size() - 1).length > Short.MAX_VALUE) {
				throw new IllegalArgumentException("the sound is longer than 32767 bytes (Sound reads a short)");
			}
		});
		d.writeShort(wavs.size());
		for (int i = 0; i < wavs.size(); i++) {
			// Per sound: format byte, length and WAV bytes, then a count of 1 followed by the
			// EVENT byte, then a trailing short 0.
			d.writeByte(1); // wav: "audio/x-wav"
			d.writeShort(wavs.get(i).length);
			d.write(wavs.get(i));
			d.writeShort(1);
			d.writeByte(events.get(i));
			d.writeShort(0);
		}
	}

	static byte[] wav(int noteMs, int volume, List<String> notes) throws IOException {
		// per is the number of samples in one note; for example, 8000 * 150 / 1000 = 1200. n
		// counts all data bytes, one per sample at 8 bits mono.
		int rate = 8000, per = rate * noteMs / 1000, n = per * notes.size();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes("RIFF");
		// WAV fields are little-endian while DataOutputStream writes big-endian, hence
		// reverseBytes. The RIFF size is the rest of the file after its first 8 bytes: 36 header
		// bytes plus n.
		d.writeInt(Integer.reverseBytes(36 + n));
		d.writeBytes("WAVEfmt ");
		d.writeInt(Integer.reverseBytes(16));
		d.writeShort(Short.reverseBytes((short) 1)); // PCM
		d.writeShort(Short.reverseBytes((short) 1)); // mono
		d.writeInt(Integer.reverseBytes(rate));
		d.writeInt(Integer.reverseBytes(rate)); // bytes per second
		d.writeShort(Short.reverseBytes((short) 1)); // block align
		d.writeShort(Short.reverseBytes((short) 8)); // bits
		d.writeBytes("data");
		d.writeInt(Integer.reverseBytes(n));
		for (String note : notes) {
			// 4000 Hz is half the sample rate, the highest pitch 8000 samples a second can carry.
			int hz = num(note, 0, 4000);
			for (int i = 0; i < per; i++) {
				// The envelope climbs linearly over the first 80 samples (10 ms), then decays as
				// exp(-3i/per), ending near 0.05 at the close of each note.
				double env = Math.min(1, i / (rate * 0.01)) * Math.exp(-3.0 * i / per); // soft attack, decay
				double v = hz == 0 ? 0 : Math.sin(2 * Math.PI * hz * i / rate) * env * volume / 100.0;
				// Samples are unsigned 8-bit PCM centred on 128. At full volume v spans -1..1,
				// which maps to 1..255; a rest (hz 0) writes 128, which is silence.
				d.writeByte(128 + (int) Math.round(v * 127));
			}
		}
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- token files (l.txt, levels/lv<N>.txt)

	/**
	 * `b N` byte, `s N` short, `i N` int, `u "text"` UTF; `b[ ... ]`, `s[ ... ]`, `i[ ... ]` write `short count` then
	 * the values. Numbers are decimal or 0x hex, may be negative.
	 */
	static byte[] tokenFile(File f) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// A non-null list holds the kind of an open b[, s[ or i[ list. It carries over from line
		// to line, so a list can span lines; values collects its numbers until the ].
		String list = null;
		List<Integer> values = new ArrayList<>();
		int no = 0;
		for (String line : lines(f)) {
			String where = f.getName() + ":" + ++no;
			try {
				List<String> t = tokens(line);
				for (int i = 0; i < t.size(); i++) {
					String k = t.get(i);
					if (list != null) {
						// The ] must be a token of its own. For example, "s[ 1 2 ]" writes 00 02
						// 00 01 00 02: the count first, then each value.
						if (k.equals("]")) {
							d.writeShort(values.size());
							for (int v : values) {
								value(d, list, v);
							}
							list = null;
							values.clear();
						} else {
							values.add(range(list, k));
						}
					} else if (k.matches("[bsi]\\[")) {
						list = k.substring(0, 1);
					} else if (k.matches("[bsi]")) {
						// A scalar's value must be the next token on the same line; a missing one
						// stops the build here.
						if (++i == t.size()) {
							throw new IllegalArgumentException("'" + k + "' needs a number on the same line");
						}
						value(d, k, range(k, t.get(i)));
					} else if (k.equals("u")) {
						if (++i == t.size()) {
							throw new IllegalArgumentException("'u' needs a \"text\" on the same line");
						}
						d.writeUTF(quoted(t.get(i)));
					} else {
						throw new IllegalArgumentException("unknown token '" + k + "' (want b, s, i, u, b[, s[, i[)");
					}
				}
			} catch (IllegalArgumentException e) {
				throw new Fail(where, e.getMessage());
			}
		}
		// A list still open at the end of the file has no line of its own, so the message names
		// only the file.
		if (list != null) {
			throw new Fail(f.getName(), "'" + list + "[' is not closed with ']'");
		}
		return b.toByteArray();
	}

	static int range(String kind, String v) {
		switch (kind) {
		case "b":
			// Signed and unsigned spellings are both accepted, because writeByte keeps only the
			// low 8 bits: 255 and -1 both write FF. Shorts work the same way with 16 bits.
			return num(v, -128, 255);
		case "s":
			return num(v, -32768, 65535);
		default:
			long l;
			try {
				// Long.decode is called directly, not through num, so values up to 0xFFFFFFFF are
				// accepted; the cast below turns 0xFFFFFFFF into -1, which writes the same four
				// bytes.
				l = Long.decode(v);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("'" + v + "' is not a number");
			}
			if (l < Integer.MIN_VALUE || l > 0xFFFFFFFFL) {
				throw new IllegalArgumentException(v + " does not fit an int");
			}
			return (int) l;
		}
	}

	static void value(DataOutputStream d, String kind, int v) throws IOException {
		if (kind.equals("b")) {
			d.writeByte(v);
		} else if (kind.equals("s")) {
			d.writeShort(v);
		} else {
			d.writeInt(v);
		}
	}

	static void levels() throws IOException {
		// Only files named lv<digits>.txt are read. If the levels directory is missing, listFiles
		// returns null and no level is written.
		File[] files = new File(src, "levels").listFiles((dir, name) -> name.matches("lv\\d+\\.txt"));
		if (files != null) {
			for (File f : files) {
				// The output name drops ".txt", so lv3.txt becomes the resource lv3.
				write(f.getName().substring(0, f.getName().length() - 4), tokenFile(f));
			}
		}
	}

	// ---------------------------------------------------------------- screens.txt: branding, menu images

	/**
	 * screens.txt: `NAME png|image W H SHAPE COLOUR [ARGS] [+ ...]`; a NAME with <code> is made for every
	 * language, and $N in a text is that language's strings[N]. `png` writes a plain PNG, `image` an IMAGE.
	 */
	static void screens(Map<String, Texts> langs) throws IOException {
		File f = new File(src, "screens.txt");
		eachLine(f, (t, no) -> {
			if (t.size() < 6 || !t.get(1).matches("png|image")) {
				throw new IllegalArgumentException("want 'NAME png|image W H SHAPE COLOUR [ARGS] [+ ...]'");
			}
			// A NAME without <code> is made once, with the English strings.
			for (String code : t.get(0).contains("<code>") ? LANGS : new String[] { "en" }) {
				String[] strings = langs.get(code).table("strings", STRINGS_MIN);
				List<String> tk = new ArrayList<>();
				for (String k : t) {
					if (k.startsWith("\"")) {
						StringBuilder s = new StringBuilder();
						// $N is only replaced inside quoted tokens. An N past the strings table
						// raises an index error, and eachLine reports it as a Fail for this line.
						java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\d+)").matcher(k);
						while (m.find()) {
							// quoteReplacement keeps any $ or \ in the string literal.
							m.appendReplacement(s, java.util.regex.Matcher.quoteReplacement(strings[Integer.parseInt(m.group(1))]));
						}
						// The quote marker is dropped after substitution, so Art.layers receives
						// quoted text as a plain token.
						k = m.appendTail(s).toString().substring(1);
					}
					tk.add(k);
				}
				byte[] png = Art.png(Art.draw(num(t.get(2)), num(t.get(3)), Art.layers(tk, 4)));
				String name = t.get(0).replace("<code>", code);
				if (t.get(1).equals("png")) {
					write(name, png);
				} else {
					// The IMAGE form has a tighter limit than image()'s 65535, because its reader
					// reads the length as a signed short.
					if (png.length > Short.MAX_VALUE) {
						throw new IllegalArgumentException("the PNG is longer than 32767 bytes (Main.lodaImage reads a short)");
					}
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					image(new DataOutputStream(b), png);
					write(name, b.toByteArray());
				}
			}
		});
	}

	// ---------------------------------------------------------------- sprites.txt -> /spr, /s<n>

	/** The sprites' images, fragments and definitions (format: src/data/README.md, readers Sprite.readFragments/readDef). */
	static void sprites() throws IOException {
		File f = new File(src, "sprites.txt");
		// An image with k variants takes k consecutive indexes starting at its N.
		TreeMap<Integer, Integer> images = new TreeMap<>(); // index -> variants
		List<int[]> frags = new ArrayList<>(); // image x y w h
		// Holds each fragment's source line number, wrapped in a one-element array, so the check
		// made after parsing can still point to the line.
		List<int[]> fragLines = new ArrayList<>();
		List<ByteArrayOutputStream> sprites = new ArrayList<>();
		List<List<byte[]>> variants = new ArrayList<>();
		// Each int[] is laid out as [source line, mode, loops, end action, frame values…].
		List<List<int[]>> paths = new ArrayList<>(); // per path: line, mode, loops, end, values...
		eachLine(f, (t, no) -> {
			switch (t.get(0)) {
			case "image": {
				if (t.size() < 6) {
					throw new IllegalArgumentException("want 'image N W H SHAPE COLOUR [ARGS] [COLOUR ...]'");
				}
				int n = num(t.get(1), 0, 255), w = num(t.get(2)), h = num(t.get(3));
				// An unknown shape counts as taking no arguments here; the name is judged later,
				// when the layer is drawn.
				int args = Art.SHAPES.getOrDefault(t.get(4), 0);
				List<String> colours = new ArrayList<>(t.subList(5, t.size()));
				if (colours.size() < 1 + args) {
					throw new IllegalArgumentException("shape " + t.get(4) + " needs COLOUR and " + args + " argument(s)");
				}
				// After SHAPE come a first colour, then the shape's arguments, then any further
				// colours. For example, "image 4 W H S C1 A C2", where S takes one argument, gives
				// shapeArgs [A], colours [C1, C2] and two variants at indexes 4 and 5.
				List<String> shapeArgs = new ArrayList<>(colours.subList(1, 1 + args));
				colours.subList(1, 1 + args).clear();
				List<byte[]> pngs = new ArrayList<>();
				for (String c : colours) {
					List<String> layer = new ArrayList<>(Arrays.asList(t.get(4), c));
					layer.addAll(shapeArgs);
					pngs.add(Art.png(Art.draw(w, h, Art.layers(layer, 0))));
				}
				for (Map.Entry<Integer, Integer> e : images.entrySet()) {
					// Two half-open ranges [n, n+count) and [key, key+variants) overlap exactly
					// when each starts before the other ends. An existing image 4 with 2 variants
					// blocks a new image at 5.
					if (n < e.getKey() + e.getValue() && e.getKey() < n + pngs.size()) {
						throw new IllegalArgumentException("image " + n + " (" + pngs.size()
								+ " variant(s)) overlaps image " + e.getKey() + " and its " + e.getValue() + " variant(s)");
					}
				}
				if (n + pngs.size() > 256) {
					throw new IllegalArgumentException("image indexes end at 255");
				}
				images.put(n, pngs.size());
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				image(new DataOutputStream(b), pngs.toArray(new byte[0][]));
				// Each image's s<N> file is written as soon as its line is read.
				write("s" + n, b.toByteArray());
				break;
			}
			case "frag": {
				if (t.size() != 6) {
					throw new IllegalArgumentException("want 'frag IMAGE X Y W H'");
				}
				frags.add(new int[] { num(t.get(1), 0, 255), num(t.get(2), 0, 255), num(t.get(3), 0, 255),
						num(t.get(4), 0, 255), num(t.get(5), 0, 255) });
				fragLines.add(new int[] { no });
				break;
			}
			case "sprite":
				if (t.size() != 1) {
					throw new IllegalArgumentException("'sprite' takes nothing");
				}
				// A sprite line starts a new definition; the variant and path lines after it
				// belong to the most recent sprite.
				sprites.add(new ByteArrayOutputStream());
				variants.add(new ArrayList<>());
				paths.add(new ArrayList<>());
				break;
			case "variant": {
				if (sprites.isEmpty()) {
					throw new IllegalArgumentException("'variant' before the first 'sprite'");
				}
				if (t.size() < 7 || !t.get(6).equals(":") || (t.size() - 7) % 3 != 0) {
					throw new IllegalArgumentException("want 'variant TYPE X1 Y1 X2 Y2 : DX DY FRAG [DX DY FRAG ...]'");
				}
				ByteArrayOutputStream v = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(v);
				// Each variant is a part count, the five bytes TYPE X1 Y1 X2 Y2, then per part two
				// signed bytes and the fragment index as a short.
				d.writeShort((t.size() - 7) / 3);
				for (int i = 1; i <= 5; i++) {
					d.writeByte(num(t.get(i), -128, 255));
				}
				for (int i = 7; i < t.size(); i += 3) {
					d.writeByte(num(t.get(i), -128, 127));
					d.writeByte(num(t.get(i + 1), -128, 127));
					d.writeShort(num(t.get(i + 2), 0, 65535));
				}
				variants.get(variants.size() - 1).add(v.toByteArray());
				break;
			}
			case "path": {
				if (sprites.isEmpty()) {
					throw new IllegalArgumentException("'path' before the first 'sprite'");
				}
				if (t.size() < 5 || !t.get(4).equals(":")) {
					throw new IllegalArgumentException("want 'path MODE LOOPS ENDACTION : v v v ...'");
				}
				// Mode 4 frames have two values each, and every other mode's frames have four.
				int mode = num(t.get(1), 0, 4), per = mode == 4 ? 2 : 4;
				if ((t.size() - 5) % per != 0) {
					throw new IllegalArgumentException("mode " + mode + " frames are " + per + " values each");
				}
				int[] p = new int[4 + t.size() - 5];
				p[0] = no;
				p[1] = mode;
				p[2] = num(t.get(2), -128, 127);
				p[3] = num(t.get(3), -128, 127);
				for (int i = 5; i < t.size(); i++) {
					p[4 + i - 5] = num(t.get(i), -32768, 32767);
				}
				paths.get(paths.size() - 1).add(p);
				break;
			}
			default:
				throw new IllegalArgumentException("unknown line (want image, frag, sprite, variant or path)");
			}
		});
		// The fragment's image is checked only now, so image lines may come after the frag lines
		// that use them. The check matches an image line's N, not the later index of one of its
		// variants.
		for (int i = 0; i < frags.size(); i++) {
			if (!images.containsKey(frags.get(i)[0])) {
				throw new Fail(f.getName() + ":" + fragLines.get(i)[0], "fragment of image " + frags.get(i)[0]
						+ ", which no 'image' line defines");
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// The slot count is the last image's index plus its variants; for example, a last image 10
		// with 3 variants gives 13.
		d.writeShort(images.isEmpty() ? 0 : images.lastKey() + images.lastEntry().getValue());
		d.writeShort(frags.size());
		List<int[]> groups = new ArrayList<>(); // image, first, count: runs of fragments of one image
		// Groups runs of adjacent fragments of one image. For example, fragments of images 1, 1,
		// 2, 1 form the groups (1, first 0, 2), (2, 2, 1) and (1, 3, 1).
		for (int i = 0; i < frags.size(); i++) {
			if (groups.isEmpty() || groups.get(groups.size() - 1)[0] != frags.get(i)[0]) {
				groups.add(new int[] { frags.get(i)[0], i, 0 });
			}
			groups.get(groups.size() - 1)[2]++;
		}
		d.writeShort(groups.size());
		for (int[] g : groups) {
			d.writeShort(g[2]);
			d.writeByte(g[0]);
			for (int i = g[1]; i < g[1] + g[2]; i++) {
				for (int k = 1; k <= 4; k++) {
					d.writeByte(frags.get(i)[k]);
				}
			}
		}
		d.writeShort(sprites.size());
		for (int s = 0; s < sprites.size(); s++) {
			d.writeShort(0);
			d.writeShort(0);
			d.writeLong(0);
			List<byte[]> vs = variants.get(s);
			d.writeShort(vs.size());
			for (byte[] v : vs) {
				// A variant's first 7 bytes are its count and its five header bytes; each 4-byte
				// part that follows holds the fragment index big-endian at offsets 2 and 3. The
				// index is checked now that every fragment is known.
				for (int k = 7; k < v.length; k += 4) { // each part: dx, dy, fragment
					int frag = ((v[k + 2] & 255) << 8) | (v[k + 3] & 255);
					if (frag >= frags.size()) {
						throw new Fail(f.getName(), "sprite " + s + ": fragment " + frag + " is not defined");
					}
				}
				d.write(v);
			}
			d.writeShort(paths.get(s).size());
			for (int[] p : paths.get(s)) {
				// The frame count is the number of values divided by the values per frame.
				int per = p[1] == 4 ? 2 : 4;
				d.writeShort((p.length - 4) / per);
				d.writeByte(p[1]);
				d.writeByte(p[2]);
				d.writeByte(p[3]);
				for (int i = 4; i < p.length; i++) {
					// The last value of each frame is a variant index of this sprite and must be
					// below its variant count; for mode 4 that is the second value of each pair.
					if ((i - 4) % per == per - 1 && (p[i] < 0 || p[i] >= vs.size())) {
						throw new Fail(f.getName() + ":" + p[0], "variant " + p[i] + " of sprite " + s + " is not defined");
					}
					d.writeShort(p[i]);
				}
			}
		}
		write("spr", b.toByteArray());
	}
}
