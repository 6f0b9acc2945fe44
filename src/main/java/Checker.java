/**
 * Runs a checkers match on an 8x8 board as a frame-driven state machine, between two sides whose
 * player types come from gameStates (type 3 makes a CheckersComputer play that side). load reads a
 * tagged level resource, and initGame and reset then build the sprites, the CheckersBoard model,
 * the optional computer and the starting layout. After that, keyPress moves a selection and a
 * target cursor, doLogic advances animations one frame per call, and paint draws the current
 * state. The int array stones mirrors the board on its 32 dark squares and is what gets drawn,
 * while CheckersBoard supplies the legal move chains; each committed step is applied to both. A
 * negated entry in stones marks a piece being carried by the animated playedStone sprite, so it is
 * not drawn in place until it lands. goNext ends every turn: it scores, checks for a loss, a
 * reached puzzle score or a spent move limit, and hands play to the other side.
 */
public class Checker extends BoardGame{
	public static final int BOX_N_PILLAR = 8;
	public static final int BOX_N_LINE = 8;
	/**
	 * Only the 32 dark squares are stored; row y owns indices y*4 to y*4+3.
	 */
	public static final int BOX_CNT = 32;
	/**
	 * reset fills indices 0-11 (rows 0-2) with black men and 20-31 (rows 5-7) with white men.
	 */
	public static final int START_STONES = 12;	
	
	public static final int PLAYER_OUT = -1;
	/**
	 * Values held in stones: 0 is empty, men are 2 and 4, kings 3 and 5; a negated value marks a
	 * piece that is in motion.
	 */
	public static final int PLAYER_WHITE = 2;
	public static final int PLAYER_WHITE_K = 3;
	public static final int PLAYER_BLACK = 4;
	public static final int PLAYER_BLACK_K = 5;

	public static final int MOVE_LEFT = -1;
	public static final int MOVE_RIGHT = 1;
	public static final int MOVE_UPP = -1;
	public static final int MOVE_DOWN = 1;

	/**
	 * One cell is 24x24 px, so the grid spans 8*24 = 192 px, the figure used to centre it in the
	 * constructor and initGame.
	 */
	public static final int BOX_ONE_W = 24;
	public static final int BOX_ONE_H = 24;
	public static final int STONE_WH = 16;

	/**
	 * Level overrides read by load; each flag tells reset or initGame whether to use the value
	 * beside it.
	 */
	private boolean bStonesFromXML = false;
	private byte[] stonesXml;
	private boolean bFirstPlayerXML = false;
	private byte firstPlayerXml;
	private boolean bSetDiff = false;
	private byte diffFromXML;
	
	/**
	 * Index i lies in row i/4 at column (i%4)*2 + ((row+1)&1), so even rows use odd columns and
	 * odd rows use even ones.
	 */
	private int [] stones;  //  stav hracieho pola
		
	/**
	 * States of gameStateCurrent; states 1, 2 and 3 are the player types copied from gameStates
	 * when a side is to move, and 3 makes doLogic play for the computer.
	 */
	public static final int ST_ANIM_MOVE = 5;
	public static final int ST_P_CATCH = 6;
	public static final int ST_P_CATCH2 = 7;
	public static final int ST_AI_CHOOSESTONE_ANIM = 8;
	public static final int ST_AI_MOVE_ANIM = 9;
	public static final int ST_KING = 10;		
	public static final int ST_SELFDESTRUCTION = 12;
	public static final int ST_PUTDOWNBOMB = 13;
	public static final int ST_ENEMYDESTRUCTION = 14;
		
	private CheckersBoard board;
	
	/**
	 * Move chains for the side to move, rebuilt by board.legalMoves() in reset, goNext and
	 * tutorial steps; each element is a CheckersList of CheckersMove hops.
	 */
	private CheckersList legalMoves;
	/**
	 * Hops the computer or a puzzle script will play; ST_AI_MOVE_ANIM pops one per step.
	 */
	private CheckersList computerMoves;
	
	private CheckersComputer computer;
	/**
	 * Cell (x,y) is drawn at box_left + x*24, box_top + y*24, so these are the pixel origin of the
	 * grid's top-left cell.
	 */
	private final int box_top;		//	ako vysoko sa nachadza samotny herny kuaz (linky plochy). 
	private final int box_left;

	private Entity player_wk_table;
	private Entity player_bk_table;
	private Entity playedStone; 			//	vybraty kamen hraca na tahu
	private Entity planedStone; 			//	kurzor ciela alebo vyhadzovany kamen
	/**
	 * One target cursor per side, picked by gameStateIndex; the other side's entry marks a stone
	 * being captured.
	 */
	private Entity [] kurzorStone;
	
	/**
	 * Sentinel for stoneMoveFrame: ST_ANIM_MOVE does its one-time setup when it sees this value.
	 */
	public static final int START_MOVE = -99;
	
	private int stoneXoff;
	private int stoneYoff;
		
	/**
	 * At 12 px per frame, 2 frames cover one 24 px cell.
	 */
	public static final int STONE_MOVEFRAME_P_ONE_BOX = 2;
	public static final int DELUXE_BOMB_BOOM_FRAMES = 9;
	public static final int AI_CHOOSESTONE_ANIM_FRAME = 3;
	
	/**
	 * Frame counter shared by every animated state; each state resets it on entry.
	 */
	private int stoneMoveFrame;
	private int playedStoneX;
	private int playedStoneY;
	private int planed_X;
	private int planed_Y;
	/**
	 * 32-square index of the target square, or of the stone being crowned while in ST_KING.
	 */
	private int playedStonePlannedIndex;
	/**
	 * 32-square index of the stone jumped by the current human step, -1 when none.
	 */
	private int kickFlag;
	/**
	 * Set when a non-human side crowns a king; gameWin pays the no-enemy-king bonus only while it
	 * is false.
	 */
	private boolean enemy_have_king;	
	/**
	 * Set when the AI starts moving, so the next doMoveEnd skips its sound once.
	 */
	private boolean ai_first = false;
	
	public Checker(int width, int height, Game parrent){
		super(width, height, parrent, 2);
		instance = this;
		// Worked example: with a width of 240, box_left = ((240-192)>>1)+12 = 36, so the grid's
		// left edge (box_left-12) is 24 px in. box_top is also raised by half of Main.SOFT_LIST_H.
		box_top =(( this.height-192 )>>1)+12-(Main.SOFT_LIST_H>>1);
		box_left = (( this.width-192 )>>1)+12;
	}	
	
