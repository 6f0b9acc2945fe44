/*
 * Keeps an ordered list of items, shows as many as fit in the height starting at a scroll cursor,
 * and moves a selection through them from key and pointer input. paint records each item's screen
 * rectangle, and the pointer handlers use those rectangles for hit tests, so a touch only works
 * after a paint. Every change of selection recomputes the two soft-key labels through setLabels
 * and reports the old and new item to the listener. keyPressed then turns the select and back keys
 * into commands for the listener. Commands of type 3 also switch the active form.
 */
import java.util.Vector;

public final class GForm
{
  public static final boolean FEATURE_CYCLIC_MENU				= false;
  
  /**
   * Gets selection, action and drawing callbacks. When it is null, items paint themselves and no
   * action is reported.
   */
  public GMain   itemListener; 
  public Item    selectSoftCmd;
  public Item	  backSoftCmd;	

  String   selectSoftLabel;
  String   backSoftLabel;
  /**
   * Drawn in place of selectSoftLabel when set. setLabels sets it only for a select command of
   * type 4.
   */
  private PlatformImage selectSoftImage;
  private PlatformImage backSoftImage;

  // top, horizontally centred
  public int        anchor                             =       17;
  public int        dx0                                = 0;
  public int        dy0                                = 0;
  
  /**
   * Positions in this vector are what selectedItemIndex, paintBegCursor and the index given by
   * addItem refer to.
   */
  Vector< Item >		items				       = new Vector< Item >();
  
  public Vector[] sections;
  public int actualSection;
  public boolean scrollableLeft,scrollableRight;
  
  public boolean drawLabels = true;
  
  /**
   * Must be the element at selectedItemIndex whenever that index is not -1.
   */
  public Item       selectedItem;
  /**
   * -1 means nothing is selected.
   */
  public int	    		selectedItemIndex		       = -1;
  /**
   * Index of the first item shown on screen.
   */
  protected int	    		paintBegCursor;
  /**
   * A count of items, not pixels: how many items from paintBegCursor fit in the visible height.
   */
  protected int	    		paintHeight			       = -1;

  public int		width;
  public int		height;
  
  // Used when there is prefix or suffix in form,
  // which is not in form struct. It is used for limiting
  // painting/"reachable" height for keypad/pointer
  public int  			contentHeight			       = -1;
  /**
   * Holds the last press position, and goes back to -1 when the pointer is released.
   */
  public int	   		lastPointerX		    	= -1;
  public int	   		lastPointerY			      = -1;
  public int        dragStepY                   = 9;
  public int        dragStepX                   = 7;
  public int			formId;
  public int			label;
  
  /**
   * Refers to the string table GMain holds when the form is built.
   */
  String[]                messageTable		          = GMain.strings;
  // drawItems to be specified by client if applicable
  public int          	drawItems				    = 0;
  public boolean				useDrawItems 				= false;

  /**
   * Static, so a change applies to every form.
   */
  public static int			fontText 					  = GFormConstants.FONT_TEXT;
  public static int			fontSoftLabel				  = GFormConstants.FONT_SOFT_LABEL;
  
  /**
   * width bounds line wrapping in addMultiText. height is the pixel budget for visible items
   * unless contentHeight is positive.
   */
  public GForm(int width_, int height_)
  {
    width=width_;
    height=height_;
  }

  /**
   * Stores the item's position in its index field as a short before appending it.
   */
  public Item addItem(Item item)
  {
    item.index						= ( short ) items.size();
    items.addElement(item);
    return item;
  }

