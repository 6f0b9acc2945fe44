/*
 * Draws text with bitmap fonts whose glyphs are fragments of atlas images, and wraps text for the
 * platform's system font. initFont picks a resource name and the active upper and lower letter
 * code ranges from the current language. readFontGraphics then loads images and per-font metrics
 * into static parallel arrays indexed by font slot, so it must run before any drawing or
 * measuring. drawGraphicString maps each character to a fragment index (a base letter, an accented
 * letter split into base letter plus diacritic, or an extra symbol from the font's own list),
 * clips to that fragment and draws the atlas; getCharWidth repeats that mapping to measure. All
 * state is static and shared, including the scratch textBuffer.
 */
import java.util.Vector;

public final class Fonts {
    /**
     * Number of font slots read from the resource, one per color variant of each image.
     */
    public static  int fontsCnt;
    public static final int DIACRITIC_SHIFT_X = 0;
    public static final int DIACRITIC_SHIFT_Y = 0;
    /**
     * One atlas per font slot; slot i is both the image drawn and the fontIndex whose metrics
     * apply.
     */
    private static PlatformImage[] imageCache;
    /**
     * For the first slot of each image, how many consecutive slots it fills; readFontGraphics
     * steps both its image loop and its metric copy by this count.
     */
    private static byte[] imageColorVariantsCnt;
    /**
     * Inclusive code point ranges of the letters with fixed glyph positions in each script;
     * because the ends are inclusive, each N_ count below is one less than the letter count.
     */
    private static final int UPPER_START_LA = 65;
    private static final int UPPER_END_LA = 90;
    private static final int LOWER_START_LA = 97;
    private static final int LOWER_END_LA = 122;
    private static final int UPPER_START_RU = 1040;
    private static final int UPPER_END_RU = 1071;
    private static final int LOWER_START_RU = 1072;
    private static final int LOWER_END_RU = 1103;
    private static final int UPPER_START_GR = 913;
    private static final int UPPER_END_GR = 937;
    private static final int LOWER_START_GR = 945;
    private static final int LOWER_END_GR = 969;
    /**
     * Active ranges, overwritten by initFont for the chosen language.
     */
    private static int UPPER_START = UPPER_START_LA;
    private static int UPPER_END = UPPER_END_LA;
    private static int LOWER_START = LOWER_START_LA;
    private static int LOWER_END = LOWER_END_LA;
    /**
     * For Latin, N_UPPER = 90 - 65 = 25, so capitals use fragments 0..25, lowercase 26..51 and
     * extra symbols start at N_BASE_LETTERS + 2 = 52.
     */
    private static int N_UPPER = (UPPER_END - UPPER_START);
    private static int N_LOWER = (LOWER_END - LOWER_START);
    private static int N_BASE_LETTERS = (N_UPPER + N_LOWER);
    private static final int SPACE = 32;
    private static final int NO_BREAK_SPACE = 160;
    /**
     * Offsets inside each FRG_INFO_CNT-byte fragment record of lettersProp: atlas x and y, width,
     * height and a baseline offset added to the draw y.
     */
    private static final int FRG_OFFSET_X_INDEX = 0;
    private static final int FRG_OFFSET_Y_INDEX = 1;
    private static final int FRG_W_INDEX = 2;
    private static final int FRG_H_INDEX = 3;
    private static final int FRG_BASE_LINE_INDEX = 4;
    private static final int FRG_INFO_CNT = 5;
    /**
     * baseDiacritics[k] is an accented character drawn as baseLetters[k] plus diacritic code
     * baseDecodes[k].
     */
    private static String baseDiacritics;
    private static String baseLetters;
    private static byte[] baseDecodes;
    private static String[] fontChars;
    private static byte[] fontW;
    private static byte[] fontH;
    private static byte[] diacriticXShift;
    private static byte[] diacriticYShift;
    private static byte[] diacriticYUpShift;
    /**
     * Packed fragment records per font; color variant slots share the same array.
     */
    private static byte[][] lettersProp;
    /**
     * True for fonts with only capital glyphs: lowercase letters are drawn as capitals and extra
     * symbols begin right after the capital block.
     */
    private static boolean[] upperLetters;
    private static boolean[] inverseFont;
    /**
     * Advance used for a space; spaceW is the extra gap added after every glyph, spaces included.
     */
    private static byte[] spaceLetterW;
    public static  byte[] spaceW;
    /**
     * Resource name from the last initFont call; null until then, so the first call always reports
     * a change.
     */
    public static String fontName = null;
    /**
     * Scratch buffer shared by the String and number drawing helpers; each call overwrites it.
     */
    private static char[] textBuffer = new char[64];