	/**
	 * Reads the resource in a fixed order: two player-type bytes, a count of tagged blocks, then
	 * data read by loadEfekts, loadDeluxeElements and loadTutorial. The stream is closed before
	 * loadDeafults and initGame run.
	 */
	public void load(PlatformResource s) {
		board_x_off = 0;
		board_y_off = 0;
		gameStates = new byte[2];
		gameStates[0] = s.readByte();
		gameStates[1] = s.readByte();
		// Both bytes must be non-zero to override the players; otherwise the defaults in
		// Game.PLAYERS are used.
		if ( gameStates[0] != 0 && gameStates[1] != 0 ) Game.setPlayers(gameStates[0], gameStates[1]); else gameStates = Game.PLAYERS;
		
		short blockCount = s.readShort();
		// computer does not exist yet, so this reaches only BoardGame; initGame applies the
		// difficulty to the AI.
		setDiff(Main.getCurrentProfileDifficulty());
		byte[] b;
		// Defaults for tags that may be absent: a sprite id of -1 means the profile's stone is
		// used.
		byte stone1 = -1; byte stone2 = -1; boolean resizeBG_x = false; boolean resizeBG_y = false;
		// Puzzle and tutorial fields are set to their absent values, which stay in effect unless a
		// tag below sets them.
		scriptMoves = null;
		initMovesLeft = -1;
		tutorialPointer = -1;
		tmpSprite1ID = -1; tmpSprite2ID = -1;
		gameEndMsg = null;
		puzzleWinScore = -1;
		// Each block is a tag byte followed by its payload. A tag not listed below reads no
		// payload, so the next byte is taken as a tag.
		for(int i=0;i<blockCount;i++){
			switch (s.readByte()) {
				case 1: //diff
					diffFromXML = s.readByte(); 
					// Difficulty 3 defers to the campaign level's difficulty.
					if (diffFromXML == 3) diffFromXML = (byte)Main.getCampaignLevelDifficulty();
					bSetDiff = true; 
					break;
				case 2: //rozlozenie kamenov
					// The layout is one byte per dark square and reset copies it into stones, so
					// it must not exceed 32 bytes.
					short allLen = s.readShort();
					stonesXml = new byte[allLen];
					for (int j = 0; j < allLen; j++) stonesXml[j] = s.readByte();
					bStonesFromXML = true; 
					break;
				case 3: //zaciname hrac id
					// reset compares this with gameStates[0] to pick the side that moves first.
					firstPlayerXml = s.readByte(); 
					bFirstPlayerXML = true;
					break;
				case 4: //posun plochy x
					board_x_off = s.readByte();
					break;
				case 5: //posun plochy y
					board_y_off = s.readByte();
					break;
				case 6: //kamen 1 id
					stone1 = s.readByte(); 
					break;
				case 7: //kamen 2 id
					stone2 = s.readByte(); 
					break;
				case 8:
					resizeBG_x = s.readByte() == 1; 
					break;
				case 9:
					resizeBG_y = s.readByte() == 1; 
					break;
				case 10: //2 texts txt1 txt2
					b = new byte[s.readShort()];
					gameMsg = b;
					for(int j=0;j<b.length;j++) b[j] = s.readByte(); 
					break;
				case 11: //puzzle moves limit
					initMovesLeft = s.readByte();
					break;
				case 12: //puzzle script
					// The script is a sequence of (from,to) pairs of 32-square indices;
					// scriptMovesPointer starts at 0 only for a non-empty script.
					b = new byte[s.readShort()];
					scriptMoves = b;
					for(int j=0;j<scriptMoves.length;j++) scriptMoves[j] = s.readByte();
					if (b.length > 0) scriptMovesPointer = 0;
					break;
				case 13:
					tmpSprite1ID = s.readByte();
					break;
				case 14:
					tmpSprite2ID = s.readByte();
					break;
				case 15: //puzzle game win msg
					b = new byte[s.readShort()];
					gameEndMsg = b;
					for(int j=0;j<b.length;j++) b[j] = s.readByte();
					break;
				case 16: //puzzle win score
					puzzleWinScore = s.readShort();
					break;
			}
		}
		
		// Each side's sprite comes from the level when given, else from the current profile;
		// player two is recoloured with variant 1.
		if(stone1>=0) player_one = new Entity(stone1); else player_one = new Entity(Main.getCurrentProfileStone(0));
		if(stone2>=0) player_two = new Entity(stone2); else player_two = new Entity(Main.getCurrentProfileStone(1));
		player_two.setColorVariant(1);
		// These readers consume the rest of the stream in this order, so they must run before
		// close.
		loadEfekts(s);
		loadDeluxeElements(s);
		loadTutorial(s);
		s.close();
		loadDeafults(resizeBG_x, resizeBG_y);
		initGame();
	}
	
	
	/**
	 * Builds the per-game entities and the board model, and ends in state 101, replacing the 102
	 * that reset leaves.
	 */
	public void initGame() {
		kurzorStone = new Entity[2];
		kurzorStone[0] = new Entity(player_one, 6);
		kurzorStone[1] = new Entity(player_two, 6);
		
		
		player_one_table = new Entity(player_one, 0);
		player_two_table = new Entity(player_two, 0);
		
		player_wk_table = new Entity(player_one, 1); 
		player_wk_table.update();
		player_bk_table = new Entity(player_two, 1); 
		player_bk_table.update();
		stones = new int[BOX_CNT];
		planedStone = kurzorStone[0];
		planedStone.setVisible(false);
		
		// Three snapshots of stones, filled round-robin by goNext on player 1's turns.
		backup = new int[3][BOX_CNT];
		backupLast = 0;
		kickFlag = -1;
		board = new CheckersBoard();
		
		// At most one computer is created; when both entries are 3 it is built for white.
		if (gameStates[0] == 3) {
			computer = new CheckersComputer(board,(byte) PLAYER_WHITE);
		} else if (gameStates[1] == 3) {
			computer = new CheckersComputer(board,(byte) PLAYER_BLACK);
		}
		
		
		if (computer != null) {
			// The level's difficulty takes precedence over the profile's.
			if (bSetDiff) setDiff(diffFromXML); else setDiff(Main.getCurrentProfileDifficulty());
		}
		
		String player1name = "p one";
		String player2name = "p two";
		int p1id = -1;
		int p2id = -1;
		// Type 1 shows the profile name, falling back to a fixed label; type 3 passes null for the
		// computer.
		switch (gameStates[0]) {
			case 1: player1name = Main.getCurrentProfileName(); if (player1name == null) player1name = "p one"; break;
			case 3: player1name = null; break;
		}
		switch (gameStates[1]) {
			case 1: player2name = Main.getCurrentProfileName(); if (player2name == null) player2name = "p two"; break;
			case 3: player2name = null; break;
		}
		initInternal(p1id,p2id);
		setName(player1name, player2name, p1id, p2id);
		
		int bg_lasers_w = GMain.getImageWidth(6);	 	 
	 	int bg_lasers_h = GMain.getImageHeight(6); 	 	
		// Centres image 6 over the 192 px grid, whose edges are box_left-12 and box_top-12, then
		// applies the level offsets.
		board_x =  box_left-12-((bg_lasers_w-192)/2)+board_x_off;
		board_y =  box_top-12-((bg_lasers_h-192)/2)+board_y_off;
		
		GMain.getImageWidth(9);
		int bg_show_h = GMain.getImageHeight(9);
		
		// One tenth of image 14's width.
		ui_bignum_xoff = GMain.getImageWidth(14)/10;
		ui_bignum_yoff = GMain.getImageHeight(14);
		// The UI columns sit halfway into the margins left and right of the board.
		ui_lft = board_x>>1;
		ui_rght = width-ui_lft;
		// ui_top_c and ui_down_c bound image 9 centred vertically on the screen.
		ui_top_c = (height>>1)-(bg_show_h>>1);
		ui_down_c = (height>>1)+(bg_show_h>>1);
		initCheatList();
		reset();
		gameStateCurrent = 101;
	}
	
	/**
	 * Restores the starting position in both stones and board, chooses the first side and places
	 * the selection on its first movable stone.
	 */
	public void reset() {
		super.reset();
		if (bStonesFromXML) {
			for (int i = 0; i < stonesXml.length; i++) stones[i] = stonesXml[i];
			// board.copyFrom keeps the model in step with a custom layout; the standard layout
			// written to stones is paired with board.clearBoard().
			board.copyFrom(stones);
		} else {
			for (int i = 0; i < START_STONES; i++) stones[i] = PLAYER_BLACK;
			for (int i = START_STONES; i < BOX_CNT-START_STONES; i++) stones[i] = 0;
			for (int i = BOX_CNT-START_STONES; i < BOX_CNT; i++) stones[i] = PLAYER_WHITE;
			board.clearBoard();
		}
		if (bFirstPlayerXML) {
			// If the level's first-player type equals player one's type, white (index 0) starts;
			// any other value gives black the first move. Example: gameStates {1,3} with
			// firstPlayerXml 3 lets the computer, as black, start.
			if (firstPlayerXml ==  gameStates[0]) {
				gameStateIndex = 0;
				board.setCurrentPlayer(PLAYER_WHITE);
			} else {
				gameStateIndex = 1;
				board.setCurrentPlayer(PLAYER_BLACK);
			}
		} else {
			gameStateIndex = 0;
			board.setCurrentPlayer(PLAYER_WHITE);
		}
		arangeDeluxeElements();
		enemy_have_king = false;
		// This state is replaced by 102 below, so play opens with the intro animation.
		gameStateCurrent = gameStates[gameStateIndex];
		int color = colorInMove();
		board.setCurrentPlayer(color);	
		legalMoves = board.legalMoves();
		// legalMoves must be built before setCanMove, which reads its head.
		setCanMove(color, (CheckersList) legalMoves.peek_head());
		stoneMoveFrame = 0;
		gameStateCurrent = 102;
	}
	
	private void arangeDeluxeElements() {
		
	}
	
	private void wakeUpItem(int type, int x, int y) {
		
	}	
	
	/**
	 * Maps difficulty 0, 1 and 2 to computer levels 1, 2 and 3. Other values, and calls made
	 * before initGame creates the computer, reach only BoardGame.
	 */
	public void setDiff(int d) {
		super.setDiff(d);
		if (computer != null) {
			switch (d) {
				case 0: computer.setDifficulty(1); break;
				case 1: computer.setDifficulty(2); break;
				case 2: computer.setDifficulty(3); break;
			}
		}
	}
	
