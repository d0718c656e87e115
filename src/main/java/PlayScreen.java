/*
 * Runs the play state of a level through the shared game object reached via super.game. When state
 * 7 is left, a level is loaded and initLevel places food and sometimes a powerup away from the
 * player. onShow then spawns enemy groups from spawnTable each time the game deadline passes, and
 * ends the run when health reaches zero. handleKey turns key bits into the player's heading and
 * speed and fires the held powerup. handleAction and changeState drive the result and name-entry
 * menus and save progress and scores. The paint methods draw the HUD, the pending effects and the
 * hint text.
 */
import javax.microedition.lcdui.Graphics;

final class PlayScreen extends CommandHandler {

  /**
   * Next row of spawnTable to read; wrapped to 0 once it runs past the end.
   */
  private int spawnIndex;
  /**
   * Times the current group is still repeated before the 30 second pause; refilled with
   * (currentLevel >> 2) + 1, so level 5 gives 2.
   */
  private int spawnCountdown;
  int scrollSpeed;
  /**
   * Each row is {actor type, edge code, group flag}: 0 means the next row spawns with it, -1 ends
   * the group, so rows 2 and 3 spawn together.
   */
  private static int[][] spawnTable =  {
     { 38, 8, -1 }, { 38, 12, -1 }, { 38, 9, 0 }, { 38, 7, -1 }, { 38, 4, 0 }, { 38, 12, -1 }, 
     { 38, 8, 0 }, { 38, 4, 0 }, { 38, 12, 0 }, { 38, 0, -1 }, {40, 4, 0 }, {40, 12, -1 }, 
     { 38, 6, 0 }, { 38, 10, 0 }, { 38, 2, 0 }, { 38, 14, -1 }, { 38, 7, 0 }, { 38, 8, 0 }, 
     { 38, 9, -1 }, {39, 4, -1 }, { 38, 8, -1 }, {41, 6, -1 }, {41, 10, -1 }, {41, 2, -1 }, 
     {41, 14, -1 }, { 38, 0, -1 }, {39, 12, -1 }, { 38, 7, 0 }, { 38, 0, 0 }, { 38, 9, -1 }, 
     {41, 8, 0 }, {41, 4, 0 }, {41, 12, 0 }, {41, 0, -1 }, { 38, 1, 0 }, { 38, 0, 0 }, 
     { 38, 15, -1 } };
  /**
   * Body sprite shared by every powerup actor; its timer is reset on entering state 7, and
   * leaveMode drops it.
   */
  private Effect powerupEffect;
  SpriteSheet foodFrames;

  public PlayScreen(GameScreen2 gameScreen) {
    super(gameScreen);
    firstScreen = 25;
    super.endScreen = 27;
    powerupEffect = new Effect(111, 70);
    powerupEffect.duration = 90;
    foodFrames = new SpriteSheet(99, 4);
    spawnIndex = 0;
    spawnCountdown = (gameScreen.currentLevel >> 2) + 1;
    // Screen 25 lists seven string ids; screen 26 holds the name cells that handleAction fills and
    // reads back.
    super.navigator.screens[25] = new MenuScreen(super.game, (short)49, new short[]{134, 64, 68, 69, 70, 123, 124}, (short)5, (short)6, 4);
    super.navigator.screens[26] = new MenuScreen(super.game, (short)135, new short[]{137, 0}, (short)5, (short)4, 9);
    super.navigator.screens[26].setTitleIndex((short)136);
    super.hints[0] = new short[]{118};
  }

