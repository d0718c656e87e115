import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The main class
final class MainCanvas extends BaseCanvas implements GameConstants, Runnable {
	private static int[] lookupTable;
	Spore spore;
	Display display;
	private Image backBuffer;
	Graphics graphics;
	private boolean paused2;
	BoardRenderer settings;
	String languageProp;
	private String levelName;
	boolean loaded = false;
	private InputStream resourceStream;
	private DataInputStream resourceReader;
	private int stepCount;
	PuzzleScreen battle;
	String[] strings = new String[290];
	String caption;
	Vector sprites;
	private Vector spriteQueue;
	Vector effectList;
	Vector events;
	private Random random;
	ImageFont bannerText;
	ImageFont buttonA;
	ImageFont altScreen;
	ImageFont buttonC;
	ImageFont buttonD;
	ImageFont buttonE;
	ImageFont buttonF;
	ImageFont fontHeader;
	ImageFont buttonH;
	SceneManager gameState;
	boolean running;
	boolean animating;
	boolean vibrateOn;
	boolean fullscreen;
	private boolean hasFocus;
	boolean soundEnabled;
	boolean musicEnabled;
	CommandHandler currentScreen;
	SoundController controller;
	private int lastState;
	int state;
	int selectedItem;
	int frameCount;
	int tickCount;
	int subState;
	int score;
	int frame2;
	int menuIndex;
	int points;
	int bestCombo;
	int counter;
	int lives;
	int cameraRow;
	private int sceneId;
	int scrollY;
	private int dirtyFlags;
	Image iconImage;
	private Image cachedImage;
	Image arrowImage;
	Image bottomBarImage;
	Image titleImage;
	Image backgroundImage;
	boolean exitRequested;
	private boolean sleepPending;
	boolean isWon;
	int itemCount;
	boolean chatMode;
	String[][] helpText;
	String[][] creditsText;
	private Frame primaryFrame;
	Frame secondaryFrame;
	Frame frameC;
	Image[] images;
	String[] labels;
	Effect buttonPlay;
	Effect buttonBack;
	Effect bannerEffect;
	Effect buttonCancel;
	Effect frameEffect;
	Effect buttonHelp;
	private Effect buttonDefault;
	Effect buttonExtra;
	private Effect buttonMenu;
	Effect bossSprite2;
	private short savedTransitionX;
	private short savedTransitionY;
	static long currentTime;
	private long lastTimeA;
	long lastFrameTime;
	private long frameDelta;
	long frameTime;
	long bonusDeadline;
	private long lastInputTime;
	char[][] charGrid;
	Point camera;
	Point slideAnim;
	Actor2 player;
	Actor2 activeSprite;
	Vector bulletList;
	Vector enemyList;
	private int delay;
	private int loadMode;
	private String loadedLocale;
	private boolean splashFlag;
	int countB;
	private Point anchorA;
	private Point anchorB;
	Point anchorC;
	Point anchorD;
	String[][] gridText;
	int countC;
	String defaultCode;
	int[][] levelTable;
	byte[][] byteTable;
	int[][] colorTables;
	long deadline;
	Effect[] buttons = new Effect[7];
	boolean flagG;