	/**
	 * Code 2 selects or confirms; codes 8, 16, 32 and 64 step left, right, up and down, as the
	 * cases below treat them. Returns true only when BoardGame has consumed the key.
	 */
	public boolean keyPress(int code) {
		if (super.keyPress(code)) return true;
		int stone_index = getStoneCurrentIndex();
		switch (gameStateCurrent) {
			case 1: 	//	hrac 1
			case 2: 	//	hrac 2
			case 105: 	//  tutorial
				// A pending tutorial message blocks input here.
				if (bShowTutMsg) return false; 
				switch (code) {
					case 2:
						// Paths 9 and 11 are what canStepHere gives a stone with no legal chain,
						// so such a stone can't be picked.
						if (playedStone.currentPath() == 9 ||
							playedStone.currentPath() == 11) break;
						if (tutorialPointer > -1) {
							// In a tutorial only the scripted stone may be selected; it is given
							// as an 8x8 cell number y*8+x.
							if (tutEventArr[tutorialPointer][1] != playedStoneY*8+playedStoneX) break;
							tutGoNext();
						}
						// The target cursor starts on the selected stone itself; pressing 2 again
						// without moving finds no move from a square to itself, so the selection
						// is cancelled.
						planedStone = kurzorStone[gameStateIndex];
						switch (stones[stone_index]) {
							case PLAYER_WHITE: 
							case PLAYER_BLACK: playedStone.startPath(2); planedStone.startPath(6); break;
							case PLAYER_WHITE_K:
							case PLAYER_BLACK_K: playedStone.startPath(12); planedStone.startPath(6); break;
							default:
						}
						playedStone.update();
						planedStone.update();
						planedStone.setVisible(true);
						planedStone.setPosX(playedStone.getX());
						planedStone.setPosY(playedStone.getY());
						planed_X = playedStoneX; 
						planed_Y = playedStoneY;
						kickFlag = -1;
						playedStonePlannedIndex = stone_index;
						gameStateCurrent = ST_P_CATCH;
						Game.playEffekt(-1);
						break;
					case 8:
					case 16:
					case 32:
					case 64: 
						stepKeyNext(code); break;
				} break;
			case ST_P_CATCH: 	//	hrac 1 predpremiestnuje
			case ST_P_CATCH2: 	//  hrac 2 predpremiestnuje
			case 110: 	//  tutorial predpremiestnuje
				switch (code) {
					case 2:
						if (canGo(stone_index, playedStonePlannedIndex, planed_X, planed_Y)) {
							// A move of two rows is a jump, and the jumped square is the midpoint.
							// Example: (2,5) to (4,3) gives (3,4), index 4*4+1 = 17.
							if (Math.abs(playedStoneY - planed_Y) > 1) {				//	preskakovany kamen
								kickFlag = getIndex((playedStoneX+planed_X)>>1,(playedStoneY+planed_Y)>>1);
							}
							stoneMoveFrame = START_MOVE;
							gameStateCurrent = ST_ANIM_MOVE;
							// Recomputed from the cursor so ST_ANIM_MOVE lands on the confirmed
							// square.
							playedStonePlannedIndex = getIndex(planed_X, planed_Y);	
							bTutMsgShutDown = true;
						} else {
							// Cancelling is refused while a multi-jump continues (ST_P_CATCH2) and
							// during tutorials, so the player must finish the chain.
							if (gameStateCurrent != ST_P_CATCH2 && tutorialPointer <= -1) {
								gameStateCurrent = gameStates[gameStateIndex];
								// Undoes the negation made by goTo, so paintStones draws the stone
								// again.
								stones[stone_index] = Math.abs(stones[stone_index]);
								setPlayedStone(stone_index,playedStoneX,playedStoneY);
								kickFlag = -1;
							}
						}	 
						break;
					case 8: 
						// The cursor is clamped to the 8x8 grid, and goTo re-evaluates the target
						// after each step.
						if (planed_X > 0) {
							planed_X--; 
							goTo(planed_X, planed_Y);
						} break;
					case 16: 
						if (planed_X < 7) {
							planed_X++; 
							goTo(planed_X, planed_Y);
						} break;
					case 32: 
						if (planed_Y > 0) {
							planed_Y--; 
							goTo(planed_X, planed_Y);
						} break;
					case 64: 
						if (planed_Y < 7) {
							planed_Y++; 
							goTo(planed_X, planed_Y);
						} break;
				} break;
			case 101:
				// State 101 reacts to any code with bit 2 set.
				if ( 0 != (code & 2) ) {
					stopBgEfekts();
					gameStateCurrent = 102;
				}
				break;
		}
		return false;
	}
	
	/**
	 * Crowns a man on the far row: white on indices 0-3 (row 0), black on 28-31 (row 7). The
	 * crowned value is stored negated and ST_KING restores it after its animation. Returning true
	 * ends the move, so a newly crowned piece never continues a jump.
	 */
	private boolean checkKing(int index) {	//	vrati hodnotu ak sa zmenila
		boolean kingStart = false;
		switch (stones[index]) {
			case PLAYER_WHITE:
				if (index < 4) {
					stones[index] = PLAYER_WHITE_K * -1;
					kingStart = true;
				} 
				break;
			case PLAYER_BLACK:
				if (index > 27) {
					stones[index] = PLAYER_BLACK_K * -1;
					kingStart = true;
				}
				break;
			case PLAYER_WHITE_K:
			case PLAYER_BLACK_K:
				break;
		}
		if (kingStart) {
			// Only a crowning by a non-human side counts against the no-enemy-king bonus.
			if (gameStates[gameStateIndex] != 1) enemy_have_king = true;
			stoneMoveFrame = 0;
			gameStateCurrent = ST_KING;
			playedStone.startPath(1); 
			
			playedStone.setVisible(true);
			playedStone.update();
			int y = (index/4);
			// Example: index 6 gives y = 1 and x = (6-4)*2 + 0 = 4.
			int x = ((index-(y*4))<<1)+((y+1)&1);						//	konverzia koordinantov
			int cellIndex = (x + (y * 8));
			doKingInLineStart(cellIndex);
			int px = box_left + x * BOX_ONE_W; 
			int py = box_top + y * BOX_ONE_H;
			playedStone.setPosXY(px, py);
			planedStone.setVisible(false);
			playedStonePlannedIndex = index;
			return true;
		}
		return false;
	}
	
	/**
	 * Collects the source square of each legal chain, so stepKey can tell movable stones from the
	 * others.
	 */
	private void stepKeyNext(int code) {
		int [] indexes = new int[legalMoves.length()];
		CheckersEnum c = legalMoves.elements();
		for (int i = 0; i < legalMoves.length(); i++) {
			CheckersList l = (CheckersList) c.nextElement();
			indexes[i] = ((CheckersMove) l.peek_head()).getFrom();
		}
		stepKey(code,indexes,playedStoneX,playedStoneY);
		
	}
		
	/**
	 * Walks the selection to the next stone of the side to move, wrapping around the board. Left
	 * and right keep the row; up and down change it. The recursion ends once a stone of the mover
	 * is found, which the stone under the cursor guarantees for its own row.
	 */
	private void stepKey(int code, int [] canDo, int x, int y) {
		switch(code) {
			case 8: 
				// Two columns per step. On the left edge it wraps to the row's last dark column: 7
				// on even rows, 6 on odd ones.
				if ((x-2) < 0) x = 6 + ((y+1)&1); else x-=2; 
				if (!canStepHere(x,y,canDo)) stepKey(code,canDo,x,y); break;
			case 16: 
				if ((x+2) > 7) x = (y+1)&1; else x+=2; 
				if (!canStepHere(x,y,canDo)) stepKey(code,canDo,x,y); break;
			case 32: 
				// Rows wrap between 0 and 7, and rows without a stone of the mover are skipped.
				y--; if (y<0) y = 7;
				if (canUseLine(y,canDo)) useKeyLine(y,0,canDo); else stepKey(code,canDo,x,y); break;
			case 64: 
				y++; if (y>7) y= 0; 
				if (canUseLine(y,canDo)) useKeyLine(y,0,canDo); else stepKey(code,canDo,x,y); break;
		}
	}
	
	
	/**
	 * Finds the mover's stone nearest the current column in row y, widening the search by one
	 * column per call. On the left half it tries the right side first, on the right half the left
	 * side. Example: moving from x=5 to odd row 3, more=0 tests column 5, which is not a dark
	 * square there, then more=1 tests 4 and then 6.
	 */
	private boolean useKeyLine(int y, int more, int [] canDo) {
		// Stops only when both directions leave the board; callers first use canUseLine to make
		// sure the row holds a stone.
		if (playedStoneX-more < 0 && playedStoneX+more > 7) return false;
		if (playedStoneX < 4) {
			if(isValidIndex(playedStoneX+more,y)) if (canStepHere(playedStoneX+more,y,canDo)) return true;
			if(isValidIndex(playedStoneX-more,y)) if (canStepHere(playedStoneX-more,y,canDo)) return true; 
		} else {
			if(isValidIndex(playedStoneX-more,y)) if (canStepHere(playedStoneX-more,y,canDo)) return true;
			if(isValidIndex(playedStoneX+more,y)) if (canStepHere(playedStoneX+more,y,canDo)) return true;
		}
		
		return useKeyLine(y,more+1,canDo); 
		
	}
	
	/**
	 * True for dark squares: odd columns on even rows, even columns on odd rows.
	 */
	private boolean isValidIndex(int x, int y) {
		if (x < 0 || x > 7) return false; 
		return ((x+(y&1))&1) == 1;
	}
	
	/**
	 * Dark-square check plus a requirement that px+x be even.
	 */
	private boolean isValidIndexCheats(int px, int py, int x, int y) {
		if (!isValidIndex(px,py)) return false;
		return (px + x) % 2 == 0;
	}
	
