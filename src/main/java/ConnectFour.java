/**
 * Runs a drop-four game on an 8-column, 7-row grid stored in the flat array stones, indexed
 * row*8+column with row 0 on top, while lastLine counts the free cells in each column. load reads
 * a tagged level stream, then initGame and reset build the seats, sprites, arrays and screen
 * layout. Key presses and doLogic ticks drive a state machine held in gameStateCurrent: a seat's
 * input state drops a stone through ST_ANIM_FALL and ST_ANIM_FALLEND, checkWin looks for four in a
 * row, and goNext hands over the turn or ends the round through states 126 and 127. On its turn
 * the computer scores columns with priceCell and checkPlayerWin, and paint draws what the current
 * state needs.
 */
public class ConnectFour extends BoardGame
{

    /**
     * checkFourWIN and checkForRolling treat a window as complete when its four cell values sum to
     * CONNECT times a color. With colors -2 and 1 and empty cells at 0, a sum of -8 or 4 can only
     * come from four equal stones.
     */
    public static final int CONNECT				= 4;
    /* Board size */
    public static final int BOX_N_PILLAR		= 8;
    /**
     * Seven rows by eight columns gives the 56 cells that stones, stonesInFall, stonesToFall and
     * rateBoard hold. checkWin, checkPlayerWin, priceCell and recallculateBoard also write 8, 7 or
     * 6 as literals, so these sizes cannot be changed on their own.
     */
    public static final int BOX_N_LINE			= 7;
    /* Aditional info */
    public static final int RANK_BY_ONE			= 1;
    public static final int RANK_BY_CONECT		= 50;
    /* Color used in CWin: */
        /* Player */
        public static final int PLAYER_C_ONE 	= -2;
        /**
         * Cell value for a non-human seat's stone; a human seat's stone uses PLAYER_C_ONE, -2. The
         * AI scoring depends on these exact values: three AI stones and a blank sum to 3, and
         * three human stones and a blank sum to -6.
         */
        public static final int PLAYER_C_AI1 	= 1;
    /* AI */
    public static final int DIV_EASY 			= 6;
    public static final int DIV_MEDIUM			= 4;
    public static final int DIV_HARD			= 1;
    /**
     * Cell value each seat writes into stones: index 0 for the first seat, index 1 for the second.
     * initGame fills it from gameStates.
     */
    private int [] player_color;
 	/**
 	 * Rating at or above which checkPlayerWin reports that the human can finish four on the cell
 	 * above the AI's landing cell; each such window scores 198.
 	 */
 	public static final int AI_MAX_RATE			= 99;
 	/**
 	 * Holds AI_MAX_RATE / ai_div and is set by setDiff. AIThinking compares prices against a
 	 * quarter and a half of it, and findOtherPos against the whole value.
 	 */
 	public int ai_max_kriterim;
 	public int ai_div;

    /**
     * Pixel size of one cell. Cell (col,row) is drawn at box_left+col*24, box_top+row*24, and the
     * stone being aimed sits one row above box_top.
     */
    public static final int BOX_ONE_W			= 24;
    public static final int BOX_ONE_H			= 24;
    public static final int BOARD_UPPSIDE_YOFF	= 0;
    public static final int STONE_WH			= 16;
    
    
    /**
     * Set by load command 2. When true, reset copies stonesXml into stones instead of clearing the
     * board, so stonesXml must then hold at least 56 bytes.
     */
    private boolean bStonesFromXML		= false;
    private byte [] stonesXml;
    /**
     * Set by load command 3. reset gives the first move to seat 0 only when firstPlayerXml equals
     * gameStates[0], and to seat 1 otherwise.
     */
    private boolean bFirstPlayerXML		= false; 
    private byte firstPlayerXml;

	
	// board move frames
 	public static final int ST_ANIM_MOVE_L		= 6;
 	public static final int ST_ANIM_MOVE_R		= 7;
 	/**
 	 * The human drop (ST_ANIM_FALL) and the computer drop (ST_AI_ANIM_FALL) share one branch in
 	 * doLogic. Both end in ST_ANIM_FALLEND, where the stone is written to the board.
 	 */
 	public static final int ST_ANIM_FALL		= 8;
 	public static final int ST_ANIM_FALLEND		= 19;
 	// deadlock board
 	public static final int ST_DEADLOCK			= 17;
 	// ai move
 	public static final int ST_AI_ANIM_FALL		= 10;
 	public static final int ST_ANIM_CATCHDELUXE	= 20;
 	public static final int ST_OPEN_PANDORINABOX	= 21;
 	public static final int ST_USE_PANDORINABOX	= 22;
 	public static final int ST_ANIM_KILLDELUXE	= 23;
 	public static final int ST_ANIM_FALL_STONES	= 24;
 	public static final int ST_ANIM_KILL_STONES	= 25;
 	public static final int ST_ANIM_BOOM_BOMB1	= 26;
 	public static final int ST_ANIM_BOOM_BOMB2	= 27;
 	public static final int ST_ANIM_COMBO		= 28;
 	
	// animation states
	public static final int STONE_FALLFRAME_P_ONE_BOX	= 2;
	/**
	 * The drop moves 12 pixels, half a cell, on every tick. The landing test is skipped until the
	 * counter passes STONE_FALLFRAME_P_ONE_BOX.
	 */
	public static final int STONE_MOVEFRAME_P_ONE_BOX	= 1;
	public static final int STONE_FALLENDFRAMES			= 6;
	public static final int STONE_COMBO_PONE_FRAMES		= 6;
	/**
	 * Tick counter shared by the drop animation, the opening board roll in state 102 and the
	 * end-of-round delay in state 126.
	 */
	private int stoneMoveFrame;

	
	
 	/**
 	 * Column index at which each new turn's stone appears.
 	 */
 	public static final int PLAYED_STONE_START_POS		= 4;
 	/**
 	 * Column, 0 to 7, of the stone being aimed or dropped; keyPress clamps it to that range.
 	 */
 	private int playedStonePos;

 	/**
 	 * Board cells in row-major order with row 0 on top. A cell is 0 when empty and otherwise holds
 	 * a color value from player_color.
 	 */
 	private int [] stones;
 	/**
 	 * Free cells per column. A stone dropped in column c lands in row lastLine[c]-1, and 0 means
 	 * the column is full.
 	 */
 	private int [] lastLine;

 	private Entity playedStone;
 	/**
 	 * Twelve slots. Slots 4-7 hold the first seat's winning-stone sprites and slots 8-11 the
 	 * second seat's; slots 0-3 point at whichever set checkFourWIN or goNext copied in last. Slot
 	 * 0 stays null until then, and paint and doLogic test it before touching slots 0-3.
 	 */
 	private Entity [] winer;

    /**
     * Starts from a 192-pixel block centered in the screen height, adds 36 pixels, then moves up
     * by half of Main.SOFT_LIST_H.
     */
    protected final int box_top					= ((height-192)>>1) + 24 + 12 - BOARD_UPPSIDE_YOFF - (Main.SOFT_LIST_H >> 1);
    /**
     * Centers the 192-pixel grid (8 cells of 24) in the width and adds 12. With a width of 240:
     * (48>>1)+12 = 36.
     */
    protected final int box_left				= ((width-192)>>1) + 12;

 	/**
 	 * Positional bonus per column, highest in the middle. AIThinking picks the hard, medium or
 	 * easy table by ai_div and adds the bonus to the column's price before dividing.
 	 */
 	public static final int [] PRICE_BASE_H = {0, 1, 2, 3, 3, 2, 1, 0};
 	public static final int [] PRICE_BASE_M = {0, 1, 1, 2, 2, 1, 1, 0};
 	public static final int [] PRICE_BASE_E = {0, 0, 1, 1, 1, 1, 0, 0};
    /**
     * Latest price per column from AIThinking. findOtherPos reads these values and lowers them as
     * it rejects columns.
     */
    private int [] price;
    /**
     * Per-cell hints rebuilt on each AIThinking call: 3 on each column's landing cell, -1 on the
     * cell above it, 0 elsewhere. rateCell adds them to windows that hold human stones.
     */
    private int [] rateBoard;
    public static final int AI_NEUTRAL			= 0;
    /**
     * Prices given to columns rejected for a milder (AI_LITLE_BAD) or stronger (AI_BIG_BAD)
     * threat. Both stay above the -99 used for a move that lets the human connect at once.
     */
    public static final int AI_LITLE_BAD		= -1*RANK_BY_ONE;
    public static final int AI_BIG_BAD			= -2;
    
    
    
	public static final byte [] DEFAREA_LO = { 32, 33, 34, 35, 36, 37, 38, 39, 
		                                      40, 41, 42, 43, 44, 45, 46, 47 };
		                                        
	public static final byte [] DEFAREA_MID = {  0,  1,  2,  3,  4,  5,  6,  7, 
		                                        16, 17, 18, 19, 20, 21, 22, 23 };
		                                        
	public static final byte [] DEFAREA_HI = {   8,  9, 10, 11, 12, 13, 14, 15, 
		                                        24, 25, 26, 27, 28, 29, 30, 31 };
        
