import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends GameScreen implements Tickable, Runnable {

    Spore spore;
    BoardRenderer settings;
    private String levelName;
    boolean loaded = false;
    private InputStream resourceStream;
    private DataInputStream resourceReader;
    PuzzleScreen battle;
    String[] strings = new String[290];
    Vector sprites;
    private Vector pending;
    Vector events;
    BitmapFont buttonC;
    BitmapFont fontHeader;
    SceneManager gameState;
    private boolean hasFocus;
    boolean active;
    SoundQueue controller;
    int state;
    int subState;
    int level;
    int frame2;
    int menuIndex;
    int bestCombo;
    boolean exitRequested;
    private boolean sleepPending;
    Image[] images;
    long bonusDeadline;
    private long pauseStartTime;
    long elapsedB;
    private long lastInputTime;
    private long lastKeyTime;
    Point camera;
    Actor2 player;
    private Actor2[] bodies;
    Vector bulletList;
    Vector enemyList;
    Vector listC;
    String defaultCode;
    private int bitPos;
    private int cursorPos;
    private int cursorMax;
    private boolean dirtyFlag;

    final void reset(int mode) {
        this.player = new Actor2(this, 0, 0, 0);
        this.handleEvent(this.player, 0, 0);
        if(mode == 2) {
            this.bulletList.removeAllElements();
            this.enemyList.removeAllElements();
            this.settings.reset();
        }
        this.settings.savedCode = this.defaultCode;
        GameScreen2 _this = this;
        _this.images = null;
    }

    final int[] loadRgbTable(int count) {
        try {
            InputStream input = ((Object)(this.spore)).getClass().getResourceAsStream("/0.bin");
            DataInputStream stream = new DataInputStream(input);
            // each table is a length byte followed by that many RGB triples
            for(int i = 0; i < count; i++) {
                stream.skipBytes(stream.readUnsignedByte() * 3);
            }
            int count2 = stream.readUnsignedByte();
            int[] table = new int[count2];
            for(int i = 0; i < count2; i++) {
                table[i] = (stream.readUnsignedByte() << 16) | (stream.readUnsignedByte() << 8) | stream.readUnsignedByte();
            }
            return table;
        } catch(IOException e) {
            return null;
        }
    }

    protected final void keyPressed(int keyCode) {
        long now;
        if((now = System.currentTimeMillis()) < this.lastKeyTime + 60L) {
            return;
        }
        this.lastKeyTime = now;
        switch(keyCode) {
        case 49:
            super.keyState |= 0x100;
            break;
        case 50:
            super.keyState |= 0x200;
            break;
        case 51:
            super.keyState |= 0x400;
            break;
        case 52:
            super.keyState |= 0x800;
            break;
        case 53:
            super.keyState |= 0x1000;
            break;
        case 54:
            super.keyState |= 0x2000;
            break;
        case 55:
            super.keyState |= 0x4000;
            break;
        case 56:
            super.keyState |= 0x8000;
            break;
        case 57:
            super.keyState |= 0x10000;
            break;
        case 48:
            super.keyState |= 0x80;
            break;
        case 42:
            super.keyState |= 0x80000;
            break;
        case 35:
            super.keyState |= 0x100000;
            break;
        case -7:
        case 7:
            super.keyState |= 0x40000;
            break;
        case -6:
        case 6:
            super.keyState |= 0x20000;
            break;
        default:
            if(keyCode == -8 || keyCode == 8)
                super.keyState |= 0x40;
            switch(((Canvas)this).getGameAction(keyCode)) {
            default:
                break;
            case 1:
                super.keyState |= 2;
                break;
            case 2:
                super.keyState |= 8;
                break;
            case 5:
                super.keyState |= 0x10;
                break;
            case 6:
                super.keyState |= 4;
                break;
            case 8:
                super.keyState |= 0x20;
                break;
            }
            break;
        }
        this.lastInputTime = System.currentTimeMillis();
        ((BaseCanvas)this).paused = false;
    }

    protected final void keyReleased(int keyCode) {
        int mask = 0;
        switch(keyCode) {
        case 49:
            mask = 256;
            break;
        case 50:
            mask = 512;
            break;
        case 51:
            mask = 1024;
            break;
        case 52:
            mask = 2048;
            break;
        case 53:
            mask = 4096;
            break;
        case 54:
            mask = 8192;
            break;
        case 55:
            mask = 16384;
            break;
        case 56:
            mask = 32768;
            break;
        case 57:
            mask = 65536;
            break;
        case 48:
            mask = 128;
            break;
        case 42:
            mask = 0x80000;
            break;
        case 35:
            mask = 0x100000;
            break;
        case -7:
        case 7:
            mask = 0x40000;
            break;
        case -6:
        case 6:
            mask = 0x20000;
            break;
        default:
            if(keyCode == -8 || keyCode == 8)
                mask = 64;
            switch(((Canvas)this).getGameAction(keyCode)) {
            default:
                break;
            case 1:
                mask = 2;
                break;
            case 2:
                mask = 8;
                break;
            case 5:
                mask = 16;
                break;
            case 6:
                mask = 4;
                break;
            case 8:
                mask = 32;
                break;
            }
            break;
        }
        ((BaseCanvas)this).pressKey(mask);
        this.hasFocus = false;
        this.lastInputTime = System.currentTimeMillis();
    }

    protected final void keyRepeated(int keyCode) {
        this.hasFocus = true;
        this.lastInputTime = System.currentTimeMillis();
    }

    protected final void hideNotify() {
        this.pauseGame();
        this.controller.clearQueue();
        this.controller.stopAll();
        this.pauseStartTime = System.currentTimeMillis();
        this.exitRequested = true;
        this.sleepPending = false;
    }

    protected final void showNotify() {
        try {
            Thread.sleep(500L);
        } catch(Exception unused) { }
        if((this.state == 2 || this.state == 3 || this.state == 4 && this.subState == 4) && !this.controller.playerError) {
            this.controller.queueSound(27, true);
        } else if(this.state == 12 ||
                this.state == 4 && (this.gameState.currentScreen.stage == 23 || this.gameState.currentScreen.stage == 12 && this.gameState.currentScreen.progressBar == 6 || this.gameState.currentScreen.stage == 24)) {
            this.controller.queueSound(26, true);
        }
        // timers must not run while the screen was hidden
        if(this.state == 10 || this.state == 11) {
            this.bonusDeadline += System.currentTimeMillis() - this.pauseStartTime;
            this.elapsedB += System.currentTimeMillis() - this.pauseStartTime;
        }
        super.keyState = 0;
        super.latchedKeys = 0;
        this.sleepPending = true;
        if(this.exitRequested) {
            this.exitRequested = false;
            if(this.spore.gameThread == null) {
                this.spore.gameThread = new Thread(this);
                this.spore.gameThread.start();
            }
        }
        this.controller.resume();
    }

    private int readBits(byte[] bits, int count) {
        int value = 0;
        for(int i = count - 1; i >= 0; i--)
            value |= bits[this.bitPos++] << i;
        return value;
    }

    private void writeBits(byte[] bits, int value, int count) {
        for(int i = count - 1; i >= 0; i--)
            bits[this.bitPos++] = (byte)(value >> i & 1);
    }

    // Packs the actor's build into a 60-character base-32 code
    final String encodeCode(Actor2 actor) {
        Vector vector = actor.segments;
        int flags = actor.flags;
        int colorIndex = actor.colorIndex;
        int variant = actor.variant;
        int team = actor.team;
        char[] chars = new char[60];
        int levelA;
        if((flags & 4) != 0) {
            levelA = 3;
        } else if((flags & 2) != 0) {
            levelA = 2;
        } else if((flags & 1) != 0) {
            levelA = 1;
        } else {
            levelA = 0;
        }
        int levelB;
        if((flags & 0x20) != 0) {
            levelB = 3;
        } else if((flags & 0x10) != 0) {
            levelB = 2;
        } else if((flags & 8) != 0) {
            levelB = 1;
        } else {
            levelB = 0;
        }
        int levelC;
        if((flags & 0x100) != 0) {
            levelC = 3;
        } else if((flags & 0x80) != 0) {
            levelC = 2;
        } else if((flags & 0x40) != 0) {
            levelC = 1;
        } else {
            levelC = 0;
        }
        int levelD;
        if((flags & 0x800) != 0) {
            levelD = 3;
        } else if((flags & 0x400) != 0) {
            levelD = 2;
        } else if((flags & 0x200) != 0) {
            levelD = 1;
        } else {
            levelD = 0;
        }

        Vector ids = new Vector();
        if(this.state == 0)
            updateLoading();
        switch(levelA) {
        case 3:
            ids.addElement(new Integer(4));
        case 2:
            ids.addElement(new Integer(2));
        case 1:
            ids.addElement(new Integer(1));
        default:
            break;
        }
        switch(levelB) {
        case 3:
            ids.addElement(new Integer(32));
        case 2:
            ids.addElement(new Integer(16));
        case 1:
            ids.addElement(new Integer(8));
        default:
            break;
        }
        switch(levelC) {
        case 3:
            ids.addElement(new Integer(256));
        case 2:
            ids.addElement(new Integer(128));
        case 1:
            ids.addElement(new Integer(64));
        default:
            break;
        }
        switch(levelD) {
        case 3:
            ids.addElement(new Integer(2048));
        case 2:
            ids.addElement(new Integer(1024));
        case 1:
            ids.addElement(new Integer(512));
        default:
            break;
        }
        Actor mid = (Actor)vector.elementAt(1);
        Actor first = (Actor)vector.elementAt(0);
        Actor last = (Actor)vector.elementAt(2);
        long[] masks = {0, 0, 0, 0, 0};
        for(int i = 0; i < ids.size(); i++) {
            int id = ((Integer)ids.elementAt(i)).intValue();
            for(int j = 3; j < vector.size(); j++) {
                Actor seg;
                if((seg = (Actor)vector.elementAt(j)).flags == id) {
                    int row = seg.posY >> 4;
                    int col;
                    for(col = 0; col < 3; col++)
                        if(seg.parent == (Actor)vector.elementAt(col))
                            break;
                    masks[i] |= (long)(1 << row) << (col << 4);
                }
            }
            if(this.state == 0)
                updateLoading();
        }
        this.bitPos = 0;
        byte[] bits = new byte[300];
        this.writeBits(bits, levelA, 2);
        this.writeBits(bits, levelB, 2);
        this.writeBits(bits, levelC, 2);
        this.writeBits(bits, levelD, 2);
        this.writeBits(bits, colorIndex, 4);
        this.writeBits(bits, variant, 4);
        this.writeBits(bits, team, 4);
        this.writeBits(bits, first.stride / 5, 5);
        this.writeBits(bits, mid.stride / 5, 5);
        this.writeBits(bits, last.stride / 5, 5);
        for(int ii = 0; ii < 5; ii++) {
            this.writeBits(bits, (int)(0xffffL & masks[ii]), 16);
            this.writeBits(bits, (int)(0xffffL & (masks[ii] >> 16)), 16);
            this.writeBits(bits, (int)(0xffffL & (masks[ii] >> 32)), 16);
        }
        this.writeBits(bits, mid.posX & 0xffff, 7);
        this.writeBits(bits, last.posX & 0xffff, 7);
        int checksum = 0;
        for(int i = 0; i < bits.length; i++)
            checksum += checksumTerm(bits[i], i);
        this.writeBits(bits, 0, 1);
        this.writeBits(bits, checksum, 10);
        int pos = 0;
        for(int i = 0; i < bits.length; i += 5) {
            int digit = 0;
            for(int j = 0; j < 5; j++) {
                if(bits[i + (4 - j)] == 1)
                    digit |= 1 << j;
            }
            if(digit < 10)
                chars[pos] = (char)(48 + digit);
            else
                chars[pos] = (char)(65 + (digit - 10));
            pos++;
            if(this.state == 0)
                updateLoading();
        }
        return new String(chars);
    }

    // Rebuilds the actor from a code made by encodeCode; false if the code is invalid
    final boolean decodeCode(Actor2 actor, String code) {
        if(code.length() != 60)
            code = this.defaultCode;
        int bitCount = 0;
        int checksum = 0;
        byte[] bits = new byte[300];
        for(int i = 0; i < 60; i++) {
            int digit = Character.digit(code.charAt(i), 32);
            for(int j = 4; j >= 0; j--) {
                bits[bitCount] = (byte)(digit >> j & 1);
                if(bitCount < 290)
                    checksum += checksumTerm(bits[bitCount], bitCount);
                bitCount++;
            }
            if((i & 1) == 0)
                updateLoading();
        }
        boolean valid = true;
        int[][] masks = new int[3][5];
        int[] lengths = new int[3];
        this.bitPos = 0;
        int count0 = this.readBits(bits, 2);
        int count1 = this.readBits(bits, 2);
        int count2 = this.readBits(bits, 2);
        int count3 = this.readBits(bits, 2);
        int colorA = this.readBits(bits, 4);
        int variantA = this.readBits(bits, 4);
        int teamA = this.readBits(bits, 4);
        for(int i = 0; i < 3; i++)
            lengths[i] = this.readBits(bits, 5);
        for(int i = 0; i < 5; i++) {
            masks[0][i] = this.readBits(bits, 16);
            masks[1][i] = this.readBits(bits, 16);
            masks[2][i] = this.readBits(bits, 16);
        }
        int posA = this.readBits(bits, 7);
        int posB = this.readBits(bits, 7);
        int flag = this.readBits(bits, 1);
        int check;
        if((check = this.readBits(bits, 10)) != checksum)
            valid = false;
        if(count0 + count1 + count2 + count3 > 5)
            valid = false;
        if(colorA >= 10 || variantA >= 10 || teamA >= 10)
            valid = false;
        if(posA < 0 || posA > 100 || posB < 0 || posB > 100)
            valid = false;
        if(flag != 0)
            valid = false;
        if(valid) {
            Vector ids = new Vector();
            switch(count0) {
            case 3:
                ids.addElement(new Integer(4));
            case 2:
                ids.addElement(new Integer(2));
            case 1:
                ids.addElement(new Integer(1));
            default:
                break;
            }
            switch(count1) {
            case 3:
                ids.addElement(new Integer(32));
            case 2:
                ids.addElement(new Integer(16));
            case 1:
                ids.addElement(new Integer(8));
            default:
                break;
            }
            switch(count2) {
            case 3:
                ids.addElement(new Integer(256));
            case 2:
                ids.addElement(new Integer(128));
            case 1:
                ids.addElement(new Integer(64));
            default:
                break;
            }
            switch(count3) {
            case 3:
                ids.addElement(new Integer(2048));
            case 2:
                ids.addElement(new Integer(1024));
            case 1:
                ids.addElement(new Integer(512));
            default:
                break;
            }
            actor.flags = 0;
            actor.segments.removeAllElements();
            for(int i = 0; i < 3; i++) {
                Actor seg;
                (seg = new Actor()).flags = 0x4000;
                seg.posX = Tickable.SEGMENT_ANCHORS[i][0];
                seg.posY = Tickable.SEGMENT_ANCHORS[i][1];
                seg.stride = lengths[i] * 5;
                if(i > 0)
                    seg.parent = (Actor)actor.segments.firstElement();
                actor.segments.addElement(seg);
                updateLoading();
            }
            actor.parts[0] = (Actor)actor.segments.elementAt(1);
            actor.parts[1] = (Actor)actor.segments.elementAt(0);
            actor.parts[2] = (Actor)actor.segments.elementAt(2);
            actor.parts[0].posX = posA;
            actor.parts[2].posX = posB;
            for(int i = 0; i < 3; i++) {
                for(int j = 0; j < ids.size(); j++) {
                    for(int k = 0; k < 16; k++) {
                        if((masks[i][j] >> k & 1) != 0) {
                            Actor seg;
                            (seg = new Actor()).flags = ((Integer)ids.elementAt(j)).intValue();
                            seg.posY = k << 4;
                            seg.parent = (Actor)actor.segments.elementAt(i);
                            actor.segments.addElement(seg);
                            actor.flags |= seg.flags;
                        }
                    }
                }
                updateLoading();
            }
            actor.colorIndex = colorA;
            actor.variant = variantA;
            actor.team = teamA;
            if((actor.flags & 0x40) != 0)
                actor.maxSpeed = 332 * actor.stats[0] >> 8;
            else
                actor.maxSpeed = actor.stats[0];
            if(actor.kind == 18 && (actor.flags & 0x80) != 0)
                actor.turnRate <<= 1;
            this.handleEvent(actor, 1, 0);
            actor.sortSegments();
            actor.updateLayout();
        }
        return valid;
    }

    final boolean isUsedValue(int index) {
        int parsed = Integer.parseInt(this.gameState.screens[8].parts[0][index]);
        for(int i = 0; i < this.listC.size(); i++) {
            if(Integer.parseInt((String)this.listC.elementAt(i)) == parsed)
                return true;
        }
        return false;
    }

    public static void drawCircle(Graphics g, int cx, int cy, int r) {
        int x = -1, y = r, err = -r;
        while(x < y) {
            x++;
            g.fillRect(cx + y, cy + x, 1, 1);
            g.fillRect(cx + y, cy - x, 1, 1);
            g.fillRect(cx - y, cy + x, 1, 1);
            g.fillRect(cx - y, cy - x, 1, 1);
            g.fillRect(cx + x, cy + y, 1, 1);
            g.fillRect(cx + x, cy - y, 1, 1);
            g.fillRect(cx - x, cy + y, 1, 1);
            g.fillRect(cx - x, cy - y, 1, 1);
            if(err >= 0) {
                err = x - (y << 1);
                y--;
            }
            err += (x << 1) + 3;
        }
    }

    public static void fillCircle(Graphics g, int cx, int cy, int r) {
        int x = -1, y = r, err = -r;
        while(x < y) {
            x++;
            int w = (x << 1), h = (y << 1);
            g.fillRect(cx - x, cy - y, w + 1, 1);
            g.fillRect(cx - y, cy - x, h + 1, 1);
            g.fillRect(cx - y, cy + x, h + 1, 1);
            g.fillRect(cx - x, cy + y, w + 1, 1);
            if(err >= 0) {
                err = x - h;
                y--;
            }
            err += w + 3;
        }
    }

    private static boolean isLanguageCode(String lang) {
        if(lang == null)
            return false;
        return lang.equals("en") || lang.equals("fr") || lang.equals("it") || lang.equals("de") || lang.equals("es") || lang.equals("menu");
    }

    public final void addSprites() {
        if(this.sprites.isEmpty()) {
            this.selectDefaultSpore();
            this.bodies = new Actor2[2];
            for(int index = 0; index < 2; index++) {
                int ox = (this.SINE(index << 7) * 5) >> 8;
                int oy = (this.COSINE(index << 7) * 5) >> 8;
                Actor2 actor = new Actor2(this, 1, ((this.camera.x >> 8) + 88) + ox, ((this.camera.y >> 8) + 137) + oy);
                actor.colorIndex = index;
                actor.speed = actor.maxSpeed << 2;
                actor.targetHeading = actor.heading = 0xff & ((index << 7) - 64);
                this.sprites.addElement(actor);
                this.bodies[index] = actor;
            }
        }
    }

    public final void removeSprites() {
        if(this.bodies != null) {
            for(int i = 0; i < 2; i++)
                this.sprites.removeElement(this.bodies[i]);
            this.bodies = null;
        }
    }

    public final void clearFlags() {
        this.cursorMax = 1;
        this.cursorPos = 0;
        this.dirtyFlag = false;
    }
}