	/**
	 * Scans the four dark squares of row y for a man or king of the side to move.
	 */
	private boolean canUseLine(int y, int [] canDo) {		//	ak na linii je kamen hraca na tahu
		boolean b = false;
		int is, kis;
		is = kis = 0;
		switch (colorInMove()) {
			case PLAYER_WHITE: is = PLAYER_WHITE; kis = PLAYER_WHITE_K; break;
			case PLAYER_BLACK: is = PLAYER_BLACK; kis = PLAYER_BLACK_K; break;
		}
		for (int i = y * 4; i < (y * 4) + 4; i++) {
			b |= (stones[i] == is || stones[i] == kis);
		}
		return b;
	}
	
	

	/**
	 * Accepts any stone of the side to move, legal or not, and moves the selection there. The path
	 * it picks (8 or 10 with a legal chain, 9 or 11 without) is what keyPress later checks.
	 */
	private boolean canStepHere(int x, int y, int [] canDo) {
		// x>>1 folds the dark column into 0-3 to form the 32-square index.
		int index = (y * 4) + (x>>1);
		boolean workAnim = false;
		int is, kis;
		is = kis = 0;
		switch (colorInMove()) {
			case PLAYER_WHITE: is = PLAYER_WHITE; kis = PLAYER_WHITE_K; break;
			case PLAYER_BLACK: is = PLAYER_BLACK; kis = PLAYER_BLACK_K; break;
		}
		if (stones[index] == is) {
			workAnim = isInTheLegals(index, canDo); 
			if (workAnim) playedStone.startPath(8); else playedStone.startPath(9);
		} else if (stones[index] == kis) {
			workAnim = isInTheLegals(index, canDo); 
			if (workAnim) playedStone.startPath(10); else playedStone.startPath(11);
		} else return false;
		playedStone.setPosX(box_left + x * BOX_ONE_W);
		playedStone.setPosY(box_top + y * BOX_ONE_H);
		playedStoneX = x;
		playedStoneY = y;
		return true;
		
	}
	
	/**
	 * Linear membership test over canDo.
	 */
	private boolean isInTheLegals(int index, int [] canDo) {
		boolean b = false;
		for (int i = 0; i < canDo.length; i++) {
			b |= canDo[i] == index;
		}
		return b;
	}
	