    /**
     * Returns true when the resource name differs from the previous one, and then clears every
     * cached image slot while keeping the array and its length. Language codes other than el and
     * ru fall back to the Latin resource and ranges.
     */
    public static boolean initFont() {
        String langCode = GMain.langCodes[GMain.langIndex].toLowerCase();
        String name;
        if (langCode.equals("el")) {
            name = "/font__el";
            UPPER_START = UPPER_START_GR;
            UPPER_END = UPPER_END_GR;
            LOWER_START = LOWER_START_GR;
            LOWER_END = LOWER_END_GR;
        } else if (langCode.equals("ru")) {
            name = "/font__ru";
            UPPER_START = UPPER_START_RU;
            UPPER_END = UPPER_END_RU;
            LOWER_START = LOWER_START_RU;
            LOWER_END = LOWER_END_RU;
        } else {
            name = "/font";
            UPPER_START = UPPER_START_LA;
            UPPER_END = UPPER_END_LA;
            LOWER_START = LOWER_START_LA;
            LOWER_END = LOWER_END_LA;
        }

        // Recomputed here because the static initializers ran only once, with the Latin ranges.
        N_UPPER = UPPER_END - UPPER_START;
        N_LOWER = LOWER_END - LOWER_START;
        N_BASE_LETTERS = N_UPPER + N_LOWER;
        boolean changed = !name.equals(fontName);
        if (changed && imageCache != null && imageCache.length > 0) {
            for (int i = imageCache.length - 1; i > -1; --i) {
                imageCache[i] = null;
            }
        }

        fontName = name;
        return changed;
    }

    /**
     * Reads in a fixed order: slot count, images, diacritic tables, two shorts that are read and
     * dropped, then one property list per image. initFont runs first so the letter ranges match
     * the glyph layout being loaded.
     */
    public static void readFontGraphics(PlatformResource in) {
        initFont();
        fontsCnt = in.readShort();
        imageCache = new PlatformImage[fontsCnt];
        imageColorVariantsCnt = new byte[fontsCnt];
        // each image fills as many slots as it has color variants
        for (int imgIndex = 0; imgIndex < fontsCnt; imgIndex += imageColorVariantsCnt[imgIndex]) {
            Utils.readDiffImage(in, imageCache, imageColorVariantsCnt, imgIndex, -1);
        }

        baseDiacritics = in.readUTF();
        baseLetters = in.readUTF();
        // Length-prefixed byte array; a zero length skips readFully.
        baseDecodes = new byte[in.readShort()];
        if (baseDecodes.length > 0) {
            in.readFully(baseDecodes);
        }

        in.readShort();
        fontChars = new String[fontsCnt];
        fontH = new byte[fontsCnt];
        fontW = new byte[fontsCnt];
        diacriticXShift = new byte[fontsCnt];
        diacriticYShift = new byte[fontsCnt];
        diacriticYUpShift = new byte[fontsCnt];
        upperLetters = new boolean[fontsCnt];
        inverseFont = new boolean[fontsCnt];
        lettersProp = new byte[fontsCnt][];
        spaceW = new byte[fontsCnt];
        spaceLetterW = new byte[fontsCnt];
        in.readShort();

        // fontIndex also advances inside the color copy loop below, so each pass of this loop
        // reads one font record per image, not per slot.
        for (int fontIndex = 0; fontIndex < fontsCnt; ++fontIndex) {
            int colorCount = imageColorVariantsCnt[fontIndex];
            fontChars[fontIndex] = in.readUTF();
            upperLetters[fontIndex] = false;
            lettersProp[fontIndex] = null;
            spaceW[fontIndex] = 0;
            // A count of tagged properties follows; each tag reads its own payload, and a tag
            // outside 0..8 reads none.
            int i = in.readShort();

            while (--i >= 0) {
                byte propType = in.readByte();
                switch (propType) {
                    case 0:
                        upperLetters[fontIndex] = in.readBoolean();
                        break;
                    case 1:
                        short propLen = in.readShort();
                        lettersProp[fontIndex] = new byte[propLen];
                        if (propLen > 0) {
                            in.readFully(lettersProp[fontIndex]);
                        }

                        // Font height is the baseline plus height of fragment 0; tag 4 sets it
                        // directly, and whichever of tags 1 and 4 comes later wins.
                        fontH[fontIndex] = lettersProp[fontIndex][FRG_BASE_LINE_INDEX];
                        fontH[fontIndex] += lettersProp[fontIndex][FRG_H_INDEX];
                        break;
                    case 2:
                        spaceW[fontIndex] = in.readByte();
                        break;
                    case 3:
                        diacriticYUpShift[fontIndex] = in.readByte();
                        break;
                    case 4:
                        fontH[fontIndex] = in.readByte();
                        break;
                    case 5:
                        diacriticXShift[fontIndex] = in.readByte();
                        break;
                    case 6:
                        diacriticYShift[fontIndex] = in.readByte();
                        break;
                    case 7:
                        inverseFont[fontIndex] = in.readByte() != 0;
                        break;
                    case 8:
                        spaceLetterW[fontIndex] = in.readByte();
                }
            }

            // Without a positive tag 8 value, a space is as wide as fragment 0.
            if (spaceLetterW[fontIndex] <= 0) {
                spaceLetterW[fontIndex] = lettersProp[fontIndex][FRG_W_INDEX];
            }

            // Fills the next colorCount - 1 slots and moves fontIndex past them; lettersProp and
            // fontChars entries are shared references, not copies.
            for (; colorCount > 1; --colorCount) {
                fontIndex++;
                fontChars[fontIndex] = fontChars[fontIndex - 1];
                fontH[fontIndex] = fontH[fontIndex - 1];
                fontW[fontIndex] = fontW[fontIndex - 1];
                upperLetters[fontIndex] = upperLetters[fontIndex - 1];
                lettersProp[fontIndex] = lettersProp[fontIndex - 1];
                spaceW[fontIndex] = spaceW[fontIndex - 1];
                spaceLetterW[fontIndex] = spaceLetterW[fontIndex - 1];
                diacriticXShift[fontIndex] = diacriticXShift[fontIndex - 1];
                diacriticYShift[fontIndex] = diacriticYShift[fontIndex - 1];
                diacriticYUpShift[fontIndex] = diacriticYUpShift[fontIndex - 1];
                inverseFont[fontIndex] = inverseFont[fontIndex - 1];
            }
        }
    }

