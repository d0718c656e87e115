import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen implements Tickable {
    GameScreen2 gameState;
    SoundQueue soundQueue;
    int menuType;
    int kind;
    int mode;
    int focusIndex;
    int selectedIndex;
    private int editRow;
    int total;
    int scroll;
    private int editCol;
    private int padRow;
    private int lastKey;
    private int charIndex;
    int cellCol;
    int page;
    int pageBase;
    int totalEntries;
    int scrollBarColor;
    int xOffset;
    int labelOffset;
    int extraOffset;
    private int clipTop;
    private int clipBottom;
    private int thumbSize;
    private int visibleCount;
    int maxScroll;
    private int lineHeight;
    private int contentHeight;
    private int contentTop;
    private int scrollTarget;
    private Image headerImage;
    private long deadline;
    private long idleDeadline;
    private long blinkDeadline;
    private long marqueeDeadline;
    boolean blinkOn;
    private boolean scoresSettled;
    private boolean marqueeStep;
    short leftSoftKey;
    short rightSoftKey;
    short commandId;
    private short titleIndex;
    byte[] marqueePauses;
    int[] marqueeOffsets;
    short[] itemIds;
    String[] labels;
    String[][] tableData;
    int[] values;
    private int[] rowY;
    private int[] colX;
    short[][] subItemIds;
    short[][] frameSpecs;
    char[][] cells;
    Image[] images;
    private SpriteSheet[] animations;
    BitmapFont font;
    private BitmapFont highlightFont;

    MenuScreen(GameScreen2 current, short softLeft, short softRight) {
        this.init(current, (short)0, new short[0], softLeft, softRight, 5, -1);
    }

    MenuScreen(GameScreen2 current, short command, short softLeft, short softRight, int type) {
        this.init(current, command, new short[0], softLeft, softRight, type, -1);
    }

    MenuScreen(GameScreen2 current, short command, short[] items, short softLeft, short softRight, int type) {
        this.init(current, command, items, softLeft, softRight, type, -1);
    }

    MenuScreen(GameScreen2 current, short command, short item, short softLeft, short softRight, int type) {
        this.init(current, command, new short[]{item}, softLeft, softRight, type, -1);
    }

    private void init(GameScreen2 current, short command, short[] items, short left, short right, int type, int maxLen) {
        this.gameState = current;
        this.soundQueue = current.soundQueue;
        this.commandId = command;
        this.itemIds = items;
        this.kind = type;
        this.mode = -1;
        int itemCount = this.itemIds.length;
        this.subItemIds = new short[itemCount][];
        this.values = new int[itemCount];
        this.frameSpecs = new short[0][];
        this.leftSoftKey = left;
        this.rightSoftKey = right;
        if (type == 0 || type == 2 || type == 5 || type == 10) {
            this.font = current.titleFont;
            this.highlightFont = current.yellowFont;
        } else if (type == 6 || type == 7 || type == 4 || type == 9 || type == 1 || type == 3 || type == 8) {
            this.font = current.textFont;
            this.highlightFont = current.yellowTextFont;
        }
        if (type == 7) {
            this.marqueeOffsets = new int[itemCount];
            this.marqueePauses = new byte[itemCount];
        }
        if (type == 6) {
            this.colX = new int[5];
            this.rowY = new int[6];
            for (int i = 0; i < 5; ++i) {
                this.colX[i] = 42 + i * 28;
            }
            for (int i = 0; i < 6; ++i) {
                this.rowY[i] = 57 + i * 21;
            }
            this.cells = new char[6][];
            for (int i = 0; i < 6; ++i) {
                this.cells[i] = new char[10];
                for (int j = 0; j < 10; ++j) {
                    this.cells[i][j] = '0';
                }
            }
            this.lastKey = -1;
            this.charIndex = -1;
        } else if (type == 9) {
            int fieldCount = 0;
            int[] fieldKinds = new int[itemCount];
            for (int i = 0; i < itemCount; ++i) {
                if (this.itemIds[i] != 0 && this.itemIds[i] != -1) continue;
                fieldKinds[fieldCount++] = this.itemIds[i];
            }
            this.cells = new char[fieldCount][];
            for (int i = 0; i < fieldCount; ++i) {
                if (fieldKinds[i] == -1) {
                    this.cells[i] = new char[64];
                    continue;
                }
                this.cells[i] = new char[16];
            }
            this.lastKey = -1;
            this.charIndex = 0;
        }
        this.scrollBarColor = 0xFFFFFF;
        this.layout(itemCount);
    }

    final void paint(Graphics g) {
        g.setClip(0, 0, 176, 220);
        if (this.kind == 6 || this.kind == 9) {
            if (this.idleDeadline < GameScreen2.clockNow && this.lastKey != -1) {
                this.advanceCell(0);
                this.idleDeadline = GameScreen2.clockNow + 2000L;
            }
            if (this.blinkDeadline < GameScreen2.clockNow) {
                this.blinkOn = !this.blinkOn;
                this.blinkDeadline = GameScreen2.clockNow + (long)(this.blinkOn ? 150 : 300);
            }
        }
        if (this.marqueeOffsets != null) {
            if (this.marqueeDeadline < GameScreen2.clockNow) {
                this.marqueeStep = true;
                this.marqueeDeadline = GameScreen2.clockNow + 100L;
            } else {
                this.marqueeStep = false;
            }
        }
        int baseY = this.maxScroll > 0 ? this.contentTop - this.lineHeight * this.scroll : this.contentTop;
        if (this.kind != 10 && this.maxScroll > 0) {
            g.clipRect(0, this.clipTop, 176, this.clipBottom - this.clipTop + 1);
            g.setColor(this.scrollBarColor);
            g.drawRect(168 + this.xOffset, this.clipTop, 4, this.clipBottom - this.clipTop);
            int thumbY = this.maxScroll == this.scroll ? this.clipBottom - this.thumbSize : this.clipTop + (this.scroll * ((this.clipBottom - this.clipTop << 8) / (this.maxScroll + 1)) >> 8);
            g.fillRect(168 + this.xOffset, thumbY, 4, this.thumbSize);
            g.setClip(0, 0, 176, 220);
        }
        if (this.headerImage != null && this.kind != 10) {
            g.drawImage(this.headerImage, 88, this.contentTop - this.headerImage.getHeight() - 6, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xF7F700);
            g.drawRect(88 - (this.headerImage.getWidth() >> 1) - 2, this.contentTop - this.headerImage.getHeight() - 6 - 1, this.headerImage.getWidth() + 3, this.headerImage.getHeight() + 1);
            g.drawRect(88 - (this.headerImage.getWidth() >> 1) - 1, this.contentTop - this.headerImage.getHeight() - 6 - 2, this.headerImage.getWidth() + 1, this.headerImage.getHeight() + 3);
        }
        switch (this.kind) {
            case 0:
            case 9: {
                int rowIndex = 0;
                int titleHeight = this.font.measureHeight(this.font.wrapText(this.gameState.strings[this.titleIndex], this.font.lineWidth));
                int titleSpace = 220 - this.gameState.arrowImage.getHeight() - this.gameState.bottomBarImage.getHeight() - 3 - this.lineHeight * this.itemIds.length;
                if (this.titleIndex != 0) {
                    String textContent = this.titleIndex != 0 ? this.gameState.strings[this.titleIndex] : null;
                    if (this.labels != null) {
                        textContent = GameScreen2.formatAll(textContent, this.labels);
                    }
                    if (titleHeight > titleSpace) {
                        // title taller than its space: scroll it slowly with a pause at both ends
                        g.setClip(0, this.gameState.arrowImage.getHeight(), 176, titleSpace);
                        this.font.drawChars(g, this.font.wrapText(textContent, this.font.lineWidth), 85, this.gameState.arrowImage.getHeight() - this.marqueeOffsets[0], 17);
                        if (this.marqueeStep) {
                            if (this.marqueePauses[0] > 0) {
                                if (--this.marqueePauses[0] == 0 && this.marqueeOffsets[0] != 0) {
                                    this.marqueeOffsets[0] = 0;
                                    this.marqueePauses[0] = 5;
                                }
                            } else {
                                this.marqueeOffsets[0]++;
                            }
                        }
                        if (this.marqueePauses[0] == 0 && titleHeight - this.marqueeOffsets[0] < titleSpace) {
                            this.marqueePauses[0] = 5;
                        }
                    } else {
                        this.font.drawChars(g, this.font.wrapText(textContent, this.font.lineWidth), 88, this.contentTop, 33);
                    }
                }
                g.setClip(0, this.contentTop, 176, this.contentHeight);
                if (this.kind == 9) {
                    for (int i = 0; i < this.scroll; ++i) {
                        if (this.itemIds[i] != 0 && this.itemIds[i] != -1) continue;
                        ++rowIndex;
                    }
                }
                for (int i = this.scroll; i < this.scroll + this.visibleCount; ++i) {
                    int cellY = baseY + this.lineHeight * i;
                    if (this.kind == 9 && (this.itemIds[i] == 0 || this.itemIds[i] == -1)) {
                        String rowText = "";
                        if (this.mode != 15 && rowIndex != this.editRow) {
                            g.setColor(0xFFFFFF);
                        } else {
                            g.setColor(0xFFFC00);
                        }
                        int rowWidth = 170;
                        int rowX = 3;
                        if (this.maxScroll > 0) {
                            rowWidth -= 13;
                            rowX += 6;
                        }
                        g.fillRect(rowX, cellY - 1, rowWidth, this.lineHeight);
                        int rowCellCount = this.itemIds[i] == 0 ? 16 : 64;
                        for (int column = 0; column < rowCellCount; ++column) {
                            if (this.cells[rowIndex][column] != '\u0000') {
                                rowText = rowText + new Character(this.cells[rowIndex][column]).toString();
                            }
                        }
                        if (this.mode == 16 && rowIndex == 1 || this.mode == 17 && rowIndex == 1) {
                            rowText = rowText + "@";
                        }
                        int stringWidth;
                        if (this.mode == 16 && rowIndex == 2 || this.mode == 17 && rowIndex == 2 || this.mode == 18) {
                            char[] starText = new char[rowText.trim().length()];
                            for (int j = 0; j < starText.length; ++j) {
                                starText[j] = '*';
                            }
                            stringWidth = this.font.measureWidth(starText, 0);
                        } else {
                            stringWidth = this.font.measureText(rowText.trim());
                        }
                        boolean atDrawn = false;
                        int xPos = 0;
                        int textX;
                        if (stringWidth > rowWidth) {
                            textX = (176 - rowWidth >> 1) + rowWidth - stringWidth;
                        } else {
                            textX = 176 - stringWidth >> 1;
                        }
                        if (this.kind == 0 && this.mode == 25) {
                            g.setClip(0, 0, 176, 220);
                        } else {
                            g.setClip(176 - rowWidth >> 1, cellY, rowWidth, this.lineHeight);
                        }
                        int glyph = this.font.glyphIndex('@');
                        for (int column = 0; column < rowCellCount; ++column) {
                            boolean starMode = false;
                            if (!atDrawn && column == 0 && (this.mode == 16 && rowIndex == 1 || this.mode == 17 && rowIndex == 1)) {
                                this.font.drawText(g, "@", textX + xPos, cellY, 20);
                                xPos += this.font.charWidths[0][glyph] + this.font.advance;
                                atDrawn = true;
                                --column;
                            } else {
                                if (!this.blinkOn || column != this.cellCol || rowIndex != this.editRow) {
                                    char ch = this.cells[rowIndex][column];
                                    if ((this.mode == 16 && rowIndex == 2 || this.mode == 17 && rowIndex == 2 || this.mode == 18) && ch != '\u0000' && (column != this.cellCol || rowIndex != this.editRow)) {
                                        ch = '*';
                                        starMode = true;
                                    }
                                    this.font.drawChars(g, new char[]{ch}, textX + xPos, cellY, 20);
                                }
                                glyph = starMode ? this.font.glyphIndex('*') : this.font.glyphIndex(this.cells[rowIndex][column]);
                                xPos += (glyph == -1 ? this.font.spaceWidth >> 1 : this.font.charWidths[0][glyph]) + this.font.advance;
                            }
                        }
                        g.setClip(0, 0, 176, 220);
                        if (this.mode != 15) {
                            g.setClip(0, this.contentTop, 176, this.contentHeight - 1);
                            g.setColor(0);
                            g.drawRect(rowX, cellY - 1, rowWidth, this.lineHeight);
                            g.setClip(0, this.contentTop, 176, this.contentHeight);
                        }
                        ++rowIndex;
                        continue;
                    }
                    String itemText;
                    if (this.menuType != 0 && this.menuType != 54 && (this.menuType != 9 || this.itemIds[i] != 166 && this.itemIds[i] != 0)) {
                        itemText = this.gameState.strings[this.itemIds[i]];
                        if (this.subItemIds[i] != null && this.subItemIds[i].length > 0) {
                            itemText = itemText + this.gameState.strings[168] + this.gameState.strings[this.subItemIds[i][this.values[i]]];
                        }
                    } else {
                        itemText = this.labels[i];
                    }
                    if (i == this.selectedIndex) {
                        int leftFrame;
                        int rightFrame;
                        int arrowShift;
                        if (this.menuType != 54 && this.subItemIds[i] != null && this.subItemIds[i].length > 0) {
                            leftFrame = 4;
                            rightFrame = 12;
                            arrowShift = this.gameState.tickCount % 4;
                        } else {
                            leftFrame = 12;
                            rightFrame = 4;
                            arrowShift = 0;
                        }
                        if (this.kind == 0 && this.mode == 25) {
                            this.highlightFont.drawText(g, (String)null, 22, cellY, 20);
                            this.highlightFont.drawText(g, (String)null, 22, cellY + this.highlightFont.lineHeight, 20);
                        } else {
                            char[] itemChars = itemText.toCharArray();
                            int itemWidth = this.font.measureWidth(itemChars, 0);
                            int arrowY = cellY + (this.font.measureHeight(itemChars) >> 1);
                            this.highlightFont.drawText(g, itemText, 88, cellY, 17);
                            this.gameState.buttonExtra.draw(g, (176 - itemWidth >> 1) - 10 - arrowShift, arrowY, leftFrame, 0, 3);
                            this.gameState.buttonExtra.draw(g, (176 + itemWidth >> 1) + 10 + arrowShift, arrowY, rightFrame, 0, 3);
                        }
                    } else if (this.kind == 0 && this.mode == 25) {
                        this.font.drawText(g, (String)null, 22, cellY, 20);
                        this.font.drawText(g, (String)null, 22, cellY + this.font.lineHeight, 20);
                    } else {
                        this.font.drawText(g, itemText, 88, cellY, 17);
                    }
                    if (this.gameState.chatMode && (this.menuType == 36 || this.menuType == 39) && !this.gameState.listC.isEmpty()
                            && (this.itemIds[i] == 177 || this.itemIds[i] == 216 && this.gameState.isUsedValue(this.gameState.flags))) {
                        g.setClip(0, 0, 176, 220);
                        int itemWidth = this.font.measureText(itemText);
                        g.drawImage(((HelpScreen)this.gameState.currentScreen).iconImage, 176 + itemWidth >> 1, cellY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, this.contentTop, 176, this.contentHeight);
                    }
                }
                g.setClip(0, 0, 176, 220);
                if (this.menuType != 0) break;
                char[] infoText = this.gameState.titleFont.wrapText(this.gameState.strings[this.itemIds[this.selectedIndex] + 1], this.gameState.titleFont.lineWidth);
                int textHeight = this.gameState.titleFont.measureHeight(infoText);
                int textY = this.contentTop + this.lineHeight * (this.total + 1);
                int textMaxY = 220 - this.gameState.buttonHelp.height - 3;
                if (textY + textHeight >= textMaxY) {
                    textY = textMaxY - textHeight;
                }
                this.gameState.titleFont.drawChars(g, infoText, 88, textY, 17);
                return;
            }
            case 1: {
                int imageWidth = this.images[this.selectedIndex].getWidth();
                int blockHeight = this.images[this.selectedIndex].getHeight() + (this.font.lineHeight << 1) + 3;
                int arrowShift = this.gameState.tickCount % 4;
                int imageY = this.clipTop + (this.clipBottom + this.font.lineHeight - this.clipTop - blockHeight >> 1);
                this.gameState.buttonExtra.draw(g, (176 - imageWidth >> 1) - 10 - arrowShift, imageY + (this.images[this.selectedIndex].getHeight() >> 1), 4, 0, 17);
                g.drawImage(this.images[this.selectedIndex], 88, imageY, Graphics.TOP | Graphics.HCENTER);
                this.gameState.buttonExtra.draw(g, (176 + imageWidth >> 1) + 10 + arrowShift, imageY + (this.images[this.selectedIndex].getHeight() >> 1), 12, 0, 17);
                int captionY = imageY + (this.images[this.selectedIndex].getHeight() + 3);
                g.setClip(0, captionY, 176, this.font.lineHeight << 1);
                this.font.drawText(g, this.gameState.strings[58 + this.selectedIndex], 88, captionY, 1);
                return;
            }
            case 2:
            case 3: {
                String textContent = this.gameState.strings[this.itemIds[0]];
                if (this.labels != null) {
                    textContent = GameScreen2.formatAll(textContent, this.labels);
                }
                char[] text = this.font.wrapText(textContent, this.font.lineWidth - this.labelOffset);
                g.setClip(0, this.contentTop, 176, this.contentHeight);
                this.font.drawChars(g, text, 88 + this.xOffset, baseY, 17);
                if (!this.blinkOn) break;
                g.setClip(0, this.contentTop, 176, 220);
                this.font.drawText(g, this.gameState.strings[117], 88, 216, 33);
                return;
            }
            case 4:
            case 7: {
                if (this.kind == 4 && !this.scoresSettled) {
                    // count the shown values up towards their targets
                    int shownTotal = 0;
                    int targetTotal = 0;
                    boolean timerElapsed = false;
                    if (GameScreen2.clockNow >= this.deadline) {
                        timerElapsed = true;
                    }
                    for (int i = 0; i < this.itemIds.length; ++i) {
                        int targetValue = this.gameState.subState == 0 ? this.gameState.ys[i] : this.gameState.heights[i];
                        if (this.gameState.subState == 1 && i == 5 || this.gameState.subState == 0 && i == 4) {
                            this.gameState.xs[i] = targetValue;
                        } else if (this.gameState.xs[i] < targetValue) {
                            if (timerElapsed) {
                                this.gameState.xs[i] = targetValue;
                                continue;
                            }
                            this.gameState.xs[i]++;
                            for (int step = 100; step >= 1; step /= 10) {
                                if (this.gameState.xs[i] + step <= targetValue) {
                                    this.gameState.xs[i] += step;
                                    break;
                                }
                            }
                        }
                        targetTotal += targetValue;
                        shownTotal += this.gameState.xs[i];
                    }
                    if (targetTotal == shownTotal || timerElapsed) {
                        this.scoresSettled = true;
                        this.soundQueue.queueStop(25);
                    }
                }
                int[] shownValues = null;
                if (this.kind == 7) {
                    shownValues = this.menuType == 12 ? this.gameState.settings.campaignScores : this.gameState.settings.arcadeScores;
                } else if (this.gameState.frameCount == 0) {
                    this.commandId = 71;
                    shownValues = this.gameState.xs;
                } else if (this.gameState.frameCount == 1) {
                    this.commandId = 72;
                    shownValues = this.gameState.subState == 0 ? this.gameState.heights : this.gameState.xs;
                }
                for (int i = 0; i < this.itemIds.length; ++i) {
                    g.setClip(0, this.contentTop, 176, this.contentHeight);
                    int entryY = baseY + this.lineHeight * i;
                    if (this.kind == 4) {
                        this.font.drawText(g, this.gameState.strings[this.itemIds[i]], 22, entryY, 20);
                    } else {
                        if (this.gameState.scoreSlot == i) {
                            this.highlightFont.drawText(g, Integer.toString(i + 1) + ". ", 22, entryY, 20);
                        } else {
                            this.font.drawText(g, Integer.toString(i + 1) + ". ", 22, entryY, 20);
                        }
                        String entryName = this.menuType == 12 ? this.gameState.settings.campaignNames[i] : this.gameState.settings.arcadeNames[i];
                        int nameEndX = 154 - this.font.measureText("00000") - 3;
                        int nameStartX = 22 + this.font.measureText("00. ");
                        int nameWidth = this.font.measureText(entryName);
                        g.setClip(nameStartX, this.contentTop, nameEndX - nameStartX, this.contentHeight);
                        if (this.marqueeStep) {
                            if (this.marqueePauses[i] > 0) {
                                if (--this.marqueePauses[i] == 0) {
                                    this.marqueeOffsets[i] = 0;
                                }
                            } else {
                                this.marqueeOffsets[i]++;
                            }
                        }
                        if (nameWidth > nameEndX - nameStartX) {
                            if (this.marqueePauses[i] == 0 && nameStartX - this.marqueeOffsets[i] + nameWidth < nameEndX) {
                                this.marqueePauses[i] = 5;
                            }
                            nameStartX -= this.marqueeOffsets[i];
                        }
                        if (this.gameState.scoreSlot == i) {
                            this.highlightFont.drawText(g, entryName, nameStartX, entryY, 20);
                        } else {
                            this.font.drawText(g, entryName, nameStartX, entryY, 20);
                        }
                    }
                    g.setClip(0, this.contentTop, 176, this.contentHeight);
                    if (this.kind == 4 && (this.gameState.subState == 0 && i == 4 || this.gameState.subState == 1 && i == 5)) {
                        this.font.drawText(g, this.gameState.formatTime((long)shownValues[i]), 154, entryY, 24);
                    } else if (this.kind == 7 && this.gameState.scoreSlot == i) {
                        this.highlightFont.drawText(g, Integer.toString(shownValues[i]), 154, entryY, 24);
                    } else {
                        this.font.drawText(g, Integer.toString(shownValues[i]), 154, entryY, 24);
                    }
                    g.setClip(0, 0, 176, 220);
                }
                break;
            }
            case 6: {
                g.setColor(0x2C3A4C);
                g.fillRect(0, 0, 176, 220);
                g.drawImage(this.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 6; ++i) {
                    for (int pair = 0; pair < 5; ++pair) {
                        char firstChar = this.cells[i][pair << 1];
                        char secondChar = this.cells[i][(pair << 1) + 1];
                        String firstText = new Character(firstChar).toString();
                        String secondText = new Character(secondChar).toString();
                        if (this.mode == 2 && i == this.padRow && pair == this.editCol) {
                            if (!this.blinkOn || this.cellCol % 2 != 0) {
                                this.font.drawText(g, firstText, this.colX[pair], this.rowY[i], 10);
                            }
                            if (!this.blinkOn || this.cellCol % 2 != 1) {
                                this.font.drawText(g, secondText, this.colX[pair], this.rowY[i], 6);
                            }
                            g.drawImage(this.images[1], this.colX[pair], this.rowY[i], Graphics.HCENTER | Graphics.VCENTER);
                            continue;
                        }
                        if (firstChar == '0' && secondChar == '0') {
                            this.font.drawText(g, ".", this.colX[pair], this.rowY[i], 10);
                            this.font.drawText(g, ".", this.colX[pair], this.rowY[i], 6);
                            continue;
                        }
                        this.font.drawText(g, firstText, this.colX[pair], this.rowY[i], 10);
                        this.font.drawText(g, secondText, this.colX[pair], this.rowY[i], 6);
                    }
                }
                if (this.mode != 1) break;
                this.font.drawText(g, this.labels[0], 88, (220 + this.rowY[5] + 10) >> 1, 3);
                return;
            }
            case 8: {
                if (this.titleIndex != 0 && this.titleIndex != -1) {
                    String textContent = this.gameState.strings[this.titleIndex];
                    char[] title = textContent.toCharArray();
                    int pageCount = this.mode != 11 && this.mode != 3 ? Math.min((this.totalEntries + 6) / 7, 4) : Math.min((this.totalEntries + 6) / 7 - this.pageBase, 4);
                    for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                        textContent = textContent + " " + Integer.toString(pageIndex + this.pageBase + 1);
                    }
                    int pageWidth = this.font.measureText(textContent);
                    int titleY = this.gameState.arrowImage.getHeight() - 2;
                    this.font.drawChars(g, title, 176 - pageWidth >> 1, titleY, 20);
                    int pageX = this.font.measureWidth(title, 0);
                    int arrowY = titleY + (this.font.measureHeight(title) >> 1);
                    for (int i = 0; i < pageCount; ++i) {
                        String pageLabel = " " + Integer.toString(i + this.pageBase + 1);
                        if (this.page == i) {
                            boolean showNextArrow;
                            this.highlightFont.drawText(g, pageLabel, (176 - pageWidth >> 1) + pageX, titleY, 20);
                            if (i + this.pageBase != 0) {
                                this.gameState.buttonExtra.draw(g, (176 - pageWidth >> 1) - 2, arrowY, 4, 0, 10);
                            }
                            showNextArrow = this.mode == 11 || this.mode == 3 ? this.page != pageCount - 1 || this.page == 3 && (this.page + this.pageBase + 1) * 7 < this.totalEntries : this.page != pageCount - 1 || this.totalEntries == 28;
                            if (showNextArrow) {
                                this.gameState.buttonExtra.draw(g, (176 + pageWidth >> 1) + 2, arrowY, 12, 0, 6);
                            }
                        } else {
                            this.font.drawText(g, pageLabel, (176 - pageWidth >> 1) + pageX, titleY, 20);
                        }
                        pageX += this.font.measureText(pageLabel);
                    }
                }
                g.setClip(0, this.contentTop, 176, this.contentHeight);
                for (int i = this.scroll; i < this.scroll + this.visibleCount; ++i) {
                    if (this.gameState.images[i] == null) {
                        if (i != 0) continue;
                        this.font.drawText(g, this.gameState.strings[1], 88, 110, 3);
                        continue;
                    }
                    int boxWidth = this.gameState.images[i].getWidth();
                    int boxHeight = this.gameState.images[i].getHeight();
                    int boxY = baseY + this.lineHeight * i + 14;
                    if (this.gameState.chatMode) {
                        int boxX = 143;
                        g.drawImage(this.gameState.images[i], boxX, boxY, Graphics.HCENTER | Graphics.VCENTER);
                        if (this.mode == 8) {
                            g.setColor(this.subItemIds[i][0] == 177 ? 2879541 : 15537943);
                            g.drawRect(boxX - (boxWidth >> 1) + 1, boxY - (boxHeight >> 1), boxWidth - 2, boxHeight);
                            g.drawRect(boxX - (boxWidth >> 1), boxY - (boxHeight >> 1) + 1, boxWidth, boxHeight - 2);
                            int index = this.page * 7 + i;
                            String entryText = this.tableData[10][index].trim();
                            if (entryText.length() > 0) {
                                HelpScreen helpScreen = (HelpScreen)this.gameState.currentScreen;
                                int iconX = boxX + (helpScreen.selectImage.getWidth() >> 2);
                                int iconY = boxY - (Math.abs(GameScreen2.sinOf((int)(GameScreen2.clockNow >> 2))) >> 6);
                                g.drawImage(helpScreen.selectImage, iconX, iconY, Graphics.BOTTOM | Graphics.LEFT);
                            }
                        } else if (i != this.selectedIndex) {
                            g.setColor(6530493);
                            g.drawRect(boxX - (boxWidth >> 1) + 1, boxY - (boxHeight >> 1), boxWidth - 2, boxHeight);
                            g.drawRect(boxX - (boxWidth >> 1), boxY - (boxHeight >> 1) + 1, boxWidth, boxHeight - 2);
                        }
                        String leftPart = this.labels[i].substring(0, this.labels[i].indexOf(182));
                        String rightPart = this.labels[i].substring(this.labels[i].indexOf(182) + 1);
                        int textX = 5;
                        int textWidth = Math.max(this.font.measureText(leftPart), this.font.measureText(rightPart));
                        g.setClip(5, 0, 110, 220);
                        if (this.marqueeStep) {
                            if (this.marqueePauses[i] > 0) {
                                if (--this.marqueePauses[i] == 0) {
                                    this.marqueeOffsets[i] = 0;
                                }
                            } else {
                                this.marqueeOffsets[i]++;
                            }
                        }
                        if (textWidth > 110) {
                            if (this.marqueePauses[i] == 0 && 5 - this.marqueeOffsets[i] + textWidth < 115) {
                                this.marqueePauses[i] = 5;
                            }
                            textX = 5 - this.marqueeOffsets[i];
                        }
                        int textAreaX = this.mode == 7 ? 5 : textX;
                        BitmapFont infoFont = i != this.selectedIndex ? this.font : this.highlightFont;
                        infoFont.drawText(g, leftPart, textAreaX, boxY + 2, 36);
                        infoFont.drawText(g, rightPart, textX, boxY + infoFont.lineHeight - 3, 36);
                        g.setClip(0, 0, 176, 220);
                    } else {
                        g.drawImage(this.gameState.images[i], 88, boxY, Graphics.HCENTER | Graphics.VCENTER);
                        if (i != this.selectedIndex) {
                            g.setColor(6530493);
                            g.drawRect(88 - (boxWidth >> 1) + 1, boxY - (boxHeight >> 1), boxWidth - 2, boxHeight);
                            g.drawRect(88 - (boxWidth >> 1), boxY - (boxHeight >> 1) + 1, boxWidth, boxHeight - 2);
                        }
                    }
                }
                g.setClip(0, 0, 176, 220);
                if (this.gameState.images[this.selectedIndex] != null) {
                    int frameX = this.gameState.chatMode ? 143 : 88;
                    g.setColor(0xF7F700);
                    g.drawRect(frameX - (this.gameState.images[this.selectedIndex].getWidth() >> 1) - 2, baseY + this.lineHeight * this.selectedIndex + 1, this.gameState.images[this.selectedIndex].getWidth() + 3, this.gameState.images[this.selectedIndex].getHeight() + 1);
                    g.drawRect(frameX - (this.gameState.images[this.selectedIndex].getWidth() >> 1) - 1, baseY + this.lineHeight * this.selectedIndex, this.gameState.images[this.selectedIndex].getWidth() + 1, this.gameState.images[this.selectedIndex].getHeight() + 3);
                }
                if (!this.gameState.chatMode || this.mode != 3) break;
                for (int i = this.scroll; i < this.scroll + this.visibleCount; ++i) {
                    int entryIndex = this.page * 7 + i;
                    if (this.gameState.images[i] == null || !this.gameState.isUsedValue(entryIndex)) continue;
                    int iconY = baseY + this.lineHeight * i + 14;
                    g.drawImage(((HelpScreen)this.gameState.currentScreen).iconImage, 143, iconY, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            }
            case 10: {
                Vector lines = new Vector();
                int blockHeight = 0 + this.images[this.selectedIndex].getHeight();
                lines.addElement(this.font.wrapText(this.gameState.strings[this.itemIds[3 * this.selectedIndex + 1]], 166));
                if (this.gameState.vibrateOn) {
                    if (this.gameState.gridText[this.selectedIndex][0] != null) {
                        lines.addElement(this.font.wrapText(this.gameState.strings[145], 154));
                    }
                    if (this.gameState.gridText[this.selectedIndex][1] != null || this.gameState.fullscreen) {
                        lines.addElement(this.font.wrapText(this.gameState.strings[this.itemIds[3 * this.selectedIndex + 2]], 154));
                    }
                } else {
                    lines.addElement(this.font.wrapText(this.gameState.strings[this.itemIds[3 * this.selectedIndex + 2]], 154));
                }
                for (int i = 0; i < lines.size(); ++i) {
                    blockHeight += this.font.measureHeight((char[])lines.elementAt(i));
                }
                int top = Math.max(this.clipTop, this.clipTop + this.clipBottom - blockHeight >> 1);
                int arrowShift = this.gameState.tickCount % 4;
                int lineIndex = 0;
                g.drawImage(this.images[this.selectedIndex], 88, top, Graphics.TOP | Graphics.HCENTER);
                int imageHeight = this.images[this.selectedIndex].getHeight();
                if (this.gameState.countC > 1) {
                    int imageWidth = this.images[this.selectedIndex].getWidth();
                    this.gameState.buttonExtra.draw(g, (176 - imageWidth >> 1) - 10 - arrowShift, top + (imageHeight >> 1), 4, 0, 3);
                    this.gameState.buttonExtra.draw(g, (176 + imageWidth >> 1) + 10 + arrowShift, top + (imageHeight >> 1), 12, 0, 3);
                }
                int textY = top + imageHeight;
                ++lineIndex;
                char[] part = (char[])lines.elementAt(0);
                this.font.drawChars(g, part, 88, textY, 17);
                textY += this.font.measureHeight(part);
                if (this.gameState.vibrateOn) {
                    if (this.gameState.gridText[this.selectedIndex][0] != null) {
                        ++lineIndex;
                        part = (char[])lines.elementAt(1);
                        int partHeight = this.highlightFont.measureHeight(part);
                        if (this.focusIndex == 0) {
                            this.highlightFont.drawChars(g, part, 88, textY, 17);
                            int partWidth = this.highlightFont.measureWidth(part, 0);
                            this.gameState.buttonExtra.draw(g, (176 - partWidth >> 1) - 10, textY + (partHeight >> 1), 12, 0, 3);
                            this.gameState.buttonExtra.draw(g, (176 + partWidth >> 1) + 10, textY + (partHeight >> 1), 4, 0, 3);
                        } else {
                            this.font.drawChars(g, part, 88, textY, 17);
                        }
                        textY += partHeight;
                    }
                    if (this.gameState.gridText[this.selectedIndex][1] == null && !this.gameState.fullscreen) break;
                    part = (char[])lines.elementAt(lineIndex);
                    if (this.focusIndex != 0) {
                        this.highlightFont.drawChars(g, part, 88, textY, 17);
                        int partWidth = this.highlightFont.measureWidth(part, 0);
                        int arrowY = textY + (this.highlightFont.measureHeight(part) >> 1);
                        this.gameState.buttonExtra.draw(g, (176 - partWidth >> 1) - 10, arrowY, 12, 0, 3);
                        this.gameState.buttonExtra.draw(g, (176 + partWidth >> 1) + 10, arrowY, 4, 0, 3);
                        return;
                    }
                    this.font.drawChars(g, part, 88, textY, 17);
                    return;
                }
                part = (char[])lines.elementAt(1);
                this.highlightFont.drawChars(g, part, 88, textY, 17);
                int partWidth = this.highlightFont.measureWidth(part, 0);
                int arrowY = textY + (this.highlightFont.measureHeight(part) >> 1);
                this.gameState.buttonExtra.draw(g, (176 - partWidth >> 1) - 10, arrowY, 12, 0, 3);
                this.gameState.buttonExtra.draw(g, (176 + partWidth >> 1) + 10, arrowY, 4, 0, 3);
                break;
            }
            default:
                break;
        }
    }

    final void layout(int count) {
        int tallest;
        if (this.kind != 10) {
            this.selectedIndex = 0;
        }
        this.scroll = 0;
        this.total = count;
        this.lineHeight = this.kind == 8 ? Math.max(28, this.font.lineHeight << 1) : this.font.lineHeight;
        if (this.kind == 0 && this.mode == 25) {
            this.lineHeight <<= 1;
        }
        this.clipTop = (this.gameState.arrowImage.getHeight() * 3 >> 2) - 2;
        if (this.headerImage != null && this.kind != 10) {
            this.clipTop += 37;
        }
        if (this.titleIndex != 0 && this.kind != 10) {
            if (this.font.measureHeight(this.font.wrapText(this.gameState.strings[this.titleIndex], this.font.lineWidth)) > 220 - this.gameState.arrowImage.getHeight() - this.gameState.bottomBarImage.getHeight() - 3 - this.lineHeight * this.itemIds.length) {
                this.clipTop += 220 - this.gameState.arrowImage.getHeight() - this.gameState.bottomBarImage.getHeight() - 3 - this.lineHeight * this.itemIds.length;
                this.marqueeOffsets = new int[1];
                this.marqueePauses = new byte[1];
            } else if (this.kind == 8) {
                this.clipTop += this.font.measureHeight(this.font.wrapText(this.gameState.strings[this.titleIndex], this.font.lineWidth)) * 3 >> 1;
            } else {
                this.clipTop += this.font.measureHeight(this.font.wrapText(this.gameState.strings[this.titleIndex], this.font.lineWidth));
            }
        }
        this.clipBottom = 220 - (this.gameState.bottomBarImage.getHeight() * 3 >> 2);
        if (this.kind == 0 && this.mode == 22) {
            tallest = 0;
            int i = 0;
            while (i < this.itemIds.length) {
                int height = this.gameState.titleFont.measureHeight(this.gameState.titleFont.wrapText(this.gameState.strings[this.itemIds[i] + 1], this.gameState.titleFont.lineWidth));
                if (height > tallest) {
                    tallest = height;
                }
                ++i;
            }
            this.clipBottom -= tallest;
        }
        if (this.kind == 2 || this.kind == 3) {
            String text = this.gameState.strings[this.itemIds[0]];
            if (this.labels != null) {
                text = GameScreen2.formatAll(text, this.labels);
            }
            this.total = this.font.measureHeight(this.font.wrapText(text, this.font.lineWidth - this.labelOffset)) / this.lineHeight;
        }
        if (this.kind != 10) {
            this.visibleCount = (this.clipBottom - this.clipTop) / this.lineHeight;
            this.maxScroll = this.total - this.visibleCount > 0 ? this.total - this.visibleCount : 0;
            this.clipTop += (this.clipBottom - this.clipTop) % this.lineHeight >> 1;
            this.clipBottom = this.clipTop + this.visibleCount * this.lineHeight;
            this.thumbSize = Math.max(1, (this.clipBottom - this.clipTop) / (this.maxScroll + 1));
            this.visibleCount = Math.min(this.visibleCount, this.total);
            this.contentHeight = this.visibleCount * this.lineHeight;
        }
        this.contentTop = this.clipTop + (this.clipBottom - this.clipTop - this.contentHeight >> 1);
    }

    final void loadImages() {
        int n;
        this.images = new Image[this.frameSpecs.length];
        this.animations = new SpriteSheet[this.frameSpecs.length];
        for (int i = 0; i < this.frameSpecs.length; ++i) {
            if (this.frameSpecs[i] == null || this.frameSpecs[i][0] == -1) continue;
            this.images[i] = GameScreen2.loadImage(this.frameSpecs[i][0]);
            if (this.frameSpecs[i][1] <= 1) continue;
            this.animations[i] = new SpriteSheet(this.images[i], this.frameSpecs[i][1]);
        }
        if (this.marqueePauses != null) {
            for (n = 0; n < this.marqueePauses.length; ++n) {
                this.marqueePauses[n] = 5;
            }
        }
        switch (this.kind) {
            case 0: {
                if (this.mode == 22) {
                    this.font = this.gameState.bannerFont;
                    this.highlightFont = this.gameState.yellowBannerFont;
                    this.labels = new String[this.itemIds.length];
                    for (n = 0; n < this.itemIds.length; ++n) {
                        this.labels[n] = this.gameState.strings[this.itemIds[n]].toUpperCase();
                    }
                    this.layout(this.itemIds.length);
                } else if (this.mode == 20 || this.mode == 21) {
                    this.labels = new String[this.tableData[0].length];
                    this.values = new int[this.labels.length];
                    for (n = 0; n < this.labels.length; ++n) {
                        this.labels[n] = this.tableData[1][n];
                        this.values[n] = Integer.parseInt(this.tableData[0][n]);
                    }
                    this.layout(this.labels.length);
                }
                if (this.marqueeOffsets != null) {
                    for (n = 0; n < this.marqueeOffsets.length; ++n) {
                        this.marqueeOffsets[n] = 0;
                    }
                }
                break;
            }
            case 1: {
                this.total = this.frameSpecs.length;
                break;
            }
            case 4: {
                this.scoresSettled = false;
                this.deadline = GameScreen2.clockNow + 8000L;
                break;
            }
            case 7: {
                this.gameState.settings.prepareTables(true);
                for (n = 0; n < 10; ++n) {
                    if (this.gameState.subState == 0) {
                        if (!this.gameState.settings.campaignNames[n].equals("")) continue;
                        this.gameState.settings.campaignNames[n] = "...";
                        continue;
                    }
                    if (!this.gameState.settings.arcadeNames[n].equals("")) continue;
                    this.gameState.settings.arcadeNames[n] = "...";
                }
                break;
            }
            case 6: {
                this.cellCol = 0;
                this.editCol = 0;
                this.padRow = 0;
                if (this.mode == 0 || this.mode == 1) {
                    if (this.gameState.subState == 0) {
                        this.leftSoftKey = 5;
                        this.rightSoftKey = 6;
                        break;
                    }
                    this.leftSoftKey = 6;
                    this.rightSoftKey = 4;
                    break;
                }
                this.leftSoftKey = 3;
                if (this.gameState.subState == 0) break;
                this.rightSoftKey = 4;
                break;
            }
            case 2:
            case 3: {
                this.layout(this.total);
                break;
            }
            case 10: {
                this.total = this.gameState.countC;
                this.setHeaderImage(this.images[this.selectedIndex]);
                break;
            }
            case 8: {
                this.page = 0;
                this.pageBase = 0;
                this.fillPage();
                break;
            }
            case 9: {
                this.selectedIndex = 0;
                this.editRow = 0;
                this.moveCaretToEnd();
                if (this.mode != 15) break;
                // put the caret after the last filled row
                for (int i = 0; i < this.cells.length; ++i) {
                    if (new String(this.cells[i]).trim().length() > 0) {
                        ++this.editRow;
                        if (this.editRow >= this.cells.length) {
                            --this.editRow;
                            break;
                        }
                        continue;
                    }
                    if (this.editRow <= 0) continue;
                    --this.editRow;
                    break;
                }
                this.cellCol = new String(this.cells[this.editRow]).trim().length();
                if (this.cellCol < 15) break;
                --this.cellCol;
            }
        }
        this.scroll = 0;
        this.ensureVisible();
    }

    final void releaseImages() {
        for (int i = 0; i < this.frameSpecs.length; ++i) {
            this.images[i] = null;
            this.animations[i] = null;
        }
    }

    final void ensureVisible() {
        if (this.visibleCount >= this.total) {
            return;
        }
        if (this.selectedIndex == 0) {
            this.scroll = 0;
            return;
        }
        if (this.selectedIndex == this.total - 1) {
            this.scroll = this.selectedIndex - (this.visibleCount - 1);
            return;
        }
        if (this.selectedIndex - this.scroll > this.visibleCount - 2) {
            ++this.scroll;
            return;
        }
        if (this.scroll > this.selectedIndex - 1) {
            --this.scroll;
            return;
        }
    }

    final void handleKey(int key) {
        if (this.kind == 6) {
            if ((key & 2) != 0) {
                if (--this.padRow < 0) {
                    this.padRow = 5;
                }
                this.moveCaretToEnd();
                return;
            }
            if ((key & 4) != 0) {
                this.padRow = ++this.padRow % 6;
                this.moveCaretToEnd();
                return;
            }
            if ((key & 8) != 0) {
                if (--this.editCol < 0) {
                    this.editCol = 4;
                    if (--this.padRow < 0) {
                        this.padRow = 5;
                    }
                }
                this.moveCaretToEnd();
                return;
            }
            if ((key & 16) != 0) {
                if (++this.editCol == 5) {
                    this.editCol = 0;
                    if (++this.padRow == 6) {
                        this.padRow = 0;
                    }
                }
                this.moveCaretToEnd();
                return;
            }
            if ((key & 64) != 0) {
                this.cellCol = this.editCol << 1;
                this.cells[this.padRow][this.cellCol] = 48;
                this.cells[this.padRow][this.cellCol + 1] = 48;
                this.charIndex = -1;
                lastKey = -1;
                this.idleDeadline = GameScreen2.clockNow + 2000L;
                return;
            }
        } else {
            if ((key & 2) != 0) {
                if (this.mode == 15) {
                    return;
                }
                if ((this.mode == 31 || this.mode == 30) && this.maxScroll > 0) {
                    if (--this.scrollTarget < 0) {
                        ++this.scrollTarget;
                    }
                    return;
                }
                if (--this.editRow < 0) {
                    if (this.editRow == -1 && this.subItemIds[this.itemIds.length - 1] != null && this.itemIds[this.itemIds.length - 1] != 0 && this.itemIds[this.itemIds.length - 1] != -1) {
                        this.selectedIndex = this.itemIds.length - 1;
                        this.ensureVisible();
                        return;
                    }
                    this.editRow = this.cells.length - 1;
                }
                this.selectedIndex = 0;
                int fieldsPassed = 0;
                while (fieldsPassed < this.editRow) {
                    if (this.itemIds[this.selectedIndex] == 0 || this.itemIds[this.selectedIndex] == -1) {
                        ++fieldsPassed;
                    }
                    ++this.selectedIndex;
                }
                while (this.selectedIndex >= this.itemIds.length || this.itemIds[this.selectedIndex] == 0 || this.itemIds[this.selectedIndex] == -1) {
                    --this.selectedIndex;
                }
                this.ensureVisible();
                this.moveCaretToEnd();
                return;
            }
            if ((key & 4) != 0) {
                if (this.mode == 15) {
                    return;
                }
                if ((this.mode == 31 || this.mode == 30) && this.maxScroll > 0) {
                    if (++this.scrollTarget == this.total - this.visibleCount + 1) {
                        --this.scrollTarget;
                    }
                    return;
                }
                if (++this.editRow <= this.cells.length - 1) {
                    this.selectedIndex = 0;
                    int fieldsPassed = 0;
                    while (fieldsPassed < this.editRow) {
                        if (this.itemIds[this.selectedIndex] == 0 || this.itemIds[this.selectedIndex] == -1) {
                            ++fieldsPassed;
                        }
                        ++this.selectedIndex;
                    }
                    while (this.selectedIndex >= this.itemIds.length || this.itemIds[this.selectedIndex] == 0 || this.itemIds[this.selectedIndex] == -1) {
                        --this.selectedIndex;
                    }
                } else if (this.subItemIds[this.itemIds.length - 1] != null && this.itemIds[this.itemIds.length - 1] != 0 && this.itemIds[this.itemIds.length - 1] != -1) {
                    this.editRow = -1;
                    this.selectedIndex = this.itemIds.length - 1;
                } else {
                    this.editRow = 0;
                    this.selectedIndex = 0;
                }
                this.ensureVisible();
                this.moveCaretToEnd();
                return;
            }
            if (this.editRow == -1) {
                // the last entry is an option rather than a text field
                if ((key & 16) == 0 && (key & 8) == 0) {
                    if ((key & 64) != 0) {
                        this.gameState.gameState.goBack();
                    }
                } else if ((this.menuType == 41 || this.menuType == 43) && this.itemIds[this.selectedIndex] == 286) {
                    this.gameState.settings.optionEnabled = !this.gameState.settings.optionEnabled;
                    this.values[this.selectedIndex] = this.gameState.settings.optionEnabled ? 1 : 0;
                    return;
                }
                return;
            }
            if ((key & 16) != 0) {
                if (this.cells[this.editRow][this.cellCol] != '\u0000') {
                    this.advanceCell(0);
                }
                return;
            }
            if ((key & 8) != 0 || (key & 64) != 0) {
                if (this.menuType == 42 && this.cellCol >= 9) {
                    this.cellCol = 9;
                } else if (this.menuType == 43 && this.editRow == 4 && this.cellCol >= 15 || this.menuType == 9 && this.editRow == 0 && this.cellCol >= 15) {
                    this.cellCol = 15;
                }
                if (this.cells[this.editRow][this.cellCol] == '\u0000' && --this.cellCol < 0) {
                    boolean stayAtStart = true;
                    if (this.kind == 9 && this.mode == 15) {
                        if (--this.editRow < 0) {
                            this.editRow = 0;
                        } else {
                            stayAtStart = false;
                            this.cellCol = 15;
                            this.moveCaretToEnd();
                        }
                    }
                    if (stayAtStart) {
                        this.cellCol = 0;
                        if ((key & 64) != 0) {
                            this.gameState.gameState.goBack();
                            return;
                        }
                    }
                }
                this.cells[this.editRow][this.cellCol] = '\u0000';
                if (this.kind == 9 && this.mode == 15 && this.editRow > 0) {
                    // pull the current row back onto the previous one if it fits
                    String previous = new String(this.cells[this.editRow - 1]).trim();
                    String current = new String(this.cells[this.editRow]).trim();
                    if (16 - previous.length() > current.length()) {
                        this.cells[this.editRow - 1][previous.length()] = ' ';
                        System.arraycopy(current.toCharArray(), 0, this.cells[this.editRow - 1], previous.length() + 1, current.length());
                        this.cells[this.editRow] = new char[16];
                        this.moveCaretToEnd();
                    }
                }
                if (this.menuType == 42 && (this.cellCol == 4 || this.cellCol == 7)) {
                    this.cells[this.editRow][--this.cellCol] = '\u0000';
                }
                this.charIndex = 0;
                lastKey = -1;
                return;
            }
        }
        int keyOffset = -1;
        switch (key) {
            case 128: {
                break;
            }
            case 256: {
                ++keyOffset;
                break;
            }
            case 512: {
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 1024: {
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 2048: {
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 4096: {
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 8192: {
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 16384: {
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 32768: {
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 65536: {
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                ++keyOffset;
                break;
            }
            case 1048576: {
                if (this.mode == 15) {
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    ++keyOffset;
                    break;
                }
                return;
            }
            default: {
                return;
            }
        }
        if ((++keyOffset == 0 || this.kind == 6 && keyOffset == 1 || key != lastKey) && lastKey != -1) {
            this.advanceCell(0);
        }
        this.idleDeadline = GameScreen2.clockNow + 2000L;
        this.charIndex = ++this.charIndex % this.gameState.charGrid[keyOffset].length;
        if (this.kind == 6 && this.gameState.charGrid[keyOffset][this.charIndex] >= 'a' && this.gameState.charGrid[keyOffset][this.charIndex] <= 'z') {
            this.charIndex = 0;
        }
        if (this.kind == 9 && this.mode == 15 && keyOffset < 10 && this.editRow > 0 && this.cellCol == 0 && this.cells[this.editRow][this.cellCol] != ' ' && this.cells[this.editRow - 1][15] != ' ') {
            // move the unfinished last word of the previous row down to this row
            String previousRow = new String(this.cells[this.editRow - 1]);
            int spaceIndex = previousRow.lastIndexOf(32);
            if (spaceIndex > -1 && spaceIndex < 15) {
                String word = previousRow.substring(spaceIndex + 1, 16);
                String remainder = previousRow.substring(0, spaceIndex + 1);
                char[] wordChars = word.toCharArray();
                char[] remainderChars = remainder.toCharArray();
                this.cells[this.editRow - 1] = new char[16];
                this.cells[this.editRow] = new char[16];
                System.arraycopy(remainderChars, 0, this.cells[this.editRow - 1], 0, remainderChars.length);
                System.arraycopy(wordChars, 0, this.cells[this.editRow], 0, wordChars.length);
                int rowEnd = this.cells[this.editRow].length - 1;
                while (rowEnd > 0) {
                    if (this.cells[this.editRow][rowEnd - 1] == '\u0000') {
                        --rowEnd;
                        continue;
                    }
                    break;
                }
                this.cellCol = rowEnd;
            }
        }
        if (this.kind == 6) {
            this.cells[this.padRow][this.cellCol] = this.gameState.charGrid[keyOffset][this.charIndex];
        } else {
            if (this.menuType == 42) {
                if (this.cellCol != 10) {
                    this.cells[this.editRow][this.cellCol] = this.gameState.charGrid[keyOffset][0];
                    this.advanceCell(10);
                    return;
                }
                return;
            }
            if (keyOffset >= 0 && this.menuType == 43 && this.editRow == 4 || this.menuType == 9 && this.editRow == 0) {
                this.cells[this.editRow][this.cellCol] = this.gameState.charGrid[keyOffset][0];
                this.advanceCell(0);
                return;
            }
            if (keyOffset >= 0 && this.menuType == 46 && (this.mode == -4 && this.editRow == 0 || this.mode == -5 && this.editRow == 1)) {
                this.cells[this.editRow][this.cellCol] = this.gameState.charGrid[keyOffset][0];
                this.advanceCell(0);
                return;
            }
            if (keyOffset >= 0 && (this.menuType == 9 && this.editRow == 0 || this.menuType == 70)) {
                if (this.menuType == 70) {
                    if (this.cellCol != 10) {
                        this.cells[this.editRow][this.cellCol] = this.gameState.charGrid[keyOffset][0];
                        this.advanceCell(10);
                    }
                } else {
                    this.cells[this.editRow][this.cellCol] = this.gameState.charGrid[keyOffset][0];
                    this.advanceCell(0);
                }
                return;
            }
            if (keyOffset == 1) {
                int symbolIndex;
                if (keyOffset == 1 && (this.mode == 17 && (this.editRow == 0 || this.editRow == 1) || this.mode == 16 && (this.editRow == 0 || this.editRow == 1))) {
                    String specialSymbols = ".-_+1";
                    while (specialSymbols.indexOf(this.gameState.charGrid[1][this.charIndex]) == -1) {
                        this.charIndex = ++this.charIndex % this.gameState.charGrid[1].length;
                    }
                    symbolIndex = this.charIndex;
                } else {
                    symbolIndex = (this.charIndex - 1 + this.gameState.charGrid[keyOffset].length) % this.gameState.charGrid[keyOffset].length;
                }
                this.cells[this.editRow][this.cellCol] = this.gameState.charGrid[keyOffset][symbolIndex];
            } else {
                this.cells[this.editRow][this.cellCol] = this.gameState.charGrid[keyOffset][this.charIndex];
            }
        }
        lastKey = key;
    }

    private void advanceCell(int maxLen) {
        ++this.cellCol;
        int itemIndex = -1;
        for (int i = 0; i < this.itemIds.length; ++i) {
            if (this.itemIds[i] != 0 && this.itemIds[i] != -1) continue;
            if (++itemIndex != this.editRow) continue;
            itemIndex = i;
            break;
        }
        if (this.menuType == 42 && (this.cellCol == 4 || this.cellCol == 7)) {
            this.cells[this.editRow][this.cellCol++] = 47;
        }
        int lastCol = maxLen - 1;
        if (this.kind == 6) {
            lastCol = 9;
        } else if (maxLen == 0) {
            lastCol = this.itemIds[itemIndex] == 0 ? 15 : 63;
        }
        if (this.cellCol > lastCol) {
            if (this.kind == 6) {
                this.cellCol = 0;
                this.padRow = ++this.padRow % 6;
            } else if (this.mode == 15) {
                if (++this.editRow > this.cells.length - 1) {
                    this.editRow = this.cells.length - 1;
                    this.cellCol = this.cells[this.editRow].length - 1;
                } else {
                    this.moveCaretToEnd();
                }
            } else {
                this.cellCol = lastCol;
            }
        }
        this.editCol = this.cellCol >> 1;
        this.charIndex = this.kind == 6 ? -1 : 0;
        lastKey = -1;
    }

    private void moveCaretToEnd() {
        if (this.editRow == -1) {
            return;
        }
        if (this.kind == 6) {
            this.cellCol = this.editCol << 1;
            this.charIndex = -1;
        } else {
            this.cellCol = this.cells[this.editRow].length - 1;
            while (this.cellCol > 0) {
                if (this.cells[this.editRow][this.cellCol - 1] == '\u0000') {
                    --this.cellCol;
                    continue;
                }
                break;
            }
            this.charIndex = 0;
        }
        this.blinkOn = false;
        this.blinkDeadline = GameScreen2.clockNow + 300L;
        lastKey = -1;
        this.idleDeadline = GameScreen2.clockNow + 2000L;
    }

    final void setHeaderImage(Image image) {
        this.headerImage = image;
        this.layout(this.total);
    }

    final void setTitleIndex(short labelIndex) {
        this.titleIndex = labelIndex;
        this.layout(this.total);
    }

    final void setTitle(String value) {
        this.setLabels(new String[]{value});
    }

    final void setLabels(String[] values) {
        this.labels = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            if (values[i] != null) {
                this.labels[i] = values[i];
                continue;
            }
            this.labels[i] = "null";
        }
    }

    final void setCellText(int row, String text, int columnCount) {
        if (text != null) {
            this.cells[row] = new char[columnCount];
            System.arraycopy(text.toCharArray(), 0, this.cells[row], 0, text.length());
        }
    }

    final void fillPage() {
        if (this.gameState.images != null) {
            this.gameState.images = null;
        }
        if ((this.gameState.combo + this.tableData[0].length) / 7 > 999) {
            int entryLimit = 6993 - this.gameState.combo;
            String[][] trimmed = new String[this.tableData.length][];
            for (int i = 0; i < this.tableData.length; ++i) {
                trimmed[i] = new String[entryLimit];
                System.arraycopy(this.tableData[i], 0, trimmed[i], 0, entryLimit);
            }
            this.tableData = new String[trimmed.length][];
            HelpScreen.copyLines(trimmed, this.tableData);
        }
        this.totalEntries = this.tableData[0].length;
        int start = this.mode == 11 || this.mode == 3 ? (this.page + this.pageBase) * 7 : this.page * 7;
        this.total = Math.min(7, this.totalEntries - start);
        this.gameState.entryNames = new String[this.total];
        this.labels = new String[this.total];
        this.gameState.images = new Image[this.total];
        this.gameState.scrollY = 0;
        if (this.mode == 3 || this.mode == 6 || this.mode == 5 || this.mode == 4 || this.mode == 9 || this.mode == 10 || this.mode == 11) {
            System.arraycopy(this.tableData[4], start, this.gameState.entryNames, 0, this.total);
            if (this.gameState.chatMode) {
                for (int i = 0; i < this.total; ++i) {
                    this.labels[i] = this.tableData[2][start + i] + new Character('\u00b6').toString() + this.tableData[3][start + i];
                }
            }
        } else if (this.mode == 7) {
            System.arraycopy(this.tableData[4], start, this.gameState.entryNames, 0, this.total);
            for (int i = 0; i < this.total; ++i) {
                this.labels[i] = "#" + this.tableData[8][start + i] + "." + new Character('\u00b6').toString() + this.tableData[3][start + i];
            }
        } else if (this.mode == 8) {
            this.values = new int[this.total];
            this.subItemIds = new short[this.total][];
            for (int i = 0; i < this.total; ++i) {
                int challengerId = Integer.parseInt(this.tableData[3][start + i]);
                int challengedId = Integer.parseInt(this.tableData[4][start + i]);
                int id3 = Integer.parseInt(this.tableData[5][start + i]);
                this.values[i] = ((HelpScreen)this.gameState.currentScreen).playerId == challengerId ? challengedId : challengerId;
                this.gameState.entryNames[i] = this.tableData[2][start + i];
                this.labels[i] = this.gameState.strings[((HelpScreen)this.gameState.currentScreen).playerId == challengerId ? 236 : 237];
                this.labels[i] = this.labels[i] + new Character('\u00b6').toString() + this.tableData[0][start + i];
                this.subItemIds[i] = new short[2];
                this.subItemIds[i][0] = (short)(((HelpScreen)this.gameState.currentScreen).playerId == id3 ? 177 : 0);
                this.subItemIds[i][1] = (short)(((HelpScreen)this.gameState.currentScreen).playerId == challengerId ? 177 : 0);
            }
        }
        if (this.totalEntries > 7 || this.pageBase > 0) {
            this.setTitleIndex((short)207);
        } else {
            this.setTitleIndex((short)0);
        }
    }

    final void updateSoftKeys() {
        if (!this.gameState.fullscreen && this.gameState.gridText[this.selectedIndex][0] == null && this.gameState.gridText[this.selectedIndex][1] == null) {
            this.leftSoftKey = 6;
            return;
        }
        this.leftSoftKey = 3;
    }
}