	public final void run() {
		this.repaint();
		this.serviceRepaints();
		this.setFullScreenMode(true);

		while (this.running) {
			if (this.exitRequested) {
				this.spore.gameThread = null;
				return;
			}
			if (this.state == 1 && this.bannerText == null) {
				this.backBuffer = Image.createImage(176, 220);
				this.graphics = this.backBuffer.getGraphics();
				this.bannerText = new ImageFont(
						11,
						86,
						"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
						0, this.loadRgbTable(4));
				this.bannerText.lineWidth = 154;
				this.buttonA = new ImageFont(
						11,
						86,
						"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
						0, this.loadRgbTable(0));
				this.buttonA.lineWidth = this.bannerText.lineWidth;
				this.fontHeader = new ImageFont(
						72,
						88,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!\u00c0\u00c1\u00c2\u00c4\u00c6\u00c8\u00c9\u00ca\u00cb\u00cd\u00ce\u00cf\u00d3\u00d6\u00d4\u0152\u00d9\u00db\u00da\u00dc\u00c7\u00d1\u00df",
						0);
				this.fontHeader.lineWidth = this.bannerText.lineWidth;
				this.fontHeader.lineHeight += 3;
				this.buttonPlay = new Effect(115, 79);
				this.buttonBack = new Effect(114, 76);
				this.delay = 16;
				this.startLoading(164);
			}
			if (this.state == 0) {
				// Loading runs one step per pass of the loop
				this.stepCount++;
				switch (this.sceneId) {
				case 0:
				case 164:
					switch (this.stepCount) {
					case 0:
						this.settings = new BoardRenderer(this);
						this.settings.init();
						this.settings.readSettings();
						System.out.println("Language = " + this.settings.language);
						if (!isLanguageCode(this.settings.language)) {
							this.settings.language = null;
						}

						this.languageProp = ((MIDlet) this.spore)
								.getAppProperty("language");
						if (this.languageProp == null
								&& this.settings.language == null) {
							this.levelName = ((MIDlet) this.spore)
									.getAppProperty("Force-Locale");
							String forcedLocale = this.levelName;
							if (this.levelName != null
									&& this.levelName.startsWith("auto-")) {
								this.levelName = System
										.getProperty("microedition.locale");
								if (this.levelName != null) {
									this.levelName = this.levelName.substring(0, 2);
								}

								if (!isLanguageCode(this.levelName)) {
									this.levelName = forcedLocale;
									this.levelName = this.levelName.substring(5);
								}
							}

							if (!isLanguageCode(this.levelName)) {
								this.levelName = null;
							}

							if (this.levelName == null) {
								this.levelName = System
										.getProperty("microedition.locale");
								if (this.levelName != null) {
									this.levelName = this.levelName.substring(0, 2);
								}
							} else if (this.levelName.equals("menu")) {
								this.levelName = null;
							}

							if (!isLanguageCode(this.levelName)) {
								this.levelName = null;
							}

							if (this.levelName != null) {
								this.levelName = this.levelName.substring(0, 2);
							}
						}

						this.loadMode = 0;
						if (isLanguageCode(this.settings.language)) {
							this.loadStrings(this.settings.language);
						} else if (isLanguageCode(this.levelName)) {
							this.loadStrings(this.levelName);
						} else if (isLanguageCode(this.languageProp)) {
							this.loadStrings(this.languageProp);
						} else {
							this.loadStrings("");
						}
						break;
					case 1:
						try {
							InputStream levelStream = this.spore.getClass().getResourceAsStream(
									"/19.bin");
							DataInputStream levelData = new DataInputStream(levelStream);
							this.levelTable = new int[51][];

							for (int row = 0; row < 51; ++row) {
								this.levelTable[row] = new int[7];
								this.levelTable[row][0] = levelData.readInt();
								this.levelTable[row][1] = levelData.readUnsignedByte();
								this.levelTable[row][2] = levelData.readUnsignedByte();
								this.levelTable[row][3] = levelData
										.readUnsignedShort();
								this.levelTable[row][4] = levelData
										.readUnsignedShort();
								if ((row & 1) == 0) {
									this.updateLoading();
								}
							}
						} catch (IOException ex) {
							;
						}
						break;
					case 2:
						this.settings.flagAuto = false;
						this.updateLoading();
						break;
					case 3:
						this.arrowImage = loadImage(25);
						this.bottomBarImage = loadImage(24);
						this.buttonHelp = new Effect(106, 85);
						this.updateLoading();
						this.anchorA = new Point(0, -this.arrowImage.getHeight());
						this.anchorB = new Point(0,
								220 + this.bottomBarImage.getHeight());
						this.updateLoading();
						this.gameState = new SceneManager(this);
						this.currentScreen = new CommandHandler(this);
						this.updateLoading();
						this.primaryFrame = new Frame(2, 93);
						this.buttonDefault = new Effect(this.primaryFrame);
						this.updateLoading();
						Frame extraFrame = new Frame(2, 93, this.loadRgbTable(26));
						this.buttonExtra = new Effect(extraFrame);
						this.updateLoading();
						break;
					case 5:
						this.updateLoading();
						System.out.println("loading tempLang " + this.loadedLocale);
						this.loadStrings(this.loadedLocale);
						this.updateLoading();
						int[] palette0 = this.loadRgbTable(0);
						int[] palette1 = this.loadRgbTable(1);
						int[] palette2 = this.loadRgbTable(2);
						int[] palette3 = this.loadRgbTable(3);
						this.updateLoading();
						this.altScreen = new ImageFont(
								11,
								86,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
								0, palette1);
						this.altScreen.lineWidth = this.bannerText.lineWidth;
						this.updateLoading();
						this.buttonC = new ImageFont(
								11,
								86,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
								0, palette2);
						this.buttonC.lineWidth = this.bannerText.lineWidth;
						this.updateLoading();
						this.buttonD = new ImageFont(
								11,
								86,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
								0, palette3);
						this.buttonD.lineWidth = this.bannerText.lineWidth;
						this.updateLoading();
						this.buttonE = new ImageFont(
								19,
								87,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc\u00b9\u00b2`{}^",
								0);
						this.buttonF = new ImageFont(
								19,
								87,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc\u00b9\u00b2`{}^",
								0, palette0);
						this.updateLoading();
						this.buttonE.lineWidth = this.bannerText.lineWidth;
						this.buttonF.lineWidth = this.buttonE.lineWidth;
						this.updateLoading();
						this.buttonH = new ImageFont(
								72,
								88,
								"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!\u00c0\u00c1\u00c2\u00c4\u00c6\u00c8\u00c9\u00ca\u00cb\u00cd\u00ce\u00cf\u00d3\u00d6\u00d4\u0152\u00d9\u00db\u00da\u00dc\u00c7\u00d1\u00df",
								0, palette0);
						this.buttonH.lineWidth = this.fontHeader.lineWidth;
						this.buttonH.lineHeight += 3;
						this.updateLoading();
						break;
					case 6:
						this.colorTables = new int[10][];
						for (int index = 0; index < 10; ++index) {
							this.colorTables[index] = this.loadRgbTable(5 + index);
						}
						this.player = new Actor2(this, 0, 0, 0);
						this.updateLoading();
						this.defaultCode = this.encodeCode(new Actor2(this, 0, 0, 0));
						if (this.settings.backupCode == null || this.settings.backupCode == "") {
							this.settings.backupCode = this.defaultCode;
						}
						if (this.settings.defaultCode == null || this.settings.defaultCode == "") {
							this.settings.defaultCode = this.defaultCode;
						}
						this.updateLoading();
						break;
					case 7:
						this.secondaryFrame = new Frame(2, 93,
								this.loadRgbTable(25));
						this.buttonMenu = new Effect(this.secondaryFrame);
						this.updateLoading();
						break;
					case 8:
						try {
							InputStream byteStream = this.spore.getClass().getResourceAsStream(
									"/20.bin");
							DataInputStream byteData = new DataInputStream(byteStream);
							this.byteTable = new byte[38][];

							for (int row = 0; row < 38; ++row) {
								this.byteTable[row] = new byte[19];

								for (int column = 0; column < 19; ++column) {
									this.byteTable[row][column] = byteData.readByte();
								}

								if ((row & 1) == 0) {
									this.updateLoading();
								}
							}
						} catch (IOException ex) {
							;
						}
						break;
					case 9:
						this.bossSprite2 = this.buttonDefault;
						this.updateLoading();
						this.frameC = new Frame(113, 80);
						this.frameEffect = new Effect(this.frameC);
						this.updateLoading();
						this.bannerEffect = new Effect(166, 68);
						this.bannerEffect.lifetime = 150;
						this.buttonCancel = new Effect(152, 55);
						this.iconImage = loadImage(12);
						this.cachedImage = loadImage(170);
						this.updateLoading();
						for (int index = 0; index < 7; ++index) {
							this.buttons[index] = new Effect(158 + index,
									58 + index);
						}

						this.updateLoading();
						break;
					case 10:
						this.bulletList = new Vector();
						this.enemyList = new Vector();
						this.updateLoading();
						BoardRenderer store;
						if (!(store = this.settings).load(false)) {
							store = this.settings;
							store.levelScores = new int[6];
							store.stars = new int[7];
							store.times = new int[10];
							store.names = new String[10];
							store.scores = new int[10];
							store.dates = new String[10];
							store.initSlots(2);
							this.reset(2);
						}

						this.settings.save();
						this.updateLoading();
						break;
					case 11:
						String tafProperty;
						if ((tafProperty = ((MIDlet) this.spore)
								.getAppProperty("ENABLE_TAF")) != null) {
							this.flagG = tafProperty.equals("true");
						}

						String feesProperty;
						if ((feesProperty = ((MIDlet) this.spore)
								.getAppProperty("NetworkFees-Text")) != null
								&& feesProperty.equals("true")) {
							this.loaded = true;
						}

						String implProperty;
						if ((implProperty = ((MIDlet) this.spore)
								.getAppProperty("MG_Impl")) == null) {
							this.fullscreen = false;
							this.vibrateOn = false;
						} else if (implProperty.equals("static")) {
							this.vibrateOn = false;
							this.fullscreen = true;
						} else if (implProperty.equals("wap")) {
							this.vibrateOn = true;
							this.fullscreen = false;
						} else if (implProperty.equals("wapstatic")) {
							this.vibrateOn = true;
							this.fullscreen = true;
						} else {
							this.vibrateOn = false;
							this.fullscreen = false;
						}

						this.updateLoading();
						String productsProperty = ((MIDlet) this.spore)
								.getAppProperty("MG_PRODUCTS");
						this.countC = 0;
						char[] productChars = null;
						if (productsProperty != null) {
							productChars = productsProperty.toCharArray();
							// One product per comma-separated entry
							for (int index = 0; index < productChars.length; ++index) {
								if (productChars[index] == ',' || index + 1 == productChars.length) {
									++this.countC;
								}
							}
						}

						if (this.countC != 0 && productChars != null) {
							int start = 0;
							int slot = 0;
							this.gridText = new String[this.countC][];

							for (int index = 0; index < productChars.length; ++index) {
								if (productChars[index] == ',' || index + 1 == productChars.length) {
									int end = productChars[index] == ',' ? index : index + 1;
									this.gridText[slot] = new String[3];
									this.gridText[slot][0] = ((MIDlet) this.spore)
											.getAppProperty("MG_BUYURI_"
													.concat(String.valueOf(productChars)
															.substring(start, end)));
									this.gridText[slot][1] = ((MIDlet) this.spore)
											.getAppProperty("MG_CATURI_"
													.concat(String.valueOf(productChars)
															.substring(start, end)));
									this.gridText[slot][2] = String.valueOf(productChars)
											.substring(start, end);
									if (this.gridText[slot][0] != null
											&& this.gridText[slot][0].trim()
													.length() == 0) {
										this.gridText[slot][0] = null;
									}

									if (this.gridText[slot][1] != null
											&& this.gridText[slot][1].trim()
													.length() == 0) {
										this.gridText[slot][1] = null;
									}

									++slot;
									start = index + 1;
								}
							}

							// Drop products other than TET, SIM and HAP
							int removed = 0;
							int next;
							for (int first = 0; first < this.gridText.length; first = next) {
								next = first;
								boolean unsupported;
								do {
									unsupported = !this.gridText[next][2].equals("TET")
											&& !this.gridText[next][2].equals("SIM")
											&& !this.gridText[next][2].equals("HAP");
									if (unsupported) {
										++removed;
									}
									++next;
								} while (unsupported && next < this.gridText.length);

								if (first + removed < this.gridText.length) {
									for (int target = first; target < this.countC
											- removed; ++target) {
										this.gridText[target] = this.gridText[target + removed];
									}
								}
							}

							this.countC -= removed;
						}

						this.updateLoading();

						this.charGrid = new char[11][];
						this.charGrid[0] = new char[] { '0' };
						this.charGrid[1] = new char[] { '1', '.', ',', '?', '!',
								'-', '\'', '`', '"', ':', ';', '+', '_', '=', '@',
								'#', '$', '%', '^', '&', '*', '(', ')', '{', '}',
								'[', ']', '<', '>', '/', '\\' };
						this.charGrid[2] = new char[] { '2', 'A', 'B', 'C', 'a',
								'b', 'c' };
						this.charGrid[3] = new char[] { '3', 'D', 'E', 'F', 'd',
								'e', 'f' };
						this.charGrid[4] = new char[] { '4', 'G', 'H', 'I', 'g',
								'h', 'i' };
						this.charGrid[5] = new char[] { '5', 'J', 'K', 'L', 'j',
								'k', 'l' };
						this.charGrid[6] = new char[] { '6', 'M', 'N', 'O', 'm',
								'n', 'o' };
						this.charGrid[7] = new char[] { '7', 'P', 'Q', 'R', 'S',
								'p', 'q', 'r', 's' };
						this.charGrid[8] = new char[] { '8', 'T', 'U', 'V', 't',
								'u', 'v' };
						this.charGrid[9] = new char[] { '9', 'W', 'X', 'Y', 'Z',
								'w', 'x', 'y', 'z' };
						this.charGrid[10] = new char[] { ' ' };
						this.updateLoading();
						this.gameState.initScreens();
						break;
					case 12:
						this.controller.loadSounds();
						this.controller.game = this;
						break;
					case 13:
						this.finishLoading();
						break;
					default:
						break;
					}
					break;
				case 17:
					switch (this.stepCount) {
					case 0:
						if (this.currentScreen.paused) {
							this.currentScreen = null;
							this.currentScreen = new HelpScreen(this);
						}
						this.updateLoading();
						break;
					case 1:
						HelpScreen helpScreen = (HelpScreen) this.currentScreen;
						if (this.helpText != null) {
							helpScreen.lines = new String[2][];
							HelpScreen.copyLines(this.helpText, helpScreen.lines);
							this.helpText = null;
						}
						this.updateLoading();
						if (this.creditsText != null) {
							helpScreen.credits = new String[9][];
							HelpScreen.copyLines(this.creditsText, helpScreen.credits);
							this.creditsText = null;
						}
						this.updateLoading();
						break;
					case 2:
						this.currentScreen.update();
						this.updateLoading();
						break;
					case 3:
						this.finishLoading();
						break;
					default:
						break;
					}
					break;
				case 33:
					this.loadSubScene();
					break;
				case 56:
					switch (this.stepCount) {
					case 0:
						this.clearResources();
						break;
					case 1:
						if (this.currentScreen.paused) {
							this.currentScreen = null;
							this.currentScreen = new GameLevelScreen(this);
						}
						this.gameState.initHud();
						this.updateLoading();
						break;
					case 3:
						this.frame2 = this.settings.selectedLevel;
						this.loadLevel();
						this.updateLoading();
						break;
					case 4:
						this.currentScreen.initLevel();
						break;
					case 5:
						this.player.position = new Point(88, 110);
						this.player.heading = 0;
						this.player.targetHeading = 0;
						this.player.active = true;
						this.player.removed = false;
						this.player.target = null;
						this.player.phase = 0;
						this.player.size += this.frame2;
						this.player.updateLayout();
						this.updateLoading();
						this.animating = false;
						this.bestCombo = 0;
						this.camera.px = 0;
						this.camera.py = 0;
						this.cameraRow = this.settings.levelScores[5];
						break;
					case 6:
						this.finishLoading();
						break;
					default:
						break;
					}
					break;
				case 107:
					switch (this.stepCount) {
					case 0:
						this.countB = -1;
						this.clearResources();
						break;
					case 1:
						if (this.currentScreen.paused) {
							this.currentScreen = null;
							this.currentScreen = new PlayScreen(this);
						}
						this.updateLoading();
						break;
					case 2:
						this.frame2 = this.settings.lastLevel;
						this.menuIndex = this.frame2 / 3 % 6;
						if (this.frame2 == 0) {
							this.decodeCode(this.player, this.defaultCode);
							this.battle = new PuzzleScreen(this);
							this.battle.setLevel(this.player);
							this.battle.initLevel(5);
							this.battle = null;
							this.updateLoading();
							this.player.flags |= 512;
							this.player.addLinkedSegment(0, 512, 224, 0);
							this.player.addLinkedSegment(0, 512, 32, 0);
							this.player.sortSegments();
							this.updateLoading();
							this.settings.defaultCode = this
									.encodeCode(this.player);
						} else {
							this.decodeCode(this.player,
									this.settings.defaultCode);
						}
						break;
					case 3:
						this.handleEvent(this.player, 7, 0);
						this.updateLoading();
						this.player.position = new Point(88, 110);
						this.player.heading = 0;
						this.player.targetHeading = 0;
						this.player.active = true;
						this.player.removed = false;
						this.player.target = null;
						this.player.phase = 0;
						this.player.maxHealth = 17;
						this.player.health = 17 - this.settings.lastScore;
						this.player.maxSpeed = this.player.stats[0]
								+ ((1 << 8) / 2 * this.player.stats[0] >> 8);
						this.player.turnRate = 64;
						this.deadline = this.frameTime + 1000L;
						this.updateLoading();
						break;
					case 4:
						this.finishLoading();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				if (this.state == this.lastState) {
					this.handleInput();
				}
				continue;
			}
			if (this.chatMode && this.isWon) {
				this.currentScreen.refresh();
			}
			if (this.lastState != this.state) {
				if (this.lastState != 13 && this.state != 13) {
					this.currentScreen.handleEvent(this.lastState);
					this.currentScreen.changeState(this.state);
				}
				this.dirtyFlags = 0;
				if (this.state != 4 && this.state != 0 && this.state != 13) {
					this.selectedItem = -1;
				}
				if (this.state == 7) {
					this.gameState.currentScreen = new MenuScreen(this,
							(short) 6, (short) 1);
				} else if (this.state != 4 && this.state != 6 && this.state != 5 && this.state != 8
						&& this.state != 13) {
					this.gameState.currentScreen = new MenuScreen(this,
							(short) 6, (short) 6);
				}
				this.lastState = this.state;
				continue;
			}
			if (this.state != 0) {
				this.frameDelta = this.lastFrameTime - currentTime;
				this.lastFrameTime = System.currentTimeMillis();
				// At most one frame every 66 ms
				if (this.frameDelta >= 66L) {
					currentTime += this.frameDelta;
					this.savedTransitionX = this.gameState.currentScreen.leftSoftKey;
					this.savedTransitionY = this.gameState.currentScreen.rightSoftKey;
					switch (this.state) {
					case 1:
						setState(4);
						if (this.languageProp != null
								|| this.levelName != null
								|| (this.settings.language != null && this.settings.language
										.length() != 0)) {
							this.gameState.gotoScreen(19);
						} else {
							this.gameState.gotoScreen(17);
							this.gameState.currentScreen.rightSoftKey = 6;
						}
						break;
					case 2:
					case 3:
						if (this.animating) {
							this.frameTime += this.frameDelta;
							this.tick();
						}
						this.renderLayers(this.graphics, 54);
						if (currentTime > this.lastTimeA && this.state != 3) {
							this.lastTimeA = currentTime + 4100L;
							this.state++;
							this.splashFlag = false;
						}
						break;
					case 4:
						if (this.animating) {
							this.frameTime += this.frameDelta;
							this.tick();
						}
						if (this.isWon) {
							this.tick();
							this.renderLayers(this.graphics, 524438);
						} else if (this.selectedItem == 6 && this.subState == 3) {
							this.renderLayers(this.graphics, 1049728);
						} else if ((this.selectedItem == -1 || this.selectedItem == 5)
								&& this.gameState.currentScreen.menuType != 25
								&& this.gameState.currentScreen.kind != 6) {
							this.renderLayers(this.graphics, 1174);
						} else {
							this.renderLayers(this.graphics, 1154);
						}
						if (this.gameState.currentScreen.kind == 8
								&& this.scrollY < this.gameState.currentScreen.total) {
							if (this.scrollY == 0) {
								this.repaint();
								this.serviceRepaints();
							}
							this.images[this.scrollY] = this
									.createThumbnail(this.labels[this.scrollY]);
							this.scrollY++;
						}
						break;
					case 5:
						this.frameTime += this.frameDelta;
						this.renderLayers(this.graphics, 196766);
						this.tick();
						this.currentScreen.onShow();
						break;
					case 6:
						this.renderLayers(this.graphics, 1441984);
						this.frameTime += this.frameDelta;
						this.player.update(0);
						if (this.player.position.px > this.camera.px - (58 << 8)) {
							this.camera.px += (this.player.position.px - (this.camera.px + (58 << 8))) / 6;
						}
						if (this.player.position.py > this.camera.py - (154 << 8)) {
							this.camera.py += (this.player.position.py - (this.camera.py + (154 << 8))) / 6;
						}
						break;
					case 7:
						this.controller.stopAll();
						this.currentScreen.onHide();
						break;
					case 8:
						this.renderLayers(this.graphics, 4246);
						break;
					case 9:
						this.renderLayers(this.graphics, 150);
						int screenX = (this.player.position.px - this.camera.px) >> 8;
						int screenY = (this.player.position.py - this.camera.py) >> 8;
						if (screenY > 0 && screenY < 220
								&& screenX > 0 && screenX < 176) {
							this.player.active = true;
							this.activeSprite = this.player;
							this.state = 5;
							int spriteCount = this.sprites.size();

							for (int index = 0; index < spriteCount; ++index) {
								this.updateSprite((Actor2) this.sprites
										.elementAt(index));
							}
						}
						break;
					case 10:
						if (this.bonusDeadline > currentTime) {
							if (this.bonusDeadline - 1400L < currentTime) {
								this.anchorD.advance(currentTime);
							}
							this.slideAnim.step();
						}
						this.currentScreen.reset();
						break;
					case 11:
						this.anchorC.advance(currentTime);
						if (this.anchorC.px != this.anchorC.target) {
							this.renderLayers(this.graphics, 196758);
							break;
						}
						if (this.anchorC.px != 0) {
							this.anchorC.px = this.anchorC.target = 0;
							this.slideAnim = new Point(-176, 110);
							this.slideAnim.slideTo(0, 110, 6);
							this.bonusDeadline = currentTime + 5600L;
						}
						if (this.slideAnim.px >= 176 << 8) {
							if (this.subState == 0) {
								setState(4);
							} else {
								this.sprites.removeAllElements();
								this.events.removeAllElements();
								this.selectDefaultSpore();
								this.gameState.gotoScreen(25);
								this.frameCount = 1;
								this.controller.queueSound(25, false);
							}
						} else {
							if (this.bonusDeadline - 2800L < currentTime) {
								this.slideAnim.slideTo(352, 110, 8);
							}
							this.slideAnim.step();
						}
						this.renderLayers(this.graphics, 8192);
						break;
					case 12:
						this.anchorC.advance(currentTime);
						this.renderLayers(this.graphics, 32768);
						break;
					case 13:
						return;
					default:
						break;
					}
					++this.tickCount;
					if (!this.paused2) {
						this.repaint();
						this.serviceRepaints();
					}
					if (this.state == this.lastState) {
						this.handleInput();
						this.paused = true;
						if ((this.keyMask & this.keysDown) != 0) {
							this.keyMask &= ~this.keysDown;
							if (this.lastKey != 0) {
								this.releasedKey = this.lastKey;
							}
							this.lastKey = 0;
							this.keysDown = 0;
						}
						if (this.lastInputTime + 800L < System
								.currentTimeMillis() && (this.keyMask & 0x1ef1e) != 0
								&& !this.hasFocus) {
							this.keyMask = 0;
						}
					}
					if (this.sleepPending) {
						if (this.controller.playerError) {
							try {
								Thread.sleep(200L);
							} catch (Exception ex) {
								;
							}
						}

						this.controller.playerError = false;
						this.sleepPending = false;
					}
				}
			}
		}
		this.spore.stopGame();
		((MIDlet) this.spore).notifyDestroyed();
	}
}
