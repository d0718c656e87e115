import javax.microedition.lcdui.Graphics;

final class PlayScreen extends CommandHandler {

  private int spawnIndex;
  private int spawnCountdown;
  int scrollSpeed;
  private static int[][] spawnTable =  {
     { 38, 8, -1 }, { 38, 12, -1 }, { 38, 9, 0 }, { 38, 7, -1 }, { 38, 4, 0 }, { 38, 12, -1 }, 
     { 38, 8, 0 }, { 38, 4, 0 }, { 38, 12, 0 }, { 38, 0, -1 }, {40, 4, 0 }, {40, 12, -1 }, 
     { 38, 6, 0 }, { 38, 10, 0 }, { 38, 2, 0 }, { 38, 14, -1 }, { 38, 7, 0 }, { 38, 8, 0 }, 
     { 38, 9, -1 }, {39, 4, -1 }, { 38, 8, -1 }, {41, 6, -1 }, {41, 10, -1 }, {41, 2, -1 }, 
     {41, 14, -1 }, { 38, 0, -1 }, {39, 12, -1 }, { 38, 7, 0 }, { 38, 0, 0 }, { 38, 9, -1 }, 
     {41, 8, 0 }, {41, 4, 0 }, {41, 12, 0 }, {41, 0, -1 }, { 38, 1, 0 }, { 38, 0, 0 }, 
     { 38, 15, -1 } };
  private Effect turret;
  SpriteSheet hud;

  public PlayScreen(GameScreen2 g) {
    super(g);
    settings = 25;
    super.pointerX = 27;
    turret = new Effect(111, 70);
    turret.duration = 90;
    hud = new SpriteSheet(99, 4);
    spawnIndex = 0;
    spawnCountdown = (g.frame2 >> 2) + 1;
    super.navigator.screens[25] = new MenuScreen(super.game, (short)49, new short[]{134, 64, 68, 69, 70, 123, 124}, (short)5, (short)6, 4);
    super.navigator.screens[26] = new MenuScreen(super.game, (short)135, new short[]{137, 0}, (short)5, (short)4, 9);
    super.navigator.screens[26].setTitleIndex((short)136);
    super.cells[0] = new short[]{118};
  }

  final void handleAction(int code, int keyCode) {
    if((code & 131072) == 0 && (code & 4128) == 0) {
      if((code & 262144) == 0 && (code & 64) == 0) {
        super.handleAction(code, keyCode);
      } else {
        switch(keyCode) {
        case 13:
          if(super.navigator.currentScreen.rightSoftKey == 4) {
            super.navigator.goBack();
          } else if((code & 64) != 0) {
            super.game.setState(4);
          }
          break;
        case 25:
          if((code & 64) != 0) {
            super.screen.queueStop(25);
            if(super.game.width >= 0) {
              System.arraycopy(super.game.settings.playerName.toCharArray(), 0, super.navigator.screens[26].cells[0], 0, super.game.settings.playerName.length());
              super.navigator.showScreen(26, false);
            } else {
              super.navigator.showScreen(13, false);
              super.navigator.currentScreen.leftSoftKey = 5;
              super.navigator.currentScreen.rightSoftKey = 6;
            }
          }
          break;
        default:
          super.handleAction(code, keyCode);
        }
      }
    } else if(super.navigator.currentScreen.kind == 9 && (code & 4096) != 0) {
      super.navigator.currentScreen.handleKey(code);
    } else {
      switch(keyCode) {
      case 25:
        super.screen.queueStop(25);
        if(super.game.width >= 0) {
          System.arraycopy(super.game.settings.playerName.toCharArray(), 0, super.navigator.screens[26].cells[0], 0, super.game.settings.playerName.length());
          super.navigator.showScreen(26, false);
        } else {
          super.navigator.showScreen(13, false);
          super.navigator.currentScreen.leftSoftKey = 5;
          super.navigator.currentScreen.rightSoftKey = 6;
        }
        break;
      case 26:
        super.game.settings.playerName = (new String(super.navigator.screens[26].cells[0])).trim();
        super.game.settings.names[super.game.width] = super.game.settings.playerName;
        super.game.settings.save();
        super.navigator.showScreen(13, false);
        super.navigator.currentScreen.leftSoftKey = 5;
        super.navigator.currentScreen.rightSoftKey = 6;
        break;
      default:
        super.handleAction(code, keyCode);
      }
    }
  }