	/**
	 * Advances the current state by one frame; playedStone.update() runs at the end unless a
	 * branch returns early.
	 */
	public void doLogic() {
		switch (gameStateCurrent) {
			case 1: //	hrac 1
			case 2: //	hrac 2
				// Runs the tutorial step queued by the previous move before the player acts.
				if (bShowTutMsg) {
					bShowTutMsg = false;
					tutStateInit();
					if (!showTutMsg()) tutEventExe();
				}
			break;
			case 3: //	pocitac na tahu
				if (bShowTutMsg) {
					bShowTutMsg = false;
					gameStateCurrent = ST_AI_CHOOSESTONE_ANIM;
					stoneMoveFrame = 0;
					tutStateInit();
					if (!showTutMsg()) tutEventExe();
				    break;
				}
				// Puzzle levels replay the computer's side from the script while its pointer is in
				// range; otherwise the CheckersComputer chooses.
				if (scriptMovesPointer >= 0 && scriptMovesPointer < scriptMoves.length) { //puzzle script
					int pointOnScript = scriptMovesPointer;
					CheckersList my_moves = new CheckersList();
					boolean combo; //pokracovanie skoku z ciela predchadzajuceho tahu
					// A pair joins the chain when the previous destination equals the next source.
					// Example: script 9,18,18,27 gives hops 9->18 and 18->27. The index here is
					// local; checkPuzzleMove advances scriptMovesPointer per hop as each is
					// animated.
					do{
						combo = false;
						byte b1 = scriptMoves[pointOnScript];
						byte b2 = scriptMoves[pointOnScript+1];
						my_moves.push_back(new CheckersMove(b1,b2));
						pointOnScript += 2;
						if (pointOnScript < (scriptMoves.length-1)) {
							combo = scriptMoves[pointOnScript-1] == scriptMoves[pointOnScript]; 
						}
					} while (combo);
					computerMoves = my_moves;
					// The scripted chain is applied to the board model now, before its animation
					// starts.
					board.move(my_moves);
				} else {
					computerMoves = computer.play();
				}
				gameStateCurrent = ST_AI_CHOOSESTONE_ANIM;
				stoneMoveFrame = 0;
				break;
			case ST_ANIM_MOVE: //	planedStone ide premiestnit do playedStone
				// One-time setup: the piece travels 12 px per frame toward the target cursor on
				// each axis.
				if (stoneMoveFrame == START_MOVE) {
					stoneXoff = planedStone.getX() > playedStone.getX() ? 12 : -12;
					stoneYoff = planedStone.getY() > playedStone.getY() ? 12 : -12;
					// A jump shows the opponent's cursor on the captured square and clears it from
					// stones at once; the counter starts at -1 instead of 1. Trace: frames -1, 0,
					// 1 and 2 each add 12 px (48 px, two cells) and the next frame reaches 3 and
					// lands. A simple step starts at 1 and lands after 24 px.
					if (kickFlag != -1) {
						planedStone = kurzorStone[1-gameStateIndex];
						int kick = kickFlag;
						planedStone.startPath(0);
						planedStone.update();
						planedStone.setVisible(true);
						int kickRow = kick/4;
						int kickX = box_left + ( ( ( kick-(kickRow*4) )<<1) + (( kickRow +1 )&1) ) * BOX_ONE_W;
						int kickY = box_top + ( kickRow ) * BOX_ONE_H;
						planedStone.setPosXY(kickX,kickY);
						
						stones[kickFlag] = 0;
						stoneMoveFrame = -2;
						stoneMoveFrame++;
						Game.playEffekt(-1);
					}
					else {
						planedStone.setVisible(false);
						stoneMoveFrame = 1;
					}
					int index = getStoneCurrentIndex();
					switch (stones[index]) {
						case -PLAYER_BLACK_K:
						case -PLAYER_WHITE_K:
					 	case PLAYER_WHITE_K: 
						case PLAYER_BLACK_K: playedStone.startPath(0); break;
						case -PLAYER_BLACK:
						case -PLAYER_WHITE:
						case PLAYER_WHITE: 
						case PLAYER_BLACK: playedStone.startPath(0); break;
					}
					playedStone.setVisible(true);
					doMoveStart(playedStoneX,playedStoneY,planed_X,planed_Y);
				} else if (stoneMoveFrame == 0){
					if (planedStone.isVisible()) {
						playedStone.setPosX(planedStone.getX());
						playedStone.setPosY(planedStone.getY());
					}
					stoneMoveFrame++;
				} else  {
					// Landing: the model and stones are updated together, and the source's negated
					// value is flipped positive at the destination.
					if (++stoneMoveFrame > STONE_MOVEFRAME_P_ONE_BOX ) {
						int index = getStoneCurrentIndex();
						board.move(index, playedStonePlannedIndex);
						stones[playedStonePlannedIndex] = stones[index]*-1;
						stones[index] = 0;
						int y = playedStonePlannedIndex/4;
						int x = (playedStonePlannedIndex-(y*4))*2 + ((y+1)&1);		//	konverzia koordinantov
						playedStoneX = x;
						playedStoneY = y;
						planedStone.setVisible(false);
						playedStone.setPosX(box_left+x*BOX_ONE_W);
						playedStone.setPosY(box_top+y*BOX_ONE_H);
						
						
						// return skips the offset and update calls at the end of this case and of
						// doLogic.
						if (checkKing(playedStonePlannedIndex)) return;
						else {
							// A change of more than 5 indices means the step was a jump: simple
							// steps change the index by 3, 4 or 5, jumps by 7 or 9. Only after a
							// jump may the same piece continue, and only if canAttack finds
							// another capture.
							if (Math.abs(index-playedStonePlannedIndex) > 5 && canAttack(playedStonePlannedIndex, x, y)) {
								if (!doMoveEnd()) {
									planedStone = kurzorStone[gameStateIndex];
									switch (stones[playedStonePlannedIndex]) {
										case PLAYER_WHITE_K: 
										case PLAYER_BLACK_K: playedStone.startPath(12); planedStone.startPath(6); break;
										case PLAYER_WHITE: 
										case PLAYER_BLACK: playedStone.startPath(2); planedStone.startPath(6); break; 
									}
									playedStone.update();
									planedStone.setVisible(true);
									planedStone.setPosX(playedStone.getX());
									planedStone.setPosY(playedStone.getY());
									kickFlag = -1;
									// ST_P_CATCH2 reuses the catch handling but forbids
									// cancelling. canGo still matches the next hop because it
									// searches every hop of every chain, and legalMoves is not
									// rebuilt mid-chain.
									gameStateCurrent = ST_P_CATCH2;
									if (tutorialPointer > -1) {
										tutGoNext();
										if (bShowTutMsg) {
											bShowTutMsg = false;
											if (tutorialPointer > -1) {
												tutStateInit();
												if (!showTutMsg()) tutEventExe();
											}
										}
									}
								}
							} else {
								if (!doMoveEnd()) goNext(); 
							}
						}
					}
				}
				// Offsets are applied only while the piece is still travelling; otherwise they are
				// cleared, so the next animation starts from zero.
				if (gameStateCurrent  == ST_ANIM_MOVE) {
					playedStone.plusXY(stoneXoff,stoneYoff);
				} else { 
					playedStone.plusXY(0,0);
					stoneXoff = 0;
					stoneYoff = 0;
				}
				planedStone.update();
				break;
			case ST_P_CATCH: //	hrac 1 predpremiestnuje
			case ST_P_CATCH2: // hrac 2 predpremiestnuje
			case 110: // tutorial predpremiestnuje
				if (bShowTutMsg) {
					bShowTutMsg = false;
					if (!showTutMsg()) {
						tutStateInit();
						tutEventExe();
					} else tutStateInit();
				}
				if (planedStone != null) planedStone.update();
				break;
			case ST_AI_CHOOSESTONE_ANIM: //	AI vybera zacinajuci kamen
			{
				
				// Every fourth frame the selection steps through the legal chains' source stones
				// until it reaches the one where the computer's first hop starts, so the choice is
				// shown on screen.
				if (++stoneMoveFrame > AI_CHOOSESTONE_ANIM_FRAME) {
					stoneMoveFrame = 1;
					int findex = ((CheckersMove) ((CheckersList) legalMoves.peek_head()).peek_head()).getFrom();
					if (findex == ((CheckersMove) computerMoves.peek_head()).getFrom()) {
						gameStateCurrent = ST_AI_MOVE_ANIM;
						stoneMoveFrame = -2;
						// -2 then ++ leaves -1, which gives a short pause before the first hop is
						// popped.
						stoneMoveFrame++;
						switch (stones[findex]) {
							case PLAYER_WHITE: 
							case PLAYER_BLACK: playedStone.startPath(2); break;
						 	case PLAYER_WHITE_K: 
							case PLAYER_BLACK_K: playedStone.startPath(12); break;
						}
						Game.playEffekt(-1);
						ai_first = true;
					} else {
						CheckersList cl = (CheckersList) legalMoves.goToNext();
						setCanMove(colorInMove(), cl);
					}
				}
				break;
			}
			case ST_AI_MOVE_ANIM: //	AI premiestnuje najprv kamen potom sa vyhodi protivnikov kamen
			{
				if (stoneMoveFrame == 0) {
					if (planedStone.isVisible()) {
						playedStone.setPosX(planedStone.getX());
						playedStone.setPosY(planedStone.getY());
					}
					stoneMoveFrame++;
				} else if (++stoneMoveFrame > STONE_MOVEFRAME_P_ONE_BOX ) {
					stoneMoveFrame = 1;
						CheckersMove cm = (CheckersMove) computerMoves.pop_front(); 
						if (cm != null) {
							if (doMoveEnd()) {
								computerMoves.push_front(cm);
							} else {
								int index = cm.getFrom();
								int index2 = cm.getTo();
								
								int y = (index/4);
								int x = ((index-(y*4))<<1) + ((y+1)&1);		//	konverzia koordinantov
								playedStoneX = x;
								playedStoneY = y;
								playedStone.setPosX(box_left+x*BOX_ONE_W);		
								playedStone.setPosY(box_top+y*BOX_ONE_H);
								int y2 = (index2/4);
								int x2 = ((index2-(y2*4))<<1) + ((y2+1)&1);
								stoneXoff = x2 > playedStoneX ? 12 : -12;
								// Indices grow downward, so a larger destination means moving
								// down.
								stoneYoff = index2 > index ? 12 : -12;
								
								if (Math.abs(index-index2) > 5) { //skok cez superov kamen
									// Midpoint of a jump in 32-square indices; the +1 on even rows
									// corrects for their column offset. Example: 9->18 (row 2)
									// gives (18+9+1)/2 = 14, and 13->22 (row 3) gives (22+13+0)/2
									// = 17.
									int chDelIndex = ((index2+index+(1-((index/4)&1)))/2);
									int delY = chDelIndex/4;
									int delX = (chDelIndex-(delY*4))*2 + ((delY+1)&1);
									
									
									planedStone = kurzorStone[1-gameStateIndex];
									switch (stones[chDelIndex]) {
											 case PLAYER_WHITE: 
											 case PLAYER_BLACK: planedStone.startPath(0); break;
											 case PLAYER_WHITE_K: 
											 case PLAYER_BLACK_K: planedStone.startPath(0); break;
									}
									planedStone.setVisible(true);
									planedStone.setPosX(box_left+delX*BOX_ONE_W);
									planedStone.setPosY(box_top+delY*BOX_ONE_H);
									stones[chDelIndex] = 0;
									stoneMoveFrame = -2;
									stoneMoveFrame++;
									Game.playEffekt(-1);
								}
								// The destination holds the negated piece while it travels, so
								// paintStones leaves it to playedStone.
								stones[index2] = -1 * Math.abs(stones[index]);
								playedStonePlannedIndex = index2;
								switch (stones[index]) {
									case -PLAYER_BLACK_K:
									case -PLAYER_WHITE_K:
									case PLAYER_WHITE_K:
									case PLAYER_BLACK_K: playedStone.startPath(0); break;
									case -PLAYER_BLACK:
									case -PLAYER_WHITE:
									case PLAYER_WHITE: 
									case PLAYER_BLACK: playedStone.startPath(0); break;
								}
								doMoveStart(index,index2);
								stones[index] = 0; // zmaz po zaciatku mensieho kroku
							}
							
						} else  {
							planedStone.setVisible(false);
							// After the last hop the piece is drawn from stones again and may be
							// crowned.
							stones[playedStonePlannedIndex] = Math.abs(stones[playedStonePlannedIndex]);
							if (checkKing(playedStonePlannedIndex)) return;
							else {
								if (!doMoveEnd()) goNext();
							}
						} 
					
				}
				
				
				if (gameStateCurrent == ST_AI_MOVE_ANIM) {
					playedStone.plusXY(stoneXoff,stoneYoff);
				} else {
					playedStone.plusXY(0,0);
					stoneXoff = 0;
					stoneYoff = 0;
				}
				if (planedStone != null) planedStone.update();
				break;
			}
			case ST_KING:	//	planedStone je king -> playedStone je king
				// Runs 7 frames (counter values 0-6) before the crowned value is made positive and
				// the turn passes.
				if (stoneMoveFrame++ > 5) {
					stones[playedStonePlannedIndex] = Math.abs(stones[playedStonePlannedIndex]);
					if (!doKingInLineEnd()) goNext(); 
				}
				break;
			case 102:
				// Intro: frame 0 shows the level message, then the board roll animation runs until
				// the counter passes 12 and the side to move takes over.
				if (stoneMoveFrame == 0) {
					if (gameMsg != null) showMsg(gameMsg[0], gameMsg[1], 10, board_y-0, width-20, 192);
					stoneMoveFrame++;
					break;
				} else if (++stoneMoveFrame > 12) {
					gameStateCurrent = gameStates[gameStateIndex];
					break;
				}
				break;
			case 103: //  cakanie na spravne tuknutie
			case 104: //  po spravnom tuknuti kratke cakanie aby malo ucinok
			case 105: //  cakanie na spravny tah
			case 106: //  namiesto cakania na tuknutie cakanie na tah
				if (planedStone != null) planedStone.update();
				break;
			case 126:
				// An 18-frame pause before the result screen.
				if (++stoneMoveFrame > 18) {
					gameStateCurrent = 127;
					this.gameWin();
				}
				break;
		}
		playedStone.update();
	}
	
	/**
	 * Advances the puzzle script when a move matches its next (from,to) pair, and drops the script
	 * (pointer -1) on any mismatch or when it ends. Both human and computer moves pass through
	 * here. A negative y1 means x1 and x2 are already 32-square indices.
	 */
	private void checkPuzzleMove(int x1, int y1, int x2, int y2) { //puzzle move
		if (scriptMovesPointer < 0) return; 
		int case1, case2;
		 
		if (y1 >= 0) {
			// + binds tighter than >>, so this is (y*8+x)>>1 = y*4 + x/2. Example: (3,2) gives
			// 19>>1 = 9.
			case1 = y1 * 8 + x1 >> 1;
			case2 = y2 * 8 + x2 >> 1;
		} else {
			case1 = x1;
			case2 = x2;
		}
		
		if (case1 == scriptMoves[scriptMovesPointer] && 
			case2 == scriptMoves[scriptMovesPointer+1]) { 
			scriptMovesPointer += 2;
			// is this the last action?
			if (scriptMovesPointer > (scriptMoves.length-1)) scriptMovesPointer = -1;
		} else scriptMovesPointer = -1;
	}
	
	private void doMoveStart(int index, int playedStonePlannedIndex) {
		checkPuzzleMove(index,-1,playedStonePlannedIndex,-1); //puzzle move
	}
	
	private void doMoveStart(int x, int y, int planX, int planY) {
		checkPuzzleMove(x,y,planX,planY); //puzzle move
	}
	
