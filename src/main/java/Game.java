/** The board game of GameCommon.level: loads /lv<level>, turns keys into the board games' masks, runs the frames. */
public class Game extends GameCommon {
	/** Player kinds of the two sides when the level leaves them open: 1 the profile's player, 2 a second player, 3 the computer. */
	public static byte[] PLAYERS = { 1, 3 };

	// the result Main.drawScoreScreen shows: points (5 lines), their texts and the total's label last
	public static int[] gameStats = new int[5];
	public static String[] gameSTxt = new String[6];
	/** The winner's name, null for a draw. */
	public static String winerName;
	/** The profile's player won: the points count. */
	public static boolean winerScoreS;
	/** The result word: an index into TXT[1]. */
	public static int winMsgIndex;
	public static boolean winTrophy;
	/** The puzzle's end text under the result; endMsgtmp waits for the trophy screen. */
	public static String endMsg, endMsgtmp;

	/** TXT[1] indexes of the result words (src/data/text_en.txt). */
	static final int TXT_WINS = 0, TXT_DRAW = 2, TXT_YOU_WIN = 3, TXT_YOU_LOSE = 4;
	/** TXT[3] indexes of the game texts. */
	static final int TXT_COMPUTER = 0, TXT_LINE = 4, TXT_MOVES_LEFT = 9, TXT_PLAYER2 = 10;

	/**
	 * 66 ms per frame, so about 15 frames a second.
	 */
	private static final int FRAME_MS = 1000 / 15;
	/** Logical key -> board game mask: 2 fire, 8 left, 16 right, 32 up, 64 down. */
	private static final byte[] KEY_MASK = new byte[21];
	static {
		// Each mask has two keys: the arrows and fire (16..20), and the digits 5, 2, 8, 4, 6 (keys
		// 6, 3, 9, 5, 7).
		KEY_MASK[16] = KEY_MASK[6] = 2;
		KEY_MASK[17] = KEY_MASK[3] = 32;
		KEY_MASK[18] = KEY_MASK[9] = 64;
		KEY_MASK[19] = KEY_MASK[5] = 8;
		KEY_MASK[20] = KEY_MASK[7] = 16;
	}

	private BoardGame board;
	private final int[] keys = new int[8];
	private int keyCount;

	public Game() {
		deskW = GMain.canvasWidth;
		deskH = GMain.canvasHeight;
	}

	public static void setPlayers(int one, int two) {
		PLAYERS = new byte[] { (byte) one, (byte) two };
	}

	/** Every caller passes -1: no sound. */
	public static void playEffekt(int id) {
		if (id >= 0) {
			Sound.playSound(id);
		}
	}

	/** The board image rolling in: frame 0 shows nothing, tile (col, row) shows from frame col + row + 1. */
	public static void paintRolledImg(int image, int x, int y, int frame, int cols, int rows) {
		PlatformImage img = GMain.imageCache[image];
		int w = img.getWidth() / cols, h = img.getHeight() / rows;
		for (int r = 0; r < rows; r++) {
			// c + r < frame rolls the image in diagonally from the top left: frame 1 shows tile
			// (0, 0), frame 3 every tile with col + row <= 2.
			for (int c = 0; c < cols && c + r < frame; c++) {
				Utils.drawTileImage(img, x + c * w, y + r * h, cols, rows, c, r);
			}
		}
	}

	/** The puzzle's end text, line by line ('|'), under the result of the score screen. */
	public static void paintEndMsg() {
		BoardGame.paintLines(endMsg, GMain.canvasWidth >> 1, 90, 0);
	}

	public void enterNotify() {
		quitStatus = 0;
		gameState = 10;
		paused = false;
		PlatformResource r = Platform.getResource("/lv" + level);
		int type = r.readByte();
		// one board slot for the three games: the level's board goes to image 6
		GMain.imageCache[6] = GMain.imageCache[BoardGame.BOARD_IMAGES[type]];
		switch (type) {
		case 0:
			board = new Reversi(deskW, deskH, this);
			break;
		case 1:
			board = new ConnectFour(deskW, deskH, this);
			break;
		default:
			board = new Checker(deskW, deskH, this);
		}
		BoardGame.g = Platform.getDisplayGraphics();
		board.load(r);
		// After load, so whatever the board acquired is loaded.
		Sprite.ensureResources();
	}

	public void leaveNotify() {
		board.clean();
		if (Main.winSprites != null) {
			for (int i = 0; i < Main.winSprites.length; i++) {
				Main.winSprites[i].clean();
			}
			Main.winSprites = null;
		}
		// After the cleans, so the images they gave back are freed.
		Sprite.ensureResources();
		BoardGame.instance = null;
	}

	public void showNotify() {
		paused = false;
		gameState = 10;
		keyCount = 0;
	}

	public void hideNotify() {
	}

	public void restartThis() {
		board.reset();
	}

	public synchronized void keyPressed(int code) {
		// 13 and 15 pause the game and never reach the board.
		if (code == 13 || code == 15) {
			paused = true;
		} else if (keyCount < keys.length) {
			keys[keyCount++] = code;
		}
	}

	private synchronized int nextKey() {
		if (keyCount == 0) {
			return 0;
		}
		int code = keys[0];
		// Shifting the rest down keeps presses in order.
		System.arraycopy(keys, 1, keys, 0, --keyCount);
		return code;
	}

	public void keyReleased(int code) {
	}

	/** One frame; true when the board has set quitStatus 4 (a tutorial is over): GMain leaves for the game's modes. */
	public boolean evolve() {
		long t = Platform.clock();
		BoardGame.g = Platform.getDisplayGraphics();
		for (int code; (code = nextKey()) != 0;) {
			// Codes past the table have no mask and are ignored.
			int mask = code < KEY_MASK.length ? KEY_MASK[code] : 0;
			// Key 14 counts as fire only while the board waits for an OK.
			if (code == 14 && board.waitsForOk()) {
				mask = 2;
			}
			if (mask != 0) {
				board.keyPress(mask);
			}
		}
		board.doLogic();
		board.frame();
		Platform.redraw();
		// Sleeps the rest of the frame; a frame over 66 ms goes on without sleeping.
		t = FRAME_MS - (Platform.clock() - t);
		if (t > 0) {
			Platform.sleep((int) t);
		}
		return quitStatus == 4;
	}

	public void paint() {
		BoardGame.g = Platform.getDisplayGraphics();
		BoardGame.softKeys = true;
		board.paint();
		board.paintMsg();
	}

	/** Behind the menus the board; behind the score screen the points. */
	public void draw() {
		BoardGame.g = Platform.getDisplayGraphics();
		BoardGame.softKeys = false;
		if (gameState == 90) {
			board.paintPoints();
		} else {
			board.paint();
		}
	}

	/** Main's CHEAT_GAME_WIN (0x56) and CHEAT_GAME_LOSE (0x54) end the game won or lost for the local player. */
	public void processCheat(int code) {
		if (code == Main.CHEAT_GAME_WIN || code == Main.CHEAT_GAME_LOSE) {
			board.cheatEnd(code == Main.CHEAT_GAME_WIN);
		}
	}

	public void pathEnded(Sprite sprite, int path, int endAction) {
	}
}
