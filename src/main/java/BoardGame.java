/**
 * The base of Reversi (type 0), ConnectFour (1) and Checker (2): the two sides, their names, turns and scores,
 * the start (101 wait for OK, 102 board roll-in and start message), the end (126 short pause, 127 game over:
 * the result is ready and OK brings the score screen), the side UI and the level's optional parts.
 * Keys come as masks: 2 fire, 8 left, 16 right, 32 up, 64 down.
 */
public abstract class BoardGame {
	/**
	 * Shared by all games; paintPoints sets it to the display graphics itself.
	 */
	public static PlatformGraphics g;
	public static BoardGame instance;

	/** GMain.imageCache slots of the boards of Reversi, Connect Four and Checkers; Game copies the level's into slot 6. */
	static final byte[] BOARD_IMAGES = { 21, 22, 23 };

	private static final int COLOR_BG = 0x0A1A3A, COLOR_CARD = 0x1C3468, COLOR_TURN = 0x3C64B4, COLOR_MARK = 0xFFD200;
	/** The tutorial's lit cell, under the yellow pointer. */
	private static final int COLOR_LIT = 0x78C8FF;
	private static final int MSG_FRAMES = 45;
	/** The soft keys and the text above them are drawn (not behind the menus). */
	static boolean softKeys;

	public int width, height;
	public int board_x, board_y, board_x_off, board_y_off;
	protected final int type;

	/** Player kinds of the two sides (1 the profile's player, 2 a second player, 3 the computer). */
	public byte[] gameStates;
	/** The side on turn: 0 player_one, 1 player_two. */
	public int gameStateIndex;
	/**
	 * Holds either the player kind 1..3 of the side on turn (tutNext and tutEventExe set it from
	 * gameStates) or a phase 101..127.
	 */
	public int gameStateCurrent;
	public byte whoWin;
	public int ai_difficulty;
	public boolean bLoading;

	public Entity player_one, player_two, player_one_table, player_two_table;
	public String pOneName, pTwoName;
	public int scoreOne, scoreTwo;
	/** Power-ups taken by the sides (deluxe games; none here). */
	public int[] gems = new int[4];

	// puzzles: moves left of the sides (-1 no limit), the script of the computer's moves, the win score, the end text
	public int movesLeftw = -1, movesLeftb = -1, initMovesLeft = -1;
	public int puzzleWinScore = -1;
	public byte[] gameMsg, gameEndMsg, scriptMoves;
	public int scriptMovesPointer = -1;
	public int tmpSprite1ID = -1, tmpSprite2ID = -1;

	// tutorial: per step the script {text table, text index (-1 none), step kind 103..111} and its event data
	public byte[][] tutorialScript, tutEventArr;
	public int tutorialPointer = -1;
	public boolean bShowTutMsg, bTutMsgShutDown;
	public Entity tutSprite1;
	private String tutMsg;
	/** Frames left of a pause step (104); the centre y of the lit cell (-1 none), which the step's text keeps clear of. */
	private int tutWait, tutLitY;

	/** The last three boards before the local player's moves. */
	public int[][] backup;
	public int backupLast;
	public int pu_pos_x, pu_pos_y;
	public int ui_lft, ui_rght, ui_top_c, ui_down_c, ui_bignum_xoff, ui_bignum_yoff;

	private String msg;
	private int msgX, msgY, msgW, msgH, msgTime;
	/** Stones the sides have played (Connect Four's score), the side counted last. */
	private final int[] played = new int[2];
	private int side;
	private boolean ended, cheated;

	public BoardGame(int width, int height, Game parent, int type) {
		this.width = width;
		this.height = height;
		this.type = type;
	}

	public abstract void load(PlatformResource r);

	public abstract void doLogic();

	public abstract void paint();

	public abstract void paintUI();

	public abstract void paintBoxNums();

