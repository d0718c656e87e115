import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends GameScreen implements Tickable, Runnable {
    PuzzleScreen battle;
    Spore spore;
    BoardRenderer settings;
    
    private int lastState;
    int state;
    int loadMode;
    int subState;

    int frame2;
    int combo;
    int bestCombo;
    int energy;
    int cursor;
    int flags;
    int cameraRow;
    String defaultCode;

    private int lastKey2;
    
    CommandHandler currentScreen;

    BitmapFont altScreen;
    BitmapFont buttonE;
    BitmapFont fontHeader;
    boolean animating;
    private String levelName;
    private InputStream resourceStream;
    boolean active;
    boolean active2;
    Vector sprites;
    Vector effects;
    Vector events;
    private Vector pending;
    
    boolean isDead;
    SceneManager gameState;
    private Random random;
    boolean alert;
    SoundQueue controller;
    private Image[] images2 = new Image[197];
    
    int menuIndex;

    int[] xs, ys, ids, heights;
    Point camera;
    
    Actor2 player;
    Actor2 activeSprite;
    private int delay;

    
    final int randomInt(int bound) {
        return bound != 0 ?(this.random.nextInt() >>> 1)%bound : 0;
    }
       
   final void updateSprite(Actor2 actor) {
       // wrap the actor around the playfield edges
       if(this.subState == 1 && actor.type != 19 && actor.type != 38) {
           if (actor.type != 41 ){
               if(actor.position.x < 0 && !Actor2.isNorth(actor.targetHeading)) {
                   actor.position.x = 45056;
               } else if(actor.position.x > 45056 && !Actor2.isWest(actor.targetHeading)) {
                   actor.position.x = 0;
               }

               if(actor.position.y < 0 && !Actor2.isEast(actor.targetHeading)) {
                   actor.position.y = 50688;
               } else if(actor.position.y > 50688 && !Actor2.isSouth(actor.targetHeading)) {
                   actor.position.y = 0;
               }
           }
       }

       int width;
       int height;
       if(actor.type != 35) {
           if(actor.frames != null) {
               width = actor.frames.frameWidth;
               height = actor.frames.frameHeight;
           } else if(actor.sprite != null) {
               width = actor.sprite.width;
               height = actor.sprite.height;
           } else {
               width = actor.size;
               height = actor.size;
           }
       } else {
           width = 110;
           height = 110;
       }

       int width2 = width >> 1;
       int height2 = height >> 1;
       int screenY;
       int screenX;
       if(actor.kind == 1 || actor.kind == 12 || actor.kind == 8) {
           screenX = (actor.trail[actor.trail.length - 1].x - this.camera.x) >> 8;
           screenY = (actor.trail[actor.trail.length - 1].y - this.camera.y) >> 8;
           if(screenY + height2 > 0 && screenY - height2 < 220 && screenX + width2 > 0 && screenX - width2 < 176) {
               actor.active = true;
               return;
           }
       }

       screenX = (actor.position.x - this.camera.x) >> 8;
       screenY = (actor.position.y - this.camera.y) >> 8;
       if(screenY + (height2 + (height2 >> 1)) > 0 && screenY - (height2 + (height2 >> 1)) < 220 && screenX + (width2 + (width2 >> 1)) > 0 && screenX - (width2 + (width2 >> 1)) < 176) {
           actor.active = true;
       } else {
           if(actor.kind == 9 || actor.kind == 19 || actor.kind == 22) {
               actor.removed = true;
               return;
           }

           if(actor.kind == 18 && actor.target != null) {
               return;
           }

           actor.active = false;
           int rangeX = 176;
           int rangeY = 220;
           Point anchor = this.activeSprite.position;
           if(this.subState == 2 && actor.kind != 18) {
               ImageFont screen = (ImageFont)this.currentScreen;
               screenX = (actor.position.x - screen.hero.position.x) >> 8;
               screenY = (actor.position.y - screen.hero.position.y) >> 8;
               int heroDistance = screenX * screenX + screenY * screenY;
               screenX = (actor.position.x - screen.enemy.position.x) >> 8;
               screenY = (actor.position.y - screen.enemy.position.y) >> 8;
               int enemyDistance = screenX * screenX + screenY * screenY;
               int limit = Math.min(176, 220);
               limit *= limit;
               if(heroDistance >= limit && enemyDistance >= limit) {
                   if(randomInt(2) == 0) {
                       anchor = screen.hero.position;
                   } else {
                       anchor = screen.enemy.position;
                   }
               } else {
                   return;
               }
           }

           if(  actor.position.x > anchor.x + (176 << 8) || actor.position.x < anchor.x - (176 << 8) || actor.position.y > anchor.y + (220 << 8) || actor.position.y < anchor.y - (220 << 8)) {
               if(actor.kind == 18) {
                   if (actor.type==36){
                       actor.target = ((ImageFont)this.currentScreen).enemy;
                   } else {
                       actor.target = ((ImageFont)this.currentScreen).hero;
                   }
               }

               // place the actor off-screen near the anchor, widening the range after every ten tries
               int tries = 10;
               do {
                   int offsetX = randomInt(rangeX << 1) - rangeX;
                   int offsetY = randomInt(rangeY << 1) - rangeY;
                   actor.position.x = anchor.x + (offsetX << 8);
                   actor.position.y = anchor.y + (offsetY << 8);
                   screenX = (actor.position.x - this.camera.x) >> 8;
                   screenY = (actor.position.y - this.camera.y) >> 8;
                   actor.active = screenY + height2 > 0 && screenY - height2 < 220 && screenX + width2 > 0 && screenX - width2 < 176;
                   tries -= 1;
                   if(actor.active && tries == 0) {
                       tries = 10;
                       rangeX += rangeX >> 2;
                       rangeY += rangeY >> 2;
                   }
               } while(actor.active);

               if(actor.trail != null) {
                   for(int index = 0; index < actor.trail.length; ++index) {
                       actor.trail[index].x = actor.position.x;
                       actor.trail[index].y = actor.position.y;
                   }
               }
           }
       }

       if(actor.type == 27 && !actor.active && actor.linkTimer > 0 && actor.companion != null && actor.companion.active) {
           actor.active = true;
       }
   }

    final void setState(int state) {
        resetGameState();
        if(this.subState != state) {
            this.currentScreen.onTimer(state);
            CommandHandler screen = this.currentScreen;
            for(int index = screen.settings; index < screen.pointerX; ++index) {
                screen.navigator.screens[index] = null;
            }

            this.currentScreen.paused = true;
            this.sprites.removeAllElements();
            this.selectDefaultSpore();
        }

        if((state == 0 || state == 3) && this.subState != 0 && this.subState != 3) {
            this.delay = 36;
        }

        this.subState = state;
        switch(state) {
        case 0:
            this.state = 7;
            this.startLoading(56);
            break;
        case 1:
            this.state = 7;
            this.startLoading(107);
            this.gameState.initHud();
            break;
        case 2:
            this.startLoading(17);
            break;
        case 3:
            this.state = 6;
            this.startLoading(33);
            break;
        case 4:
            if(this.currentScreen.paused) {
                this.currentScreen  = null;
                this.currentScreen = new CommandHandler(this);
                this.controller.stopAll();
                this.controller.queueSound(27, true);
                this.currentScreen.initLevel();
            }

            if(this.state != 1) {
                this.gameState.initHud();
                this.gameState.initMainMenu();
                this.gameState.gotoScreen(0);
            }
        }
        this.gameState.initMainMenu();
    }
    
    final void loadLevel(int state) {
        this.alert = false;
        this.currentScreen.pending.removeAllElements();
        this.effects.removeAllElements();
        this.sprites.removeAllElements();
        this.events.removeAllElements();
        this.activeSprite = null;
        this.handleEvent(this.player, 0, 0);
        switch(state) {
        case 0:
            if(this.settings.progress == 0) {
                decodeCode(this.player, this.defaultCode);
                this.settings.setProgress(0);
            } else {
                decodeCode(this.player, this.settings.savedCode);
            }

            this.heights = this.settings.normalHeights;
            break;
        case 1:
            this.heights = this.settings.hardHeights;
            if(this.settings.loaded == 0) {
                this.settings.setProgress(1);
            }
            break;
        case 2:
            this.controller.stopAll();
            this.currentScreen.initLevel();
            this.resetGameState();
            this.gameState.initHud();
            break;
        }
        if(state == 0 || state == 1) {
            this.ys = new int[this.heights.length];
            this.xs = new int[this.heights.length];
            this.ids = new int[this.heights.length];
            System.arraycopy(this.heights, 0, this.ids, 0, this.heights.length);
        }
    } 
    
    
    private void runPhase() {
        switch(this.lastKey2) {
        case 0:
            this.camera.x = 0;
            this.camera.y = 0;
            this.updateLoading();
            this.sprites.removeAllElements();
            this.activeSprite = null;
            this.clearResources();

            for(int index = 0; index < 197; ++index) {
                this.images2[index] = null;
            }

            this.updateLoading();
            return;

            case 1:
                if(this.currentScreen.paused) {
                    this.currentScreen  = null;
                    this.currentScreen = this.battle = new PuzzleScreen(this);
                }

                this.updateLoading();
                return;

            case 2:
                PuzzleScreen screen = this.battle;
                screen.backgroundImage = loadImage(40);
                screen.game.updateLoading();
                screen.pieceImage = loadImage(43);
                screen.game.updateLoading();
                screen.game.updateLoading();
                screen.highlightImage = loadImage(53);
                screen.game.updateLoading();
                screen.arrowImage = loadImage(63);
                screen.game.updateLoading();
                screen.game.updateLoading();
                screen.blockImage = loadImage(54);
                screen.game.updateLoading();
                screen.frameImage = loadImage(44);
                screen.game.updateLoading();
                screen.digitImage = loadImage(100);
                screen.game.updateLoading();
                screen.game.updateLoading();
                screen.noteEffect = new Effect(110, 84);
                screen.game.updateLoading();
                screen.menuRight = new SpriteSheet(47, 3);
                screen.game.updateLoading();
                screen.game.updateLoading();
                screen.menuLeft = new SpriteSheet(42, 6);
                screen.game.updateLoading();
                screen.menuCenter = new SpriteSheet(48, 6);
                screen.game.updateLoading();
                screen.game.updateLoading();
                screen.hintEffect = new Effect(41, 91);
                screen.moveEffect = new Effect(41, 91, screen.game.loadRgbTable(15));
                screen.clearEffect = new Effect(41, 91, screen.game.loadRgbTable(16));
                screen.game.updateLoading();
                screen.theme = new Frame(107, 81, screen.game.loadRgbTable(24));
                screen.game.updateLoading();
                return;

            case 3:
                this.battle.setLevel(this.player);
                this.updateLoading();
                this.battle.pieceCounts[0] = this.battle.level.slots[0].count / 5;
                this.battle.pieceCounts[1] = this.battle.level.slots[1].count / 5;
                this.battle.pieceCounts[2] = this.battle.level.slots[2].count / 5;
                this.battle.level.origin = new Point(88, 110);
                this.battle.level.width = 192;
                this.battle.level.height = 192;
                this.battle.level.size = 65;
                this.battle.level.layout();
                this.battle.game.updateLoading();
                this.battle.finished = true;

                for(int slot = 0; slot < 12; ++slot) {
                    if(this.battle.slotState(slot) == 0) {
                        this.battle.finished = false;
                        break;
                    }
                }

                int levelIndex;
                if(this.battle.game.settings.progress / 3 == 0) {
                    levelIndex = this.battle.game.settings.progress - 1;
                } else {
                    levelIndex = this.battle.game.settings.progress / 3 + 1;
                }

                if(this.battle.game.settings.unlocked  || levelIndex >= this.battle.glyphCodes.length) {
                    this.battle.stage = this.battle.game.settings.lastSlot;
                } else {
                    this.battle.stage = 0;
                }

                this.battle.game.updateLoading();
                this.battle.mode = -1;
                this.battle.step = 0;
                if(this.battle.middleSlots == null) {
                    this.battle.middleSlots = new int[4];
                    this.battle.leftSlots = new int[4];
                    int effectSize = this.battle.hintEffect.duration;
                    this.battle.tickCount = 3 + (effectSize >> 1);

                    int index;
                    for(index = 0; index < 4; ++index) {
                        this.battle.middleSlots[index] = 16 + index * 35;
                    }

                    for(index = 0; index < 4; ++index) {
                        this.battle.leftSlots[index] = this.battle.tickCount + index * effectSize;
                    }
                }

                this.battle.game.updateLoading();
                this.battle.row = this.battle.slot / 3;
                this.battle.column = this.battle.slot % 3;
                this.battle.progressBar = new Point(0, 220);
                this.battle.game.updateLoading();
                this.battle.cursor = new Point(0, -86);
                this.battle.game.updateLoading();
                this.battle.cursorTarget = new Point(149, 0);
                this.battle.game.updateLoading();
                this.battle.textPos = new Point(14, 93 + this.battle.game.buttonE.lineSpacing);
                this.battle.textTarget = new Point((this.battle.cursorTarget.x >> 8) + 24 + 3, (this.battle.cursorTarget.y >> 8) + 20 + 1);
                this.updateLoading();
                return;
            case 4:
                finishLoading();
                break;
        }
    }
    
    final void pauseGame() {
        if(this.state != 4 && this.state != 1 && this.state != 0 && this.state != 2 && this.state != 3 && this.state != 10 && this.state != 13 && this.state != 12 && this.state != 11) {
            if(this.state == this.lastState) {
                this.loadMode = this.lastState;
                SoundQueue queue;
                if((queue = this.controller).sounds != null) {
                    queue.clearQueue();

                    for(int index = 0; index < queue.sounds.length; ++index) {
                        if(queue.sounds[index] != null &&  queue.sounds[index].state == 2) {
                            queue.soundPlayer.stop2(queue.sounds[index]);
                        }
                    }

                    queue.currentSound = -1;
                    queue.soundPlayer.enabled = false;
                }

                if(this.state == 13) {
                    return;
                }

                this.isDead = true;
                this.gameState.gotoScreen(5);
            }
        }
    }
    
    final void resumeGame() {
        if(this.loadMode == 4) {
            this.state = 5;
        } else {
            this.state = this.loadMode;
        }

        this.isDead = false;
        SoundQueue queue;
        if (this.subState != 3 && (queue = this.controller).sounds != null && !queue.game.isDead && queue.game.settings.musicOn ) {
            for(int index = 0; index < queue.sounds.length; ++index) {
                 if(queue.sounds[index] != null) {
                    queue.soundPlayer.notifyEvent(queue.sounds[index].player, 100);
                    if(queue.sounds[index].state == 1) {
                        queue.soundPlayer.pause(queue.sounds[index]);
                        queue.currentSound = index;
                    }
                }
            }

        }
    }
    
    final Image createThumbnail(String code) {
        Image image = Image.createImage(38, 24);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 38, 24);
        Actor2 animator = new Actor2(this, 36, 0, 0);
        this.decodeCode(animator, code);
        Point offset = new Point(-19, -12);
        animator.targetHeading = 0;
        animator.drawSegments(graphics, offset);

        this.handleEvent(animator, 3, 0);
        return image;
    }
    
   final void cleanup() {
        this.controller.stopAll();
        this.spore.stopGame();
    }

}
