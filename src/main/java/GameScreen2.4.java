import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends GameScreen implements Tickable, Runnable {

    Spore spore;
    private Image backBuffer;
    Graphics graphics;
    private boolean paused2;
    private String levelName;
    private InputStream resourceStream;
    String caption;

    Vector sprites;
    private Vector pending;
    Vector events;

    BitmapFont bannerItem;
    BitmapFont altScreen;
    BitmapFont buttonC;
    BitmapFont buttonE;
    boolean animating;
    boolean alert;

    CommandHandler currentScreen;
    int state;
    int frame;
    int subState;
    int menuIndex;

    int bestCombo;
    int flags;
    int cameraRow;
    private int dirtyFlags;

    int combo;

    Effect banner;
    Effect buttonCancel;

    private Effect buttonDefault;
    private Effect buttonMenu;

    Effect bossSprite2;
    Effect beam;
    Effect beamTail;

    long frameTime;
    long clock;
    Point camera;
    Actor2 player;
    Actor2 bodyB;
    Actor2 anchor;
    Actor2 activeSprite;

    private void drawWorld(Graphics graphics) {

        GameScreen2 self = this;
        int camX = this.camera.x;
        int baseX = 88;

        int targetX = camX + (baseX << 8);
        int camY = self.camera.y;
        int targetY;

        if(self.state != 8)
        {
            int offsetY = 110;
            targetY = camY + (offsetY << 8);
        }
        else
        {
            int offsetY = 82;
            targetY = camY + (offsetY << 8);
        }

        // Camera eases toward the active sprite
        if(self.activeSprite.position.x != targetX) {
            self.camera.x += (self.activeSprite.position.x - targetX) / 3;
        }
        if(self.activeSprite.position.y != targetY) {
            self.camera.y += (self.activeSprite.position.y - targetY) / 6;
        }
        if(self.subState == 1) {
            self.camera.x = 0;
            self.camera.y = Math.max(self.camera.y, 0);
            Point cam = self.camera;
            int curY = self.camera.y;
            int screenH = 220;
            cam.y = Math.min(curY, 50688 - (screenH << 8));
        }
        if(clock > frameTime) {

            if((frame & 1) == 0) {
                graphics.setColor(0xFFFF88);
                for (int e = 0; e < events.size() - 1; e++) {
                    Point from = (Point) events.elementAt(e);
                    Point to = (Point) events.elementAt(e + 1);
                    int sx1;
                    int sy1;
                    int sx2;
                    int sy2;
                    drawLightning(graphics, (sx1 = from.x - this.camera.x) >> 8, (sy1 = from.y - this.camera.y) >> 8, (sx2 = to.x - this.camera.x) >> 8, (sy2 = to.y - this.camera.y) >> 8);
                }

            }
        }
        else if(events.size() > 0) {
            events.removeAllElements();
        }

        for (int i = sprites.size() - 1; i >= 0; i--) {
            Actor2 sprite;
            if(!(sprite = (Actor2) sprites.elementAt(i)).removed && !sprite.equals(activeSprite)) {
                if(subState == 0 && state == 5 && (sprite.active || sprite.equals(anchor)))
                {
                    int sx = (sprite.position.x - this.camera.x) >> 8;
                    int sy = (sprite.position.y - this.camera.y) >> 8;
                    // Arrow at the screen edge pointing at an off-screen smaller sprite
                    if((player.flags & 0x400) != 0 && sprite.size < player.size) {
                        int py = sy;
                        int px = sx;
                        Actor2 sprite1 = sprite;
                        Graphics gfx = graphics;
                        GameScreen2 self1 = this;
                        int halfSize = sprite1.size >> 2;
                        int offsetV;
                        int offsetH;
                        if(self1.frame % 3 == 0)
                        {
                            offsetV = 2;
                            offsetH = 2;
                        }
                        else
                        {
                            offsetV = 0;
                            offsetH = 0;
                        }
                        int capHeight = self1.currentScreen.altScreen.getHeight();
                        int topLimit = ((CommandHandler)self1.currentScreen).markImage.getHeight() + 2;
                        if(px + halfSize >= 0 || py + halfSize >= capHeight) {
                            if(px - halfSize <= 176 || py + halfSize >= topLimit) {
                                if(px + halfSize >= 0 || py - halfSize <= 220) {
                                    if(px - halfSize <= 176 || py - halfSize <= 220) {
                                        if(px - halfSize > 176) {
                                            self1.buttonDefault.drawFrame(gfx, 176 - self1.buttonDefault.width - offsetH, py, 12, 0, 20);
                                        }
                                        else if(px + halfSize < 0) {
                                            self1.buttonDefault.drawFrame(gfx, offsetH, py, 4, 0, 20);
                                        }
                                        else if(py - halfSize > 220) {
                                            self1.buttonDefault.drawFrame(gfx, px, 220 - self1.buttonDefault.height - offsetV, 0, 0, 20);
                                        }
                                        else if(py + halfSize < 0 && px < ((CommandHandler)self1.currentScreen).barLeft) {
                                            self1.buttonDefault.drawFrame(gfx, px, capHeight + offsetV, 8, 0, 20);
                                        }
                                        else if(py + halfSize < 0 && px < ((CommandHandler)self1.currentScreen).barRight) {
                                            self1.buttonDefault.drawFrame(gfx, px, capHeight + offsetV, 8, 0, 20);
                                        }
                                        else if(py + halfSize < 0) {
                                            self1.buttonDefault.drawFrame(gfx, px, topLimit + offsetV, 8, 0, 20);
                                        }
                                    }
                                    else {
                                        self1.buttonDefault.drawFrame(gfx, 176 - self1.buttonDefault.width - offsetH, 220 - self1.buttonDefault.height - offsetV, 14, 0, 20);
                                    }
                                }
                                else {
                                    self1.buttonDefault.drawFrame(gfx, offsetH, 220 - self1.buttonDefault.height - offsetV, 2, 0, 20);
                                }
                            }
                            else {
                                self1.buttonDefault.drawFrame(gfx, 176 - self1.buttonDefault.width - offsetH, topLimit + offsetV, 10, 0, 20);
                            }
                        }
                        else {
                            self1.buttonDefault.drawFrame(gfx, offsetH, capHeight + offsetV, 6, 0, 20);
                        }
                    }
                    if(sprite.equals(bodyB) && bodyB.size < player.size && !alert)
                    {
                        int orbitRadius = sprite.radius << 1;
                        if(orbitRadius < 9) {
                            orbitRadius = 9;
                        }
                        Effect orbitEffect;
                        if(sprite != player.target)
                        {
                            orbitEffect = this.bossSprite2;
                        }
                        else
                        {
                            orbitEffect = buttonMenu;
                        }
                        drawOrbitSprites(graphics, orbitEffect, orbitRadius, sx, sy);
                    }
                }
                if(sprite.active) {
                    sprite.draw(this.camera);
                }
            }
        }
        if(beam != null) {
            beam.draw(frameTime);
            beamTail.draw(frameTime);
        }
        if(banner != null) {
            banner.draw(frameTime);
        }
        if(buttonCancel != null)
        {
            buttonCancel.draw();
        }
    }

    public final void paint(Graphics graphics)
    {
        if (bannerItem == null)
            return;

        paused2 = true;
        if (backBuffer != null) {
            graphics.setClip(0, 0, 176, 220);
            graphics.drawImage(backBuffer, 0, 0, 20);
        } else
        {
            this.graphics = graphics;
            renderLayers(this.graphics, 0);
            dirtyFlags = 0;
        }

        paused2 = false;
    }
}