	public static final int DELUXE_BOMB_BOOM_FRAMES  = 9;
	public static final int DELUXE_CATCH_ANIM_FRAMES = 10;

	
	// ---------------------------------------------------------
	// DELUXE FEATURES	
	private int [] stonesInFall;
 	/**
 	 * Per-cell bit mask set by checkForRolling. Bit k marks that the cell belongs to the k-th
 	 * complete line found in one checkRolling pass.
 	 */
 	private int [] stonesToFall;
 	/**
 	 * Bit for the next complete line. checkRolling sets it to 1 and checkForRolling doubles it
 	 * after each line.
 	 */
 	private int stoneToFallCombo;
 	/**
 	 * Number of complete lines found in the current checkRolling pass.
 	 */
 	private int connectLinesMultipier;
 	/**
 	 * Markers checkForRolling writes into stonesInFall for the cells of a line, one for each seat.
 	 */
 	public static final int D_KILLED_STONE_ONE	= -13;
 	public static final int D_KILLED_STONE_TWO 	= -14;
 	// RANK
 	private int p1_rank		= 0;
 	private int p2_rank		= 0;
 	/**
 	 * Rank bookkeeping updated by checkRolling. Each pass that finds lines adds the previous count
 	 * (rplus) to the rank, stores the new count in rplus and adds count-1 to combo. reset zeroes
 	 * all six fields.
 	 */
 	private int p1_rplus	= 0;
 	private int p2_rplus	= 0;
 	private int p1_combo	= 0;
 	private int p2_combo	= 0;

    private void arangeDeluxeElements()
    {

	}


    /**
     * Hands the size and game to BoardGame with a fixed argument of 1 and stores this object in
     * instance. Board, seats and sprites are only built once load runs.
     */
    public ConnectFour(int gameWidth, int gameHeight, Game game)
	{
		super(gameWidth, gameHeight, game, 1);
        instance = this;
		
	}

    
    /**
     * Reads a level in a fixed order: two seat-type bytes, a command count, that many tagged
     * commands, then the effect, deluxe and tutorial sections. The resource is then closed and
     * initGame builds the game. bLoading stays true for the whole call.
     */
    public void load(PlatformResource resource)
    {
		bLoading = true;

        board_x_off = 0;
        board_y_off = 0;

        gameStates = new byte[2];


        gameStates[0]   = resource.readByte();
        gameStates[1]   = resource.readByte();

        // A zero in either seat byte means the level sets no seats, so gameStates is pointed at
        // the Game.PLAYERS array itself.
        if( gameStates[0] != 0 && gameStates[1] != 0)
            Game.setPlayers(gameStates[0], gameStates[1]);
        else
            gameStates  = Game.PLAYERS;

		// Each command is a tag byte followed by its data. The default case reads no data, so
		// every tag that carries data must appear in this switch.
		short commandCount = resource.readShort();
		
		// default difficulty
		setDiff(Main.getCurrentProfileDifficulty());
		
		// Stone sprite ids stay -1 unless commands 6 and 7 set them, and a negative id falls back
		// to the profile's stone below. Difficulty starts from the profile and command 1 overrides
		// it.
		byte stoneIdOne     	= -1;
		byte stoneIdTwo     	= -1;

		boolean defaultFlagA	= false;
		boolean defaultFlagB	= false;

		
		// tutorial default
		scriptMoves				= null;
		// Set to -1 or null, meaning off; the commands below switch on only the features the level
		// provides.
		initMovesLeft			= -1;
		tutorialPointer 	 	= -1;
		tmpSprite1ID			= -1;
		tmpSprite2ID			= -1;
		gameEndMsg				= null;
		
		puzzleWinScore			= -1;

		
		for(int c = 0; c < commandCount; ++c)
		{
			switch(resource.readByte())
			{
				case 1:
						// A difficulty of 3 means use the campaign level's difficulty instead.
						byte difficulty	= resource.readByte();
						if(difficulty == 3)
							difficulty	= (byte)Main.getCampaignLevelDifficulty();
									
						setDiff(difficulty);
						break;

				case 2:
						// Length-prefixed data: a short count followed by that many bytes.
						// Commands 10, 12 and 15 use the same layout.
						short length	= resource.readShort();
						stonesXml		= new byte[length];
						
						for(short j = 0; j < length; ++j)
							stonesXml[j]	= resource.readByte();
						
						bStonesFromXML	= true;
						break;
				
				case 3:
						firstPlayerXml	= resource.readByte();
						bFirstPlayerXML = true;
						break;
						
				case 4:		board_x_off = resource.readByte();		break;
				case 5:		board_y_off = resource.readByte();		break;

				case 6:		stoneIdOne	= resource.readByte();		break;
				case 7:		stoneIdTwo	= resource.readByte();		break;

				case 8:		defaultFlagA = (resource.readByte() == 1);	break;
                case 9:     defaultFlagB = (resource.readByte() == 1);  break;
				
				case 10:		
						length			= resource.readShort();
						gameMsg			= new byte[length];
						
						for(short j = 0; j < length; ++j)
							gameMsg[j]	= resource.readByte();
						break;	
						
				case 11:				initMovesLeft	= resource.readByte();	break;
				case 12:		
						length				= resource.readShort();
						scriptMoves			= new byte[length];
					
						for(int j = 0; j < scriptMoves.length; ++j)
							scriptMoves[j]	= resource.readByte();
						
						// The script pointer becomes 0 only for a non-empty list. keyPress and
						// AIThinking follow the script while the pointer is 0 or more.
						if(length > 0)
							scriptMovesPointer = 0;
						break;
				
				case 13:			tmpSprite1ID 	= resource.readByte();		break;
				case 14:			tmpSprite2ID 	= resource.readByte();		break;
			
				// game end msg
				case 15:		
						length			= resource.readShort();
						gameEndMsg			= new byte[length];
						
						for(short j = 0; j < length; ++j)
							gameEndMsg[j]	= resource.readByte();
						
						break;					
					
					// A value above -1 turns on puzzle mode, in which goNext ignores
					// four-in-a-row.
					case 16:	puzzleWinScore = resource.readShort();	break;
						
					default:								break;
			}
		}
				
		// add players
		if(stoneIdOne >= 0)
			player_one	= new Entity(stoneIdOne);
		else
			player_one	= new Entity(Main.getCurrentProfileStone(0));
		
		if(stoneIdTwo >= 0)
			player_two	= new Entity(stoneIdTwo);
		else
			player_two	= new Entity(Main.getCurrentProfileStone(1));
		
		// Color variant 1 is set only on the second seat's stone.
		player_two.setColorVariant(1);
		
		loadEfekts(resource);
		loadDeluxeElements(resource);
		
		loadTutorial(resource);
		
		// Closed after the last section is read; initGame, called next, reads nothing from the
		// resource.
		resource.close();
		loadDeafults(defaultFlagA, defaultFlagB);
		
		initGame();	
		bLoading = false;
    }
    
	/**
	 * The base class stores the level in ai_difficulty first. Levels 0, 1 and 2 then map to ai_div
	 * 6, 4 and 1, and ai_max_kriterim follows from it, e.g. medium gives 99/4 = 24. Any other
	 * level leaves the previous ai_div in place.
	 */
	public void setDiff(int difficulty)
    {
        super.setDiff(difficulty);

        switch(ai_difficulty)
        {
            case 0:
                ai_div = DIV_EASY;
                break;
            case 1:
                ai_div = DIV_MEDIUM;
                break;
            case 2:
                ai_div = DIV_HARD;
                break;
        }
        ai_max_kriterim 		= AI_MAX_RATE / ai_div;
    }
    
    
    /**
     * Builds the per-game objects: board sprites, seat colors and names from gameStates, the
     * winning-stone sprites, board arrays, backups and layout offsets from image sizes. Seat type
     * 1 is a human with the profile name; types 2 to 4 get the computer color, and type 3 has no
     * name. It then calls reset.
     */
    public void initGame()
	{
		player_one_table	= new Entity(player_one, 0);
		player_two_table	= new Entity(player_two, 0);

		player_color 		= new int[2];
		
        String name1			= "p one";
        String name2			= "p two";
        
        int hp1                 = -1;
        int hp2                 = -1;

		//init colors
        switch (gameStates[0])
        {
            case 2:
                player_color[0]	= PLAYER_C_AI1;
                break;
            case 1:
                player_color[0] = PLAYER_C_ONE;
                name1			= Main.getCurrentProfileName();

                if(name1 == null)
                    name1		= "p one";

                break;
            case 3:
                player_color[0] = PLAYER_C_AI1;
                name1           = null;
                break;
            case 4:
                player_color[0] = PLAYER_C_AI1;
                break;
        }

        switch (gameStates[1])
        {
            case 2:
                player_color[1] = PLAYER_C_AI1;
                break;
            case 1:
                player_color[1] = PLAYER_C_ONE;
                name2			= Main.getCurrentProfileName();
                
                if(name2 == null)
                    name2		= "p two";

                break;
            case 3:
                player_color[1] = PLAYER_C_AI1;
                name2           = null;
                break;
            case 4:
                player_color[1] = PLAYER_C_AI1;
                break;
        }

        initInternal(hp1, hp2);
		setName(name1, name2, hp1, hp2);
		
		// Slots 0-3 stay null here; see winer.
		winer	 		= new Entity[12];
		
		for(int i = 0; i < 4; ++i)
		{
			winer[i+4] 	= new Entity(player_one, 0);
			winer[i+8] 	= new Entity(player_two, 0);
		}
		   
		stones			= new int[BOX_N_PILLAR * BOX_N_LINE];
		lastLine 		= new int[BOX_N_PILLAR];

		stonesInFall 	= new int[BOX_N_PILLAR * BOX_N_LINE];
		stonesToFall 	= new int[BOX_N_PILLAR * BOX_N_LINE];
		
		// Three past boards kept in rotation; goNext writes the next slot after each turn that
		// hands play to state 1.
		backup 			= new int[3][BOX_N_PILLAR * BOX_N_LINE];
		backupLast		= 0;
		
        price			= new int[BOX_N_PILLAR];
        rateBoard		= new int[BOX_N_PILLAR*BOX_N_LINE];
		
		final int W			= GMain.getImageWidth(6);
		final int H			= GMain.getImageHeight(6);
		
		// Places the board image so its 192x168 grid area sits over the cells: the image is
		// centered around the grid, starts 12 pixels left of box_left, and the level offset is
		// added. A 216-pixel-wide image with box_left 36 gives 36-12-12 = 12.
		board_x				= box_left - 12 - ((W - 192) >> 1) + board_x_off;
		board_y 			= box_top - 12 - ((H - 168) >> 1) - 12 - BOARD_UPPSIDE_YOFF + board_y_off;
		
		
		final int deskH		= GMain.getImageHeight(9);

		ui_bignum_xoff		= GMain.getImageWidth(14);
		ui_bignum_xoff		/= 10;
        
        ui_bignum_yoff		= GMain.getImageHeight(14);
        
        
        ui_top_c			= ((height>>1) - (deskH>>1));
        ui_down_c			= ((height>>1) + (deskH>>1));
        
        
		// The side UI columns sit at the middle of the margins to the left and right of the board.
		ui_lft 				= board_x >> 1;
		ui_rght 			= width - ui_lft;

		initCheatList();
		
		reset();
		
        // reset has just set state 102; setting 101 instead makes the first screen wait for a key
        // before the board roll starts.
        gameStateCurrent	= 101;
	}
    