  final void handleAction(int keys, int menuType) {
    // Keys with bits in 131072 or 4128 take the last branch; otherwise bits in 262144 or 64 take
    // the middle one, and anything else goes to the parent.
    if((keys & 131072) == 0 && (keys & 4128) == 0) {
      if((keys & 262144) == 0 && (keys & 64) == 0) {
        super.handleAction(keys, menuType);
      } else {
        switch(menuType) {
        case 13:
          // On menu 13 a right soft key of 4 means go back; otherwise only bit 64 switches the
          // game to state 4.
          if(super.navigator.currentScreen.rightSoftKey == 4) {
            super.navigator.goBack();
          } else if((keys & 64) != 0) {
            super.game.setState(4);
          }
          break;
        case 25:
          if((keys & 64) != 0) {
            super.soundQueue.queueStop(25);
            // A slot of 0 or more means a score entry exists, so the stored name is copied into
            // the name cells; cells[0] must hold at least that many chars.
            if(super.game.scoreSlot >= 0) {
              System.arraycopy(super.game.settings.playerName.toCharArray(), 0, super.navigator.screens[26].cells[0], 0, super.game.settings.playerName.length());
              super.navigator.showScreen(26, false);
            } else {
              // Without a slot the player goes straight to screen 13 with soft keys 5 and 6.
              super.navigator.showScreen(13, false);
              super.navigator.currentScreen.leftSoftKey = 5;
              super.navigator.currentScreen.rightSoftKey = 6;
            }
          }
          break;
        default:
          super.handleAction(keys, menuType);
        }
      }
    } else if(super.navigator.currentScreen.kind == 9 && (keys & 4096) != 0) {
      // A kind 9 screen handles bit 4096 itself instead of treating it as confirm.
      super.navigator.currentScreen.handleKey(keys);
    } else {
      switch(menuType) {
      case 25:
        super.soundQueue.queueStop(25);
        if(super.game.scoreSlot >= 0) {
          System.arraycopy(super.game.settings.playerName.toCharArray(), 0, super.navigator.screens[26].cells[0], 0, super.game.settings.playerName.length());
          super.navigator.showScreen(26, false);
        } else {
          super.navigator.showScreen(13, false);
          super.navigator.currentScreen.leftSoftKey = 5;
          super.navigator.currentScreen.rightSoftKey = 6;
        }
        break;
      case 26:
        // The typed cells become the trimmed name, which is also written into the score table at
        // scoreSlot, so scoreSlot must be a valid index here.
        super.game.settings.playerName = (new String(super.navigator.screens[26].cells[0])).trim();
        super.game.settings.names[super.game.scoreSlot] = super.game.settings.playerName;
        super.game.settings.save();
        super.navigator.showScreen(13, false);
        super.navigator.currentScreen.leftSoftKey = 5;
        super.navigator.currentScreen.rightSoftKey = 6;
        break;
      default:
        super.handleAction(keys, menuType);
      }
    }
  }

  final void leaveState(int oldState) {
    super.leaveState(oldState);
    // Loading must come before initLevel, which places sprites relative to the freshly loaded
    // player.
    if(oldState == 7) {
      super.game.loadLevel();
      this.initLevel();
    }
  }

  final void changeState(int newState) {
    super.changeState(newState);
    switch(newState) {
    case 7:
      super.game.soundQueue.clearQueue();
      this.powerupEffect.nextStepTime = 0L;
      // The first enemy group is due one second after play starts.
      super.game.deadline = super.game.frameTime + 1000L;
      // Both the shown score and stat 6 start from the saved run score, so the counter does not
      // roll up from zero.
      super.game.displayedScore = super.game.settings.arcadeStats[6] = super.game.settings.runScore;
      super.game.player.updateLayout();
      break;
    case 10:
      super.game.sprites.removeAllElements();
      super.game.selectDefaultSpore();
      super.game.settings.logEvent(5, (int)super.game.frameTime, -1);

      // ys[i] is computed before ids[i] is overwritten: heights 10 and ids 4 give ys 6, then ids
      // becomes 10.
      for(int i = 0; i < super.game.heights.length; ++i) {
        super.game.ys[i] = super.game.heights[i] - super.game.ids[i];
        super.game.xs[i] = 0;
        super.game.ids[i] = super.game.heights[i];
      }

      super.game.settings.level = super.game.currentLevel + 1;
      // Damage is stored as 17 minus health, so full health saves 0.
      super.game.settings.healthLost = 17 - super.game.player.health;
      super.game.settings.runScore = super.game.settings.arcadeStats[6];
      super.game.settings.save();
      super.game.bannerText = (new StringBuffer()).append(super.game.strings[12]).append(Integer.toString(super.game.currentLevel + 1)).append(super.game.strings[13]).toString();
      super.game.settings.commit();
    default:
      break;
    case 11:
      // onShow sets scoreSlot to 0 when the player dies; the slot then becomes insertScore's
      // result.
      if(super.game.scoreSlot == 0) {
        super.game.settings.logEvent(5, (int)super.game.frameTime, -1);
        super.game.settings.logEvent(0, super.game.currentLevel + 1, -1);
        super.game.scoreSlot = super.game.settings.insertScore(super.game.settings.arcadeStats[6], super.game.subState);
        super.game.settings.save();
        super.game.settings.commit();
      }
    }

  }