    /**
     * Draws len characters of str starting at offset; does nothing if fonts are not loaded or
     * fontIndex is past the last slot. The clip is saved first and restored after the loop.
     */
    public static void drawGraphicString(int fontIndex, char[] str, int offset, int len, int x, int y, int anchor) {
        int imgIndex = 0;
        PlatformGraphics g = Platform.getDisplayGraphics();
        if (lettersProp != null && fontIndex < lettersProp.length) {
            PlatformImage image = imageCache[fontIndex];
            byte letterSpacing = spaceW[fontIndex];
            byte diacXShift = diacriticXShift[fontIndex];
            byte diacYShift = diacriticYShift[fontIndex];
            byte diacYUpShift = diacriticYUpShift[fontIndex];
            boolean upperCase = upperLetters[fontIndex];

            // the last 10 fragments of a font are its diacritics
            int nFSize = lettersProp[fontIndex].length / FRG_INFO_CNT;
            // Bit 8 right-aligns and bit 1 centers, measuring str from index 0 up to len with the
            // char[] getStringWidth, which counts the gap after the last glyph.
            if ((anchor & 8) != 0) {
                x -= getStringWidth(fontIndex, str, 0, len);
            } else if ((anchor & 1) != 0) {
                x -= getStringWidth(fontIndex, str, 0, len) >> 1;
            }

            // Bit 32 lifts by the font height; bits 2 and 16 use the height of the last fragment
            // (the one code 10 selects, as for the dot of 'i') plus diacYUpShift, bit 2 also
            // lifting by half the font height.
            if ((anchor & 32) != 0) {
                y -= fontH[fontIndex];
            } else if ((anchor & 2) != 0) {
                y = y - (fontH[fontIndex] >> 1) + (lettersProp[fontIndex][(nFSize - 10 + 9) * FRG_INFO_CNT + FRG_H_INDEX] + diacYUpShift);
            } else if ((anchor & 16) != 0) {
                y += lettersProp[fontIndex][(nFSize - 10 + 9) * FRG_INFO_CNT + FRG_H_INDEX] + diacYUpShift;
            }

            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            byte imgAnchor = 20;
            byte spaceCharW = spaceLetterW[fontIndex];
            // First extra-symbol fragment: 52 for Latin mixed-case fonts, 26 for capital-only
            // fonts, which store no lowercase block.
            int baseLetterIndex = N_BASE_LETTERS + 2;
            if (upperCase) {
                baseLetterIndex = N_LOWER + 1;
            }

            int upper_limit = offset + len;

            for (int px = offset; px < upper_limit; ++px) {
                byte j = 0;
                char c = str[px];
                // Capital-only fonts fold lowercase letters of the active script; non-Latin
                // scripts always fold ASCII a..z, so 'b' (98) becomes 66, which lies outside those
                // ranges and is looked up among the extra symbols.
                if (upperCase && ((c >= UPPER_START && c <= UPPER_END) || (c >= LOWER_START && c <= LOWER_END) || LOWER_START != LOWER_START_LA && c >= 'a' && c <= 'z')) {
                    c = toUpperCase(c);
                } else if (LOWER_START != LOWER_START_LA && c >= 'a' && c <= 'z') {
                    c = toUpperCase(c);
                }

                int isupper = c >= UPPER_START && c <= UPPER_END ? 1 : 0;
                int islower = 0;
                if (isupper == 0 && !upperCase) {
                    islower = c >= LOWER_START && c <= LOWER_END ? 1 : 0;
                }

                // A letter outside the base ranges may be accented: its base letter replaces c, j
                // takes the diacritic code, and the range tests run again on the base letter.
                if (isupper == 0 && islower == 0) {
                    int bd = baseDiacritics.length();
                    for (int k = 0; k < bd; ++k) {
                        if (baseDiacritics.charAt(k) == c) {
                            c = baseLetters.charAt(k);
                            j = baseDecodes[k];
                            if (upperCase) {
                                c = toUpperCase(c);
                            }
                            break;
                        }
                    }

                    isupper = c >= UPPER_START && c <= UPPER_END ? 1 : 0;
                    islower = 0;
                    if (isupper == 0 && !upperCase) {
                        islower = c >= LOWER_START && c <= LOWER_END ? 1 : 0;
                    }
                }

                if (isupper != 0) {
                    // Example for Latin lowercase 'c' (99): 99 - 97 + 25 + 1 = 28.
                    imgIndex = c - UPPER_START;
                } else if (islower != 0) {
                    imgIndex = c - LOWER_START + N_UPPER + 1;
                    // the dot of 'i' is drawn as a diacritic
                    if (c == 105 && j == 0) {
                        // Code 10 becomes 9 below, selecting the last fragment.
                        j = 10;
                    }
                } else {
                    // Spaces only advance x; nothing is drawn.
                    if (c == SPACE || c == NO_BREAK_SPACE) {
                        x += spaceCharW + letterSpacing;
                        continue;
                    }

                    int sl = fontChars[fontIndex].length();
                    char upperC = c;
                    if (upperCase) {
                        // In capital-only fonts these lowercase code points are also matched
                        // against their capitals (231 against 199, the others against one lower),
                        // which the generic shift in toUpperCase does not produce.
                        if (c == 231) {
                            upperC = 199;
                        } else if (c == 261) {
                            upperC = 260;
                        } else if (c == 281) {
                            upperC = 280;
                        } else if (c == 322) {
                            upperC = 321;
                        }
                    }

                    // A character missing from fontChars draws fragment 0.
                    imgIndex = 0;
                    for (int k = 0; k < sl; ++k) {
                        char fc = fontChars[fontIndex].charAt(k);
                        if (fc == c || (upperCase && fc == upperC)) {
                            imgIndex = k + baseLetterIndex;
                            break;
                        }
                    }
                }

                int nFTemp = imgIndex * FRG_INFO_CNT;

                // Atlas coordinates are read unsigned (0..255); width, height and baseline stay
                // signed bytes.
                int origRx = lettersProp[fontIndex][nFTemp++] & 255;
                int origRy = lettersProp[fontIndex][nFTemp++] & 255;
                byte charW = lettersProp[fontIndex][nFTemp++];
                byte origH = lettersProp[fontIndex][nFTemp++];
                byte origBaseline = lettersProp[fontIndex][nFTemp];

                // The clip confines drawing to one glyph cell, and the whole atlas is offset so
                // the fragment at (origRx, origRy) lands at (x, y + origBaseline).
                g.setClip(x, y + origBaseline, charW, origH);
                g.drawImage(image, x - origRx, y - origRy + origBaseline, imgAnchor);

                // Code 1 uses fragment nFSize - 9 and any code above 1 uses nFSize - 11 + j, so
                // codes 1 and 2 share a fragment. Before diacXShift the left edge is charW/2 for
                // code 1, charW for code 2, charW/2 - diacW for code 3 and centered otherwise; for
                // example charW 8, diacW 4, code 5 gives 4 - 2 = 2.
                if (j > 0) {
                    int dx = charW >> 1;
                    int yin = origBaseline;
                    if (j == 2) {
                        dx += charW >> 1;
                    }

                    if (j > 1) {
                        --j;
                    }

                    nFTemp = (nFSize - 10 + j) * FRG_INFO_CNT;
                    int diacRx = lettersProp[fontIndex][nFTemp++] & 255;
                    int diacRy = lettersProp[fontIndex][nFTemp++] & 255;
                    byte diacW = lettersProp[fontIndex][nFTemp++];
                    byte diacH = lettersProp[fontIndex][nFTemp++];

                    dx += diacXShift;
                    if (j == 1) {
                        dx += diacW >> 1;
                    } else if (j == 2) {
                        dx -= diacW >> 1;
                    }
                    // The diacritic's bottom sits at y + baseline plus diacYShift for lowercase
                    // letters, or diacYUpShift for anything else; its clip spans diacH rows above
                    // that point.
                    yin += islower != 0 ? diacYShift : diacYUpShift;
                    yin += DIACRITIC_SHIFT_Y;
                    dx += DIACRITIC_SHIFT_X;

                    int left = dx - (diacW >> 1);
                    g.setClip(x + left, y + yin - diacH, diacW, diacH);
                    g.drawImage(image, x + left - diacRx, y + yin - diacRy - diacH, imgAnchor);
                }
                // Advances even for characters drawn with the fallback fragment 0.
                x += charW + letterSpacing;
            }
            g.setClip(clipX, clipY, clipW, clipH);
            return;

        }
    }

