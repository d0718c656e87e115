import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet animation with frames laid out horizontally.
 */
final class SpriteSheet {

  private Image image;
  private int playing;
  int frame, frameCount, frameWidth, frameHeight, repeat;
  long lastTime;

  SpriteSheet(Image spriteSheet, int numFrames) {
    image = spriteSheet;
    frameCount = numFrames;
    // Integer division: a 100-pixel-wide sheet with 3 frames gives 33-pixel frames.
    this.frameWidth = spriteSheet.getWidth() / numFrames;
    this.frameHeight = spriteSheet.getHeight();
    playing = 1;
  }

  SpriteSheet(int imageId, int numFrames) {
    image = GameScreen2.loadImage(imageId);
    frameCount = numFrames;
    this.frameWidth = image.getWidth() / numFrames;
    this.frameHeight = image.getHeight();
    playing = 1;
  }

  /**
   * Both arguments are unused; image 101 is loaded with the palette and split into 3 frames.
   */
  SpriteSheet(int imageId, int numFrames, int[] palette) {

    image = GameScreen2.loadTintedImage(101, palette);
    frameCount = 3;
    this.frameWidth = image.getWidth() / frameCount;
    this.frameHeight = image.getHeight();
    playing = 1;
  }

  /**
   * Draws the frame stored in the field.
   */
  final void drawFrame(Graphics g, int x, int y, int anchor) {
	  drawFrame(g, x, y, frame, anchor);
  }

  final void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
	  {
		  // Save the current clip rectangle
		  int clipX = g.getClipX();
		  int clipY = g.getClipY();
		  int clipWidth = g.getClipWidth();
		  int clipHeight = g.getClipHeight();

		  // Adjust x and y based on the anchor point
		  if ((anchor & Graphics.HCENTER) != 0) {
			  // With 33-pixel frames, a centred anchor moves x left by 16.
			  x -= frameWidth >> 1;
		  } else if ((anchor & Graphics.RIGHT) != 0) {
			  x -= frameWidth;
		  }

		  if ((anchor & Graphics.VCENTER) != 0) {
			  y -= frameHeight >> 1;
		  } else if ((anchor & Graphics.BOTTOM) != 0) {
			  y -= frameHeight;
		  }

		  // Set the clip rectangle to the bounds of the frame
		  g.clipRect(x, y, frameWidth, frameHeight);

		  // Draw the image at the adjusted x and y position
		  g.drawImage(image, x - frame * frameWidth, y, Graphics.LEFT | Graphics.TOP);

		  // Restore the original clip rectangle
		  g.setClip(clipX, clipY, clipWidth, clipHeight);
	  }
  }

  final void advance() {

    // Wraps around: with 3 frames the sequence is 0, 1, 2, 0.
    if (this.playing == 1) 
          this.frame = ++this.frame % this.frameCount;
  }
}
