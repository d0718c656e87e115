import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends GameScreen implements Tickable, Runnable
{
    private static int[] valueTable;
    Spore midlet;
    private boolean running;
    Settings settings;
    String languageProp;
    private String levelName;
    private InputStream resourceStream;
    private DataInputStream resourceReader;
    PuzzleScreen battle;
    Vector sprites;
    private Vector spareSprites;
    Panel topPanel;
    Panel bottomPanel;
    Panel leftPanel;
    Panel rightPanel;
    Panel centerPanel;
    SceneManager gameState;
    boolean alert;
    boolean flagged;
    long elapsed;
    int combo;
    boolean finished;
    boolean firstUpdate;
    boolean visible;
    Dialog dialog;
    SoundPlayer soundPlayer;
    int state;
    int mode;
    int menuIndex;
    int colorMode;
    int score;
    int kills;
    int bonusScore;
    int frame;
    int countdown;
    int scrollOffset;
    int scrollLimit;
    Frame sporeFrames[] = new Frame[3];
    Frame shellFrames[] = new Frame[3];
    Frame mediumFrames[] = new Frame[3];
    Frame mediumAltFrames[] = new Frame[3];
    Frame trailFrames[] = new Frame[3];
    Frame iconFrames[] = new Frame[3];
    Frame largeFrames[] = new Frame[3];
    Frame largeAltFrames[] = new Frame[3];
    Image overlayImage;
    Image barImage;
    Image barFillImage;
    Image barEndImage;
    Image tintedImages[] = new Image[3];
    Image badgeImages[] = new Image[3];
    Image hudImage;
    Image hudBackImage;
    Image hudFrontImage;
    Image badgeFrameImage;
    boolean inputLocked;
    int effectIndex;
    boolean isPlayerTurn;
    Frame shadowFrame;
    Frame bodyFrame;
    Frame glowFrame;
    Frame pickupFrame;
    Frame exitFrame;
    SpriteSheet sheets[] = new SpriteSheet[7];
    Effect burstEffects[] = new Effect[10];
    Effect splashEffects[] = new Effect[10];
    Effect sparkEffects[] = new Effect[10];
    Effect smokeEffects[] = new Effect[10];
    Effect ringEffects[] = new Effect[10];
    Effect dustEffects[] = new Effect[10];
    Effect flashEffects[] = new Effect[10];
    Effect popEffects[] = new Effect[10];
    Effect scoreEffects[] = new Effect[10];
    Effect banner;
    Effect bonusSprite;
    Effect bossSprite;
    Effect sporeEffects[] = new Effect[3];
    Effect glowEffect;
    Effect haloEffect;
    static long clockNow;
    private long messageEndTime;
    private long messageShowTime;
    long spawnTime;
    long clock;
    long lastHitTime;
    long comboTime;
    long shieldTime;
    long speedTime;
    long flashTime;
    long bonusTime;
    long warningTime;
    long soundTime;
    Camera camera;
    Actor2 playerSpore;
    Actor2 player;
    Vector sporeCodes;
    Vector sporeTypes;
    Camera transition;
    private Effect extraEffects[];
    int collected[] = new int[3];
    boolean cheatArmed;
    private int cheatStep;
    private int cursorPos;
    private int cursorMax;

    private void updateListeners()
    {
        if (inputLocked && (super.subState & 0x40000) == 0)
        {
            super.keyMask = 0;
            super.subState = 0;
            return;
        }
        KeyCanvas canvas = this;
        int i = getKeyStates();
        if ((i & 2) == 0)
        {
            canvas.releaseKey(2);
            canvas.releaseKey(512);
        }
        if ((i & 0x40) == 0)
        {
            canvas.releaseKey(4);
            canvas.releaseKey(32768);
        }
        if ((i & 4) == 0)
        {
            canvas.releaseKey(8);
            canvas.releaseKey(2048);
        }
        if ((i & 0x20) == 0)
        {
            canvas.releaseKey(16);
            canvas.releaseKey(8192);
        }
        if ((i & 0x100) == 0)
        {
            canvas.releaseKey(32);
            canvas.releaseKey(4096);
        }
        switch (state)
        {
            case 3:
                if ((super.subState & 0x20) != 0)
                {
                    gameState.initMainMenu();
                    gameState.showScreen(0);
                }
                break;

            case 4:
                if (super.subState != 0)
                {
                    dialog.processKeys(super.subState, gameState.menu.menuType);
                }
                boolean c = gameState.menu.menuType == 19;
                if (c)
                {
                    // typing the key sequence on this menu unlocks the cheat keys
                    if (cheatStep < 6 && (super.subState & keyMasks[cheatStep]) != 0)
                    {
                        cheatStep++;
                    }
                    break;
                }
                if (cheatStep == 6)
                {
                    if (cheatArmed && (super.subState != 0) && (mode == 4))
                    {
                        int spawnType = 50;
                        int k = sporeCodes.size();
                        if ((super.subState & 0x80000) != 0)
                        {
                            spawnType = 0;
                        }
                        else if ((super.subState & 0x80) != 0 && !isPlayerTurn)
                        {
                            spawnType = 36;
                        }
                        if (spawnType != 50 && k < 15)
                        {
                            String name;
                            do
                            {
                                name = randomSporeCode();
                            } while (sporeCodes.contains(name));
                            sporeCodes.addElement(name);
                            sporeTypes.addElement(new Integer(spawnType));
                            settings.save();
                        }
                        cheatArmed = false;
                        break;
                    }
                    if ((super.subState & 0x100000) != 0 && mode == 4)
                    {
                        cheatArmed = true;
                    }
                }
                break;

            case 5:
                dialog.processInput(super.subState, super.keyMask);
                if (cheatStep == 6)
                {
                    if (cheatArmed && (mode == 0) && (super.subState != 0))
                    {
                        if ((super.subState & 0x40000) != 0)
                        {
                            alert = true;
                            state = 10;
                        }
                        cheatArmed = false;
                    }
                    else if ((super.subState & 0x100000) != 0)
                    {
                        cheatArmed = true;
                    }
                }
                if ((super.subState & 0x40) != 0 || (super.subState & 0x40000) != 0)
                {
                    pauseGame();
                }
                break;

            case 6:
                dialog.processInput(super.subState, super.keyMask);
                break;

            case 7:
                if ((super.subState & 0x1020) != 0)
                {
                    Camera cam = this.transition;
                    cam.x = 256 << 8;
                    this.transition.start(0, 0, 0L, clockNow);
                    countdown = -1;
                    if (!settings.drawRob && !dialog.confirm())
                    {
                        state = 8;
                        break;
                    }
                    state = 9;
                    break;
                }
                if ((super.subState & 0x40) != 0 || (super.subState & 0x40000) != 0)
                {
                    pauseGame();
                    break;
                }
                if (cheatStep == 6 && (super.subState & 0x10) != 0)
                {
                    alert = true;
                    state = 10;
                }
                break;

            case 8:
                if ((super.subState & 0x20000) != 0 || (super.subState & 0x1020) != 0)
                {
                    gameState.menu = new MenuScreen(this, (short)5, (short)4);
                    if (dialog.confirm())
                    {
                        player = playerSpore;
                        state = 9;
                    }
                    break;
                }
                if (((super.subState & 0x40000) != 0 || (super.subState & 0x40) != 0) && mode != 1)
                {
                    if (countdown > 0)
                    {
                        dialog.cancel();
                        if (countdown == 0)
                        {
                            gameState.menu = new MenuScreen(this, (short)5, (short)2);
                        }
                    } else
                    {
                        player = playerSpore;
                        state = 9;
                    }
                } else
                if (mode == 1 && (super.subState & 0x40) != 0)
                {
                    player = playerSpore;
                    state = 9;
                }
                break;

            case 10:
                if ((super.subState & 0x40) != 0 && mode != 2)
                {
                    soundTime = 0L;
                    soundPlayer.playSound(24);
                }
                break;

            case 12:
                if ((super.subState & 0x1020) != 0)
                {
                    dialog.confirm();
                    clearFlags();
                } else
                if ((super.subState & 0x40) != 0)
                {
                    dialog.cancel();
                    clearFlags();
                }
                if (cursorMax > 1)
                {
                    if ((super.subState & 0x202) != 0)
                    {
                        cursorPos--;
                        if (cursorPos < 0)
                        {
                            cursorPos = 0;
                        }
                        break;
                    } else
                    if ((super.subState & 0x8004) != 0)
                    {
                        cursorPos++;
                        if (cursorPos == cursorMax)
                        {
                            cursorPos = cursorMax - 1;
                        }
                    }
                }
                break;

            default:
                break;
        }
        super.subState = 0;
    }


    final int directionFromKeys(int i)
    {
        if ((super.keyMask & 0x202) == 0 && (super.keyMask & 0x100) == 0 && (super.keyMask & 0x400) == 0)
        {
            if ((super.keyMask & 0x8004) == 0 && (super.keyMask & 0x4000) == 0 && (super.keyMask & 0x10000) == 0)
            {
                if ((super.keyMask & 0x808) != 0)
                {
                    return 128;
                }
                if ((super.keyMask & 0x2010) != 0)
                {
                    return 0;
                }
                return i;
            }
            if ((super.keyMask & 0x808) == 0 && (super.keyMask & 0x4000) == 0)
            {
                if ((super.keyMask & 0x2010) == 0 && (super.keyMask & 0x10000) == 0)
                {
                    return 64;
                }
                return 32;
            }
            return 96;
        }
        if ((super.keyMask & 0x808) == 0 && (super.keyMask & 0x100) == 0)
        {
            if ((super.keyMask & 0x2010) == 0 && (super.keyMask & 0x400) == 0)
            {
                return 192;
            }
            return 224;
        }
        return 160;
    }


    final void startMessageTimer()
    {
        long l = System.currentTimeMillis();
        messageEndTime = l + 4100L;
        messageShowTime = l + 800L;
    }


    final void loadResource(int i)
    {
        switch (i)
        {
            case 2:
                if (sporeFrames[0] == null)
                {
                    if (colorMode == 2)
                    {
                        sporeFrames[0] = new Frame(116, 24, loadRgbTable(18));
                        break;
                    }
                    sporeFrames[0] = new Frame(116, 24);
                    break;
                }
                break;

            case 3:
                if (sporeFrames[1] == null)
                {
                    if (colorMode == 2)
                    {
                        sporeFrames[1] = new Frame(117, 25, loadRgbTable(18));
                        break;
                    }
                    sporeFrames[1] = new Frame(117, 25);
                    break;
                }
                break;

            case 4:
                if (sporeFrames[2] == null)
                {
                    if (colorMode == 2)
                    {
                        sporeFrames[2] = new Frame(118, 26, loadRgbTable(18));
                        break;
                    }
                    sporeFrames[2] = new Frame(118, 26);
                    break;
                }
                break;

            case 5:
                if (bodyFrame == null)
                {
                    bodyFrame = new Frame(123, 30);
                    shadowFrame = new Frame(112, 78);
                    break;
                }
                break;

            case 6:
                if (pickupFrame == null)
                {
                    pickupFrame = new Frame(122, 37);
                    break;
                }
                break;

            case 7:
                if (trailFrames[0] == null)
                {
                    trailFrames[0] = new Frame(124, 21);
                    break;
                }
                break;

            case 8:
                if (trailFrames[1] == null)
                {
                    trailFrames[1] = new Frame(125, 22);
                    break;
                }
                break;

            case 9:
                if (trailFrames[2] == null)
                {
                    trailFrames[2] = new Frame(126, 23);
                    break;
                }
                break;

            case 10:
                if (largeFrames[0] == null)
                {
                    largeFrames[0] = new Frame(107, 81, loadRgbTable(23));
                    mediumFrames[0] = new Frame(127, 31, loadRgbTable(21));
                    mediumAltFrames[0] = new Frame(127, 31, loadRgbTable(22));
                    largeAltFrames[0] = new Frame(107, 81, loadRgbTable(24));
                    break;
                }
                break;

            case 11:
                if (largeFrames[1] == null)
                {
                    largeFrames[1] = new Frame(108, 82, loadRgbTable(23));
                    mediumFrames[1] = new Frame(128, 32, loadRgbTable(21));
                    mediumAltFrames[1] = new Frame(128, 32, loadRgbTable(22));
                    largeAltFrames[1] = new Frame(108, 82, loadRgbTable(24));
                    break;
                }
                break;

            case 12:
                if (largeFrames[2] == null)
                {
                    largeFrames[2] = new Frame(109, 83, loadRgbTable(23));
                    mediumFrames[2] = new Frame(129, 33, loadRgbTable(21));
                    mediumAltFrames[2] = new Frame(129, 33, loadRgbTable(22));
                    largeAltFrames[2] = new Frame(109, 83, loadRgbTable(24));
                    break;
                }
                break;

            case 13:
                if (hudImage == null)
                {
                    hudImage = loadImage(92);
                    break;
                }
                break;

            case 14:
                if (hudBackImage == null)
                {
                    hudBackImage = loadImage(91);
                    break;
                }
                break;

            case 15:
                if (hudFrontImage == null)
                {
                    hudFrontImage = loadImage(90);
                    break;
                }
                break;

            case 16:
                if (iconFrames[0] == null)
                {
                    iconFrames[0] = new Frame(146, 34);
                    break;
                }
                break;

            case 17:
                if (iconFrames[1] == null)
                {
                    iconFrames[1] = new Frame(147, 35);
                    break;
                }
                break;

            case 18:
                if (iconFrames[2] == null)
                {
                    iconFrames[2] = new Frame(148, 36);
                    break;
                }
                break;

            case 20:
                if (glowEffect == null)
                {
                    glowEffect = new Effect(156, 56);
                    glowEffect.type = 3;
                    glowEffect.delay = 250;
                    haloEffect = new Effect(157, 57);
                    haloEffect.type = 3;
                    haloEffect.delay = 250;
                    haloEffect.frame = haloEffect.frameCount - 1 >> 1;
                    break;
                }
                break;

            case 21:
                if (shellFrames[0] == null)
                {
                    shellFrames[0] = new Frame(119, 27);
                    break;
                }
                break;

            case 22:
                if (shellFrames[1] == null)
                {
                    shellFrames[1] = new Frame(120, 28);
                    break;
                }
                break;

            case 23:
                if (shellFrames[2] == null)
                {
                    shellFrames[2] = new Frame(121, 29);
                    break;
                }
                break;

            case 24:
                if (barImage == null)
                {
                    barImage = loadImage(94);
                    break;
                }
                break;

            case 25:
                if (barFillImage == null)
                {
                    barFillImage = loadImage(93);
                    break;
                }
                break;

            case 26:
                if (barEndImage == null)
                {
                    barEndImage = loadImage(95);
                    break;
                }
                break;

            case 27:
                if (glowFrame == null)
                {
                    glowFrame = new Frame(165, 65);
                }
                // fall through

            case 28:
                if (overlayImage == null)
                {
                    overlayImage = loadImage(76);
                    break;
                }
                break;

            case 29:
                if (sporeEffects[0] == null)
                {
                    sporeEffects[0] = new Effect(153, 73);
                }
                if (tintedImages[0] != null)
                {
                    break;
                }
                if (colorMode == 2)
                {
                    tintedImages[0] = loadTintedImage(14, loadRgbTable(20));
                    break;
                }
                tintedImages[0] = loadImage(14);
                break;

            case 30:
                if (sporeEffects[1] == null)
                {
                    sporeEffects[1] = new Effect(154, 74);
                }
                if (tintedImages[1] != null)
                {
                    break;
                }
                if (colorMode == 2)
                {
                    tintedImages[1] = loadTintedImage(15, loadRgbTable(20));
                    break;
                }
                tintedImages[1] = loadImage(15);
                break;

            case 31:
                if (sporeEffects[2] == null)
                {
                    sporeEffects[2] = new Effect(155, 75);
                }
                if (tintedImages[2] != null)
                {
                    break;
                }
                if (colorMode == 2)
                {
                    tintedImages[2] = loadTintedImage(16, loadRgbTable(20));
                    break;
                }
                tintedImages[2] = loadImage(16);
                break;

            case 32:
                if (badgeImages[0] == null)
                {
                    badgeImages[0] = loadImage(33);
                }
                if (badgeFrameImage == null)
                {
                    badgeFrameImage = loadImage(36);
                    break;
                }
                break;

            case 33:
                if (badgeImages[1] == null)
                {
                    badgeImages[1] = loadImage(34);
                }
                if (badgeFrameImage == null)
                {
                    badgeFrameImage = loadImage(36);
                    break;
                }
                break;

            case 34:
                if (badgeImages[2] == null)
                {
                    badgeImages[2] = loadImage(35);
                }
                if (badgeFrameImage == null)
                {
                    badgeFrameImage = loadImage(36);
                    break;
                }
                break;

            case 35:
                if (exitFrame == null)
                {
                    exitFrame = new Frame(149, 38);
                    break;
                }
                break;

            case 42:
                if (banner == null)
                {
                    banner = new Effect(98, 90);
                    break;
                }
                break;

            case 43:
                if (sheets[0] == null)
                {
                    sheets[0] = new SpriteSheet(5, 2);
                    break;
                }
                break;

            case 44:
                if (sheets[1] == null)
                {
                    sheets[1] = new SpriteSheet(6, 8);
                    break;
                }
                break;

            case 45:
                if (sheets[2] == null)
                {
                    sheets[2] = new SpriteSheet(7, 2);
                    break;
                }
                break;

            case 46:
                if (sheets[3] == null)
                {
                    sheets[3] = new SpriteSheet(8, 3);
                    break;
                }
                break;

            case 47:
                if (sheets[4] == null)
                {
                    sheets[4] = new SpriteSheet(9, 4);
                    break;
                }
                break;

            case 48:
                if (sheets[5] == null)
                {
                    sheets[5] = new SpriteSheet(10, 4);
                    break;
                }
                break;

            case 49:
                if (sheets[6] == null)
                {
                    sheets[6] = new SpriteSheet(45, 4);
                }
                break;

            default:
                break;
        }
    }

    final void clearResources()
    {
        for (int i = 0; i < 3; i++)
        {
            sporeFrames[i] = null;
            trailFrames[i] = null;
            shellFrames[i] = null;
            mediumFrames[i] = null;
            mediumAltFrames[i] = null;
            iconFrames[i] = null;
            tintedImages[i] = null;
            sporeEffects[i] = null;
            largeFrames[i] = null;
            largeAltFrames[i] = null;
            badgeImages[i] = null;
            updateLoading();
        }

        bodyFrame = null;
        shadowFrame = null;
        hudImage = null;
        hudBackImage = null;
        hudFrontImage = null;
        glowFrame = null;
        pickupFrame = null;
        overlayImage = null;
        barImage = null;
        barFillImage = null;
        barEndImage = null;
        badgeFrameImage = null;
        glowEffect = null;
        haloEffect = null;
        banner = null;
        updateLoading();
        if (mode != 1)
        {
            for (int j = 0; j < 7; j++)
            {
                sheets[j] = null;
            }
        }
        updateLoading();
    }

    final void markSpores(int i)
    {
        int size = sprites.size();
        int count = 0;
        for (int l = 0; l < size && count < i; l++)
        {
            Actor2 sprite = (Actor2)sprites.elementAt(l);
            if (sprite.kind == 1 && !sprite.dead && !sprite.marked && (sprite.flags & 0x1000) == 0)
            {
                sprite.marked = true;
                count++;
            }
        }
    }

    final String randomSporeCode()
    {
        battle = new PuzzleScreen(this);
        Actor2 sprite = new Actor2(this, 0, 0, 0);
        for (int i = 0; i < 5; i++)
        {
            battle.attach(sprite);
            battle.mutate(1);
            battle.mutate(2);
        }

        battle.mutate(4);
        battle.mutate(3);
        battle.mutate(5);
        battle = null;
        return encodeCode(sprite);
    }

    final void selectDefaultSpore()
    {
        if (sprites.isEmpty())
        {
            int x = camera.x >> 8;
            int y = camera.y >> 8;
            player = new Actor2(this, 50, x + 88, y + 110);
        } else
        {
            player = (Actor2)sprites.elementAt(randomInt(sprites.size() - 1));
        }
    }

    final void selectSporeById(int typeId)
    {
        if (player.type != typeId)
        {
            for (int i = 0; i < sprites.size(); i++)
            {
                Actor2 sprite = (Actor2)sprites.elementAt(i);
                if (sprite.type == typeId)
                {
                    player = sprite;
                    return;
                }
            }
        }
    }

    final void resetGameState()
    {
        clock = 0L;
        lastHitTime = 0L;
        bonusTime = 0L;
        elapsed = 0L;
        shieldTime = 0L;
        speedTime = 0L;
        comboTime = 0L;
        flashTime = 0L;
        spawnTime = 0L;
        warningTime = 0L;
        score = 0;
        kills = 0;
        bonusScore = 0;
        combo = 0;
        firstUpdate = true;
        finished = false;
        for (int i = 0; i < 10; i++)
        {
            if (burstEffects[i] != null)
            {
                burstEffects[i].startTime = 0L;
            }
            if (splashEffects[i] != null)
            {
                splashEffects[i].startTime = 0L;
            }
            if (sparkEffects[i] != null)
            {
                sparkEffects[i].startTime = 0L;
            }
            if (smokeEffects[i] != null)
            {
                smokeEffects[i].startTime = 0L;
            }
            if (ringEffects[i] != null)
            {
                ringEffects[i].startTime = 0L;
            }
            if (dustEffects[i] != null)
            {
                dustEffects[i].startTime = 0L;
            }
            if (flashEffects[i] != null)
            {
                flashEffects[i].startTime = 0L;
            }
            if (popEffects[i] != null)
            {
                popEffects[i].startTime = 0L;
            }
            if (scoreEffects[i] != null)
            {
                scoreEffects[i].startTime = 0L;
            }
        }

        if (bossSprite != null)
        {
            bossSprite.startTime = 0L;
        }
        if (bonusSprite != null)
        {
            bonusSprite.startTime = 0L;
        }
        if (playerSpore != null)
        {
            for (int j = 0; j < 12; j++)
            {
                playerSpore.timers[j] = 0L;
            }

            for (int k = 0; k < collected.length; k++)
            {
                collected[k] = 0;
            }

            playerSpore.flags &= 0xfffeffff;
            playerSpore.health = 3;
            playerSpore.canGrab = false;
            playerSpore.grabbing = false;
            playerSpore.hitTime = 0L;
            playerSpore.boostTime = 0L;
            playerSpore.shieldTime = 0L;
        }
        if (extraEffects != null)
        {
            for (int l = 0; l < extraEffects.length; l++)
            {
                if (extraEffects[l] != null)
                {
                    extraEffects[l].startTime = 0L;
                }
            }

        }
    }
}
