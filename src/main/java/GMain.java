/*
 * Abstract application shell for a board game: update() steps a run-state machine through initial,
 * load, menu and game phases, and paint() draws whichever screen actScreen names. Key presses pass
 * first through two hidden code-entry sequences. Remaining keys go straight to the running game or
 * are parked in pressedKeyCode for the menu loop to consume once per update. Forms are built by
 * factory methods and switched only through setActiveForm, which calls the leave and enter hooks
 * and moves the screen from game to menu. Many values are static and shared with other classes
 * through instance: game, canvas size, strings, image caches and the options array, whose setter
 * also starts or stops sound.
 */
import java.util.Vector;

public abstract class GMain extends Application {
    public static final String NAME = "BoardGames";
    public static final String VERSION = "1.0.26";
    public static GMain instance = null;
    /**
     * Indexed by a 0/1 option value to pick the string id shown for that option.
     */
    final static int STRINGS_OFF_ON[] = {Constants.STR_OFF, Constants.STR_ON};

    // run commands
    protected static final int RUN_INITIAL = 0;
    protected static final int RUN_LOAD = 1;
    protected static final int RUN_MENU = 2;
    protected static final int RUN_GAME = 3;
    protected static final int RUN_QUIT = 4;
    protected static final int RUN_BLOCK = 5;

    // screen identifiers
    private static final int SC_INITIAL = 0;
    private static final int SC_LOAD = 1;
    protected static final int SC_MENU = 2;
    protected static final int SC_GAME = 3;
    private static final int SC_BUSY = 4;
    private static final int SC_BLOCK = 5;

    public static final int RESUME_SOUND_DELAY = 1500;
    /**
     * The begin and end key codes of the two entry sequences are swapped: one sequence opens with
     * the key the other one closes with.
     */
    private static final int CHEAT_BEGIN = 12;
    private static final int CHEAT_END = 11;
    private static final int USER_CHEAT_BEGIN = 11;
    private static final int USER_CHEAT_END = 12;

    protected int runCmd = RUN_INITIAL;
    /**
     * Static so that showBusy, which is static, can switch it.
     */
    protected static int actScreen = 0;

    public static final int MENU_FPS = 14;
    public static GameCommon game;
    public static int canvasWidth;  // Canvas width in pixels
    public static int canvasHeight; // Canvas height in pixels
    public static int pressedKeyCode;
    /**
     * While true, keyPressed and keyReleased drop every event; set around loading and game
     * creation.
     */
    public static boolean bLoadState = false;  // applet loading/reloading state

    // Pointer coordinates
    public static int lastPointerX = -1;
    public static int lastPointerY = -1;

    // Profiles
    public static boolean firstStart;
    public static int numbersLang = -1;
    public static int langIndex = -1;
    public static String[] langCodes;
    public static String[] strings;

    public static String bonusURL;
    public static String portalURL;
    public static String communityURL;

    public static boolean demoMode;
    public static String[] demoMessage;
    public static String[] demoURL;

    // Cheat
    private int cheatCode;
    private int cheatCodeSize;
    boolean cheatEnable = false;
    private boolean cheatWriting;
    private boolean cheatProcess;
    private boolean cheatsOn = false;
    /**
     * Key sequence typed on the About form that toggles cheatsOn; cheatOnPointer is the index of
     * the next expected key.
     */
    private final int[] CHEAT_ON_CHEAT = {12, 3, 5, 7, 11};
    private int cheatOnPointer = 0;
    private boolean userCheatWriting;
    private byte userCheatCodeSize;
    private int userCheatCode;

    protected GForm activeForm;
    protected GForm mainMenu;
    protected GForm gameMenu;

    private boolean resumed;
    private boolean bSuspend;

    static int introProgress;
    public static PlatformImage[] imageCache;
    public static byte[] imageColorVariantsCnt;
    public static PlatformImage[] imageCacheL18N;
    public static byte[] imageColorVariantsCntL18N;
    protected static byte prevSndOpt = -1;

    private static final int BLOCK_HEIGHT = 0;
    private static final int BLOCK_FONT = 2;

    public static final int OPT_VIBRATION = 0;
    public static final int OPT_VOLUME = 1;
    public static final int OPT_SOUND = 2;
    public static final int OPT_SHOW_TEXTS_AND_ANIMATIONS = 3;
    public static final int OPT_DIFFICULTY_HARD = 4;
    public static final int OPT_SHOW_HINTS = 5;
    public static final int OPT_SHOW_TUTORIAL = 6;

    /**
     * One byte per OPT_* index; the defaults here are overwritten by the instance initializer and
     * by readRms overrides.
     */
    protected static byte[] options = {0, 0, 0, 0, 0, 1, 0};

    {
        // Runs before the constructor body on every construction; setOption with these two indices
        // has no sound side effects.
        instance = this;
        // Sets the default Show Hints and Show Tutorial options as Yes
        setOption(OPT_SHOW_HINTS, 1);
        setOption(OPT_SHOW_TUTORIAL, 1);
    }

