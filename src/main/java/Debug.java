/**
 * Defines bit flags for log categories and a log method that admits a category only when the guard
 * mask covers its bits, then picks a level.
 */
public class Debug {
    public static final int
        // flags
        GENERAL     = 0,
        LOAD        = 1,
        MENU        = 2,
        GAME        = 4,
        SOUND       = 8,

        guard = 1 + 2 + 4 + 8; // all logs

    // DEBUGGING
    private static final String[] NAMES = { "", "[LOAD] ", "[MENU] ", "[GAME] ", "[SOUND] "};

    public static void log(int flags, String s) {
        // Passes only if every bit of flags is in guard; GENERAL (0) always passes, while 16 fails
        // because 16 & 15 is 0.
        if ((guard & flags) == flags) {
            int level = 0;
            switch (flags) {
            case GAME: level = 3; break;
            case SOUND: level = 4; break;
            }
        }
    }
}