  final void initLevel() {
    // Coordinates are pixels inside a margin: x is 20 plus randomInt(176 - 40), y is 30 plus
    // randomInt(198 - 40).
    Actor2 food = new Actor2(super.game, 42, 20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40));
    super.game.sprites.addElement(food);

    int dx;
    int dy;
    int radius;
    // move the new sprite until it is clear of the player
    for(int minDist = (super.game.player.radius + food.radius << 1) * (super.game.player.radius + food.radius << 1); (dx = (food.position.x - super.game.player.position.x) >> 8) * dx + (dy = (food.position.y - super.game.player.position.y) >> 8) * dy < minDist; food.position = new Point(20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40))) {
      radius = super.game.player.radius + food.radius << 1;
      minDist = radius * radius;
    }

    if(super.game.slowMotionUntil < super.game.frameTime) {
      // Outside slow motion the next spawn deadline moves halfway toward now: deadline 3000 at
      // frame 2000 becomes 2500.
      super.game.deadline = super.game.deadline + super.game.frameTime >> 1;
    }

    boolean powerupPresent = false;

    // At most one kind 24 actor is wanted, so a new powerup is skipped if one exists.
    for(int i = 0; i < super.game.sprites.size(); ++i) {
      Actor2 actor = (Actor2)super.game.sprites.elementAt(i);
      if(actor.kind == 24) {
        powerupPresent = true;
      }
    }

    // From level 2 up; the bound currentLevel >> 1 grows with the level, lowering the chance
    // randomInt returns 0.
    if(super.game.currentLevel >= 2 && super.game.randomInt(super.game.currentLevel >> 1) == 0 && !powerupPresent) {
      int powerupType;
      // Seven outcomes pick types 43 to 49; outcome 6 falls to the default.
      switch(super.game.randomInt(7)) {
      case 0:
        powerupType = 43;
        break;
      case 1:
        powerupType = 44;
        break;
      case 2:
        powerupType = 45;
        break;
      case 3:
        powerupType = 46;
        break;
      case 4:
        powerupType = 47;
        break;
      case 5:
        powerupType = 48;
        break;
      default:
        powerupType = 49;
      }

      Actor2 powerup = new Actor2(super.game, powerupType, 20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40));
      // Type minus 43 gives sheet 0 to 6, the same sheets array paintHud indexes by heldPowerup.
      powerup.frames = super.game.sheets[powerupType - 43];
      powerup.bodySprite = this.powerupEffect;
      super.game.sprites.addElement(powerup);

      for(int minDist = (super.game.player.radius + powerup.radius << 1) * (super.game.player.radius + powerup.radius << 1); (dx = (powerup.position.x - super.game.player.position.x) >> 8) * dx + (dy = (powerup.position.y - super.game.player.position.y) >> 8) * dy < minDist; powerup.position = new Point(20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40))) {
        radius = super.game.player.radius + powerup.radius << 1;
        minDist = radius * radius;
      }
    }

    super.game.activeSprite = super.game.player;
    super.game.animating = false;
  }

  final void leaveMode(int nextMode) {
    this.powerupEffect = null;
    this.foodFrames = null;
  }

  final void handleKey(int pressedKeys, int heldKeys) {
    // Input is ignored entirely while an alert is up.
    if(!super.game.alert) {
      // A powerup fires on a press in 4128 only while one is held; -1 means none.
      if((pressedKeys & 4128) != 0 && super.game.heldPowerup != -1) {
        if(super.game.heldPowerup == 0) {
          super.soundQueue.queueSound(14, false);
          // The radius shrinks with level, for example 60 at level 10, and distances are compared
          // squared in pixels.
          int range = 70 - super.game.currentLevel;
          int count = super.game.sprites.size();

          // Index 0 is skipped, and actors with flag 8192 are left alone.
          for(int index = 1; index < count; ++index) {
            Actor2 actor = (Actor2)super.game.sprites.elementAt(index);
            if((actor.flags & 8192) == 0) {
              int dx = (super.game.player.position.x - actor.position.x) >> 8;
              int dy = (super.game.player.position.y - actor.position.y) >> 8;
              if(dx * dx + dy * dy < range * range) {
                actor.step = 1;
              }
            }
          }

          // ring of effects spreading out from the player
          int frame = 8;
          int angle = 192;
          int remaining = 16;

          do {
            // These are Graphics anchors: TOP 16, BOTTOM 32 and VCENTER 2 here, then RIGHT 8, LEFT
            // 4 or HCENTER 1, chosen by which half of the 256-unit circle the angle lies in.
            int verticalAnchor;
            if(angle > 0 && angle < 128) {
              verticalAnchor = 16;
            } else if(angle != 0 && angle != 128) {
              verticalAnchor = 32;
            } else {
              verticalAnchor = 2;
            }

            int drawAnchor;
            if(angle > 64 && angle < 192) {
              drawAnchor = verticalAnchor | 8;
            } else if(angle != 64 && angle != 192) {
              drawAnchor = verticalAnchor | 4;
            } else {
              drawAnchor = verticalAnchor | 1;
            }

            int cos = GameScreen2.cosOf(angle);
            int sin = GameScreen2.sinOf(angle);
            Effect effect = new Effect(super.game.secondaryFrame);
            effect.frameStep = 0;
            // The 16 effects take frames 8 to 15 and then 0 to 7.
            effect.frame = frame < 16 ? frame : frame - 16;
            effect.position = new Point(super.game.player.position.x - super.game.camera.x >> 8, super.game.player.position.y - super.game.camera.y >> 8);
            // Each effect slides from the player's screen position toward a point range pixels out
            // along the angle; the added 128 rounds to the nearest pixel before the shift.
            effect.position.slideTo(super.game.player.position.x - super.game.camera.x + range * cos + 128 >> 8, super.game.player.position.y - super.game.camera.y + range * sin + 128 >> 8, 5);
            effect.anchor = drawAnchor;
            this.pending.addElement(effect);
            // The mask wraps the angle: 240 + 16 becomes 0.
            angle = 0xFF & angle + 16;
            ++frame;
          } while(--remaining > 0);
        } else if(super.game.heldPowerup == 1) {
          super.soundQueue.queueSound(20, false);
          // initLevel reads this to keep the spawn deadline from being pulled forward.
          super.game.slowMotionUntil = super.game.frameTime + 7000L;
        } else if(super.game.heldPowerup == 2) {
          super.soundQueue.queueSound(22, false);
          super.game.bonusUntil = super.game.frameTime + 5000L;

          for(int angle = 0; angle < 256; angle += 16) {
            // Sixteen segments spaced 16 apart cover the full 256-unit circle.
            super.game.player.addLinkedSegment(0, 32768, angle, 1);
          }
        } else if(super.game.heldPowerup == 3) {
          super.soundQueue.queueSound(11, false);
          super.game.shrinkUntil = super.game.frameTime + 7000L;
          // Only when not already shrunk: phase keeps the old size while size is quartered, so 40
          // becomes 10.
          if(super.game.player.phase == 0) {
            super.game.player.phase = super.game.player.size;
            super.game.player.size = super.game.player.size >> 2;
            super.game.player.updateLayout();
            super.game.player.timers[11] = 1500L + super.game.frameTime;
            super.game.player.growDirection = -1;
          }
        } else if(super.game.heldPowerup == 4) {
          super.soundQueue.queueSound(19, false);
          super.game.bonusTime = super.game.frameTime + 3000L;
        } else if(super.game.heldPowerup == 5) {
          super.game.player.flags |= 65536;
        } else if(super.game.heldPowerup == 6) {
          Actor2 nearest = super.game.player;
          int range = 100;
          super.game.events.removeAllElements();

          // chain from sprite to sprite with a shrinking range
          while((nearest = super.game.findNearestSprite(nearest, range * range, 33)) != null) {
            super.game.events.addElement(nearest.position);
            nearest.applyStatus(1, 3000);
            nearest.step = 1;
            // Each hop shortens the reach by 5, so the chain stops after at most 20 sprites.
            range -= 5;
            if(range <= 0) {
              break;
            }
          }

          if(super.game.events.size() > 0) {
            // The player's position goes first, so the stored points trace a path out from the
            // player.
            super.game.events.insertElementAt(super.game.player.position, 0);
            super.game.clock = super.game.frameTime + 1000L;
            super.game.player.nextAction = super.game.frameTime + 10000L;
            super.soundQueue.queueSound(16, false);
          }

          super.game.buttonCancel.frame = 0;
          super.game.buttonCancel.setAnimation(0, super.game.buttonCancel.lastFrame);
        }

        // Clearing the slot after every branch makes each powerup single use.
        super.game.heldPowerup = -1;
      }

      // map the diagonal keys onto their two direction bits
      if((heldKeys & 256) != 0) {
        heldKeys |= 2570;
      } else if((heldKeys & 1024) != 0) {
        heldKeys |= 8722;
      } else if((heldKeys & 16384) != 0) {
        heldKeys |= 34828;
      } else if((heldKeys & 65536) != 0) {
        heldKeys |= 40980;
      }

      // Headings use the 256-unit circle in steps of 32; the first matching group wins, and no
      // direction bits leave targetHeading as it was.
      if((heldKeys & 514) != 0) {
        if((heldKeys & 8208) != 0) {
          super.game.player.targetHeading = 224;
        } else if((heldKeys & 2056) != 0) {
          super.game.player.targetHeading = 160;
        } else {
          super.game.player.targetHeading = 192;
        }
      } else if((heldKeys & 8208) != 0) {
        if((heldKeys & 32772) != 0) {
          super.game.player.targetHeading = 32;
        } else {
          super.game.player.targetHeading = 0;
        }
      } else if((heldKeys & 32772) != 0) {
        if((heldKeys & 2056) != 0) {
          super.game.player.targetHeading = 96;
        } else {
          super.game.player.targetHeading = 64;
        }
      } else if((heldKeys & 2056) != 0) {
        super.game.player.targetHeading = 128;
      }

      // Any direction bit sets full speed; otherwise a player still faster than 2 gets three extra
      // move calls.
      if((heldKeys & 126750) != 0) {
        super.game.player.speed = super.game.player.maxSpeed;
      } else if(super.game.player.speed > 2) {
        super.game.player.move();
        super.game.player.move();
        super.game.player.move();
      }

      // The heading snaps to the target at once rather than turning gradually.
      super.game.player.heading = super.game.player.targetHeading;
    }
  }

  final void setPalette(int[] colors) {
    this.loadImages(colors);
    // The cached sprite is cleared after reloading images with the new colors.
    super.sprite = null;
  }

  final void onShow() {
    if(super.game.player.health > 0) {
      if(super.game.deadline < super.game.frameTime) {
        if(this.spawnIndex >= spawnTable.length) {
          this.spawnIndex = 0;
        }

        long groupEnd;
        // Rows are read until one with flag -1: from row 2, rows 2 and 3 spawn together.
        do {
          int type = spawnTable[this.spawnIndex][0];
          Actor2 enemy = new Actor2(super.game, type, 0, 0);
          enemy.speed = enemy.maxSpeed;
          // Edge codes place the actor on the border, in pixels, facing inward: code 4 gives (0,
          // 99) with heading 0, code 14 gives (176, 198) with heading 160.
          switch(spawnTable[this.spawnIndex][1]) {
          case 0:
            enemy.position = new Point(22528 >> 8, 50688 >> 8);
            enemy.targetHeading = 192;
            enemy.heading = 192;
            break;
          case 1:
            enemy.position = new Point(11264 >> 8, 50688 >> 8);
            enemy.targetHeading = 192;
            enemy.heading = 192;
            break;
          case 2:
            enemy.position = new Point(0 >> 8, 50688 >> 8);
            enemy.targetHeading = 224;
            enemy.heading = 224;
            break;
          case 4:
            enemy.position = new Point(0 >> 8, 25344 >> 8);
            enemy.targetHeading = 0;
            enemy.heading = 0;
            break;
          case 6:
            enemy.position = new Point(0 >> 8, 0 >> 8);
            enemy.targetHeading = 32;
            enemy.heading = 32;
            break;
          case 7:
            enemy.position = new Point(11264 >> 8, 0 >> 8);
            enemy.targetHeading = 64;
            enemy.heading = 64;
            break;
          case 8:
            enemy.position = new Point(22528 >> 8, 0 >> 8);
            enemy.targetHeading = 64;
            enemy.heading = 64;
            break;
          case 9:
            enemy.position = new Point(33792 >> 8, 0 >> 8);
            enemy.targetHeading = 64;
            enemy.heading = 64;
            break;
          case 10:
            enemy.position = new Point(45056 >> 8, 0 >> 8);
            enemy.targetHeading = 96;
            enemy.heading = 96;
            break;
          case 12:
            enemy.position = new Point(45056 >> 8, 25344 >> 8);
            enemy.targetHeading = 128;
            enemy.heading = 128;
            break;
          case 14:
            enemy.position = new Point(45056 >> 8, 50688 >> 8);
            enemy.targetHeading = 160;
            enemy.heading = 160;
            break;
          case 15:
            enemy.position = new Point(33792 >> 8, 50688 >> 8);
            enemy.targetHeading = 192;
            enemy.heading = 192;
            break;
          default:
            break;
          }

          super.game.settings.logEvent(2, 1, type);
          super.game.sprites.addElement(enemy);
          groupEnd = spawnTable[this.spawnIndex][2];
          ++this.spawnIndex;
        } while(groupEnd == 0L);

        // When the count runs out, spawnIndex stays past the group, so the next group comes after
        // a 30 second pause.
        if(--this.spawnCountdown <= 0) {
          this.spawnCountdown = (super.game.currentLevel >> 2) + 1;
          super.game.deadline = super.game.frameTime + 30000L;
          return;
        }

        // step back to the first entry of the group just spawned
        while(--this.spawnIndex > 0 && spawnTable[this.spawnIndex - 1][2] != -1) {
        }

        super.game.deadline = super.game.frameTime + 1500L;
      }
    } else {
      // Zero health wipes the saved run, and scoreSlot 0 lets state 11 insert the final score.
      super.game.settings.level = 0;
      super.game.settings.healthLost = 0;
      super.game.settings.runScore = 0;
      super.game.scoreSlot = 0;
      super.game.settings.commit();
      if(super.game.settings.vibrationOn) {
        super.game.display.vibrate(300);
      }

      super.game.state = 11;
      super.game.sprites.removeAllElements();
    }

  }

  final void onHide() {
    // Set to -1 because isActive increments the cursor before comparing.
    super.game.cursor = -1;
    // isActive runs only when the first two tests pass; with one hint it moves the cursor to 0,
    // which is below 1, so the hint state 8 is chosen.
    if(super.game.currentLevel == 0 && !super.game.settings.hintsOff && !this.isActive()) {
      super.game.state = 8;
    } else {
      super.game.state = 5;
    }

    this.spawnCountdown = (super.game.currentLevel >> 2) + 1;
    this.scrollSpeed = 1 << 8;
  }

  final void reset() {
    if(super.game.displayedScore < super.game.settings.arcadeStats[6]) {
      super.game.displayedScore = super.game.settings.arcadeStats[6];
    }

    // Once the bonus deadline has passed the game returns to state 7; until then only the layers
    // in mask 518 are drawn.
    if(super.game.bonusDeadline < GameScreen2.clockNow) {
      super.game.state = 7;
    } else {
      super.game.renderLayers(super.game.graphics, 518);
    }

  }

  final void paintHud(Graphics g) {
    g.drawImage(super.leftCap, 0, 0, Graphics.TOP | Graphics.LEFT);
    // Progress is kills against 6 times ((level >> 1) + 1), capped at 100: level 3 needs 12, so 6
    // kills show 50.
    this.paintProgress(g, Math.min(super.game.killCount * 100 / (6 * ((super.game.currentLevel >> 1) + 1)), 100));
    int target = super.game.settings.arcadeStats[6];
    // The counter climbs 1, plus 10 if that does not pass the target, else plus 1: 100 toward 150
    // becomes 111; 145 becomes 147.
    if(super.game.displayedScore < target) {
      ++super.game.displayedScore;

      for(int step = 10; step >= 1; step /= 10) {
        if(super.game.displayedScore + step <= target) {
          super.game.displayedScore += step;
          break;
        }
      }
    }

    // Anchor 24 is TOP | RIGHT, right-aligning the score at x 174.
    super.game.textFont.drawText(g, Integer.toString(super.game.displayedScore), 174, super.fullIconImage.getHeight() + 4, 24);
    if(super.game.heldPowerup != -1) {
      // Anchor 20 is TOP | LEFT; the frame counter modulo frameCount animates the held powerup's
      // icon.
      super.game.sheets[super.game.heldPowerup].drawFrame(g, 2, 1, super.game.frame % super.game.sheets[super.game.heldPowerup].frameCount, 20);
    }

    int percent = super.game.player.health;
    // Eight fraction bits keep precision: health 10 of 17 gives 2560 / 17 = 150, times 100 is
    // 15000, shifted back to 58 percent.
    int width = (percent << 8) / super.game.player.maxHealth * 100;
    percent = width >> 8;
    width = percent * super.iconsWidth / 100;
    // The clip exposes only the rightmost width pixels, so the five full icons drawn below show as
    // a health bar shrinking from the left.
    g.setClip(176 - width - 3, 0, width, 220);

    for(int i = 0; i < 5; ++i) {
      g.drawImage(super.fullIconImage, 176 - (super.fullIconImage.getWidth() - 1) * i - 3, super.rightCap.getHeight() >> 1, Graphics.VCENTER | Graphics.RIGHT);
    }

  }

  final void paintForeground(Graphics g) {
    for(int i = 0; i < this.pending.size(); ++i) {
      Effect effect;
      // Effects whose position reports state 1 are removed, and i is stepped back so the next one
      // is not skipped.
      if((effect = (Effect)this.pending.elementAt(i)).position.state == 1) {
        this.pending.removeElementAt(i--);
      } else {
        effect.draw(g, effect.position.x >> 8, effect.position.y >> 8, effect.frame, 0, effect.anchor);
        effect.advance();
        effect.position.step();
      }
    }

  }

  final void paintOverlay(Graphics g) {
    // The cursor must already index a hint in hints[0], as isActive leaves it after returning
    // false.
    String text = super.game.strings[super.hints[0][super.game.cursor]];
    char[] lines = super.game.textFont.wrapText(text, super.game.textFont.lineWidth);
    // Anchor 3 is HCENTER | VCENTER, centring the wrapped text on (88, 110).
    super.game.textFont.drawChars(g, lines, 88, 110, 3);
  }

  final boolean isActive() {
    // Each call advances the cursor, so it also moves to the next hint.
    return ++super.game.cursor >= super.hints[0].length;
  }
}
