import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation strip shared by Effects: square frames side by side in one image "/imageId.png",
 * frameCount = width / height. The dataId names no resource and is not read.
 */
final class Frame {
	private static final int[] TURNS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };

	Image image;
	int frameCount, frameWidth, frameHeight;

	Frame(int imageId, int dataId) {
		this(GameScreen2.loadImage(imageId));
	}

	// palette: 0xRRGGBB colours for the first entries of the PNG's palette
	Frame(int imageId, int dataId, int[] palette) {
		this(GameScreen2.loadTintedImage(imageId, palette));
	}

	private Frame(Image strip) {
		image = strip;
		frameCount = 1;
		if (strip != null && strip.getHeight() > 0) {
			frameHeight = strip.getHeight();
			frameCount = Math.max(1, strip.getWidth() / frameHeight);
			frameWidth = strip.getWidth() / frameCount;
		}
	}

	// Draws frame index (taken modulo frameCount; below 0 draws nothing) turned by a quarter turn per
	// four steps of dir (0..15, a 16-way heading), placed by a MIDP anchor.
	final void draw(Graphics g, int x, int y, int index, int dir, int anchor) {
		if (index < 0 || image == null || frameWidth == 0)
			return;
		index %= frameCount;
		int turn = (dir + 2) >> 2 & 3;
		int width = (turn & 1) == 0 ? frameWidth : frameHeight;
		int height = (turn & 1) == 0 ? frameHeight : frameWidth;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= width >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= width;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= height >> 1;
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= height;
		g.drawRegion(image, index * frameWidth, 0, frameWidth, frameHeight, TURNS[turn], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