  final void handleEvent(int code) {
    super.handleEvent(code);
    if(code == 7) {
      super.game.loadLevel();
      this.initLevel();
    }
  }

  final void changeState(int code) {
    super.changeState(code);
    switch(code) {
    case 7:
      super.game.controller.clearQueue();
      this.turret.startTime = 0L;
      super.game.deadline = super.game.frameTime + 1000L;
      super.game.cameraRow = super.game.settings.targets[6] = super.game.settings.bestScore;
      super.game.player.updateLayout();
      break;
    case 10:
      super.game.sprites.removeAllElements();
      super.game.selectDefaultSpore();
      super.game.settings.logEvent(5, (int)super.game.frameTime, -1);

      for(int i = 0; i < super.game.heights.length; ++i) {
        super.game.ys[i] = super.game.heights[i] - super.game.ids[i];
        super.game.xs[i] = 0;
        super.game.ids[i] = super.game.heights[i];
      }

      super.game.settings.level = super.game.frame2 + 1;
      super.game.settings.timeLeft = 17 - super.game.player.health;
      super.game.settings.bestScore = super.game.settings.targets[6];
      super.game.settings.save();
      super.game.nameD = (new StringBuffer()).append(super.game.strings[12]).append(Integer.toString(super.game.frame2 + 1)).append(super.game.strings[13]).toString();
      super.game.settings.commit();
    default:
      break;
    case 11:
      if(super.game.width == 0) {
        super.game.settings.logEvent(5, (int)super.game.frameTime, -1);
        super.game.settings.logEvent(0, super.game.frame2 + 1, -1);
        super.game.width = super.game.settings.findSlot(super.game.settings.targets[6], super.game.subState);
        super.game.settings.save();
        super.game.settings.commit();
      }
    }

  }

  final void initLevel() {
    Actor2 other = new Actor2(super.game, 42, 20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40));
    super.game.sprites.addElement(other);