	/**
	 * Plays the move sound unless the AI has just started, and returns false, so each caller takes
	 * its move-finished branch.
	 */
	private boolean doMoveEnd() {
		if (!ai_first) Game.playEffekt(-1);
		ai_first = false;
		return false;
	}
	
	private void doKingInLineStart(int index) {
		
	}
	
	private boolean doKingInLineEnd() {
		return false;
	}
	
	/**
	 * After BoardGame accepts the step, event 105 waits for a target (state 110, destination
	 * empty) or for a stone selection (105). Event 108 starts the computer's scripted move with
	 * the chooser counter at 3, so the chooser fires on the next frame.
	 */
	public boolean tutEventExe () {
		if (!super.tutEventExe()) return false;
		switch (tutorialScript[tutorialPointer][2]) {
			case 105:
				playedStone.setVisible(true);
				planedStone.setVisible(true);
				// Tutorial cells are 8x8 numbers; >>1 turns y*8+x into the 32-square index.
				int dstIndex = tutEventArr[tutorialPointer][1]>>1;
				if (stones[dstIndex] == 0) gameStateCurrent = 110;
				else gameStateCurrent = 105;
				break;
			case 108:
				gameStateCurrent = ST_AI_CHOOSESTONE_ANIM;
				stoneMoveFrame = 3;
				playedStone.setVisible(true);
				break;
		}
		return true;
	}
			
	
	/**
	 * Sets up sprites and the board for the tutorial event at tutorialPointer before that event
	 * runs.
	 */
	public void tutStateInit() {
		super.tutStateInit();
		switch (tutorialScript[tutorialPointer][2]) {
			case 104: 
				if (playedStone != null) playedStone.setVisible(false); 
				if (planedStone != null) planedStone.setVisible(false); 
				break;
			case 105: //tut create anim - natocim kamen
				kickFlag = -1;
				byte from = tutEventArr[tutorialPointer][0];
				byte dest = tutEventArr[tutorialPointer][1];
				int ty = dest/8;
				int txx = dest-(ty*8);
				int fromIndex,y;
				fromIndex = from>>1;
				// Occupied destination: the cursor only highlights that square, and the selection
				// stays hidden.
				if (stones[dest>>1] != 0) {  
					planedStone = kurzorStone[gameStateIndex];
					planedStone.setVisible(true);
					if (stones[fromIndex] == PLAYER_WHITE || stones[fromIndex] == PLAYER_BLACK) {
						planedStone.startPath(2); 
					} else {
						planedStone.startPath(12); 
					}
					planedStone.update();
					planedStone.setPosXY(box_left+txx*BOX_ONE_W, box_top+ty*BOX_ONE_H);
					int color = colorInMove();
					board.setCurrentPlayer(color);	
					legalMoves = board.legalMoves();
					playedStone = gameStateIndex == 0 ? player_one : player_two;
					setPlayedStone(fromIndex); 
					playedStone.setVisible(false);
					break;
				} 
				// Empty destination: the stone is shown selected and goTo places the target
				// cursor, which can also negate the source in stones.
				playedStone = gameStateIndex == 0 ? player_one : player_two;
				setPlayedStone(fromIndex);  
				if (stones[fromIndex] == PLAYER_WHITE || stones[fromIndex] == PLAYER_BLACK) {
					playedStone.startPath(2); 
				} else {
					playedStone.startPath(12); 
				}
				dest = tutEventArr[tutorialPointer][1];
				y = dest/8;
				int x = dest-(y*8);
				planedStone = kurzorStone[gameStateIndex];
				planed_X = x; 
				planed_Y = y;
				goTo(x,y);
				planedStone.startPath(5);
				int color = colorInMove();
				board.setCurrentPlayer(color);	
				legalMoves = board.legalMoves();
				planedStone.setVisible(false);
				playedStone.setVisible(true);
				break;
			case 106: // BAD INTER
				if (playedStone != null) playedStone.setVisible(false);
				if (planedStone != null) planedStone.setVisible(false);
				byte location = tutEventArr[tutorialPointer][0];
				if (stones[location>>1] != 0) {  
					planedStone = kurzorStone[gameStateIndex];
					planedStone.setVisible(true);
					planedStone.startPath(2);
					planedStone.update();
					int row,col;
					row = location/8;
					col = location-(row*8);
					planedStone.setPosXY(box_left+col*BOX_ONE_W, box_top+row*BOX_ONE_H);
				}
				break;
			case 107: //BAD INTER END(bez farebneho zaciatku)
				playedStone.setVisible(false);
				break;
			case 108: //pocitac tah
			{
				int sc = 0;
				kickFlag = -1;
				// The computer is whichever side player one is not; gameStates[0] == 1 puts it on
				// index 1, black.
				if (gameStates[0] == 1) gameStateIndex = 1; else gameStateIndex = 0;
				color = colorInMove();
				board.setCurrentPlayer(color);
				legalMoves = board.legalMoves();
				CheckersList my_moves = new CheckersList();
				boolean combo; //pokracovanie skoku z ciela predchadzajuceho tahu
				// Same chaining rule as the puzzle script: a hop joins when its source equals the
				// previous destination.
				do{
					combo = false;
					int b1 = tutEventArr[tutorialPointer][sc] >> 1;
					int b2 = tutEventArr[tutorialPointer][sc+1] >> 1;
					my_moves.push_back(new CheckersMove(b1,b2));
					sc += 2;
					if (sc < (tutEventArr[tutorialPointer].length-1)) {
						combo = tutEventArr[tutorialPointer][sc-1] == tutEventArr[tutorialPointer][sc]; 
					}
				} while (combo);
				setPlayedStone(tutEventArr[tutorialPointer][0]>>1);
				playedStone.startPath(2);
				playedStone.setVisible(false);
				computerMoves = my_moves;
				board.move(my_moves);
				break;
			}
			case 109:
				if (playedStone != null) playedStone.setVisible(false); 
				if (planedStone != null) planedStone.setVisible(false); 
				playedStone.setVisible(false); 
				// Replaces the whole layout with the first 32 bytes of the event and brings the
				// model back in step.
				for (int i = 0; i < stones.length; i++) stones[i] =  tutEventArr[tutorialPointer][i];
				board.copyFrom(stones);
				break;
			case 111:
				byte iii1 = tutEventArr[tutorialPointer][0];
				byte iii2 = tutEventArr[tutorialPointer][1];
				break;
		}
	}
	
	
	/**
	 * Ends a turn: recomputes scores, counts down move limits, passes play to the other side and
	 * rebuilds its legal moves. It then checks, in order, for no legal moves, a reached puzzle
	 * score and a spent move limit before readying the next move.
	 */
	private void goNext() { 
		stoneXoff = 0; stoneYoff = 0;
		int wi = sumstones(PLAYER_WHITE, PLAYER_WHITE_K); 
		int bla = sumstones(PLAYER_BLACK, PLAYER_BLACK_K); 
		
		// Material counts men as 1 and kings as 2. Each side scores its lead times the multiplier,
		// at least 0, plus gem bonuses. Example: white 8 men and 1 king (10) against black 6 men
		// (6) gives scoreOne 4*m and scoreTwo 0 before gems.
		scoreOne = (wi - bla) * Main.gameStatisticMultiper[0][0]; 
		scoreOne = scoreOne > 0 ? scoreOne : 0;
		scoreOne += gems[0] * Main.gameStatisticMultiper[2][1] + gems[1] * Main.gameStatisticMultiper[2][2];
		scoreTwo = (bla - wi) * Main.gameStatisticMultiper[0][0]; 
		scoreTwo = scoreTwo > 0 ? scoreTwo : 0; 
		scoreTwo += gems[2] * Main.gameStatisticMultiper[2][1] + gems[3] * Main.gameStatisticMultiper[2][2];
		
		// A negative movesLeftb means there is no move limit; otherwise the side that just moved
		// loses one move.
		if (movesLeftb >= 0) {
			if (gameStateIndex == 0) movesLeftw--; else movesLeftb--;
		}
		
		// gameStates has two entries, so this alternates between 0 and 1.
		if (++gameStateIndex > gameStates.length-1) gameStateIndex = 0;
		gameStateCurrent = gameStates[gameStateIndex];
		
		
		int color = colorInMove();
		board.setCurrentPlayer(color);
		legalMoves = board.legalMoves(); 
		
		tutGoNext(); 
		
		if (gameStateCurrent == 107) { //bad inter end
			gameStateCurrent = 103;
		} else {
			// The side to move with no legal chains loses, and the winner is the other entry of
			// gameStates. winerScoreS is set only when that winner is type 1.
			if (legalMoves.length() == 0) {
				gameStateCurrent = 127;
				whoWin = gameStates[1-gameStateIndex]; //ak nema tahy prehral
				planedStone.setVisible(false);
				playedStone.setVisible(false);
				if(whoWin == 1) {
					Game.winerScoreS = true;
					Game.playEffekt(-1);
				} else {
					Game.winerScoreS = false;
					Game.playEffekt(-1);
				}
				Game.winerName = 1-gameStateIndex == 0 ? pOneName : pTwoName;
				gameStateCurrent = 126;
				stoneMoveFrame = 0;
				return;
			} 
			if (puzzleWinScore > -1) {
				// Only the human side's score counts: scoreOne if player one is type 1, else
				// scoreTwo.
				if ((gameStates[0] == 1 ? scoreOne : scoreTwo) >= puzzleWinScore) { //hrac vyhral
					playedStone.setVisible(false);
					Game.winerScoreS = false;
					Game.winerName = gameStates[0] == 1 ? pOneName : pTwoName;
					stoneMoveFrame = 0;
					gameStateCurrent = 126;
					Game.playEffekt(-1);
					return;
				}
			}
			// When either counter reaches 0, the win goes to player two if player one is type 1,
			// otherwise to player one.
			if (movesLeftb == 0 || movesLeftw == 0) {
				if (gameStates[0] == 1) {
					whoWin = gameStates[1];
					Game.winerName = pTwoName;
				} else {
					whoWin = gameStates[0];
					Game.winerName = pOneName;
				}
				playedStone.setVisible(false);
				gameStateCurrent = 127;
				if(whoWin == 1) {
					Game.playEffekt(-1);
				} else {
					Game.playEffekt(-1);
				}
				Game.winerScoreS = false;
				gameStateCurrent = 126;
				stoneMoveFrame = 0;
				return;
			} 
			setCanMove(color, (CheckersList) legalMoves.peek_head());
			
			// The snapshot rotates through backup[0..2] on each of player 1's turns.
			if (gameStateCurrent == 1) { //zaloha stavu pre hraca 1
				if (++backupLast > 2) backupLast = 0;
				for (int i = 0; i < stones.length; i++) backup[backupLast][i] = stones[i]; 
			}
		}
		changeSides(gameStateIndex); 
		if (bShowTutMsg) {
			bShowTutMsg = false;
			if (tutorialPointer > -1) {
				tutStateInit();
				if (!showTutMsg()) tutEventExe();
			}
		} 
	} 
	
	
	/**
	 * Counts s1 pieces as 1 and s2 pieces as 2; negated pieces still in motion are not counted.
	 */
	public int sumstones(int s1, int s2) {
		int ret = 0;
		for (int i = 0; i < stones.length; i++) {
			if (stones[i] == s1) {
				ret++;
			} else if (stones[i] == s2) {
				ret += 2;
			} 
		}
		return ret;
	}
	
	
	
