import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends BaseCanvas implements GameConstants, Runnable {
    private static int[] tintCache;
    Spore spore;
    Display display;
    private Image backBuffer;
    Graphics graphics;
    private boolean paused;
    BoardRenderer settings;
    private String levelName;
    boolean loaded = false;
    private InputStream resourceStream;
    private DataInputStream resourceReader;
    PuzzleScreen battle;
    String[] strings = new String[290];
    String caption;
    Vector sprites;
    private Vector pending;
    Vector effects;
    Vector events;
    private Random random;
    BitmapFont bannerItem;
    BitmapFont buttonA;
    BitmapFont altScreen;
    BitmapFont buttonC;
    BitmapFont buttonD;
    BitmapFont buttonE;
    BitmapFont buttonF;
    BitmapFont fontHeader;
    boolean animating;
    boolean alert;
    boolean flagged;
    int score;
    boolean menuOpen;
    boolean active;
    boolean active2;
    SoundQueue controller;
    int state;
    int frame;
    int subState;
    int level;
    int frame2;
    int killCount;
    int energy;
    int comboCount;
    int bestCombo;
    int cursor;
    int flags;
    int cameraRow;
    int scrollY;
    Image hudFrame;
    Image cursorImage;
    int combo;
    Effect[] bossSprites = new Effect[10];
    Effect[] rockSprites = new Effect[10];
    Effect[] auraSlots = new Effect[10];
    Effect[] auraShadows = new Effect[10];
    static long clockNow;
    private long bannerUntil;
    long frameTime;
    long comboUntil;
    long elapsedC;
    long elapsedD;
    long bonusUntil;
    long elapsedF;
    long bonusTime;
    long elapsedI;
    int sceneCode;
    Point camera;
    Actor2 player;
    Actor2 bodyB;
    Actor2 anchor;
    Actor2 activeSprite;
    int countB;
    private int[][] gridA;
    private Effect[] animatedSprites;
    int indexD;
    int indexE;
    int[][] levelTable;
    long deadline;

    final void tick() {
        System.currentTimeMillis();
        int bodyDist = 55;
        int anchorDist = Integer.MAX_VALUE;
        bodyB = null;
        anchor = null;
        if (subState == 1) {
            if (elapsedF < this.frameTime && player.savedMass != 0) {
                this.controller.queueStop(11);
                player.mass = player.savedMass;
                player.savedMass = 0;
                player.recalculate();
                player.timers[11] = 1500L + this.frameTime;
                player.effectState = 1;
            }
            if (bonusUntil > this.frameTime) {
                sceneCode = ++sceneCode % 4;
            }
            if (alert && comboUntil < this.frameTime) {
                state = 10;
                return;
            }
        } else if (subState == 0 && state == 5) {
            if ((player.traits & 0x400) != 0) {
                bodyDist += 30;
            } else if ((player.traits & 0x200) != 0) {
                bodyDist += 20;
            } else if ((player.traits & 0x100) != 0) {
                bodyDist += 10;
            }
            bodyDist *= bodyDist;
            if (elapsedC > this.frameTime) {
                player.autoSteer = false;
                if (player.target != null && !player.target.dead) {
                    // turn the player toward its target by at most its turn rate
                    int angle = angleBetween(player.pos, player.target.pos);
                    int diff;
                    if (Math.abs(diff = player.heading - (angle == 0 ? 256 : angle)) <= player.turnRate) {
                        player.heading = angle;
                    } else if ((0xff & diff) < 128) {
                        player.heading -= player.turnRate;
                    } else {
                        player.heading += player.turnRate;
                    }
                }
                player.heading &= 0xff;
                player.facing = player.heading;
                if (this.comboCount > 0 && active) {
                    elapsedC = 0L;
                    player.target = null;
                    player.speed = Math.min(player.speed, player.maxSpeed);
                }
            } else {
                elapsedC = 0L;
                player.target = null;
            }
            if (killCount >= GameConstants.KILL_TARGETS[frame2]) {
                player.speed = player.maxSpeed;
                if (!alert) {
                    alert = true;
                    activeSprite = new Actor2(this, 50, 0, 0);
                    activeSprite.pos = player.pos.copy();
                }
                updateSprite(player);
                if (!player.onScreen) {
                    state = 10;
                    return;
                }
            }
            if (rockSprites[player.slot] != null || auraSlots[player.slot] != null) {
                int barTarget = 900 - Math.min(100, player.speed * 100 / player.maxSpeed) * 9;
                if (rockSprites[player.slot] != null && rockSprites[player.slot].value != barTarget) {
                    int diff;
                    int step;
                    rockSprites[player.slot].value += (step = ((diff = barTarget - rockSprites[player.slot].value) << 8) / 100) >> 8;
                }
                if (auraSlots[player.slot] != null && auraSlots[player.slot].value != barTarget) {
                    int diff;
                    int step;
                    auraSlots[player.slot].value += (step = ((diff = barTarget - auraSlots[player.slot].value) << 8) / 100) >> 8;
                    auraShadows[player.slot].value = auraSlots[player.slot].value;
                }
            }
            if (bossSprites[player.slot] != null && (player.traits & 4) != 0 && player.cooldownUntil < this.frameTime && bossSprites[player.slot].state == 0) {
                bossSprites[player.slot].state = 3;
                bossSprites[player.slot].startTime = this.frameTime;
            }
            if (player.timers[3] < this.frameTime && player.timers[3] != 0L) {
                this.controller.queueStop(17);
                player.timers[3] = 0L;
            }
            if (player.timers[2] < this.frameTime && player.timers[2] != 0L) {
                try {
                    Thread.sleep(60L);
                } catch (Exception ignored) {}
                this.controller.queueStop(15);
                player.timers[2] = 0L;
            }
            if (player.timers[0] < this.frameTime && player.timers[0] != 0L) {
                this.controller.queueStop(18);
                player.timers[0] = 0L;
            }
        }
        // camera offset wrapped into the world size, relative to the screen centre
        int cameraX;
        int offsetX = ((cameraX = camera.x << 1 >> 1) >> 8) % indexE;
        int cameraY;
        int offsetY = ((cameraY = camera.y << 1 >> 1) >> 8) % indexD;
        if (offsetX < 0) {
            offsetX += indexE;
        }
        if (offsetY < 0) {
            offsetY += indexD;
        }
        offsetX -= 88;
        offsetY -= 110;
        int size = this.sprites.size();
        for (int index = 0; index < size; index++) {
            Actor2 sprite;
            if ((sprite = (Actor2) this.sprites.elementAt(index)).target != null && sprite.target.dead) {
                sprite.target = null;
            }
            if (sprite.dead) {
                if (sprite.kind != 18) {
                    if (subState == 0) {
                        if (sprite.kind == 13) {
                            killCount = GameConstants.KILL_TARGETS[frame2];
                        } else if (sprite.kind == 14) {
                            killCount += GameConstants.KILL_TARGETS[frame2] / 18;
                            Actor2 owner;
                            (owner = sprite.parent).spawned = null;
                            owner.spawnCount--;
                            if (sprite.charge <= 0) {
                                owner.charge = owner.maxCharge;
                            }
                            owner.provoked = true;
                            owner.cooldownUntil = this.frameTime + 3000L;
                            owner.target = player;
                            owner.phase = 0;
                            owner.maxSpeed += 2;
                            owner.turnRate++;
                            sprite.trigger(4, -1);
                        }
                    }
                    Vector list = this.sprites;
                    int at = index;
                    index = at - 1;
                    list.removeElementAt(at);
                    size--;
                    if (sprite.equals(activeSprite)) {
                        selectDefaultSpore();
                    }
                    if ((sprite.traits & 0x1000) != 0) {
                        // respawning kinds come back at a random place
                        Actor2 child;
                        (child = new Actor2(this, sprite.species, randomInt(indexE), randomInt(indexD))).heading = child.facing = randomInt(256);
                        child.speed = child.maxSpeed;
                        this.sprites.addElement(child);
                        updateSprite(child);
                        if (child.onScreen) {
                            int angle = angleBetween(activeSprite.pos, child.pos);
                            child.pos.x += (indexE >> 1) * cosineOf(angle);
                            child.pos.y += (indexD >> 1) * sineOf(angle);
                            updateSprite(child);
                        }
                        if (child.trail != null) {
                            for (int k = 0; k < child.trail.length; k++) {
                                child.trail[k].x = child.pos.x;
                                child.trail[k].y = child.pos.y;
                            }
                        }
                    }
                } else if ((sprite.traits & 0x1000) != 0) {
                    sprite.dead = false;
                    sprite.heading = sprite.facing = randomInt(256);
                    sprite.pos.x = randomInt(indexE);
                    sprite.pos.y = randomInt(indexD);
                    updateSprite(sprite);
                } else {
                    Vector list = this.sprites;
                    int at = index;
                    index = at - 1;
                    list.removeElementAt(at);
                    size--;
                    if (sprite.equals(activeSprite)) {
                        selectDefaultSpore();
                    }
                    state = 10;
                    alert = true;
                }
            } else {
                sprite.touched = false;
                if (subState == 0 && sprite.kind != 0) {
                    if ((sprite.traits & 0x2000) == 0) {
                        int rawX;
                        int dx = (rawX = sprite.pos.x - player.pos.x) >> 8;
                        int rawY;
                        int dy = (rawY = sprite.pos.y - player.pos.y) >> 8;
                        int dist = dx * dx + dy * dy;
                        if (score < 64 && sprite.mass < player.mass) {
                            if (dist < bodyDist) {
                                bodyDist = dist;
                                bodyB = sprite;
                            }
                            if (dist < anchorDist) {
                                anchorDist = dist;
                                anchor = sprite;
                            }
                        }
                    }
                    if (alert && sprite.kind == 12 && sprite.parent != null) {
                        sprite.provoked = true;
                    }
                }
            }
        }
        int size1 = this.sprites.size();
        for (int index = 0; index < size1; index++) {
            Actor2 sprite = (Actor2) this.sprites.elementAt(index);
            int skip = 0;
            if (subState == 1) {
                switch (sprite.kind) {
                    case 0:
                        break;
                    case 23:
                    case 24:
                        if (bonusTime > this.frameTime && (sprite.species == 42 || countB == -1)) {
                            if (sprite.pos.targetX != player.pos.x || sprite.pos.targetY != player.pos.y) {
                                if (sprite.pos.arriveAt == 0L) {
                                    int px;
                                    int py;
                                    sprite.pos.moveTo((px = player.pos.x) >> 8, (py = player.pos.y) >> 8, 910L, this.frameTime);
                                } else {
                                    // retarget the running movement to the player's current place
                                    Point pos = sprite.pos;
                                    Point target = player.pos;
                                    long now = this.frameTime;
                                    Point dest = target;
                                    Point src = pos;
                                    if (pos.arriveAt != now) {
                                        long remaining = src.arriveAt - now;
                                        src.targetX = dest.x;
                                        src.targetY = dest.y;
                                        src.stepX = (int) ((src.targetX - src.x) / remaining);
                                        src.stepY = (int) ((src.targetY - src.y) / remaining);
                                    }
                                }
                            }
                            sprite.pos.update(this.frameTime);
                        }
                        break;
                    default:
                        if (sprite.mode != 1 && !alert || --sprite.mass != 0) {
                            break;
                        }
                        sprite.dead = true;
                        if (sprite.mode == 1) {
                            deadline += 1000L;
                            settings.record(3, 1, sprite.species);
                            Point spot = sprite.pos.copy();
                            int spanX = 15 * cosineOf(192);
                            int spanY = 15 * sineOf(192);
                            int sx;
                            int sy;
                            spot.place((sx = sprite.pos.x + spanX) >> 8, (sy = sprite.pos.y + spanY) >> 8, 25);
                            queueMessage(2, Integer.toString(GameConstants.BONUS_POINTS[sprite.species - 38]), spot, buttonE);
                        }
                        continue;
                }
            }
            if (elapsedD > this.frameTime && sprite.kind != 0 && sprite.kind != 23 && sprite.kind != 12 && frame % 4 != 0) {
                skip = 1;
            }
            if (skip == 0) {
                if (!sprite.equals(player) && (sprite.timers[0] > this.frameTime || sprite.timers[5] > this.frameTime) && (frame & 1) == 0) {
                    sprite.speed = 2;
                    if (sprite.timers[3] < this.frameTime) {
                        sprite.heading = 0xff & sprite.heading + (randomInt(64) - 32);
                        sprite.facing = 0xff & sprite.facing + (randomInt(64) - 32);
                    }
                }
                sprite.step(1);
            }
            if (subState == 0 && (sprite.traits & 0x2000) == 0) {
                // hazards of the background grid that the sprite overlaps
                int offY = offsetY;
                int offX = offsetX;
                Actor2 probe = sprite;
                GameScreen2 screen = this;
                int rawX;
                int probeX = ((rawX = probe.pos.x - screen.camera.x) >> 8) % screen.indexE;
                int rawY;
                int probeY = ((rawY = probe.pos.y - screen.camera.y) >> 8) % screen.indexD;
                if (probeX < 0) {
                    probeX += screen.indexE;
                }
                if (probeY < 0) {
                    probeY += screen.indexD;
                }
                for (int k = 0; k < screen.gridA.length; k++) {
                    Effect effect;
                    if ((effect = screen.animatedSprites[k]) != null) {
                        int[] cell;
                        int cellX = ((cell = screen.gridA[k])[1] << 1 >> 1) - offX;
                        int cellY = (cell[2] << 1 >> 1) - offY;
                        int cellW = cell[3];
                        int cellH = cell[4];
                        if (probeX + probe.radius > cellX + (cellW >> 2) && probeX - probe.radius < cellX + cellW - (cellW >> 2)
                                && probeY + probe.radius > cellY + (cellH >> 2) && probeY - probe.radius < cellY + cellH - (cellH >> 2)) {
                            if (effect.startTime < screen.frameTime) {
                                effect.triggered = true;
                            }
                            if (effect.frame == effect.frameCount - 1) {
                                if (probe.kind == 1) {
                                    if ((probe.traits & 0x1000) != 0) {
                                        probe.dead = true;
                                    }
                                } else {
                                    probe.takeDamage(15);
                                }
                            }
                        }
                    }
                }
            }
            for (int pairIndex = index + 1; pairIndex < size1; pairIndex++) {
                Actor2 other = (Actor2) this.sprites.elementAt(pairIndex);
                if ((subState != 0 || other.onScreen) && !other.dead) {
                    int count = size1;
                    Actor2 partner = other;
                    Actor2 mover = sprite;
                    GameScreen2 screen = this;
                    int radiusSum = partner.radius + mover.radius;
                    int dxRaw;
                    int dx = (dxRaw = mover.pos.x - partner.pos.x) >> 8;
                    int dyRaw;
                    int dy = (dyRaw = mover.pos.y - partner.pos.y) >> 8;
                    int distSq = dx * dx + dy * dy;
                    // a negative square means the distance overflowed
                    if (dx * dx >= 0 && dy * dy >= 0 && distSq >= 0) {
                        int sqrtDist;
                        int dist;
                        int gap;
                        if ((gap = (dist = (sqrtDist = fixedSqrt(distSq)) >> 8) - radiusSum) < 200 || mover.target == partner || partner.target == mover) {
                            mover.sense(partner, gap);
                            partner.sense(mover, gap);
                        }
                        if (dist < radiusSum) {
                            mover.collide(partner);
                            partner.collide(mover);
                            if (screen.subState != 1) {
                                if (screen.alert && sharesGroup(mover, partner, 0) && !sharesGroup(mover, partner, 16) && !sharesGroup(mover, partner, 1)) {
                                    Actor2 winner;
                                    (winner = mover.equals(screen.player) ? partner : mover).takeDamage(10000);
                                } else if (sharesGroup(mover, partner, 7)) {
                                    if (!sharesGroup(mover, partner, 12)) {
                                        bounceParticles(mover, partner, distSq, dx, dy);
                                    }
                                } else {
                                    Actor2 winner = null;
                                    Actor2 loser = null;
                                    int bounce = 0;
                                    int involvesPlayer = 0;
                                    if (mover.kind != partner.kind) {
                                        if (mover.mass > partner.mass) {
                                            winner = mover;
                                            loser = partner;
                                        } else if (mover.mass < partner.mass) {
                                            winner = partner;
                                            loser = mover;
                                        } else if (mover.equals(screen.player) && partner == screen.player.target) {
                                            winner = screen.player;
                                            loser = partner;
                                        } else {
                                            if (mover.equals(screen.player) || partner.equals(screen.player)) {
                                                winner = mover.equals(screen.player) ? partner : mover;
                                                loser = mover.equals(screen.player) ? mover : partner;
                                                involvesPlayer = 1;
                                            }
                                            bounce = 1;
                                        }
                                    } else {
                                        bounce = 1;
                                    }
                                    if (bounce != 0) {
                                        bounceParticles(mover, partner, distSq, dx, dy);
                                    }
                                    if (winner != null && loser != null) {
                                        if (winner.kind == 17 && loser.kind == 1 || winner.kind == 13 && loser.kind == 14
                                                || winner.kind == 13 && loser.kind == 1 || loser.kind == 9 || loser.kind == 12
                                                || winner.kind == loser.kind) {
                                            winner = null;
                                        } else if (loser.kind == 13 && loser.spawnCount > 0) {
                                            if (winner.kind == 0) {
                                                Actor2 tmp = winner;
                                                winner = loser;
                                                loser = tmp;
                                            } else {
                                                loser = null;
                                            }
                                        } else if (loser.kind == 15 && (loser.traits & 0x10) != 0) {
                                            if (winner.equals(screen.player)) {
                                                screen.elapsedC = 0L;
                                                screen.menuOpen = false;
                                            }
                                            bounceParticles(winner, loser, distSq, dx, dy);
                                            loser = null;
                                        } else if (winner.kind == 11 && winner.mode == 2) {
                                            loser.takeDamage(winner.attack);
                                            bounceParticles(winner, loser, distSq, dx, dy);
                                            winner.mode = 0;
                                            winner.speed = 2;
                                        } else if (winner.kind == 10 && loser.kind == 11 && loser.mode == 2) {
                                            winner.takeDamage(winner.attack);
                                            bounceParticles(winner, loser, distSq, dx, dy);
                                            winner.timers[5] = screen.frameTime + 2500L;
                                        } else if (sharesGroup(winner, loser, 16)) {
                                            winner.collide(loser);
                                            loser.collide(winner);
                                            winner = null;
                                            loser = null;
                                        }
                                    }
                                    if (winner != null && loser != null) {
                                        if (loser.kind == 0) {
                                            int free = 1;
                                            int angle = angleBetween(screen.player.pos, winner.pos);
                                            int facing;
                                            // the attacker is in front of the player
                                            if ((facing = 0xff & screen.player.facing - angle) < 64 || facing > 192) {
                                                int bonus = 0;
                                                if (screen.player.timers[6] > screen.frameTime) {
                                                    bonus += 4;
                                                    winner.startTimer(5, 2500);
                                                    SoundQueue controller = screen.controller;
                                                    int soundId = 6;
                                                    SoundQueue queue = controller;
                                                    controller.queueSound(soundId, false);
                                                }
                                                if (screen.player.timers[7] > screen.frameTime) {
                                                    bonus += 10;
                                                    if (screen.player.timers[6] <= screen.frameTime) {
                                                        SoundQueue controller = screen.controller;
                                                        int soundId = 6;
                                                        SoundQueue queue = controller;
                                                        controller.queueSound(soundId, false);
                                                    }
                                                }
                                                if (bonus > 0) {
                                                    if (winner.kind == 10) {
                                                        bonus = 1;
                                                    }
                                                    winner.takeDamage(bonus);
                                                    screen.player.weight <<= 1;
                                                    bounceParticles(winner, screen.player, distSq, dx, dy);
                                                    screen.player.weight >>= 1;
                                                    winner.facing = winner.heading;
                                                    screen.player.facing = screen.player.heading;
                                                    free = 0;
                                                }
                                            }
                                            if (free != 0 && involvesPlayer == 0) {
                                                if (winner.kind != 6 || winner.variant != 0) {
                                                    screen.player.takeDamage(Math.max(1, Math.min(12, winner.mass / 9)));
                                                }
                                                if (winner.kind == 11 && screen.player.timers[3] > screen.frameTime) {
                                                    winner.takeDamage(screen.levelTable[34][2]);
                                                    winner.mode = 0;
                                                    winner.startTimer(5, 2500);
                                                }
                                                if ((screen.player.traits & 0x10) != 0) {
                                                    screen.player.timers[9] = screen.frameTime + 3000L;
                                                    winner.takeDamage(4);
                                                    screen.player.weight <<= 4;
                                                    screen.player.velocity.x = cosineOf(screen.player.heading) * 2560 >> 8;
                                                    screen.player.velocity.y = sineOf(screen.player.heading) * 2560 >> 8;
                                                    bounceParticles(winner, screen.player, distSq, dx, dy);
                                                    screen.player.weight >>= 4;
                                                    winner.facing = winner.heading;
                                                    screen.player.facing = screen.player.heading;
                                                }
                                            }
                                            if (screen.player == winner.target && winner.species != 27) {
                                                winner.speed = 2;
                                            }
                                        } else if (loser.kind == 18) {
                                            loser.takeDamage(Math.max(1, Math.min(12, winner.mass / 9)));
                                        } else if (involvesPlayer == 0) {
                                            if (winner.kind == 0) {
                                                if (winner.target == loser) {
                                                    winner.target = null;
                                                }
                                                screen.settings.record(0, 1, loser.mass);
                                                if (!screen.settings.hintShown && screen.frame2 < 3 && screen.elapsedC < screen.frameTime) {
                                                    screen.elapsedI = screen.frameTime + 2000L;
                                                } else if (screen.elapsedC > screen.frameTime) {
                                                    screen.settings.hintShown = true;
                                                    screen.elapsedI = 0L;
                                                }
                                                if (screen.frame2 != 14) {
                                                    screen.killCount++;
                                                }
                                                if (screen.comboUntil > screen.frameTime && screen.comboCount > 0) {
                                                    if (++screen.comboCount > screen.bestCombo) {
                                                        screen.bestCombo = screen.comboCount;
                                                        screen.settings.record(2, screen.comboCount, screen.comboCount);
                                                    }
                                                    Point spot = screen.player.pos.copy();
                                                    int spreadX = 40 * (cosineOf(128 + screen.player.heading) + 128);
                                                    int spreadY = 40 * (sineOf(128 + screen.player.heading) + 128);
                                                    int spotX;
                                                    int spotY;
                                                    spot.place((spotX = screen.player.pos.x + spreadX) >> 8,
                                                            (spotY = screen.player.pos.y + spreadY) >> 8, 25);
                                                    BitmapFont font;
                                                    if (screen.comboCount < 5) {
                                                        font = screen.buttonE;
                                                    } else if (screen.comboCount < 10) {
                                                        font = screen.buttonF;
                                                    } else {
                                                        font = screen.buttonA;
                                                    }
                                                    screen.queueMessage(0, Integer.toString(screen.comboCount), spot, font);
                                                } else {
                                                    screen.comboCount = 1;
                                                }
                                                if (screen.player.mass < 65) {
                                                    int max = Math.max(1, loser.mass / 3);
                                                    int comboNow = screen.comboCount;
                                                    int maxCopy = max;
                                                    int scaled;
                                                    int comboBonus = comboNow * ((scaled = (max << 8) / 20) >> 8);
                                                    screen.energy += max + comboBonus;
                                                }
                                                if (screen.energy >= screen.player.mass) {
                                                    screen.energy -= screen.player.mass;
                                                    mover.timers[11] = 1500L + screen.frameTime;
                                                    mover.effectState = 1;
                                                    screen.player.mass = Math.min(65, screen.player.mass + 14);
                                                    screen.player.recalculate();
                                                    SoundQueue controller = screen.controller;
                                                    int soundId = 7;
                                                    SoundQueue queue = controller;
                                                    controller.queueSound(soundId, false);
                                                }
                                                if (screen.comboCount > 1 && screen.killCount < GameConstants.KILL_TARGETS[screen.frame2]) {
                                                    screen.comboUntil = screen.frameTime + 2000L;
                                                } else if (screen.killCount == GameConstants.KILL_TARGETS[screen.frame2]) {
                                                    screen.comboUntil = screen.frameTime + 1000L;
                                                }
                                                SoundQueue controller = screen.controller;
                                                int soundId = 1;
                                                SoundQueue queue = controller;
                                                controller.queueSound(soundId, false);
                                                Actor2 nearest = null;
                                                if (screen.menuOpen) {
                                                    int range = 55;
                                                    if ((screen.player.traits & 0x200) != 0) {
                                                        range += 20;
                                                    } else if ((screen.player.traits & 0x100) != 0) {
                                                        range += 10;
                                                    }
                                                    int rangeSq = range * range;
                                                    for (int n = 0; n < count; n++) {
                                                        Actor2 candidate;
                                                        if (!(candidate = (Actor2) screen.sprites.elementAt(n)).equals(screen.player)
                                                                && !candidate.equals(loser) && !candidate.dead && candidate.mass < screen.player.mass
                                                                && (candidate.traits & 0x2000) == 0) {
                                                            int rawX2;
                                                            int dxC = (rawX2 = candidate.pos.x - screen.player.pos.x) >> 8;
                                                            int rawY2;
                                                            int dyC = (rawY2 = candidate.pos.y - screen.player.pos.y) >> 8;
                                                            int distC;
                                                            if ((distC = dxC * dxC + dyC * dyC) < rangeSq) {
                                                                nearest = mover;
                                                                rangeSq = distC;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (nearest == null) {
                                                    screen.elapsedC = 0L;
                                                    screen.player.target = null;
                                                    screen.player.speed /= 3;
                                                    screen.menuOpen = false;
                                                }
                                            } else if (winner.kind == 18) {
                                                int max = Math.max(1, loser.mass >> 2);
                                                if ((winner.traits & 0x400) != 0) {
                                                    max += 5;
                                                } else if ((winner.traits & 0x200) != 0) {
                                                    max++;
                                                }
                                                if (winner.onScreen && !screen.alert) {
                                                    SoundQueue controller = screen.controller;
                                                    int soundId = 1;
                                                    SoundQueue queue = controller;
                                                    controller.queueSound(soundId, false);
                                                }
                                                winner.charge = Math.min(winner.maxCharge, winner.charge + max);
                                            }
                                            if (winner.species != loser.species) {
                                                if (loser.species == 28) {
                                                    loser.collide(winner);
                                                }
                                                loser.dead = true;
                                                if (loser.timers[3] > screen.frameTime) {
                                                    winner.startTimer(0, 10000);
                                                    Point spot = mover.pos.copy();
                                                    int spanX = 15 * cosineOf(192);
                                                    int spanY = 15 * sineOf(192);
                                                    int sx;
                                                    int sy;
                                                    spot.place((sx = mover.pos.x + spanX) >> 8, (sy = mover.pos.y + spanY) >> 8,
                                                            25);
                                                    screen.queueMessage(2, screen.strings[144], spot, screen.buttonA);
                                                }
                                                if (loser.equals(screen.activeSprite)) {
                                                    screen.activeSprite = winner;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        mover.speed = 2;
                        partner.speed = 2;
                    }
                }
            }
            if (activeSprite.onScreen || sprite.equals(activeSprite)) {
                updateSprite(sprite);
            }
        }
    }

    final Actor2 findNearestSprite(Actor2 origin, int bestDist, int mask) {
        Actor2 nearest = null;
        int size = sprites.size();
        for (int index = 0; index < size; index++) {
            Actor2 candidate;
            if (!(candidate = (Actor2) sprites.elementAt(index)).equals(origin) && !candidate.dead && ((mask & 1) == 0 || candidate.kind != 0)
                    && ((mask & 2) == 0 || candidate.species != 36) && ((mask & 4) == 0 || candidate.species != 37)
                    && ((mask & 8) == 0 || candidate.mass <= origin.mass) && ((mask & 0x10) == 0 || candidate.timers[0] <= frameTime)
                    && ((mask & 0x20) == 0 || candidate.timers[1] <= frameTime) && ((candidate.traits & 0x2000) == 0 || candidate.kind == 13)) {
                int dxRaw;
                int dx = (dxRaw = candidate.pos.x - origin.pos.x) >> 8;
                int dyRaw;
                int dy = (dyRaw = candidate.pos.y - origin.pos.y) >> 8;
                int dist;
                if ((dist = dx * dx + dy * dy) < bestDist) {
                    nearest = candidate;
                    bestDist = dist;
                }
            }
        }
        return nearest;
    }

    final void queueMessage(int type, String text, Point where, BitmapFont font) {
        Object[] entry;
        (entry = new Object[4])[0] = new Integer(type);
        entry[1] = text;
        entry[2] = where;
        entry[3] = font;
        effects.addElement(entry);
    }

    final void paintBanner(Graphics graphics) {
        if (bannerUntil > clockNow) {
            bannerItem.drawString(graphics, strings[117], 88, 216, 33);
            return;
        }
        if (bannerUntil < clockNow - 800L) {
            bannerUntil = clockNow + 800L;
        }
    }
}
