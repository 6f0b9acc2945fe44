// CONSTANTS
public interface Constants
{
    static final int
            //flags
            RMS_OPTIONS = 0,

            RMS_RECORD_SIZE = 1024,
            DISNEY_LOGO_BACK_COLOR = 0x24469d,

            //fonts
            FONT_TUTORIAL = 0,
            FONT_TEXT = 0,
            FONT_LABEL = 1,
            FONT_WINTEXT = 2,
            FONT_UI = 2,

            //menu
            FONT_MENU_NORMAL = 3, //Largo sans, Square fon
            FONT_MENU_SELECTED = 2, //Larfo sans, Square fon
            FONT_OPTION_LABEL = 0, //Small sans, Square fon

            //items
            //menu
            FONT_MENUTITLE = 2, //Basis Sans, Square fon

            //dialogs
            FONT_DIALOG = 0, //Basic Sans, Square font
            FONT_DIALOG_SELECTED = 2, //Basic Sans, Sqare font

            FONT_SYSTEM = 0,
    // strings
    STR_LANG_NAME = 0, // english
    STR_EXIT = 1, // Exit
    STR_HELP = 2, // Help
    STR_ABOUT = 3, // About
    STR_QUIT = 4, // Quit
    STR_BACK = 5, // << Back
    STR_TITLE = 6, // Checkers HD
    STR_ON = 7, // On
    STR_OFF = 8, // Off
    STR_YES = 9, // Yes
    STR_NO = 10, // No
    STR_CONFIRMATION_TEXT2 = 11, // Do you want to exit the game?
    STR_SELECT = 12, // Select
    STR_CHANGE = 13, // Change
    STR_RESUME = 14, // Resume
    STR_VERSION = 15, // Version
    STR_LOADING = 16, // Loading
    STR_MENU = 17, // MENU
    STR_OPTION = 18, // Options
    STR_LANGUAGE = 19, // Language
    STR_OK = 20, // Ok
    STR_CLEAR = 21, // Clear highscore table
    STR_SOUND = 22, // Sound
    STR_VIBRATION = 23, // Vibration
    STR_SHOW_TEXTS_AND_ANIMATIONS = 24, // Show texts and animations
    STR_PORTAL_ABOUT_GAMES = 25, // Load more games
    STR_PORTAL_CONFIRMATION_TEXT3 = 26, // Do you want to load more games?
    STR_CAMPAIGN_RESERVED = 27, // CAMPAIGN
    STR_CONTINUE = 28, // Continue
    STR_HI_SCORE = 29, // High scores
    STR_CONFIRMATION_EXIT = 30, // Are you sure? All profile progress \n will be lost! \n Checkers HD will be closed
    STR_SCORE = 31, // SCORE
    STR_RETRY2 = 32, // Retry
    STR_SOUND_ENABLE = 33, // Enable sound
    STR_TOTAL_SCORE = 34, // TOTAL SCORE
    STR_CONFIRMATION_CONTINUE = 35, // When you continue, the highest \n score on this board will be submitted \n and your progress will be reset
    STR_PAUSE = 36, // PAUSE
    STR_START = 37, // START
    STR_TUTORIAL = 38, // TUTORIAL
    STR_EMPTY_SLOT = 39, // Empty slot
    STR_PROFILES = 40, // PROFILES
    STR_PROFILE = 41, // Profile
    STR_PROFILE_NAME = 42, // Profile name
    STR_INSERT_PROFILE_NAME = 43, // INSERT PROFILE NAME
    STR_RENAME = 44, // Rename
    STR_SEND_SCORE = 45, // Upload My Score
    STR_SCORE_SEND_CONFIRMATION = 46, // Do you want to upload your highest score \n up to now to the mobile social game \n site?
    STR_MUSIC = 47, // Music
    STR_SFX = 48, // SFX
    STR_VOLUME = 49, // Volume
    STR_ALL_SOUNDS_RESERVED = 50, // All sounds
    STR_SOUND_VOLUME_1_RESERVED = 51, // Level 1
    STR_SOUND_VOLUME_2_RESERVED = 52, // Level 2
    STR_SOUND_VOLUME_3_RESERVED = 53, // Level 3
    STR_UPLOAD_SCORE2 = 54, // Upload Score
    STR_PRESS_KEY5_TO_CONTINUE = 55, // Press OK to continue
    STR_MAIN_MENU = 56, // Main Menu
    STR_DIFFICULTY = 57, // Difficulty
    STR_DIFF_EASY = 58, // Easy
    STR_DIFF_NORMAL = 59, // Normal
    STR_DIFF_HARD = 60, // Hard
    STR_THEME_RESERVED = 61, // Theme
    STR_AVATAR_RESERVED = 62, // Avatar
    STR_COLOR_RESERVED = 63, // Color
    STR_STONESET_RESERVED = 64, // Stoneset
    STR_GAME_CONTROL = 65, // Control
    STR_OPONENT = 66, // Player 1 - AI
    STR_CLASSIC_RESERVED = 67, // Classic
    STR_PPUZZLE_RESERVED = 68, // Puzzle
    STR_DUEL_RESERVED = 69, // Duel
    STR_DUELDELUXE_RESERVED = 70, // Duel 2
    STR_DELUXE_RESERVED = 71, // Deluxe
    STR_TUTORIAL_RESERVED = 72, // Classic Tutorial
    STR_DTUTORIAL_RESERVED = 73, // Deluxe Tutorial
    STR_BRONZETROPHY_RESERVED = 74, // Bronze Trophy
    STR_SILVERTROPHY_RESERVED = 75, // Silver Trophy
    STR_GOLDTROPHY_RESERVED = 76, // Gold Trophy
    STR_RULES_RESERVED = 77, // Rules
    STR_SCORING_RESERVED = 78, // Scoring
    STR_CONFIRMATION_RESET_PROFILE = 79, // Do you want to delete all profiles, and reset the game?