   /**
    * Starts a new round on the existing objects. It picks the first seat, loads or clears the
    * board and lastLine, and places that seat's stone at column 4 one row above the grid. It then
    * zeroes the rank counters and enters state 102 for the opening roll.
    */
   public void reset()
    {
		super.reset();
        
        if(bFirstPlayerXML)
        {
			if(firstPlayerXml == gameStates[0])
                gameStateIndex	= 0;
			else
                gameStateIndex	= 1;
        }
        else
			gameStateIndex	= 0;
        
        if(bStonesFromXML)
        {
            // Copies all 56 cells, so stonesXml must have at least that many bytes.
            for(int i = 0; i < stones.length; ++ i)
            	stones[i]	= stonesXml[i];
            
            
            int i				= 0;
			int j				= 0;

            // lastLine counts every empty cell in a column, so a preset board must have its stones
            // stacked from the bottom for the landing rows to be right.
            for(int col = 0; col < lastLine.length; ++col)
			{
				int cell	= 0;
				int count	= 0;
				
				for(cell = col, i = 0; i < BOX_N_LINE; ++i, cell += BOX_N_PILLAR)
					if(stones[cell] == 0)
						count++;

                lastLine[col]	= count;
			}
        }
        else
    	{
	        for(int i = 0; i < stones.length; ++ i)
	        	stones[i]	= 0;
			
	        for(int i = 0; i < lastLine.length; ++ i)
	        	lastLine[i]	= BOX_N_LINE;
    	}

        playedStonePos		= PLAYED_STONE_START_POS;
        // Seat 0 plays player_one's stone and seat 1 plays player_two's; goNext keeps this
        // pairing.
        playedStone			= (gameStateIndex == 0) ? player_one : player_two;
		playedStone.setPosXY(box_left + playedStonePos * BOX_ONE_W, box_top - BOX_ONE_H + BOARD_UPPSIDE_YOFF);
		playedStone.setVisible(true);
		playedStone.startPath(0);
		playedStone.update();

        p1_rank		= 0;
        p2_rank		= 0;
        p1_rplus	= 0;
        p2_rplus	= 0;
        p1_combo	= 0;
        p2_combo	= 0;

		arangeDeluxeElements();
		
		changeSides(gameStateIndex);
		stoneMoveFrame 		= 0;

		// GAME BEGIN
		gameStateCurrent	= 102;
    }
        
    
	/**
	 * The base class sees each key first and can consume it. States 1, 2 and 105 accept aiming: 8
	 * and 16 move the stone one column, clamped to 0..7, and 2 drops it if the column has room.
	 * ST_DEADLOCK and 101 test the fire bit (key & 2) instead of the whole code. Returns false
	 * unless the base class took the key.
	 */
	public boolean keyPress(int key)
	{
        if(super.keyPress(key))
            return true;
	    switch(gameStateCurrent)
	    {
	        // INSTANT KEY IN
	        case 1:
	        case 2:
	        case 105:
	            // While a tutorial message is pending the key is ignored; doLogic shows the
	            // message first.
	            if(bShowTutMsg)
	                return false;

	            switch(key)
	            {
	            // LEFT
	            case 8:
					if(--playedStonePos < 0)
	                    playedStonePos		= 0;
		
					playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);                    
	                break;
	            // RIGHT
	            case 16:
					if(++playedStonePos > BOX_N_PILLAR-1)
	                    playedStonePos		= BOX_N_PILLAR-1;
					
					playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
	                break;

	            // FIRE
	            case 2:
	                
	                // During a tutorial only the column the tutorial names can be dropped; fire on
	                // any other column does nothing.
	                if(tutorialPointer > -1)
	                {
	                    if(!tutFromToIsHere(playedStonePos))
	                        break;
	                    else
	                        bTutMsgShutDown	= true;
	                }
	                
					// A full column (lastLine 0) ignores fire and leaves the state unchanged.
					if(lastLine[playedStonePos] > 0)
					{
						gameStateCurrent	= ST_ANIM_FALL;
						playedStone.startPath(0);
						stoneMoveFrame		= 0;
						
						// Human and AI moves share one script pointer, so the list alternates
						// between them. Playing the listed column advances the pointer, while any
						// other column, or reaching the end of the list, sets it to -1 for both
						// sides.
						if(scriptMovesPointer >= 0)
						{
							if(playedStonePos == scriptMoves[scriptMovesPointer])
							{
								if(++scriptMovesPointer > scriptMoves.length-1)
									scriptMovesPointer = -1;
							}
							else
								scriptMovesPointer = -1;
						}
						
						Game.playEffekt(-1);
					}
					
	                break;
	            }
	            break;
	        
	        case ST_DEADLOCK:
	            if((key & 2) != 0)
	            {
					Game.winerScoreS	= false;
					Game.winerName		= null;
	                gameWin();
	            }
	            break;

	        case 101:
	            if((key & 2) != 0)
	            {
					stopBgEfekts();
	                gameStateCurrent	= 102;
	            }
	            break;
	        default: break;
	    }
	    return false;
	}
	

	/**
	 * Advances the current state by one tick and updates the stone sprite at the end in every
	 * case. State 3 is the computer's turn: it calls AIThinking, which picks a column and starts
	 * the drop in the same tick.
	 */
	public void doLogic()
	{
	    switch(gameStateCurrent)
	    {
	        case 1:
	        case 2:
	            if(bShowTutMsg)
	            {
	                bShowTutMsg = false;
	                if(!showTutMsg())
	                {
	                    tutStateInit();
	                    tutEventExe();
	                }
	                else 
	                    tutStateInit();
	            }
	            break;

	        case 3:
	            if(bShowTutMsg)
	            {
	                bShowTutMsg = false;
	                if(!showTutMsg())
	                {
	                    tutStateInit();
	                    tutEventExe();
	                }
	                else 
	                    tutStateInit();
	            }
				AIThinking();                
	            break;
	            
	        case ST_ANIM_MOVE_L:
	            // Once the counter passes STONE_MOVEFRAME_P_ONE_BOX, the stone snaps to its column
	            // and control returns to the seat's own state, gameStates[gameStateIndex].
	            if(stoneMoveFrame++ > STONE_MOVEFRAME_P_ONE_BOX)
	            {
	            	playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
	                playedStone.startPath(0);
	                
	                // GO BACK TO CURRENT GAME STATE
	                gameStateCurrent = gameStates[gameStateIndex];
	            }
	            break;

	        case ST_ANIM_MOVE_R:
	            if(stoneMoveFrame++ > STONE_MOVEFRAME_P_ONE_BOX)
	            {
	                playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
					playedStone.startPath(0);

	                // GO BACK TO CURRENT GAME STATE
	                gameStateCurrent = gameStates[gameStateIndex];
	            }
	            break;

	        case ST_AI_ANIM_FALL:
	        case ST_ANIM_FALL:
	            // endStage is the row above the landing row; a stone landing in row 6 (lastLine 7)
	            // gives 5.
	            final int endStage	= lastLine[playedStonePos]-2;
	            if(++stoneMoveFrame > STONE_FALLFRAME_P_ONE_BOX)
	            {
	                // Pinning the counter at 7 keeps every later tick in this branch. It also
	                // means ST_ANIM_FALLEND starts with the counter already above
	                // STONE_FALLENDFRAMES.
	                stoneMoveFrame = 7;
			        
			        playedStone.plusXY(0, 12);
	                // The stone lands once it passes the top of row endStage. (endStage+1)*8 +
	                // column is the landing cell index, passed for the sound choice; the default
	                // effect plays only when deluxeFeatureSound returns false.
	                if( playedStone.getY() > (box_top + endStage * BOX_ONE_H) )
					{
						gameStateCurrent	= ST_ANIM_FALLEND;
						playedStone.startPath(0);
						
						// FALLEND FEATURE SOUND
						if(!deluxeFeatureSound((endStage+1)*BOX_N_PILLAR + playedStonePos))
							Game.playEffekt(-1);
	                }
				}
				else
					playedStone.plusXY(0, 12);
	            break;
	        
	            
	        case ST_ANIM_FALLEND:
	        	final int line		= lastLine[playedStonePos]-1;
	        	// The fall leaves the counter at 7, so the first tick here already passes 6 and
	        	// the stone settles at once.
	        	if(++stoneMoveFrame > STONE_FALLENDFRAMES)
	        	{
	        	    playedStone.setPosY(box_top + line * BOX_ONE_H);
	        	    // stones must hold the new stone before checkWin sums the windows. whoWin
	        	    // receives the mover's color on a win and 0 otherwise.
	        	    stones[line * BOX_N_PILLAR + playedStonePos]	= player_color[gameStateIndex];
                    whoWin                                          = (byte)(checkWin(playedStonePos, line, player_color[gameStateIndex]));
	                
	                lastLine[playedStonePos]--;

                    // Move limits apply only while movesLeftb is 0 or more; seat 0 spends
                    // movesLeftw and seat 1 spends movesLeftb.
                    if(movesLeftb >= 0)
                    {
                        if(gameStateIndex == 0)
                            movesLeftw--;
                        else
                            movesLeftb--;
                    }

                    goNext();
	        	}
	            break;
	            
	        case 102:
	            // Tick 0 shows the level message once; after 12 more ticks play passes to the
	            // first seat's state. paint uses the same counter to roll the board in.
	            if(stoneMoveFrame	== 0)
	            {
	                // SHOW GAME MSG
	                if(gameMsg != null)
	                {
	                    showMsg(gameMsg[0], gameMsg[1], 10, board_y - BOARD_UPPSIDE_YOFF, width - 20, 168);
	                }
	                stoneMoveFrame++;
	            }
	            else if(++stoneMoveFrame > 12)
	            {
	            	gameStateCurrent = gameStates[gameStateIndex];
	            }
	            break;
	            
	            
			// In the end states the winning stones keep animating.
			case 107:
			case 127:
					if(winer[0] != null)
					{
						for(int i = 0; i < 4; ++i)
							winer[i].update();
					}
				break;
				
				
			case 126:
					if(winer[0] != null)
					{
						for(int i = 0; i < 4; ++i)
							winer[i].update();
					}
					// After 18 ticks of the win animation the state becomes 127 and gameWin fills
					// the score table.
					if(++stoneMoveFrame > 18)
					{
						gameStateCurrent	= 127;
		                gameWin();
	                }
				break;
	        default:
	            break;
	    }
	    playedStone.update();
	}

    // GENERAL TUTORIAL EVENT HANDLER
    public boolean tutEventExe()
    {
        // Runs after the base class handles the current tutorial step. An event of type 107 ends
        // the tutorial, hides the stone and stops play. Returns false when the base class reports
        // nothing to run.
        if(!super.tutEventExe())
            return false;
        
        switch(tutorialScript[tutorialPointer][2])
        {
            case 107:
                tutorialPointer = -1;
                gameStateCurrent    = 107;
                playedStone.setVisible(false);
                break;
        }
        return true;
    }
    //
    // INITIALIZE MSG AND TEMP SPRITES FOR TUTORIAL
    //
    public void tutStateInit()
    {
        // Prepares the screen for the current tutorial step by its type in
        // tutorialScript[pointer][2]. Depending on the type it hides the stone, places it on a
        // given column (105, 108), loads a board (109) or marks a cell (111).
        super.tutStateInit();
        
        switch(tutorialScript[tutorialPointer][2])
        {
            case 104:
                playedStone.setVisible(false);
                break;
                
            case 106:
                playedStone.setVisible(false);
                break;
            
            case 105:
            case 108:
				tutSprite1.setVisible(true);
				tutSprite1.startPath(7);
				tutSprite1.update();
				tutSprite1.setPosXY(0,0);

                playedStone.setVisible(true);
                playedStonePos = tutEventArr[tutorialPointer][0];        

                playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
                playedStone.setPosY(box_top - BOX_ONE_H + BOARD_UPPSIDE_YOFF);
                playedStone.startPath(0);
                playedStone.update();
                break;
                
            case 107:
                playedStone.setVisible(false);
                // stop game play
                gameStateCurrent    = 107;
                break;
                
            case 109:
                playedStone.setVisible(false);
                // load the board from the tutorial event
                for(int i = 0; i < stones.length; ++ i)
                {
                    // Only as many cells as the event row holds are loaded; the rest keep their
                    // values. recallculateBoard then drops the stones to the bottom and rebuilds
                    // lastLine.
                    if(i < tutEventArr[tutorialPointer].length)
                        stones[i]	= tutEventArr[tutorialPointer][i];
                }
                recallculateBoard();
                break;

            case 111:
                tutSprite1.setVisible(true);
                // The event's cell id is moved one row up (minus 8) and split into row and column;
                // e.g. 27 gives 19, row 2, column 3. pu_pos_x and pu_pos_y place the highlight
                // square that paint draws in state 94.
                int cellID			= tutEventArr[tutorialPointer][0]-BOX_N_PILLAR;
                final byte block	= tutEventArr[tutorialPointer][1];
                int cellTR			= cellID/BOX_N_PILLAR;
                int cellTC			= cellID - cellTR*BOX_N_PILLAR;

                final int px		= box_left + BOX_ONE_W*cellTC;
                final int py		= box_top + BOX_ONE_H*cellTR;

                playedStone.setPosX(px);
                playedStone.setPosY(py);
                
                pu_pos_x            = cellTC;
                pu_pos_y            = cellTR;
                
                break;
				
            default:
                break;
        }
    }
    //
    // GO TO NEXT PLAYER TURN
    //
	private void goNext()
	{
		// Called after every landed stone. It flips the seat, then checks whether play goes on or
		// the round ends on the move limit, a full board or a win. An ending sets state 126 with
		// the winner's name and returns. Otherwise the next stone is placed at column 4 above the
		// grid, tutorial steps run, a backup is saved before state 1, and the sides switch.
		gameStateIndex	= 1 - gameStateIndex;
        
        // In puzzle mode four in a row never ends the round.
        if(puzzleWinScore > -1)
            whoWin      = 0;

		if(whoWin == 0)
		{
	        gameStateCurrent = gameStates[gameStateIndex];

	        // When either move counter reaches 0, the round ends in favor of the non-human side.
	        // If seat 0 is human (type 1), whoWin takes seat 1's type and winerName seat 1's name;
	        // otherwise seat 0's.
	        if( movesLeftb == 0 || movesLeftw == 0)
			{
                if(gameStates[0] == 1)
                    whoWin  = gameStates[1];
                else
                    whoWin  = gameStates[0];

				if(winer[0] != null)
				{
					for(int i = 0; i < 4; ++i)
					{
						winer[i] 	= winer[i+4];
						winer[i].setVisible(false);
					}
				}

                playedStone.setVisible(false);
				gameStateCurrent 	= 127;

                if(whoWin == 1)
                    Game.playEffekt(-1);
                else
                    Game.playEffekt(-1);

				Game.winerName		= (gameStates[0] == 1?pTwoName:pOneName);
                // The 127 set a few lines above is replaced by 126, which runs the 18-tick delay
                // before gameWin.
                gameStateCurrent	= 126;
				stoneMoveFrame		= 0;
				
				return;
			}
			else
			{
				boolean dead = false;
				
				// dead becomes true as soon as any column has a free cell, so !dead means every
				// column is full and the round ends as a draw with no winner name.
				for(int i = 0; i < lastLine.length; i++)
					dead |= lastLine[i] > 0;
				
					if(!dead)
					{
						gameStateCurrent	= 127;
						Game.winerName		= null;
						gameStateCurrent	= 126;
						stoneMoveFrame		= 0;
						playedStone.setVisible(false);
						
						if(winer[0] != null)
						{
							for(int i = 0; i < winer.length; ++i)
								winer[i].setVisible(false);
						}
						
						return;
					}
 			}
		}
		else
			gameStateCurrent	= 127;
			
		// INIT NEXT TURN		
		// RESET CURRENT PLAYED STONE
		playedStonePos		= PLAYED_STONE_START_POS;
		// Seat 0 gets player_one's stone and seat 1 gets player_two's.
		switch(gameStateIndex)
		{
			case 0: playedStone = player_one;			break;
			case 1: playedStone = player_two;			break;
		}

        // NEW TURN
        tutGoNext();
		// A message raised by tutGoNext is shown now. tutStateInit runs in either case, and
		// tutEventExe only when showTutMsg returns false.
		if(bShowTutMsg)
		{
            bShowTutMsg         = false;
            if(tutorialPointer > -1)
            {
                
                if(!showTutMsg())
                {
                    tutStateInit();
                    tutEventExe();
                }
                else 
                    tutStateInit();
            }
		}
		
        // A tutorial step that stopped play (state 107) moves the game to state 103.
        if(gameStateCurrent == 107)
        {
            gameStateCurrent = 103;
            return;
        }
		else if(gameStateCurrent == ST_DEADLOCK)
	    {
			playedStone.setVisible(false);
	    }
		else if(gameStateCurrent == 127)
		{
			// whoWin holds the mover's color, so PLAYER_C_ONE means a human seat made four.
			// winerName uses 1-gameStateIndex because the seat was already flipped.
			if(whoWin == PLAYER_C_ONE)
			{
				Game.winerScoreS	= true;
				Game.playEffekt(-1);
			}
			else
			{
				Game.winerScoreS	= false;
				Game.playEffekt(-1);
			}
							
			Game.winerName		= ((1-gameStateIndex) == 0?pOneName:pTwoName);
            gameStateCurrent	= 126;
			stoneMoveFrame		= 0;
			playedStone.setVisible(false);
			
			return;
		}
		else
		{
	        playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
	        playedStone.setPosY(box_top - BOX_ONE_H + BOARD_UPPSIDE_YOFF);

			playedStone.setVisible(true);
			playedStone.startPath(0);
		}
        
        // BACKUP PAST STATE
        if(gameStateCurrent == 1)
        {
            // Backups rotate through slots 0, 1 and 2; the first save after initGame goes to slot
            // 1 because backupLast starts at 0.
            if(++backupLast > 2)
                backupLast = 0;

            for(int i = 0; i < stones.length; ++i)
                backup[backupLast][i] = stones[i];
        }

		changeSides(gameStateIndex);
	}
		
	
	
	/**
	 * Fills the score table before the base class shows it. It counts the first seat's stones on
	 * the board, adds a bonus when the top three rows are empty, awards points for using fewer
	 * stones and adds a difficulty bonus.
	 */
	protected void gameWin()
	{
        int ll          = 0;
		int i           = 0;
		int stoneOnTop  = 0;
		int topRows     = BOX_N_PILLAR * 3;

        // ll is still 0 here, so cc is the first seat's color; ll is then reused to count that
        // color's stones.
        final int cc    = player_color[ll];

        for(i = 0; i < stones.length; ++i)
		{
			if(stones[i] == cc)
                ++ll;
			// stoneOnTop becomes 1 if any cell among indices 0-23, the top three rows, holds a
			// stone.
			stoneOnTop |= i < topRows && stones[i] != 0 ? 1 : 0;
		}
		
		// BONUS WHEN THE TOP THREE ROWS STAY EMPTY
		if(stoneOnTop == 0)
		{
			Game.gameStats[3]	= Main.gameStatisticMultiper[1][3];
			Game.gameSTxt[3]	= Main.getTxt(0,8);
		}
		
		
		// FEWER STONES PLAYED, MORE POINTS
		int n			= (BOX_N_PILLAR*BOX_N_LINE/2 - ll) * Main.gameStatisticMultiper[1][0];
		// 28 is half of the 56 cells, and each stone below that earns the multiplier. With 10
		// stones, (28-10)*m = 18m; 28 or more stones score 0.
		Game.gameStats[0] 	= n > 0 ? n : 0;
		Game.gameSTxt[0]		= "" + ll;
		Game.gameStats[1] 	= 0;
		Game.gameSTxt[1]		= "";
		Game.gameStats[2] 	= 0;
		Game.gameSTxt[2]		= "";
		
		switch(ai_difficulty)
		{
			case 0:
									Game.gameStats[4]	= Main.gameStatisticMultiper[1][4];
									Game.gameSTxt[4]		= Main.getStr(Constants.STR_DIFF_EASY);
									break;
									
			case 1:
									Game.gameStats[4]	= Main.gameStatisticMultiper[1][5];
									Game.gameSTxt[4]		= Main.getStr(Constants.STR_DIFF_NORMAL);
									break;
			
			case 2:
									Game.gameStats[4]	= Main.gameStatisticMultiper[1][6];
									Game.gameSTxt[4]		= Main.getStr(Constants.STR_DIFF_HARD);
									break;
			default: 	
									Game.gameStats[4]	= 0;
									Game.gameSTxt[4]		= "";
									break;
		}

		Game.gameSTxt[Game.gameSTxt.length-1]			= Main.getStr(Constants.STR_SCORE);
		super.gameWin();
	}

    /**
     * Applies gravity one column at a time after a board is loaded. Scanning from the bottom row
     * up, each stone moves to posID, the lowest free row, and posID moves up one row. Afterwards
     * posID is the cell above the stack, so posID/8+1 is the number of free cells; e.g. stones in
     * rows 4-6 leave posID in row 3, giving 4.
     */
    private void recallculateBoard()
    {
        // BOARD VARIABLES
        int i               = 0;
        int cellID          = 0;
        int posID           = 0;
        int lineOpened      = 0;

        // pillar by pillar, stones drop to the bottom
        for(int col = 0; col < BOX_N_PILLAR; ++col)
        {
            posID   = BOX_N_PILLAR * (BOX_N_LINE - 1) + col;
            cellID  = posID;

            for(i = 6; i > -1; --i)
            {
                if(stones[cellID] != 0)
                {
                    if(posID != cellID)
                    {
                        stones[posID]   = stones[cellID];
                        stones[cellID]  = 0;
                    }
                    posID -= BOX_N_PILLAR;
                }
                cellID -= BOX_N_PILLAR;
            }

            lineOpened = posID/BOX_N_PILLAR + 1;
            
            // A full column leaves posID at column-8. For columns 1-7 that divides to 0 and gives
            // 1, so checking the top cell turns it into 0, while a column with only row 0 free
            // (posID = column) stays at 1. A full column 0 gives -8/8+1 = 0 directly.
            if(lineOpened == 1)
                lineOpened  = stones[col] == 0 ? 1 : 0;

            lastLine[col]   = lineOpened;
        }
    }
    
	/**
	 * Chooses the computer's column and starts its drop. A tutorial step or the script can name
	 * the column directly. Otherwise each column is priced from a positional table plus priceCell
	 * on its landing cell, divided by ai_div, and the best price wins, with random tie breaking.
	 * Easier levels may take a second-best move. A cheaper pick whose cell above lets the human
	 * connect is lowered, and findOtherPos picks again.
	 */
	private void AIThinking()
	{
	    if(tutorialPointer > -1)
	    {
            playedStonePos      = tutEventArr[tutorialPointer][1];

	        playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
			playedStone.setPosY(box_top - BOX_ONE_H + BOARD_UPPSIDE_YOFF);
			playedStone.setVisible(true);
			
			playedStone.startPath(0);
			// The counter starts at 1, so the computer's drop tests for landing one tick sooner
			// than a human drop, which starts at 0.
			stoneMoveFrame	= 1;
			gameStateCurrent= ST_AI_ANIM_FALL;

            Game.playEffekt(-1);	    
	        return;
	    }
	    if(scriptMovesPointer > -1)
	    {
	        playedStonePos      = scriptMoves[scriptMovesPointer];
			
			if(++scriptMovesPointer > scriptMoves.length-1)
				scriptMovesPointer = -1;

			playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
			playedStone.setPosY(box_top - BOX_ONE_H + BOARD_UPPSIDE_YOFF);
			playedStone.setVisible(true);
			
			playedStone.startPath(0);
			stoneMoveFrame	= 1;
			gameStateCurrent= ST_AI_ANIM_FALL;

            Game.playEffekt(-1);	    
	        return;
	    }
	    
		final int [] bingo      = new int[price.length];
		int maxPrice            = Integer.MIN_VALUE;
		int countBig            = 0;

		for(int i = 0; i < rateBoard.length; ++i)
		    rateBoard[i] = 0;

        for(int i = 0; i < BOX_N_PILLAR; ++i)
        {
            // landCell is the column's next landing cell and is negative for a full column. The >
            // 0 tests skip those cells and also cell 0.
            final int landCell = (lastLine[i]-1)*BOX_N_PILLAR + i;
            if(landCell > 0)
                rateBoard[landCell] = 3*RANK_BY_ONE;
            
            final int aboveCell = landCell - BOX_N_PILLAR;
            if(aboveCell > 0)
                rateBoard[aboveCell] = -1*RANK_BY_ONE;
        }
		
		// CALCULATE PRICE
		for(int i = 0; i < BOX_N_PILLAR; ++i)
		{
		    int base = 0;

		    switch(ai_div)
		    {
		        case DIV_HARD:      base = PRICE_BASE_H[i];     break;
		        case DIV_MEDIUM:    base = PRICE_BASE_M[i];     break;
		        case DIV_EASY:      base = PRICE_BASE_E[i];     break;
		    }

			if(ADebug.isEnable(8192))
				ADebug.println(4096, 
							    ("   ---- div = " + ai_div + "  price cell #(i,L[i]) = ( " + i + " , " + (lastLine[i]-1) 
							    + " ) : " + base + " + "));

			// priceCell returns Integer.MIN_VALUE for a full column, so adding a base of 0 to 3
			// leaves that column's price hugely negative.
			base			+= priceCell(i, lastLine[i]-1, PLAYER_C_AI1);
		    // RACUNAMO TEZINSKI KOEFCIENT
	        base /= ai_div;
			price[i]		= base;

			// bingo collects the columns that tie for the highest price; a new maximum clears the
			// list.
			if(base > maxPrice)
			{
				maxPrice 	= base;
				countBig	= 1;
				
				for(int j = 0; j < bingo.length; ++j)
				    bingo[j] = -1;
				    
				bingo[0] 	= i;
			}
			else if(base == maxPrice)
				bingo[countBig++] = i;
		}

		int index			= bingo[0];
		int cell			= -1;

		if(countBig > 1)
			index	= bingo[ Utils.randomInterval(0, countBig - 1) ];
		else	// LOWER LEVELS SOMETIMES TAKE A WEAKER MOVE
		{
			// Only a single best column priced under a quarter of ai_max_kriterim (4 on easy, 6 on
			// medium, 24 on hard) can be swapped for a weaker move. Easy swaps when r is 0 or 1,
			// medium only when r is 0, hard never.
			if(price[index] < (ai_max_kriterim >> 2))
			{
					// ROLL FOR SOME RANDOMNESS
					int r				= Utils.randomInterval(0,2);
				
				if( (r != 2 && ai_div == DIV_EASY) || (r == 0 && ai_div == DIV_MEDIUM) )
				{
			
					// BEST PRICE BELOW THE TOP ONE
					int tmp		= 0;
					int best	= 0;
					int idx		= PRICE_BASE_M.length / 2;
					
					for(int i = 0; i < price.length; ++i)
					{
						tmp	= price[i];
						if(tmp < maxPrice && tmp > best)
						{
							best		= tmp;
							idx			= i; 
						}
					}

					if(price[idx] >= (price[index] >> 1))
						index			= idx;
				}
			}
		}
        		
		// CHECK IF PLAYER WIN NEXT MOVE
		if(price[index] < (ai_max_kriterim >> 1))
		{
			// Moves priced under half of ai_max_kriterim are checked for what the human could do
			// next: checkPlayerWin rates the cell just above the landing cell, which this stone
			// makes playable.
			final int rate	= checkPlayerWin(index,lastLine[index]-2);

			boolean bl		= false;
			if(rate >= AI_MAX_RATE)
			{
			    // A human four at once (rate 99 or more) marks the column -99, and another column
			    // is chosen if any price is -2 or higher; otherwise this column is still played.
			    price[index]= -Math.abs(AI_MAX_RATE);
				for(int j = 0; j < BOX_N_PILLAR; ++j)
					bl = bl|| price[j] >= -2;

				if(bl)
					index		= findOtherPos();
			}
			else
			{
			    // On medium and hard, a rate of 49 to 98 also marks the column AI_BIG_BAD and
			    // searches again while any column is priced above it.
			    if(ai_div != DIV_EASY)
    				if(rate >= 49)	// IF THERE IS BEGIN OF CONECT
    	            {
						price[index]= AI_BIG_BAD;
						for(int j = 0; j < BOX_N_PILLAR; ++j)
							bl = bl || price[j] > AI_BIG_BAD;
	                    
						if(bl)
							index		= findOtherPos();
    	            }
	        }

			// A rate below -24 comes from windows where the AI already holds three (-49 each) and
			// marks the column AI_LITLE_BAD. The lower bound leaves out the Integer.MIN_VALUE
			// returned when the column has no cell above the landing cell. bl keeps any true value
			// set above.
			if(rate < -24 && rate > -134217728)
			{
				price[index]= AI_LITLE_BAD;
				for(int j = 0; j < BOX_N_PILLAR; ++j)
					bl = bl||price[j] > AI_LITLE_BAD;

				if(bl)
					index		= findOtherPos();
			}
		}

        playedStonePos		= index;
        
   		playedStone.setPosX(box_left + playedStonePos * BOX_ONE_W);
		playedStone.setPosY(box_top - BOX_ONE_H + BOARD_UPPSIDE_YOFF);
		playedStone.setVisible(true);
		
		playedStone.startPath(0);
		stoneMoveFrame	= 1;
		gameStateCurrent= ST_AI_ANIM_FALL;
		
		Game.playEffekt(-1);	    
	}
	
	/**
	 * Repeats the choice over the current price array, which the caller has already lowered for
	 * rejected columns. It takes the highest price, breaking ties at random, then runs the same
	 * three threat checks. Here the limit is the full ai_max_kriterim, the checks do not depend on
	 * difficulty and are chained with else, and a rejection recurses.
	 */
	private int findOtherPos()
	{
		final int []bingo	= new int[price.length];
		int maxPrice		= Integer.MIN_VALUE;
		int countBig		= 0;
		boolean bl			= false;

		// PICK HIGHEST PRICE
		for(int i = 0; i < 8; ++i)
		{
		    int base		= price[i];

			if(base > maxPrice)
			{
				maxPrice 	= base;
				countBig	= 1;
				
				for(int j = 0; j < bingo.length; ++j)
				    bingo[j] = -1;
				    
				bingo[0] 	= i;
			}
			else if(base == maxPrice)
				bingo[countBig++] = i;
		}

		int index			= bingo[0];
		int cell			= -1;

		if(countBig > 1)
			index	= bingo[ Utils.randomInterval(0, countBig - 1) ];

		
		
		// CHECK IF PLAYER WIN NEXT MOVE
		if(price[index] < ai_max_kriterim)
		{
			final int rate	= checkPlayerWin(index,lastLine[index]-2);

			bl		= false;
			if(rate >= AI_MAX_RATE)
			{
			    price[index]= -Math.abs(AI_MAX_RATE);
				for(int j = 0; j < BOX_N_PILLAR; ++j)
					bl = bl|| price[j] >= -2;

				if(bl)
					index		= findOtherPos();
			}
			else if(rate >= 49)	// IF THERE IS BEGIN OF CONECT
			{
				price[index]= AI_BIG_BAD;
				for(int j = 0; j < BOX_N_PILLAR; ++j)
					bl = bl || price[j] > AI_BIG_BAD;
                
				if(bl)
					index		= findOtherPos();
			}
			else if(rate < -24 && rate > -134217728)
			{
				price[index]= AI_LITLE_BAD;
				for(int j = 0; j < BOX_N_PILLAR; ++j)
					bl = bl||price[j] > AI_LITLE_BAD;

				if(bl)
					index		= findOtherPos();
			}
		}
		
		return index;
	}

	/**
	 * Sums ratePlayerCell over every four-cell window through (posx, posy) that fits on the board:
	 * horizontal, both diagonals and vertical. tx runs from max(posx-3,0) while tx+3 stays below
	 * min(posx+4,8), so posx 1 gives windows starting at columns 0 and 1, and posx 3 gives four.
	 * _ln and ty are the rows at column tx on the falling and rising diagonals. A negative posy,
	 * meaning no cell above the landing cell, returns Integer.MIN_VALUE.
	 */
	private int checkPlayerWin(int posx, int posy)
	{
	    if(posy < 0)
	        return Integer.MIN_VALUE;

    	int rwn		= 0;
		int tx		= 0;
		int ty		= 0;
		int _ln		= 0;

		int last	= 0;

    	for(tx = posx-3 > 0 ? posx-3 : 0, last = posx+4 < 8 ? posx+4 : 8 , _ln = posy-3 + (3-(posx - tx)), ty = posy+3 - (3-(posx - tx));
    	    tx+3 < last; tx++)
    	{
        	rwn	+= ratePlayerCell(posy*8 + tx, 	posy*8 + tx+1, 		posy*8 + tx+2, 		posy*8 + tx+3);
    	    if(_ln > -1 && _ln+3 < 7)
            	rwn	+= ratePlayerCell(_ln*8 + tx, 	(_ln+1)*8 + tx+1, 	(_ln+2)*8 + tx+2, 	(_ln+3)*8 + tx+3);
        	_ln++;

    	    if(ty-3 > -1 && ty < 7)
        		rwn	+= ratePlayerCell(ty*8 + tx, 	(ty-1)*8 + tx+1, 	(ty-2)*8 + tx+2, 	(ty-3)*8 + tx+3);
        	ty--;
    	}

	    // Vertical windows start at rows from max(posy-3,0) and must end by row 6; posy 5 gives
	    // rows 2-5 and 3-6.
	    for(tx = posx, _ln = posy-3 > 0 ? posy-3 : 0, last = posy+4 < 7 ? posy+4 : 7; _ln+3 < last; ++_ln)
    	    rwn	+= ratePlayerCell(_ln*8 + tx, 	(_ln+1)*8 + tx, 	(_ln+2)*8 + tx, 	(_ln+3)*8 + tx);
    	    
		return rwn;
	}

	/**
	 * With cell values 0, 1 and -2, each sum has one mix. -6 is three human stones and a blank
	 * (198), -4 is two human stones and two blanks (13), and 3 is three AI stones and a blank
	 * (-49); any other sum scores 0.
	 */
	private int ratePlayerCell(int i0, int i1, int i2, int i3)
	{
	    int rate    = 0;
	    final int n = stones[i0] + stones[i1] + stones[i2] + stones[i3];
	    
	    // THREE PLAYER STONES
	    if(n == 3*PLAYER_C_ONE)
	        rate    = 198;
	    
	    // TWO PLAYER STONES
	    else if(n == 2*PLAYER_C_ONE)
            rate    = 13;
	    else if(n == 3*PLAYER_C_AI1)
            rate    = -49;

	    return rate;
	}
	
	
	/**
	 * Uses the same window walk as checkPlayerWin, but scores each window with rateCell from the
	 * view of colorChain on the candidate column's landing cell.
	 */
	private int priceCell(int posx, int posy, int colorChain)
	{
	    if(posy < 0)
	        return Integer.MIN_VALUE;

    	int rwn		= 0;
		int tx		= 0;
		int ty		= 0;
		int _ln		= 0;

		int last	= 0;

    	for(tx = posx-3 > 0 ? posx-3 : 0, last = posx+4 < 8 ? posx+4 : 8 , _ln = posy-3 + (3-(posx - tx)), ty = posy+3 - (3-(posx - tx));
    	    tx+3 < last; tx++)
    	{
        	rwn	+= rateCell(posy*8 + tx, 	posy*8 + tx+1, 		posy*8 + tx+2, 		posy*8 + tx+3, 		colorChain);
    	    if(_ln > -1 && _ln+3 < 7)
            	rwn	+= rateCell(_ln*8 + tx, 	(_ln+1)*8 + tx+1, 	(_ln+2)*8 + tx+2, 	(_ln+3)*8 + tx+3, 	colorChain);
        	_ln++;

    	    if(ty-3 > -1 && ty < 7)
        		rwn	+= rateCell(ty*8 + tx, 	(ty-1)*8 + tx+1, 	(ty-2)*8 + tx+2, 	(ty-3)*8 + tx+3, 	colorChain);
        	ty--;
    	}

	    for(tx = posx, _ln = posy-3 > 0 ? posy-3 : 0, last = posy+4 < 7 ? posy+4 : 7; _ln+3 < last; ++_ln)
    	    rwn	+= rateCell(_ln*8 + tx, 	(_ln+1)*8 + tx, 	(_ln+2)*8 + tx, 	(_ln+3)*8 + tx, 	colorChain);
		return rwn;
	}

	/**
	 * A sum of 3*colorChain (three AI stones and a blank) scores 198, and -6 (three human stones
	 * and a blank) scores 49. A sum of -2 (one human stone and three blanks, or two of each color)
	 * scores 2 plus half of each cell's rateBoard hint. A sum of -4 (two human stones and two
	 * blanks) scores 8 plus the full hints. Any other positive sum scores its own value.
	 */
	private int rateCell(int i0, int i1, int i2, int i3, int colorChain)
	{
        int rate    = 0;
	    // Example: a -4 window whose two blanks are both landing cells scores 8+3+3 = 14. With -2,
	    // the arithmetic shift turns a hint of 3 into 1 and a hint of -1 into -1.
	    final int n = stones[i0] + stones[i1] + stones[i2] + stones[i3];

	    if(n == 3*colorChain*RANK_BY_ONE)
	    {
	        rate    = 198;
	    }
	    else if(n == 3*PLAYER_C_ONE)
	    {
	        rate    = 49;
	    }
	    else
	    {
	        // BLOKIRANJE
	        if(n == -2*RANK_BY_ONE)
	            rate    = -1*n + (rateBoard[i0] >> 1) + (rateBoard[i1] >> 1) + (rateBoard[i2] >> 1) + (rateBoard[i3] >> 1);
	        else if(n == 2*PLAYER_C_ONE)
	            rate    = -2*n + rateBoard[i0] + rateBoard[i1] + rateBoard[i2] + rateBoard[i3];
	        else if(n > 0)
	            rate    = n;
	        else
	            rate    = 0;
	    }
	    
	    return rate;
	}

	/**
	 * Scans every horizontal, vertical and diagonal window on the whole board for four of
	 * playerColor and lets checkForRolling mark each one. If any line was found, it updates the
	 * rank fields of the seat that owns the color.
	 */
	private boolean checkRolling(int playerColor)
	{
        boolean bl          = false;

		connectLinesMultipier= 0;
		stoneToFallCombo	= 1;
		                                        
		for(int x = 0; x < BOX_N_PILLAR-3; ++x)
		{			
			for(int y = 0; y < BOX_N_LINE; ++y)
                bl |= checkForRolling(x + y*BOX_N_PILLAR, 
                		x+1 + y*BOX_N_PILLAR, 
                		x+2 + y*BOX_N_PILLAR, 
                		x+3 + y*BOX_N_PILLAR, 
				playerColor );
		}
		
		for(int x = 0; x < BOX_N_PILLAR; ++x)
		{			
			for(int y = 0; y < BOX_N_LINE-3; ++y)
                bl |= checkForRolling(x + y*BOX_N_PILLAR, 
                		x + (y+1)*BOX_N_PILLAR, 
                		x + (y+2)*BOX_N_PILLAR,
                		x + (y+3)*BOX_N_PILLAR,
                		playerColor );
		}
		
		
		for(int x = 0; x < BOX_N_PILLAR-3; ++x)
		{
			// The two diagonals are joined with the non-short-circuit |, and bl uses |=, so the
			// second diagonal is still checked and marked when the first one matches.
			for(int y = 0; y < BOX_N_LINE-3; ++y)
				bl |= checkForRolling(x+ y*BOX_N_PILLAR, 
					x+1 + (y+1)*BOX_N_PILLAR, 
					x+2 + (y+2)*BOX_N_PILLAR, 
					x+3 + (y+3)*BOX_N_PILLAR,
					playerColor )
					|
						checkForRolling(x + (y+3)*BOX_N_PILLAR, 
					x+1 +(y+2)*BOX_N_PILLAR, 
					x+2 +(y+1)*BOX_N_PILLAR, 
					x+3 +(y)*BOX_N_PILLAR,
					playerColor );
		}

        if(connectLinesMultipier > 0)
        {
            // PLUS POINTS
            int rv  = 0;
            for(int i = 0; i < connectLinesMultipier; ++i)
                rv      += (i+1)*10;
            
            if(player_color[0] == playerColor)
            {
                p1_rank     += p1_rplus;
                p1_rplus    = connectLinesMultipier;
                p1_combo    += connectLinesMultipier-1;
            }
            else
            {
                p2_rank     += p2_rplus;
                p2_rplus    = connectLinesMultipier;
                p2_combo    += connectLinesMultipier-1;
            }
        }
		
		return bl;
    }

	/**
	 * For a complete line, marks its four cells in stonesInFall with the seat's killed marker and
	 * ORs the current line bit into stonesToFall, then doubles the bit; e.g. the third line found
	 * uses bit 4. Cells shared by two lines carry both bits.
	 */
	private boolean checkForRolling(int i0, int i1, int i2, int i3, int playerColor)
	{
	    if((stones[i0] + stones[i1] + stones[i2] + stones[i3]) == CONNECT*playerColor)
	    {
	    	final int mark			= playerColor == player_color[0] ? D_KILLED_STONE_ONE : D_KILLED_STONE_TWO;
	        connectLinesMultipier++;
	        
	        // MARK IT
	        stonesInFall[i0]        = mark;
	        stonesInFall[i1]		= mark;
	        stonesInFall[i2]		= mark;
	        stonesInFall[i3]        = mark;

            // ROLLING SEQ
            stonesToFall[i0]        |= stoneToFallCombo;
            stonesToFall[i1]		|= stoneToFallCombo;
            stonesToFall[i2]		|= stoneToFallCombo;
            stonesToFall[i3]        |= stoneToFallCombo;

            stoneToFallCombo        <<= 1;
            
            return true;
	    }
	    else
            return false;
	}

	
	/**
	 * Tests every four-cell window through the stone just placed, with the same walk as priceCell.
	 * rwn ORs the results; each result is 0 or playerColor, and playerColor OR itself is itself,
	 * so rwn equals playerColor if any window is complete.
	 */
	private int checkWin(int posx, int posy, int playerColor)
	{
    	int rwn		= 0;
		int tx		= 0;
		int ty		= 0;
		int _ln		= 0;

		int last	= 0;

    	for(tx = posx-3 > 0 ? posx-3 : 0, last = posx+4 < 8 ? posx+4 : 8 , _ln = posy-3 + (3-(posx - tx)), ty = posy+3 - (3-(posx - tx));
    	    tx+3 < last; tx++)
    	{
        	rwn	|= checkFourWIN(posy*8 + tx, 	posy*8 + tx+1, 		posy*8 + tx+2, 		posy*8 + tx+3, 		playerColor);
    	    if(_ln > -1 && _ln+3 < 7)
            	rwn	|= checkFourWIN(_ln*8 + tx, 	(_ln+1)*8 + tx+1, 	(_ln+2)*8 + tx+2, 	(_ln+3)*8 + tx+3, 	playerColor);
        	_ln++;

    	    if(ty-3 > -1 && ty < 7)
        		rwn	|= checkFourWIN(ty*8 + tx, 	(ty-1)*8 + tx+1, 	(ty-2)*8 + tx+2, 	(ty-3)*8 + tx+3, 	playerColor);
        	ty--;
    	}

	    // Vertical windows pass their cells bottom-first, so winer slot 0 goes on the lowest
	    // stone.
	    for(tx = posx, _ln = posy-3 > 0 ? posy-3 : 0, last = posy+4 < 7 ? posy+4 : 7; _ln+3 < last; ++_ln)
    	    rwn	|= checkFourWIN((_ln+3)*8 + tx, 	(_ln+2)*8 + tx, 	(_ln+1)*8 + tx, 	(_ln+0)*8 + tx, 	playerColor);
    	    
    	    
		if(rwn == playerColor)
			return playerColor;
		else
			return 0;
	}

	/**
	 * For a complete line, points winer slots 0-3 at the mover's sprite set (4-7 or 8-11), starts
	 * their animation and places them on the four cells in argument order. When several windows
	 * match, the last one checked owns the slots.
	 */
	private int checkFourWIN(int i0, int i1, int i2, int i3, int playerColor)
	{
	    if((stones[i0] + stones[i1] + stones[i2] + stones[i3]) == CONNECT*playerColor)
	    {
		    // PLAY WIN ANIMATIONS
			int startID	= playerColor == player_color[0] ? 4 : 8;
	        // PUSH WINERS
	        for(int i = 0; i < 4; ++i)
	        {
	            winer[i]	= winer[startID+i];
                winer[i].startPath(2);
                winer[i].setVisible(true);
                winer[i].update();
	        }
	        
			final int y0	= i0/BOX_N_PILLAR;
			final int x0	= i0 - y0*BOX_N_PILLAR;
			
			final int y1	= i1/BOX_N_PILLAR;
			final int x1	= i1 - y1*BOX_N_PILLAR;
			
			final int y2	= i2/BOX_N_PILLAR;
			final int x2	= i2 - y2*BOX_N_PILLAR;
			
			final int y3	= i3/BOX_N_PILLAR;
			final int x3	= i3 - y3*BOX_N_PILLAR;
			
	        // WIN STONES POSITIONING
	        winer[0].setPosX(box_left + x0*BOX_ONE_W);
			winer[0].setPosY(box_top + y0*BOX_ONE_H);
			
	        winer[1].setPosX(box_left + x1*BOX_ONE_W);
			winer[1].setPosY(box_top + y1*BOX_ONE_H);
			
	        winer[2].setPosX(box_left + x2*BOX_ONE_W);
			winer[2].setPosY(box_top + y2*BOX_ONE_H);
			
	        winer[3].setPosX(box_left + x3*BOX_ONE_W);
			winer[3].setPosY(box_top + y3*BOX_ONE_H);

	        return playerColor;
	    }
	    else
            return 0;
	}



	/**
	 * Clears to black and draws the background, then draws by state. States that end with return
	 * draw their own finishing layers; the rest fall through to the board front, UI and box
	 * numbers at the bottom. State 102 draws only the rolling board and UI, and state 101 only the
	 * continue prompt.
	 */
	public void paint()
	{
		BoardGame.g.setClip(0, 0, width, height);
		BoardGame.g.setColor(0);
		BoardGame.g.fillRect(0, 0, width, height);
		// BG PAINT
		paintBG();
		
		
		switch(gameStateCurrent)
		{
		case 102:
		    Game.paintRolledImg(6, board_x, board_y, stoneMoveFrame >> 0, 8, 4);
		    paintUI();
			return;

		case 101:
			paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
			return;
				
			case 103:
				      	paintPlayfield();
					   paintStones();
					   paintDeluxElements();
					   
					   if(winer[0] != null)
					   {
					   	for(int i = 0; i < 4; ++i)
					   	{
					   		winer[i].paint(0, 0);
					   	}
					   }
					   
					paintUI();
					paintBoxNums();
				paintTutMsg();
				return;

            case 105:
            case 108:
				      	paintPlayfield();
					   paintStones();
					   paintDeluxElements();
				
					playedStone.paint(0, 0);
				break;
            
			case 94:
				      	paintPlayfield();
					   paintStones();
					   paintDeluxElements();
				      	
					// Outlines a 16-pixel square at the cell chosen by tutorial event 111, read
					// from pu_pos_x and pu_pos_y.
					int px		= box_left - 12 + pu_pos_x*BOX_ONE_W + 4;
					int py		= box_top - 12 + pu_pos_y*BOX_ONE_H + 4;

					BoardGame.g.setColor(0xffff00);

					BoardGame.g.drawRect(px, py, 15, 15);
				break;
                
                // ACTUAL GAME
			case 1:
			case 2:
			case 3:
			case ST_ANIM_MOVE_L:
			case ST_ANIM_MOVE_R:
			case ST_AI_ANIM_FALL:
			case ST_ANIM_FALL:
			case ST_ANIM_FALLEND:
                	paintPlayfield();
	            	paintStones();
	            	paintDeluxElements();
                
	            	playedStone.paint(0, 0);		   
				break;
			
            case 92:
                	paintPlayfield();
	            	paintStones();
	            	paintDeluxElements();

	            	playedStone.paint(0, 0);

                    paintBoardFront();
                    paintUI();
                    paintBoxNums();
                    paintCheatMenu();
                return;
				
			case ST_DEADLOCK:
			case 107:
            case 127:
                	paintPlayfield();
	            	paintStones();
	            	paintDeluxElements();
	            	
			           if(winer[0] != null)
			           {
			           	for(int i = 0; i < 4; ++i)
			           	{
			           		winer[i].paint(0, 0);
			           	}
			           }
					paintBoardFront();
					paintUI();
					paintBoxNums();
					
					paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
				return;

			case 106:
			case 109:
                	paintPlayfield();
	            	paintStones();
	            	paintDeluxElements();

			           if(winer[0] != null)
			           {
			           	for(int i = 0; i < 4; ++i)
			           	{
			           		winer[i].paint(0, 0);
			           		// In states 106 and 109 the winning stones are also updated here,
			           		// since doLogic does not update them in those states.
			           		winer[i].update();
			           	}
			           }
					paintBoardFront();
					paintUI();
					paintBoxNums();
					
					paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
				return;

			case 126:
                	paintPlayfield();
	            	paintStones();
	            	paintDeluxElements();

			           if(winer[0] != null)
			           {
			           	for(int i = 0; i < 4; ++i)
			           	{
			           		winer[i].paint(0, 0);
			           	}
			           }
				break;
		default: 
			break;
		}
		paintBoardFront();
		paintUI();
		paintBoxNums();
	}
	
	public void paintBoxNums()
	{
	}
	/**
	 * Draws board image 6 clipped to the desk size, with images 17 and 16 placed against its right
	 * and bottom edges.
	 */
	private void paintPlayfield()
	{
        g.setClip(0, 0, GameCommon.deskW, GameCommon.deskH);
		BoardGame.g.drawImage(GMain.imageCache[6], board_x, board_y, 20);

        final int boardW = GMain.getImageWidth(6);
        final int boardH = GMain.getImageHeight(6);
        BoardGame.g.drawImage(GMain.imageCache[17], board_x + boardW, board_y, 20);
        BoardGame.g.drawImage(GMain.imageCache[16],board_x, board_y + boardH, 20);
	}

	/**
	 * The board front, image 7, is drawn after the stones and sprites with the clip reset to the
	 * whole canvas, so it sits over them.
	 */
	private void paintBoardFront()
	{
		BoardGame.g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		BoardGame.g.drawImage(GMain.imageCache[7], board_x, board_y, 20);
	}

	/**
	 * Draws each non-empty cell at its grid position. Cells equal to the first seat's color use
	 * player_one_table, and every other non-zero value uses player_two_table. The tutorial
	 * underlight spans 8 rows starting one row above the grid, which includes the aiming row.
	 */
	private void paintStones()
	{
	    final int PONE	= player_color[0];
	    
		if(tutEventArr != null)
			paintTutUnderLight(box_left, box_top-BOX_ONE_H, BOX_N_PILLAR, 8, BOX_ONE_W, BOX_ONE_H);
	    
		for(int idx = 0; idx < stones.length; ++idx)
		{
		    final int a = stones[idx];
            
            if(a == 0)
                continue;
                
			final int y	= idx/BOX_N_PILLAR;
			final int x	= box_left + (idx - y*BOX_N_PILLAR) * BOX_ONE_W;
			final int yy= box_top + y * BOX_ONE_H;

			if(a == PONE)
    			player_one_table.paint(x, yy);
			else
    			player_two_table.paint(x, yy);
		}
	}

	
	public void paintUI()
	{
	    paintUIb(gameStateIndex);
	}

	/**
	 * After the base class cleanup, releases the board sprites, the winning-stone sprites and both
	 * seat stones, then drops the board arrays.
	 */
	public void clean()
	{
		super.clean();

		// clean up
		player_one_table.clean();
		player_two_table.clean();

		player_one_table = null;
		player_two_table = null;

		// clean up
		if(winer != null)
		{
			for(int i = 0; i < winer.length; ++i)
			{
				if(winer[i] != null)
					winer[i].clean();

				winer[i] = null;
			}
		}
		winer = null;	

		player_one.clean();
		player_two.clean();

		player_one = null;
		player_two = null;

		playedStone	= null;
		stones		= null;
		lastLine	= null;
		stonesInFall= null;
		stonesToFall= null;
	}
}