  /**
   * Adds the text as text items, one item per line wrapped to the form width.
   * @param text Text with '\n' or '|' characters at the places where you want a new line
   */
  public void addMultiText(String text) {
    int font = fontText;
    // Empty text still adds one item holding a single space, so the form keeps a visible row.
    if (text.length()==0) {
      Item item = new Item(1, " ");
      item.font = (byte) font;
      item.offsetY = GFormConstants.GFORM_TEXT_GAP;
      items.addElement(item);      
      return;
    }
    // Splits on '\n' only. processText then also breaks on '|' and wraps each piece. For "a\n\nb"
    // the middle piece is "", which gives one blank item, while a trailing '\n' adds no item.
    // Items are appended directly, so their index field is not set as addItem would set it.
    int oldIdx = 0;
    int idx = text.indexOf("\n");
    if (idx < 0)
      idx = text.length();

    while (oldIdx < text.length()) {
      String line = text.substring(oldIdx, idx);
      String[] lines = processText(line, width, font);

      for (int ii=0; ii<lines.length; ii++) {
        Item item = new Item(1, lines[ii]);
        item.font = (byte) font;
        item.offsetY = GFormConstants.GFORM_TEXT_GAP;
        items.addElement(item);
      }
      oldIdx = idx+1;
      idx = text.indexOf("\n", oldIdx);
      if (idx < 0)
        idx = text.length();
    }
  }
  
  /**
   * Scrolls back to the top, restores normal fonts and selects the first active visible item. If
   * no visible item is active, it selects the last visible one. For example, with three visible
   * items all inactive the loop stops at 3 and the selection becomes 2. With no items the index
   * ends at -1 and selectedItem is left as it was.
   */
  public void reset() {
    paintBegCursor = 0;
    selectedItemIndex = -1;
    int len = items.size();
    for (int i = 0; i < len; ++i) {
      Item current = items.elementAt(i);
      if ( current.type == 0 ) {
        current.font = current.fontNormal;
      }
    }
   
    setPaintHeight();

    int min = Math.min(paintHeight, items.size());
    while (++selectedItemIndex < min) {
    	Item it = items.elementAt(selectedItemIndex);
    	if (it.isActive()) {
    		break;
    	}
    }
    if (selectedItemIndex == min) {
    	selectedItemIndex = min -1;
    }
    Item oldSelected = selectedItem;
    if (selectedItemIndex >= 0) {
    	selectedItem = items.elementAt(selectedItemIndex);
    }
    setLabels();
    if (selectedItem != null && itemListener != null)
      itemListener.selectionChanged(this, oldSelected, selectedItem);
  }

  /**
   * Adds items from paintBegCursor while the item's height fits in the remaining budget, then also
   * counts its gap. With a budget of 100 and items 30 high with a gap of 3: 30, 63 and 96 fit (h
   * becomes 99), and the fourth does not, so paintHeight is 3.
   */
  void setPaintHeight() {
    int t = height;
    if (contentHeight > 0)
      t = contentHeight;

    int h   = 0;
    int max = items.size();
    int row = paintBegCursor;
    if (!items.isEmpty()) {
      while ((row < max) && (h + items.elementAt(row).getHeight() <= t)) {
        Item item = items.elementAt(row);
        h += item.getHeight();
        h += item.offsetY;
        row++;
      }
    }
    paintHeight = row - paintBegCursor;
  }

  /**
   * Moves to the next active item in the given direction. Outside menu forms it goes at most one
   * item past the visible range, and stops there even if that item is inactive. Menu forms may
   * jump over any number of inactive items. The cursor then shifts until the selection is visible
   * again.
   */
  private void scroll(boolean up) {
    if (items.isEmpty()) {
      return;
    }
    Item oldItem = selectedItem;
    if(up) {
      int min = Math.max(0, paintBegCursor - 1);
      if ((formId & GFormConstants.FORM_MENU) != 0)
        min = 0;
      while (selectedItemIndex > min) {
        selectedItemIndex--;
    	Item it = items.elementAt(selectedItemIndex);
        if (it.isActive()) {
          break;
        }
      }
      if (selectedItemIndex < paintBegCursor) {
        paintBegCursor = selectedItemIndex;
        setPaintHeight();
      }
    } else {
      int pLast = paintBegCursor + paintHeight - 1;
      int max = Math.min(items.size() - 1, pLast + 1);
      if ((formId & GFormConstants.FORM_MENU) != 0)
        max = items.size() - 1;
      while (selectedItemIndex < max) {
        selectedItemIndex++;
    	Item it = items.elementAt(selectedItemIndex);
        if (it.isActive()) {
          break;
        }
      }
      // Scrolling one item at a time with a fresh paintHeight each step handles items of different
      // heights.
      while (selectedItemIndex > pLast) {
        paintBegCursor++;
        setPaintHeight();
        pLast = paintBegCursor + paintHeight - 1;
      }
    }
    selectedItem = items.elementAt(selectedItemIndex);
    setLabels();
    if (itemListener != null)
      itemListener.selectionChanged(this, oldItem, selectedItem);
  }