	/**
	 * Keys the base takes: OK on the result (127) brings the score screen; in a tutorial OK on a step's text (103) runs
	 * the step, OK on a shown board (106, 109, 111) goes on, OK at the end (107, or 103 after the last step) leaves.
	 */
	public boolean keyPress(int key) {
		// Any key, fire or not, ends the shown message before the key is looked at.
		msgTime = 0;
		if ((key & 2) == 0) {
			// Keys without fire are left to the game.
			return false;
		}
		int s = gameStateCurrent;
		// Only gameWin sets ended, so OK acts here once the result is ready, not during the 126
		// pause.
		if (s == 127 && ended) {
			GameCommon.gameState = 90;
			GMain.instance.showGameMenu();
		} else if (s == 107 || s == 103 && tutorialPointer < 0) {
			GameCommon.quitStatus = 4;
		} else if (s == 103) {
			tutEventExe();
		} else if (s == 106 || s == 109 || s == 111) {
			tutNext();
		} else {
			return false;
		}
		return true;
	}

	/** States where the left soft key is OK. */
	boolean waitsForOk() {
		int s = gameStateCurrent;
		// The left soft key reads OK in these states and shows no label in the others.
		return s == 101 || s == 127 || s == 17 || s == 103 || s == 106 || s == 107 || s == 109 || s == 111;
	}

	/** A new game on the loaded level; the games go on with their board and state 102. */
	public void reset() {
		initInternal(-1, -1);
		movesLeftw = movesLeftb = initMovesLeft;
		// An empty move script counts as none (-1).
		scriptMovesPointer = scriptMoves != null && scriptMoves.length > 0 ? 0 : -1;
		tutorialPointer = tutorialScript != null ? 0 : -1;
		bShowTutMsg = tutorialScript != null;
		bTutMsgShutDown = false;
		msgTime = 0;
		played[0] = played[1] = 0;
		// side is -1 so the first changeSides counts no stone.
		side = -1;
		ended = cheated = false;
		for (int i = 0; i < 5; i++) {
			Game.gameStats[i] = 0;
			Game.gameSTxt[i] = "";
		}
		Game.winerName = null;
		Game.winerScoreS = false;
		Game.endMsg = null;
		GameCommon.gameState = 10;
	}

	public void initInternal(int one, int two) {
		scoreOne = scoreTwo = 0;
		whoWin = 0;
		for (int i = 0; i < gems.length; i++) {
			gems[i] = 0;
		}
	}

	/** Names of the sides: null is the computer; a second player (kind 2) is "Player 2". */
	public void setName(String one, String two, int one_, int two_) {
		pOneName = name(0, one);
		pTwoName = name(1, two);
	}

	private String name(int i, String name) {
		// A second player (kind 2) always gets the "Player 2" text, whatever name is given, so
		// gameStates must be set before this is called.
		return gameStates[i] == 2 ? Main.getTxt(3, Game.TXT_PLAYER2) : name != null ? name : Main.getTxt(3, Game.TXT_COMPUTER);
	}

	/** 0 easy, 1 normal, 2 hard. */
	public void setDiff(int d) {
		ai_difficulty = d;
	}

	/** The side on turn is now idx. */
	public void changeSides(int idx) {
		// A stone is counted for the side leaving the turn, and only when the turn really changes.
		// Two calls with the same idx count one stone at most.
		if (side >= 0 && side != idx) {
			played[side]++;
		}
		side = idx;
	}