	/**
	 * Fills Game's result rows from the human side's view: player one's colour is white when
	 * gameStates[0] is 1, otherwise black.
	 */
	protected void gameWin() {
		int stp1,kin1, stp2,kin2;
		stp1=kin1=stp2=kin2 = 0;
		if (gameStates[0] == 1) {
			stp1 = PLAYER_WHITE; kin1 = PLAYER_WHITE_K; stp2 = PLAYER_BLACK; kin2 = PLAYER_BLACK_K;
		} else {
			stp1 = PLAYER_BLACK; kin1 = PLAYER_BLACK_K; stp2 = PLAYER_WHITE; kin2 = PLAYER_WHITE_K;
		}
		int hrac1Sc = sumstones(stp1, kin1);
		int hrac2Sc = sumstones(stp2, kin2); 
		int multHrac1Sc = (hrac1Sc-hrac2Sc) * Main.gameStatisticMultiper[0][0];
		Game.gameStats[0] = (multHrac1Sc) > 0 ? multHrac1Sc : 0;
		Game.gameSTxt[0] = hrac1Sc+" : "+hrac2Sc;
		Game.gameStats[1] = 0;
		Game.gameSTxt[1] = "";
		Game.gameStats[2] = 0;
		Game.gameSTxt[2] = "";
		// The bonus is paid only if no non-human side crowned a king.
		if (!enemy_have_king) { //no enemy kings
			Game.gameStats[3] = Main.gameStatisticMultiper[0][3];
			Game.gameSTxt[3] = Main.getTxt(0,8);
		} else {
			Game.gameStats[3] = 0;
			Game.gameSTxt[3] = "";
		}
		// Difficulty bonus; any other ai_difficulty gives none.
		switch (ai_difficulty) { //cpu bonus
			case 0:
				Game.gameStats[4] = Main.gameStatisticMultiper[2][4];
				Game.gameSTxt[4] = Main.getStr(Constants.STR_DIFF_EASY); break;
			case 1:
				Game.gameStats[4] = Main.gameStatisticMultiper[2][5];
				Game.gameSTxt[4] = Main.getStr(Constants.STR_DIFF_NORMAL); break;
			case 2:
				Game.gameStats[4] = Main.gameStatisticMultiper[2][6];
				Game.gameSTxt[4] = Main.getStr(Constants.STR_DIFF_HARD); break;
			default:
				Game.gameStats[4] = 0;
				Game.gameSTxt[4] = ""; break;
		}
		Game.gameSTxt[Game.gameSTxt.length-1] = Main.getStr(Constants.STR_SCORE); //NEXT
		super.gameWin();
	}
	
	private int colorInMove() {
		return gameStateIndex == 0 ? PLAYER_WHITE : PLAYER_BLACK;
	}
	
	/**
	 * Index of the selection, taken from its grid column and row.
	 */
	private int getStoneCurrentIndex() {
		return playedStoneY * 4 + (playedStoneX>>1);
	}
	
	private int getIndex(int x, int y) {
		return y * 4 + (x>>1);
	}
	
	/**
	 * Picks the mover's sprite and parks it on the source of the first hop of the given chain;
	 * with no legal moves nothing changes. Returns true in every case.
	 */
	private boolean setCanMove(int color, CheckersList someColorMoves) {
		if (!legalMoves.isEmpty()) {
			switch (color) {
				case PLAYER_WHITE: playedStone = player_one; break;
				case PLAYER_BLACK: playedStone = player_two; break;
			}	
			CheckersMove destForHoldingPosition = (CheckersMove) someColorMoves.peek_head();
			int index = destForHoldingPosition.getFrom();
			setPlayedStone(index);	
		}
		return true;
	}
	
	private void setPlayedStone(int index) { 
		int y = (index/4);
		// Example: index 13 gives y = 3 and x = (13-12)*2 + 0 = 2.
		int x = (index-(y*4))*2+((y+1)&1);
		setPlayedStone(index, x, y);
	}
	
	private void setPlayedStone(int index, int x, int y) { 
		playedStone.setPosX(box_left+x*BOX_ONE_W);
		playedStone.setPosY(box_top+y*BOX_ONE_H);
		playedStone.setVisible(true);
		playedStoneX = x;
		playedStoneY = y;
		setPossibleGesture(index);
	}
	
	/**
	 * Paths 8 and 10 mark a selectable man or king, as in canStepHere.
	 */
	private void setPossibleGesture(int index) {
		switch (stones[index]) {
			case PLAYER_WHITE: 
			case PLAYER_BLACK: playedStone.startPath(8); break;
		 	case PLAYER_WHITE_K: 
			case PLAYER_BLACK_K: playedStone.startPath(10); break;
		}			
		playedStone.update();
	}
	
	/**
	 * Places the cursor from planed_X and planed_Y (callers pass the same values as x and y) and
	 * records the target index. It shows path 5 when canGo allows the move, 6 otherwise.
	 */
	private void goTo(int x, int y) {
		planedStone.setPosX(box_left+planed_X*BOX_ONE_W);
		planedStone.setPosY(box_top+planed_Y*BOX_ONE_H);
		int index = getIndex(playedStoneX,playedStoneY);
		playedStonePlannedIndex = getIndex(x,y);
		if (canGo(index, playedStonePlannedIndex, x, y)) {
			planedStone.startPath(5); 
		} else {
			planedStone.startPath(6);
		}
		// Once the target leaves both the stone's row and its column, the source is negated, so
		// only the lifted sprite draws it.
		if (x != playedStoneX && y != playedStoneY) {
			stones[index] = -1 * Math.abs(stones[index]);
		}			
	}