  /**
   * Chooses the select label in this order: a type 4 select command gives OK plus its image. A
   * type 1 command gives its data string. A type 0 selected item gives Select (data types 1, 3 or
   * 4 with no label) or else Change. Anything left falls back to getCmdLabel. The back label is
   * left out while the selected item blocks the back command.
   */
  public void setLabels() {
	  selectSoftLabel = null;
	  selectSoftImage = null;
	  backSoftLabel = null;
	    
	  if (selectedItem != null && ((formId & GFormConstants.FORM_NO_ITEM_LABELS) == 0)) {
		  if (selectSoftCmd == null || selectSoftCmd.type != 4) {
			  if (selectSoftCmd == null || selectSoftCmd.type != 1) {
				  if ( selectedItem.type == 0 ) {
					  if ( (selectedItem.dataType == 4
							  || selectedItem.dataType == 1
							  || selectedItem.dataType == 3 )
							  && selectedItem.label == -1 ) {
						  selectSoftLabel = GMain.strings[Constants.STR_SELECT];
					  } else {
						  selectSoftLabel = GMain.strings[Constants.STR_CHANGE];
					  }
				  }
			  } else {
				  selectSoftLabel = ( String ) selectSoftCmd.data;				  
			  }
		  } else {
			  selectSoftLabel = GMain.strings[Constants.STR_OK];
			  selectSoftImage = (PlatformImage)selectSoftCmd.data;
		  }
	  }
	  if (selectSoftLabel == null) {
		  selectSoftLabel = getCmdLabel(selectSoftCmd);
	  }
	  if (backSoftLabel == null && (selectedItem == null || !selectedItem.blockBackCmd)) {
		  backSoftLabel = getCmdLabel(backSoftCmd);
	  }
  }

  /**
   * Type 0 with data type 4 returns the data itself as the text. Data type 3, or type 3, looks up
   * dataNumber in the string table. Anything else, including null, gives null.
   */
  private static String getCmdLabel(Item cmd) {
	  if (cmd != null) {
		  if (cmd.type == 0) {
			  if (cmd.dataType == 4) {
				  return (String)cmd.data;
			  } else if (cmd.dataType == 3) {
				  return GMain.strings[cmd.dataNumber];
			  }		  
		  } else if (cmd.type == 3) {
			  return GMain.strings[cmd.dataNumber];			  
		  }
	  }
	  return null;
  }
  