	/** The games have filled Game.gameStats / gameSTxt and Game.winerName: the result is ready, OK shows it. */
	protected void gameWin() {
		if (type == 1 && !cheated) {
			// Connect Four's final stone is counted here for side 1 - gameStateIndex; a cheated
			// end counts none.
			played[1 - gameStateIndex]++;
		}
		Game.winMsgIndex = Game.winerName == null ? Game.TXT_DRAW : Game.TXT_WINS;
		if (Main.isCurrentLvlPuzle()) {
			// a puzzle scores no points: "You win!" when the local player won (the target reached, the opponent stuck),
			// else "You lose!" (out of moves: the games name the opponent or no one)
			int me = gameStates[0] == 1 ? 0 : 1;
			// The local side is side 1 only when gameStates[0] is not the profile's player.
			Game.winMsgIndex = (me == 0 ? pOneName : pTwoName).equals(Game.winerName) ? Game.TXT_YOU_WIN : Game.TXT_YOU_LOSE;
			// These are cleared so the score screen names no winner and paintPoints draws no
			// points.
			Game.winerName = null;
			Game.winerScoreS = false;
		}
		Game.endMsg = gameEndMsg != null ? Main.getTxt(gameEndMsg[0], gameEndMsg[1]) : null;
		// The sprite is made once; a later win reuses the one already in Main.winSprites.
		if (Main.winSprites == null && Main.winSpirteIndex >= 0) {
			Main.winSprites = new Entity[] { new Entity(Main.winSpirteIndex) };
			Main.winSprites[0].startPath(0);
			Sprite.ensureResources();
		}
		gameStateCurrent = 127;
		ended = true;
	}

	/** Main's win / lose cheats: the game ends (126) with the local player as the winner or the loser. */
	void cheatEnd(boolean won) {
		// Ignored during the start, tutorial and end phases (above 100) and once a result exists.
		if (gameStateCurrent > 100 || ended) {
			return;
		}
		// Side 1 is the local player only if it alone is kind 1; otherwise side 0 is taken.
		int me = gameStates[0] != 1 && gameStates[1] == 1 ? 1 : 0;
		int w = won ? me : 1 - me;
		whoWin = gameStates[w];
		Game.winerName = w == 0 ? pOneName : pTwoName;
		// Points are shown only when the winner is the profile's player (kind 1).
		Game.winerScoreS = whoWin == 1;
		cheated = true;
		gameStateCurrent = 126;
	}

	public void clean() {
		if (tutSprite1 != null) {
			tutSprite1.clean();
		}
	}

	// ---- level parts

	/** Background effects: `short n` + n bytes, none in this version. */
	public void loadEfekts(PlatformResource r) {
		// These bytes are skipped, not parsed, so the parts after them are read from the right
		// offset.
		r.skipBytes(r.readShort());
	}

	/** Deluxe elements (power-ups): `short n` + n bytes, none in this version. */
	public void loadDeluxeElements(PlatformResource r) {
		r.skipBytes(r.readShort());
	}

	/** `short steps`, per step `short n` + n bytes of tutorialScript, `short m` + m bytes of tutEventArr. */
	public void loadTutorial(PlatformResource r) {
		int n = r.readShort();
		// A count of 0 or less leaves no tutorial, and reset() then keeps tutorialPointer at -1.
		tutorialScript = tutEventArr = null;
		if (n > 0) {
			tutorialScript = new byte[n][];
			tutEventArr = new byte[n][];
			for (int i = 0; i < n; i++) {
				tutorialScript[i] = readBytes(r);
				tutEventArr[i] = readBytes(r);
			}
		}
	}

	private static byte[] readBytes(PlatformResource r) {
		byte[] b = new byte[r.readShort()];
		r.readFully(b);
		return b;
	}

	/** After the level's parts: the tutorial's pointer sprite. The level flags 8 and 9 are not used. */
	public void loadDeafults(boolean flag8, boolean flag9) {
		if (tutorialScript != null) {
			// The pointer stays hidden until a 105 step shows it in tutStateInit.
			tutSprite1 = new Entity(tmpSprite1ID >= 0 ? tmpSprite1ID : Main.stones_w_spriteIndex);
			tutSprite1.setVisible(false);
		}
	}

	public void stopBgEfekts() {
	}

	public void paintDeluxElements() {
	}

	/** A deluxe element's sound at this cell; there are none. */
	public boolean deluxeFeatureSound(int cell) {
		return false;
	}

