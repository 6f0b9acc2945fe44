/**
 * Runs an eight-by-eight Reversi match on top of BoardGame. load reads a tagged configuration
 * stream, initGame builds the players, the board mirror, the AI and an effect pool, and reset lays
 * out the starting stones. keyPress moves a wrapping cursor or places a stone, while doLogic
 * advances a frame-counted state machine through the put-down, two half-flip animations and
 * okAndGoNext/goNext, which count stones, update scores, detect an ended or blocked game and hand
 * the turn over. The stones array is the shared board: canOccupateThis marks flips in
 * turnOffEfketsIndex, animRevers writes them back negated and okAndGoNext restores their signs.
 * The OthelloBoard mirror is kept in step for legality checks, and paint draws according to the
 * current state.
 */
public class Reversi
    extends BoardGame {

/**
 * Board width in columns; a cell index is row*BOX_N_PILLAR+column, and doLogic also splits indexes
 * with <<3, which matches only while this stays 8.
 */
public static final int BOX_N_PILLAR               = 8;
public static final int BOX_N_LINE                 = 8;

// player colors
public static final int PLAYER_C_NOT               = 0;
public static final int PLAYER_C_ONE               = 1;
public static final int PLAYER_C_AI1               = 3;

/**
 * Stone value written into stones for turn slot 0 and slot 1, filled in initGame from gameStates;
 * slot 0's value is what reset, goNext and paintStones treat as the first player's colour.
 */
private byte[] player_color;

public static final int UI_MAX_RATE  = 99999;

/**
 * Cell size in pixels; cell (col,row) is drawn at box_left+col*BOX_ONE_W, box_top+row*BOX_ONE_H.
 */
public static final int BOX_ONE_W                  = 24;
public static final int BOX_ONE_H                  = 24;
public static final int STONE_WH                   = 16;

// XML
private boolean bStonesFromXML=false;
/**
 * Starting layout read under tag 2 and copied cell by cell into stones by reset, which reads
 * stones.length entries, so it must hold at least 64 bytes.
 */
private byte[] stonesXml;
private boolean bFirstPlayerXML=false;
/**
 * Compared with gameStates[0] in reset to pick which slot moves first.
 */
private byte firstPlayerXml;

//   game states
public static final int ST_ANIM_MOVE               = 6;
/**
 * The flip animation runs in two halves; animRevers picks the P1 pair when the mover's colour
 * equals player_color[0], otherwise the P2 pair, which shows the effect halves in the opposite
 * order.
 */
public static final int ST_ANIM_TURN_P1_1          = 7;
public static final int ST_ANIM_TURN_P1_2          = 8;
public static final int ST_ANIM_TURN_P2_1          = 9;
public static final int ST_ANIM_TURN_P2_2          = 10;

public static final int ST_ANIM_PUTDOWN            = 16;
/**
 * Entered when the side to move has no legal move; the key press passes the turn, and if the other
 * side cannot move either the game ends.
 */
public static final int ST_DEADLOCK                = 17;

public static final int ST_DELUX_PUTBOMB           = 20;
public static final int ST_BOMBPUTEFEKT            = 21;


// PLAY AREA

private final int box_top;
private final int box_left;
private int box_cursor = -1;
/**
 * 64 cells: 0 empty, otherwise a player colour; values are negative only between animRevers and
 * okAndGoNext, while flipped stones are being animated.
 */
private byte[] stones;
/**
 * Nonzero entries mark cells that the current move flips, holding the mover's colour; animRevers
 * consumes and clears them.
 */
private byte[] turnOffEfketsIndex; //8x8 for turn off EFKESTS
/**
 * Eight (dx,dy) pairs read two at a time, covering every neighbour direction.
 */
public static final int[] DIRECTION ={ -1,-1,
                                        0,-1,
                                        1,-1,
                                       -1, 0,
                                        1, 0,
                                       -1, 1,
                                        0, 1,
                                        1, 1
                                      };

/**
 * Cursor and placing stone; it refers to player_one or player_two, swapped by goNext, so its paths
 * act on that shared entity.
 */
private Entity     playedStone;
// stones anims
public static final int STONE_MOVEFRAME_P_ONE_BOX  = 4;
/**
 * Frame counter shared by every timed state; each state change that starts a timed phase sets it
 * to 0.
 */
private       int   stoneAnimFrame;
public static final int STONE_PUTDOWN_FRAMES       = 3;
public static final int STONE_KILL_FRAMES          = 6+3;
/**
 * Frames per flip half and also the AI's delay before it moves.
 */
public static final int STONE_TURNFRAME_P_HALFANIM = 3;

// EFEKTS
private int       efektsBufOff;
/**
 * 64 prebuilt effect entities: the lower 32 built from player_one, the upper 32 from player_two.
 */
private Entity[]  efekts;


/**
 * Cursor cell column and row, 0..7.
 */
private int playedStoneX;
private int playedStoneY;


/**
 * Stone counts for player_color[0] and player_color[1]; recomputed in reset, goNext and tutorial
 * step 109.
 */
private int    p1_stones_ob;
private int    p2_stones_ob;

/**
 * Mirror of stones used for canMove and doMove; reset and tutorial step 109 copy into it,
 * okAndGoNext replays each move on it.
 */
private OthelloBoard           board;

/**
 * AI move source, built with the human-side colour first.
 */
private OthelloAI_New         othello;



/**
 * Eight groups of cell indexes built by createPowerupDefarea.
 */
private byte[][] POWERUP_DEFAREA;
public static final byte []DEFAREA_LO=                                         {2,5,
                                              10,11,12,13, 16,17,18,19,
                                              20,21,22,23, 25,26,29,30,
                                              33,34,37,38, 40,41,42,43,
                                              44,45,46,47, 50,51,52,53,
                                              58,61};



/**
 * Centres the 192-pixel grid and adds a 12-pixel margin; with a width of 240,
 * box_left=((240-192)>>1)+12=36, and box_top also moves up by half of Main.SOFT_LIST_H.
 */
public Reversi(int w,int h,Game g) {
        super(w,h,g,0);
        instance=this;
        box_top=((height-(BOX_N_LINE*BOX_ONE_H))>>1)+12-(Main.SOFT_LIST_H>>1);
        box_left=((width-(BOX_N_PILLAR*BOX_ONE_W))>>1)+12;
        createPowerupDefarea();
    }


/**
 * Fills the eight groups; each entry is a cell index row*8+column.
 */
public void createPowerupDefarea(){

	POWERUP_DEFAREA=new byte[8][];

	POWERUP_DEFAREA[0]=new byte[]{1,8,9};

	POWERUP_DEFAREA[1]=new byte[]{3,4};

	POWERUP_DEFAREA[2]=new byte[]{6,14,15};

	POWERUP_DEFAREA[3]=new byte[]{24,32};

	POWERUP_DEFAREA[4]=new byte[]{31,39};

	POWERUP_DEFAREA[5]=new byte[]{48,49,57};

	POWERUP_DEFAREA[6]=new byte[]{59,60};

	POWERUP_DEFAREA[7]=new byte[]{54,55,62};


}



/**
 * Parallel to aiBombPrice: both hold 20 entries, and entry n of one belongs to entry n of the
 * other.
 */
public static final byte[] aiBombPlace = new byte[]{   0,2,3,4,
                                                       5,7,16,23,
                                                      24,31,32,39, 
                                                      40,47,56,58,
                                                      59,60,61,63};

public static final byte[] aiBombPrice = new byte[]{  10,4,6,6,
                                                       4,10,4,4,
                                                       6,6,6,6,
                                                       4,4,10,4,
                                                       6,6,4,10};




//BASE CONTROLLERS                                                      
public void load(PlatformResource r){
    // The stream is read in a fixed order: two player-type bytes, a record count, that many tagged
    // records, then the effect, deluxe and tutorial sections; r is closed before defaults and
    // initGame run, and bLoading stays true throughout.
    bLoading=true;
	// predefined defaults
	board_x_off=board_y_off=0;
    // Player type per turn slot; initGame maps 1 to the human colour and 2, 3 and 4 to the AI
    // colour.
    gameStates=new byte[2];// DO NOT CONFUSE WITH GAME PLAYER TYPE

	gameStates[0]=r.readByte();
	gameStates[1]=r.readByte();


    // A zero in either byte keeps Game.PLAYERS; otherwise the pair is pushed into Game.
    if(gameStates[0]==0 || gameStates[1]==0)
		gameStates=Game.PLAYERS;
	else
	Game.setPlayers(gameStates[0],gameStates[1]);
	
	// Count of tagged records, not bytes.
	short len=r.readShort();
	setDiff(Main.getCurrentProfileDifficulty());

	byte stoneTypeP1=-1;
	byte stoneTypeP2=-1;
	boolean boolRunGameForFree=false;
	boolean boolForceGamePlay=false;
	// Per-level optional values are cleared first so that a level without a tag does not inherit
	// the previous level's value.
	scriptMoves=null;
	initMovesLeft=-1;
	tutorialPointer=-1;
	tmpSprite1ID=-1;
	tmpSprite2ID=-1;
	gameEndMsg=null;
	puzzleWinScore=-1;
	
	// A tag outside 1..16 reads only its tag byte, so every record in the stream must use one of
	// these tags or the reads after it go out of step.
	for(int i=0;i<len;i++){
		byte tag=r.readByte();
		switch(tag){
			case 1: 
				byte diff=r.readByte();
				// Difficulty 3 stands for the campaign level's difficulty.
				if(diff==3)
					diff=(byte)Main.getCampaignLevelDifficulty();
				setDiff(diff);		
			break;
			case 2: // hard defined stones configuration
				// Length-prefixed byte block; a zero length gives an empty layout, which reset
				// cannot copy from.
				short stonesXMLlen=r.readShort();
				stonesXml=new byte[stonesXMLlen];
				
				for(int j=0;j<stonesXml.length;j++){
					stonesXml[j]=r.readByte();
				}	
				bStonesFromXML=true;
			break;
			case 3:
				firstPlayerXml=r.readByte();
				bFirstPlayerXML=true;
			break;
			case 4: 
				board_x_off=r.readByte();
			break;
			case 5: 
				board_y_off=r.readByte();
			break;

			case 6:
				stoneTypeP1=r.readByte();
			break;
			case 7:
				stoneTypeP2=r.readByte();
			break;
			case 8:
				// Only a payload byte of 1 gives true.
				boolRunGameForFree=(r.readByte()==1)?true:false;
			break;
			case 9:
				boolForceGamePlay=(r.readByte()==1)?true:false;
			break;
			case 10:// GAMEMSG
				short gmsgLen=r.readShort();
				gameMsg=new byte[gmsgLen];
				for(int j=0;j<gameMsg.length;j++){
					gameMsg[j]=r.readByte();
				}
			break;
			case 11: //number of moves
				initMovesLeft=r.readByte();
			break;
			case 12:// script for tutorial
				short scrlen=r.readShort();
				scriptMoves=new byte[scrlen];
				for(int j=0;j<scriptMoves.length;j++){
					scriptMoves[j]=r.readByte();
				}
					
				// A non-empty script arms the pointer at its first move; doLogic and okAndGoNext
				// treat a negative pointer as no script.
				if(scriptMoves.length>0)
					scriptMovesPointer=0;
				
			break;
	
			case 13:// custom sprite id
					tmpSprite1ID=r.readByte();
			break;
			case 14:// custom sprite id
					tmpSprite2ID=r.readByte();
			break;

			case 15:// for puzzle
				short emlen=r.readShort();
				gameEndMsg=new byte[emlen];
				for(int j=0;j<gameEndMsg.length;j++){
					gameEndMsg[j]=r.readByte();
				}
			break;	
			case 16:// for puzzle
				// Score the human side must reach in goNext to win early; -1 disables the check.
				puzzleWinScore=r.readShort();
			break;		
		}
	}
	
    // A negative stone type means the profile's stone is used.
    if(stoneTypeP1>=0){
		player_one=new Entity(stoneTypeP1);
	}
	else
		player_one=new Entity(Main.getCurrentProfileStone(0));
            
    if(stoneTypeP2>=0){
		player_two=new Entity(stoneTypeP2);
	}
	else
		player_two=new Entity(Main.getCurrentProfileStone(1));
            
    player_two.setColorVariant(1);
            
	
	// These sections read from the same stream after the tagged records, so their order must match
	// the data.
	loadEfekts(r);
	loadDeluxeElements(r);
	loadTutorial(r);
	r.close();
	loadDeafults(boolRunGameForFree,boolForceGamePlay);
	initGame();
	bLoading =false; 
    }


public void setDiff(int n){
	// On the call made early in load, othello is still null; initGame applies ai_difficulty to the
	// new AI itself.
	super.setDiff(n);
	
	//propagate difficulty
	if(othello!=null){
		othello.setDifficulty(ai_difficulty);
	}	
}


public void initGame(){

	// Maps each slot's player type to a colour and name; type 3 also clears the name, and a type
	// outside 1..4 leaves the colour 0.
	player_color=new byte[2];
	String pOne="p one";
	String pTwo="p two"; 
	
	int iPOne=-1;
	int iPTwo=-1;
	
	switch(gameStates[0]){
		case 1:
			player_color[0]=PLAYER_C_ONE;
			pOne=Main.getCurrentProfileName();
			if(pOne==null)
				pOne="p one";
			break;
		case 2:
			player_color[0]=PLAYER_C_AI1;
			break;
		case 3:
			player_color[0]=PLAYER_C_AI1;
			pOne=null;
			break;
		case 4:
			player_color[0]=PLAYER_C_AI1;
			break;
	}
	switch(gameStates[1]){
		case 1:
			player_color[1]=PLAYER_C_ONE;
			pTwo=Main.getCurrentProfileName(); 
			if(pTwo==null)
				pTwo="p two";
			break;
		case 2:
			player_color[1]=PLAYER_C_AI1;
			break;
		case 3:
			player_color[1]=PLAYER_C_AI1;
			pTwo=null;
			break;
		case 4:
			player_color[1]=PLAYER_C_AI1;
			break;
	}
   
    // iPOne and iPTwo stay -1 here.
    initInternal(iPOne,iPTwo);
    setName(pOne,pTwo,iPOne,iPTwo);
    player_one_table=new Entity(player_one,0);
    player_two_table=new Entity(player_two,0);
    

    // Effect pool used by revers; every entity starts hidden and is shown only while queued.
    efekts=new Entity[64];


	//fill stones buffer
    for(int i=0;i<efekts.length>>1;i++){
		efekts[i]=new Entity(player_one,3);
		efekts[i].setVisible(false);
		}
	for(int i=efekts.length>>1;i<efekts.length;i++){
		efekts[i]=new Entity(player_two,4);
		efekts[i].setVisible(false);
		}
	efektsBufOff=0;
    stones=new byte[BOX_N_PILLAR*BOX_N_LINE];
    // Three snapshots form a ring indexed by backupLast; goNext fills the next one at the start of
    // each state-1 turn.
    backup=new int[3][BOX_N_PILLAR*BOX_N_LINE];
    backupLast=0;
    
    turnOffEfketsIndex=new byte[stones.length];
    board=new OthelloBoard(2,player_color[0],player_color[1]);
    // When slot 0 is human its colour goes first; otherwise slot 1's colour goes first.
    if(player_color[0]==PLAYER_C_ONE)
    	othello=new OthelloAI_New(player_color[0],player_color[1]);
	else
    	othello=new OthelloAI_New(player_color[1],player_color[0]);

 	othello.setDifficulty(ai_difficulty);

	int triW=GMain.getImageWidth(6);
	int triH=GMain.getImageHeight(6);
	
    // Centres image 6 on the grid: with triW=216, (216-192)>>1=12, so
    // board_x=box_left-24+board_x_off; the height uses the same 192 pixels because the grid is
    // square.
    board_x=box_left-12-(((triW-(BOX_N_PILLAR*BOX_ONE_W))>>1))+board_x_off;
    board_y=box_top-12-(((triH-(BOX_N_PILLAR*BOX_ONE_W))>>1))+board_y_off;
    GMain.getImageWidth(9);
	int frameH=GMain.getImageHeight(9);
	
	// A tenth of image 14's width, used as the x offset for the stone counters in paintUI.
	ui_bignum_xoff=GMain.getImageWidth(14)/10;
    ui_bignum_yoff=GMain.getImageHeight(14);

    // Image 9's height centred on the screen gives the upper and lower UI bands.
    ui_top_c=(height>>1)-(frameH>>1);
    ui_down_c=(height>>1)+(frameH>>1);

   
    // The left UI column sits halfway into the margin left of the board, and the right column
    // mirrors it.
    ui_lft=board_x>>1;
    ui_rght=width-ui_lft;


    initCheatList();
    // reset sets state 102, so state 101 must be assigned after it for the game to wait for a key
    // before the intro.
    reset();
    gameStateCurrent=101;
        
}



public void reset(){
	super.reset();
	// With a configured layout, cells equal to player_color[0] count for player one and any other
	// nonzero cell counts for player two.
	if(bStonesFromXML){
		p1_stones_ob=0;
		p2_stones_ob=0;
    	byte blackPlayerColor=player_color[0];

		for (int i=0;i<stones.length; i++){
			stones[i] = stonesXml[i];
			if (stones[i] !=0) {
                           if (stones[i]==blackPlayerColor)
                               p1_stones_ob++;
                           else
                               p2_stones_ob++;
            }
		}
	}
	else{
		for (int i=0;i<stones.length; i++) 
                   stones[i]=0; 
            
		// Standard diagonal start: cells 27 and 36 get slot 0's colour, cells 28 and 35 slot 1's.
		stones[3*BOX_N_PILLAR+3]=player_color[0];
		stones[3*BOX_N_PILLAR+4]=player_color[1];
		stones[4*BOX_N_PILLAR+3]=player_color[1];
		stones[4*BOX_N_PILLAR+4]=player_color[0];
	
		p1_stones_ob=2;
		p2_stones_ob=2;	
	}


	for (int i=0;i<turnOffEfketsIndex.length; i++) 
        turnOffEfketsIndex[i]=0; 

	// Example: with gameStates {1,2} and firstPlayerXml 2, slot 1 moves first.
	if(bFirstPlayerXML){
		if(firstPlayerXml==gameStates[0])
			gameStateIndex=0;
		else
			gameStateIndex=1;
	}
	else
	gameStateIndex=0;
	
    // The cursor starts as player_one's entity at cell (3,3) even if slot 1 moves first;
    // changeSides then presents the side that is to move.
    playedStone=player_one;
    playedStone.setVisible(true);
    playedStone.startPath(6);
	playedStone.update();
    playedStoneX=3;
    playedStoneY=3;
    setStonePos(playedStoneX,playedStoneY);
    // The mirror must match stones before any legality check runs.
    board.copyFrom(stones);

	arangeDeluxeElements();

	changeSides(gameStateIndex);
	

    stoneAnimFrame=0;
    gameStateCurrent=102;
    
}

private void arangeDeluxeElements(){


}

public boolean keyPress(int KS){
	// The base class gets the key first; when it consumes the key nothing else happens here.
	boolean r=super.keyPress(KS);
    if(r)
        return true;
    switch(gameStateCurrent){
		// In state 101, bit 2 ends the wait and starts the intro.
		case 101:if((KS & 2)!=0){
				stoneAnimFrame=0;
				stopBgEfekts();
				gameStateCurrent=102;
			} 
		break;
		case 1: case 2:case ST_ANIM_MOVE:case 105:
		if(bShowTutMsg)
			break;

			// 2 = click
			if((KS & 2)!=0){
                byte color=player_color[gameStateIndex];
				// With effect true this both tests the move and queues its flips in
				// turnOffEfketsIndex and revers, so the put-down animation must follow at once.
				if(canOccupateThis(playedStoneX,playedStoneY,color,true)){
											animPutDown();
                                            bTutMsgShutDown=true;
                                           }
	
			break;
			}
			// Direction keys are compared with the whole key value, so combined bits do not move
			// the cursor; moves wrap around, for example column 7 going right becomes column 0.
			if(KS!=0){
			int movX=0;
			int movY=0;
			int move=0;

			// 32 up, 64 down, 16 right, 8 left
			if(KS==32){ playedStoneY--;if(playedStoneY <0)playedStoneY=BOX_N_LINE-1;   move=1;}
			if(KS==64){ playedStoneY++;if(playedStoneY >BOX_N_LINE-1)playedStoneY=0; move=1;}
			if(KS==16){ playedStoneX++;if(playedStoneX >BOX_N_PILLAR-1)playedStoneX=0; move=1;}
			if(KS==8){ playedStoneX--;if(playedStoneX <0)playedStoneX=BOX_N_PILLAR-1; move=1;}
			if(move!=0) initMoveAnim(movX,movY);
			}
		break;

    // Pressing the key passes the blocked turn; goNext ends the game if the other side cannot move
    // either.
    case ST_DEADLOCK:if((KS & 2)!=0){
                          goNext(playedStoneX,playedStoneY);
                       }
    break;
	}
return false;
}


/**
 * Called once per frame; a state with no case here only updates the cursor entity at the end.
 */
public void doLogic(){
    switch(gameStateCurrent){
    	case 1: case 2:
        if(bShowTutMsg){
            bShowTutMsg=false;
            if(!showTutMsg()){
                tutStateInit();
                tutEventExe();
            }else
                tutStateInit();
                
        }
            break;
        
        case 3:
		if(bShowTutMsg){
            bShowTutMsg=false;
            if(!showTutMsg()){
                tutStateInit();
                tutEventExe();
            }else
                tutStateInit();
                
        }
		
            // AI turn: goNext zeroes the counter, so the move comes on the third frame. The move
            // source is the script first, then the tutorial event, then the AI.
            if(++stoneAnimFrame> STONE_TURNFRAME_P_HALFANIM-1){
				byte[] computerPos;
				if(scriptMovesPointer>=0){
					// The linear cell becomes the same one-based {row, column} pair the AI
					// returns: 19 gives {3,4}, and the code below turns it back into X=3, Y=2.
					byte linearizedPos=scriptMoves[scriptMovesPointer];
					computerPos=new byte[2];
					computerPos[0]=(byte)(linearizedPos/BOX_N_PILLAR);
					computerPos[1]=(byte)(linearizedPos-(computerPos[0]<<3));
					computerPos[1]+=1;// humaniez
					computerPos[0]+=1;
					}
                else
					if(tutorialPointer>-1){
                        byte linearizedPos=tutEventArr[tutorialPointer][1];
                        computerPos=new byte[2];
                        computerPos[0]=(byte)(linearizedPos/BOX_N_PILLAR);
                        computerPos[1]=(byte)(linearizedPos-(computerPos[0]<<3));
                        computerPos[1]+=1;// humaniez
                        computerPos[0]+=1;
                      }
                    
					else
						computerPos=othello.computerMove(stones);

						playedStoneX=computerPos[1]-1;
						playedStoneY=computerPos[0]-1;

                setStonePos(playedStoneX,playedStoneY);
                playedStone.setVisible(true);
                byte color=player_color[gameStateIndex];
                // An illegal AI or script move places nothing; goNext just passes the turn.
                if(canOccupateThis(playedStoneX,playedStoneY,color,true)){
                        animPutDown();
                    }
                    else
			    	goNext(playedStoneX,playedStoneY);
                }
            break;
            case ST_ANIM_MOVE:
                    // Once the slide ends, path 5 marks a legal cell and path 6 any other; in a
                    // tutorial, only the scripted cell counts as legal.
                    if(++stoneAnimFrame>=(STONE_MOVEFRAME_P_ONE_BOX)){
                        setStonePos(playedStoneX,playedStoneY);
                        gameStateCurrent=gameStates[gameStateIndex];
                        byte color=player_color[gameStateIndex];
                        byte color2=player_color[1-gameStateIndex];
						
						if(tutorialPointer>-1){
							if(tutFromToIsHere((playedStoneY*
								BOX_N_PILLAR)+playedStoneX )){
									playedStone.startPath(5);
							}
						else
							playedStone.startPath(6);
						break;
						}
                        
						if(board.canMove(playedStoneX,playedStoneY,color,color2))
                            playedStone.startPath(5);
                        else
                            playedStone.startPath(6);
                    }                    
            break;
            case ST_ANIM_TURN_P1_1:
                // First half of player one's flip: upper-half effects run, then they are hidden;
                // paint draws the same half for this state.
                if(++stoneAnimFrame>=STONE_TURNFRAME_P_HALFANIM){
                // hide the effects of the second half
                    for(int i=efekts.length>>1;i<(efekts.length>>1)+efektsBufOff;i++){
                        efekts[i].setVisible(false);
                    }
                stoneAnimFrame=0;
                gameStateCurrent= ST_ANIM_TURN_P1_2;
                }
                else{
                    for(int i=efekts.length>>1;i<(efekts.length>>1)+efektsBufOff;i++){
                        efekts[i].update();
                    }
                }
            break;
            case ST_ANIM_TURN_P1_2:
                if(++stoneAnimFrame>=STONE_TURNFRAME_P_HALFANIM){
                // hide the effects of the first half
                    for(int i=0;i<efektsBufOff;i++){
                        efekts[i].setVisible(false);
                    }
                // The queue is cleared only after both halves have played, because both halves
                // index it.
                efektsBufOff=0;
                okAndGoNext(playedStoneX,playedStoneY);
                }
                else{
                    for(int i=0;i<efektsBufOff;i++){
                        efekts[i].update();                
                    }
                }
            break;
            
            case ST_ANIM_TURN_P2_1:
                if(++stoneAnimFrame>=STONE_TURNFRAME_P_HALFANIM){
                // hide the effects of the first half
                    for(int i=0;i<efektsBufOff;i++){
                        efekts[i].setVisible(false);
                    }
                stoneAnimFrame=0;
                gameStateCurrent= ST_ANIM_TURN_P2_2;
                }
                else{
                    for(int i=0;i<efektsBufOff;i++){
                        efekts[i].update();                
                    }
                }
            break;
            case ST_ANIM_TURN_P2_2:
                if(++stoneAnimFrame>=STONE_TURNFRAME_P_HALFANIM){
                // hide the effects of the second half
                    for(int i=efekts.length>>1;i<(efekts.length>>1)+efektsBufOff;i++){
                        efekts[i].setVisible(false);
                    }
                efektsBufOff=0;
                okAndGoNext(playedStoneX,playedStoneY);
                }
                else{
                    for(int i=efekts.length>>1;i<(efekts.length>>1)+efektsBufOff;i++){
                        efekts[i].update();
                    }
                }
            break;
            
            case ST_ANIM_PUTDOWN:
                // The put-down shows for STONE_PUTDOWN_FRAMES+1 frames before the flips start.
                if(++stoneAnimFrame>Reversi.STONE_PUTDOWN_FRAMES){
                    animRevers(player_color[gameStateIndex]);
                    }
            break;
            
            case 102:
                // The first intro frame shows the level message once, then the board scrolls in
                // for 12 frames before the first mover's state begins.
                if(stoneAnimFrame==0){
                    if(gameMsg!=null)
                        showMsg(gameMsg[0],gameMsg[1],10,board_y,width-20,192);
                    stoneAnimFrame++;
                    break;
                }
                else{
                    if(++stoneAnimFrame>12){
                        gameStateCurrent=gameStates[gameStateIndex];
                    }                
                }
            break;
 
                case 126:
                    // Short pause after the game ends, then gameWin fills the results.
                    if(++stoneAnimFrame>18*1){
                        gameStateCurrent=127;
                        gameWin();
                    }
                break;
    }
    // The cursor entity is updated every frame, whatever the state.
    playedStone.update();

}



/**
 * i is the column, j the row, val the mover's colour. With effect false it returns on the first
 * bracketing direction; with effect true it queues flips for every bracketing direction and
 * returns whether there was any.
 */
private boolean canOccupateThis(int i,int j,byte val,boolean effect){

	boolean glob_found=false;
	// In a tutorial only the scripted cell is accepted; with effect false the result is just
	// whether the cell is the target, without checking that it is empty.
	if(tutorialPointer>-1){
				boolean tutHere=tutFromToIsHere(j*BOX_N_PILLAR+i );
				if(!effect)
					return tutHere;
				if(!tutHere)
					return false;
	}

    if(stones[j*BOX_N_PILLAR+i]!=0)
        return false;

	for(int a=0;a<DIRECTION.length;a+=2){
		int x=DIRECTION[a];
		int y=DIRECTION[a+1];
		int k=i+x;
		int l=j+y;
		boolean found= false;
		boolean loop=true;
		
		// The neighbour must hold an opponent stone for this direction to bracket anything.
		if(k < 0 || k >=BOX_N_PILLAR || l < 0 || l >= BOX_N_LINE) continue;//out of bounds
		if(stones[l*BOX_N_PILLAR+k]==val || stones[l*BOX_N_PILLAR+k]==0) continue; //check if there's an enemy stone
		//find an own stone
		do {
			k+=x;
			l+=y;
			if(k < 0 || k >=BOX_N_PILLAR || l < 0 || l >= BOX_N_LINE){
				loop=false; continue;}
			
			if(stones[l*BOX_N_PILLAR+k]==val) {
				loop=false;
				found=true;
				if(!effect){
					return true;
				}
				else{// flip the stones in between
					revers(i,j,k,l,x,y,val);
					glob_found |=found;
					}
			}
			else
			if(stones[l*BOX_N_PILLAR+k]==0) {
					found=false;
					loop=false;
					}
		} while (loop);
	}
	return glob_found;
}



/**
 * Walks from the neighbour of (i,j) up to the cell before the bracketing stone (x,y), marking each
 * cell and starting one effect in each pool half; the do-while relies on canOccupateThis having
 * found at least one cell between them.
 */
private void revers(int i,int j,int x,int y,int a,int b, byte val){

    int k=i+a;
    int l=j+b;
    byte color=player_color[0];
    do{
    turnOffEfketsIndex[(l*BOX_N_PILLAR)+k]=val;

    // one effect from each half of the buffer
    int tmpOff=efektsBufOff;
    int tmpOff1=efektsBufOff+(efekts.length>>1);

	Entity tmp=efekts[tmpOff];
    tmp.setPosX(box_left+(k*BOX_ONE_W));
    tmp.setPosY(box_top+(l*BOX_ONE_H));
    tmp.setVisible(true);
	// The two halves play paths 3 and 4 in opposite order, swapped by whether the mover is slot 0.
	if(val !=color){
		tmp.startPath(3);
    }
    else{
		tmp.startPath(4);
    }

	tmp.update();
	efekts[tmpOff]=tmp;

	Entity	tmp1 = efekts[tmpOff1];
	
    tmp1.setPosX(box_left+k*BOX_ONE_W);
    tmp1.setPosY(box_top+l*BOX_ONE_H);
    tmp1.setVisible(true);
	if(val !=color){
        tmp1.startPath(4);
    }
    else{
		tmp1.startPath(3);
    }
	tmp1.update();
	efekts[tmpOff1]=tmp1;

    efektsBufOff++;
    
    // k and l NEXT MOVE  
    k+=a;
    l+=b;
    }
    while(k!=x || l!=y);

}

/**
 * deluxeFeatureSound returns true when it has handled the sound for this cell; otherwise the
 * default effect plays.
 */
private void animPutDown(){
        playedStone.startPath(0);
		stoneAnimFrame=0;
		gameStateCurrent=ST_ANIM_PUTDOWN;
         if(!deluxeFeatureSound(playedStoneX+(playedStoneY*BOX_N_PILLAR))){	
		if(gameStateIndex==0)
			Game.playEffekt(-1);
		else 
			Game.playEffekt(-1);
        }
    }
    
    
    private void animRevers(int val){
        // The mover's colour picks the P1 or P2 half order.
        if(val!=player_color[0]){
            gameStateCurrent=ST_ANIM_TURN_P2_1;
	}else{
            gameStateCurrent=ST_ANIM_TURN_P1_1;
	}
        
    for(int i=0;i<stones.length;i++){
        if(turnOffEfketsIndex[i]!=0){
            // Flipped cells are stored as the negated new colour; paintStones draws only exact
            // colour matches, so during the flip these cells are shown only by the effects. For
            // example 3 becomes -3 until okAndGoNext.
            stones[i]=(byte)((-1)*turnOffEfketsIndex[i]);
            turnOffEfketsIndex[i]=0;
        }
	}

        stoneAnimFrame=0;
        playedStone.startPath(0);
    }

    private void okAndGoNext(int x,int y){
		int INDEX=(y*BOX_N_PILLAR)+x;
		// The placed stone is written only now; during the animation the cursor entity stands in
		// its cell on screen.
		stones[INDEX]=player_color[gameStateIndex];
		for(int i=0;i<stones.length;i++)
			stones[i]=(byte)Math.abs(stones[i]);

		//tutorial,scripts
		if(scriptMovesPointer>=0){
			if(INDEX==scriptMoves[scriptMovesPointer]){
				scriptMovesPointer++;
				if(scriptMovesPointer>scriptMoves.length-1)
					scriptMovesPointer=-1;
			}
			else
				scriptMovesPointer=-1;
		}
	
		
        // The mirror replays the move itself, so it stays in step with the flips already applied
        // to stones.
        board.doMove(x,y,player_color[gameStateIndex],player_color[1-gameStateIndex]);
        goNext(x,y);
    }
    
 
    private void goNext(int x, int y) {
		// A non-negative movesLeftb means a move limit is active; a slot 0 move spends movesLeftw,
		// a slot 1 move movesLeftb.
		if(movesLeftb>=0){
			if(gameStateIndex==0){
				movesLeftw--;
			}
			else
				movesLeftb--;
		}

		gameStateIndex++;
		if(gameStateIndex>=gameStates.length) gameStateIndex=0;			

        switch(gameStateIndex){
            case 0: playedStone=player_one;
            break;
            case 1: playedStone=player_two;
            break;
        }
        boolean glob_found=false;
        byte blackPlayerColor=player_color[0];
        byte whitePlayerColor=player_color[1];

        byte color=player_color[gameStateIndex];
        byte color2=player_color[1-gameStateIndex];
        p2_stones_ob=0;
        p1_stones_ob=0;
        // After the abs pass, any cell that matches neither colour is empty, and each empty cell
        // is tested for the new mover until one legal move is found.
        for(int i=0;i<stones.length;i++){
            if(stones[i]==blackPlayerColor){
                p1_stones_ob++;
                continue;
            }
            if(stones[i]==whitePlayerColor){
                p2_stones_ob++;
                continue;
            }
            // look for a legal move until one is found
            if(!glob_found){
				int j=i/BOX_N_PILLAR;
                int k=i-(j*BOX_N_PILLAR);
                glob_found |=board.canMove(k,j,color,color2);
            }
        }
		// The side with more stones gets the margin times the multiplier plus its gem values; on a
		// tie the margin is 0. Example: 40 to 24 with multiplier 2 adds 32 to scoreOne.
		int stoneDiff=java.lang.Math.abs(p2_stones_ob-p1_stones_ob)
		*Main.gameStatisticMultiper[0][0];

        if(p1_stones_ob>p2_stones_ob){
			scoreOne=stoneDiff
				+gems[0]*Main.gameStatisticMultiper[0][1]
				+gems[1]*Main.gameStatisticMultiper[0][2]
				;
			scoreTwo=gems[2]*Main.gameStatisticMultiper[0][1]
				+gems[3]*Main.gameStatisticMultiper[0][2]
				;
		}        
        else{
			scoreOne=gems[0]*Main.gameStatisticMultiper[0][1]
				+gems[1]*Main.gameStatisticMultiper[0][2]
				;
			scoreTwo=stoneDiff
				+gems[2]*Main.gameStatisticMultiper[0][1]
				+gems[3]*Main.gameStatisticMultiper[0][2]
				;
		}

        // A full board ends the game; whoWin is the leading slot's player type, or 0 on a draw.
        if(p1_stones_ob +p2_stones_ob==stones.length){
            gameStateCurrent=127;
            whoWin= (p1_stones_ob==p2_stones_ob)? (byte)0 :(p1_stones_ob>p2_stones_ob)?gameStates[0]:gameStates[1];
            Game.winerScoreS=whoWin==1;
            Game.winerName=(p1_stones_ob==p2_stones_ob)?null:(p1_stones_ob>p2_stones_ob)?pOneName:pTwoName;
        }
            
        else if(!glob_found){
            
            // The state is still ST_DEADLOCK only when called from keyPress after a pass, so two
            // blocked sides in a row end the game; the first blocked side waits for a key.
            if(gameStateCurrent==ST_DEADLOCK){
                gameStateCurrent=127;
                whoWin= (p1_stones_ob==p2_stones_ob)? (byte)0 :(p1_stones_ob>p2_stones_ob)?gameStates[0]:gameStates[1];
            	Game.winerScoreS=whoWin==1;
                Game.winerName=(p1_stones_ob==p2_stones_ob)?null:(p1_stones_ob>p2_stones_ob)?pOneName:pTwoName;
            }
            else{
                gameStateCurrent=ST_DEADLOCK;
            }
        }
        else{
            gameStateCurrent=gameStates[gameStateIndex];
			// Early puzzle win, measured on the score of the slot whose player type is 1.
			if(puzzleWinScore>-1){
				int gametarget=gameStates[0]==1?scoreOne:scoreTwo;
				if(gametarget>=puzzleWinScore){
                    playedStone.setVisible(false);
                    Game.winerScoreS=false;
                    Game.winerName=(gameStates[0]==1)?pOneName : pTwoName; 
					stoneAnimFrame=0;
					gameStateCurrent=126;
					Game.playEffekt(-1);
					return;
				}
			}

            // An exhausted move limit ends the game through the state-126 pause.
            if(movesLeftb==0 || movesLeftw==0){
					whoWin=(p1_stones_ob==p2_stones_ob)?(byte)0:(p1_stones_ob>p2_stones_ob)?gameStates[0]: gameStates[1];
					playedStone.setVisible(false);
					gameStateCurrent=127; 
					if(whoWin==1)
						Game.playEffekt(-1);

					else
						Game.playEffekt(-1);
					
                Game.winerScoreS=false;
				gameStateCurrent=126;
					stoneAnimFrame=0;
					return;
            }
        }

		tutGoNext();
		switch(gameStateCurrent){
                    // The human's cursor starts on the last played cell, marked by whether that
                    // cell is legal for the new mover.
                    case 1: case 2:
            playedStone.setVisible(true);
			playedStoneX=x;
			playedStoneY=y;
            if(canOccupateThis(playedStoneX,playedStoneY,player_color[gameStateIndex],false))
                playedStone.startPath(5);
            else
                playedStone.startPath(6);
			setStonePos(playedStoneX,playedStoneY);
            
            break;
            // The AI's cursor is hidden and the counter reset, so doLogic's state 3 waits before
            // moving.
            case 3:
                playedStone.setVisible(false);
                stoneAnimFrame=0;
            break;
			case ST_DEADLOCK:
                playedStone.setVisible(false); 
            break;
			// State 127 set above is turned into the 126 pause, which later returns to 127 and
			// calls gameWin.
			case 127: 
				if(whoWin==1)
						Game.playEffekt(-1);
                else
						Game.playEffekt(-1);         
				playedStone.setVisible(false);         
				gameStateCurrent=126;
				stoneAnimFrame=0;
			return;
        }
            
		// A snapshot is taken only when the turn goes to state 1; backupLast cycles 0, 1, 2.
		if(gameStateCurrent==1){
			if(++backupLast>2) backupLast=0;
			for (int i=0;i<stones.length; i++){// BACKUP HERE FOR UNDROP
				backup[backupLast][i]=stones[i];
			}
		}
		
		changeSides(gameStateIndex);
        if(bShowTutMsg){
            bShowTutMsg=false;
			// Without an active tutorial step, a pending message switches to state 107.
			if(tutorialPointer>-1){
				if(!showTutMsg()){
					tutStateInit();
					tutEventExe();
				}
				else{
					tutStateInit();
				}
			}
			else{
				gameStateCurrent=107;
			}
		}
		
		

    }

	/**
	 * Results are taken from the view of the slot whose player type is 1, or slot 1 when slot 0
	 * has another type; a negative margin scores 0.
	 */
	protected void gameWin(){

		int myStones,hisStones;
                
		if(gameStates[0]==1){
			myStones=p1_stones_ob;
			hisStones=p2_stones_ob;
		}
		else{
			myStones=p2_stones_ob;
			hisStones=p1_stones_ob;
		}
                
		int myMiniScore=(myStones-hisStones)*Main.gameStatisticMultiper[0][0];
		Game.gameStats[0]=myMiniScore>0?myMiniScore:0;
		// The text always shows slot 0's count first.
		Game.gameSTxt[0]=""+p1_stones_ob+" : "+p2_stones_ob;

		Game.gameStats[1]=0;
		Game.gameSTxt[1]="";

		Game.gameStats[2]=0;
		Game.gameSTxt[2]="";
        
		// A bonus is given when either side has no stones left.
		Game.gameStats[3]=(p1_stones_ob==0 || p2_stones_ob==0)?Main.gameStatisticMultiper[0][3]:0;
		Game.gameSTxt[3]=(p1_stones_ob==0 || p2_stones_ob==0)?Main.getTxt(0,8):"";
                
		switch(this.ai_difficulty){
			case 0: Game.gameStats[4]=Main.gameStatisticMultiper[0][4];
					Game.gameSTxt[4]=Main.getStr(Constants.STR_DIFF_EASY);
			break;
			case 1: Game.gameStats[4]=Main.gameStatisticMultiper[0][5];
					Game.gameSTxt[4]=Main.getStr(Constants.STR_DIFF_NORMAL);
			break;
			case 2: Game.gameStats[4]=Main.gameStatisticMultiper[0][6];
					Game.gameSTxt[4]=Main.getStr(Constants.STR_DIFF_HARD);
			break;
			default:
				Game.gameStats[4]=0;
				Game.gameSTxt[4]="";
			break;
		}
                
		// The last label always names the total score.
		Game.gameSTxt[Game.gameSTxt.length-1]=Main.getStr(Constants.STR_SCORE);
                
		super.gameWin();
	}


/**
 * Converts a cell to the cursor entity's pixel position.
 */
private void setStonePos(int i,int j){
    playedStone.setPosX(box_left+(i*BOX_ONE_W));
    playedStone.setPosY(box_top+(j*BOX_ONE_H));
}


/**
 * Starts the cursor slide; doLogic counts STONE_MOVEFRAME_P_ONE_BOX frames before handing input
 * back, and path 5 or 6 shows whether the cell is playable.
 */
private void initMoveAnim(int movX,int movY){

    gameStateCurrent=ST_ANIM_MOVE;
    stoneAnimFrame=0;
    setStonePos(playedStoneX,playedStoneY);
    byte color=player_color[gameStateIndex];
    byte color2=player_color[1-gameStateIndex];
	if(tutorialPointer>-1){
				if(tutFromToIsHere((playedStoneY*
					BOX_N_PILLAR)+playedStoneX )){
						playedStone.startPath(5);
				}else
					playedStone.startPath(6);
				
				return;
         }
	
    if(board.canMove(playedStoneX,playedStoneY,color,color2))
        playedStone.startPath(5);
    else
        playedStone.startPath(6);
}

/**
 * Extra handling runs only when the base class has executed an event.
 */
public boolean tutEventExe(){
boolean b=super.tutEventExe();
if(!b)
    return false;

	switch(tutorialScript[tutorialPointer][2]){
            case 105:
                playedStone.setVisible(true);
				break;
                
	}

	return true;

}

/**
 * Column 2 of the current script row selects the kind of step.
 */
public void tutStateInit(){
super.tutStateInit();

    switch(tutorialScript[tutorialPointer][2]){
            case 104:
                playedStone.setVisible(false);
				break;
    
            case 105:
            case 108:
            tutSprite1.setVisible(true);
            tutSprite1.startPath(7);
			tutSprite1.update();
            tutSprite1.setPosXY(0,0);
                playedStone.setVisible(false);
                // The event's first byte is the cursor's start cell, split into row and column.
                byte linearizedPos=tutEventArr[tutorialPointer][0];
                int ypos=(linearizedPos/BOX_N_PILLAR);
                int xpos=linearizedPos-(ypos*BOX_N_PILLAR);
                playedStone.setPosXY(box_left+(xpos*BOX_ONE_W),box_top+(ypos*BOX_ONE_H));
                playedStone.startPath(6);
				playedStone.update();
                playedStoneX=xpos;
                playedStoneY=ypos;
				
                break;
                
            
            case 106:
            playedStone.setVisible(false);
            break;
            case 107:
                playedStone.setVisible(false);
            break;
        
            case 109:
				playedStone.setVisible(false);
                    byte blackPlayerColor=player_color[0];
                    byte whitePlayerColor=player_color[1];
                    p2_stones_ob=0;
                    p1_stones_ob=0;
                
                    // Loads a full 64-cell layout from the event row, so that row must hold at
                    // least 64 entries, then recounts and resyncs the mirror.
                    for (int i=0;i<stones.length; i++){
                        stones[i] = tutEventArr[tutorialPointer][i];
						byte cur=stones[i];
                        if (cur==blackPlayerColor)
                            p1_stones_ob++;

						else
						if (cur==whitePlayerColor)
                        	p2_stones_ob++;
                        
                    }
                board.copyFrom(stones);
            break;
            
            case 111:
					byte _f=tutEventArr[tutorialPointer][0];
					byte _t=tutEventArr[tutorialPointer][1];
            break;
                    
			
	}

}


/**
 * Clears to black and draws the background, then draws by state; cases ending in break fall
 * through to the shared extras at the end, while cases that return draw them themselves or leave
 * them out.
 */
public void paint(){
    BoardGame.g.setClip(0,0,width,height);
    BoardGame.g.setColor(0x0);
    BoardGame.g.fillRect(0,0,width,height);
    
    paintBG();
    switch(gameStateCurrent){
		case 1: case 2: case ST_DELUX_PUTBOMB:
		case 66:
		case 105: case 108:
                    paintPlayfield();
                    paintUI();
                    paintStones();
                    paintDeluxElements();
					paintBoxNums();
                    playedStone.paint(0,0);
        return;
       
        case ST_ANIM_MOVE:
                    paintPlayfield();
                    paintUI();
                    paintStones();
                    paintDeluxElements();
					paintBoxNums();
                    playedStone.paint(0,0);
        return;

        // These states draw the upper half of the effect pool, matching what doLogic updates in
        // them.
        case Reversi.ST_ANIM_TURN_P1_1:
        case Reversi.ST_ANIM_TURN_P2_2:
                    paintPlayfield();
                    paintUI();
                    paintStones();
                    for(int i=efekts.length>>1;i<(efekts.length>>1)+efektsBufOff;i++){
                        efekts[i].paint(0,0);
                    }
                    playedStone.paint(0,0);
        break;
        case Reversi.ST_ANIM_TURN_P1_2:
        case Reversi.ST_ANIM_TURN_P2_1:
                    paintPlayfield();
                    paintUI();
                    paintStones();
                    for(int i=0;i<efektsBufOff;i++){
                      efekts[i].paint(0,0);
                    }
                    playedStone.paint(0,0);
        break;
        
        
        case ST_ANIM_PUTDOWN:
                    paintPlayfield();
                    paintUI();
                    paintStones();
                    playedStone.paint(0,0);
        break;

        // Banner naming the side that must pass, with a prompt to continue.
        case ST_DEADLOCK:
                    paintPlayfield();
                    paintUI();
                    paintStones();
                    paintDeluxElements();
					paintBoxNums();
						BoardGame.g.setClip(0,0,width,height);
						BoardGame.g.setColor(0x0);
						BoardGame.g.fillRect((width>>1)-114,(height>>1)-25,228,50);
						Fonts.
						drawGraphicString(0,((gameStateIndex==0)?
									pOneName:pTwoName)+" "+Main.getTxt(1,5)
						,width>>1,height>>1,33);

                    paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
        return;

        case ST_BOMBPUTEFEKT:
                    paintPlayfield();
                    paintUI();
                    paintStones();
                    paintDeluxElements();
					paintBoxNums();
                    playedStone.paint(0,0);
			return;        

        case 92:
                    paintPlayfield();
                    paintUI();
                    paintStones(); 
					paintDeluxElements();
					paintBoxNums();
					paintCheatMenu();
            return;

		case 94:
                    paintPlayfield();
                    paintUI();
                    paintStones(); 
					paintDeluxElements();
					paintBoxNums();
		// Outline around the cell at pu_pos_x, pu_pos_y, inset 4 pixels from the grid's 12-pixel
		// margin.
		int cx=box_left-12+pu_pos_x*BOX_ONE_W+4;
		int cy=box_top-12+pu_pos_y*BOX_ONE_H+4;
				
			BoardGame.g.setColor(0xFFFF00);
				BoardGame.g.drawRect(cx,cy,15,
				15);

            return;        

        case 101:
            paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
        return;

        case 102:
            
            // The intro draws image 6 driven by the frame counter instead of the full board.
            Game.paintRolledImg(6,board_x,board_y,stoneAnimFrame>>0,8,4);
            paintUI();
        return;

        case 103:

                paintPlayfield();
                    paintUI();
                    paintStones();
                    paintDeluxElements();
					paintBoxNums();
                    playedStone.paint(0,0);
                    paintTutMsg();
        return;

		case 106:
        case 109:
			
			paintPlayfield();
                    paintUI();
                    paintStones();
                    paintDeluxElements();
					paintBoxNums();
                    paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
		return;

		case 126: 
					paintPlayfield();
                    paintUI();
                    paintStones();
        break;

		case 127:
					paintPlayfield();
                    paintUI();
                    paintStones();
                    paintDeluxElements();
					paintBoxNums();
				 paintSoftListText(Constants.STR_PRESS_KEY5_TO_CONTINUE);
        return;
        
        default:
                    paintPlayfield();
                    paintUI();
                    paintStones();
        break;
    
    }
	paintDeluxElements();
	paintBoxNums();
		
}

public void paintBoxNums(){
}



/**
 * Draws image 6 at the board origin, with images 17 and 16 placed against its right and bottom
 * edges.
 */
public void paintPlayfield(){
    BoardGame.g.setClip(0,0,GMain.canvasWidth,GMain.canvasHeight);
    BoardGame.g.drawImage(GMain.imageCache[6],board_x,board_y,20);
	int triW=GMain.getImageWidth(6);
	int triH=GMain.getImageHeight(6);

    BoardGame.g.drawImage(GMain.imageCache[17],board_x+triW,board_y,20);
    BoardGame.g.drawImage(GMain.imageCache[16],board_x,board_y+triH,20);
}


       
       private void paintStones(){

    	// The tutorial highlight is drawn before the stones, so stones appear on top of it.
    	if(tutEventArr!=null){
				paintTutUnderLight(box_left,box_top,BOX_N_PILLAR,BOX_N_LINE,BOX_ONE_W,BOX_ONE_H);
        }
    
        byte blackPlayerColor=player_color[0];
		byte whitePlayerColor=player_color[1];
		// Negative values, used during flips, match neither colour and are skipped.
		for(int i=0;i<stones.length;i++){
            byte stone=stones[i];
                        
                           if (stone==0)
				continue;
                        	   
                        int k=(i/BOX_N_PILLAR);
                        int l=i-(k*BOX_N_PILLAR);
                                             
			if ( stone==blackPlayerColor) 
			player_one_table.paint(box_left+(l*BOX_ONE_W),box_top+(k*BOX_ONE_H));
			else
			if (stone==whitePlayerColor) 
                            player_two_table.paint(box_left+(l*BOX_ONE_W),box_top+(k*BOX_ONE_H));
                            
		}
	
       }

    public void paintUI(){
									 
    paintUIb(gameStateIndex);

        // Stone counters are shown only when no move limit is active.
        if(movesLeftb<0){
           int ui_down_cc=ui_down_c-4-16-4-16;
           int drawY=ui_down_cc-ui_bignum_yoff;

           Utils.drawNums10(GMain.imageCache[14],p1_stones_ob,2,ui_lft+ui_bignum_xoff,drawY,1,true);
	   Utils.drawNums10(GMain.imageCache[14],p2_stones_ob,2,ui_rght+ui_bignum_xoff,drawY,1,true);
           
           BoardGame.g.setClip(0,0,width,height);
        }
    
    }

    /**
     * Releases the entities, AI and mirror; after this the instance cannot paint or run logic.
     */
    public void clean(){
        super.clean();
        player_one_table.clean();
        player_two_table.clean();
        player_one_table =null;
        player_two_table=null;
	playedStone=null;
        player_one.clean();
        player_two.clean();
        player_one =null;
        player_two=null;
    othello=null;
    board=null;
    }
    

}
