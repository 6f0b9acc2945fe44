/*
 * Turns token lists into placeholder images and bitmap-font sheets. layers parses a chain of
 * drawing steps, each a shape, an ARGB colour and a fixed number of arguments, joined by "+". draw
 * paints those steps in order onto an ARGB image. Text and digits use DejaVu Sans faces read from
 * disk once and kept in FACES. strip lays glyphs out in a sheet and builds 5 bytes per glyph
 * describing each cell. png encodes an image, dropping the alpha channel when every pixel is
 * opaque.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/** The placeholder art: plain shapes, gradients and text drawn with DejaVu Sans, written as PNG. */
final class Art {
	private static final String[] FONT_DIRS = { "/usr/share/fonts/truetype/dejavu", "/usr/share/fonts/dejavu",
			"/usr/share/fonts/TTF", "/usr/local/share/fonts" };
	/**
	 * Keyed by font file name, so each face is read once per run; when the loader throws,
	 * computeIfAbsent stores nothing and the next call tries again.
	 */
	private static final Map<String, Font> FACES = new HashMap<>();

	/** Arguments each shape takes after its colour. */
	static final Map<String, Integer> SHAPES = new HashMap<>();
	static {
		// These shapes take only their colour.
		for (String s : "disc ring king box frame cross arrow hand blank digits updown leftright".split(" ")) {
			SHAPES.put(s, 0);
		}
		SHAPES.put("gradient", 1); // COLOUR2
		SHAPES.put("button", 1);   // COLOUR2 (border)
		SHAPES.put("grid", 2);     // COLS ROWS
		SHAPES.put("text", 2);     // SIZE "line|line"
		SHAPES.put("board", 3);    // COLS ROWS COLOUR2
	}

	/** One drawing step: a shape, its colour and its arguments. */
	static final class Layer {
		final String shape;
		final int colour;
		final List<String> args;

		Layer(String shape, int colour, List<String> args) {
			this.shape = shape;
			this.colour = colour;
			this.args = args;
		}

		/**
		 * layers copies exactly the shape's argument count into args, so i is only out of range if
		 * a case reads more arguments than SHAPES declares.
		 */
		int num(int i) {
			return DataGen.num(args.get(i));
		}
	}

	/** Reads `SHAPE COLOUR ARGS` layers joined by `+` from tokens[from..]. */
	static List<Layer> layers(List<String> t, int from) {
		// Example: tokens "box 0x102030 + text 0xFFFFFF 12 Hi" from 0 give a box with no arguments
		// and a text layer with [12, Hi]. The loop returns only when the tokens run out exactly
		// after a layer's arguments. A trailing "+", or from equal to the list size, leaves no
		// shape token, and t.get throws IndexOutOfBoundsException.
		List<Layer> out = new ArrayList<>();
		int i = from;
		while (true) {
			String shape = t.get(i++);
			Integer n = SHAPES.get(shape);
			if (n == null) {
				throw new IllegalArgumentException("unknown shape '" + shape + "' (known: " + new TreeSet<>(SHAPES.keySet()) + ")");
			}
			// i now points at the colour token, so the layer needs 1 + n more tokens.
			if (i + 1 + n > t.size()) {
				throw new IllegalArgumentException("shape " + shape + " needs COLOUR and " + n + " argument(s)");
			}
			int colour = colour(t.get(i++));
			out.add(new Layer(shape, colour, new ArrayList<>(t.subList(i, i + n))));
			i += n;
			if (i == t.size()) {
				return out;
			}
			if (!t.get(i++).equals("+")) {
				throw new IllegalArgumentException("unexpected '" + t.get(i - 1) + "' after shape " + shape);
			}
		}
	}

	/** 0xRRGGBB (opaque) or 0xAARRGGBB. */
	static int colour(String s) {
		// Allows "0x" followed by one to eight hex digits.
		if (!s.startsWith("0x") || s.length() < 3 || s.length() > 10) {
			throw new IllegalArgumentException("bad colour '" + s + "' (want 0xRRGGBB or 0xAARRGGBB)");
		}
		// Parsing as long lets eight digits above 7FFFFFFF through; the cast keeps the low 32
		// bits.
		int v = (int) Long.parseLong(s.substring(2), 16);
		// Up to six digits gets opaque alpha forced in, for example 0xFF0000 becomes 0xFFFF0000.
		// Seven digits are kept as they are, so 0x1234567 has alpha 0x01.
		return s.length() <= 8 ? v | 0xFF000000 : v;
	}