    /**
     * Copies str into the shared textBuffer, growing it if needed, then draws from index 0.
     */
    public static void drawGraphicString(int fontIndex, String str, int x, int y, int anchor) {
        int len = toTextBuffer(str);
        drawGraphicString(fontIndex, textBuffer, 0, len, x, y, anchor);
    }

    /**
     * Sums per-character widths and subtracts one spaceW, so the gap after the last glyph is not
     * counted; returns -1 when fonts are not loaded.
     */
    public static int getStringWidth(int fontIndex, String str) {
        if (lettersProp != null && fontIndex < lettersProp.length) {
            int len = 0;
            int strLen = str.length();
            for (int i = 0; i < strLen; i++) {
                char c = str.charAt(i);
                len += getCharWidth(fontIndex, c);
            }
            return len - spaceW[fontIndex];
        }
        return -1;
    }

    /**
     * Sums characters from offset up to index len, exclusive, keeping the trailing gap; returns 0
     * when offset exceeds the array length, and each character adds -1 when fonts are not loaded.
     */
    public static int getStringWidth(int fontIndex, char[] str, int offset, int len) {
        if (offset > str.length) {
            return 0;
        }
        int res = 0;
        for (int i = offset; i < len; i++) {
            char c = str[i];
            res += getCharWidth(fontIndex, c);
        }
        return res;
    }

