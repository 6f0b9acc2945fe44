/** The game GMain runs while RUN_GAME is on (GMain.game); Game is the one kind there is. */
public abstract class GameCommon {
	/** The level Main chose: /lv<level> is loaded. */
	public static int level;
	/** What Main.showGameMenu shows: 10 the game menu, 90 the score screen, 95 back to the game modes. */
	public static int gameState;
	/** Main sets 3 when the player quits; 4 would send leaveGame to the game modes. */
	public static int quitStatus;
	/** Set by the right soft key: GMain.update opens the game menu; showNotify clears it. */
	public static boolean paused;
	/** The game area (the whole canvas). */
	public static int deskW, deskH;

	public abstract void keyPressed(int code);

	public abstract void keyReleased(int code);

	/** One frame: keys, logic, paint. True when GMain should leave the game. */
	public abstract boolean evolve();

	/** The game screen (GMain.paint in SC_GAME). */
	public abstract void paint();

	/** The game behind the menus. */
	public abstract void draw();

	public abstract void enterNotify();

	public abstract void leaveNotify();

	public abstract void showNotify();

	public abstract void hideNotify();

	public abstract void restartThis();

	public abstract void processCheat(int code);

	/** A sprite's path with a loop count has ended (Sprite.update). */
	public abstract void pathEnded(Sprite sprite, int path, int endAction);

	/** Takes (or gives back) the images of these sprites; Sprite.ensureResources loads or frees them. */
	public static void markResources(int[] sprites, boolean acquire) {
		for (int i = 0; i < sprites.length; i++) {
			if (acquire) {
				Sprite.acquire(sprites[i]);
			} else {
				Sprite.release(sprites[i]);
			}
		}
	}

	/** A w x h frame out of img cut into 3 x 3 tiles: corners kept, edges and middle repeated. */
	public static void drawMenuFrameImage(PlatformImage img, int x, int y, int w, int h, boolean unused) {
		int cw = Math.max(1, img.getWidth() / 3), ch = Math.max(1, img.getHeight() / 3);
		int r = x + w - cw, b = y + h - ch;
		tile(img, 1, 1, x + cw, y + ch, r, b, cw, ch);
		tile(img, 1, 0, x + cw, y, r, y + ch, cw, ch);
		tile(img, 1, 2, x + cw, b, r, y + h, cw, ch);
		tile(img, 0, 1, x, y + ch, x + cw, b, cw, ch);
		tile(img, 2, 1, r, y + ch, x + w, b, cw, ch);
		tile(img, 0, 0, x, y, x + cw, y + ch, cw, ch);
		tile(img, 2, 0, r, y, x + w, y + ch, cw, ch);
		tile(img, 0, 2, x, b, x + cw, y + h, cw, ch);
		tile(img, 2, 2, r, b, x + w, y + h, cw, ch);
		Platform.getDisplayGraphics().setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
	}

	/** Fills x0,y0..x1,y1 with tile (col, row) of img. */
	private static void tile(PlatformImage img, int col, int row, int x0, int y0, int x1, int y1, int cw, int ch) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		for (int y = y0; y < y1; y += ch) {
			for (int x = x0; x < x1; x += cw) {
				g.setClip(x, y, Math.min(cw, x1 - x), Math.min(ch, y1 - y));
				g.drawImage(img, x - col * cw, y - row * ch, 20);
			}
		}
	}
}