	/** The deluxe cheat menu (state 92) is not in this version. */
	public void initCheatList() {
	}

	public void paintCheatMenu() {
	}

	// ---- tutorial
	// The game starts a step at a new turn (bShowTutMsg): tutStateInit sets it up, showTutMsg shows its text (103) and
	// OK (or no text) runs tutEventExe, which by the step's kind: 103 goes on to the next step, 104 after a moment;
	// 105 asks for one move: the cursor starts on event[0] and only event[1] (Reversi a square, Connect Four a column,
	// Checkers the piece, then its square) is taken, lit with the pointer on it; 108 gives the turn to the computer,
	// which plays the events' move; 106 (Checkers marks event[0]), 109 (the board from the events) and 111 show the
	// board until OK; 107 shows it until the OK that ends the tutorial, as after the last step. 110 is Checkers' own.

	/** The next step at a new turn; bShowTutMsg asks the game to start it. After the last step the game stops (107). */
	public void tutGoNext() {
		if (tutorialPointer < 0) {
			return;
		}
		bTutMsgShutDown = false;
		// Past the last step the pointer becomes -1, so later tutorial calls do nothing. The text
		// is cleared so 107 shows only "Press OK to continue".
		if (++tutorialPointer < tutorialScript.length) {
			bShowTutMsg = true;
		} else {
			tutorialPointer = -1;
			tutMsg = null;
			gameStateCurrent = 107;
		}
	}

	/** On to the next step from one the base runs: back in the turn's state the game starts it. */
	private void tutNext() {
		tutGoNext();
		if (tutorialPointer > -1) {
			// The player kinds 1..3 serve as turn states; going back to one lets the game start
			// the next step.
			gameStateCurrent = gameStates[gameStateIndex];
		}
	}

	/** Shows the step's text (state 103, OK runs the step); false when the step has none. */
	public boolean showTutMsg() {
		byte[] s = tutorialScript[tutorialPointer];
		// A negative text index means the step has no text, so nothing waits in 103 for OK.
		tutMsg = s[1] < 0 ? null : Main.getTxt(s[0], s[1]);
		if (tutMsg == null) {
			return false;
		}
		gameStateCurrent = 103;
		return true;
	}

	/** Sets up the step: the pointer shows on the move asked for (105); the games place their stones. */
	public void tutStateInit() {
		tutSprite1.setVisible(tutorialScript[tutorialPointer][2] == 105);
		// The pointer's path restarts at every step, whether it is shown or not.
		tutSprite1.startPath(7);
		tutSprite1.update();
	}

	/** Runs the step (see above); false when the base has run it all and the games have nothing to add. */
	public boolean tutEventExe() {
		if (tutorialPointer < 0) {
			return false;
		}
		int kind = tutorialScript[tutorialPointer][2];
		if (kind == 103) {
			tutNext();
			return false;
		}
		// 108 returns to the turn state of the side on turn so the computer moves. Any other kind
		// becomes the state itself.
		gameStateCurrent = kind == 108 ? gameStates[gameStateIndex] : kind;
		// Only 104 counts this down: frame() calls tutNext on the 11th frame, when tutWait passes
		// from 0 to -1.
		tutWait = 10;
		return true;
	}

	/** The step's target (tutEventArr[step][1]) is pos. */
	public boolean tutFromToIsHere(int pos) {
		// This reads event byte 1, so the step needs at least two event bytes.
		return tutorialPointer > -1 && tutEventArr[tutorialPointer][1] == pos;
	}

