/** A sprite in play: a copy of a sprite of /spr that holds its images (/s<n>) while it lives. */
public class Entity {
	private final Sprite s;
	/** False for a copy: it draws with its original's images and gives none back. */
	private final boolean holds;

	public Entity(int spriteIndex) {
		s = new Sprite(spriteIndex);
		holds = true;
		// Balanced by the release in clean().
		Sprite.acquire(spriteIndex);
	}

	/** A copy of e (colour, place) playing path; it lives no longer than e. */
	public Entity(Entity e, int path) {
		s = new Sprite(e.s);
		holds = false;
		startPath(path);
		s.update();
	}

	public void setColorVariant(int v) {
		s.colorVariant = (byte) v;
	}

	public void startPath(int path) {
		s.startPath(path);
	}

	public int currentPath() {
		return s.playingPath;
	}

	public void update() {
		s.update();
	}

	/** Paints at x, y plus the entity's place. */
	public void paint(int x, int y) {
		s.paint(x, y);
	}

	public void setVisible(boolean v) {
		s.visible = v;
	}

	public boolean isVisible() {
		return s.visible;
	}

	public void setPosX(int x) {
		s.posX = x;
	}

	public void setPosY(int y) {
		s.posY = y;
	}

	public void setPosXY(int x, int y) {
		s.posX = x;
		s.posY = y;
	}

	public int getX() {
		return s.posX;
	}

	public int getY() {
		return s.posY;
	}

	public void plusXY(int dx, int dy) {
		s.posX += dx;
		s.posY += dy;
	}

	/** Gives the sprite's images back (freed by the next Sprite.ensureResources). */
	public void clean() {
		// Only the holder gives images back; a copy doing so too would release the original's
		// images twice.
		if (holds) {
			Sprite.release(s.cacheIndex);
		}
	}
}
