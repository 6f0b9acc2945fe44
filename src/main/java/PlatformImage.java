/*
 * Wraps a MIDP Image for other Platform classes and exposes only its size.
 */
import javax.microedition.lcdui.Image;

public class PlatformImage {
	final Image image;

	PlatformImage(Image image) {
		this.image = image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
