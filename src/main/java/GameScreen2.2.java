import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameScreen2 extends GameScreen implements Tickable, Runnable {

    Spore spore;
    Display display;
    private Image image;
    Settings settings;
    private String text;
    boolean loaded = false;
    private InputStream resourceStream;
    private DataInputStream resourceReader;
    String[] strings = new String[290];
    private Vector pending;
    Vector events;
    Scene scene;
    CommandHandler currentScreen;
    int loadMode;
    int frame;
    int subState;
    int frame2;
    int combo;
    int counter;
    int timer;
    private Image[] images2 = new Image[197];
    boolean isBoss;
    int selection;
    Effect[] slot1Sprites = new Effect[10];
    Effect[] bugSprites = new Effect[10];
    Effect[] bossSprites = new Effect[10];
    Effect[] slot8Sprites = new Effect[10];
    Effect[] slot8bSprites = new Effect[10];
    Effect[] slot16Sprites = new Effect[10];
    Effect[] slot32Sprites = new Effect[10];
    Effect[] slot32bSprites = new Effect[10];
    Effect[] slot32cSprites = new Effect[10];
    Effect[] slot32dSprites = new Effect[10];
    Effect[] rockSprites = new Effect[10];
    Effect[] auraSlots = new Effect[10];
    Effect[] auraShadows = new Effect[10];
    Effect[] fireSprites = new Effect[10];
    Effect[] slot1024Sprites = new Effect[10];
    Effect[] bulletSprites = new Effect[10];
    Effect enemySprite;
    Effect bonusSprite;
    long frameTime;
    Entity viewTarget;
    private int stringIndex;
    private String loadedLocale;
    private int[][] gridA, gridB;
    private Effect[] animatedSprites;
    int worldHeight, worldWidth;
    private int bgImageIndex = -1;
    private int fgImageIndex = -1;
    private boolean tileBackground;
    private int bgColor;
    int[][] slotData;

    private void loadStrings(String locale) {
        if (loadedLocale != null && locale != loadedLocale) resetLoader();

        if (settings != null) {
            if (settings.language != null && settings.language.equals(locale) && strings[0] != null && loadedLocale == null) return;

            if (locale != "") settings.language = locale;
        }
        if (locale == "") locale = "en";

        if (!isLanguageCode(locale)) return;

        if (resourceStream == null) {
            resourceStream = ((MIDlet) spore).getClass().getResourceAsStream(String.valueOf(new StringBuffer().append("/").append(locale).append(".bin")));
            resourceReader = new DataInputStream(resourceStream);
        }

        try {
            while (stringIndex < 290) {
                strings[stringIndex] = resourceReader.readUTF();

                if (stringIndex % 18 == 0) updateLoading();

                // in load mode 1 stop after the first ten strings; the next call resumes from here
                if (stringIndex++ == 9 && loadMode == 1) {
                    loadedLocale = settings.language != null ? settings.language : "";
                    break;
                }
            }

            if (stringIndex == 290) resetLoader();

            if (strings[54] != null) {
                String[] values = {((MIDlet) spore).getAppProperty("MIDlet-Version"),
                    isBoss ? strings[0] : ("\u00b6\u00b6".concat(String.valueOf(String.valueOf(strings[263]))))
                };
                strings[54] = formatAll(strings[54], values);
                strings[130] = formatAll(strings[130], new String[]{strings[122], strings[121]});
            }
        } catch (IOException e) {}
    }

    private void resetLoader() {
        resourceReader = null;
        resourceStream = null;
        loadedLocale = null;
        stringIndex = 0;
    }

    final void loadLevel() {
        combo = (frame2 / 3 % 6);
        boolean[] lots = new boolean[197];
        try {
            int level = (1 + (frame2 % 18));
            InputStream stream = ((MIDlet) spore).getClass().getResourceAsStream("/".concat(String.valueOf(Integer.toString(level)).concat(".bin")));
            DataInputStream reader = new DataInputStream(stream);
            worldWidth = reader.readShort() * 100 / 100;
            worldHeight = reader.readShort() * 100 / 100;
            bgImageIndex = reader.readShort();
            tileBackground = reader.readBoolean();
            bgColor = reader.readInt();
            if (bgImageIndex != -1) lots[bgImageIndex] = true;

            updateLoading();
            fgImageIndex = reader.readShort();
            reader.readBoolean();
            if (fgImageIndex != -1) lots[fgImageIndex] = true;

            int k = reader.readShort();
            int[][] aaaa = new int[k][];
            animatedSprites = new Effect[k];
            Frame frame = null;
            Frame frame2 = null;
            for (int l = 0; l < k; l++) {
                int i2 = reader.readShort();
                short animated = reader.readShort();
                int j2 = reader.readShort() * 100 / 100;
                int k2 = reader.readShort() * 100 / 100;
                if (i2 != -1) lots[i2] = true;

                aaaa[l] = new int[]{i2, j2, k2};
                if (animated != 0 && subState == 0) switch (i2) {
                    case 23:
                        if (frame == null) frame = new Frame(150, 71);

                        animatedSprites[l] = new Effect(frame);
                        animatedSprites[l].mode = 3;
                        break;

                    case 71:
                        if (frame2 == null) frame2 = new Frame(151, 72);

                        animatedSprites[l] = new Effect(frame2);
                        animatedSprites[l].mode = 3;
                        break;
                }
            }

            updateLoading();
            int k1 = reader.readShort();
            int[][] aaaa2 = new int[k1][];
            for (int l = 0; l < k1; l++) {
                int id = reader.readShort();
                reader.readShort();
                int x = reader.readShort();
                int y = reader.readShort();
                if (id != -1) lots[id] = true;

                aaaa2[l] = new int[]{id, x, y};
            }

            updateLoading();
            for (int j1 = 0; j1 < 197; j1++)
                if (images2[j1] != null && !lots[j1]) images2[j1] = null;


            for (int j1 = 0; j1 < 197; j1++)
                if (images2[j1] == null && lots[j1]) images2[j1] = loadImage(j1);


            updateLoading();
            gridA = new int[aaaa.length][];
            for (int i2 = 0; i2 < gridA.length; i2++) if (aaaa[i2] != null) {
                int w = 0;
                int h = 0;
                int index = aaaa[i2][0];
                if (index != -1) {
                    w = images2[index].getWidth();
                    h = images2[index].getHeight();
                }
                gridA[i2] = new int[]{index, aaaa[i2][1], aaaa[i2][2], w, h};
            }

            gridB = new int[aaaa2.length][];
            for (int l = 0; l < gridB.length; l++) {
                int w = 0;
                int h = 0;
                int index = aaaa2[l][0];
                if (index != -1) {
                    w = images2[index].getWidth();
                    h = images2[index].getHeight();
                }
                gridB[l] = new int[]{aaaa2[l][0], aaaa2[l][1], aaaa2[l][2], w, h};
            }

            updateLoading();
        } catch (IOException ioexception) {
            ((MIDlet) spore).notifyDestroyed();
        }
        int[] aai = loadRgbTable(27 + combo);
        currentScreen.setPalette(aai);
        updateLoading();
    }

    final void handleEvent(Actor2 actor2, int event, int flag) {
        switch (event) {
            case 0:
            case 6:
                pending.removeAllElements();
                for (int j = 0; j < 10; j++)
                    for (int k = 0; k < 12; k++)
                        clearSlot(1 << k, j);

                enemySprite = null;
                if (event != 0) break;
                return;

            case 1:
                break;

            case 2:
                fillSlot(flag, actor2.colorIndex);
                return;

            case 5:
                for (int i2 = 0; i2 < pending.size(); i2++) {
                    Actor2 actor_2 = (Actor2) pending.elementAt(i2);
                    if (actor_2.type == actor2.type) pending.removeElementAt(i2--);

                }
                // falls through

            case 3:
                pending.removeElement(actor2);
                if (pending.isEmpty()) {
                    for (int l = 0; l < 12; l++)
                        if ((actor2.flags & 1 << l) != 0)
                            clearSlot(1 << l, actor2.colorIndex);

                } else {
                    int mask = 0;
                    for (int i1 = 0; i1 < pending.size(); i1++) {
                        Actor2 actor = (Actor2) pending.elementAt(i1);
                        for (int idx = 0; idx < 12; idx++) {
                            if (actor.colorIndex == actor2.colorIndex && (actor.flags & 1 << idx) != 0) mask |= 1 << idx;

                        }
                    }

                    for (int j2 = 0; j2 < 12; j2++)
                        if ((mask & 1 << j2) == 0)
                            clearSlot(1 << j2, actor2.colorIndex);

                }
                return;

            case 4:
                for (int k1 = 0; k1 < pending.size(); k1++) {
                    Actor2 actor_4 = (Actor2) pending.elementAt(k1);
                    if (!actor_4.equals(actor2) && actor_4.colorIndex == actor2.colorIndex && (actor_4.flags & flag) != 0) return;
                }

                clearSlot(flag, actor2.colorIndex);
                return;

            case 7:
                if (enemySprite == null) enemySprite = new Effect(167, 66);
                return;

            default:
                return;
        }
        for (int l = 0; l < 12; l++)
            if ((actor2.flags & 1 << l) != 0)
                fillSlot(1 << l, actor2.colorIndex);

        pending.addElement(actor2);
    }

    private void clearSlot(int i, int j) {
        switch (i) {
            case 1:
                slot1Sprites[j] = null;
                break;

            case 2:
                bugSprites[j] = null;
                break;

            case 4:
                bossSprites[j] = null;
                break;

            case 8:
                slot8Sprites[j] = slot8bSprites[j] = null;
                break;

            case 16:
                slot16Sprites[j] = null;
                break;

            case 32:
                slot32Sprites[j] = slot32bSprites[j] = slot32cSprites[j] = slot32dSprites[j] = null;
                break;

            case 64:
                rockSprites[j] = null;
                break;

            case 128:
                auraSlots[j] = auraShadows[j] = null;
                break;

            case 256:
                fireSprites[j] = null;
                // drop the shared bonus sprite once no fire sprite is left
                for (int k = 0; k < 10 && fireSprites[k] == null; k++)
                    if (k == 9) bonusSprite = null;

                break;

            case 2048:
                bulletSprites[j] = null;
                break;

            case 1024:
                slot1024Sprites[j] = null;
                break;
        }
    }

    private void fillSlot(int i, int j) {
        int[] is = slotData[j];
        switch (i) {
            case 1:
                if (slot1Sprites[j] == null) {
                    slot1Sprites[j] = new Effect(133, 39, is);
                    slot1Sprites[j].mode = 1;
                    slot1Sprites[j].duration = 100;
                }
                break;

            case 2:
                if (bugSprites[j] == null) {
                    bugSprites[j] = new Effect(132, 41, is);
                    bugSprites[j].mode = 3;
                    bugSprites[j].duration = 250;
                }
                break;

            case 4:
                if (bossSprites[j] == null) {
                    bossSprites[j] = new Effect(131, 45, is);
                    bossSprites[j].mode = 3;
                    bossSprites[j].duration = 250;
                }
                break;

            case 8:
                if (slot8bSprites[j] == null) {
                    slot8Sprites[j] = new Effect(144, 53, is);
                    slot8bSprites[j] = new Effect(145, 54, is);
                }
                break;

            case 16:
                if (slot16Sprites[j] == null) slot16Sprites[j] = new Effect(137, 46, is);

                break;

            case 32:
                if (slot32Sprites[j] == null) {
                    slot32Sprites[j] = new Effect(140, 51, is);
                    slot32bSprites[j] = new Effect(143, 50, is);
                    slot32cSprites[j] = new Effect(142, 49, is);
                    slot32dSprites[j] = new Effect(141, 52, is);
                }
                break;

            case 64:
                if (rockSprites[j] == null) {
                    rockSprites[j] = new Effect(130, 40, is);
                    rockSprites[j].mode = 3;
                    rockSprites[j].duration = 250;
                }
                break;

            case 128:
                if (auraSlots[j] == null) {
                    auraSlots[j] = new Effect(139, 47, is);
                    auraSlots[j].mode = 3;
                    auraSlots[j].duration = 250;
                    auraShadows[j] = new Effect(138, 48, is);
                    auraShadows[j].mode = 3;
                    auraShadows[j].duration = 250;
                }
                break;

            case 256:
                if (fireSprites[j] == null) {
                    fireSprites[j] = new Effect(135, 42, is);
                    fireSprites[j].mode = 0;
                    fireSprites[j].duration = 250;
                    if (bonusSprite == null) {
                        bonusSprite = new Effect(168, 69);
                        bonusSprite.duration = 150;
                    }
                }
                break;

            case 2048:
                if (bulletSprites[j] == null) {
                    bulletSprites[j] = new Effect(136, 43, is);
                    bulletSprites[j].mode = 3;
                    bulletSprites[j].duration = 250;
                }
                break;

            case 1024:
                if (slot1024Sprites[j] == null) {
                    slot1024Sprites[j] = new Effect(134, 44, is);
                    slot1024Sprites[j].mode = 3;
                    slot1024Sprites[j].duration = 250;
                }
                break;
        }
    }

    final void drawOrbitSprites(Graphics g, Effect e, int dist, int x, int y) {
        int t = 4;
        int slot = frame % 4;
        int i = 0 + slot;
        int angle = (192 + (slot << 4)) & 0xff;
        do {
            int px = x + ((dist * sin(angle) + 128) >> 8);
            int py = y + ((dist * cos(angle) + 128) >> 8);
            if (angle > 0 && angle < 128) py += e.spanY >> 1;
            else if (angle != 0 && angle != 128) py -= e.spanY >> 1;
            if (angle > 64 && angle < 192) px -= e.spanX >> 1;
            else if (angle != 64 && angle != 192) px += e.spanX >> 1;
            e.draw(g, px, py, i, 0, 3);
            angle = (angle + 64) & 0xff;
            i += 4;
        } while (--t > 0);
    }

    final void drawLightning(Graphics g, int x, int y, int x2, int y2) {
        int x3 = (x + x2 >> 1) + (randomInt(5) - 2);
        int y3 = (y + y2 >> 1) + (randomInt(5) - 2);
        int x4 = (x + x3 >> 1) + (randomInt(5) - 2);
        int y4 = (y + y3 >> 1) + (randomInt(5) - 2);
        int x5 = (x3 + x2 >> 1) + (randomInt(5) - 2);
        int y5 = (y3 + y2 >> 1) + (randomInt(5) - 2);
        g.drawLine(x, y, x4, y4);
        g.drawLine(x4, y4, x3, y3);
        g.drawLine(x3, y3, x5, y5);
        g.drawLine(x5, y5, x2, y2);
    }

    private void paintWorld(Graphics g) {
        // sign-extend from bit 30, then drop the eight fraction bits
        int x = (viewTarget.x << 1 >> 1) >> 8;
        int y = (viewTarget.y << 1 >> 1) >> 8;

        if (bgImageIndex == -1) {
            g.setColor(bgColor);
            g.fillRect(0, 0, 176, 220);
        }
        else {
            Image bg = images2[bgImageIndex];
            if (this.tileBackground) {
                int i = bg.getWidth();
                int j = bg.getHeight();
                int k = -y % j;
                if (k > 0) k -= j;
                do {
                    int i1 = -x % i;
                    if (i1 > 0) i1 -= i;
                    do {
                        g.drawImage(bg, i1, k, 20);
                    } while ((i1 += i) < 176);
                } while ((k += j) < 220);
            }
            else {
                g.drawImage(bg, 0, 0, 20);
            }
        }
        while (x < 0) x += this.worldWidth;
        while (y < 0) y += this.worldHeight;
        x %= this.worldWidth;
        y %= this.worldHeight;

        for (int i = 0; i < this.gridA.length; i++) {
            int[] aai = gridA[i];
            int x2 = wrapAxis((aai[1] << 1 >> 1) - x + 88, this.worldWidth);
            int y2 = wrapAxis((aai[2] << 1 >> 1) - y + 110, this.worldHeight);

            if (x2 <= -aai[3] || x2 >= 176 || y2 <= -aai[4] || y2 >= 220) continue;

            Effect effect = animatedSprites[i];
            if (aai[0] != -1) g.drawImage(images2[aai[0]], x2, y2, 20);
            if (effect != null) {
                if (effect.nextTime < frameTime) {
                    if (effect.armed) {
                        effect.advance();
                        if (effect.phase == 0 && effect.link == -1) {
                            effect.phase = 1;
                            effect.nextTime = frameTime + 10000L;
                            effect.armed = false;
                        } else effect.nextTime = frameTime + 150L;
                    } else if (effect.phase == 1) {
                        effect.phase = 0;
                        effect.nextTime = frameTime + 150L;
                    } else if (effect.phase == 0 && randomInt(75) == 0) {
                        effect.phase = 1;
                        effect.nextTime = frameTime + 150L;
                    }
                }
                effect.draw(g, x2, y2, effect.phase, 0, 20);
            }
        }
    }

    private int wrapAxis(int value, int size) {
        if (value < -(size >> 1)) value += size;
        else if (value > (size >> 1)) value -= size;
        return value;
    }
}
