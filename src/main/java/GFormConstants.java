/**
 * Shared numeric settings for forms. Interface fields are implicitly public static final. The
 * FORM_ values are distinct single bits that are OR-ed into a form's formId and tested with &.
 * GForm checks FORM_MENU, FORM_SLOT and FORM_NO_ITEM_LABELS this way. The FONT_ values are font
 * ids, and FONT_TEXT and FONT_SOFT_LABEL seed GForm's shared fonts. GFORM_TEXT_GAP is the gap
 * before each wrapped text line. Margins, gaps and arrow offsets are in pixels. The MENU_ACTION_
 * values are separate consecutive codes, not bit flags.
 */
public interface GFormConstants
{
  int   FONT_MENU                            = 3;
  int   FONT_MENU_ACTIVE                     = 2;
  int   FONT_TEXT                            = 0;
  int   FONT_OPTIONS                         = 0;

  int   FORM_LOGO                            = 1 << 0;
  int   FORM_SLOT                            = 1 << 1;
  int   FORM_LOAD_LEVEL                      = 1 << 2;
  int   FORM_TEXT                            = 1 << 3;
  int   FORM_DIALOG                          = 1 << 4;
  int   FORM_MENU                            = 1 << 5;
  int   FORM_SYNCHRONIZED_PAINT              = 1 << 6;
  int   FORM_NO_MENU_SPRITE                  = 1 << 7;
  int   FORM_NO_CYCLIC_SCROLL                = 1 << 8;
  int   FORM_INDENT_SELECTION                = 1 << 9;
  int   FORM_NO_SPLASH                       = 1 << 10;
  int   FORM_LANGUAGE_SELECTION              = 1 << 11;
  int   FORM_SOUND_ENABLE                    = 1 << 12;
  int   FORM_NO_ITEM_LABELS                  = 1 << 13;
  int   FORM_PRIZMOD                         = 1 << 14;
  int   FORM_NO_WAVE                         = 1 << 15;
  int   FORM_NO_SNOWFALL                     = 1 << 16;
  int   FORM_NO_ANIMLABEL                    = 1 << 17;
  int   FORM_ABOUT                           = 1 << 18;

  int   FONT_TITLE                           = 3;
  int   FONT_SOFT_LABEL                      = 1;
  int   FONT_MENU_LABEL                      = 3;
  int   FONT_MENU_LABEL_SELECTED             = 2;

  int   GFORM_ITEM_GAP                       = 1;
  int   GFORM_TEXT_GAP                       = 3;
  int   GFORM_LABEL_GAP                      = 0;
  int   GFORM_S_LABEL_X                      = 1;
  int   GFORM_S_LABEL_Y                      =0;

  int   GFORM_ARROWS_Y                       = 2;

  int   MENU_MARGIN_HORIZONTAL               = 25;
  int   MENU_GAP_X                           = 15;
  int   MENU_MARGIN_TOP                      = 120;
  int   MENU_MARGIN_BOTTOM                   = 40;


  int   TEXT_MARGIN_HORIZONTAL               = 10;
  int   TEXT_MARGIN_TOP                      = 45;
  int   DIALOG_MARGIN_TOP                    = 30;
  int   DIALOG_MARGIN_BOTTOM                 = 60;
  int   TEXT_MARGIN_BOTTOM                   = 40;
  int   DIALOG_MARGIN_HORIZONTAL             = 25;


  int   INITIAL_FORM_FRAMES                  = 80;

  int 	MENU_ACTION_ENTER_MENU           	 = 0;
  int 	MENU_ACTION_LEAVE_MENU             = 1;
  int 	MENU_ACTION_ENTER_TEXTFORM         = 2;
  int 	MENU_ACTION_LEAVE_TEXTFORM         = 3;
}