    public GMain() {
        // Sized to the full image table; loadTitle fills it from index 0 upward.
        imageCache = new PlatformImage[Constants._IMG_COUNT];
        imageColorVariantsCnt = new byte[Constants._IMG_COUNT];
    }

    public void pause() {
    }

    public void resume() {

        // Consumed by the next update(): in the game it forces the switch to the game menu, in the
        // menu it just clears the pending key.
        resumed = true;
    }

    // get info about key events
    public void keyPressed(int code) {
        // Clearing pressedKeyCode here also drops a key stored before loading began.
        if (bLoadState) {  // no active key event during applet/game loading
            pressedKeyCode = 0;
            return;
        }
        // Cheat procesing =========================================================================================
        if (activeForm != null && (activeForm.formId & GFormConstants.FORM_ABOUT) != 0) {
            // A wrong key resets the pointer without being re-checked as a fresh start, so
            // 12,12,3,5,7,11 does not toggle. Matching continues below: when cheatsOn is already
            // on, the leading 12 also opens a code entry that captures 3,5,7 and closes on 11.
            if (CHEAT_ON_CHEAT[cheatOnPointer] == code) {
                cheatOnPointer++;
                if (cheatOnPointer > CHEAT_ON_CHEAT.length - 1) {
                    cheatsOn = !cheatsOn;
                    cheatOnPointer = 0;
                }
            } else {
                cheatOnPointer = 0;
            }
        }
        if (cheatWriting) {
            if (code == CHEAT_END) {
                // Three presses of key 1 each add nibble 0, giving cheatCode 0 with size 3, which
                // toggles cheatEnable; any other finished code only sets cheatProcess if cheats
                // are enabled.
                if (cheatCode == 0 && cheatCodeSize == 3) {
                    cheatEnable = !cheatEnable;
                } else {
                    cheatProcess = cheatEnable;
                }
                cheatWriting = false;
            } else if ((cheatCodeSize == 4) || (code < 1) || (code > 10)) {
                // A fifth digit or a non-digit key abandons the entry silently; the key that
                // caused it is swallowed.
                cheatWriting = false;
            } else {
                // Each digit key 1..10 is stored as one 4-bit nibble of its value minus one, e.g.
                // keys 3 then 5 give (2 << 4) | 4 = 0x24.
                cheatCode = (cheatCode << 4) | (code - 1);
                ++cheatCodeSize;
            }
            return;
        }
        if ((code == CHEAT_BEGIN) && !(userCheatWriting) && cheatsOn) {
            // Code entry can start only when cheats are enabled or no game exists; the begin key
            // is consumed either way.
            if (cheatEnable || game == null) {
                cheatWriting = true;
                cheatCode = 0;
                cheatCodeSize = 0;
            }
            return;
        }
        //=== Cheat procesing
        if (userCheatWriting) {
            // Up to eight nibbles fit the 32-bit int; the finished value and digit count go to
            // processUserCheat.
            if (code == USER_CHEAT_END) {
                processUserCheat(userCheatCode, userCheatCodeSize);
                userCheatWriting = false;
            } else if ((userCheatCodeSize == 8) || (code < 1) || (code > 10)) {
                userCheatWriting = false;
            } else {
                userCheatCode = (userCheatCode << 4) | (code - 1);
                ++userCheatCodeSize;
            }
            return;
        }
        if ((code == USER_CHEAT_BEGIN) && cheatsOn) {
            userCheatWriting = true;
            userCheatCode = 0;
            userCheatCodeSize = 0;
            return;
        }
        // In the game, keys reach the game at once; elsewhere only the latest key since the
        // previous update survives in pressedKeyCode.
        if (actScreen == SC_GAME) {
            game.keyPressed(code);

        } else {
            pressedKeyCode = code;
        }
    }