    COLOR_DIALOG_BACK = 0x8A800000,

    IMG_PRUHLEDNOST_RESERVED = 0, // gradient
    IMG_MENULINE = 1, // menuline
    IMG_MENU_TITLE_RESERVED = 2, // blank
    IMG_ICONI_RESERVED = 3,
    IMG_DIALOG_TABLE_RESERVED = 4, // checkers_food
    IMG_GAME_BACK_RESERVED = 5, // checkers_bg_highscore
    IMG_GAME_BOARD_RESERVED = 6, // checkers_game_ui
    IMG_GAME_FRONT_RESERVED = 7, // stoneset_1_g
    IMG_UIS_RESERVED = 8, // blank
    IMG_UI_RESERVED = 9, // blank
    IMG_UIX_RESERVED = 10, // messages
    IMG_SQUERE_1_RESERVED = 11, // level_buttons
    IMG_AWARD_RESERVED = 12, // stats
    IMG_NUMBERS_SCORE_RESERVED = 13, // high_text
    IMG_NUMBERS_01_RESERVED = 14, // NR_80
    IMG_NUMBERS_02_RESERVED = 15, // NR_120
    IMG_UBSD = 16, // btn
    IMG_UBSR = 17, // btnl
    IMG_BUTTON = 18, // select
    IMG_SOFTKEYS = 19, // softkeys
    IMG_TUTORIAL_BG_RESERVED = 20, // instuctions
    IMG_SCORE1_RESERVED = 21, // NR_VALUE
    IMG_SCORE2_RESERVED = 22, // NR_VALUE_SM
    IMG_SCORE3_RESERVED = 23, // NR_ENT
    IMG_SCORE4_RESERVED = 24, // NR_PLUS
    IMG_SCORE5_RESERVED = 25, // NR_X
    IMG_RESSCREENCONSOLE_RESERVED = 26, // bg
    IMG_ARROWS = 27, // buttons
    IMG_ARROWS_HORIZONTAL = 28, //arrow
    IMG_DEMO_ICO = 29,

    _IMG_COUNT = 30,

    NUMBERS_CHARS_CNT = 10,    //for 0-9 numbers

    /** INDICES OF MIDI AND WAV SOUNDS
    */
    SND_MENU_LOOP = 0,
    SND_GAME_LOOP = 1,
    _LAST_THEME_IDX = 1,
    /**
    * Array index of any non-theme sound starts here
    */
    _SND_CNT = _LAST_THEME_IDX + 1,

    // Soundfile variables
    //theme depended sounds array - reversed in decriasing order
    //menu sounds
    SND_WIN = -1,
    SND_LOSE = -1,

    // game I
    SND_CF_TS = -1,
    SND_CF_DS = -1,

    // game II
    SND_REV_DS = -1,

    // game III
    SND_CH_TS = -1,
    SND_CH_DS = -1,
    SND_STONEOUT = -1,
    SND_EXPLODE = -1,
    SND_PWTAKE = -1,
    SND_REV2_DS = -1,

    /**
    * Any text block offsets should be saved only with TXT_ prefix.
    - for all languages, their offsets should be identical
    */
    //NOTE: TXT_BLOCK_HELP MUST be first!
    TXT_BLOCK_HELP_COUNT = 1;
}
