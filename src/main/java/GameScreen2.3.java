import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends GameScreen implements Tickable, Runnable {
   private static int[] sinTable;
   Spore midlet;
   Display display;
   private Image backBuffer;
   private boolean paused;
   Settings settings;
   private String levelName;
   private InputStream resourceStream;
   EditorMenu editor;
   String[] strings = new String[290];
   String caption;
   Vector sprites;
   private Vector pending;
   // Entries are Object[] { Integer kind, String text, Point motion, BitmapFont font }
   Vector floatingTexts;
   Vector events;
   private Random random;
   BitmapFont titleFont;
   BitmapFont buttonA;
   BitmapFont buttonC;
   BitmapFont textFont;
   BitmapFont bannerFont;
   BitmapFont buttonH;
   SceneManager scenes;
   boolean loadingDone;
   boolean animating;
   boolean waiting;
   long flashTime;
   int flashLevel;
   boolean active;
   boolean ready;
   Overlay overlay;
   SoundPlayer sound;
   int state;
   int frame;
   int animFrame;
   int subState;
   int level;
   int flags;
   int count;
   int offsetX;
   int textPage;
   int drawFlags;
   int x;
   int y;
   private int directions;
   Frame[] arrowIcons = new Frame[3];
   Frame[] iconsLeft = new Frame[3];
   Frame[] startButtonFrames = new Frame[3];
   Image logoImage;
   Image bgImage;
   private Image[] tileImages = new Image[197];
   Image iconImage;
   Image heartImage;
   private Image flashImage;
   Image topBarImage;
   Image bottomBarImage;
   Image pageImage;
   Image hudBar;
   Image hudFrame;
   Image cursorImage;
   boolean isBoss;
   boolean isWon;
   Frame iconFrames;
   Effect bulletSprite;
   Effect buttonBack;
   private Effect startButton;
   private Effect optionButton;
   private Effect exitButton;
   Effect buttonHelp;
   private Effect buttonMenu;
   private short leftIndicator;
   private short rightIndicator;
   static long frameTime;
   long now;
   Point camera;
   Point slideAnim;
   Actor2 player;
   Actor2 activeSprite;
   private int loadProgress;
   private int minLoad;
   private int delay;
   private int loadX;
   private Point topBarMotion;
   private Point bottomBarMotion;
   Point flashFade;
   boolean topBarVisible;
   private boolean bottomBarVisible;
   // Each entry: { image index, x, y, width, height }
   private int[][] parallaxTiles;
   short[] pageTextIds;
   int parallaxHeight;
   int parallaxWidth;
   private int backdropIndex = -1;
   String bannerText;
   int[][] palette;
   boolean cheated;
   private int cheatStage;
   private int scrollLine;
   private int scrollPages;
   private boolean scrollMeasured;

   // Draws every layer whose bit is set in the given mask.
   final void renderLayers(Graphics graphics, int layers) {
      System.currentTimeMillis();
      graphics.setClip(0, 0, 176, 220);
      if ((layers & 2) != 0) {
         paintBackground(graphics);
      } else if ((layers & 0x200000) != 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 220);
      } else if ((layers & 0x100000) != 0) {
         graphics.setClip(0, 0, 176, 220);
         graphics.drawImage(editor.backgroundImage, 0, 0, 20);
      }

      if ((layers & 0x2000) != 0) {
         paintBackground(graphics);
         int left = slideAnim.x >> 8;
         int top = slideAnim.y >> 8;
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         graphics.fillRect(0, 110 - (titleFont.glyphHeight + 20 >> 1), 176, titleFont.glyphHeight + 20);
         int width = bannerFont.stringWidth(strings[42]);
         bannerFont.drawString(graphics, strings[42], left + (176 - width >> 1), top, 6);
      } else if ((layers & 0x8000) != 0) {
         graphics.drawImage(pageImage, 0, 0, 20);
         char[] text = textFont.wrap(strings[pageTextIds[textPage]], textFont.wrapWidth);
         int available = 216 - titleFont.lineHeight;
         int visibleLines = available / textFont.lineHeight;
         int visibleHeight = visibleLines * textFont.lineHeight;
         int centerY = 110 - (4 + textFont.lineHeight >> 1);
         if (!scrollMeasured) {
            int textHeight = textFont.textHeight(text);
            if (centerY + (textHeight >> 1) > 216 - titleFont.lineHeight) {
               scrollPages = textHeight / textFont.lineHeight - visibleLines + 1;
            } else {
               scrollPages = 1;
            }
            scrollMeasured = true;
         }
         if (scrollPages > 1) {
            graphics.setClip(0, 4, 176, visibleHeight);
            textFont.drawChars(graphics, text, 84, 4 - scrollLine * textFont.lineHeight, 17);
            int barHeight = visibleHeight - 8;
            graphics.setColor(16777215);
            graphics.drawRect(168, 8, 4, barHeight);
            graphics.fillRect(168, 8 + scrollLine * (barHeight / scrollPages), 4, barHeight / scrollPages);
            graphics.setClip(0, 0, 176, 220);
         } else {
            textFont.drawChars(graphics, text, 88, centerY, 3);
         }
         paintSoftkeys(graphics);
      }

      if ((layers & 0x10) != 0) {
         paintWorld(graphics);
         activeSprite.update(camera);
         if (state == 8 && subState == 0 && activeSprite.kind != 0) {
            int dx = (activeSprite.position.x - camera.x) >> 8;
            int dy = (activeSprite.position.y - camera.y) >> 8;
            int size = activeSprite.radius << 1;
            if (size < 9) {
               size = 9;
            } else if (size > 77) {
               size = 77;
            }
            paintPointer(graphics, buttonMenu, size, dx, dy);
         }
      }

      if ((layers & 0x40) != 0) {
         EditorMenu menu = editor;
         if (menu.shownPage != menu.page) {
            menu.layoutPage();
            menu.shownPage = menu.page;
         }
         menu.panelMotion.update();
         menu.infoMotion.update();
         menu.sideMotion.update();
         int left = menu.panelMotion.x >> 8;
         int top = menu.panelMotion.y >> 8;
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(2507088);
         graphics.fillRoundRect(6, top - 3, 146, 92, 6, 6);
         graphics.setColor(5416912);
         graphics.fillRoundRect(8, top - 1, 142, 88, 6, 6);
         graphics.setColor(3761525);
         graphics.fillRoundRect(9, top, 140, 86, 6, 6);
         if (menu.page > 0) {
            menu.pageTabs.paint(graphics, 176, 0, menu.page - 1 >> 1, 24);
         }
         for (int tab = 0; tab < 3; tab++) {
            if (tab != menu.selected && menu.page != 5) {
               menu.sideTabs.paint(graphics, 154, 154 - menu.sideTabs.height + tab * menu.sideTabs.height, tab, 10);
            } else {
               menu.sideTabs.paint(graphics, 154, 154 - menu.sideTabs.height + tab * menu.sideTabs.height, tab + 3, 10);
            }
         }
         switch (menu.page) {
            case 1: {
               int part = 0;
               for (int column = 0; column < 4; column++) {
                  for (int row = 0; row < menu.rowOffsets.length; row++) {
                     if (row == 0) {
                        menu.columnHeaders.paint(graphics, left + menu.columnOffsets[column], top + menu.rowOffsets[row], column, 0, 6);
                     } else {
                        int status = menu.partStatus(part);
                        if (status == 0) {
                           menu.lockedParts.paint(graphics, left + menu.columnOffsets[column], top + menu.rowOffsets[row], part, 0, 6);
                        } else if (status == 2) {
                           menu.ownedParts.paint(graphics, left + menu.columnOffsets[column], top + menu.rowOffsets[row], part, 0, 6);
                        } else {
                           menu.availableParts.paint(graphics, left + menu.columnOffsets[column], top + menu.rowOffsets[row], part, 0, 6);
                        }
                        part++;
                     }
                  }
               }
               graphics.setColor(7051941);
               int gap = menu.columnOffsets[1] - (menu.columnOffsets[0] + menu.availableParts.width) >> 1;
               for (int column = 1; column < 4; column++) {
                  graphics.drawLine(left + (menu.columnOffsets[column] - gap), top + menu.gridTop, left + (menu.columnOffsets[column] - gap),
                        top + menu.rowOffsets[menu.rowOffsets.length - 1]);
               }
               menu.screen.paintPointer(graphics, menu.cursor, menu.ownedParts.height >> 1, menu.columnOffsets[menu.cursorColumn] + (menu.ownedParts.width >> 1),
                     menu.rowOffsets[menu.cursorRow + 1] - (Math.abs(menu.panelMotion.targetY - menu.panelMotion.y) >> 8));
               break;
            }
            case 2: {
               int textTop = top + 6;
               menu.screen.titleFont.drawString(graphics, menu.screen.strings[81], 79, textTop, 17);
               menu.paintScrollText(graphics, menu.screen.strings[87], textTop, 80 - menu.screen.titleFont.lineHeight, 126, menu.panelMotion);
               graphics.setClip(0, 0, 176, 220);
               graphics.drawImage(menu.hintImage, 58, 220 - menu.screen.bottomBarImage.getHeight(), 3);
               int nodeX = menu.diagram.nodes[menu.selected].screenX;
               int nodeY = menu.diagram.nodes[menu.selected].screenY;
               menu.cursor.paint(graphics, nodeX - 35, nodeY, 12, 0, 3);
               menu.cursor.paint(graphics, nodeX + 35, nodeY, 4, 0, 3);
               int arrowX = 154 - menu.sideTabs.width;
               int arrowY = 154 - menu.sideTabs.height + menu.selected * menu.sideTabs.height;
               int matches = 0;
               for (int bit = 0; bit < 3; bit++) {
                  // Up/down arrows only when more than one slot is allowed
                  if ((menu.partData[menu.partIndex][3] & 1 << bit) != 0 && ++matches > 1) {
                     menu.cursor.paint(graphics, arrowX, arrowY - 10, 8, 0, 10);
                     menu.cursor.paint(graphics, arrowX, arrowY + 10, 0, 0, 10);
                     break;
                  }
               }
               break;
            }
            case 3: {
               menu.screen.titleFont.drawString(graphics, menu.screen.strings[82], 79, top + 6, 1);
               int barOffset = (176 - menu.barImage.getWidth()) * 9 / 20;
               int barX = left + barOffset;
               for (int stat = 0; stat < 3; stat++) {
                  int barY = top + menu.rowOffsets[stat + 1];
                  menu.statIcons.paint(graphics, barX, barY, stat, 10);
                  graphics.setColor(11052288);
                  graphics.drawRect(barX + 3, barY - 3, 5 * menu.statLevels[stat], 6);
                  graphics.setColor(16382977);
                  graphics.fillRect(barX + 3 + 1, barY - 3 + 1, 5 * menu.statLevels[stat] - 1, 5);
                  graphics.drawImage(menu.barImage, left + barOffset, top + menu.rowOffsets[stat + 1], 6);
               }
               int pointerX = barX + (menu.statLevels[menu.selected] * 5 - 2);
               int pointerY = top + menu.rowOffsets[menu.selected + 1];
               menu.screen.paintPointer(graphics, menu.cursor, 5, pointerX, pointerY - (Math.abs(menu.panelMotion.targetY - menu.panelMotion.y) >> 8));
               int nodeX = menu.diagram.nodes[menu.selected].screenX;
               int nodeY = menu.diagram.nodes[menu.selected].screenY;
               menu.cursor.paint(graphics, nodeX - 35, nodeY, 12, 0, 3);
               menu.cursor.paint(graphics, nodeX + 35, nodeY, 4, 0, 3);
               int arrowX = 154 - menu.sideTabs.width;
               int arrowY = 154 - menu.sideTabs.height + menu.selected * menu.sideTabs.height;
               menu.cursor.paint(graphics, arrowX, arrowY - 10, 8, 0, 10);
               menu.cursor.paint(graphics, arrowX, arrowY + 10, 0, 0, 10);
               break;
            }
            case 4: {
               int textTop = top + 6;
               menu.screen.titleFont.drawString(graphics, menu.screen.strings[83], 79, textTop, 1);
               int textId = menu.confirming ? 85 : 86;
               menu.paintScrollText(graphics, menu.screen.strings[textId], textTop, 80 - menu.screen.titleFont.lineHeight, 126, menu.panelMotion);
               graphics.setClip(0, 0, 176, 220);
               if (menu.confirming) {
                  int bounce = 10 + menu.screen.animFrame % 4;
                  int arrowX = menu.diagram.nodes[menu.selected].screenX + 35;
                  int arrowY = menu.diagram.nodes[menu.selected].screenY;
                  menu.cursor.paint(graphics, arrowX, arrowY - bounce, 8, 0, 3);
                  menu.cursor.paint(graphics, arrowX, arrowY + bounce, 0, 0, 3);
                  break;
               }
               int nodeX = menu.diagram.nodes[menu.selected].screenX;
               int nodeY = menu.diagram.nodes[menu.selected].screenY;
               menu.cursor.paint(graphics, nodeX - 35, nodeY, 12, 0, 3);
               menu.cursor.paint(graphics, nodeX + 35, nodeY, 4, 0, 3);
               int arrowX = 154 - menu.sideTabs.width;
               int arrowY = 154 - menu.sideTabs.height + menu.selected * menu.sideTabs.height;
               menu.cursor.paint(graphics, arrowX, arrowY - 10, 8, 0, 10);
               menu.cursor.paint(graphics, arrowX, arrowY + 10, 0, 0, 10);
               break;
            }
            case 5: {
               menu.screen.titleFont.drawString(graphics, menu.screen.strings[84], 79, top + 6, 17);
               int barOffset = (176 - menu.barImage.getWidth()) * 9 / 20;
               graphics.drawImage(menu.swatchImage, left + barOffset + 3, top + menu.rowOffsets[1], 6);
               for (int shade = 0; shade < 10; shade++) {
                  graphics.setColor(menu.screen.palette[shade][24]);
                  graphics.drawRect(left + barOffset + shade * 10 + 3, top + menu.rowOffsets[2] - 3, 10, 6);
                  graphics.setColor(menu.screen.palette[shade][30]);
                  graphics.fillRect(left + barOffset + shade * 10 + 3 + 1, top + menu.rowOffsets[2] - 3 + 1, 8, 5);
               }
               for (int shade = 0; shade < 10; shade++) {
                  graphics.setColor(menu.screen.palette[shade][24]);
                  graphics.drawRect(left + barOffset + shade * 10 + 3, top + menu.rowOffsets[3] - 3, 10, 6);
                  graphics.setColor(menu.screen.palette[shade][31]);
                  graphics.fillRect(left + barOffset + shade * 10 + 3 + 1, top + menu.rowOffsets[3] - 3 + 1, 8, 5);
               }
               for (int stat = 0; stat < 3; stat++) {
                  menu.statIcons.paint(graphics, left + barOffset, top + menu.rowOffsets[stat + 1], stat + 3, 10);
                  graphics.drawImage(menu.barImage, left + barOffset, top + menu.rowOffsets[stat + 1], 6);
               }
               int barX = left + barOffset;
               int barTop = top;
               graphics.drawImage(menu.markerImage, barX + 10 * menu.patternChoice, barTop + menu.rowOffsets[1], 6);
               graphics.drawImage(menu.markerImage, barX + 10 * menu.baseColor, barTop + menu.rowOffsets[2], 6);
               graphics.drawImage(menu.markerImage, barX + 10 * menu.accentColor, barTop + menu.rowOffsets[3], 6);
               int pointerX = barX + (10 * menu.paletteColumn + 7);
               int pointerY = barTop + menu.rowOffsets[menu.paletteRow + 1];
               menu.screen.paintPointer(graphics, menu.cursor, 5, pointerX, pointerY);
               break;
            }
            default:
               break;
         }
         menu.diagram.update(menu.screen.camera);
      }

      if ((layers & 0x20000) != 0) {
         this.overlay.paintPopup(graphics);
      }

      if ((layers & 4) != 0) {
         if (state == 5) {
            if (flashLevel > 0) {
               if (now - flashTime > 100L) {
                  flashLevel = Math.max(flashLevel - 14, 0);
                  flashTime = now;
               }
               if (flashLevel < 64) {
                  player.tint = 0;
               } else {
                  player.tint = 5;
               }
            }
            if (player.hit) {
               graphics.setColor(16711680);
               graphics.fillRect(0, 0, 176, 220);
               if (player.timers[2] < now) {
                  sound.play(8, false);
               }
               if (settings.vibration) {
                  display.vibrate(150);
               }
               player.hit = false;
            }
         }
         if (backdropIndex != -1) {
            // Tile the backdrop image across the screen with 1.5x parallax
            Image tile = tileImages[backdropIndex];
            int width = tile.getWidth();
            int height = tile.getHeight();
            int startX = (camera.x * 3 >> 1) >> 8;
            int startY = (camera.y * 3 >> 1) >> 8;
            int tileY = -startY % height;
            if (tileY > 0) {
               tileY -= height;
            }
            do {
               int tileX = -startX % width;
               if (tileX > 0) {
                  tileX -= width;
               }
               do {
                  graphics.drawImage(tile, tileX, tileY, 20);
               } while ((tileX += width) < 176);
            } while ((tileY += height) < 220);
         }
         int parallaxX = (camera.x * 3 >> 1) >> 8;
         int parallaxY = (camera.y * 3 >> 1) >> 8;
         int wrapWidth = parallaxWidth * 3 >> 1;
         int wrapHeight = parallaxHeight * 3 >> 1;
         while (parallaxX < 0) {
            parallaxX += wrapWidth;
         }
         while (parallaxY < 0) {
            parallaxY += wrapHeight;
         }
         int shiftX = parallaxX % wrapWidth;
         int shiftY = parallaxY % wrapHeight;
         for (int index = 0; index < parallaxTiles.length; index++) {
            int[] tile = parallaxTiles[index];
            int drawX = wrap((tile[1] * 3 >> 1) - shiftX + 88, wrapWidth);
            int drawY = wrap((tile[2] * 3 >> 1) - shiftY + 110, wrapHeight);
            if (drawX > -tile[3] && drawX < 176 && drawY > -tile[4] && drawY < 220) {
               graphics.drawImage(tileImages[tile[0]], drawX, drawY, 20);
            }
         }
      } else if ((layers & 0x40000) != 0) {
         EditorMenu menu = editor;
         int top = menu.infoMotion.y >> 8;
         graphics.setColor(2507088);
         graphics.fillRoundRect(8, top - 3, 160, 133, 6, 6);
         graphics.setColor(5416912);
         graphics.fillRoundRect(10, top - 1, 156, 131, 6, 6);
         graphics.setColor(3761525);
         graphics.fillRoundRect(11, top, 154, 130, 6, 6);
         if (menu.page == 1) {
            int textTop = top + 3;
            menu.screen.textFont.drawString(graphics, menu.screen.strings[18 + menu.partIndex], 14, textTop, 4);
            menu.paintScrollText(graphics, format(menu.screen.strings[30 + menu.partIndex], menu.screen.strings[122]), textTop,
                  220 - ((menu.infoMotion.targetY >> 8) + 3 + menu.screen.textFont.lineHeight + (menu.screen.bottomBarImage.getHeight() * 3 >> 2)), 148,
                  menu.infoMotion);
            graphics.setClip(0, 0, 176, 220);
         } else if (menu.page == 3 || menu.page == 4) {
            graphics.setColor(16777215);
            graphics.drawLine(menu.diagram.nodes[0].screenX, menu.diagram.nodes[0].screenY, menu.diagram.nodes[2].screenX, menu.diagram.nodes[2].screenY);
            for (int node = 0; node < 3; node++) {
               if (menu.confirming && node == menu.selected) {
                  graphics.setColor(16725525);
               } else if (node == menu.selected) {
                  graphics.setColor(1320191);
               } else {
                  graphics.setColor(16777215);
               }
               fillCircle(graphics, menu.diagram.nodes[node].screenX, menu.diagram.nodes[node].screenY, 3 + menu.statLevels[node] >> 1);
            }
         }
         int sideTop = (menu.sideMotion.y >> 8) + 20;
         int sideLeft = (menu.sideMotion.x >> 8) + 24;
         graphics.drawImage(menu.tabImage, 149, (menu.sideMotion.y >> 8) + 20 + 3 + menu.portraitImage.getHeight(), 20);
         graphics.setColor(2507088);
         graphics.fillRoundRect(sideLeft - 3, sideTop - 3, 155, 186, 6, 6);
         graphics.setColor(5416912);
         graphics.fillRoundRect(sideLeft - 1, sideTop - 1, 153, 182, 6, 6);
         graphics.setColor(3761525);
         graphics.fillRoundRect(sideLeft, sideTop, 152, 180, 6, 6);
         graphics.drawImage(menu.portraitImage, menu.sideMotion.x >> 8, (menu.sideMotion.y >> 8) + 20 + 3, 20);
         if (menu.showMessage || menu.sideMotion.remaining > 0) {
            if (110 + (menu.screen.textFont.textHeight(menu.message.toCharArray()) >> 1) > 220 - menu.screen.bottomBarImage.getHeight()) {
               menu.parent.textBox.offsetX = menu.sideMotion.x >> 8;
               menu.parent.textBox.paint(graphics);
            } else {
               menu.screen.textFont.drawChars(graphics, menu.message.toCharArray(), (menu.sideMotion.x >> 8) + 88 + 12,
                     (menu.sideMotion.y >> 8) + 20 + 90, 3);
            }
         }
      }

      if ((layers & 0x10000) != 0) {
         for (int index = 0; index < floatingTexts.size(); index++) {
            Object[] entry = (Object[]) floatingTexts.elementAt(index);
            int kind = ((Integer) entry[0]).intValue();
            String text = (String) entry[1];
            Point motion = (Point) entry[2];
            BitmapFont font = (BitmapFont) entry[3];
            if (motion.state == 1) {
               floatingTexts.removeElementAt(index--);
            } else {
               int anchor;
               if (kind == 0) {
                  if (index == floatingTexts.size() - 1) {
                     String suffix = "";
                     if (Integer.parseInt(text) >= 15) {
                        suffix = "!!";
                     }
                     text = new StringBuffer().append(text).append(strings[43]).append(suffix).toString();
                  }
                  text = new StringBuffer().append("+").append(text).toString();
                  anchor = 36;
               } else {
                  anchor = 3;
               }
               font.drawString(graphics, text, (motion.x - camera.x) >> 8, (motion.y - camera.y) >> 8, anchor);
               motion.step();
            }
         }
      }

      if (flashFade.x > 0) {
         graphics.drawImage(flashImage, 0, 0, 20);
      }

      if ((layers & 0x4000) != 0) {
         paintWorld(graphics);
      }

      if ((layers & 0x100) != 0) {
         this.overlay.paintLayer(graphics);
      }

      if ((layers & 0x400) != 0) {
         scenes.current.paint(graphics);
      } else if ((layers & 8) != 0) {
         this.overlay.paintMain(graphics);
      } else if ((layers & 0x200) != 0) {
         int left = slideAnim.x >> 8;
         int top = slideAnim.y >> 8;
         char[] text = bannerFont.wrap(bannerText, 164);
         int textHeight = bannerFont.textHeight(text);
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         graphics.fillRect(0, 110 - ((textHeight >> 1) + 6), 176, textHeight + 6 + 3);
         bannerFont.drawChars(graphics, text, left + 88, top, 3);
      } else if ((layers & 0x20) != 0) {
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         if (state == 2 && logoImage != null) {
            graphics.drawImage(logoImage, 88, 110, 3);
         } else if (state == 3 && bgImage != null) {
            graphics.drawImage(bgImage, 88, 4, 17);
            paintSoftkeys(graphics);
         }
      }

      if ((layers & 0x800) != 0) {
         if (loadProgress < minLoad + delay) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            int headX = loadX;
            int upperX = 7 * cos(24) >> 8;
            int lowerX = 7 * cos(-24) >> 8;
            int upperY = 7 * sin(24) >> 8;
            int lowerY = 7 * sin(-24) >> 8;
            exitButton.paint(graphics, headX, 110, exitButton.frame, 0, 3);
            bulletSprite.paint(graphics, headX + upperX, 110 + upperY, 1, 0, 3);
            buttonBack.paint(graphics, headX + upperX, 110 + upperY, 1, 0, 3);
            bulletSprite.paint(graphics, headX + lowerX, 110 + lowerY, 1, 0, 3);
            buttonBack.paint(graphics, headX + lowerX, 110 + lowerY, 1, 0, 3);
            int centerX = cos(0) >> 8;
            int centerY = sin(0) >> 8;
            int middleX = headX - optionButton.width;
            optionButton.paint(graphics, middleX, 110, optionButton.frame, 0, 3);
            bulletSprite.paint(graphics, middleX + centerX, 110 + centerY, 4, 0, 3);
            buttonBack.paint(graphics, middleX + centerX, 110 + centerY, 13, 0, 3);
            int tailX = middleX - (startButton.width >> 1);
            startButton.paint(graphics, tailX, 110, startButton.frame, 0, 3);
            bulletSprite.paint(graphics, tailX + centerX, 110 + centerY, 5, 0, 3);
            buttonBack.paint(graphics, tailX + centerX, 110 + centerY, 13, 0, 3);
            if (strings[1] != null && settings.profile != null) {
               titleFont.drawString(graphics, strings[1], 88, 216, 33);
            }
            long time = System.currentTimeMillis();
            startButton.animate(time);
            optionButton.animate(time);
         }
      }

      if ((layers & 0x80) != 0) {
         graphics.setClip(0, 0, 176, 220);
         if (topBarVisible) {
            if (topBarMotion.targetY >> 8 != 0) {
               topBarMotion.moveTo(0, 0, 3);
            }
         } else {
            if (topBarMotion.targetY >> 8 != -topBarImage.getHeight()) {
               topBarMotion.moveTo(0, -topBarImage.getHeight(), 3);
            }
         }
         if (bottomBarVisible) {
            if (bottomBarMotion.targetY >> 8 != 220) {
               bottomBarMotion.moveTo(0, 220, 3);
            }
         } else {
            if (bottomBarMotion.targetY >> 8 != 220 + bottomBarImage.getHeight()) {
               bottomBarMotion.moveTo(0, 220 + bottomBarImage.getHeight(), 3);
            }
         }
         flashFade.tick(frameTime);
         topBarMotion.update();
         bottomBarMotion.update();
         if (scenes.current.titleId != 0) {
            topBarVisible = true;
         } else {
            topBarVisible = false;
         }
         int barTop = topBarMotion.y >> 8;
         if ((state != 4 || scenes.current.mode != 6) && barTop > -topBarImage.getHeight() && state != 7 && state != 6) {
            graphics.drawImage(topBarImage, 0, barTop, 20);
            if (isWon) {
               titleFont.drawString(graphics, strings[139], 88, 4 + barTop, 1);
            } else {
               titleFont.drawString(graphics, strings[scenes.current.titleId], 88, 4 + barTop, 1);
            }
         }
         // Indicator value 6 means no icon
         if (leftIndicator == 6 && rightIndicator == 6) {
            bottomBarVisible = false;
         } else {
            bottomBarVisible = true;
            if (state != 5 && state != 7 && state != 10 && state != 11) {
               graphics.drawImage(bottomBarImage, 0, bottomBarMotion.y >> 8, 36);
            }
            if (isWon) {
               buttonHelp.paint(graphics, 172, (bottomBarMotion.y >> 8) - 2, 2, 0, 40);
            } else {
               if (leftIndicator > 6) {
                  GameOverlay gameOverlay = (GameOverlay) overlay;
                  if (player.boostUntil < now) {
                     gameOverlay.levelIcons.paint(graphics, 4, (bottomBarMotion.y >> 8) - 2, (leftIndicator - 6) * 3 - 1, 0, 36);
                  } else {
                     gameOverlay.boostedIcons.paint(graphics, 4, (bottomBarMotion.y >> 8) - 2, (leftIndicator - 6) * 3 - 1, 0, 36);
                  }
               } else if (leftIndicator != 6) {
                  buttonHelp.paint(graphics, 4, (bottomBarMotion.y >> 8) - 2, leftIndicator, 0, 36);
               }
               if (rightIndicator != 6) {
                  buttonHelp.paint(graphics, 172, (bottomBarMotion.y >> 8) - 2, rightIndicator, 0, 40);
               }
            }
         }
      }

      if ((layers & 0x1000) != 0) {
         System.out.println("Drawing the tutorial text");
         graphics.drawImage(topBarImage, 0, 0, 20);
         titleFont.drawString(graphics, strings[116], 88, 4, 1);
         this.overlay.paintTutorial(graphics);
      }

      if ((layers & 0x80000) != 0) {
         titleFont.drawString(graphics, strings[139], 88, 110, 33);
      }

      if (cheatStage == 6 && cheated && subState == 0) {
         graphics.setClip(0, 0, 176, 220);
         textFont.drawString(graphics, "CHEATER!", 0, 220, 36);
      }

      if (state == 5 || animating) {
         frame++;
      }

      directions = 0;
   }
}