  /**
   * Keys 18 and 9 scroll down, 17 and 3 scroll up. Other keys act on the selected item or the soft
   * commands. Keys 14, 16 and 6 fall back to the select command. Key 15, and 13 mapped onto it,
   * falls back to the back command.
   */
  public void keyPressed(int key) {
    // key 13 is handled like key 15
    if (key == 13) {
      key = 15;
    }
    Item cmd = null;
    switch (key) {
    case 18:
    case 9:
      {
    	  scroll(false);
      }
      break;
    case 17:
    case 3:
      {
    	  scroll(true);
      }
      break;
    default:
      {
    		if (selectedItem != null && selectedItem.type == 0
    				&& (key == 16 || key == 6 || key == 19 || key == 20 || (key == 14 && (formId & GFormConstants.FORM_NO_ITEM_LABELS) == 0))) {
    			cmd = selectedItem;
    			// *** control of values in form
          {
    					Item it = selectedItem;
    		    			// For choice items, 19 steps backward and every other key forward
    		    			// through the value array, wrapping at both ends. With 3 values and
    		    			// index 0, key 19 gives -1, which wraps to 2.
    		    			if (it.type == 0 && (it.dataType == 6 || it.dataType == 7 || it.dataType == 5)) {
    			    			int vals;
    			    			if (it.dataType == 6) {
    			    				vals = ( ( int[] ) it.data).length;
    			    			} else {
    			    				vals = ( ( Object [] ) it.data).length;
    			    			}
    			    			{
    				    			if (key == 19) {
    				    				if (--it.index < 0) {
    				    					it.index = ( short ) (vals - 1);
    				    				}
    				    			} else {
    				    				if (++it.index >= vals) {
    				    					it.index = 0;
    				    				}
    				    			}		    			    					
    			    			}
    		    			} else if (key == 19 || key == 20) {
    		    				// Keys 19 and 20 only cycle values, so on other data types they
    		    				// trigger nothing.
    		    				cmd = null;
    		    			}
          }
    		}      
      }
      break;
    }
    if (cmd == null) {
      if ( ( key == 14 || key == 16 || key == 6) && selectSoftCmd != null) {
        cmd = selectSoftCmd;
      }
    }
    if (cmd == null && key == 15 && backSoftCmd != null && (selectedItem == null || !selectedItem.blockBackCmd)) {
      cmd = backSoftCmd;
    }
	
    if (cmd != null) {
      if (itemListener!=null)
        itemListener.actionPerformed(cmd, this);
      // The form switch happens even without a listener. data must hold a GForm.
      if (cmd.type == 3) {
        ( GMain.instance ).setActiveForm(( GForm ) cmd.data);
      }
    }
    
  }

  /**
   * Selects the first item at or after the scroll cursor whose last painted rectangle holds the
   * point. Both edges count: drawX 10 with width 20 accepts x from 10 to 30.
   */
  public void pointerPressed(int x, int y) {
    lastPointerX = x;
    lastPointerY = y;
    
    for (int i = paintBegCursor; i < items.size(); i++) {
      Item item = items.elementAt(i);

      if (item.drawX > x || item.drawY > y ||
          item.drawWidth < x - item.drawX || item.drawHeight < y - item.drawY) {
        continue;
      }
      Item oldSelected = selectedItem;
      selectedItemIndex = i;
      selectedItem = item;
      setLabels();
      if (itemListener != null)
        itemListener.selectionChanged(this, oldSelected, selectedItem);      
      break;
    }    
  }

  public void pointerReleased(int x, int y) {
    
    lastPointerX = -1;
    lastPointerY = -1;

    Item item = null;
    for (int i = paintBegCursor; i < items.size(); i++) {
      Item j = items.elementAt(i);

      if (j.drawX > x || j.drawY > y ||
          j.drawWidth < x - j.drawX || j.drawHeight < y - j.drawY) {
        continue;
      }
      item = j;
      break;
    }

    // 16 is one of the keys keyPressed treats as the select key.
    if (item != null && itemListener != null) {
      GMain.pressedKeyCode = 16;
    }    
  }

  private void drag(int x, int y) {
    
  }
  
  public void pointerDragged(int x, int y) {
    drag(x, y);
  }
  
