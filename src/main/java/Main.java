public class Main extends GMain {
	// Cheat coded
	public static final int CHEAT_CLEAR_RMS = 0x11;
	public static final int CHEAT_GOD_MODE = 0x22;
	public static final int CHEAT_GAME_WIN = 0x56;
	public static final int CHEAT_GAME_LOSE = 0x54;
	public static final int CHEAT_GAME_SCORE = 0x55;
	public static final int CHEAT_GAME_UNLOCK = 0x57;
	public static final int CHEAT_GAME_AUTOFIRE = 0x51;

	/**
	 * The only cheat code processCheat acts on: it moves the active profile's campaign progress
	 * byte to the last combined campaign index.
	 */
	public static final int CHEAT_CAMPAIGN_LAST = 0x79;

	public static final int CHEAT_LEVEL_JUMP = 9;

	public static final int CHEAT_SAVE = 0x44;
	public static final int CHEAT_LOAD = 0x45;

	public static final int UNDEF = 0;

	private Item startCmd;
	private Item exitCmd;
	private Item helpCmd;
	private Item aboutCmd;
	private Item hiscoreCmd;

	private Item restartCmd;
	private Item restartItem;
	private Item backMainMenuCmd;
	private Item backGameMenuCmd;

	private Item backStartMenuCmd;
	private Item backChooseGameCmd;

	private GForm initialForm;
	private int initialFrame;

	private GForm helpForm;
	private GForm helpGameSelection;
	private Item helpControls;
	private Item helpScoring;
	private Item helpRules;

	// profiles
	private Item profilesCmd;
	private GForm profilesForm;

	private GForm profileActions;
	private Item profileReset;
	private Item profileRename;
	private Item profileActivate;
	private Item profileResetYes;
	private Item profileEdit;

	private GForm profileEditMenu;
	private Item profileOptTheme;
	private Item profileOptAvatar;
	private Item profileOptName;
	private Item profileOptDifficulty;

	private Item profileOptColor;
	private Item profileOptStoneSet;

	/**
	 * Option label tables sized in loadTitle; of these only STRINGS_colors gets entries, two of
	 * them, filled from TXT[0] each time updateProfileEditMenu runs.
	 */
	static String STRINGS_themes[];
	static String STRINGS_avatars[];
	static String STRINGS_colors[];
	static String STRINGS_stoneSets[];

	private Item profEditDone;

	// start menu
	private Item startTutorialGame;
	private Item startCampaignGame;
	private Item startSingleGame;
	private Item startPuzzleGame;
	private Item startCampaign;
	private Item startQuick;
	private Item startPuzzle;
	private Item startMulti;

	private Item startClassicTutorial;

	// forms
	private Item selectMode;

	/**
	 * When above 0, drawHiscore draws this number centred under the visible score rows; the
	 * initial -1 draws nothing.
	 */
	static int hiscoreDeluxe = -1;

	private GForm hiscoreDialog;

	private Item quitGameCmd;
	private Item resumeGameCmd;
	private Item resumeGamexCmd;
	private Item yesQuitGameCmd;
	private Item yesExitGameCmd;
	private Item optionsCmd;

	private GForm optionsMenuMain;
	private GForm optionsMenuGame;

	/**
	 * Set true by every game start in actionPerformed and false when the player confirms quitting
	 * from the in-game menu.
	 */
	public static boolean regularEndGame;

	private Item optDoneCmd;
	private Item optSound;
	private Item optVolume;
	private Item optChangeLang;

	private Item optShowHints;

	private Item optDificulty;
	/**
	 * String indices for the difficulty option; the chosen position (0, 1 or 2) is stored as-is in
	 * the profile's difficulty byte.
	 */
	static final int STRINGS_DIFFY[] = new int[] { Constants.STR_DIFF_EASY, Constants.STR_DIFF_NORMAL, Constants.STR_DIFF_HARD };

	private Item portalCmd;
	private GForm browserForm;

	private GForm geScoore;
	private Item geGEMenu;
	private Item geShowBoard;
	private GForm geTrohpy;
	private GForm leaveGameForm;

	private Item demoContinueCmd;

	/**
	 * Read from the tagged extra data in loadTitle (tag 1); stays 0 when the resource has no such
	 * entry.
	 */
	public static byte demoMaxMoves;

	// other
	private boolean optionsChanged;

	/**
	 * Twelve text tables filled by readMessages; table 0 supplies most menu captions, and several
	 * of its entries are also copied into the shared strings table.
	 */
	public static String TXT[][];

	/**
	 * Game index chosen on selectGameForm (0, 1 or 2); it picks the row of puzzle_levels, the
	 * entry of tutorial_levels and the title of the mode form.
	 */
	private int gameSelected;
	/**
	 * Either a plain game index (quick and two-player starts) or a level id taken from a level
	 * list item, which then becomes GameCommon.level.
	 */
	private int gameTypeSelected;

	/**
	 * Frame counter advanced once per drawActiveForm call; it times the menu animations and drives
	 * the blink of the selected language item.
	 */
	static int currentFrame;

	private int initialSoundVolume = 1;

	private static final int MENU_BACKGROUND_COLOR1 = 0x4A6B94;
	private static final int MENU_BACKGROUND_COLOR2 = 0x000000;

	private String browserURL;

	// campaigns
	private GForm victoryForm = new GForm(0, 0);
	private GForm selectTutoForm;
	private GForm selectCampForm;
	private GForm selectGameForm;
	private GForm selectPuzzForm;
	private GForm selectModeForm;

	// profiles constants
	public static final int PROFINFO_ID_AVATAR = 0x00;
	public static final int PROFINFO_ID_THEME = 0x01;
	public static final int PROFINFO_ID_CAPMAIGN = 0x02;
	public static final int PROFINFO_ID_COLOR = 0x03;
	public static final int PROFINFO_ID_DIFFICULTY = 0x04;
	public static final int PROFINFO_ID_STONESET = 0x05;

	/**
	 * These three bytes hold the profile's total score as a 24-bit big-endian number; see
	 * writeScoreToCurrentProfile and getScoreFromProfile.
	 */
	public static final int PROFINFO_ID_SCOORE1 = 0x06;
	public static final int PROFINFO_ID_SCOORE2 = 0x07;
	public static final int PROFINFO_ID_SCOORE3 = 0x08;

	/**
	 * Holds PROFILE_DEAFULT after a reset; initMenu, a language change and a rename confirmation
	 * write the value of selectedProfile here instead.
	 */
	public static final int PROFINFO_ID_DEAFULT = 0x09;

	/**
	 * Bytes per profile slot in profiles; field f of profile p sits at p * PROFINFO_CNT + f, so
	 * profile 2's colour byte is at 2 * 10 + 3 = 23.
	 */
	public static final int PROFINFO_CNT = 0x0A;

	public static final int PROFILE_COUNT = 3;
	public static final byte PROFILE_DEAFULT = -1;

	/**
	 * Profile the profile screens act on; it is set only when the player confirms a button on the
	 * profile list, and becomes activeProfile only through profileActivate.
	 */
	private int selectedProfile;
	/**
	 * Profile used by games, scoring and the static getters; the getters fall back to defaults
	 * when it lies outside 0..PROFILE_COUNT-1.
	 */
	public static int activeProfile;
	public static String profileName[] = new String[PROFILE_COUNT];

	/**
	 * Allocated by initMenu with every slot reset, unless readRms already filled it from saved
	 * data.
	 */
	public static byte profiles[] = null;

	private GForm renameProfileForm;
	public static String profile_default_name;
	/**
	 * Two-step state of the profile screen: after the first confirm profSelected shows three
	 * buttons under the chosen profile, and buttonSelected (clamped to 0..2) picks activate,
	 * change or reset.
	 */
	public static boolean profSelected = false;
	public static int buttonSelected = 0;

	public static final int SCOREIMG[] = new int[] { -1, -1, -1, -1, -1 };
	/**
	 * Per-segment image tables for showTextFormGS: a value of 0 or more is an imageCache index
	 * drawn after a line break, -2 adds only a line break, and -1 adds nothing before that
	 * segment's text.
	 */
	public static final int SCORE_GLOBAL[] = new int[] { -1, -2, -1, -2, -1, -2, -1, -1, -1, -1, -1 };
	public static final int SCORECHECKER[] = new int[] { -1, -1 };
	public static final int SCOREREVERSI[] = new int[] { -1, -1 };
	public static final int SCORECONECT4[] = new int[] { -1, -1, -1 };

	/**
	 * Height reserved for the soft key bar when placing arrows, backgrounds and the menu band;
	 * loadTitle sets it to 0.
	 */
	public static int SOFT_LIST_H;

	/**
	 * Colour paired with the background image picked by loadMenuRes.
	 */
	public static int bgColor = 0x1052;

	/**
	 * Three rows of puzzle level ids, one per game index, read as signed bytes by loadTitle.
	 */
	public static int puzzle_levels[][];

	/**
	 * The three campaign tiers form one combined index: normal levels first, then bronze, then
	 * gold (see isCurrentLvlCampain and camapigLvlCnt).
	 */
	public static int campaign_levels[];
	public static int campaign_bronz[];
	public static int campaign_gold[];

	public static int tutorial_levels[];

	/**
	 * Three rows of 16-bit values read by loadTitle; nothing else in this class reads them.
	 */
	public static int gameStatisticMultiper[][];

	/**
	 * Fixed size of the high-score table; the defaults come from loadTitle and the default names
	 * from TXT[0][78] onward.
	 */
	public static final int HI_SCORE_CNT = 9;
	public static int HI_SCORE_defaults[];

	/**
	 * Parallel arrays kept in descending score order by addToHiScore; both are replaced together
	 * by setHiScoreToDefault and readRms.
	 */
	String HI_SCORE_names[];
	int HI_SCORE_score[];

	public static int stones_b_spriteIndex;
	public static int stones_w_spriteIndex;

	public static int stone_sets[];
	public static int avatarSpritesId[];

	public static Entity avatars[];
	public static Entity winSprites[];

	/**
	 * Sprite index from tag 0 of loadTitle's extra data; -1 when that tag is absent.
	 */
	public static int winSpirteIndex;

	private static final int HISCORE_VGAP = 2;

	private static final int HISCORE_FONT = 0;
	private static final int COLOR_ITEM_BG = 14364;
	private static final int COLOR_ITEM_FG1 = 0x53F200;
	private static final int COLOR_ITEM_FG2 = 0x087033;

	// branding state
	private static final int BRANDING_INITIAL = 0;
	private static final int BRANDING_LOGO = 1;
	private static final int BRANDING_SPLASH = 2;

	/**
	 * How long, in milliseconds of Platform.clock, the logo state and the splash state last;
	 * loadTime is reset on each state change, so each wait is timed separately.
	 */
	private static final int BRANDING_LOGO_TIME = 2500;
	private static final int BRANDING_SPLASH_TIME = 2500;

	/**
	 * introProgress value at which the splash gauge is full; for example, 10 out of 20 fills half
	 * the bar.
	 */
	public static final int PROGRESS_MAX = 20;

	private static final int SPLASH_COLOR_BG = 0;
	private static final int SPLASH_COLOR_TOP = 0x337EFE;
	private static final int SPLASH_COLOR_BOTTOM = 0xE5ECF4;

	// timing
	private int loadTime;

	// branding state
	private int brandingState;

	private PlatformImage brandingImage1;
	private PlatformImage brandingImage2;

	/**
	 * Number of pixel rows in the gauge; GAUGE_FG and GAUGE_BG give one colour per row, so their
	 * lengths must be at least this.
	 */
	private static final int CONSOLE_GAUGE_H = 4;
	private static final int GAUGE_FG[] = { 0xBFBBC1, 0xBFBBC1, 0xBFBBC1, 0xBFBBC1 };
	private static final int GAUGE_BG[] = { 0, 0, 0, 0 };

	/**
	 * One-pixel-high strip built on first use by drawTransparentBackground; its width and colour
	 * stay those of the first call.
	 */
	private PlatformImage transImage;
	/**
	 * Whether drawMenuFrame draws the title bar and translucent band for opaque forms;
	 * setActiveForm clears it for forms that switch without animation.
	 */
	private boolean drawMenuLine;

	/**
	 * While any of these three flags is set, actionPerformed and controlActiveForm ignore input,
	 * so a pending switch cannot be interrupted by another selection.
	 */
	private boolean doingMenuAnimation = false;
	private boolean animationLeaving = false;
	private boolean textAnimation = false;
	private boolean moveLabelY = false;

	/**
	 * Frame at which the current animation phase began; a phase ends once currentFrame moves more
	 * than animationLength (or 4 for textAnimation) past it.
	 */
	private int animationStartFrame;
	private int animationLength;

	/**
	 * Form requested by setActiveForm; it becomes active only when setNextFormActive runs, either
	 * at once or after the leaving animation ends.
	 */
	private GForm nextForm;
	private int nextFormHeight;
	private int nextFormNumItems;
	private boolean nextFormText;
	private boolean nextFormActive;
	private boolean nextFormAnimation = false;

	/**
	 * Copies of the next* values taken when a form becomes active; drawMenuLine uses
	 * currFormHeight, and setActiveForm uses currFormNumItems and currFormAnimation.
	 */
	private int currFormHeight;
	private int currFormNumItems;
	private boolean currFormText;
	private boolean currFormActive;
	private boolean currFormAnimation = false;

	/**
	 * Title text x position; entry animations slide it from the right edge to 10, and leaving ones
	 * from 10 to the right edge.
	 */
	private int labelX = 10;
	/**
	 * Title bar centre y; -1 means unset, and drawMenuLine then places it at 120 minus the bar
	 * image height.
	 */
	private int labelY = -1;
	private int labelTargetX;
	private int labelTargetY;
	private int labelMoveSpeedX;
	private int labelMoveSpeedY;
	/**
	 * Vertical offset of the logo drawn in drawMenuFrame; it starts 120 px above its rest
	 * position, moves with labelY, and is set to 0 when the title slide-down ends.
	 */
	private int titleOffsetY = -120;

	/**
	 * Recorded by startMenuAction along with the previous value; neither switch there nor in
	 * processMenuAction has any case besides default.
	 */
	private int menuAction;
	private int previousAction;
	private static final int[] RS_INITIAL_SPRITES = new int[0];

	// ///////////////////////////////////////////////////
	// Methods
	protected void initMenu() {
		// Saved profiles loaded by readRms take precedence; only when none exist are all
		// PROFILE_COUNT slots created in their reset state.
		if (profiles == null) {
			profiles = new byte[PROFILE_COUNT * PROFINFO_CNT];
			for (int i = 0; i < PROFILE_COUNT; i++) {
				setProfileToDeafult(i);
			}
		}
		if (HI_SCORE_names == null || HI_SCORE_score == null) {
			setHiScoreToDefault();
		}
		// Empty or missing profile names get the built-in default for their slot, with a separate
		// list used when the language code is "us".
		String lanCode = GMain.langCodes[GMain.langIndex].toLowerCase();
		for (int i = 0; i < PROFILE_COUNT; i++) {
			if (profileName[i] == null || (profileName[i]).length() == 0) {
				if (lanCode.equals("us")) {
					profileName[i] = GameConstants.PROFILE_DEAFULT_NAME_US[i];
				} else {
					profileName[i] = GameConstants.PROFILE_DEAFULT_NAME[i];
				}
			}
			// Runs for every profile, named or not, so each slot's default byte ends up holding
			// the current selectedProfile rather than PROFILE_DEAFULT.
			profiles[i * PROFINFO_CNT + PROFINFO_ID_DEAFULT] = (byte) selectedProfile;
		}

		// globalne sprajty i fonty
		GameCommon.markResources(RS_INITIAL_SPRITES, true);
		Sprite.ensureResources();
	}

	/**
	 * Accepts only cheats whose source is 2 and returns true for every such code, even those it
	 * does not act on; any other source returns false.
	 */
	protected boolean processCheat(final int cheat, final int cheatSource) {
		if (cheatSource != 2) {
			return false;
		}

		switch (cheat) {
		case CHEAT_CAMPAIGN_LAST:
			// Campaign progress is stored as the combined index of the last level; for tier
			// lengths 10, 5 and 3 this writes 17.
			profiles[activeProfile * PROFINFO_CNT + PROFINFO_ID_CAPMAIGN] = (byte) (camapigLvlCnt() - 1);

			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * In-game cheats go to the running game, if there is one, and menu cheats go to processCheat;
	 * the result is true in every case, whatever was handled.
	 */
	protected boolean processUserCheat(final int cheat, final int cheatSource) {
		// in-game cheats
		if (runCmd == RUN_GAME) {
			if (game != null) {
				game.processCheat(cheat);
			}
		}

		// menu cheats
		else if (runCmd == RUN_MENU) {
			processCheat(cheat, cheatSource);
		}

		return true;
	}

	protected GForm createLangForm() {
		return super.createLangForm();
	}

	/**
	 * Opens the name entry centred on screen with empty text and no back command, so the form can
	 * only be left by confirming, which actionPerformed handles as a rename of selectedProfile.
	 */
	protected GForm createInitialProfileForm() {
		EnterNameDialog.init(getStr(Constants.STR_PROFILE_NAME),
				GMain.canvasWidth / 2, GMain.canvasHeight / 2,
				"");
		renameProfileForm.backSoftCmd = null;
		renameProfileForm
				.addMultiText(getStr(Constants.STR_INSERT_PROFILE_NAME));
		renameProfileForm.reset();

		return renameProfileForm;
	}

	/**
	 * Works in two passes: an if-else chain for language, sound, help, options, end of game and
	 * rename confirmation, then a run of separate ifs in which a handler may replace action to
	 * pass control to a handler further down (rename confirmation to profileEdit, profEditDone and
	 * reset to profilesCmd, startQuick and startMulti to startSingleGame). Such a rewrite only
	 * reaches handlers below it, so their order matters.
	 */
	public void actionPerformed(Item action, GForm form) {
		if (action == null) {
			return;
		}

		// Blocks selections until every menu animation has finished, so that nextForm is not
		// replaced while a switch is still in progress.
		if (doingMenuAnimation || moveLabelY || textAnimation) {
			return;
		}

		// handle selection
		if ((form.formId & GFormConstants.FORM_LANGUAGE_SELECTION) != 0) {
			// handle language selection
			langIndex = action.inputConstrain;
			// Picking a language reloads the texts, then overwrites every profile name with its
			// default in the new language, custom names included.
			updateLanguage();

			// default profile names
			String lanCode = GMain.langCodes[GMain.langIndex].toLowerCase();
			for (int i = 0; i < PROFILE_COUNT; i++) {

				if (lanCode.equals("us")) {
					profileName[i] = GameConstants.PROFILE_DEAFULT_NAME_US[i];
				} else {
					profileName[i] = GameConstants.PROFILE_DEAFULT_NAME[i];
				}

				profiles[i * PROFINFO_CNT + PROFINFO_ID_DEAFULT] = (byte) selectedProfile;
			}

			// Fonts depend on the language, and the default high-score names come from TXT, so
			// both are rebuilt before the state is saved and the initial form is shown.
			loadFonts();
			setHiScoreToDefault();

			saveRms(0);

			setActiveForm(getInitialForm());
		} else if ((form.formId & GFormConstants.FORM_SOUND_ENABLE) != 0) {
			// handle sound selection
			boolean on = action.inputConstrain > 0;
			// Turning sound on restores the previous volume when it was above 0 and otherwise uses
			// level 1; turning it off changes nothing here.
			if (on) {
				if (prevSndOpt > 0) {
					setOption(OPT_VOLUME, prevSndOpt);
				} else {
					setOption(OPT_VOLUME, 1);
				}
			}
		} else if (action == (resumeGameCmd) || action == (resumeGamexCmd)) {
			resumeGame();
		} else if (action == (aboutCmd)) {
			// The about text returns to whichever menu it was opened from; the same helpCmd and
			// aboutCmd items appear in both menus, so the form passed in decides.
			showTextForm(form != gameMenu ? backMainMenuCmd : backGameMenuCmd,
					11, 0, 1, 3, GMain.strings);
		} else if (action == helpCmd) {
			updateHelpForm(form != gameMenu ? backMainMenuCmd : backGameMenuCmd);

			setActiveForm(helpForm);
		} else if (action == helpControls) {
			Item back = GMain.createBackItem(5, helpForm);
			showBusy();
			showTextForm(back, 10, 3,
					1, 65, GMain.strings);
		} else if (action == helpRules) {
			// Rules and scoring share one list form; scoring adds an extra first item, so the item
			// count tells the two apart when an entry is chosen.
			updateHelpGameSelection(false);
			helpGameSelection.label = 52;
			helpGameSelection.messageTable = TXT[0];
			setActiveForm(helpGameSelection);
		} else if (action == helpScoring) {
			updateHelpGameSelection(true);
			helpGameSelection.label = 53;
			helpGameSelection.messageTable = TXT[0];
			setActiveForm(helpGameSelection);
		} else if (form == helpGameSelection
				&& action != helpGameSelection.backSoftCmd) {

			Item back = GMain.createBackItem(5, helpGameSelection);

			// Three items means the rules list: the label passed for each page (3, 1, 2) matches
			// the TXT[0] caption index of the chosen game, so the page title names that game.
			if (form.items.size() == 3) {
				showBusy();
				switch (form.selectedItemIndex) {
				case 0:
					showTextForm(back, 10, 1, 1, 3,
							TXT[0]);
					break;

				case 1:
					showTextForm(back, 10, 0, 1, 1,
							TXT[0]);
					break;

				case 2:
					showTextForm(back, 10, 2, 1, 2,
							TXT[0]);
					break;

				}

			} else {
				// Four items means the scoring list: item 0 shows the global scoring page from
				// TXT[10] with the SCORE_GLOBAL image table, and items 1 to 3 show per-game pages
				// whose image tables have as many entries as their segment counts.
				showBusy();
				switch (form.selectedItemIndex) {
				case 0:
					showTextFormGS(back, 10, 5, 11, 4,
							TXT[10], SCORE_GLOBAL);
					break;

				case 1:
					showTextFormGS(back, 10, 22, 2, 3,
							TXT[0], SCORECHECKER);
					break;

				case 2:
					showTextFormGS(back, 10, 17, 2, 1,
							TXT[0], SCOREREVERSI);
					break;

				case 3:
					showTextFormGS(back, 10, 19, 3, 2,
							TXT[0], SCORECONECT4);
					break;

				}

			}

		} else if (action == exitCmd) {
			setActiveForm(createYesNoForm(yesExitGameCmd, mainMenu,
					getStr(Constants.STR_CONFIRMATION_EXIT)));
		} else if (action == yesExitGameCmd) {
			Platform.exit();
		} else if (action == quitGameCmd) {
			setActiveForm(createYesNoForm(yesQuitGameCmd, gameMenu,
					getStr(11)));
		} else if (action == yesQuitGameCmd) {
			// A confirmed quit uses quit status 3, so leaveGame returns to the main menu; only
			// status 4 returns to the mode selection.
			GameCommon.quitStatus = 3;
			regularEndGame = false;
			leaveGame();
		} else if (action == optionsCmd) {
			// Clears the changed flag so that closing the form saves only if something was
			// touched; the in-game options form has no language item.
			updateOptions();
			optionsChanged = false;

			if (game == null) {
				setActiveForm(optionsMenuMain);
			} else {
				setActiveForm(optionsMenuGame);
			}
		} else if (action == optSound) {
			optionsChanged = true;
			setOption(OPT_SOUND, optSound.getIndex());
		} else if (action == optVolume) {
			optionsChanged = true;
			setOption(OPT_VOLUME, optVolume.getIndex());
		} else if (action == optChangeLang) {
			optionsChanged = true;

			// optChangeLang is created only when more than one language exists, so this branch is
			// reachable only in that case.
			Platform.assertTrue(numbersLang > 1, "illegal numbersLang");
			langIndex = (byte) optChangeLang.getIndex();
			updateLanguage();

			loadFonts();
		} else if (action == optShowHints) {
			optionsChanged = true;
			setOption(OPT_SHOW_HINTS, optShowHints.getIndex());
		} else if (action == optDificulty) {
			optionsChanged = true;
			setOption(6, optDificulty.getIndex());
		} else if (action == optDoneCmd) {
			// Saves only when an option changed; the language item's offset is reset before
			// leaving for the menu that matches whether a game is running.
			if (optionsChanged) {
				saveRms(0);
			}
			if (optChangeLang != null)
				optChangeLang.offsetY = 0;
			if (game == null) {
				setActiveForm(mainMenu);
			} else {
				setActiveForm(gameMenu);
			}
		} else if (action == geGEMenu) {
			// With a trophy pending, the first press clears the flag and shows the trophy form;
			// that form uses the same geGEMenu command, so the next press reaches
			// endGameStartMenu.
			if (Game.winTrophy) {
				Game.winTrophy = false;
				Game.endMsg = Game.endMsgtmp;
				Game.winerScoreS = false;

				geTrohpy.reset();
				setActiveForm(geTrohpy);
			} else {
				endGameStartMenu();
			}
		} else if (action == geShowBoard) {
			resumeGame();
		} else if (action == hiscoreCmd) {
			setHiScooreScreen();
			setActiveForm(hiscoreDialog);
		} else if (form == renameProfileForm
				&& action == renameProfileForm.selectSoftCmd) {
			// Stores the typed name for the edited profile, refreshes the list and saves at once.
			profileName[selectedProfile] = EnterNameDialog.text;
			profiles[selectedProfile * PROFINFO_CNT + PROFINFO_ID_DEAFULT] = (byte) selectedProfile;
			updateProfilesForm();
			saveRms(0);
			// The rename form's select command is profileActivate; rewriting to profileEdit skips
			// the activation handler below and reopens the edit menu instead.
			action = (profileEdit);
		}

		if (form == profilesForm) {
		}

		// Colour and difficulty choices go straight into the profile bytes; they are written to
		// storage when the edit menu is closed with profEditDone.
		if (action == profileOptDifficulty) {
			profiles[selectedProfile * PROFINFO_CNT + PROFINFO_ID_DIFFICULTY] = (byte) profileOptDifficulty.getIndex();
		}

		if (action == profileOptColor) {
			profiles[selectedProfile * PROFINFO_CNT + PROFINFO_ID_COLOR] = (byte) profileOptColor.getIndex();
		}
		// Activation reloads the menu background, which loadMenuRes picks at random, saves, and
		// returns to the main menu.
		if (action == profileActivate) {
			activeProfile = selectedProfile;
			loadMenuRes();
			saveRms(0);
			setActiveForm(mainMenu);

			return;
		}
		if (action == profileOptName) {
			action = profileRename;
		}
		if (action == profileRename) {
			// The dialog sits below a third of the screen; for a 320 px high canvas, dy0 is 106
			// and dialogY is 106 + 200 / 3 = 172.
			renameProfileForm.dy0 = (GMain.canvasHeight / 3);
			int dialogY = renameProfileForm.dy0
					+ ((GMain.canvasHeight - 120) / 3);

			EnterNameDialog.init(getStr(Constants.STR_PROFILE_NAME),
					GMain.canvasWidth / 2, dialogY, profileName[selectedProfile]);
			renameProfileForm.backSoftCmd = null;
			renameProfileForm.selectSoftCmd = profileActivate;
			// The prompt text is added only when the form is empty; readMessages empties it on a
			// language change, so the prompt is then rebuilt in the new language.
			if (renameProfileForm.items.isEmpty()) {
				renameProfileForm
						.addMultiText(getStr(Constants.STR_INSERT_PROFILE_NAME));
				renameProfileForm.reset();
			}

			setActiveForm(renameProfileForm);
			return;
		}
		// updateProfileEditMenu creates new option items on each call, so their indices are set
		// from the stored bytes afterwards, and any comparison with those fields sees the new
		// objects.
		if (action == profileEdit) {
			updateProfileEditMenu();
			int indx2 = profiles[selectedProfile * PROFINFO_CNT
					+ PROFINFO_ID_COLOR];
			profileOptColor.setIndex(indx2);
			indx2 = profiles[selectedProfile * PROFINFO_CNT
					+ PROFINFO_ID_DIFFICULTY];
			profileOptDifficulty.setIndex(indx2);

			// The done command is created once and used as the back soft key, so leaving the edit
			// menu always passes through the save in the profEditDone handler.
			if (profEditDone == null) {
				profEditDone = new Item(0, 5);
			}

			profileEditMenu.backSoftCmd = profEditDone;
			setActiveForm(profileEditMenu);

			return;
		}
		if (action == profileOptTheme) {
			profiles[selectedProfile * PROFINFO_CNT + PROFINFO_ID_THEME] = (byte) profileOptTheme.getIndex();
		}
		// Saves the edited profile, reloads menu resources only when a profile other than the
		// active one was edited and its theme byte differs, then continues as profilesCmd to
		// redraw the list.
		if (action == profEditDone) {
			saveRms(0);
			if (selectedProfile != activeProfile
					&& profiles[activeProfile * PROFINFO_CNT
							+ PROFINFO_ID_THEME] != profiles[selectedProfile
							* PROFINFO_CNT + PROFINFO_ID_THEME]) {
				loadMenuRes();
			}
			action = profilesCmd;
		}

		if (action == profileReset) {
			setActiveForm(createYesNoForm(profileResetYes, profilesForm,
					getStr(Constants.STR_CONFIRMATION_RESET_PROFILE)));
			return;
		}

		// A confirmed reset zeroes the slot, restores the slot's default name for the current
		// language and marks the default byte with PROFILE_DEAFULT before saving.
		if (action == profileResetYes) {
			setProfileToDeafult(selectedProfile);
			String lanCode = GMain.langCodes[GMain.langIndex].toLowerCase();
			String profNameTmp = GameConstants.PROFILE_DEAFULT_NAME[selectedProfile];
			if (lanCode.equals("us")) {
				profNameTmp = GameConstants.PROFILE_DEAFULT_NAME_US[selectedProfile];
			}

			profileName[selectedProfile] = profNameTmp;
			profiles[selectedProfile * PROFINFO_CNT + PROFINFO_ID_DEAFULT] = PROFILE_DEAFULT;
			saveRms(0);
			loadMenuRes();
			action = (profilesCmd);
		}

		// Shows the list with the button row hidden; profileReset's caption table is pointed at
		// the current TXT[0], because readMessages replaces TXT with new arrays.
		if (action == profilesCmd) {
			updateProfilesForm();
			setActiveForm(profilesForm);
			profSelected = false;
			profileReset.messageTable = TXT[0];
			return;
		}
		// Restart asks for confirmation first; the confirmed restartCmd restarts the current game
		// and goes straight back to it.
		if (action == restartItem) {
			setActiveForm(createYesNoForm(restartCmd, gameMenu,
					getStr(35)));
		} else if (action == restartCmd) {
			game.restartThis();
			resumeGame();
		} else if (action == startCmd) {

			updateSelectMinigamesForm();
			setActiveForm(selectGameForm);
		} else if (form == selectGameForm) {
			if (action == selectGameForm.backSoftCmd) {
				return;
			}
			// Game items carry their game index in inputConstrain; an index below 3 continues as
			// the form's select command, which opens the mode form below, and 3 or more continues
			// as startCampaign.
			gameSelected = action.inputConstrain;
			if (gameSelected < 3) {
				if (gameSelected == -1) {
					return;
				}
				action = selectGameForm.selectSoftCmd;
			} else {
				action = startCampaign;
			}
		}

		// Quick play uses the game index as the level and sets the player sides from the profile
		// colour before continuing as a single game start.
		if (action == startQuick) {
			action = (startSingleGame);
			gameTypeSelected = gameSelected;
			setPlayerSide();
		}

		// The tutorial level for the chosen game comes from the table read by loadTitle; for
		// gameSelected 1 it is tutorial_levels[1].
		if (action == startClassicTutorial) {
			gameTypeSelected = tutorial_levels[gameSelected];
			action = (startTutorialGame);
		}

		if (action == startMulti) {
			if (demoMode) {
				showDemo(demoContinueCmd, backStartMenuCmd);
				return;
			}

			action = (startSingleGame);
			gameTypeSelected = gameSelected;
			// Two-player start: the order of players 1 and 2 follows the profile colour, where
			// setPlayerSide pairs player 1 with 3 instead.
			if (getCurrentColor() == 0) {
				Game.setPlayers(1, 2);
			} else {
				Game.setPlayers(2, 1);
			}
		}

		// getCurrentProfileThemeIndex returns 0, so the level equals the game index; for
		// gameSelected 2 the game starts with level 2.
		if (action == startSingleGame) {
			GameCommon.level = gameTypeSelected
					+ getCurrentProfileThemeIndex() * 6;
			regularEndGame = true;
			enterGame();
			return;
		}

		if (action == startPuzzle) {
			if (demoMode) {
				showDemo(demoContinueCmd, backStartMenuCmd);
				return;
			}
			// The puzzle list is rebuilt for the chosen game every time, because the same form
			// serves all three games.
			updateStartPuzzleForm(gameSelected);
			setActiveForm(selectPuzzForm);
			return;
		}

		if (action == selectMode) {
			updateSelectModeForm();
			setActiveForm(selectModeForm);
			return;
		}

		if (action == backStartMenuCmd) {
			setActiveForm(mainMenu);
			return;
		}
		if (action == backChooseGameCmd) {
			updateSelectMinigamesForm();
			setActiveForm(selectGameForm);
		}
		if (form == selectTutoForm) {
			if (action == selectTutoForm.backSoftCmd) {
				return;
			}
			// Level list items carry the level id in inputConstrain; -1 is ignored, and any other
			// id continues as the form's select command to start that level.
			gameTypeSelected = action.inputConstrain;
			if (gameTypeSelected == -1) {
				return;
			}
			action = selectTutoForm.selectSoftCmd;
		}
		if (form == selectCampForm) {
			if (action == selectCampForm.backSoftCmd) {
				return;
			}
			gameTypeSelected = action.inputConstrain;
			if (gameTypeSelected == -1) {
				return;
			}
			action = selectCampForm.selectSoftCmd;

		}
		if (form == selectPuzzForm) {
			if (action == selectPuzzForm.backSoftCmd) {
				return;
			}
			gameTypeSelected = action.inputConstrain;
			if (gameTypeSelected == -1) {
				return;
			}
			action = selectPuzzForm.selectSoftCmd;
		}

		// All three list-based starts pass the level id straight to GameCommon.level.
		if (action == startTutorialGame || action == startCampaignGame
				|| action == startPuzzleGame) {

			GameCommon.level = gameTypeSelected;
			regularEndGame = true;
			enterGame();

			return;
		}
	}

	public void showGameMenu() {
		runCmd = RUN_MENU;
		// Picks the screen by game state: 10 shows the in-game menu, 90 the score form, and 95
		// ends the game; any other state only switches runCmd to the menu.
		if (GameCommon.gameState == 10) {
			setActiveForm(gameMenu);
		} else if (GameCommon.gameState == 90) {
			geScoore.reset();
			setActiveForm(geScoore);
		} else if (GameCommon.gameState == 95) {
			endGameStartMenu();
		}
	}

	public static int camapigLvlCnt() {
		// Size of the combined campaign index; for tier lengths 10, 5 and 3 this is 18, and valid
		// indices run from 0 to 17.
		return campaign_levels.length + campaign_bronz.length
				+ campaign_gold.length;
	}

	/**
	 * Player order follows the profile colour byte: colour 0 gives setPlayers(1, 3) and any other
	 * value gives setPlayers(3, 1).
	 */
	public static void setPlayerSide() {
		if (getCurrentColor() == 0) {
			Game.setPlayers(1, 3);
		} else {
			Game.setPlayers(3, 1);
		}
	}

	/**
	 * Clears all nine data bytes of the slot to 0 and marks it with PROFILE_DEAFULT; the name is
	 * handled separately by the callers.
	 */
	private void setProfileToDeafult(int profIndex) {

		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_AVATAR] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_THEME] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_CAPMAIGN] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_COLOR] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_DIFFICULTY] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_STONESET] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_SCOORE1] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_SCOORE2] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_SCOORE3] = 0;
		profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_DEAFULT] = PROFILE_DEAFULT;
	}

	/**
	 * If the table is missing it is only reset to defaults and the new score is not inserted.
	 * Otherwise the first pass removes the entry matching oldScore and name by moving every later
	 * entry up one place, and the second pass inserts newScore in descending order.
	 */
	private void addToHiScore(int newScore, int oldScore, String name) {
		boolean shiftArray = false;

		if (HI_SCORE_score == null || HI_SCORE_names == null) {
			setHiScoreToDefault();
		} else {
			// Once the match is found, each later entry moves up one place and the last slot keeps
			// its old value; for [500, 400, 300, 100], removing 400 gives [500, 300, 100, 100].
			for (int i = 0; i < HI_SCORE_CNT; i++) {
				if (HI_SCORE_score[i] == oldScore
						&& HI_SCORE_names[i].equals(name))
					shiftArray = true;

				if (shiftArray && i < HI_SCORE_CNT - 1) {
					HI_SCORE_names[i] = HI_SCORE_names[i + 1];
					HI_SCORE_score[i] = HI_SCORE_score[i + 1];
				}
			}
			// Insertion by carrying: each time the carried score beats an entry, the two swap and
			// the displaced entry is carried on down. Inserting 450 into [500, 300, 100, 100]
			// gives [500, 450, 300, 100]; a tie does not displace because the test is strict.
			for (int i = 0; i < HI_SCORE_CNT; i++) {
				if (newScore > HI_SCORE_score[i]) {
					int tmpS = HI_SCORE_score[i];
					HI_SCORE_score[i] = newScore;
					newScore = tmpS;

					String tmpN = HI_SCORE_names[i];
					HI_SCORE_names[i] = name;
					name = tmpN;
				}
			}
		}
	}

	/**
	 * Needs HI_SCORE_defaults from loadTitle and TXT from readMessages; the default names are
	 * TXT[0][78] through TXT[0][86].
	 */
	private void setHiScoreToDefault() {
		HI_SCORE_names = new String[HI_SCORE_CNT];
		HI_SCORE_score = new int[HI_SCORE_CNT];
		for (int i = 0; i < HI_SCORE_CNT; i++) {
			HI_SCORE_score[i] = HI_SCORE_defaults[i];
			HI_SCORE_names[i] = getTxt(0, 78 + i);
		}
	}

	private void setHiScooreScreen() {
		hiscoreDialog.items.removeAllElements();

		// Builds one text of numbered names separated by "|", such as "1. A|2. B"; the scores are
		// not part of it and are drawn separately by drawHiscore.
		String msg = new String();
		for (int i = 0; i < HI_SCORE_names.length; ++i) {
			msg += i > 0 ? "|" + (i + 1) + ". " : ("" + (i + 1) + ". ");
			msg += HI_SCORE_names[i];
		}
		fillTextForm(hiscoreDialog, msg);
		hiscoreDialog.reset();
	}

	// ///////////////////////////////////////////////
	// Profiles

	public static String getCurrentProfileName() {
		// Returns null when activeProfile is outside the profile range.
		String res = null;
		if (activeProfile >= 0 && activeProfile < PROFILE_COUNT)
			res = profileName[activeProfile];

		return res;
	}

	/**
	 * Keeps only the low 24 bits, split big-endian: 70000 is 0x011170, stored as 0x01, 0x11 and
	 * 0x70. The return value is the input unchanged, even if bits above 24 were dropped.
	 */
	public static int writeScoreToCurrentProfile(int score) {
		byte sc1, sc2, sc3;
		sc3 = (byte) (score & 255);
		sc2 = (byte) ((score >> 8) & 255);
		sc1 = (byte) ((score >> 16) & 255);
		profiles[activeProfile * PROFINFO_CNT + PROFINFO_ID_SCOORE1] = sc1;
		profiles[activeProfile * PROFINFO_CNT + PROFINFO_ID_SCOORE2] = sc2;
		profiles[activeProfile * PROFINFO_CNT + PROFINFO_ID_SCOORE3] = sc3;
		return score;
	}

	public static int getScoreFromProfile(int profIndex) {
		int res = 0;
		byte sc1, sc2, sc3;

		sc1 = profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_SCOORE1];
		sc2 = profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_SCOORE2];
		sc3 = profiles[profIndex * PROFINFO_CNT + PROFINFO_ID_SCOORE3];
		// Masking with 255 undoes the sign of the stored bytes: 0x90 is stored as -112 and comes
		// back as 144.
		res = (sc1 & 255) << 16;
		res |= (sc2 & 255) << 8;
		res |= (sc3 & 255);

		return res;
	}

	/**
	 * Returns the white stone sprite index read in loadTitle, whatever profile is passed.
	 */
	public static int getCurrentProfileStone(int profIndex) {
		return stones_w_spriteIndex;
	}

	public static int getCurrentProfileAvatarIndex() {
		int res = -1;
		// Falls back to -1 when the profile index is out of range or profiles are not yet loaded;
		// the difficulty and colour getters below fall back to 0 the same way.
		if (activeProfile >= 0 && activeProfile < PROFILE_COUNT) {
			if (profiles == null)
				return -1;
			res = profiles[activeProfile * PROFINFO_CNT + PROFINFO_ID_AVATAR];
		}

		return res;
	}

	public static int getCurrentProfileDifficulty() {
		int res = 0;
		if (activeProfile >= 0 && activeProfile < PROFILE_COUNT) {
			if (profiles == null)
				return 0;
			res = profiles[activeProfile * PROFINFO_CNT
					+ PROFINFO_ID_DIFFICULTY];
		}

		return res;
	}

	public static int getCurrentColor() {
		int res = 0;
		if (activeProfile >= 0 && activeProfile < PROFILE_COUNT) {
			if (profiles == null)
				return 0;

			res = profiles[activeProfile * PROFINFO_CNT + PROFINFO_ID_COLOR];
		}

		return res;
	}

	/**
	 * Both of these getters return a fixed 0, so every level offset based on them is 0.
	 */
	public static int getCampaignLevelDifficulty() {
		return 0;
	}

	public static int getCurrentProfileThemeIndex() {
		return 0;
	}

	// ////////////////////////////////////////////////
	// Campaign Helpers
	public static boolean isCurrentLvlPuzle() {
		// Scans all three puzzle rows with no early exit; true if the current level id appears in
		// any of them.
		boolean re = false;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < puzzle_levels[i].length; j++)
				re |= GameCommon.level == puzzle_levels[i][j];

		return re;
	}

	/**
	 * Returns the level's combined campaign index, or -1 when it is in no tier. For tier lengths
	 * 5, 3 and 2, bronze entry 1 gives 1 + 5 = 6 and gold entry 0 gives 8; within a tier, the last
	 * matching entry wins.
	 */
	public static int isCurrentLvlCampain() {

		int re = -1;
		// normal levels
		for (int i = 0; i < campaign_levels.length; i++) {
			if (GameCommon.level == campaign_levels[i]) {
				re = i;
			}
		}
		if (re >= 0)
			return re;

		// bronz levels
		for (int i = 0; i < campaign_bronz.length; i++) {
			if (GameCommon.level == campaign_bronz[i]) {
				re = i + campaign_levels.length;
			}
		}

		if (re > 0)
			return re;
		// gold levels
		for (int i = 0; i < campaign_gold.length; i++) {
			if (GameCommon.level == campaign_gold[i]) {
				re = i + campaign_levels.length + campaign_bronz.length;
			}
		}
		return re;
	}

	// ////////////////////////////////////////////////
	// Graphics Helpers
	private void loadMenuRes() {
		imageCache[5] = null;
		// The random value picks one of three background images along with its colour; any value
		// other than 0 or 1 takes the third. If the image resource is empty, slot 5 stays null and
		// drawMenuBackground falls back to a solid fill.
		int bgR = Utils.randomInterval(0, 2);
		if (bgR == 0) {
			lodaImage(5, 0x3);
			bgColor = 0x6D0029;
		} else if (bgR == 1) {
			lodaImage(5, 0x1);
			bgColor = 0x1052;
		} else {
			lodaImage(5, 0x2);
			bgColor = 0x1E3F1A;
		}
	}

	/**
	 * On the language form the selected entry blinks, four frames hidden and four shown, based on
	 * bit 2 of currentFrame; on other forms the selection background is drawn first, but
	 * drawSelectedItemBg has no body.
	 */
	protected void drawItem(GForm form, Item item, int anchor) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		int xOffs = 0;
		boolean drawBubble = ((form.formId & GFormConstants.FORM_MENU) != 0)
				&& form.selectedItem == item;

		if ((form.formId & GFormConstants.FORM_LANGUAGE_SELECTION) != 0) {
			// selected language blinks
			if (drawBubble) {
				if ((currentFrame & 4) == 0) {
					return;
				}
			}
			item.paint(g, anchor);
		} else {
			item.offsetX += xOffs;
			if (drawBubble) {
				drawSelectedItemBg(form, item);
			}
			item.paint(g, anchor);
			item.offsetX -= xOffs;
		}
	}

	private void drawSelectedItemBg(GForm form, Item item) {
	}

	protected void selectionChanged(GForm sender, Item oldItem, Item newItem) {
	}

	/**
	 * Draws up to four arrows in the soft key bar area around the screen centre, using image 27
	 * for up and down and image 28 for left and right.
	 */
	public void drawArrows(GForm form, boolean up, boolean down, boolean left,
			boolean right) {
		if (!up && !down && !left && !right) {
			return;
		}

		int arrowW = getImageWidth(27);
		int softListH = SOFT_LIST_H;
		int softY = GMain.canvasHeight - softListH;

		if (down) {
			Utils.drawTileImage(imageCache[27], (GMain.canvasWidth >> 1)
					- (arrowW >> 1), softY + 1, 1, 2, 0, 0);
		}
		if (up) {
			int arrowH = getImageHeight(27);

			Utils.drawTileImage(imageCache[27], (GMain.canvasWidth >> 1)
					- (arrowW >> 1), GMain.canvasHeight - (arrowH >> 1) - 1, 1, 2, 0, 1);
		}

		if (left) {
			int arrowIconW = getImageWidth(28) >> 1;

			// Subtraction binds tighter than the shift, so this is half of (bar height minus arrow
			// height), which centres the arrow in the bar.
			int arrowIconH = softListH - getImageHeight(28) >> 1;

			// With an image 28 width of 20, the half width is 10, so the left arrow sits 30 px
			// left of centre and the right arrow 20 px right of it.
			Utils.drawTileImage(imageCache[28], (GMain.canvasWidth >> 1)
					- 3 * arrowIconW, softY + arrowIconH, 2, 1, 0, 0);
		}
		if (right) {
			int arrowIconW = getImageWidth(28) >> 1;

			int arrowIconH = softListH - getImageHeight(28) >> 1;

			Utils.drawTileImage(imageCache[28], (GMain.canvasWidth >> 1)
					+ 2 * arrowIconW, softY + arrowIconH, 2, 1, 0, 0);
		}
	}

	/**
	 * Komenda czyszczenia stanu kampanii
	 * 
	 */
	private void resetCampaign() {
		profiles[activeProfile * PROFINFO_CNT + PROFINFO_ID_CAPMAIGN] = 0;
	}

	/**
	 * Builds every menu form and shared item once. It needs TXT and GMain.strings loaded first.
	 * optionsCmd and helpCmd are single objects placed in both the main and in-game menus, so
	 * handlers match on identity and use the form to choose the way back.
	 */
	protected GForm createMainMenu() {
		GForm menu = GMain.createMenuForm();

		menu.formId |= 0x201;
		menu.label = 56;
		menu.messageTable = GMain.strings;

		startCmd = GMain.createMenuItem(37, GMain.strings);
		hiscoreCmd = GMain.createMenuItem(29, GMain.strings);
		optionsCmd = GMain.createMenuItem(18, GMain.strings);
		profilesCmd = GMain.createMenuItem(40, GMain.strings);
		helpCmd = GMain.createMenuItem(2, GMain.strings);
		aboutCmd = GMain.createMenuItem(3, GMain.strings);
		exitCmd = GMain.createMenuItem(1, GMain.strings);

		menu.backSoftCmd = exitCmd;

		menu.addItem(startCmd);

		menu.addItem(profilesCmd);
		menu.addItem(optionsCmd);
		menu.addItem(hiscoreCmd);
		menu.addItem(helpCmd);
		menu.addItem(aboutCmd);
		menu.addItem(exitCmd);

		// Four caption indices for the volume option; the chosen position is passed as the
		// OPT_VOLUME value.
		int[] volOptions = new int[] { 8, 51, 52, 53 };

		optVolume = new Item(0, volOptions);
		optVolume.label = 49;
		optVolume.fontNormal = 3;
		optVolume.fontSelected = 2;

		// The language picker exists only with more than one language; elsewhere its null value is
		// checked before use.
		if (numbersLang > 1) {
			int[] langOptions = new int[numbersLang];
			for (int i = 0; i < numbersLang; ++i)
				langOptions[i] = 0;

			optChangeLang = new Item(0, langOptions);
			optChangeLang.label = 19;
			optChangeLang.fontNormal = 3;
			optChangeLang.fontSelected = 2;
		}

		// Two separate resume items, one in the list and one as the back soft key, both handled as
		// resume by actionPerformed.
		resumeGameCmd = GMain.createMenuItem(14, GMain.strings);

		resumeGamexCmd = GMain.createMenuItem(14, GMain.strings);
		restartCmd = new Item(0, 9);
		restartItem = GMain.createMenuItem(32, GMain.strings);
		quitGameCmd = GMain.createMenuItem(4, GMain.strings);

		yesQuitGameCmd = new Item(0, 9);
		yesExitGameCmd = new Item(0, 9);

		// back menu button
		backMainMenuCmd = GMain.createBackItem(5, menu);
		// back menu button
		backStartMenuCmd = GMain.createMenuItem(5, GMain.strings);
		backChooseGameCmd = GMain.createMenuItem(5, GMain.strings);

		// in game menu
		gameMenu = GMain.createMenuForm();
		gameMenu.formId |= 0x201;
		gameMenu.label = 36;
		gameMenu.messageTable = GMain.strings;

		gameMenu.addItem(resumeGameCmd);
		gameMenu.addItem(restartItem);
		gameMenu.addItem(optionsCmd);
		gameMenu.addItem(helpCmd);
		gameMenu.addItem(quitGameCmd);

		gameMenu.backSoftCmd = resumeGamexCmd;

		gameMenu.reset();
		backGameMenuCmd = GMain.createBackItem(5, gameMenu);

		// menu start
		startCampaign = GMain.createMenuItem(27, GMain.strings);
		startQuick = GMain.createMenuItem(67, GMain.strings);
		startPuzzle = GMain.createMenuItem(68, GMain.strings);
		startMulti = GMain.createMenuItem(69, GMain.strings);
		startClassicTutorial = GMain.createMenuItem(72, GMain.strings);

		// profiles
		profilesForm = GMain.createMenuForm();

		profilesForm.label = 40;
		profilesForm.messageTable = GMain.strings;
		profilesForm.formId |= 0x28000;
		profilesForm.backSoftCmd = backMainMenuCmd;

		profileReset = GMain.createMenuItem(9, TXT[0]);
		profileRename = GMain.createMenuItem(44, GMain.strings);
		profileActivate = GMain.createMenuItem(12, GMain.strings);

		profileResetYes = GMain.createMenuItem(9, GMain.strings);
		profileEdit = GMain.createMenuItem(13, GMain.strings);
		// Screens taller than 150 px get the profile edit screen as a menu form; smaller ones get
		// a text form.
		if (canvasHeight > 150) {
			profileEditMenu = GMain.createMenuForm();
			profileEditMenu.formId |= 0x8041;
		} else {
			profileEditMenu = createTextForm();
		}
		profileEditMenu.label = 41;
		profileEditMenu.messageTable = GMain.strings;
		profileEditMenu.reset();

		profileActions = GMain.createMenuForm();
		profileActions.formId |= 1;
		profileActions.backSoftCmd = profilesCmd;

		profileActions.addItem(profileActivate);
		profileActions.addItem(profileRename);
		profileActions.addItem(profileEdit);
		profileActions.addItem(profileReset);
		profileActions.reset();

		// End-of-game score form: back shows the board again, and select continues through
		// geGEMenu. The single-space text gives it content to lay out.
		geScoore = createTextForm();
		geScoore.label = 31;
		geScoore.messageTable = GMain.strings;
		fillTextForm(geScoore, " ");
		leaveGameForm = createTextForm();
		fillTextForm(leaveGameForm, " ");
		geScoore.formId |= GFormConstants.FORM_NO_ITEM_LABELS;
		geShowBoard = new Item(0, 5);
		geScoore.backSoftCmd = geShowBoard;
		geGEMenu = new Item(0, 20);
		geScoore.selectSoftCmd = geGEMenu;

		geScoore.itemListener = this;

		// The trophy form uses the same select command as the score form, so pressing it again
		// continues to the end-of-game flow.
		geTrohpy = createTextForm();
		fillTextForm(geTrohpy, " ");
		geTrohpy.selectSoftCmd = geGEMenu;
		geTrohpy.itemListener = this;

		hiscoreDialog = createTextForm();
		hiscoreDialog.backSoftCmd = backMainMenuCmd;
		hiscoreDialog.label = 29;
		hiscoreDialog.messageTable = GMain.strings;
		hiscoreDialog.selectSoftCmd = null;
		hiscoreDialog.itemListener = this;
		hiscoreDialog.reset();

		// Four start items share one caption; actionPerformed tells them apart by object identity,
		// and each level list form uses one of them as its select command.
		startSingleGame = GMain.createMenuItem(28, GMain.strings);
		startCampaignGame = GMain.createMenuItem(28, GMain.strings);
		startTutorialGame = GMain.createMenuItem(28, GMain.strings);
		startPuzzleGame = GMain.createMenuItem(28, GMain.strings);

		// options
		optionsMenuMain = createOptionsForm(false);
		optionsMenuMain.label = 18;
		optionsMenuMain.messageTable = GMain.strings;

		optionsMenuGame = createOptionsForm(true);
		optionsMenuGame.label = 18;
		optionsMenuGame.messageTable = GMain.strings;

		// select game forms
		selectMode = GMain.createMenuItem("");

		selectGameForm = GMain.createMenuForm();

		selectGameForm.formId |= 1;
		selectGameForm.label = 37;
		selectGameForm.messageTable = GMain.strings;
		selectGameForm.backSoftCmd = backMainMenuCmd;
		selectGameForm.selectSoftCmd = selectMode;

		selectGameForm.itemListener = this;

		selectModeForm = GMain.createMenuForm();

		selectModeForm.formId |= 1;

		selectModeForm.backSoftCmd = GMain.createBackItem(5,
				selectGameForm);
		selectModeForm.selectSoftCmd = selectMode;

		selectModeForm.itemListener = this;

		selectTutoForm = GMain.createMenuForm();
		selectTutoForm.formId |= 1;
		selectTutoForm.backSoftCmd = GMain.createBackItem(5,
				selectModeForm);
		selectTutoForm.selectSoftCmd = startTutorialGame;
		selectTutoForm.itemListener = this;

		selectPuzzForm = GMain.createMenuForm();
		selectPuzzForm.label = 56;
		selectPuzzForm.messageTable = TXT[0];
		selectPuzzForm.formId |= 1;
		selectPuzzForm.backSoftCmd = GMain.createBackItem(5,
				selectModeForm);
		selectPuzzForm.selectSoftCmd = startPuzzleGame;
		selectPuzzForm.itemListener = this;

		// Name entry form with no back command; its select command is profileActivate, which
		// actionPerformed reroutes when it comes from this form.
		renameProfileForm = GMain.createMenuForm();
		renameProfileForm.drawLabels = false;
		renameProfileForm.formId |= 0x8010;
		renameProfileForm.backSoftCmd = null;
		renameProfileForm.selectSoftCmd = profileActivate;

		renameProfileForm.itemListener = this;

		victoryForm.selectSoftCmd = backMainMenuCmd;

		helpControls = GMain.createMenuItem(65, GMain.strings);
		helpRules = GMain.createMenuItem(77, GMain.strings);
		helpScoring = GMain.createMenuItem(78, GMain.strings);

		helpForm = GMain.createMenuForm();
		helpForm.label = 2;
		helpForm.messageTable = GMain.strings;
		helpForm.formId |= 1;

		helpForm.itemListener = this;

		helpGameSelection = GMain.createMenuForm();
		helpGameSelection.formId |= 1;
		helpGameSelection.backSoftCmd = GMain.createBackItem(5,
				helpForm);
		helpGameSelection.itemListener = this;

		menu.reset();

		return menu;
	}

	private void updateProfilesForm() {

		// The three profile items are created once; later calls only refresh their captions, and
		// empty names show the empty-slot text.
		if (profilesForm.items.isEmpty()) {
			for (int i = 0; i < PROFILE_COUNT; ++i) {
				Item itemP = GMain.createMenuItem("");
				profilesForm.addItem(itemP);
			}
		}

		for (int i = 0; i < PROFILE_COUNT; ++i) {
			Item itemP = (Item) profilesForm.items.elementAt(i);
			String name = profileName[i];
			if (name == null || name.length() == 0)
				name = getStr(Constants.STR_EMPTY_SLOT);
			itemP.data = name;
		}

		profilesForm.reset();
	}

	private GForm createOptionsForm(boolean inGame) {
		GForm optionsForm = GMain.createMenuForm();

		optionsForm.formId |= 0x8001;

		// The volume item and the done command are single objects shared by the main and in-game
		// options forms.
		optionsForm.addItem(optVolume);

		if (!inGame && numbersLang > 1) {
			optionsForm.addItem(optChangeLang);

			optionsForm.formId |= 0x40;
		}

		if (optDoneCmd == null) {
			optDoneCmd = new Item(0, 5);
		}
		optionsForm.backSoftCmd = optDoneCmd;
		optionsForm.itemListener = this;

		optionsForm.reset();

		return optionsForm;
	}

	private void updateOptions() {
		if (optChangeLang != null) {
			optChangeLang.setIndex(langIndex);
		}
		optVolume.setIndex(getOption(OPT_VOLUME));
	}

	protected void readRms(int recordId, ByteArrayBuffer input) {
		String name;

		if (input == null) {
			return;
		}

		// The field order must match writeRms exactly: options, language, profile byte count and
		// bytes, active profile, three profile names, nine high-score names, nine scores.
		switch (recordId) {
		case 0:
			input.read(options, 0, options.length);
			langIndex = input.readByte();

			// profiles saving
			int profilesL = input.readShort();
			// Existing profile storage is reused and overwritten with the stored bytes; a new
			// array of the stored length is made only if none exists yet.
			if (profiles == null) {
				profiles = new byte[profilesL];
			}
			for (int i = 0; i < profilesL; i++) {
				profiles[i] = input.readByte();
			}
			// Read unsigned, so any stored value from 0 to 255 comes back; the getters treat
			// values outside the profile range as no profile.
			activeProfile = input.readUnsignedByte();
			for (int i = 0; i < PROFILE_COUNT; i++) {
				name = input.readString();
				profileName[i] = name;
			}
			// high scores
			HI_SCORE_names = null;
			HI_SCORE_names = new String[HI_SCORE_CNT];
			for (int i = 0; i < HI_SCORE_names.length; i++) {
				name = input.readString();
				HI_SCORE_names[i] = name;
			}
			// high scores
			HI_SCORE_score = null;
			HI_SCORE_score = new int[HI_SCORE_CNT];
			for (int i = 0; i < HI_SCORE_score.length; i++) {
				HI_SCORE_score[i] = input.readInt();
			}
			break;
		}
	}

	/**
	 * Writes record 0 in the layout readRms expects; it needs profiles and both high-score arrays
	 * to exist, which initMenu ensures.
	 */
	protected void writeRms(int recordId, ByteArrayBuffer output) {
		String name;
		switch (recordId) {
		case 0:
			output.write(options, 0, options.length);
			output.writeByte(langIndex);

			// profiles saving
			int profilesL = profiles.length;
			output.writeShort(profilesL);
			output.write(profiles, 0, profilesL);
			output.writeByte(activeProfile);
			for (int i = 0; i < PROFILE_COUNT; i++) {
				name = profileName[i];
				// A missing profile name is saved as the profile label followed by its index, and
				// a missing high-score name as its default text.
				if (name == null) {
					name = getStr(Constants.STR_PROFILE) + i;
				}
				output.writeString(name);
			}
			// high scores

			for (int i = 0; i < HI_SCORE_names.length; i++) {
				name = HI_SCORE_names[i];
				if (name == null) {
					name = getTxt(0, 78 + i);
				}
				output.writeString(name);
			}
			// high scores
			for (int i = 0; i < HI_SCORE_score.length; i++) {
				output.writeInt(HI_SCORE_score[i]);
			}

			break;
		}
	}

	protected void readMessages(PlatformResource rs) {
		TXT = null;
		TXT = new String[12][];
		for (int i = 0; i < TXT.length; i++) {
			// Loads all twelve text tables in resource order; every later TXT lookup depends on
			// this order.
			TXT[i] = updateLanguage(TXT[i], rs);
		}

		// copy shared menu texts into the global string table
		strings[61] = TXT[0][17];
		strings[62] = TXT[0][18];
		strings[63] = TXT[0][48];
		strings[64] = TXT[0][69];
		strings[67] = TXT[0][0];
		strings[68] = TXT[0][56];
		strings[69] = TXT[0][60];
		strings[70] = TXT[0][59];
		strings[71] = TXT[0][4];
		strings[72] = TXT[0][76];
		strings[73] = TXT[0][77];
		strings[74] = TXT[0][37];
		strings[75] = TXT[0][38];
		strings[76] = TXT[0][39];
		strings[27] = TXT[0][36];
		strings[77] = TXT[0][52];
		strings[78] = TXT[0][53];

		profile_default_name = strings[Constants.STR_PROFILE].toUpperCase();

		// The logo image is chosen per language by appending the language code to its resource
		// name.
		imageCache[2] = null;
		imageCache[2] = Platform.createImage(0, "/mt__"
				.concat(langCodes[langIndex]));

		// Emptying the rename form makes actionPerformed add its prompt again in the new language.
		if (renameProfileForm != null)
			renameProfileForm.items.removeAllElements();
	}

	protected void loadTitle(PlatformResource rs) {
		// Fields are read strictly in resource order, and the first short is overwritten without
		// being used; puzzle, campaign and tutorial level ids are read as signed bytes.
		int count = rs.readShort();

		puzzle_levels = new int[3][];

		count = rs.readShort();

		puzzle_levels[0] = new int[count];
		for (int i = 0; i < puzzle_levels[0].length; i++) {
			puzzle_levels[0][i] = rs.readByte();
		}
		count = rs.readShort();
		puzzle_levels[1] = new int[count];
		for (int i = 0; i < puzzle_levels[1].length; i++) {
			puzzle_levels[1][i] = rs.readByte();
		}
		count = rs.readShort();
		puzzle_levels[2] = new int[count];
		for (int i = 0; i < puzzle_levels[2].length; i++) {
			puzzle_levels[2][i] = rs.readByte();
		}

		// campaign levels
		count = rs.readShort();
		campaign_levels = new int[count];
		for (int i = 0; i < campaign_levels.length; i++) {
			campaign_levels[i] = rs.readByte();
		}
		// bronz levels
		count = rs.readShort();
		campaign_bronz = new int[count];
		for (int i = 0; i < campaign_bronz.length; i++) {
			campaign_bronz[i] = rs.readByte();
		}
		// gold levels
		count = rs.readShort();
		campaign_gold = new int[count];
		for (int i = 0; i < campaign_gold.length; i++) {
			campaign_gold[i] = rs.readByte();
		}

		// tutorial levels
		count = rs.readShort();
		tutorial_levels = new int[count];
		for (int i = 0; i < tutorial_levels.length; i++) {
			tutorial_levels[i] = rs.readByte();
		}

		// stones color
		stones_w_spriteIndex = rs.readByte();
		stones_b_spriteIndex = rs.readByte();

		// statistic multiper
		gameStatisticMultiper = new int[3][];
		count = rs.readShort();
		gameStatisticMultiper[0] = new int[count];
		for (int i = 0; i < count; i++) {
			gameStatisticMultiper[0][i] = rs.readShort();
		}
		count = rs.readShort();
		gameStatisticMultiper[1] = new int[count];
		for (int i = 0; i < count; i++) {
			gameStatisticMultiper[1][i] = rs.readShort();
		}
		count = rs.readShort();
		gameStatisticMultiper[2] = new int[count];
		for (int i = 0; i < count; i++) {
			gameStatisticMultiper[2][i] = rs.readShort();
		}

		// hiscore defaults
		count = rs.readShort();
		HI_SCORE_defaults = new int[count];
		for (int i = 0; i < count; i++) {
			HI_SCORE_defaults[i] = rs.readInt();
		}

		// win ex data
		count = rs.readShort();
		int parserId = -1;
		winSpirteIndex = -1;
		// Each entry starts with a tag byte: tags 0 and 1 are followed by one value byte, and any
		// other tag reads only the tag.
		for (int i = 0; i < count; i++) {
			parserId = rs.readByte();
			switch (parserId) {
			case 0:
				winSpirteIndex = rs.readByte();
				break;
			case 1:
				demoMaxMoves = rs.readByte();
				break;
			}
		}

		avatars = null;

		// avatars
		count = rs.readShort();
		avatarSpritesId = new int[count];
		// option string tables
		STRINGS_avatars = new String[count];
		STRINGS_themes = new String[3];
		STRINGS_stoneSets = new String[3];
		STRINGS_colors = new String[2];

		avatars = new Entity[count];

		// Each avatar record is a sprite id byte followed by a short that is read and ignored.
		for (int i = 0; i < avatarSpritesId.length; i++) {
			avatarSpritesId[i] = rs.readByte();
			rs.readShort();
		}
		// stone sets, same record layout as avatars
		count = rs.readShort();
		stone_sets = new int[count];

		for (int i = 0; i < stone_sets.length; i++) {
			stone_sets[i] = rs.readByte();
			rs.readShort();
		}

		// Picks the first menu background now that the resources are ready.
		loadMenuRes();

		SOFT_LIST_H = 0;
	}

	protected void drawFormBackground(GForm form, boolean fullScreen) {
		// For forms with any of the 0x38 bits set, the running game or the menu backdrop is drawn
		// beneath the form. All of these except the score and trophy screens also get a frame 3 px
		// larger than their content. For example, a 200 px wide form on a 240 px canvas gets a 203
		// px frame at x = 18.
		if ((form.formId & 0x38) != 0) {
			if (game != null) {
				game.draw();
			} else {
				drawMenuBackground(true);
			}
			if (form != geScoore && form != geTrohpy) {
				int y = form.dy0 - 3;
				int h = form.contentHeight + 3;
				int w = form.width + 3;
				drawMenuFrame(form, (GMain.canvasWidth - w) / 2, y, w, h);
			}
		}
	}

	private void drawMenuFrame(GForm form, int x, int y, int w, int h) {
		int formId = form.formId;
		// Both branches draw the frame image when it is loaded; only the non-opaque branch draws
		// the logo and always draws the title line.
		boolean opaque = (formId & 0x18) != 0;
		if (opaque) {
			PlatformImage img = imageCache[4];
			if (img != null) {
				GameCommon.drawMenuFrameImage(img, x, y, w, h, false);
			}
			if (drawMenuLine) {
				drawMenuLine(Platform.getDisplayGraphics());
			}
		} else {
			int dy = 0;
			y -= dy;
			h += dy;

			PlatformImage img = imageCache[4];
			if (img != null) {
				GameCommon.drawMenuFrameImage(img, x, y, w, h, false);
			}

			PlatformGraphics g = Platform.getDisplayGraphics();
			g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

			// The logo's y follows titleOffsetY, so it slides in together with the title during
			// the label animations.
			if ((formId & GFormConstants.FORM_LOGO) != 0) {
				g.drawImage(imageCache[2], x
						+ (w / 2), (2+titleOffsetY), 17);
			}
			drawMenuLine(g);
		}
	}

	public static void drawMenuBackground(boolean clear) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		// The background image is centred in the area above the soft key bar; without it the
		// screen gets a solid fill. Image 18 is then drawn at both bottom corners.
		if (imageCache[5] != null) {
			g.drawImage(imageCache[5], GMain.canvasWidth >> 1,
					(GMain.canvasHeight - SOFT_LIST_H) >> 1,
					3);
		} else {

			g.setColor(MENU_BACKGROUND_COLOR1);
			g.fillRect(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		}

		g.drawImage(imageCache[18], 0, GMain.canvasHeight,
				36);
		g.drawImage(imageCache[18], GMain.canvasWidth,
				GMain.canvasHeight, 40);
	}

	protected void drawActiveForm(GForm form) {
		// The frame counter advances even when there is no form, so animation timing keeps
		// running.
		++currentFrame;

		if (form == null) {
			return;
		}

		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		// Only one animation phase advances per frame: the horizontal slide (skipped while the
		// title moves down), then the title text move, then the title slide-down. With
		// animationLength 4 started at frame 100, frames 101 to 104 advance and frame 105
		// finishes.
		if (doingMenuAnimation && !moveLabelY) {
			if (currentFrame - animationStartFrame > animationLength) {
				doingMenuAnimation = false;
				labelX = labelTargetX;
				if (animationLeaving && !textAnimation) {
					form.useDrawItems = false;
					form.drawItems = 0;
					setNextFormActive();
				} else if (textAnimation) {
					animationStartFrame = currentFrame;
				}
				return;
			}
			if (animationLeaving) {
				form.drawItems--;
			} else {
				form.drawItems++;
			}

			labelX += labelMoveSpeedX;
			if (labelX < 10) {
				labelX = 10;
			}
		} else if (textAnimation) {
			// The title text move lasts four frames; at the end it hides the item count override
			// and, for a leaving animation, activates the pending form.
			if (currentFrame - animationStartFrame > 4) {
				textAnimation = false;
				labelY = labelTargetY;
				form.useDrawItems = false;
				form.drawItems = 0;
				if (animationLeaving) {
					setNextFormActive();
				}
				return;
			}
			labelY += labelMoveSpeedY;
			titleOffsetY += labelMoveSpeedY;
			if (labelY < labelTargetY) {
				labelY = labelTargetY;
			}
		} else if (moveLabelY) {
			// The title moves down each frame until it reaches its target; then the logo offset
			// returns to 0 and the slide that follows is timed from this frame.
			labelY += labelMoveSpeedY;
			titleOffsetY += labelMoveSpeedY;
			if (labelY >= labelTargetY) {
				labelY = labelTargetY;
				titleOffsetY = 0;
				moveLabelY = false;
				animationStartFrame = currentFrame;
			}
		}

		// The profile list is drawn entirely by custom code, so the base drawing and the extra
		// overlays below are skipped for it.
		if (form == profilesForm) {
			drawProfileSelection(form);
			return;
		} else {
			super.drawActiveForm(form);
		}

		if (form == geScoore || form == geTrohpy) {
			drawScoreScreen();
		}

		if (form == hiscoreDialog) {
			drawHiscore();
			return;
		}

		if (form == renameProfileForm) {
			EnterNameDialog.draw(renameProfileForm);
			EnterNameDialog.drawLabels();
		}
	}

	private void drawHiscore() {
		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		int y = activeForm.dy0 - 3;
		y += 3;
		int w = activeForm.width;
		int h = activeForm.contentHeight + 3;
		int x = (GMain.canvasWidth - w) / 2;

		if ((hiscoreDialog.formId & 1) != 0) {
		}

		// Scores line up at 7/8 of the screen width, one row per name line, spaced font height
		// plus 3.
		x = GMain.canvasWidth * 7 / 8;
		int fontH = Fonts.getFontHeight(HISCORE_FONT) + 3;
		y += 3;

		int beginCursor = hiscoreDialog.paintBegCursor;
		int endCursor = beginCursor + hiscoreDialog.paintHeight;

		// Only rows inside the form's scroll window are drawn; with paintBegCursor 2 and
		// paintHeight 5 that is scores 2 to 6, so the window must stay within HI_SCORE_CNT.
		for (int i = beginCursor; i < endCursor; i++) {
			Fonts.drawNumber(HISCORE_FONT, HI_SCORE_score[i], x, y,
					9);
			y += fontH;
		}

		if (hiscoreDeluxe > 0) {
			Fonts.drawNumber(HISCORE_FONT, hiscoreDeluxe, x, y, 17);
			y += fontH + 2;
		}
	}

	protected void drawScoreScreen() {
		PlatformGraphics g = Platform.getDisplayGraphics();

		int y = 75;
		int total = 0;

		int x = GMain.canvasWidth - Fonts.getStringWidth(3, "000000")
				- 20;
		int h = Fonts.getFontHeight(2);

		// On a win the winner sprites are painted and advanced once per redraw, and the total of
		// all game stats is drawn beside the last stat caption.
		if (Game.winerScoreS) {
			if (winSprites != null) {
				for (int iii = 0; iii < winSprites.length; iii++) {
					winSprites[iii].paint(GMain.canvasWidth >> 1,
							GMain.canvasHeight * 1 / 4);
					winSprites[iii].update();
				}
			}

			if (Game.winerName != null) {
				Fonts.drawGraphicString(2, Game.winerName,
						GMain.canvasWidth >> 1, 40, 33);

				Fonts.drawGraphicString(2, getTxt(
						1, Game.winMsgIndex), GMain.canvasWidth >> 1, 40,
						17);
			} else {
				Fonts.drawGraphicString(2, getTxt(
						1, Game.winMsgIndex), GMain.canvasWidth >> 1, 40
						- (h >> 1), 17);

			}

			for (int i = 0; i < Game.gameStats.length; i++) {
				total += Game.gameStats[i];
			}

			// With y starting at 75, the total is drawn at y 84 and its caption at 84 + 5 = 89,
			// since subtracting -5 adds 5.
			y += 9;
			Utils.drawNums10(imageCache[14], total, 4,
					GMain.canvasWidth - 20, y + 0, 1, true);
			Fonts
					.drawGraphicString(
							2,
							Game.gameSTxt[Game.gameSTxt.length - 1],
							20,
							y - -5,
							20);

		} else {
			if (Game.winerName != null) {
				Fonts.drawGraphicString(2, Game.winerName,
						GMain.canvasWidth >> 1, 40, 33);

				Fonts.drawGraphicString(2, getTxt(
						1, Game.winMsgIndex), GMain.canvasWidth >> 1, 40,
						17);
			} else {
				Fonts.drawGraphicString(2, getTxt(
						1, Game.winMsgIndex), GMain.canvasWidth >> 1, 40
						- (h >> 1), 17);

			}
			if (Game.endMsg != null) {
				Game.paintEndMsg();
			}
		}
	}

	/**
	 * Fills the screen black, then draws the menu background (if loaded), the bottom images and
	 * the loading text at the bottom centre.
	 */
	protected void drawBusy() {
		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		g.setColor(0);
		g.fillRect(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		String str = strings[Constants.STR_LOADING];
		int x = GMain.canvasWidth >> 1;
		int y = GMain.canvasHeight - 0;

		if (imageCache[5] != null) {
			g.drawImage(imageCache[5], GMain.canvasWidth >> 1,
					(GMain.canvasHeight - SOFT_LIST_H) >> 1,
					3);
		}

		g.drawImage(imageCache[18], 0, GMain.canvasHeight,
				36);
		g.drawImage(imageCache[18], GMain.canvasWidth,
				GMain.canvasHeight, 40);
		g.drawImage(imageCache[18], GMain.canvasWidth >> 1,
				GMain.canvasHeight, 33);
		Fonts.drawGraphicString(1, str, x, y - 0,
				33);
	}

	/**
	 * Handles input on the profile selection and rename forms before passing
	 * it on.
	 */
	protected void controlActiveForm(GForm form, int action) {
		if (doingMenuAnimation || moveLabelY || textAnimation) {
			return;
		}

		if (form == profilesForm) {
			// On the profile list the first confirm (codes 16, 14 or 6) only shows the buttons; a
			// second confirm stores the highlighted profile as selectedProfile and runs the chosen
			// button's action.
			if ((action == 16 || action == 14 || action == 6)) {

				if (profSelected) {
					selectedProfile = form.selectedItemIndex;

					switch (buttonSelected) {
					case 0:
						actionPerformed(profileActivate, form);
						break;
					case 1:
						actionPerformed(profileEdit, form);
						break;
					case 2:
						actionPerformed(profileReset, form);
						break;
					}

					return;
				}

				buttonSelected = 0;
				profSelected = true;
				return;
			} else if (profSelected
					&& action == 15) {
				// Code 15 hides the buttons again without leaving the list.
				profSelected = false;
				return;
			} else if (profSelected
					&& (action == 18 || action == 9
							|| action == 17 || action == 3)) {
				// While the buttons are shown these codes are swallowed, so the list selection
				// cannot move away from the profile the buttons belong to.
				return;
			} else if (profSelected && (action == 20 || action == 7)) {
				// Button choice moves right or left and is clamped to 0..2 rather than wrapping.
				buttonSelected++;
				if (buttonSelected > 2)
					buttonSelected = 2;
				return;
			} else if (profSelected && (action == 19 || action == 5)) {
				buttonSelected--;
				if (buttonSelected < 0)
					buttonSelected = 0;

				return;
			}
		}

		if (form == renameProfileForm) {
			// A false return from the name dialog cancels the rename and goes back to the profile
			// edit menu.
			if (!EnterNameDialog.control(action)) {
				setActiveForm(profileEditMenu);
				return;
			}

			// Base form handling is reached only once the dialog reports the name finished; other
			// keys on this form stop here.
			if (EnterNameDialog.finished) {
				super.controlActiveForm(form, action);
			}
			return;
		}
		super.controlActiveForm(form, action);
	}

	private void updateSelectMinigamesForm() {
		selectGameForm.items.removeAllElements();
		gameSelected = 0;
		// Items appear in the order of games 2, 0 and 1; inputConstrain carries the game index,
		// and gameSelected restarts at 0.
		Item tmpItem = GMain.createMenuItem(TXT[0][3]);
		tmpItem.inputConstrain = 2;
		selectGameForm.items.addElement(tmpItem);

		tmpItem = GMain.createMenuItem(TXT[0][1]);
		tmpItem.inputConstrain = 0;
		selectGameForm.items.addElement(tmpItem);

		tmpItem = GMain.createMenuItem(TXT[0][2]);
		tmpItem.inputConstrain = 1;
		selectGameForm.items.addElement(tmpItem);

		selectGameForm.reset();
	}

	/***
	 * Dynamiczne tworzenie listy poziomow puzzle
	 */
	private void updateStartPuzzleForm(int intType) {
		selectPuzzForm.items.removeAllElements();
		selectPuzzForm.label = 56;
		selectPuzzForm.messageTable = TXT[0];
		// Captions come from TXT[2][27] onward by list position, while each item carries its level
		// id; for a row {40, 41} the items read TXT[2][27] and TXT[2][28] with ids 40 and 41.
		for (int i = 0; i < puzzle_levels[intType].length; i++) {
			Item tmpItem = GMain.createMenuItem(getTxt(2, 27 + i));
			tmpItem.inputConstrain = (byte) puzzle_levels[intType][i];
			selectPuzzForm.items.addElement(tmpItem);
		}

		selectPuzzForm.reset();
	}

	protected GameCommon createGame() {
		return new Game();
	}

	protected void leaveGame() {
		super.leaveGame();
		loadMenuRes();
		// start menu
		if (demoMode) {
			showDemo(demoContinueCmd, backStartMenuCmd);
			return;
		}
		// Quit status 4 returns to the mode list for the same game; any other status goes to the
		// main menu, unless demo mode showed its message first.
		if (GameCommon.quitStatus == 4) {
			updateSelectModeForm();
			setActiveForm(selectModeForm);
		} else {
			setActiveForm(mainMenu);
		}
	}

	/**
	 * Leaves a finished game. Demo mode goes to the demo message and puzzle levels reopen the
	 * puzzle list; any other level updates the scores if a win is being scored and opens the mode
	 * list.
	 */
	protected void endGameStartMenu() {
		if (game == null) {
			return;
		}
		runCmd = RUN_MENU;
		GMain.actScreen = SC_MENU;
		showBusy();
		if (game != null) {
			game.leaveNotify();
		}
		game = null;
		loadMenuRes();

		Sound.playSound(Constants.SND_MENU_LOOP);

		if (demoMode) {
			showDemo(demoContinueCmd, backStartMenuCmd);
		} else if (isCurrentLvlPuzle()) {
			updateStartPuzzleForm(gameSelected);
			// Clearing currFormAnimation makes setActiveForm switch at once, with no leaving
			// animation from the game screen.
			currFormAnimation = false;
			setActiveForm(selectPuzzForm);
		} else {
			// update high scores

			if (Game.winerScoreS) {
				// A scored win adds the sum of the game stats to the profile total: with 1200
				// stored and stats of 300 and 50, 1550 is written.
				int gameScoore = 0;
				int profileScore = getScoreFromProfile(activeProfile);
				for (int i = 0; i < Game.gameStats.length; i++) {
					gameScoore += Game.gameStats[i];
				}
				int score = writeScoreToCurrentProfile(profileScore + gameScoore);
				// The high-score entry under the old total and the profile's name is removed, and
				// the new total is inserted.
				addToHiScore(score, profileScore, getCurrentProfileName());
				saveRms(0);
			}
			updateSelectModeForm();
			currFormAnimation = false;
			setActiveForm(selectModeForm);
		}
	}

	public static void cleanMenuRes() {
		if (avatars != null) {
			for (int i = 0; i < avatars.length; i++)
				if (avatars[i] != null) {
					avatars[i].clean();
					avatars[i] = null;
				}
		}
	}

	public static void saveGameProgress() {
		GMain.instance.saveRms(0);
	}

	/**
	 * A null back command falls back to the start-menu back item. With a link for the current
	 * language, the info form also offers a continue command, created on first use, and the link
	 * is kept in browserURL.
	 */
	public void showDemo(Item continueCmd, Item backCmd) {
		String url = demoURL[langIndex];
		String message = demoMessage[langIndex];

		Platform.assertTrue(message != null);
		if (message == null) {
			message = "DEMO DEBUG TEXT";
		}

		if (backCmd == null) {
			backCmd = backStartMenuCmd;
		}
		if (url != null) {
			if (demoContinueCmd == null) {
				demoContinueCmd = GMain.createMenuItem(28, GMain.strings);
			}
			browserURL = url;
			browserForm = createInfoForm(message, demoContinueCmd, backCmd);
			setActiveForm(browserForm);
		} else {
			setActiveForm(createInfoForm(message, null, backCmd));
		}

	}

	// ///////////////////////////////////////////////////
	// branding state routine
	protected void releaseLoad() {
		brandingImage1 = null;
		brandingImage2 = null;
	}

	/**
	 * Called repeatedly until it returns true: the first call loads the logo, the logo stays for
	 * BRANDING_LOGO_TIME, then the splash stays for BRANDING_SPLASH_TIME, with introProgress
	 * rising by one per call.
	 */
	protected boolean updateLoad() {
		boolean branded = false;

		int totalTime = (int) Platform.clock() - loadTime;

		switch (brandingState) {
		case BRANDING_INITIAL:
			brandingState = BRANDING_LOGO;
			loadLogo();
			Platform.redraw();
			loadTime = (int) Platform.clock();
			break;

		case BRANDING_LOGO:
			if (totalTime > BRANDING_LOGO_TIME) {
				// The splash image replaces the logo only when the language index is valid;
				// otherwise brandingImage1 keeps the logo, and the splash state draws that.
				if (langCodes != null && langIndex >= 0
						&& langIndex < langCodes.length) {
					brandingImage1 = null;
					brandingImage2 = null;
					brandingImage1 = Platform.createImage(0, "/splash");
				}
				brandingState = BRANDING_SPLASH;

				Platform.redraw();
				loadTime = (int) Platform.clock();
			}
			break;

		case BRANDING_SPLASH:
			introProgress++;
			Platform.redraw();
			if (totalTime > BRANDING_SPLASH_TIME) {
				branded = true;
			}
			break;

		default:
			branded = true;
			break;
		}

		return branded;
	}

	/**
	 * Nothing is drawn until the first image is loaded.
	 */
	protected void drawLoad() {
		if (brandingImage1 == null) {
			return;
		}
		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		switch (brandingState) {
		case BRANDING_LOGO:
			drawLogo();
			break;

		case BRANDING_SPLASH:
			PlatformImage img2;

			if (brandingImage1 != null) {

				g.setColor(SPLASH_COLOR_BG);
				g.fillRect(0, 0, GMain.canvasWidth, GMain.canvasHeight);

				g.drawImage(brandingImage1, GMain.canvasWidth >> 1, GMain.canvasHeight >> 1,
						3);
				img2 = imageCache[2];
				if (img2 != null) {
					g.drawImage(img2, GMain.canvasWidth >> 1, GMain.canvasHeight >> 2,
							3);
				}
			}

			int barW = (GMain.canvasWidth * 80) / 100;
			int barX = GMain.canvasWidth / 2;
			int barY = GMain.canvasHeight - CONSOLE_GAUGE_H;

			// The bar is 80% of the screen width and fills in proportion to introProgress; on a
			// 240 px canvas the bar is 192 px, progress 5 gives 48 px, and from 20 on it is capped
			// at full width.
			int barProgress = (introProgress * barW / PROGRESS_MAX);
			barProgress = Math.min(barW, barProgress);
			drawGauge(barX, barY, barW, barProgress);
			break;
		}
	}

	private void loadLogo() {
		brandingImage1 = Platform.createImage(0, "/br0");
		brandingImage2 = null;
	}

	private void drawLogo() {
		if (brandingImage1 == null) {
			return;
		}

		PlatformGraphics g = Platform.getDisplayGraphics();
		int x = GMain.canvasWidth / 2;
		int y = GMain.canvasHeight / 2;

		g.setColor(Constants.DISNEY_LOGO_BACK_COLOR);

		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		g.fillRect(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		g.drawImage(brandingImage1, x, y, 3);
	}

	public static void drawGauge(int x, int y, int width, int progress) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		int dy = CONSOLE_GAUGE_H + 2;

		// x is the gauge centre; for x 120 and width 192 the bar starts at 120 - 97 = 23, inside a
		// black box one pixel larger on each side.
		int startX = x - ((width + 2) / 2);
		int startY = y - dy;

		g.setColor(0x000000);
		g.fillRect(startX - 1, startY - 1, width + 2, dy);

		for (int i = 0; i < CONSOLE_GAUGE_H; i++) {
			// Each row draws the filled part in its foreground colour up to progress and the rest
			// in its background colour; a progress of 0 or 1 draws no filled part.
			if (progress > 1) {
				g.setColor(GAUGE_FG[i]);
				g.drawLine(startX, startY, startX + progress - 1, startY);
			}
			if (progress < width) {
				g.setColor(GAUGE_BG[i]);
				g.drawLine(startX + progress, startY, startX + width - 1,
						startY);
			}
			startY++;
		}
	}

	public static String getStr(int index) {
		return strings[index];
	}

	public static String getTxt(int index, int sindex) {
		return TXT[index][sindex];
	}

	public static void lodaImage(int index, int resNum) {
		PlatformResource rs = Platform.getResource("i" + resNum);
		rs.readByte();
		int len = rs.readShort();
		// The resource holds a skipped byte, a 16-bit length and the image bytes; a zero length
		// leaves the cache slot as it was.
		if (len == 0) {
			return;
		}
		byte[] data = new byte[len];
		rs.readFully(data);

		imageCache[index] = Platform.createImage(0, data, 0, data.length);
	}

	private void drawCurrentAvatar(int x, int y) {

	}

	private void drawProfileSelection(GForm form) {
		if (activeForm == null) {
			return;
		}
		int dy = 35;

		if (activeForm.contentHeight < 0) {
			initFormContent(activeForm);
		}

		drawFormBackground(activeForm, false);

		Utils.drawLabels(strings[Constants.STR_SELECT],
				strings[Constants.STR_BACK]);

		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		// Rows start at y 35 and are 60 px apart; the selected row with its buttons showing adds
		// 15 px, so with profile 1 selected the rows sit at 35, 95 and 170, and the buttons at
		// 132.
		for (int i = 0; i < PROFILE_COUNT; i++) {
			drawProfile(g, i, dy, form.selectedItemIndex == i);

			if (profSelected && form.selectedItemIndex == i) {
				drawButton(g, 10, dy + 32 + 5, strings[Constants.STR_SELECT],
						buttonSelected == 0);
				drawButton(g, 85, dy + 32 + 5, strings[Constants.STR_CHANGE],
						buttonSelected == 1);
				drawButton(g, 160, dy + 32 + 5, getTxt(0,
						9), buttonSelected == 2);
				dy += 15;

			}
			dy += 60;
		}

		g
				.translate(-g.getTranslateX(), -g.getTranslateY());

	}

	// dy - start offset
	private void drawProfile(PlatformGraphics g, int profNum, int dy,
			boolean selected) {
		String name = profileName[profNum];

		int showScore = 1;
		int dx = 20;
		int dy0 = dy;
		int w = GMain.canvasWidth - dx * 2;
		int h = 32;

		// A 32-row vertical gradient, darker by step per row and clamped at 0; an unselected row
		// ends at 110 - 31 * 3 = 17, and a selected one starts greener at (130, 160, 130) and
		// fades faster.
		int startR = selected ? 130 : 110;
		int startG = selected ? 160 : 110;
		int startB = selected ? 130 : 110;
		int step = selected ? 4 : 3;

		int avatarIndex = profiles[profNum * PROFINFO_CNT + PROFINFO_ID_AVATAR];
		if (avatarIndex < 0)
			avatarIndex = 0;

		if (showScore != 0) {
			g.setColor(0xFFFFFF);
			dx += 3;
			w -= 3;
		}
		for (int i = 0; i < h; i++) {
			int r = startR - i * step;
			int gg = startG - i * step;
			int b = startB - i * step;
			g.setColor(getColor(r > 0 ? r : 0, gg > 0 ? gg : 0, b > 0 ? b : 0));
			g.fillRect(dx, dy0 + i, w, 1);

		}

		// showScore is fixed at 1, so every slot shows the profile name and, below it, the stored
		// score.
		if (showScore != 0) {
			Fonts
					.drawGraphicString(1, name, dx + 5,
							dy0 + 4, 20);

			Fonts.drawGraphicString(1,
					getStr(Constants.STR_SCORE) + ": "
							+ getScoreFromProfile(profNum), dx + 5, dy0
							+ 4 + Fonts.getFontHeight(1),
					20);
		} else {
			Fonts.drawGraphicString(1, TXT[0][51],
					GMain.canvasWidth >> 1, dy0 + (h >> 1),
					3);
		}
	}

	private void drawButton(PlatformGraphics g, int x, int y, String caption,
			boolean selected) {

		int h = 32;
		int x0 = x;
		int y0 = y;
		int w = 70;
		int h1 = 20;

		int startR = selected ? 130 : 110;
		int startG = selected ? 160 : 110;
		int startB = selected ? 130 : 110;
		int step = selected ? 4 : 3;

		// Buttons fade faster than profile rows: a selected button's last row is (16, 46, 16) with
		// step 6, and an unselected one's is 15 per channel with step 5.
		step += 2;

		for (int i = 0; i < h1; i++) {
			int r = startR - i * step;
			int gg = startG - i * step;
			int b2 = startB - i * step;
			g.setColor(getColor(r > 0 ? r : 0, gg > 0 ? gg : 0, b2 > 0 ? b2 : 0));
			g.fillRect(x0, y0 + i, w, 1);

		}
		g.setColor(0xffffff);
		g.drawRect(x0, y0, w, h1);
		Fonts.drawGraphicString(1, caption, x0 + (w >> 1),
				y0 + (h1 >> 1) + 2, 3);
	}

	private void updateHelpGameSelection(boolean scoring) {
		helpGameSelection.items.removeAllElements();
		Item tmpItem;
		// The scoring list gets an extra first entry for the general scoring page, which is what
		// makes its item count four instead of three.
		if (scoring) {
			tmpItem = GMain.createMenuItem(TXT[10][4]);
			helpGameSelection.items.addElement(tmpItem);
		}

		tmpItem = GMain.createMenuItem(TXT[0][3]);
		helpGameSelection.items.addElement(tmpItem);

		tmpItem = GMain.createMenuItem(TXT[0][1]);
		helpGameSelection.items.addElement(tmpItem);

		tmpItem = GMain.createMenuItem(TXT[0][2]);
		helpGameSelection.items.addElement(tmpItem);

		helpGameSelection.reset();
	}

	private void updateHelpForm(Item back) {
		helpForm.items.removeAllElements();

		helpForm.addItem(helpControls);
		helpForm.addItem(helpRules);
		helpForm.addItem(helpScoring);
		helpForm.backSoftCmd = back;

		helpForm.reset();
	}

	/**
	 * Fresh option items are created on every call, with the colour labels refreshed from TXT, so
	 * they follow the current language and the selected profile's name.
	 */
	private void updateProfileEditMenu() {
		profileEditMenu.items.removeAllElements();
		profileOptName = new Item(0, profileName[selectedProfile]);
		profileOptName.label = 42;
		profileOptName.fontLabel = 0;
		profileOptName.fontNormal = 3;
		profileOptName.fontSelected = 2;
		profileEditMenu.addItem(profileOptName);

		STRINGS_colors[0] = getTxt(0, 47);
		STRINGS_colors[1] = getTxt(0, 46);

		profileOptColor = new Item(0, STRINGS_colors);
		profileOptColor.label = 63;
		profileOptColor.fontLabel = 0;
		profileOptColor.fontNormal = 3;
		profileOptColor.fontSelected = 2;
		profileOptColor.offsetY = 8;
		profileEditMenu.addItem(profileOptColor);

		profileOptDifficulty = new Item(0, STRINGS_DIFFY);
		profileOptDifficulty.label = 57;
		profileOptDifficulty.fontLabel = 0;
		profileOptDifficulty.fontNormal = 3;
		profileOptDifficulty.fontSelected = 2;
		profileOptDifficulty.offsetY = 8;
		profileEditMenu.addItem(profileOptDifficulty);

		profileEditMenu.itemListener = this;
		profileEditMenu.reset();
	}

	private void updateSelectModeForm() {
		selectModeForm.items.removeAllElements();

		selectModeForm.items.addElement(startQuick);
		selectModeForm.items.addElement(startPuzzle);
		selectModeForm.items.addElement(startMulti);
		selectModeForm.items.addElement(startClassicTutorial);

		// The title names the chosen game using the same TXT[0] caption indices as the game list;
		// other values get entry 15.
		if (gameSelected == 0) {
			selectModeForm.label = 1;
			selectModeForm.messageTable = TXT[0];
		} else if (gameSelected == 1) {
			selectModeForm.label = 2;
			selectModeForm.messageTable = TXT[0];
		} else if (gameSelected == 2) {
			selectModeForm.label = 3;
			selectModeForm.messageTable = TXT[0];
		} else {
			selectModeForm.label = 15;
			selectModeForm.messageTable = TXT[0];
		}
		// Resetting gameTypeSelected here keeps a level id from a previous list from being reused
		// by a later start.
		gameTypeSelected = 0;
		selectModeForm.reset();
	}

	protected GForm showTextForm(Item back, int txtL, int indexS, int segs,
			int label, String[] lang) {
		GForm form = createTextForm();
		form.backSoftCmd = back;

		if (demoMode && txtL == 11) {
			fillTextForm(form, "DEMO");
		}

		// Joins the entries from indexS to indexS + segs - 1 of table txtL with line breaks; the
		// about table (11) gets one more entry after them, and demo mode puts a marker first.
		for (int i = 0; i < segs - 1; i++) {
			fillTextForm(form, TXT[txtL][indexS + i]);
			fillTextForm(form, "|");
		}

		fillTextForm(form, TXT[txtL][indexS + segs - 1]);

		// the about text ends with the version line
		if (txtL == 11) {
			fillTextForm(form, "|" + TXT[txtL][indexS + segs] + " " + VERSION);
			form.formId |= GFormConstants.FORM_ABOUT;
		}

		form.label = label;
		form.messageTable = lang;

		setActiveForm(form);
		return form;
	}

	protected GForm showTextFormGS(Item back, int txtL, int indexS, int segs,
			int label, String[] lang, int[] scores) {
		GForm form = createTextForm();
		form.backSoftCmd = back;

		for (int i = 0; i < segs; i++) {
			int scor = scores[i];
			// The image table must have at least segs entries; each segment's text is added after
			// its image or break, and a text equal to "." is left out so that only the image
			// shows.
			if (scor > -1) {
				fillTextForm(form, "|");
				form.addItem(new Item(4, imageCache[scor]));
			} else if (scor == -2) {
				fillTextForm(form, "|");

			}

			if (!TXT[txtL][indexS + i].equals("."))
				fillTextForm(form, TXT[txtL][indexS + i]);
		}

		form.label = label;
		form.messageTable = lang;

		setActiveForm(form);
		return form;
	}

	/**
	 * Keeps the previous action and records the new one; the switch has no cases, so no action
	 * starts anything.
	 */
	private void startMenuAction(int action) {
		previousAction = menuAction;
		menuAction = action;

		switch (menuAction) {
		default:
			return;
		}
	}

	private void processMenuAction() {
		switch (menuAction) {
		default:
			return;
		}
	}

	/**
	 * A switch is immediate when the current or next form does not animate, when there is no
	 * active form, or when the active form has FORM_NO_ANIMLABEL. Otherwise it starts the leaving
	 * animation, and drawActiveForm completes the switch later.
	 */
	public void setActiveForm(GForm form) {

		if (form == null) {
			super.setActiveForm(null);
			return;
		}

		boolean isMenu = (form.formId & 0x18) != 0;
		boolean isPrevMenu = false;
		if (activeForm != null) {
			isPrevMenu = (activeForm.formId & 0x18) != 0;
		}

		boolean animation = true;

		// Forms with a 0x18 bit and no 0x108 bit switch without animation and hide the title line;
		// all others animate with the line shown.
		if (isMenu
				&& ((form.formId & 0x108) <= 0)) {
			animation = false;
			drawMenuLine = false;
		} else {
			animation = true;
			drawMenuLine = true;
		}

		nextForm = form;
		nextFormHeight = getMenuHeight(form);
		nextFormNumItems = form.items.size();
		nextFormAnimation = animation;

		if (!currFormAnimation
				|| !nextFormAnimation
				|| (activeForm == null)
				|| ((activeForm.formId & GFormConstants.FORM_NO_ANIMLABEL) > 0)) {
			setNextFormActive();
		} else {
			if (activeForm != null) {
				// Leaving a menu takes 4 frames; leaving any other form hides one item per frame
				// over its item count.
				if (isPrevMenu) {
					animationLength = 4;

					activeForm.useDrawItems = true;
					activeForm.drawItems = 0;
				} else {
					animationLength = currFormNumItems;

					activeForm.useDrawItems = true;
					activeForm.drawItems = currFormNumItems;
				}

				doingMenuAnimation = true;
				animationLeaving = true;
				animationStartFrame = currentFrame;
				labelX = 10;
				labelTargetX = GMain.canvasWidth;
				// On a 240 px canvas with length 4, the title moves (240 - 10) / 4 + 5 = 62 px per
				// frame toward the right edge.
				labelMoveSpeedX = (labelTargetX - labelX) / animationLength + 5;

				if (isMenu) {
					int imgH = imageCache[1].getHeight();
					textAnimation = true;
					// Moving to a menu also raises the title: with labelY 100 and a bar image 20
					// px high, the target is 20 and the speed is (20 - 25) - 5 - 10 = -20, reached
					// in four frames.
					labelTargetY = labelY - 120 + 2 * imgH;
					labelMoveSpeedY = ((labelTargetY - labelY / 4) - 5) - 10;

				}
			}
		}
	}

	/**
	 * Copies the pending form's values into the current ones and activates it directly, without
	 * starting an entry animation.
	 */
	private void activateNextForm() {
		if (nextForm == null) {
			return;
		}

		if (nextFormText && nextFormActive) {
			startMenuAction(2);
		} else if (nextFormAnimation) {
			startMenuAction(0);
		}

		currFormHeight = nextFormHeight;
		currFormNumItems = nextFormNumItems;
		currFormText = nextFormText;
		currFormActive = nextFormActive;
		currFormAnimation = nextFormAnimation;

		if (currFormAnimation) {
			drawMenuLine = true;
		}
		super.setActiveForm(nextForm);
	}

	private void setNextFormActive() {
		if (nextForm == null) {
			return;
		}

		boolean isMenu = (nextForm.formId & 0x18) != 0;
		boolean isPrevMenu = false;
		if (activeForm != null) {
			isPrevMenu = (activeForm.formId & 0x18) != 0;
		}

		currFormHeight = nextFormHeight;
		currFormAnimation = nextFormAnimation;
		// A form without items counts as 10, so its entry animation still has a length to divide
		// by.
		currFormNumItems = nextFormNumItems == 0 ? 10 : nextFormNumItems;

		if (currFormAnimation && ((nextForm.formId & GFormConstants.FORM_NO_ANIMLABEL) <= 0)) {
			if (isMenu) {
				animationLength = 4;
			} else {
				nextForm.useDrawItems = true;
				nextForm.drawItems = 0;

				animationLength = currFormNumItems;
			}

			doingMenuAnimation = true;
			animationLeaving = false;
			animationStartFrame = currentFrame;
			labelX = GMain.canvasWidth;
			labelTargetX = 10;
			// The title enters from the right edge to x 10; on a 240 px canvas with length 4 that
			// is -230 / 4 - 5 = -62 px per frame, since integer division truncates toward zero.
			labelMoveSpeedX = (labelTargetX - labelX) / animationLength - 5;

			if ((!isMenu) && isPrevMenu) {
				int imgH = imageCache[1].getHeight();
				moveLabelY = true;
				// Going from a menu to a non-menu form also slides the title down to 120 minus the
				// bar image height; from labelY 20 with 5 items and a 20 px image, that is (100 -
				// 20) / 5 + 15 = 31 px per frame.
				labelTargetY = 120 - imgH;
				labelMoveSpeedY = (labelTargetY - labelY) / animationLength + 5
						+ 10;
			}
		}
		super.setActiveForm(nextForm);
	}

	private int getMenuHeight(GForm form) {
		int itemCount = form.items.size();
		int menuHeight = 0;
		for (int i = 0; i < itemCount; i++) {
			Item item = (Item) form.items.elementAt(i);
			menuHeight += item.getHeight();
			menuHeight += item.offsetY;
		}
		// Adds the title bar image height to the item heights and offsets, capped at the canvas
		// height; three 20 px items, two of them offset 8, plus a 20 px bar give 96.
		menuHeight += 120 - (120 - imageCache[1].getHeight());
		if (menuHeight >= GMain.canvasHeight) {
			menuHeight = GMain.canvasHeight;
		}
		return menuHeight;
	}

	private void drawTransparentBackground(PlatformGraphics g, int width,
			int height, int color, int y) {
		// The one-pixel strip is built once and drawn once per row of height, so its translucent
		// colour blends row by row over what is beneath it.
		if (transImage == null) {
			int[] data = new int[width];
			for (int i = 0; i < width; i++) {
				data[i] = color;
			}
			transImage = Platform.createRGBImage(data, width, 1);
		}

		for (int i = 0; i < height; i++) {
			g.drawImage(transImage, 0, y + i, 20);
		}
	}

	private void drawMenuLine(PlatformGraphics g) {
		if ((activeForm.formId & GFormConstants.FORM_NO_ANIMLABEL) != 0) {
			return;
		}
		int menuLineH = imageCache[1].getHeight();
		// The first draw fixes labelY at 120 minus the bar height; after that only the animations
		// move it.
		if (labelY == -1) {
			labelY = 120 - menuLineH;
		}

		int y = labelY;
		g.drawImage(imageCache[1], GMain.canvasWidth >> 1, labelY, 3);

		int menuTitleH = Fonts.getFontHeight(2);

		if (activeForm.messageTable != null && activeForm.label >= 0) {
			Fonts.drawGraphicString(2,
					activeForm.messageTable[activeForm.label], labelX, y
							- (menuTitleH >> 1), 20);
		}

		int softListH = SOFT_LIST_H;
		// The dark band below the title runs down to the soft key bar but no further than the
		// form's height: with a 320 px canvas, labelY 100, a 20 px bar and currFormHeight 96, it
		// is 96 px high starting at y 110.
		int availHeight = GMain.canvasHeight - (y + (menuLineH >> 1)) - softListH;
		int menuHeight = currFormHeight < availHeight ? currFormHeight
				: availHeight;
		drawTransparentBackground(g, GMain.canvasWidth, menuHeight,
				getColorARGB(150, 10, 10, 10), y + (menuLineH >> 1));
	}

	protected GForm getInitialForm() {
		if (firstStart) {
			return super.getInitialForm();
		}

		return super.getInitialForm();
	}

	/**
	 * Packs channels into 0xRRGGBB; getColor(130, 160, 130) is 0x82A082. Inputs must already be
	 * within 0..255, which is why the gradients clamp at 0.
	 */
	public static int getColor(int r, int g, int b) {
		return (r << 16) | (g << 8) | (b);
	}

	/**
	 * Same packing with alpha in the top byte; getColorARGB(150, 10, 10, 10) is 0x960A0A0A, the
	 * band colour used by drawMenuLine.
	 */
	public static int getColorARGB(int alpha, int r, int g, int b) {
		return (alpha << 24) | (r << 16) | (g << 8) | (b);
	}
}