    public void pointerPressed(int x, int y) {
        if (activeForm != null) {
            activeForm.pointerPressed(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        if (activeForm != null) {
            activeForm.pointerReleased(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        if (activeForm != null) {
            activeForm.pointerDragged(x, y);
        }
    }

    public void keyReleased(int code) {
        if (bLoadState) // no active key event during applet/game loading
        {
            return;
        }
        // Releases matter only to the game; forms react to presses alone.
        if (actScreen == SC_GAME) {
            game.keyReleased(code);
        }
    }

    /**
     * Convert actual VK key to logical key
     */
    public static int mapLogicalKey(int code) {
        return code;
    }

    /**
     * Convert actual key to a decision: 0-no decision, 1-yes, -1 no.
     */
    public static int mapYesNoKey(int code) {
        switch (code) {
            // Returns 1 for code 14, -1 for code 15 and 0 for any other key.
            case 14:
                return 1;
            case 15:
                return -1;
        }
        return 0;
    }

    public void update() {
        switch (runCmd) {
            case RUN_INITIAL:
                bLoadState = true;
                // A missing record 0 marks the first start; RUN_LOAD then skips loadRms and later
                // writes the record.
                firstStart = Platform.readRecord(0) == null;
                runCmd = RUN_LOAD;
                actScreen = SC_LOAD;
                bLoadState = false;
                break;

            case RUN_LOAD:
                // The whole load sequence runs inside this single update call; bLoadState keeps
                // keys out until it ends.
                bLoadState = true;

                if (!firstStart) {
                    // Runs before loadLang, which keeps langIndex only if it is already within
                    // 0..numbersLang-1; otherwise it falls back to 0 and asks for a selection when
                    // more than one language exists.
                    loadRms(0);
                }

                boolean selectLang = loadLang();
                updateLoad();

                // intro/loading first
                loadTitle();
                updateLoad();

                loadSprites();
                loadFonts();
                updateLoad();

                // Needs langCodes and langIndex from loadLang to pick the localized resource.
                updateLanguage();
                updateLoad();

                // Loading data for games.

                loadCommon();
                // Polls every 200 ms until a subclass's updateLoad reports completion; the base
                // updateLoad returns true at once.
                while (!updateLoad()) {
                    Platform.sleep(200);
                }

                releaseLoad();

                // Built before the initial form, because getInitialForm uses mainMenu as the back
                // target of the sound prompt.
                mainMenu = createMainMenu();
                if (firstStart) {
                    // On the first start with several usable languages, the language picker comes
                    // before the usual initial form.
                    if (selectLang) {
                        setActiveForm(createLangForm());
                    } else {
                        setActiveForm(getInitialForm());
                    }
                } else {
                    setActiveForm(getInitialForm());
                }

                initMenu();

                if (firstStart) {
                    // Writing record 0 makes the next launch take the non-first-start path.
                    saveRms(0);
                }
                runCmd = RUN_MENU;
                actScreen = SC_MENU;
                pressedKeyCode = 0;
                bLoadState = false;
                break;

            case RUN_MENU:

                if (resumed) {
                    resumed = false;
                    pressedKeyCode = 0;
                    /* do some sound on resume */
                    if (game == null && !resumed) {
                        Sound.playSound(Constants.SND_MENU_LOOP);
                    }
                }
                if (cheatProcess) {
                    cheatProcess = false;
                }

                // The key is taken and cleared before handling, so each stored key is acted on
                // once.
                int key = pressedKeyCode;
                pressedKeyCode = 0;
                if (key != 0) {
                    controlActiveForm(activeForm, key);
                    // Handling the key may have started a game or changed state; the menu redraw
                    // is then skipped for this frame.
                    if (runCmd != RUN_MENU) {
                        break;
                    }
                }

                updateMenu();
                break;

            case RUN_GAME:
                boolean bPaused = GameCommon.paused;
                // A resume or a game-side pause hides the game and shows gameMenu; setActiveForm
                // then moves actScreen from SC_GAME to SC_MENU. Sound is stopped only for a pause.
                if (resumed || bPaused) {
                    resumed = false;

                    game.hideNotify();
                    if (bPaused) {
                        Sound.stopSound();
                    }
                    runCmd = RUN_MENU;
                    gameMenu.reset();
                    setActiveForm(gameMenu);
                    break;
                }
                if (cheatProcess) {
                    cheatProcess = false;
                }
                // evolve returning true ends the game and returns to the menu loop.
                if (game.evolve()) {
                    leaveGame();
                }
                break;
        }
    }

    public void showGameMenu() {
    }

    protected void initMenu() {

    }

    protected void updateMenu() {
        long time = Platform.clock();
        Platform.redraw();
        time = Platform.clock() - time;
        // remaining time of one frame at MENU_FPS
        time = 1000 / MENU_FPS - time;
        if (time > 10) {
            time = Math.min(100, time);
            Platform.sleep((int) time);
        }
    }

    protected void drawLoad() {

    }

    protected void releaseLoad() {

    }

    protected boolean updateLoad() {
        // Base progress just counts calls; the true result tells the RUN_LOAD loop that loading is
        // finished.
        ++introProgress;
        return true;
    }

    public static void updateProgress() {
        // Lets loading code advance progress from anywhere, but only while the run state is
        // RUN_LOAD.
        if ((instance == null) || (instance.runCmd != RUN_LOAD)) {
            return;
        }
        instance.updateLoad();
    }

    protected void loadFonts() {
        // When font initialization fails or needs no glyph data, no font resource is read.
        if (!Fonts.initFont()) {
            return;
        }
        // Load chars.
        PlatformResource r = Platform.getResource(Fonts.fontName);
        Fonts.readFontGraphics(r);
        r.close();
    }

    /**
     * Returns true if language selection menu is needed
     */
    private boolean loadLang() {
        // Without a /lang resource the game runs single-language: langCodes stays null and
        // resource names get no language suffix.
        PlatformResource r = Platform.getResource("/lang");
        if (r == null) {
            numbersLang = 0;
            langCodes = null;
            return false;
        }
        langCodes = Utils.readStrings(r);
        String strLangCodes[] = langCodes;

        // Leave only those language that can be really activated, 
        // rewrite without the gaps
        numbersLang = 0;
        // Compacts the codes in place to those with an /l18n__ resource; only the first
        // numbersLang entries are valid afterwards. With [a, b, c] and b missing, the array ends
        // as [a, c, c] and numbersLang is 2.
        for (int i = 0; i < strLangCodes.length; ++i) {
            Platform.assertTrue(strLangCodes[i] != null, "invalid langCodes");
            PlatformResource rl18n = Platform.getResource("/l18n__" + strLangCodes[i]);
            if (rl18n == null) {
                strLangCodes[i] = null;
            } else {
                strLangCodes[numbersLang] = strLangCodes[i];
                rl18n.close();
                ++numbersLang;
            }
        }

        demoURL = new String[numbersLang];
        demoMessage = new String[numbersLang];

        // The rest of /lang holds records keyed by an id: "demo" has no value, every other id is
        // followed by one string.
        while (!r.isEOF()) {
            String id = r.readUTF();
            int len = id.length();

            if ("demo".equals(id)) {
                demoMode = true;
                // The Demo manifest property, when present and non-empty, overrides the demo
                // record: only the exact value ON keeps demo mode.
                String state = Platform.getManifestProperty("Demo");
                if ((state != null) && (state.length() > 0)) {
                    demoMode = state.equals("ON");
                }
            } else {
                String str = r.readUTF();
                if (id.startsWith("demoMsg__")) {
                    // Only ids with exactly a two-character suffix count; the suffix is matched
                    // against each usable language code to place the message.
                    if (len == "demoMsg__".length() + 2) {
                        for (int i = 0; i < numbersLang; ++i) {
                            if (id.startsWith(strLangCodes[i], len - 2)) {
                                demoMessage[i] = str;
                            }
                        }
                    }
                }
            }
        }
        r.close();

        // Choose language
        boolean selectLang;
        // An out-of-range index, such as the initial -1, falls back to the first language and
        // requests the picker when more than one language exists.
        if ((langIndex < 0) || (langIndex >= numbersLang)) {
            String all = null;
            if (all == null) {
                langIndex = 0;
            } else {
                langIndex = 0;
                while (langIndex < numbersLang) {
                    if (all.startsWith(strLangCodes[langIndex])) {
                        break;
                    }
                    ++langIndex;
                }
                if (langIndex >= numbersLang) {
                    langIndex = 0;
                }
            }
            selectLang = numbersLang > 1;
        } else {
            selectLang = false;
        }
        return selectLang;
    }

    protected void loadTitle() {
        PlatformResource r = Platform.getResource("/l");

        // Load images.
        int cnt = r.readByte() & 0xFF;
        int i = 0;
        while (i < cnt) {
            Utils.readDiffImage(r, imageCache, imageColorVariantsCnt, i, -1);
            int colorVariantsCount = imageColorVariantsCnt[i];
            // The slot index advances by the reported variant count (at least 1): with a first
            // image reporting 3 variants, the next read targets index 3.
            i += Math.max(1, colorVariantsCount);
            while (colorVariantsCount > 1) // count of different color images
            {
                Utils.readDiffImage(r, imageCache, imageColorVariantsCnt, 0, -1);
                colorVariantsCount--;
            }
            // Progress advances once per image group, so the load screen moves while images
            // decode.
            updateLoad();
        }

        // Load sounds.
        Sound.readSnd(r);
        // Text & title.
        loadTitle(r);
        r.close();
    }

    protected void loadTitle(PlatformResource r) {

    }

    protected void loadCommon() {

    }

    protected void loadSprites() {
        PlatformResource r = Platform.getResource("/spr");

        // Load image cache.
        int count = r.readShort();
        // The fragment image cache is sized from the leading short before fragments and sprite
        // definitions are read.
        Sprite.initImageCache(count);

        // Read fragments.
        Sprite.readFragments(r);

        // Read sprites. Prepare enough place in sprite cache.
        Sprite s;
        Sprite sEmpty = null;
        count = r.readShort();
        Sprite.initDefCache(count);
        for (int i = 0; i < count; ++i) {
            s = new Sprite();
            s.cacheIndex = i;
            s.readDef(r);
            // Sprites with no paths are merged: the first empty one is stored for every later
            // empty index. With empties at 4 and 9, sprites[9] is the sprite object of index 4 and
            // keeps cacheIndex 4.
            if (s.getPathsCount() == 0) {
                if (sEmpty == null) {
                    sEmpty = s;
                } else {
                    s = sEmpty;
                }
            }
            Sprite.sprites[i] = s;
        }

        r.close();
    }

    protected void enterGame() {
        // Leaving the active form first means no form receives pointer events while the game is
        // created.
        setActiveForm(null);
        bLoadState = true;
        showBusy();
        Sound.stopSound();
        // Create new local game.
        game = createGame();
        // Subclasses must override createGame, since its result is used here without a null check.
        game.enterNotify();
        game.showNotify();
        runCmd = RUN_GAME;
        actScreen = SC_GAME;
        bLoadState = false;
    }

    protected GameCommon createGame() {
        return null;
    }

    protected void leaveGame() {
        // Any game sound stops before the menu loop starts, and the game gets its leave
        // notification before the reference is dropped.
        Sound.stopSound();
        runCmd = RUN_MENU;
        actScreen = SC_MENU;
        if (game != null) {
            game.leaveNotify();
            game = null;
        }
        Sound.playSound(Constants.SND_MENU_LOOP);
    }

    protected void resumeGame() {
        setActiveForm(null);
        // Requires a live game; it reuses the existing one instead of creating a new one.
        game.showNotify();
        runCmd = RUN_GAME;
        actScreen = SC_GAME;
    }

    public void paint() {
        PlatformGraphics g = Platform.getDisplayGraphics();
        // Resets any translation left by the previous frame so each screen draws from the display
        // origin.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        switch (actScreen) {
            case SC_GAME:
                game.paint();
                break;

            case SC_MENU:
                drawActiveForm(activeForm);
                if (demoMode) {
                    g.drawImage(imageCache[Constants.IMG_DEMO_ICO], 0, 0, 0x14);
                }
                break;

            case SC_LOAD:
                // Canvas size is refreshed only here while the load screen is shown; every form
                // builder sizes itself from these values.
                canvasWidth = Platform.getDisplayWidth();
                canvasHeight = Platform.getDisplayHeight();
                drawLoad();
                break;

            case SC_BUSY:
                drawBusy();
                break;
        }
    }

    public void setActiveForm(GForm f) {
        // Selecting the already active form does nothing, so its enter hook is not run again.
        if (activeForm == f) {
            return;
        }
        GForm oldForm = activeForm;
        // Cleared before leaveForm runs, so the old form is no longer active during its leave hook
        // and a failed switch leaves no form active.
        activeForm = null;
        if (oldForm != null) {
            leaveForm(oldForm);
        }
        if (f != null) {
            enterForm(f);
            activeForm = f;
            // Showing a form over the game switches the screen to the menu painter; the run state
            // is left as it is.
            if (actScreen == SC_GAME) {
                actScreen = SC_MENU;
            }
            activeForm.setLabels();
        }
    }

    protected void leaveForm(GForm f) {
    }

    protected void enterForm(GForm f) {
    }

    /*********************************************************************************
    //     FORMS
     ********************************************************************************/
    /**
     * Creates a menu GForm with following attributes:
     * <ul>
     * <li>width = canvasWidth - 50 </li>
     * <li>left position dx0 = 15 </li>
     * <li>top position dy0 = 120</li>
     * </ul>
     *
     * @return new Instance of GForm
     */
    public static GForm createMenuForm() {
        int height = Utils.getFormHeight(GFormConstants.MENU_MARGIN_TOP, GFormConstants.MENU_MARGIN_BOTTOM);
        // contentHeight is preset so drawActiveForm never runs initFormContent on menu forms.
        GForm f = new GForm(canvasWidth - 50, height);
        f.dx0 = 15;
        f.dy0 = GFormConstants.MENU_MARGIN_TOP;
        f.contentHeight = f.height;
        // Some default attributes
        f.anchor = 20;
        f.formId = GFormConstants.FORM_MENU;
        f.itemListener = instance;
        return f;
    }

    public static Item createMenuItem(int nameID, String[] table) {
        Item item = new Item(0, nameID);
        item.fontNormal = Constants.FONT_MENU_NORMAL;
        item.fontSelected = Constants.FONT_MENU_SELECTED;
        item.messageTable = table;
        return item;
    }

    public static Item createMenuItem(String name) {
        Item item = new Item(0, name);
        item.fontNormal = Constants.FONT_MENU_NORMAL;
        item.fontSelected = Constants.FONT_MENU_SELECTED;
        return item;
    }

    public static Item createBackItem(int name, GForm form) {
        Item item = new Item(3, name);
        item.data = form;
        return item;
    }

    protected GForm createSoundEnableForm(GForm backForm) {
        // Keeps the previous volume in prevSndOpt, then mutes; setOption with volume 0 also stops
        // any playing sound.
        prevSndOpt = getOption(OPT_VOLUME);
        setOption(OPT_VOLUME, 0);
        Item item;
        item = createBackItem(Constants.STR_YES, backForm);
        item.inputConstrain = 1;
        GForm f = createYesNoForm(item, backForm, GMain.strings[Constants.STR_SOUND_ENABLE]);
        f.formId |= GFormConstants.FORM_SOUND_ENABLE;
        return f;
    }

    protected GForm createInfoForm(String text, Item yesItem, Item noItem) {
        int height = Utils.getFormHeight(GFormConstants.DIALOG_MARGIN_TOP, GFormConstants.DIALOG_MARGIN_BOTTOM);
        GForm f = new GForm(canvasWidth - 50, height);
        f.formId |= GFormConstants.FORM_DIALOG;
        // Horizontal position is the canvas centre, matching the centred anchor used for dialogs.
        f.dx0 = (canvasWidth) >> 1;
        f.dy0 = GFormConstants.DIALOG_MARGIN_TOP;
        f.anchor = 17;
        f.addMultiText(text);
        f.selectSoftCmd = yesItem;
        f.backSoftCmd = noItem;
        f.reset();
        f.itemListener = this;
        return f;
    }

    protected GForm createYesNoForm(Item yesItem, GForm backForm, String text) {
        Item item = null;
        // Without a back form the dialog gets no back command, only the yes item.
        if (backForm != null) {
            item = createBackItem(Constants.STR_NO, backForm);
        }
        return createInfoForm(text, yesItem, item);
    }

    protected GForm createBrowserForm(Item yesItem, GForm backForm, String text) {
        Item item = null;
        if (backForm != null) {
            item = createBackItem(Constants.STR_BACK, backForm);
        }
        return createInfoForm(text, yesItem, item);
    }

    public static final int getImageWidth(int imageIndex) {
        return imageCache[imageIndex].getWidth();
    }

    public static final int getImageHeight(int imageIndex) {
        return imageCache[imageIndex].getHeight();
    }

    protected GForm createTextForm() {
        int h = Utils.getFormHeight(GFormConstants.TEXT_MARGIN_TOP, GFormConstants.TEXT_MARGIN_BOTTOM);
        GForm f = new GForm(canvasWidth - 20, h);
        f.formId = GFormConstants.FORM_TEXT | GFormConstants.FORM_NO_CYCLIC_SCROLL;
        f.anchor = 20;
        f.dx0 = GFormConstants.TEXT_MARGIN_HORIZONTAL;
        f.dy0 = GFormConstants.TEXT_MARGIN_TOP;
        return f;
    }

    protected GForm createHelpForm(PlatformResource r, Item backCmd) {
        GForm f = createTextForm();
        // Without a resource, section 0 of the localized text is shown; the About form uses
        // section 1.
        f.backSoftCmd = backCmd;
        if (r != null) {
            fillTextForm(f, r, 1);
        } else {
            fillTextForm(f, 0, 1);
        }
        return f;
    }

    protected GForm createAboutForm(PlatformResource r, Item backCmd) {
        GForm f = createTextForm();
        f.backSoftCmd = backCmd;
        // The DEMO line comes first, before the localized text.
        if (demoMode) {
            f.addMultiText("DEMO");
        }
        if (r != null) {
            fillTextForm(f, r, 1);
        } else {
            fillTextForm(f, 1, 1);
        }
        f.addMultiText("");
        f.addMultiText(GMain.strings[Constants.STR_VERSION] + ": " + VERSION);
        return f;
    }

    protected GForm fillTextForm(GForm f, int skipSects, int numSects) {
        // Same resource name rule as updateLanguage, so the text follows the current language.
        String resourceName = "/l18n";
        if (langCodes != null) {
            resourceName += "__" + langCodes[langIndex];
        }
        PlatformResource r = Platform.getResource(resourceName);
        // Skips three length-prefixed header blocks and then skipSects sections: help skips 3
        // blocks, About skips 4.
        r.skipBytes(r.readUnsignedShort());
        r.skipBytes(r.readUnsignedShort());
        r.skipBytes(r.readUnsignedShort());
        for (int i = 0; i < skipSects; ++i) {
            r.skipBytes(r.readUnsignedShort());
        }
        // One unsigned short before the wanted section is read and discarded.
        r.readUnsignedShort();
        fillTextForm(f, r, numSects);
        r.close();
        return f;
    }

    protected GForm fillTextForm(GForm f, PlatformResource r, int numSects) {
        if (numSects == 1) {
            // Each section is a short record count followed by that many UTF strings, each turned
            // into text items.
            int recs = r.readShort();
            while (recs-- > 0) {
                fillTextForm(f, r.readUTF());
            }
        } else {
            Vector[] sects = new Vector[numSects];
            for (int j = 0; j < numSects; ++j) {
                int recs = r.readShort();
                while (recs-- > 0) {
                    fillTextForm(f, r.readUTF());
                }
                // Each section keeps its own item vector; a new vector is started for every
                // section but the last, and the form ends on section 0 with only rightward paging
                // allowed.
                sects[j] = f.items;
                if (j + 1 < numSects) {
                    f.items = new Vector();
                }
            }
            f.sections = sects;
            f.actualSection = 0;
            f.scrollableLeft = false;
            f.scrollableRight = true;
            f.items = sects[0];
        }
        f.reset();
        return f;
    }

    protected void fillTextForm(GForm f, String str) {
        f.addMultiText(str);
    }

    protected Item createImageItem(GForm form, int imageIndex) {
        return null;
    }

    protected GForm createLangForm() {
        int height = Utils.getFormHeight(GFormConstants.MENU_MARGIN_TOP, GFormConstants.MENU_MARGIN_BOTTOM);
        GForm f = new GForm(canvasWidth - 50, height);
        f.formId |= GFormConstants.FORM_LANGUAGE_SELECTION | GFormConstants.FORM_INDENT_SELECTION | GFormConstants.FORM_MENU;
        f.anchor = 20;
        f.dx0 = (canvasWidth) >> 3;
        f.dy0 = GFormConstants.MENU_MARGIN_TOP;
        int y = 0;
        Item item;
        // Each item's inputConstrain holds its language index, so the selection handler can read
        // which language was chosen.
        for (int i = 0; i < numbersLang; ++i) {
            PlatformImage img = Platform.createImage(0, "/lp__" + langCodes[i]);
            Platform.assertTrue(img != null, "GMain.createLangForm");
            if (img != null) {
                y = Math.max(y, img.getHeight());
                item = f.addItem(new Item(0, img));
            } else {
                // Falls back to a text item with the language code when the flag image cannot be
                // created.
                item = f.addItem(new Item(0, langCodes[i]));
            }
            item.inputConstrain = (byte) i;
        }
        PlatformImage imgOK = Platform.createImage(0, "/lpok");
        f.selectSoftCmd = new Item(4, imgOK);
        f.itemListener = this;
        f.reset();
        // A label of -1 is set after reset, so the reset cannot overwrite it.
        f.label = -1;
        return f;
    }

    /// After restart, gets inital form for entering profile.
    protected GForm createInitialProfileForm() {
        return getInitialForm();
    }

    protected void showAbout(Item backCmd) {
        setActiveForm(createAboutForm(null, backCmd));
    }

    protected GForm showHelp(Item backCmd) {
        GForm f = createHelpForm(null, backCmd);
        setActiveForm(f);
        return f;
    }

    protected void drawActiveForm(GForm form) {
        if (form == null) {
            return;
        }
        // A negative contentHeight marks a form whose layout has not been computed; it is set up
        // lazily on first draw.
        if (form.contentHeight < 0) {
            initFormContent(form);
        }
        drawFormBackground(form, false);
        // Draw the form clipped to the whole display.
        PlatformGraphics g_ = Platform.getDisplayGraphics();
        g_.setClip(0, 0, canvasWidth, canvasHeight);
        form.paint(g_);
        // Translation is cleared after painting so later drawing in the frame starts at the
        // origin.
        g_.translate(-g_.getTranslateX(), -g_.getTranslateY());
    }

    /// Init form content height
    protected void initFormContent(GForm form) {
        form.contentHeight = form.height;
        form.reset();
    }

    protected void drawFormBackground(GForm form, boolean lic) {
    }

    public void drawArrows(GForm f, boolean up, boolean down, boolean left, boolean right) {
    }

    public void loadRms(int id) {
        byte[] data = Platform.readRecord(id);
        ByteArrayBuffer bb = null;
        // A missing record passes a null buffer, so readRms overrides must handle null.
        if (data != null) {
            bb = new ByteArrayBuffer();
            bb.set(data, 0, data.length);
        }
        readRms(id, bb);
    }

    public void saveRms(int id) {
        ByteArrayBuffer bb = new ByteArrayBuffer();
        // The record is written into a fixed RMS_RECORD_SIZE buffer, and only the bytes up to the
        // write position are stored.
        byte[] data = new byte[Constants.RMS_RECORD_SIZE];
        bb.set(data, 0, data.length);
        writeRms(id, bb);
        Platform.writeRecord(id, data, bb.getPosition());
    }

    protected void readRms(int id, ByteArrayBuffer rs) {
    }

    protected void writeRms(int id, ByteArrayBuffer rs) {
    }

    protected void updateLanguage() {
        String resourceName = "/l18n";
        if (langCodes != null) {
            resourceName += "__" + langCodes[langIndex];
        }
        PlatformResource r = Platform.getResource(resourceName);
        updateLanguage(r);
        r.close();
        if (activeForm != null) {
            activeForm.setLabels();
        }
    }

    protected void updateLanguage(PlatformResource r) {
        // Leading short is read and ignored; the field order here must match the localized
        // resource layout.
        r.readShort();

        // Read images.
        int count = r.readUnsignedShort();

        // Arrays are allocated on the first load only and reused on language changes; each load
        // clears the first count slots before reading.
        if (imageCacheL18N == null) {
            imageCacheL18N = new PlatformImage[count];
            imageColorVariantsCntL18N = new byte[count];
        }
        for (int i = 0; i < count; ++i) {
            imageCacheL18N[i] = null;
            imageColorVariantsCntL18N[i] = 0;
        }
        Utils.readImages(r, imageCacheL18N, imageColorVariantsCntL18N, count);

        // 1. readArray strings (texts)
        r.readShort();
        strings = updateLanguage(strings, r);
        // Reserved slots are filled after reading, e.g. the combined sound label becomes the music
        // text, " / ", then the sfx text.
        strings[Constants.STR_ALL_SOUNDS_RESERVED] = strings[Constants.STR_MUSIC] + " / " + strings[Constants.STR_SFX];
        strings[Constants.STR_SOUND_VOLUME_1_RESERVED] = "//";
        strings[Constants.STR_SOUND_VOLUME_2_RESERVED] = "////";
        strings[Constants.STR_SOUND_VOLUME_3_RESERVED] = "//////";
        // 2. readArray strings (messages/alerts)
        r.readShort();
        readMessages(r);
    }

    protected void readMessages(PlatformResource r) {
    }

    public static String[] updateLanguage(String[] strDest, PlatformResource r) {
        String[] s_ = Utils.readStrings(r);
        if (strDest == null) {
            strDest = s_;
        } else {
            // Copies into the existing array so code holding the old reference sees the new texts;
            // both arrays must be of equal length.
            Platform.assertTrue(strDest.length == s_.length, "illegal messages: old=" + strDest.length + " new=" + s_.length);
            for (int i = 0; i < s_.length; ++i) {
                strDest[i] = s_[i];
            }
        }
        return strDest;
    }

    protected void controlActiveForm(GForm m, int key) {
        if (m == null) {
            return;
        }
        // Forms with sections page through them with keys 20 or 7 (forward) and 19 or 5 (back);
        // every other key goes to the form.
        if (m.sections != null) {
            // keys 20/7 move to the next section, 19/5 to the previous one
            if (key == 20 || key == 19 || key == 5 || key == 7) {
                if ((key == 20 || key == 7)) {
                    if (m.scrollableRight) {
                        m.scrollableLeft = true;
                        // With 3 sections at section 0: one forward step reaches 1 and leaves
                        // right paging on, a second reaches 2, the last, and turns it off.
                        if (++m.actualSection == m.sections.length - 1) {
                            m.scrollableRight = false;
                        } else {
                            m.scrollableRight = true;
                        }
                    }

                } else if (m.scrollableLeft) {
                    // Going back turns right paging on again, and left paging stays on until
                    // section 0 is reached.
                    m.scrollableRight = true;
                    if (--m.actualSection == 0) {
                        m.scrollableLeft = false;
                    } else {
                        m.scrollableLeft = true;
                    }
                }
                // The item list is swapped and reset even when no page move was allowed.
                m.items = m.sections[m.actualSection];
                m.reset();
            } else {
                m.keyPressed(key);
            }
        } else {
            m.keyPressed(key);
        }
    }

    protected static void showBusy() {
        int oldID = actScreen;
        // The busy id is held only around this single redraw request; the previous screen id is
        // restored right after.
        actScreen = SC_BUSY;
        Platform.redraw();
        actScreen = oldID;
    }

    protected void drawBusy() {
    }

    protected boolean processCheat(int code, int size) {
        return true;
    }

    protected boolean processUserCheat(int code, int size) {
        return true;
    }

    protected GForm getInitialForm() {
        // The first form offers sound enabling, with the main menu as its back target.
        return createSoundEnableForm(mainMenu);
    }

    protected abstract GForm createMainMenu();

    protected abstract void actionPerformed(Item item, GForm form);

    protected void drawItem(GForm form, Item item, int anchor) {
    }

    protected abstract void selectionChanged(GForm form, Item oldItem, Item newItem);

    private static String getPropertyURL(String desc) {
        // Plain values pass through; a jad: prefix means the URL comes from the manifest property
        // named after it.
        if (!desc.startsWith("jad:")) {
            return desc;
        }
        desc = desc.substring("jad:".length());
        int ndx = desc.lastIndexOf('|');
        // No pipe, or an empty text after the last pipe, returns the named property as it is.
        if ((ndx == -1) || (desc.substring(ndx + 1).trim().length() == 0)) {
            // No encoding
            return Platform.getManifestProperty(ndx == -1 ? desc : desc.substring(0, ndx));
        } else {
            // Encode.
            String name = desc.substring(0, ndx);
            String url = desc.substring(ndx + 1);
            String json = Platform.getManifestProperty(name);
            if (json == null) {
                return null;
            }
            // With "jad:Name|base", the result is base plus &url= plus the encoded Name property;
            // past 128 characters the plain property value is returned instead.
            url += "&url=" + encodeURL(json);
            if (url.length() > 128) {
                url = json;
            }
            return url;
        }
    }

    private static String encodeURL(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // Spaces become +, letters, digits, hyphen, underscore and dot are kept, and every
            // other char becomes % followed by its code in base 16 as given by Utils.itoa.
            if (c == ' ') {
                sb.append("+");
            } else if ((c >= '0' && c <= '9') ||
                    (c >= 'A' && c <= 'Z') ||
                    (c >= 'a' && c <= 'z')) {
                sb.append(c);
            } else if (c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append("%");
                sb.append(Utils.itoa(c, 16));
            }
        }
        return sb.toString();
    }

    public static void setOption(int idx, int value) {
        // The previous value is kept so sound changes fire only on transitions.
        byte prev = options[idx];
        options[idx] = (byte) value;

        if (idx == OPT_VOLUME) {
            // Volume 0 stops sound; going from 0 to any other volume outside a game restarts the
            // menu loop.
            if (value == 0) {
                Sound.stopSound();
            } else {
                Sound.setVolume(value);
                if (game == null && prev == 0) {
                    Sound.playSound(Constants.SND_MENU_LOOP);
                }
            }
        }
        // Sound mode changes act only while volume is non-zero: leaving 1 for 0 or 2 starts the
        // menu loop outside a game, and entering 1 from 0 or 2 stops sound.
        if (idx == OPT_SOUND && options[OPT_VOLUME] > 0) {
            if (prev == 1 && (value == 0 || value == 2)) {
                if (game == null) {
                    Sound.playSound(Constants.SND_MENU_LOOP);
                }
            }
            if (value == 1 && (prev == 0 || prev == 2)) {
                Sound.stopSound();
            }
        }
    }

    public static final byte getOption(int idx) {
        return options[idx];
    }
}