	/**
	 * A move is allowed only to a dark square, in tutorial state 110 only to the scripted cell,
	 * and only if some hop of some legal chain goes from index to index2. Searching inner hops
	 * also lets the later steps of a multi-jump pass.
	 */
	private boolean canGo(int index, int index2, int x, int y) {
		// Equal parity of x and y means a light square.
		if ((x & 1) == (y & 1)) {
			return false;
		}
		if (tutorialPointer > -1 && gameStateCurrent == 110 && tutEventArr[tutorialPointer][1] != y*8+x) {
			return false;
		}
		if (!legalMoves.isEmpty()) {
			CheckersEnum ce = legalMoves.elements();
			for (int i = 0; i < legalMoves.length(); i++) {
				CheckersList cl = (CheckersList) ce.nextElement();
				CheckersEnum ce2 = cl.elements();
				for (int j = 0; j < cl.length(); j++) {
					CheckersMove move = (CheckersMove) ce2.nextElement();
					if (move.getFrom() == index) {
						if (move.getTo() == index2) {
							return true;
						}
					}
				}
			} 
			return false;
		} 
		return false;
	}
	
	
	/**
	 * Checks whether the piece at index, standing at (x,y), can capture again. Men look one row
	 * forward (black down, white up) and kings look both ways. A capture needs an opponent piece
	 * diagonally adjacent and an empty square beyond it. Example: a white man at (2,5) checks
	 * (1,4) with landing (0,3), and (3,4) with landing (4,3).
	 */
	private boolean canAttack(int index,int x, int y) {
		int plus = 0;
		int opposite1 = 0;
		int opposite2 = 0;
		switch (stones[index]) {
			case -PLAYER_BLACK_K:
			case PLAYER_BLACK_K: plus = -1; opposite1 = PLAYER_WHITE; opposite2 = PLAYER_WHITE_K; break;
			case -PLAYER_BLACK:
			case PLAYER_BLACK: plus = 1; opposite1 = PLAYER_WHITE; opposite2 = PLAYER_WHITE_K; break;
			case -PLAYER_WHITE_K:
			case PLAYER_WHITE_K: plus = 1; opposite1 = PLAYER_BLACK; opposite2 = PLAYER_BLACK_K; break;
			case -PLAYER_WHITE:
			case PLAYER_WHITE: plus = -1; opposite1 = PLAYER_BLACK; opposite2 = PLAYER_BLACK_K; break;
			default: break;
		}
		int leftPiece, rightPiece;
		leftPiece = whoisin(x-1,y+plus);
		rightPiece = whoisin(x+1,y+plus);
		if ((leftPiece == opposite1 || leftPiece == opposite2) && whoisin(x-2,y+(2*plus)) == 0) return true;
		if ((rightPiece == opposite1 || rightPiece == opposite2) && whoisin(x+2,y+(2*plus)) == 0) return true;
		// Kings repeat the test in the opposite direction.
		if (Math.abs(stones[index]) == PLAYER_WHITE_K || Math.abs(stones[index]) == PLAYER_BLACK_K) {
			plus *= -1;
			leftPiece = whoisin(x-1,y+plus);
			rightPiece = whoisin(x+1,y+plus);
			if ((leftPiece == opposite1 || leftPiece == opposite2) && whoisin(x-2,y+(2*plus)) == 0) return true;
			if ((rightPiece == opposite1 || rightPiece == opposite2) && whoisin(x+2,y+(2*plus)) == 0) return true;
		}
		return false;
	}
	
	/**
	 * Off-board squares return -1, so a landing outside the board never counts as empty.
	 */
	private int whoisin(int x, int y) {
		if ( x < 0 || x > 7) return -1;
		if ( y < 0 || y > 7) return -1;
		return stones[getIndex(x,y)];
	}
	
	/**
	 * Clears to black, draws the background, then layers the sprites by state. Draw order decides
	 * which sprite is on top, and cases that return skip the deluxe elements and box numbers drawn
	 * at the end.
	 */
	public void paint() {
		g.setClip(0,0,width,height);
		g.setColor(0x0);
		g.fillRect(0,0,width,height);
		
		paintBG();
		
		switch (gameStateCurrent) {
		
			case ST_P_CATCH: //	hrac 1 predpremiestnuje
			case ST_P_CATCH2: // hrac 2 predpremiestnuje
				paintPlayfield();
				paintStones();
				paintUI();
				playedStone.paint(0,0);
				planedStone.paint(0,0);
				break;
			case 106: // BAD INTER
			case 107: // BAD INTER END(bez farebneho zaciatku)
			case 109: //tutorial boardchange
				paintPlayfield(); 
				paintStones();
				paintUI();

				if (planedStone != null) planedStone.paint(0, 0);
				paintDeluxElements();
				paintBoxNums(); 
				paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
				return;
			case 92:
				paintPlayfield(); 
				paintStones();
				paintDeluxElements();
				paintBoxNums();
				paintUI();
				paintCheatMenu();
				return;
			case 94:
				paintPlayfield();
				paintStones();
				paintUI(); 
				int x = box_left - 12 + pu_pos_x * BOX_ONE_W + 4;
				int y = box_top - 12 + pu_pos_y * BOX_ONE_H + 4;
				g.setColor(0xFFFF00);
				g.drawRect(x, y, 15, 15);
				break;
			case 14:
			{
				paintPlayfield();
				paintStones();
				paintUI();
				paintDeluxElements();
				planedStone.paint(0, 0);
				paintBoxNums();
			}
			return;
			case 5: //	planedStone ide premiestnit do playedStone
			case ST_AI_MOVE_ANIM: //	AI premiestnuje najprv kamen potom sa vyhodi protivnikov kamen
				paintPlayfield();
				paintStones();
				paintUI();
				planedStone.paint(0,0);
				playedStone.paint(0, 0);
			break;
			case 13: //explosion (bombs)
			case 66:
			{
				paintPlayfield();
				paintStones();
				playedStone.paint(0, 0);
				paintDeluxElements();
				paintBoxNums();
				paintUI();
				planedStone.paint(0, 0);
			}
			return; 
			case 126: 	//	end
				paintPlayfield();
				paintStones();
				paintUI();
				break;
			default:
				paintPlayfield();
				paintStones();
				paintUI();
				playedStone.paint(0, 0);
				break;
			case 127:  //	end
				paintPlayfield();
				paintStones();
				paintUI();
				paintDeluxElements();
				paintBoxNums();
				paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
				return;
			// Only the prompt is drawn while waiting to start.
			case 101:
				paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
				return;
			case 102:  //anim
			{
				// The board image rolls in, driven by the intro frame counter.
				Game.paintRolledImg(6, board_x, board_y, stoneMoveFrame >> 0, 8, 4);
				paintUI();
				return;
			}
			case 103: //  cakanie na spravne tuknutie
			case 104: //  po spravnom tuknuti kratke cakanie aby malo ucinok
				paintPlayfield();
				paintStones();
				playedStone.paint(0, 0);
				if (planedStone != null) planedStone.paint(0, 0);
				paintUI();
				paintDeluxElements();
				paintBoxNums();
				paintTutMsg();
				return;
			case 105: //  cakanie na spravny tah
			case 108: //pocitac tah tutorial
			case 110:
				paintPlayfield();
				paintStones();
				if (planedStone != null) planedStone.paint(0, 0);
				playedStone.paint(0, 0);
				paintUI();
				break;
		}
		paintDeluxElements();
		paintBoxNums();
		
	}
	
	public void paintBoxNums() {

	}

	
	/**
	 * Draws image 6 at the board position, with images 17 and 16 directly to its right and below
	 * it.
	 */
	public void paintPlayfield() {
		g.setClip(0,0,GMain.canvasWidth,GMain.canvasHeight);
		g.drawImage(GMain.imageCache[6],board_x,board_y,20);
		int bg_lasers_w = GMain.getImageWidth(6);	 	 
	 	int bg_lasers_h = GMain.getImageHeight(6); 	 	
	 	
		g.drawImage(GMain.imageCache[17],board_x+bg_lasers_w,board_y,20); 	
		g.drawImage(GMain.imageCache[16],board_x,board_y+bg_lasers_h,20);
		
	}
		
	/**
	 * Draws positive piece values only, so empty squares and negated in-flight pieces are left to
	 * the animated sprites. Example: i=6 is row 1, column 4, drawn at box_left+96, box_top+24.
	 */
	private void paintStones() {
		if (tutEventArr != null) paintTutUnderLight(box_left, box_top, BOX_N_PILLAR, BOX_N_LINE, BOX_ONE_W, BOX_ONE_H);
		int i = 0;
		for (int stone : stones) {
			int y = i / 4;
			int x = box_left + ( ( ( i-(y*4) )<<1) + (( y +1 )&1) ) * BOX_ONE_W;
			y = box_top + ( y ) * BOX_ONE_H;	
			if (stone != 0) {
				switch (stone) {
					case PLAYER_WHITE: player_one_table.paint(x, y); break;
					case PLAYER_BLACK: player_two_table.paint(x, y); break;
					case PLAYER_WHITE_K: player_wk_table.paint(x, y); break;
					case PLAYER_BLACK_K: player_bk_table.paint(x, y); break;
				}
			}
			i++;
		}
	}
	
	public void paintUI() {
		paintUIb(gameStateIndex);
	}
	
	/**
	 * Releases per-game entities. The cursor and table entities are built from player_one and
	 * player_two in initGame, so those two are cleaned last.
	 */
	public void clean() {
		super.clean();
		player_one_table.clean(); player_one_table = null;
		player_two_table.clean(); player_two_table = null;
		player_wk_table.clean(); player_wk_table = null;
		player_bk_table.clean(); player_bk_table = null;
		if (kurzorStone != null) {
			for (int i = 0; i < kurzorStone.length; i++) {
				kurzorStone[i].clean();
				kurzorStone[i] = null;
			}
		}
		player_one.clean(); player_two.clean();
		player_one = null; player_two = null;
		playedStone = null; planedStone = null;
		computer = null; computerMoves = null; legalMoves = null; board = null;
	}
}