  public void paint(PlatformGraphics g) {
    if(drawLabels && (selectSoftLabel != null || backSoftLabel != null) ) {
      // Subtracting the current translation places the labels in screen coordinates, wherever the
      // graphics origin was moved.
      int xx = -g.getTranslateX() + 1; //1 -> space from left/right border
      int f1Anchor = 36; // bottom, left
      int xx2 = -g.getTranslateX() + GMain.canvasWidth - 1;
      int f2Anchor = 40; // bottom, right
      if(selectSoftImage!=null) {
        g.drawImage(selectSoftImage, xx, GMain.canvasHeight + 0,f1Anchor);
      } else {
        if (selectSoftLabel != null) {
          Fonts.drawGraphicString(GForm.fontSoftLabel, selectSoftLabel, xx, GMain.canvasHeight - 0, f1Anchor);
        }
      }
      if(backSoftImage!=null) {
        g.drawImage(backSoftImage, xx2, GMain.canvasHeight + 0,f2Anchor);
      } else {        
        if (backSoftLabel != null) {
          Fonts.drawGraphicString(GForm.fontSoftLabel, backSoftLabel, xx2, GMain.canvasHeight - 0, f2Anchor);
        }
      }
    }
    boolean down = isScrollableDown();
    boolean up=isScrollableUp();
    GMain.instance.drawArrows(this,down,up,scrollableLeft,scrollableRight);
    g.translate(dx0, dy0);
    int paintH = paintHeight;
    // With useDrawItems, drawItems caps the loop and must not exceed the item count.
    int max = useDrawItems ? drawItems : items.size();

    for (int i = paintBegCursor; i < max; ++i) {
      Item item = items.elementAt(i);
      if (item.type == 0 || item.type == 9) {
        if (i == selectedItemIndex) {
          // FORM_SLOT forms draw every item in the text font, so the selection gets no font
          // highlight.
          if((formId&GFormConstants.FORM_SLOT)!=0)
            item.font=(byte)GForm.fontText;
          else
            item.font = item.fontSelected;
        } else {
          if((formId&GFormConstants.FORM_SLOT)!=0)
            item.font=(byte)GForm.fontText;
          else
            item.font = item.fontNormal;
        }
      }
      // Resets the clip to the whole canvas for each item, so one item's drawing cannot limit the
      // next.
      g.setClip(-g.getTranslateX(), -g.getTranslateY(), GMain.canvasWidth, GMain.canvasHeight);

      int w = item.getWidth();
      int h = item.getHeight();
      
      // The rectangle saved here is what the pointer hit tests read, in screen coordinates.
      item.drawX = ( short ) (g.getTranslateX() + item.offsetX);
      item.drawY = ( short ) (g.getTranslateY() + item.offsetY);
      item.drawWidth  = ( short ) w;
      item.drawHeight = ( short ) h;
      
      {
    	  // horizontal and vertical parts of the anchor
    	  int anchorH = anchor & 0xd;
    	  // Low bits give horizontal placement (1 centre, 8 right) and the upper bits vertical
    	  // placement (32 bottom). With the default 17 and an item 40 wide, drawX moves 20 left
    	  // and drawY is unchanged.
    	  int anchorV = anchor & 0x32;
    	  switch (anchorH) {
    	  case 1:
    		  	  item.drawX -= item.drawWidth / 2;
    		  break;
    	  case 8:
    		  	  item.drawX -= item.drawWidth;
			  break;
    	  }
    	  switch (anchorV) {
    	  case 32:
    		  	  item.drawY -= item.drawHeight;
			  break;
    	  }
      }
      
      if (itemListener != null)
        itemListener.drawItem(this, item, anchor);
      else
        item.paint(g, anchor);
      // Moves the origin below this item, so the next item's gap and position start from there.
      g.translate(0, item.offsetY + item.getHeight());

      // Stops once paintHeight items are drawn.
      if (--paintH == 0)
        break;
    }
    
  }

  public boolean isScrollableUp() {
    return (paintBegCursor>0);
  }
  public boolean isScrollableDown() {
	 int max = items.size();
	 return (paintBegCursor + paintHeight < max);
  }
  
  /**
   * Each piece of text ends at the first of these characters, and that character stays with the
   * piece.
   */
  private static char[] linebreak_char = { '\n', ' ', ',' , '?' , '-' , ':' , ';' , '!'};
  