	static Font face(boolean bold) {
		String file = bold ? "DejaVuSans-Bold.ttf" : "DejaVuSans.ttf";
		return FACES.computeIfAbsent(file, f -> {
			for (String d : FONT_DIRS) {
				File ttf = new File(d, f);
				if (ttf.isFile()) {
					try {
						return Font.createFont(Font.TRUETYPE_FONT, ttf);
					} catch (Exception e) {
						throw new IllegalStateException("cannot load " + ttf + ": " + e);
					}
				}
			}
			throw new IllegalStateException(f + " not found in " + Arrays.toString(FONT_DIRS)
					+ " (install fonts-dejavu-core)");
		});
	}

	static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		// fit and strip measure text through this same setup, so their measurements use the same
		// hints as the drawing.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		return g;
	}

	static BufferedImage draw(int w, int h, List<Layer> layers) {
		// Each side must be 1 to 1024 pixels.
		if (w < 1 || h < 1 || w > 1024 || h > 1024) {
			throw new IllegalArgumentException("bad image size " + w + "x" + h);
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(img);
		for (Layer l : layers) {
			// Colour is set again for each layer, but the stroke is not reset. A button outline
			// drawn after a ring or cross uses that wider stroke.
			g.setColor(new Color(l.colour, true));
			shape(g, img, w, h, l);
		}
		g.dispose();
		return img;
	}

	private static void shape(Graphics2D g, BufferedImage img, int w, int h, Layer l) {
		switch (l.shape) {
		case "disc":
			// The half-pixel inset keeps the antialiased edge inside the image.
			g.fill(new Ellipse2D.Double(0.5, 0.5, w - 1, h - 1));
			break;
		case "ring":
			g.setStroke(new BasicStroke(2f));
			g.draw(new Ellipse2D.Double(1, 1, w - 2, h - 2));
			break;
		case "king": {
			g.fill(new Ellipse2D.Double(0.5, 0.5, w - 1, h - 1));
			g.setColor(contrast(l.colour));
			// For a 32x32 image the crown spans x 8..24 and y 10.24..21.76, with points at the top
			// and dips to y 16 between them.
			double x0 = w * 0.25, x1 = w * 0.75, yb = h * 0.68, yt = h * 0.32, ym = h * 0.5;
			g.fill(new Polygon2(x0, yb, x0, yt, w * 0.375, ym, w * 0.5, yt, w * 0.625, ym, x1, yt, x1, yb).path());
			break;
		}
		case "box":
			g.fillRect(0, 0, w, h);
			break;
		case "button":
			g.fill(new RoundRectangle2D.Double(0, 0, w, h, 8, 8));
			g.setColor(new Color(colour(l.args.get(0)), true));
			g.draw(new RoundRectangle2D.Double(0.5, 0.5, w - 1, h - 1, 8, 8));
			break;
		case "frame":
			g.fillRect(0, 0, w, 2);
			g.fillRect(0, h - 2, w, 2);
			g.fillRect(0, 2, 2, h - 4);
			g.fillRect(w - 2, 2, 2, h - 4);
			break;
		case "cross": {
			// The stroke is an eighth of the shorter side, at least 2: 32x24 gives 3. The lines
			// are inset by the stroke width so the round caps stay inside.
			float s = Math.max(2f, Math.min(w, h) / 8f);
			g.setStroke(new BasicStroke(s, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			double m = s;
			g.draw(new Line2D.Double(m, m, w - m, h - m));
			g.draw(new Line2D.Double(w - m, m, m, h - m));
			break;
		}
		case "arrow":
			g.fill(new Polygon2(0, 0, w, 0, w / 2.0, h).path());
			break;
		case "hand":
			g.fill(new Polygon2(0, 0, w, h * 0.55, w * 0.55, h).path());
			break;
		case "blank":
			break;
		case "board": {
			int cols = l.num(0), rows = l.num(1);
			Color c2 = new Color(colour(l.args.get(2)), true);
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					g.setColor(((r + c) & 1) == 0 ? new Color(l.colour, true) : c2);
					// Integer division spreads the leftover pixels so the cells tile exactly: w=10
					// and cols=3 give x 0, 3, 6 and widths 3, 3, 4.
					int x = c * w / cols, y = r * h / rows;
					g.fillRect(x, y, (c + 1) * w / cols - x, (r + 1) * h / rows - y);
				}
			}
			break;
		}
		case "grid": {
			int cols = l.num(0), rows = l.num(1);
			// The whole area is filled, then Clear punches transparent round holes whose diameter
			// is 80% of the smaller cell side. SrcOver is restored for later layers.
			g.fillRect(0, 0, w, h);
			g.setComposite(AlphaComposite.Clear);
			double cw = (double) w / cols, ch = (double) h / rows, d = Math.min(cw, ch) * 0.8;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					g.fill(new Ellipse2D.Double(c * cw + (cw - d) / 2, r * ch + (ch - d) / 2, d, d));
				}
			}
			g.setComposite(AlphaComposite.SrcOver);
			break;
		}
		case "digits": {
			int cw = w / 10;
			// For example w=120 gives 12-pixel cells; w=125 is rejected.
			if (cw * 10 != w) {
				throw new IllegalArgumentException("digits: width " + w + " is not ten equal cells");
			}
			Font f = fit(face(true), "0123456789", cw, h);
			g.setFont(f);
			FontMetrics fm = g.getFontMetrics();
			for (int i = 0; i < 10; i++) {
				String s = String.valueOf((char) ('0' + i));
				Rectangle b = f.createGlyphVector(g.getFontRenderContext(), s).getPixelBounds(null, 0, 0);
				// Each digit is centred horizontally by its advance and vertically by its inked
				// bounds. b.y is negative above the baseline, so subtracting it moves the baseline
				// down.
				g.drawString(s, i * cw + (cw - fm.stringWidth(s)) / 2, (h - b.height) / 2 - b.y);
			}
			break;
		}
		case "gradient": {
			int c2 = colour(l.args.get(0));
			// Src makes each row replace the pixels, alpha included, instead of blending. The row
			// factor runs from 0 at the top to 1 at the bottom; a 1-pixel image gets only the
			// first colour.
			g.setComposite(AlphaComposite.Src);
			for (int y = 0; y < h; y++) {
				g.setColor(new Color(mix(l.colour, c2, h > 1 ? y / (double) (h - 1) : 0), true));
				g.fillRect(0, y, w, 1);
			}
			g.setComposite(AlphaComposite.SrcOver);
			break;
		}
		case "updown": // tile 0 (top half) up, tile 1 (bottom half) down
			g.fill(new Polygon2(w / 2.0, 1, w - 1, h / 2.0 - 1, 1, h / 2.0 - 1).path());
			g.fill(new Polygon2(1, h / 2.0 + 1, w - 1, h / 2.0 + 1, w / 2.0, h - 1).path());
			break;
		case "leftright": { // tile 0 (left half) a double arrow, tile 1 (right half) a right arrow
			double t = w / 2.0, m = h / 2.0;
			g.fill(new Polygon2(1, m, t * 0.45, 1, t * 0.45, h - 1).path());
			g.fill(new Polygon2(t - 1, m, t * 0.55, 1, t * 0.55, h - 1).path());
			g.fill(new Polygon2(w - 1, m, t + 1, 1, t + 1, h - 1).path());
			break;
		}
		case "text": {
			// The -1 limit keeps empty trailing lines, so "a|" is two lines.
			String[] lines = l.args.get(1).split("\\|", -1);
			g.setFont(face(true).deriveFont((float) l.num(0)));
			FontMetrics fm = g.getFontMetrics();
			int lh = fm.getAscent() + fm.getDescent();
			// The block of lines is centred vertically. With h=40, ascent 11, descent 3 and two
			// lines: lh=14 and the first baseline is (40-28)/2+11 = 17.
			int y = (h - lh * lines.length) / 2 + fm.getAscent();
			Color c = g.getColor();
			for (String s : lines) {
				int x = (w - fm.stringWidth(s)) / 2;
				if (fm.stringWidth(s) > w) {
					throw new IllegalArgumentException("text '" + s + "' is wider than " + w + " px");
				}
				// A half-transparent black copy one pixel down and to the right forms the shadow.
				// The layer colour is restored before the line itself is drawn.
				g.setColor(new Color(0, 0, 0, 128));
				g.drawString(s, x + 1, y + 1);
				g.setColor(c);
				g.drawString(s, x, y);
				y += lh;
			}
			break;
		}
		default:
			throw new IllegalArgumentException("shape " + l.shape);
		}
	}

	/** The largest size of font f whose text s fits a cell w x h (digits: height ~80% of h). */
	private static Font fit(Font f, String s, int w, int h) {
		// Sizes 4 to 199 are tried in order, stopping at the first where '0' is wider than w-1 or
		// s is taller than 85% of h. The previous size is returned, and size 4 is returned even if
		// it already fails.
		Font best = f.deriveFont(4f);
		for (float size = 4; size < 200; size++) {
			Font t = f.deriveFont(size);
			Graphics2D g = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
			g.setFont(t);
			FontMetrics fm = g.getFontMetrics();
			Rectangle b = t.createGlyphVector(g.getFontRenderContext(), s).getPixelBounds(null, 0, 0);
			if (fm.charWidth('0') > w - 1 || b.height > h * 0.85) {
				break;
			}
			best = t;
		}
		return best;
	}

	static Color contrast(int argb) {
		// Weighted brightness r*3+g*6+b ranges 0..2550. Yellow (255,255,0) gives 2295 and a dark
		// crown; blue (0,0,255) gives 255 and a light one.
		int r = (argb >> 16) & 255, g = (argb >> 8) & 255, b = argb & 255;
		return r * 3 + g * 6 + b > 1280 ? new Color(0x202020) : new Color(0xF0F0F0);
	}

	static int mix(int a, int b, double t) {
		int out = 0;
		// Each 8-bit channel, alpha included, is blended on its own. A channel going from 0x00 to
		// 0xFF at t=0.5 rounds 127.5 up to 128.
		for (int sh = 0; sh < 32; sh += 8) {
			int x = (a >>> sh) & 255, y = (b >>> sh) & 255;
			out |= ((int) Math.round(x + (y - x) * t)) << sh;
		}
		return out;
	}

	static byte[] png(BufferedImage img) {
		BufferedImage out = img;
		// Copying onto TYPE_INT_RGB drops the alpha channel, which opaque has just shown to be all
		// 255.
		if (opaque(img)) { // no alpha channel: smaller PNG
			out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(out, "png", b);
			return b.toByteArray();
		} catch (IOException e) {
			// ImageIO's checked exception is rethrown unchecked so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	private static boolean opaque(BufferedImage img) {
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if ((img.getRGB(x, y) >>> 24) != 255) {
					return false;
				}
			}
		}
		return true;
	}

	/** A polygon from x,y pairs. */
	private static final class Polygon2 {
		final double[] p;

		/**
		 * Holds x,y pairs; path joins them in order and closes back to the first point.
		 */
		Polygon2(double... p) {
			this.p = p;
		}

		Path2D path() {
			Path2D.Double path = new Path2D.Double();
			path.moveTo(p[0], p[1]);
			for (int i = 2; i < p.length; i += 2) {
				path.lineTo(p[i], p[i + 1]);
			}
			path.closePath();
			return path;
		}
	}

	// ---------------------------------------------------------------- the bitmap font

	/** One font of /font: its glyph strip and the 5 bytes per glyph Fonts.readFontGraphics reads. */
	static final class Strip {
		/**
		 * The glyph sheet; props holds the glyph bytes plus 50 zero bytes, and space is the
		 * advance of ' '.
		 */
		BufferedImage image;
		byte[] props;
		int space;
	}

	/**
	 * Glyphs A..Z, a..z, then chars (Fonts: index 52 + k), then 10 empty diacritic glyphs; every glyph is a cell
	 * of the full line height (baseline offset 0), so Fonts' height is the line height and no dot is drawn
	 * over 'i' (diacritic 9 has w = h = 0). Cells are packed into rows at most 256 px wide: Fonts reads x, y & 0xFF.
	 */
	static Strip strip(int size, boolean bold, int colour, String chars) {
		Font f = face(bold).deriveFont((float) size);
		StringBuilder glyphs = new StringBuilder();
		for (char c = 'A'; c <= 'Z'; c++) {
			glyphs.append(c);
		}
		for (char c = 'a'; c <= 'z'; c++) {
			glyphs.append(c);
		}
		glyphs.append(chars);
		Graphics2D mg = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
		mg.setFont(f);
		FontMetrics fm = mg.getFontMetrics();
		// Starting both at 0 keeps the baseline inside the cell even for glyphs drawn entirely
		// above or below it.
		int top = 0, bottom = 0;
		for (int i = 0; i < glyphs.length(); i++) {
			char c = glyphs.charAt(i);
			// canDisplayUpTo returns -1 only when every character has a glyph.
			if (f.canDisplayUpTo(String.valueOf(c)) != -1) {
				throw new IllegalArgumentException("DejaVu Sans has no glyph for '" + c + "' (U+"
						+ Integer.toHexString(c) + ")");
			}
			Rectangle b = f.createGlyphVector(mg.getFontRenderContext(), String.valueOf(c)).getPixelBounds(null, 0, 0);
			if (b.height > 0) {
				top = Math.min(top, b.y);
				bottom = Math.max(bottom, b.y + b.height);
			}
		}
		// Bounds from top -12 to bottom 3 give a 16-pixel cell.
		int h = bottom - top + 1; // +1: the shadow
		int[] x = new int[glyphs.length()], y = new int[glyphs.length()], w = new int[glyphs.length()];
		int cx = 0, cy = 0;
		for (int i = 0; i < glyphs.length(); i++) {
			// The extra pixel makes room for the shadow drawn one pixel to the right.
			w[i] = fm.charWidth(glyphs.charAt(i)) + 1;
			// A cell that would pass 256 pixels starts a new row.
			if (cx + w[i] > 256) {
				cx = 0;
				cy += h;
			}
			x[i] = cx;
			y[i] = cy;
			cx += w[i];
		}
		// Each position and size is written as a single byte, so the sheet must stay within these
		// limits.
		if (cy > 255 || h > 127) {
			throw new IllegalArgumentException("font " + size + "px: the glyph strip does not fit 256x256");
		}
		Strip s = new Strip();
		// A single row is only as wide as its cells; more rows use the full 256 pixels.
		s.image = new BufferedImage(cy > 0 ? 256 : Math.max(1, cx), cy + h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(s.image);
		g.setFont(f);
		ByteArrayOutputStream props = new ByteArrayOutputStream();
		for (int i = 0; i < glyphs.length(); i++) {
			String c = String.valueOf(glyphs.charAt(i));
			// The clip keeps a glyph's antialiased edges and shadow out of neighbouring cells.
			g.setClip(x[i], y[i], w[i], h);
			g.setColor(new Color(0, 0, 0, 170));
			// Subtracting top puts the highest inked pixel of any glyph at the top of its cell.
			g.drawString(c, x[i] + 1, y[i] - top + 1);
			g.setColor(new Color(colour | 0xFF000000));
			g.drawString(c, x[i], y[i] - top);
			// ByteArrayOutputStream.write keeps only the low 8 bits. The five bytes are x, y,
			// width, height and a baseline offset of 0.
			props.write(x[i]);
			props.write(y[i]);
			props.write(w[i]);
			props.write(h);
			props.write(0);
		}
		// Ten diacritic entries of five zero bytes each.
		for (int i = 0; i < 10 * 5; i++) {
			props.write(0); // the diacritics: none
		}
		g.dispose();
		s.props = props.toByteArray();
		s.space = fm.charWidth(' ');
		return s;
	}
}