    /**
     * Repeats the fragment mapping of drawGraphicString and returns fragment width plus spaceW; an
     * unmatched character measures as fragment 0, and -1 means fonts are not loaded. Here the
     * accented letter is split before case folding.
     */
    public static int getCharWidth(int fontIndex, char c) {
        if (lettersProp != null && fontIndex < lettersProp.length) {
            boolean upperCase = upperLetters[fontIndex];
            byte charW = fontW[fontIndex];
            int imgIndex = 0;
            boolean isupper = c >= UPPER_START && c <= UPPER_END ? true : false;
            boolean islower = false;
            if (!isupper && !upperCase) {
                islower = c >= LOWER_START && c <= LOWER_END;
            }

            if (!isupper && !islower) {
                int bd = baseDiacritics.length();
                for (int k = 0; k < bd; ++k) {
                    if (baseDiacritics.charAt(k) == c) {
                        c = baseLetters.charAt(k);
                        break;
                    }
                }
            }

            if ((upperCase && ((c >= UPPER_START && c <= UPPER_END) || (c >= LOWER_START && c <= LOWER_END))) || (LOWER_START != LOWER_START_LA && c >= 'a' && c <= 'z')) {
                c = toUpperCase(c);
            }

            if (c >= UPPER_START && c <= UPPER_END) {
                imgIndex = c - UPPER_START;
            } else if (c >= LOWER_START && c <= LOWER_END) {
                imgIndex = c - LOWER_START + N_UPPER + 1;
                if (upperCase) {
                    imgIndex -= N_UPPER + 1;
                }
            } else if (c == SPACE || c == NO_BREAK_SPACE) {
                return spaceLetterW[fontIndex] + spaceW[fontIndex];
            } else {
                int len2 = fontChars[fontIndex].length();
                for (int i = 0; i < len2; ++i) {
                    if (fontChars[fontIndex].charAt(i) == c) {
                        // Same extra-symbol base as baseLetterIndex: N_UPPER + 1 for capital-only
                        // fonts, N_BASE_LETTERS + 2 otherwise.
                        imgIndex = upperCase ? i + N_BASE_LETTERS - N_LOWER + 1 : i + 2 + N_BASE_LETTERS;
                        break;
                    }
                }
            }

            return lettersProp[fontIndex][imgIndex * FRG_INFO_CNT + FRG_W_INDEX] + spaceW[fontIndex];
        }
        return -1;
    }

