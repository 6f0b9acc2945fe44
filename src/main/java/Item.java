/**
 * An entry of a GForm. type: 0 selectable, 1 text line, 3 back command (data = the form to go to),
 * 4 image soft key, 9 selectable. dataType: 1 image, 3 string id (dataNumber) in messageTable, 4 String,
 * 5 String[] options, 6 int[] option string ids; `index` is the option chosen.
 */
public class Item {
	public int type;
	public int dataType;
	public Object data;
	public int dataNumber;
	public int label = -1;
	public String[] messageTable = GMain.strings;

	public byte font;
	public byte fontNormal;
	public byte fontSelected;
	public byte fontLabel;

	public int offsetX;
	public int offsetY;
	public short drawX, drawY, drawWidth, drawHeight;
	public short index;
	public byte inputConstrain;
	public boolean blockBackCmd;

	public Item(int type, int stringId) {
		this.type = type;
		dataType = 3;
		dataNumber = stringId;
	}

	public Item(int type, String text) {
		this.type = type;
		dataType = 4;
		data = text;
	}

	public Item(int type, PlatformImage image) {
		this.type = type;
		dataType = 1;
		data = image;
	}

	public Item(int type, int[] optionIds) {
		this.type = type;
		dataType = 6;
		data = optionIds;
	}

	public Item(int type, String[] options) {
		this.type = type;
		dataType = 5;
		data = options;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = (short) i;
	}

	public boolean isActive() {
		return type == 0 || type == 9;
	}

	/** The text shown, or null for an image. */
	String getText() {
		switch (dataType) {
		case 3:
			return messageTable[dataNumber];
		case 4:
			return (String) data;
		case 5:
			return ((String[]) data)[index];
		case 6:
			return GMain.strings[((int[]) data)[index]];
		}
		return null;
	}

	public int getWidth() {
		if (dataType == 1) {
			return ((PlatformImage) data).getWidth();
		}
		int w = Fonts.getStringWidth(font, getText());
		if (label != -1) {
			w = Math.max(w, Fonts.getStringWidth(fontLabel, GMain.strings[label]));
		}
		return w;
	}

	public int getHeight() {
		if (dataType == 1) {
			return ((PlatformImage) data).getHeight();
		}
		return Fonts.getFontHeight(font) + (label != -1 ? Fonts.getFontHeight(fontLabel) : 0);
	}

	/** Draws the item at drawX, drawY (screen coordinates, top left). */
	public void paint(PlatformGraphics g, int anchor) {
		int x = drawX - g.getTranslateX();
		int y = drawY - g.getTranslateY();
		if (dataType == 1) {
			g.drawImage((PlatformImage) data, x, y, 20);
			return;
		}
		if (label != -1) {
			Fonts.drawGraphicString(fontLabel, GMain.strings[label], x, y, 20);
			y += Fonts.getFontHeight(fontLabel);
		}
		Fonts.drawGraphicString(font, getText(), x, y, 20);
	}
}