	/** While a move is asked for, its cell (event[1]) lit, the pointer on it; cols x rows cells, the first centred at x, y. */
	public void paintTutUnderLight(int x, int y, int cols, int rows, int w, int h) {
		// tutLitY is reset on every paint, so paintTutMsg sees this frame's lit cell only when it
		// is painted after this.
		tutLitY = -1;
		if (tutorialPointer < 0 || bTutMsgShutDown || !tutSprite1.isVisible() || tutEventArr[tutorialPointer].length < 2) {
			return;
		}
		int cell = tutEventArr[tutorialPointer][1];
		if (cell >= 0 && cell < cols * rows) {
			// Cells are row-major. With 8 columns, cell 19 is column 3, row 2, so x moves by 3w
			// and y by 2h. A cell outside the board draws nothing.
			x += cell % cols * w;
			y += cell / cols * h;
			g.setClip(0, 0, width, height);
			g.setColor(COLOR_LIT);
			g.fillRect(x - (w >> 1), y - (h >> 1), w, h);
			tutSprite1.paint(x, y);
			tutLitY = y;
		}
	}

	/** The step's text over the board, below or above the lit cell, and "Press OK to continue". */
	public void paintTutMsg() {
		if (tutMsg != null) {
			int y = board_y, h = 168;
			if (tutLitY >= 0) {
				// With the lit cell in the top half, the box goes in the band from 14 px under it
				// down to 40 px above the bottom; otherwise from y 56 down to 14 px above the
				// cell. Without a lit cell the band starts at board_y and is 168 px high.
				boolean below = tutLitY < height >> 1;
				y = below ? tutLitY + 14 : 56;
				h = below ? height - 40 - y : tutLitY - 14 - y;
			}
			paintBox(tutMsg, 10, y, width - 20, h);
		}
		// The hint shows even after the last step, when tutMsg is null (107).
		paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
	}

	// ---- messages and the side UI

	/** Shows TXT[table][index] over x, y, w, h for a while (or until a key). */
	public void showMsg(int table, int index, int x, int y, int w, int h) {
		msg = Main.getTxt(table, index);
		msgX = x;
		msgY = y;
		msgW = w;
		msgH = h;
		// The message lasts 45 frames unless a key clears it sooner.
		msgTime = MSG_FRAMES;
	}

	/** One frame has passed. */
	void frame() {
		if (msgTime > 0) {
			msgTime--;
		}
		// This runs only in 104 (see tutEventExe).
		if (gameStateCurrent == 104 && --tutWait < 0) {
			tutNext();
		}
	}

	void paintMsg() {
		if (msgTime > 0) {
			paintBox(msg, msgX, msgY, msgW, msgH);
		}
	}

	/** text ('|' breaks lines) in a box centred in x, y, w, h. */
	private void paintBox(String text, int x, int y, int w, int h) {
		int lines = 1;
		for (int i = text.indexOf('|'); i >= 0; i = text.indexOf('|', i + 1)) {
			lines++;
		}
		// Two lines in a 12 px font give 2 * 14 + 12 = 40 px. A box taller than h moves above y,
		// because (h - bh) >> 1 is then negative.
		int bh = lines * (Fonts.getFontHeight(0) + 2) + 12;
		y += (h - bh) >> 1;
		g.setClip(0, 0, width, height);
		g.setColor(COLOR_MARK);
		// The yellow rectangle with the card colour 2 px inside it forms the border.
		g.fillRect(x, y, w, bh);
		g.setColor(COLOR_CARD);
		g.fillRect(x + 2, y + 2, w - 4, bh - 4);
		paintLines(text, x + (w >> 1), y + 6, 0);
	}

	/** text ('|' breaks lines) centred on x from y down. */
	static void paintLines(String text, int x, int y, int font) {
		if (text == null) {
			return;
		}
		// This clips the display graphics to the canvas, not g.
		Platform.getDisplayGraphics().setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		// i runs up to the length itself, so a trailing '|' adds an empty line and "" draws one
		// empty line. Each line steps down by the font height + 2.
		for (int i = 0, j; i <= text.length(); i = j + 1, y += Fonts.getFontHeight(font) + 2) {
			j = text.indexOf('|', i);
			if (j < 0) {
				j = text.length();
			}
			Fonts.drawGraphicString(font, text.substring(i, j), x, y, 17);
		}
	}