    /**
     * Capitals come back unchanged and 962 maps to 931; everything else is shifted by UPPER_START
     * - LOWER_START, which is -32 in all three scripts, so Cyrillic 1072 becomes 1040 and 'a'
     * becomes 'A'.
     */
    public static char toUpperCase(char c) {
        if (c >= UPPER_START && c <= UPPER_END) {
            return c;
        }
        if (c == 962) {
            return 931;
        }
        return (char) (c + UPPER_START - LOWER_START);
    }

    /**
     * No bounds check, so an index past the last slot throws ArrayIndexOutOfBoundsException.
     */
    public static int getFontHeight(int fontIndex) {
        return fontH[fontIndex];
    }

    /**
     * Formats n in base 10 into textBuffer through Utils.itoa, using its return as the character
     * count; textBuffer is not grown here.
     */
    public static void drawNumber(int fontNum, int n, int x, int y, int anchor) {
        int len = Utils.itoa(n, 10, textBuffer, 0);
        drawGraphicString(fontNum, textBuffer, 0, len, x, y, anchor);
    }

    /**
     * The buffer grows to the longest string seen and never shrinks.
     */
    private static int toTextBuffer(String s) {
        int s_len = s.length();
        if (textBuffer.length < s_len) {
            textBuffer = new char[s_len];
        }
        s.getChars(0, s_len, textBuffer, 0);
        return s_len;
    }

    /**
     * Measures with the platform font, not the bitmap fonts; text that fits is returned as a
     * single line.
     */
    public static String[] wrapSystemText(int font, String texts, int w) {
        int prevPos;
        if (Platform.getFontTextWidth(font, texts) <= w) {
            String[] texts_tmp = new String[1];
            texts_tmp[0] = texts;
            return texts_tmp;
        }
        Vector texts_vec = new Vector();
        prevPos = 0;
        int pos = 1;
        int curPos = pos;
        // pos is the next space or the text end, curPos the previous candidate break. Example: "aa
        // bb cc" where only "aa bb" fits: the check at pos 8 fails, curPos 5 is a space, so "aa
        // bb" is emitted, then "cc" at the end.
        while (prevPos < pos) {
            if (Platform.getFontTextWidth(font, texts.substring(prevPos, pos)) >= w) {
                // Backs off one character at a time, so a single word wider than w is split inside
                // the word.
                while (Platform.getFontTextWidth(font, texts.substring(prevPos, curPos)) >= w) {
                    --curPos;
                }
                // A break at a space drops the space; otherwise the character at curPos stays on
                // this line.
                if (texts.charAt(curPos) == ' ') {
                    texts_vec.addElement(texts.substring(prevPos, curPos));
                } else {
                    texts_vec.addElement(texts.substring(prevPos, curPos + 1));
                }
                prevPos = curPos + 1;
            } else if (pos == texts.length()) {
                texts_vec.addElement(texts.substring(prevPos, pos));
                break;
            }
            curPos = pos;
            pos = texts.indexOf(' ', pos + 1);
            if (pos == -1) {
                pos = texts.length();
            }
        }
        String[] res = new String[texts_vec.size()];
        texts_vec.copyInto(res);
        return res;
    }
}