  /**
   * Word-wraps text into lines narrower than width, treating '|' as a forced break. Trimmed piece
   * widths plus one space width are added to the current line until it would overflow. A piece
   * wider than the whole line is split character by character. Lines are joined with '\n' and
   * split again at the end. If every character and the space are 6 wide and width is 50, "ab cd"
   * becomes "ab " (18) plus "cd" (36 < 50), giving one line "ab cd".
   */
  public static String[] processText(String text, int width, int font) {
	text = text.replace('|', '\n');
		
    int    line_width=0, line_counter=0;
    String line="", strs="", str, str2;        
    while((text!=null) && (text.length()>0)) {        	
    	int len=text.length(),len0;
    	for (int i=0;i<linebreak_char.length;i++) {
    		len0=text.indexOf(linebreak_char[i]);
    		if (len0<len && len0!=-1) {
    			len=len0;
    		}
    	}
    	if (len==text.length()) {
    		str=text.substring(0, len);
    		text="";
    	} else {
    		str=text.substring(0, len+1);
    		text=text.substring(len+1, text.length());
    	}
      
      // A one-character piece such as " " is not trimmed, so a lone space still counts as its own
      // width.
      if (str.length() <= 1) {
    	  str2 = str;
      } else {
    	  str2 = str.trim();
      }

      int width_str=Fonts.getStringWidth(font, str2);      
      int width_space=Fonts.getCharWidth(font, ' ');
      if ((line_width+width_str+width_space<width)&&(line.indexOf('\n')==-1)) {
                line += str;
                line_width+=width_str+width_space;
      } else {
        int i=0;
        if (width_str>width) { // string is longer then width
          while (i<str.length()) {
            if (line_width+Fonts.getCharWidth(font, str.charAt(i))<width) {
              line_width+=Fonts.getCharWidth(font, str.charAt(i));
              i++;
            } else {
              if (i>1) {
                line+=str.substring(0,i-1);
                str =str.substring(i-1,str.length());
                width_str=Fonts.getStringWidth(font, str.trim());      
              }
              if (width_str<width) {
    	        if (line.indexOf('\n')==0) line_counter++;
	              strs+=line;
                      if ((line.indexOf('\n')==-1)||(line.indexOf('\n')==0)) { strs+='\n'; }
                      line=str;
    	              line_width=width_str+width_space;
                      line_counter ++;
                      break;
	      } else { //(width_str>=width)
    	        if (line.indexOf('\n')==0) line_counter++;
                strs+=line;
                if ((line.indexOf("\n")==-1)||(line.indexOf('\n')==0)) { strs+='\n'; }
                line="";
	        line_counter++;
    	        line_width=0;
    	        i=0;
              }
            }            	     
          }
        } else {
          if (line.length()>0) {
            strs+=line;
            if ((line.indexOf('\n')==-1)&&(str.indexOf('\n')!=0)) strs+='\n'; 
            if ( (str.indexOf('\n')!=0) || ((text.indexOf('\n')==0)&&(str.indexOf('\n')==0)) || (line.indexOf('\n')!=-1)) {
              line_counter ++; 
            }
          }
          line=str;
          line_width=width_str+width_space;
        }
        
      }
      
     	// After the last piece, the pending line has not been flushed yet, so it is appended here.
     	if ((text.length()==0)&&(str.length()>0)) strs+=line; 
     	
    }

    // line_counter counts line breaks, so the line count is one more. Empty input gives one line
    // "".
    String[] ll=new String[line_counter+1];
    int n=0;
    for (int i=0; (n!=-1)&&(i<ll.length); i++) {
       n=strs.indexOf('\n');
       if (n==-1) { n=strs.length(); }

       ll[i]=strs.substring(0,n);
       ll[i]=ll[i].trim();

       if ((n>=strs.length())||(n==-1)) { strs=""; break; }
       strs=strs.substring(n+1,strs.length());
    }

    return ll;

  }
  	
}