	/** The background, the side panels (image 9) and the soft keys. */
	public void paintBG() {
		g.setClip(0, 0, width, height);
		g.setColor(COLOR_BG);
		g.fillRect(0, 0, width, height);
		PlatformImage side = GMain.imageCache[9];
		g.drawImage(side, 0, ui_top_c, 20);
		g.drawImage(side, width, ui_top_c, 24);
		if (softKeys) {
			// The left label depends on the state and is OK only where waitsForOk holds.
			Utils.drawLabels(waitsForOk() ? GMain.strings[Constants.STR_OK] : null, GMain.strings[Constants.STR_MENU]);
		}
	}

	/** The sides above the board: stone, name and score; the side on turn (idx) is marked; a puzzle: the player's moves left. */
	public void paintUIb(int idx) {
		for (int i = 0; i < 2; i++) {
			int x = i == 0 ? 2 : width >> 1;
			g.setClip(0, 0, width, height);
			g.setColor(i == idx ? COLOR_MARK : COLOR_CARD);
			g.fillRect(x, 2, (width >> 1) - 2, 52);
			g.setColor(i == idx ? COLOR_TURN : COLOR_CARD);
			g.fillRect(x + 2, 4, (width >> 1) - 6, 48);
			(i == 0 ? player_one_table : player_two_table).paint(x + 16, 28);
			g.setClip(0, 0, width, height);
			// Connect Four shows the stones played; the other games show their scores.
			int score = type == 1 ? played[i] : i == 0 ? scoreOne : scoreTwo;
			Fonts.drawGraphicString(0, i == 0 ? pOneName : pTwoName, x + 32, 8, 20);
			Fonts.drawNumber(2, score, x + 32, 28, 20);
		}
		// Any limit shows the local side's count: movesLeftw when gameStates[0] is the profile's
		// player, otherwise movesLeftb.
		if (movesLeftw >= 0) {
			Fonts.drawGraphicString(0, Main.getTxt(3, Game.TXT_MOVES_LEFT) + " " + (gameStates[0] == 1 ? movesLeftw : movesLeftb),
					width >> 1, height - 2 * Fonts.getFontHeight(1) - Fonts.getFontHeight(0) - 6, 17); // over "Press OK"
		}
	}

	/** GMain.strings[stringId] above the soft keys ("Press OK to continue" is 55). */
	public void paintSoftListText(int stringId) {
		if (!softKeys) {
			return;
		}
		g.setClip(0, 0, width, height);
		Fonts.drawGraphicString(1, GMain.strings[stringId], width >> 1, height - Fonts.getFontHeight(1) - 4, 33);
	}

	/** Behind the score screen after a win: the points line by line (the total is Main's). */
	void paintPoints() {
		// This takes the display graphics itself instead of the game's g.
		g = Platform.getDisplayGraphics();
		g.setClip(0, 0, width, height);
		g.setColor(COLOR_BG);
		g.fillRect(0, 0, width, height);
		// Without Game.winerScoreS only the background is drawn; gameWin clears it for puzzles.
		if (!Game.winerScoreS) {
			return;
		}
		int y = 120, fh = Fonts.getFontHeight(0) + 6;
		for (int i = 0; i < 5; i++) {
			String label = Main.getTxt(3, Game.TXT_LINE + i), s = Game.gameSTxt[i];
			// Lines with a zero count and no text are skipped, so the rows below move up.
			if (Game.gameStats[i] != 0 || s.length() > 0) {
				g.setClip(0, 0, width, height);
				g.setColor(COLOR_CARD);
				g.fillRect(10, y - 3, width - 20, fh);
				// A space joins label and text only when both are non-empty.
				Fonts.drawGraphicString(0, label.length() > 0 && s.length() > 0 ? label + " " + s : label + s, 16, y, 20);
				Fonts.drawNumber(0, Game.gameStats[i], width - 16, y, 24);
				y += fh;
			}
		}
	}
}