    int dx;
    int dy;
    int radius;
    // move the new sprite until it is clear of the player
    for(int minDist = (super.game.player.radius + other.radius << 1) * (super.game.player.radius + other.radius << 1); (dx = (other.position.x - super.game.player.position.x) >> 8) * dx + (dy = (other.position.y - super.game.player.position.y) >> 8) * dy < minDist; other.position = new Point(20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40))) {
      radius = super.game.player.radius + other.radius << 1;
      minDist = radius * radius;
    }

    if(super.game.elapsedD < super.game.frameTime) {
      super.game.deadline = super.game.deadline + super.game.frameTime >> 1;
    }

    boolean found = false;

    for(int prev = 0; prev < super.game.sprites.size(); ++prev) {
      Actor2 monster = (Actor2)super.game.sprites.elementAt(prev);
      if(monster.kind == 24) {
        found = true;
      }
    }

    if(super.game.frame2 >= 2 && super.game.randomInt(super.game.frame2 >> 1) == 0 && !found) {
      int kind;
      switch(super.game.randomInt(7)) {
      case 0:
        kind = 43;
        break;
      case 1:
        kind = 44;
        break;
      case 2:
        kind = 45;
        break;
      case 3:
        kind = 46;
        break;
      case 4:
        kind = 47;
        break;
      case 5:
        kind = 48;
        break;
      default:
        kind = 49;
      }

      Actor2 sentry = new Actor2(super.game, kind, 20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40));
      sentry.frames = super.game.sheets[kind - 43];
      sentry.bodySprite = this.turret;
      super.game.sprites.addElement(sentry);

      for(int minDist = (super.game.player.radius + sentry.radius << 1) * (super.game.player.radius + sentry.radius << 1); (dx = (sentry.position.x - super.game.player.position.x) >> 8) * dx + (dy = (sentry.position.y - super.game.player.position.y) >> 8) * dy < minDist; sentry.position = new Point(20 + super.game.randomInt((45056 >> 8) - 40), 30 + super.game.randomInt((50688 >> 8) - 40))) {
        radius = super.game.player.radius + sentry.radius << 1;
        minDist = radius * radius;
      }
    }

    super.game.activeSprite = super.game.player;
    super.game.animating = false;
  }

  final void onTimer(int i) {
    this.turret = null;
    this.hud = null;
  }

  final void handleKey(int tap, int key) {
    if(!super.game.alert) {
      if((tap & 4128) != 0 && super.game.countB != -1) {
        if(super.game.countB == 0) {
          super.screen.queueSound(14, false);
          int range = 70 - super.game.frame2;
          int count = super.game.sprites.size();

          for(int index = 1; index < count; ++index) {
            Actor2 s = (Actor2)super.game.sprites.elementAt(index);
            if((s.flags & 8192) == 0) {
              int dx = (super.game.player.position.x - s.position.x) >> 8;
              int dy = (super.game.player.position.y - s.position.y) >> 8;
              if(dx * dx + dy * dy < range * range) {
                s.step = 1;
              }
            }
          }

          // ring of effects spreading out from the player
          int frame = 8;
          int angle = 192;
          int remaining = 16;

          do {
            int anchor;
            if(angle > 0 && angle < 128) {
              anchor = 16;
            } else if(angle != 0 && angle != 128) {
              anchor = 32;
            } else {
              anchor = 2;
            }

            int mode;
            if(angle > 64 && angle < 192) {
              mode = anchor | 8;
            } else if(angle != 64 && angle != 192) {
              mode = anchor | 4;
            } else {
              mode = anchor | 1;
            }

            int cos = GameScreen2.cosOf(angle);
            int sin = GameScreen2.sinOf(angle);
            Effect ef = new Effect(super.game.secondaryFrame);
            ef.link = 0;
            ef.frame = frame < 16 ? frame : frame - 16;
            ef.position = new Point(super.game.player.position.x - super.game.camera.x >> 8, super.game.player.position.y - super.game.camera.y >> 8);
            ef.position.slideTo(super.game.player.position.x - super.game.camera.x + range * cos + 128 >> 8, super.game.player.position.y - super.game.camera.y + range * sin + 128 >> 8, 5);
            ef.anchor = mode;
            this.pending.addElement(ef);
            angle = 0xFF & angle + 16;
            ++frame;
          } while(--remaining > 0);
        } else if(super.game.countB == 1) {
          super.screen.queueSound(20, false);
          super.game.elapsedD = super.game.frameTime + 7000L;
        } else if(super.game.countB == 2) {
          super.screen.queueSound(22, false);
          super.game.bonusUntil = super.game.frameTime + 5000L;

          for(int angle = 0; angle < 256; angle += 16) {
            super.game.player.addLinkedSegment(0, 32768, angle, 1);
          }
        } else if(super.game.countB == 3) {
          super.screen.queueSound(11, false);
          super.game.elapsedF = super.game.frameTime + 7000L;
          if(super.game.player.phase == 0) {
            super.game.player.phase = super.game.player.size;
            super.game.player.size = super.game.player.size >> 2;
            super.game.player.updateLayout();
            super.game.player.timers[11] = 1500L + super.game.frameTime;
            super.game.player.bobDirection = -1;
          }
        } else if(super.game.countB == 4) {
          super.screen.queueSound(19, false);
          super.game.bonusTime = super.game.frameTime + 3000L;
        } else if(super.game.countB == 5) {
          super.game.player.flags |= 65536;
        } else if(super.game.countB == 6) {
          Actor2 nearest = super.game.player;
          int range = 100;
          super.game.events.removeAllElements();

          // chain from sprite to sprite with a shrinking range
          while((nearest = super.game.findNearestSprite(nearest, range * range, 33)) != null) {
            super.game.events.addElement(nearest.position);
            nearest.addSpawn(1, 3000);
            nearest.step = 1;
            range -= 5;
            if(range <= 0) {
              break;
            }
          }

          if(super.game.events.size() > 0) {
            super.game.events.insertElementAt(super.game.player.position, 0);
            super.game.clock = super.game.frameTime + 1000L;
            super.game.player.nextAction = super.game.frameTime + 10000L;
            super.screen.queueSound(16, false);
          }

          super.game.buttonCancel.frame = 0;
          super.game.buttonCancel.setAnimation(0, super.game.buttonCancel.lastFrame);
        }

        super.game.countB = -1;
      }

      // map the diagonal keys onto their two direction bits
      if((key & 256) != 0) {
        key |= 2570;
      } else if((key & 1024) != 0) {
        key |= 8722;
      } else if((key & 16384) != 0) {
        key |= 34828;
      } else if((key & 65536) != 0) {
        key |= 40980;
      }

      if((key & 514) != 0) {
        if((key & 8208) != 0) {
          super.game.player.targetHeading = 224;
        } else if((key & 2056) != 0) {
          super.game.player.targetHeading = 160;
        } else {
          super.game.player.targetHeading = 192;
        }
      } else if((key & 8208) != 0) {
        if((key & 32772) != 0) {
          super.game.player.targetHeading = 32;
        } else {
          super.game.player.targetHeading = 0;
        }
      } else if((key & 32772) != 0) {
        if((key & 2056) != 0) {
          super.game.player.targetHeading = 96;
        } else {
          super.game.player.targetHeading = 64;
        }
      } else if((key & 2056) != 0) {
        super.game.player.targetHeading = 128;
      }

      if((key & 126750) != 0) {
        super.game.player.speed = super.game.player.maxSpeed;
      } else if(super.game.player.speed > 2) {
        super.game.player.move();
        super.game.player.move();
        super.game.player.move();
      }

      super.game.player.heading = super.game.player.targetHeading;
    }
  }

  final void setPalette(int[] colors) {
    this.loadImages(colors);
    super.sprite = null;
  }

  final void onShow() {
    if(super.game.player.health > 0) {
      if(super.game.deadline < super.game.frameTime) {
        if(this.spawnIndex >= spawnTable.length) {
          this.spawnIndex = 0;
        }

        long groupEnd;
        do {
          int kind = spawnTable[this.spawnIndex][0];
          Actor2 other = new Actor2(super.game, kind, 0, 0);
          other.speed = other.maxSpeed;
          switch(spawnTable[this.spawnIndex][1]) {
          case 0:
            other.position = new Point(22528 >> 8, 50688 >> 8);
            other.targetHeading = 192;
            other.heading = 192;
            break;
          case 1:
            other.position = new Point(11264 >> 8, 50688 >> 8);
            other.targetHeading = 192;
            other.heading = 192;
            break;
          case 2:
            other.position = new Point(0 >> 8, 50688 >> 8);
            other.targetHeading = 224;
            other.heading = 224;
            break;
          case 4:
            other.position = new Point(0 >> 8, 25344 >> 8);
            other.targetHeading = 0;
            other.heading = 0;
            break;
          case 6:
            other.position = new Point(0 >> 8, 0 >> 8);
            other.targetHeading = 32;
            other.heading = 32;
            break;
          case 7:
            other.position = new Point(11264 >> 8, 0 >> 8);
            other.targetHeading = 64;
            other.heading = 64;
            break;
          case 8:
            other.position = new Point(22528 >> 8, 0 >> 8);
            other.targetHeading = 64;
            other.heading = 64;
            break;
          case 9:
            other.position = new Point(33792 >> 8, 0 >> 8);
            other.targetHeading = 64;
            other.heading = 64;
            break;
          case 10:
            other.position = new Point(45056 >> 8, 0 >> 8);
            other.targetHeading = 96;
            other.heading = 96;
            break;
          case 12:
            other.position = new Point(45056 >> 8, 25344 >> 8);
            other.targetHeading = 128;
            other.heading = 128;
            break;
          case 14:
            other.position = new Point(45056 >> 8, 50688 >> 8);
            other.targetHeading = 160;
            other.heading = 160;
            break;
          case 15:
            other.position = new Point(33792 >> 8, 50688 >> 8);
            other.targetHeading = 192;
            other.heading = 192;
            break;
          default:
            break;
          }

          super.game.settings.logEvent(2, 1, kind);
          super.game.sprites.addElement(other);
          groupEnd = spawnTable[this.spawnIndex][2];
          ++this.spawnIndex;
        } while(groupEnd == 0L);

        if(--this.spawnCountdown <= 0) {
          this.spawnCountdown = (super.game.frame2 >> 2) + 1;
          super.game.deadline = super.game.frameTime + 30000L;
          return;
        }

        // step back to the first entry of the group just spawned
        while(--this.spawnIndex > 0 && spawnTable[this.spawnIndex - 1][2] != -1) {
        }

        super.game.deadline = super.game.frameTime + 1500L;
      }
    } else {
      super.game.settings.level = 0;
      super.game.settings.timeLeft = 0;
      super.game.settings.bestScore = 0;
      super.game.width = 0;
      super.game.settings.commit();
      if(super.game.settings.vibrationOn) {
        super.game.display.vibrate(300);
      }

      super.game.state = 11;
      super.game.sprites.removeAllElements();
    }

  }

  final void onHide() {
    super.game.cursor = -1;
    if(super.game.frame2 == 0 && !super.game.settings.hintsEnabled && !this.isActive()) {
      super.game.state = 8;
    } else {
      super.game.state = 5;
    }

    this.spawnCountdown = (super.game.frame2 >> 2) + 1;
    this.scrollSpeed = 1 << 8;
  }

  final void reset() {
    if(super.game.cameraRow < super.game.settings.targets[6]) {
      super.game.cameraRow = super.game.settings.targets[6];
    }

    if(super.game.bonusDeadline < GameScreen2.clockNow) {
      super.game.state = 7;
    } else {
      super.game.renderLayers(super.game.graphics, 518);
    }

  }

  final void paintHud(Graphics g) {
    g.drawImage(super.leftCap, 0, 0, 20);
    this.paintProgress(g, Math.min(super.game.killCount * 100 / (6 * ((super.game.frame2 >> 1) + 1)), 100));
    int target = super.game.settings.targets[6];
    if(super.game.cameraRow < target) {
      ++super.game.cameraRow;

      for(int step = 10; step >= 1; step /= 10) {
        if(super.game.cameraRow + step <= target) {
          super.game.cameraRow += step;
          break;
        }
      }
    }

    super.game.context.drawText(g, Integer.toString(super.game.cameraRow), 174, super.tickImage.getHeight() + 4, 24);
    if(super.game.countB != -1) {
      super.game.sheets[super.game.countB].drawFrame(g, 2, 1, super.game.frame % super.game.sheets[super.game.countB].frameCount, 20);
    }

    int percent = super.game.player.health;
    int width = (percent << 8) / super.game.player.maxHealth * 100;
    percent = width >> 8;
    width = percent * super.stepWidth / 100;
    g.setClip(176 - width - 3, 0, width, 220);

    for(int i = 0; i < 5; ++i) {
      g.drawImage(super.tickImage, 176 - (super.tickImage.getWidth() - 1) * i - 3, super.rightCap.getHeight() >> 1, 10);
    }

  }

  final void paintForeground(Graphics g) {
    for(int i = 0; i < this.pending.size(); ++i) {
      Effect effect;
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
    String text = super.game.strings[super.cells[0][super.game.cursor]];
    char[] lines = super.game.context.wrapText(text, super.game.context.lineWidth);
    super.game.context.drawChars(g, lines, 88, 110, 3);
  }

  final boolean isActive() {
    return ++super.game.cursor >= super.cells[0].length;
  }
}
