/*
 * Runs a 176 by 220 pixel game on a single thread. run loops until loadingDone is cleared. While
 * state is 0 it performs one step per pass of a loading script, chosen by the step total given to
 * startLoading, and updateLoading draws a crawling creature as the progress bar. In the other
 * states each frame may advance the game clock, call tick for movement, collisions and eating, and
 * draw into the back buffer through renderLayers, whose bit mask picks the layers. keyPressed and
 * keyReleased only set bits in heldKeys and releasedKey; handleInput reads them once per frame and
 * moves between states. World positions carry 8 fraction bits, angles run 0 to 255 per turn with
 * 64 pointing down the screen, and a creature's build is stored as a 60-character base-32 code by
 * encodeCode and decodeCode.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameScreen2 extends GameScreen implements Tickable, Runnable
{
	/**
	 * CRC-32 lookup table for the reflected polynomial 0xedb88320. It is built on the first call
	 * to loadTintedImage and reused by every later call.
	 */
	private static int crcTable[];

	Spore spore;

	Display display;

	/**
	 * Offscreen 176 by 220 image created by run on its first pass. Once it exists, paint only
	 * copies it to the screen, and every frame's drawing goes into its graphics.
	 */
	private Image backBuffer;

	/**
	 * Target of renderLayers: the back buffer's graphics once run has made it, or the screen
	 * graphics that paint was handed before that.
	 */
	Graphics graphics;

	/**
	 * True while paint runs; run skips its own repaint request during that time so the two do not
	 * overlap.
	 */
	boolean painting;

	BoardRenderer settings;

	String languageProp;

	private String localeLanguage;

	boolean loaded = false;

	private InputStream resourceStream;

	private DataInputStream resourceReader;

	private int stepCount;

	PuzzleScreen editor;

	/**
	 * Localized text table of 290 entries, read in file order by loadStrings; the rest of the code
	 * picks entries by fixed index.
	 */
	String strings[] = new String[290];

	String caption;

	Vector sprites;

	/**
	 * Actors that currently hold shared part sprites. handleEvent scans it so that a colour's slot
	 * is cleared only when no remaining actor of that colour still uses the part bit.
	 */
	private Vector pending;

	/**
	 * Floating texts, each an Object[4] of {Integer kind, String text, Point motion, BitmapFont
	 * font} made by queueMessage. renderLayers draws and steps them, and removes an entry once its
	 * Point reports state 1.
	 */
	Vector effects;

	/**
	 * Points of a lightning chain. paintWorld joins consecutive points while clock is later than
	 * frameTime, then empties the list once that time has passed.
	 */
	Vector events;

	private Random random;

	BitmapFont titleFont;

	BitmapFont yellowFont;

	BitmapFont greenFont;

	BitmapFont redFont;

	BitmapFont blueFont;

	BitmapFont textFont;

	BitmapFont yellowTextFont;

	BitmapFont bannerFont;

	BitmapFont yellowBannerFont;

	SceneManager gameState;

	boolean loadingDone;

	boolean animating;

	boolean alert;

	boolean flagged;

	boolean vibrateOn;

	boolean fullscreen;

	/**
	 * frameTime of the last flashLevel decay step; renderLayers lowers flashLevel by 14 at most
	 * once per 100 ms in state 5.
	 */
	long flashTime;

	/**
	 * Decaying flash level. While it is 64 or more the player's tint is 5 and tick ignores prey;
	 * below 64 the tint returns to 0.
	 */
	int flashLevel;

	private boolean hasFocus;

	boolean menuOpen;

	boolean active;

	boolean active2;

	CommandHandler currentScreen;

	HelpScreen pager;

	SoundQueue soundQueue;

	private int lastState;

	/**
	 * Main state read by run on every pass. 0 is the loading mode entered by startLoading, and run
	 * notices a change when this differs from lastState.
	 */
	int state;

	/**
	 * State to return to. startLoading saves state here and finishLoading restores it, pauseGame
	 * stores the paused state for resumeGame, and run sets it to -1 on most state changes.
	 */
	int loadMode;

	int frameCount;

	/**
	 * Animation counter bumped at the end of renderLayers when state is 5 or animating is set;
	 * paintPointer, the lightning and the edge arrows read it modulo small numbers.
	 */
	int frame;

	int tickCount;

	/**
	 * Mode chosen by setState, -1 until the first call. tick, updateSprite, paintWorld and the
	 * input handling all branch on it.
	 */
	int subState;

	int gameMode;

	int currentLevel;

	int levelGroup;

	int killCount;

	int energy;

	int comboCount;

	int bestCombo;

	int targetX;

	int cursor;

	int flags;

	int burstCount;

	int scoreSlot;

	int displayedScore;

	/**
	 * Step total last passed to startLoading. run switches on it to pick the loading script it
	 * steps through: 0 or 164, 17, 33, 56 or 107.
	 */
	private int loadTotal;

	int scrollY;

	private int dirtyFlags;

	Frame sporeFrames[] = new Frame[3];

	Frame shellFrames[] = new Frame[3];

	Frame mediumFrames[] = new Frame[3];

	Frame mediumAltFrames[] = new Frame[3];

	Frame trailFrames[] = new Frame[3];

	Frame iconFrames[] = new Frame[3];

	Frame largeFrames[] = new Frame[3];

	Frame largeAltFrames[] = new Frame[3];

	Image logoImage;

	Image bgImage;

	/**
	 * Level images indexed by image resource number 0 to 196. loadLevel keeps only the ones the
	 * current level file names and loads the rest on demand.
	 */
	private Image levelImages[] = new Image[197];

	Image iconImage;

	Image overlayImage;

	Image barImage;

	Image barFillImage;

	Image barEndImage;

	private Image shadeImage;

	Image arrowImage;

	Image bottomBarImage;

	Image tintedImages[] = new Image[3];

	Image badgeImages[] = new Image[3];

	Image buttonImage;

	Image hudImage;

	Image hudBackImage;

	Image hudFrontImage;

	Image badgeFrameImage;

	boolean isBoss;

	boolean exitRequested;

	private boolean sleepPending;

	boolean isDead;

	boolean isWon;

	int combo;

	boolean chatMode;

	boolean hasShield;

	boolean hasHint;

	boolean hideHealthBars;

	String helpText[][];

	String creditsText[][];

	private Frame primaryFrame;

	Frame secondaryFrame;

	Frame shadowFrame;

	Frame frameC;

	Frame bodyFrame;

	Frame glowFrame;

	Frame pickupFrame;

	Frame exitFrame;

	Image images[];

	String entryNames[];

	SpriteSheet sheets[] = new SpriteSheet[7];

	/**
	 * These slot arrays are indexed by colour 0 to 9, one per entry of palettes. fillSlot creates
	 * an entry for a part bit and colour, and clearSlot drops it again.
	 */
	Effect slot1Sprites[] = new Effect[10];

	Effect bugSprites[] = new Effect[10];

	Effect bossSprites[] = new Effect[10];

	Effect slot8Sprites[] = new Effect[10];

	Effect slot8bSprites[] = new Effect[10];

	Effect legSprites[] = new Effect[10];

	Effect slot32Sprites[] = new Effect[10];

	Effect slot32bSprites[] = new Effect[10];

	Effect slot32cSprites[] = new Effect[10];

	Effect slot32dSprites[] = new Effect[10];

	Effect rockSprites[] = new Effect[10];

	Effect auraSlots[] = new Effect[10];

	Effect auraShadows[] = new Effect[10];

	Effect fireSprites[] = new Effect[10];

	Effect slot1024Sprites[] = new Effect[10];

	Effect bulletSprites[] = new Effect[10];

	Effect banner;

	Effect enemySprite;

	Effect eyeSprite;

	Effect pupilSprite;

	private Effect loadingTail;

	private Effect loadingBody;

	private Effect loadingHead;

	Effect bannerEffect;

	Effect buttonCancel;

	Effect bonusSprite;

	Effect bossSprite;

	Effect buttonHelp;

	private Effect buttonDefault;

	Effect buttonExtra;

	private Effect buttonMenu;

	Effect bossSprite2;

	Effect sporeEffects[] = new Effect[3];

	Effect beam;

	Effect haloEffect;

	/**
	 * Soft-key icon codes copied from the current menu on each frame. 6 means no icon, and a left
	 * value above 6 selects a panel frame of the level screen.
	 */
	private short leftIndicator;

	private short rightIndicator;

	/**
	 * Interface clock. run adds each frame's elapsed time to it, so it trails the system clock by
	 * about one pass; menu timers, the shade and the soft-key blink compare against it.
	 */
	static long clockNow;
	private long splashUntil;
	private long bannerUntil;
	long lastFrameTime;
	/**
	 * Milliseconds between the time recorded on the previous pass and clockNow, recomputed on
	 * every pass of run.
	 */
	private long frameDelta;
	/**
	 * Game time. It advances only in states that simulate (2, 3 and 4 while animating, and 5 and
	 * 6), so every gameplay timer compared with it stops while menus show.
	 */
	long frameTime;
	long comboUntil;
	long chargeUntil;
	long slowMotionUntil;
	long bonusUntil;
	long shrinkUntil;
	long bonusTime;
	long clock;
	long hintUntil;
	long bonusDeadline;
	private long pauseStartTime;
	private long loadStartTime;
	long nextBurstTime;
	long pickupFlashUntil;
	private long lastInputTime;
	private long lastKeyTime;

	int sceneCode;
	/**
	 * Multi-tap text entry characters for keypad digits 0 to 9, each listing the digit first, plus
	 * a space at index 10; built on boot pass 11.
	 */
	char charGrid[][];
	/**
	 * xs, ys and ids are sized to heights by startMode; ids starts as a copy of the stats array
	 * that heights points at.
	 */
	int xs[];
	int ys[];
	int ids[];
	int heights[];
	/**
	 * Top-left of the view in world units with 8 fraction bits; a sprite's screen pixel is
	 * (position - camera) >> 8.
	 */
	Point camera;

	Point slideAnim;
	/**
	 * Player actor. preyInReach and nearestPrey are recomputed by tick on every frame: the closest
	 * smaller sprite within the reach radius, and the closest smaller sprite at any distance.
	 */
	Actor2 player;
	Actor2 preyInReach;
	Actor2 nearestPrey;

	/**
	 * Sprite the camera eases toward in paintWorld; renderLayers' layer 0x10 draws it after the
	 * others.
	 */
	Actor2 activeSprite;

	Actor2 bodyD;

	/**
	 * The two actors created by addSprites, kept so that removeSprites can take exactly those out
	 * of sprites.
	 */
	private Actor2 bodies[];

	Vector bulletList;

	Vector enemyList;

	Vector listC;

	/**
	 * Loading bar state: loadProgress counts updateLoading calls, loadSteps plus extraLoadSteps is
	 * the expected count, loadShown is the creature head's x and loadLimit its last x.
	 */
	private int loadProgress;
	private int loadSteps;
	private int extraLoadSteps;
	private int loadShown;
	private int loadLimit;
	/**
	 * Next string slot that loadStrings fills; kept between calls so a read stopped after ten
	 * strings can resume.
	 */
	private int stringIndex;

	/**
	 * Language of a string read stopped after ten entries. Non-null means the reader is still
	 * open, and the next loadStrings call with the same reference continues it.
	 */
	private String loadedLocale;

	private boolean splashFlag;

	/**
	 * Power-up held in arcade mode, -1 for none; tick lets pickups home in on the player only
	 * while it is -1, unless they are type 42.
	 */
	int heldPowerup;

	private Point topBarMotion;

	private Point bottomBarMotion;

	Point shadeMotion;

	Point anchorD;

	boolean topBarVisible;

	private boolean bottomBarVisible;

	/**
	 * Product rows from the MG_PRODUCTS property: [0] the MG_BUYURI_ property, [1] the MG_CATURI_
	 * property (blank values become null), and [2] the product code itself.
	 */
	String gridText[][];

	/**
	 * Number of used rows in gridText after unsupported product codes are dropped.
	 */
	int countC;

	/**
	 * Rows of {image index, x, y, image width, image height}. The draw and hazard loops shift x
	 * and y left then right by one, which sign-extends them from bit 30.
	 */
	private int backgroundTiles[][];

	private int foregroundTiles[][];

	short pageTextIds[];

	/**
	 * Parallel to backgroundTiles: an Effect for animated hazard entries and null for plain ones.
	 * tick arms these and paintBackground steps them.
	 */
	private Effect animatedSprites[];

	int worldHeight;

	int worldWidth;

	/**
	 * Image index of the background, or -1 to fill with bgColor; fgImageIndex is the tiled
	 * foreground image, or -1 for none.
	 */
	private int bgImageIndex = -1;

	private int fgImageIndex = -1;

	private boolean tileBackground;

	private int bgColor;

	String defaultCode;

	/**
	 * Bit cursor shared by readBits and writeBits; encodeCode and decodeCode reset it to 0 before
	 * use.
	 */
	private int bitPos;

	String bannerText;
	/**
	 * 51 rows of 7 ints. Boot pass 1 fills the first five columns of each row from /19.bin, and
	 * the other two stay 0.
	 */
	int levelTable[][];

	/**
	 * 38 rows of 19 bytes read from /20.bin on boot pass 8.
	 */
	byte spawnCounts[][];

	/**
	 * Ten colour tables, RGB tables 5 to 14, indexed by an actor's colorIndex; fillSlot tints part
	 * sprites with them and the editor draws swatches from them.
	 */
	int palettes[][];

	long deadline;

	Effect eyelidSprites[] = new Effect[7];

	int powerupCounts[] = new int[3];

	boolean cheatArmed;

	/**
	 * Progress through the key sequence in keyMasks, counted only on menu 19. The value 6 unlocks
	 * the extra key actions in handleInput and the on-screen mark.
	 */
	private int cheatStep;

	boolean tellFriendEnabled;

	/**
	 * Scroll state for the text page of layer 0x8000: cursorPos is the top line, cursorMax the
	 * number of scroll positions, and scrollMeasured prevents remeasuring until clearFlags runs.
	 */
	private int cursorPos;

	private int cursorMax;

	private boolean scrollMeasured;


	/**
	 * Adds half of one unit (128) away from zero, so that a following >> 8 rounds to the nearest
	 * whole value. 384 (1.5) becomes 512 and shifts to 2, while -384 becomes -512 and shifts to
	 * -2. The sign test on value >> 8 is the same as value >= 0.
	 */
	static int addRoundingBias(int value)
	{
		if((value >> 8) >= 0)
			value += 128;
		else
			value -= 128;
		return value;
	}


	/**
	 * Integer square root by eight fixed Newton steps. The input is shifted left by 8 and the root
	 * of scaled << 8 is taken, so the result is sqrt(value) with 8 fraction bits. For value 4 the
	 * target is sqrt(262144) = 512; starting from 640 the steps give 524, then 512. An input of 0
	 * halves the start of 128 down to 0 over the eight steps.
	 */
	static int fixedSqrt(int value)
	{
		long scaled = (long)value << 8;
		long estimate = scaled + 256L >> 1;
		for(int step = 0; step < 8; step++)
		{
			long previous = estimate;
			estimate = estimate + (scaled << 8) / previous >> 1;
		}
		return (int)estimate;
	}


	/**
	 * Returns the index 0 to 63 of the Tickable.tangents entry nearest to |tangent|, a ratio with
	 * 8 fraction bits, which is an angle inside one quarter turn. The scan stops at the first
	 * entry whose difference grows, so it finds the nearest entry when the differences fall and
	 * then rise along the table.
	 */
	private static int nearestAngleIndex(int tangent)
	{
		int best = 0;
		int bestDiff = 0x7fffffff;
		tangent = Math.abs(tangent);
		for(int index = 0; index < 64; index++)
		{
			int diff = Math.abs(tangent - Tickable.tangents[index]);
			if(diff < bestDiff)
			{
				bestDiff = diff;
				best = index;
			}
			else
				break;
		}
		return best;
	}


	/**
	 * Masks the angle to 0..255, so a full turn is 256 units and negative or large angles wrap;
	 * sinOf(-24) reads entry 232.
	 */
	static int sinOf(int angle)
	{
		return Tickable.sines[0xff & angle];
	}


	/**
	 * Reads sin(64 - angle), 64 being a quarter turn; cosOf(0) reads entry 64 of the sine table.
	 */
	static int cosOf(int angle)
	{
		return Tickable.sines[0xff & 64 - angle];
	}


	/**
	 * Replaces only the first '%' with value; text without a '%' comes back unchanged. For
	 * example, "Level %" with "3" gives "Level 3".
	 */
	static String formatText(String text, String value)
	{
		int index;
		if((index = text.indexOf('%')) >= 0)
			text = text.substring(0, index) + value + text.substring(index + 1);
		return text;
	}


	/**
	 * Fills '%' marks from left to right, one value each, searching again from the start after
	 * every insertion. Values left over once no '%' remains are ignored.
	 */
	static String formatAll(String text, String values[])
	{
		for(int i = 0; i < values.length; i++)
		{
			int index;
			if((index = text.indexOf('%')) >= 0)
				text = text.substring(0, index) + values[i] + text.substring(index + 1);
		}
		return text;
	}


	/**
	 * Direction from point to other in 256ths of a turn on a screen whose y grows downward:
	 * straight below gives 64, straight above 192 and equal points 0. The quarter-turn index from
	 * nearestAngleIndex is mirrored per quadrant, so a target up and to the right gives 256 minus
	 * the index, and up and to the left adds 128.
	 */
	static int angleBetween(Point point, Point other)
	{
		int x1 = point.x;
		int y1 = point.y;
		int x2 = other.x;
		int y2 = other.y;
		int dx;
		if((dx = Math.abs(x1 - x2)) == 0)
		{
			if(y2 > y1)
				return 64;
			if(y2 < y1)
				return 192;
			return 0;
		}
		int dy = Math.abs(y1 - y2);
		int angle = nearestAngleIndex((dy << 8) / dx);
		if(x2 >= x1 && y2 <= y1)
			angle = 256 - angle;
		else if(x2 < x1 && y2 <= y1)
			angle += 128;
		else if(x2 < x1 && y2 > y1)
			angle = 128 - angle;
		return angle & 0xff;
	}


	/**
	 * Length of the vector in pixels with 8 fraction bits; fraction bits are dropped before
	 * squaring so the squares stay small. For x = 3 << 8 and y = 4 << 8 the sum of squares is 25
	 * and the result is 1280, which is 5.0.
	 */
	private static int magnitude(int x, int y)
	{
		return fixedSqrt((x >> 8) * (x >> 8) + (y >> 8) * (y >> 8));
	}


	/**
	 * Heading of a vector in 256ths of a turn, using the same quadrant mirroring as angleBetween
	 * on the signed ratio y / x. A vertical vector gives 192 when y is negative and 64 otherwise,
	 * which includes the zero vector.
	 */
	private static int angleOf(int x, int y)
	{
		if(x != 0)
		{
			int angle = nearestAngleIndex((y << 8) / x);
			if(x > 0 && y <= 0)
				angle = 256 - angle;
			else if(x < 0 && y <= 0)
				angle += 128;
			else if(x < 0 && y > 0)
				angle = 128 - angle;
			return 0xff & angle;
		}
		if(y < 0)
			return 192;
		return 64;
	}


	// Resolves a collision between two bodies: the velocities are split along the
	// line between them, the normal parts are exchanged and scaled by the mass ratio,
	// and the bodies are pushed apart around their common centre.
	static void bounceParticles(Actor2 first, Actor2 second, int distanceSquared, int dx, int dy)
	{
		// hidden marks a body already bounced this tick; tick clears it for each live sprite
		// before the pair pass. The call is skipped only when both bodies have already bounced.
		if(first.hidden && second.hidden)
			return;
		first.hidden = true;
		second.hidden = true;
		int vx1 = first.velocity.x;
		int vy1 = first.velocity.y;
		int vx2 = second.velocity.x;
		int vy2 = second.velocity.y;
		// distance carries 8 fraction bits, so cos and sin form the unit vector from the second
		// body to the first, scaled by 256. A zero distance leaves both at 0.
		int distance = fixedSqrt(distanceSquared);
		int cos;
		if(distance != 0)
			cos = ((dx << 8) << 8) / distance;
		else
			cos = 0;
		int sin;
		if(distance != 0)
			sin = ((dy << 8) << 8) / distance;
		else
			sin = 0;
		int negSin = -sin;
		// Each velocity is split into a normal part along that line and a tangent part across it.
		// The new velocities keep their own tangent part and take the other body's normal part.
		int normal1 = (cos * vx1 >> 8) + (sin * vy1 >> 8);
		int normal2 = (cos * vx2 >> 8) + (sin * vy2 >> 8);
		int tangent1 = (negSin * vx1 >> 8) + (cos * vy1 >> 8);
		int tangent2 = (negSin * vx2 >> 8) + (cos * vy2 >> 8);
		int newVx1 = (cos * normal2 >> 8) + (negSin * tangent1 >> 8);
		int newVy1 = (sin * normal2 >> 8) + (cos * tangent1 >> 8);
		int newVx2 = (cos * normal1 >> 8) + (negSin * tangent2 >> 8);
		int newVy2 = (sin * normal1 >> 8) + (cos * tangent2 >> 8);
		// Mass is size times energy. Each body's new velocity is scaled by the other's mass over
		// its own, with 8 fraction bits. tick shifts the player's energy left before some calls to
		// make the player heavier.
		int mass1 = (first.size * first.energy) << 8;
		int mass2 = (second.size * second.energy) << 8;
		int ratio1 = (mass2 << 8) / mass1;
		int ratio2 = (mass1 << 8) / mass2;
		int finalVx1 = ratio1 * newVx1 >> 8;
		int finalVy1 = ratio1 * newVy1 >> 8;
		int finalVx2 = ratio2 * newVx2 >> 8;
		int finalVy2 = ratio2 * newVy2 >> 8;
		// After converting back to a heading and a length, speed is clamped to the range 2 to
		// 5120.
		first.heading = angleOf(finalVx1, finalVy1);
		first.speed = magnitude(finalVx1, finalVy1);
		if(first.speed < 2)
			first.speed = 2;
		else if(first.speed > 5120)
			first.speed = 5120;
		second.heading = angleOf(finalVx2, finalVy2);
		second.speed = magnitude(finalVx2, finalVy2);
		if(second.speed < 2)
			second.speed = 2;
		else if(second.speed > 5120)
			second.speed = 5120;
		// The bodies are placed on opposite sides of their midpoint, half the radius sum plus one
		// pixel away. Multiplying the pixel distance by a 256-scaled sine gives world units
		// directly: radii 10 and 6 give 9 pixels, which is 2304 units at a cosine of 256.
		int separation = (first.radius + second.radius >> 1) + 1;
		int centreX = first.position.x + second.position.x >> 1;
		int centreY = first.position.y + second.position.y >> 1;
		int angle = angleBetween(first.position, second.position);
		second.position.x = centreX + separation * cosOf(angle);
		second.position.y = centreY + separation * sinOf(angle);
		angle += 128;
		first.position.x = centreX + separation * cosOf(angle);
		first.position.y = centreY + separation * sinOf(angle);
	}


	private static boolean eitherIsKind(Actor2 first, Actor2 second, int kind)
	{
		if(first.kind == kind || second.kind == kind)
			return true;
		return false;
	}


	/**
	 * Reads a PNG resource into a byte array by opening it twice. The first pass counts bytes one
	 * by one to learn the length, and the second reads into an array of that size. Any exception,
	 * or running out of memory, yields null.
	 */
	private static byte[] readResource(String name)
	{
		try
		{
			InputStream stream = Spore.gameCanvas.spore.getClass().getResourceAsStream("/" + name + ".png");
			int length = 0;
			while(stream.read() != -1)
			length++;
			stream.close();
			stream = Spore.gameCanvas.spore.getClass().getResourceAsStream("/" + name + ".png");
			byte data[] = new byte[length];
			for(int offset = 0; offset < length; offset += stream.read(data, offset, length - offset))
			{}
			stream.close();
			return data;
		}
		catch(Exception exception)
		{
			return null;
		}
		catch(OutOfMemoryError error)
		{
			return null;
		}
	}


	/**
	 * base raised to exponent by repeated multiplication. With bits as the base, the term is 1 at
	 * exponent 0 whatever the bit, and otherwise equals the bit. A sum of terms over a bit array
	 * is therefore one plus the number of set bits after the first position.
	 */
	private static int checksumTerm(int base, int exponent)
	{
		int result = 1;
		for(int i = 0; i < exponent; i++)
		result *= base;
		return result;
	}


	/**
	 * Makes up to ten attempts, collecting garbage before each one and pausing 100 ms after a
	 * failure. If all of them fail, a blank 1 by 1 image is returned, so callers never get null.
	 */
	static Image loadImage(int resourceId)
	{
		Object image = null;
		for(int attempt = 0; attempt < 10 && image == null; attempt++)
		{
			try
			{
				System.gc();
				image = Image.createImage("/" + resourceId + ".png");
			}
			catch(Throwable throwable)
			{
				System.gc();
				try
				{
					Thread.sleep(100L);
				}
				catch(Exception exception) {}
			}
		}
		if(image == null)
			image = Image.createImage(1, 1);
		return (Image)image;
	}


	// Loads a PNG resource, overwrites the start of its PLTE chunk with the given
	// colours and recomputes the chunk's CRC before decoding it.
	static Image loadTintedImage(int resourceId, int[] colours)
	{
		// Finds the first occurrence of the chunk type bytes PLTE; the four bytes in front of it
		// hold the chunk's big-endian data length.
		byte[] rawData = readResource(Integer.toString(resourceId));
		int chunkStart = 0;
		for(int pos = 0; pos < rawData.length - 4; pos++)
		{
			if(rawData[pos] == 80 && rawData[pos + 1] == 76 && rawData[pos + 2] == 84 && rawData[pos + 3] == 69)
			{
				chunkStart = pos - 4;
				break;
			}
		}
		int chunkLength = ((rawData[chunkStart] & 0xff) << 24) + ((rawData[chunkStart + 1] & 0xff) << 16) + ((rawData[chunkStart + 2] & 0xff) << 8) + (rawData[chunkStart + 3] & 0xff);
		int dataStart = chunkStart + 8;
		int crcPos = dataStart + chunkLength;
		// Each palette entry is three bytes of red, green and blue, so at most length / 3 colours
		// are replaced and any extra colours are ignored.
		int colourCount = Math.min(colours.length, chunkLength / 3);
		for(int colour = 0; colour < colourCount; colour++)
		{
			int pos = dataStart + 3 * colour;
			int rgb = colours[colour];
			rawData[pos++] = (byte)(rgb >> 16);
			rawData[pos++] = (byte)(rgb >> 8);
			rawData[pos] = (byte)rgb;
		}
		// The CRC covers the four type bytes and the data, hence length + 4 bytes starting at
		// dataStart - 4. It is CRC-32 with an all-ones start and a final complement, written
		// big-endian right after the data.
		int remaining = chunkLength + 4;
		int pos = dataStart - 4;
		int crc = -1;
		if(crcTable == null)
		{
			crcTable = new int[256];
			for(int n = 0; n < 256; n++)
			{
				int value = n;
				for(int bit = 8; bit > 0; bit--)
				{
					if((value & 0x1) == 1)
						value = value >>> 1 ^ 0xedb88320;
					else
						value >>>= 1;
				}
				crcTable[n] = value;
			}
		}
		while(remaining-- != 0)
			crc = crcTable[(crc ^ rawData[pos++]) & 0xff] ^ crc >>> 8;
		crc = ~crc;
		rawData[crcPos] = (byte)(crc >> 24);
		rawData[crcPos + 1] = (byte)(crc >> 16);
		rawData[crcPos + 2] = (byte)(crc >> 8);
		rawData[crcPos + 3] = (byte)crc;
		Object image = null;
		// Decodes the edited bytes with the same ten-attempt retry and 1 by 1 fallback as
		// loadImage.
		for(int attempt = 0; attempt < 10 && image == null; attempt++)
		{
			try
			{
				System.gc();
				image = Image.createImage(rawData, 0, rawData.length);
			}
			catch(Throwable throwable)
			{
				System.gc();
				try
				{
					Thread.sleep(100L);
				}
				catch(Exception exception) {}
			}
		}
		if(image == null)
			image = Image.createImage(1, 1);
		return (Image)image;
	}

	/**
	 * Sets state 1 so that the first pass of run builds the back buffer and fonts and starts the
	 * boot load; loadingDone set to true keeps run's loop going. Settings, screens and fonts are
	 * created later by run.
	 */
	GameScreen2(Spore spore)
	{
		int[] palette = {4990311, 4002307, 2694744, 123, 2377220, 11307340};
		this.spore = spore;
		random = new Random();
		animating = true;
		lastState = 0;
		state = 1;
		clockNow = System.currentTimeMillis();
		lastFrameTime = System.currentTimeMillis();
		camera = new Point(0, 0);
		subState = -1;
		display = Spore.display;
		sleepPending = false;
		loadingDone = true;
		soundQueue = new SoundQueue(this);
		sprites = new Vector();
		pending = new Vector();
		events = new Vector();
		effects = new Vector();
		shadeMotion = new Point(0, 0);
		anchorD = new Point(0, 0);
	}

	/**
	 * Formats milliseconds as minutes, the separator strings[138], then two-digit seconds;
	 * negative input counts as zero. 125000 ms gives 2 minutes and 5 seconds, so the seconds print
	 * as 05.
	 */
	final String formatTime(long millis)
	{
		long clamped = Math.max(0L, millis);
		int minutes = (int)(clamped / 60000L);
		int seconds = (int)((clamped - 60000 * minutes) / 1000L);
		String text = Integer.toString(minutes) + strings[138];
		if(seconds < 10)
			text = text + "0";
		return text + Integer.toString(seconds);
	}

	/**
	 * Enters state 0 after saving the current state in loadMode; run then performs one script step
	 * per pass, chosen by steps. stepCount is set to -1 only when steps is nonzero, because run
	 * increments it before each step. All sounds stop unless steps is 16.
	 */
	final void startLoading(int steps)
	{
		loadMode = state;
		state = 0;
		loadTotal = steps;
		loadSteps = steps;
		loadProgress = -1;
		loadStartTime = System.currentTimeMillis();
		if(steps != 0)
		{
			stepCount = -1;
			if(steps != 16)
				soundQueue.stopAll();
		}
		// The loading creature is built from frame groups 7, 3 and 6 on every call. loadLimit, the
		// head's last x, is the screen width plus the tail and body widths plus 6.
		shadeMotion.x = 0;
		loadSprites(7);
		loadingTail = new Effect(trailFrames[0]);
		loadingTail.nextStepTime = 0L;
		loadingTail.duration = 150;
		loadSprites(3);
		loadingBody = new Effect(sporeFrames[1]);
		loadingBody.nextStepTime = 0L;
		loadingBody.duration = 150;
		loadSprites(6);
		loadingHead = new Effect(pickupFrame);
		loadingHead.nextStepTime = 0L;
		loadingHead.duration = 150;
		loadLimit = 176 + loadingTail.width + loadingBody.width + 6;
	}

	/**
	 * Counts one loading step. In the first 250 ms after startLoading a call only lowers
	 * loadSteps, so quick early steps shrink the expected total instead of moving the bar. Later
	 * calls raise loadProgress and redraw layer 0x800 at once. The head sits at loadLimit times
	 * progress over total, with 8 fraction bits: limit 300, progress 50 and total 100 give 128/256
	 * of 300, which is 150. A zero total throws, is caught, and leaves the previous position.
	 */
	final void updateLoading()
	{
		if(state != 0)
			return;
		if(System.currentTimeMillis() > loadStartTime + 250L)
		{
			try
			{
				loadShown = loadLimit * ((++loadProgress << 8) / (loadSteps + extraLoadSteps)) >> 8;
			}
			catch(Exception exception) {}
			if(loadShown > loadLimit)
				loadShown = loadLimit;
			renderLayers(graphics, 2048);
			repaint();
			serviceRepaints();
			return;
		}
		loadSteps--;
	}

	/**
	 * Ends a load. The step counts are compared and any mismatch is printed, state returns to the
	 * value startLoading saved, the loading sprites are released, and held and released keys are
	 * cleared so presses made during loading are dropped.
	 */
	final void finishLoading()
	{
		int expected = loadSteps + extraLoadSteps;
		if(loadProgress > expected)
			System.out.println("loading bar too short: is " + loadSteps + "(" + extraLoadSteps + "), should be at " + loadProgress);
		else if(loadProgress < expected)
			System.out.println("loading bar too long: is " + loadSteps + "(" + extraLoadSteps + "), should be at " + loadProgress);
		state = loadMode;
		extraLoadSteps = 0;
		loadingTail = null;
		loadingBody = null;
		loadingHead = null;
		super.releasedKey = 0;
		super.heldKeys = 0;
	}

	/**
	 * Codes 6 to 9 select fr, it, de and es; any other code loads en.
	 */
	final void setLanguage(short languageCode)
	{
		String code;
		switch(languageCode)
		{
			case 6:
				code = "fr";
				break;
			case 7:
				code = "it";
				break;
			case 8:
				code = "de";
				break;
			case 9:
				code = "es";
				break;
			default:
				code = "en";
				break;
		}
		loadStrings(code);
	}

    private void loadStrings(String locale) {
        // A locale whose reference differs from the one a stopped read belongs to discards that
        // read, closing its stream and restarting at string 0.
        if (loadedLocale != null && locale != loadedLocale) resetLoader();

        if (settings != null) {
            // Nothing is read again when the requested language is the saved one, the table
            // already holds text, and no read is stopped part way.
            if (settings.language != null && settings.language.equals(locale) && strings[0] != null && loadedLocale == null) return;

            // An empty locale leaves the saved language unchanged and loads en.
            if (locale != "") settings.language = locale;
        }
        if (locale == "") locale = "en";

        // Only en, fr, it, de, es and menu pass; the file opened is "/" plus the code plus ".bin".
        if (!isLanguageCode(locale)) return;

        // The stream is opened only when none is open, so a resumed call continues exactly where
        // the earlier one stopped.
        if (resourceStream == null) {
            resourceStream = spore.getClass().getResourceAsStream(String.valueOf(new StringBuffer().append("/").append(locale).append(".bin")));
            resourceReader = new DataInputStream(resourceStream);
        }

        try {
            while (stringIndex < 290) {
                strings[stringIndex] = resourceReader.readUTF();

                // The loading bar moves every 18 strings, at indices 0, 18, 36 and so on.
                if (stringIndex % 18 == 0) updateLoading();

                // in load mode 1 stop after the first ten strings; the next call resumes from here
                if (stringIndex++ == 9 && loadMode == 1) {
                    loadedLocale = settings.language != null ? settings.language : "";
                    break;
                }
            }

            // After all 290 strings the stream is closed and the index is reset, so the next call
            // for another language starts from the beginning.
            if (stringIndex == 290) resetLoader();

            // Once strings[54] exists, its two '%' marks take the application version and then
            // either strings[0] or a prefixed strings[263], depending on isBoss. strings[130]
            // takes strings[122] and strings[121].
            if (strings[54] != null) {
                String[] values = {spore.getAppProperty("MIDlet-Version"),
                    isBoss ? strings[0] : ("\u00b6\u00b6".concat(String.valueOf(String.valueOf(strings[263]))))
                };
                strings[54] = formatAll(strings[54], values);
                strings[130] = formatAll(strings[130], new String[]{strings[122], strings[121]});
            }
        } catch (IOException e) {}
    }

    /**
     * Closes the reader, ignoring errors, and forgets the stopped read so that the next
     * loadStrings starts fresh.
     */
    private void resetLoader() {
        try {
            resourceReader.close();
        } catch (IOException e) {}
        resourceReader = null;
        resourceStream = null;
        loadedLocale = null;
        stringIndex = 0;
    }

    /**
     * Reads level file 1 to 18 (level mod 18, plus 1) and builds the background and foreground
     * tile rows. levelGroup is level / 3 mod 6, so level 7 gives group 2 and file 8. Each
     * coordinate passes through * 100 / 100, which returns a 16-bit value as it was read.
     */
    final void loadLevel() {
        levelGroup = (currentLevel / 3 % 6);
        boolean[] imageUsed = new boolean[197];
        try {
            int fileNumber = (1 + (currentLevel % 18));
            InputStream stream = spore.getClass().getResourceAsStream("/".concat(String.valueOf(Integer.toString(fileNumber)).concat(".bin")));
            DataInputStream reader = new DataInputStream(stream);
            // Header: width, height, background image index, tiling flag and colour, then the
            // foreground image index and a flag that is read and skipped; -1 as an image index
            // means none.
            worldWidth = reader.readShort() * 100 / 100;
            worldHeight = reader.readShort() * 100 / 100;
            bgImageIndex = reader.readShort();
            tileBackground = reader.readBoolean();
            bgColor = reader.readInt();
            if (bgImageIndex != -1) imageUsed[bgImageIndex] = true;

            updateLoading();
            fgImageIndex = reader.readShort();
            reader.readBoolean();
            if (fgImageIndex != -1) imageUsed[fgImageIndex] = true;

            int backgroundCount = reader.readShort();
            int[][] backgroundEntries = new int[backgroundCount][];
            animatedSprites = new Effect[backgroundCount];
            Frame image23Frame = null;
            Frame image71Frame = null;
            for (int i = 0; i < backgroundCount; i++) {
                int imageIndex = reader.readShort();
                short animated = reader.readShort();
                int x = reader.readShort() * 100 / 100;
                int y = reader.readShort() * 100 / 100;
                if (imageIndex != -1) imageUsed[imageIndex] = true;

                backgroundEntries[i] = new int[]{imageIndex, x, y};
                // Animated entries get an Effect only in subState 0 and only for images 23 and 71.
                // Entries of the same image share one Frame, and each starts in mode 3.
                if (animated != 0 && subState == 0) switch (imageIndex) {
                    case 23:
                        if (image23Frame == null) image23Frame = new Frame(150, 71);

                        animatedSprites[i] = new Effect(image23Frame);
                        animatedSprites[i].mode = 3;
                        break;

                    case 71:
                        if (image71Frame == null) image71Frame = new Frame(151, 72);

                        animatedSprites[i] = new Effect(image71Frame);
                        animatedSprites[i].mode = 3;
                        break;
                }
            }

            updateLoading();
            int foregroundCount = reader.readShort();
            int[][] foregroundEntries = new int[foregroundCount][];
            for (int i = 0; i < foregroundCount; i++) {
                int imageIndex = reader.readShort();
                // Foreground entries carry a second field that is read and skipped; their
                // coordinates are stored as read.
                reader.readShort();
                int x = reader.readShort();
                int y = reader.readShort();
                if (imageIndex != -1) imageUsed[imageIndex] = true;

                foregroundEntries[i] = new int[]{imageIndex, x, y};
            }

            updateLoading();
            // Images the new level does not use are released before the missing ones are loaded,
            // so the two sets never need to fit in memory together.
            for (int i = 0; i < 197; i++)
                if (levelImages[i] != null && !imageUsed[i]) levelImages[i] = null;


            for (int i = 0; i < 197; i++)
                if (levelImages[i] == null && imageUsed[i]) levelImages[i] = loadImage(i);


            updateLoading();
            // Tile rows record the image size, so the draw and hazard loops can test bounds
            // without asking the image on every frame.
            backgroundTiles = new int[backgroundEntries.length][];
            for (int i = 0; i < backgroundTiles.length; i++) if (backgroundEntries[i] != null) {
                int imageWidth = 0;
                int imageHeight = 0;
                int imageIndex = backgroundEntries[i][0];
                if (imageIndex != -1) {
                    imageWidth = levelImages[imageIndex].getWidth();
                    imageHeight = levelImages[imageIndex].getHeight();
                }
                backgroundTiles[i] = new int[]{imageIndex, backgroundEntries[i][1], backgroundEntries[i][2], imageWidth, imageHeight};
            }

            foregroundTiles = new int[foregroundEntries.length][];
            for (int i = 0; i < foregroundTiles.length; i++) {
                int imageWidth = 0;
                int imageHeight = 0;
                int imageIndex = foregroundEntries[i][0];
                if (imageIndex != -1) {
                    imageWidth = levelImages[imageIndex].getWidth();
                    imageHeight = levelImages[imageIndex].getHeight();
                }
                foregroundTiles[i] = new int[]{foregroundEntries[i][0], foregroundEntries[i][1], foregroundEntries[i][2], imageWidth, imageHeight};
            }

            reader.close();
            updateLoading();
        } catch (IOException e) {
            // Any read error ends the MIDlet.
            spore.notifyDestroyed();
        }
        // The level group picks one of RGB tables 27 to 32 as the current screen's palette.
        int[] palette = loadRgbTable(27 + levelGroup);
        currentScreen.setPalette(palette);
        updateLoading();
    }

    /**
     * Counts users of the shared per-colour part sprites; bits 0 to 11 of an actor's flags name
     * parts and colorIndex names the colour. Event 0 drops every slot and the pending list; event
     * 6 does the same and then reacquires the actor's parts; event 1 acquires them and adds the
     * actor to pending; event 2 fills one part; events 3 and 5 release; event 4 releases one part;
     * event 7 creates enemySprite once. fillSlot and clearSlot act on eleven of the twelve bits,
     * all but 512.
     */
    final void handleEvent(Actor2 actor, int event, int flag) {
        switch (event) {
            case 0:
            case 6:
                pending.removeAllElements();
                for (int color = 0; color < 10; color++)
                    for (int bit = 0; bit < 12; bit++)
                        clearSlot(1 << bit, color);

                enemySprite = null;
                if (event != 0) break;
                return;

            case 1:
                break;

            case 2:
                fillSlot(flag, actor.colorIndex);
                return;

            case 5:
                // Event 5 first drops every pending actor of the same type, stepping the index
                // back after each removal, then continues as event 3.
                for (int i = 0; i < pending.size(); i++) {
                    Actor2 other = (Actor2) pending.elementAt(i);
                    if (other.type == actor.type) pending.removeElementAt(i--);

                }
                // falls through

            case 3:
                pending.removeElement(actor);
                // With no pending actor left, all of this actor's parts are cleared. Otherwise
                // every slot of that colour which no remaining actor uses is cleared: removing a
                // colour-2 actor with bits 1 and 8 while another colour-2 actor holds bit 1 keeps
                // the bit-1 slot and clears the bit-8 slot.
                if (pending.isEmpty()) {
                    for (int bit = 0; bit < 12; bit++)
                        if ((actor.flags & 1 << bit) != 0)
                            clearSlot(1 << bit, actor.colorIndex);

                } else {
                    int mask = 0;
                    for (int i = 0; i < pending.size(); i++) {
                        Actor2 other = (Actor2) pending.elementAt(i);
                        for (int bit = 0; bit < 12; bit++) {
                            if (other.colorIndex == actor.colorIndex && (other.flags & 1 << bit) != 0) mask |= 1 << bit;

                        }
                    }

                    for (int bit = 0; bit < 12; bit++)
                        if ((mask & 1 << bit) == 0)
                            clearSlot(1 << bit, actor.colorIndex);

                }
                return;

            case 4:
                for (int i = 0; i < pending.size(); i++) {
                    Actor2 other = (Actor2) pending.elementAt(i);
                    // Event 4 keeps the part when another pending actor of the same colour still
                    // has that bit.
                    if (!other.equals(actor) && other.colorIndex == actor.colorIndex && (other.flags & flag) != 0) return;
                }

                clearSlot(flag, actor.colorIndex);
                return;

            case 7:
                if (enemySprite == null) enemySprite = new Effect(167, 66);
                return;

            default:
                return;
        }
        // Events 1 and 6 arrive here: every part bit of the actor is filled and the actor joins
        // pending.
        for (int bit = 0; bit < 12; bit++)
            if ((actor.flags & 1 << bit) != 0)
                fillSlot(1 << bit, actor.colorIndex);

        pending.addElement(actor);
    }

    /**
     * Nulls the sprite or sprites for one part bit and colour; bits 8, 32 and 128 own two or four
     * arrays each, and these are cleared together.
     */
    private void clearSlot(int flag, int colorIndex) {
        switch (flag) {
            case 1:
                slot1Sprites[colorIndex] = null;
                break;

            case 2:
                bugSprites[colorIndex] = null;
                break;

            case 4:
                bossSprites[colorIndex] = null;
                break;

            case 8:
                slot8Sprites[colorIndex] = slot8bSprites[colorIndex] = null;
                break;

            case 16:
                legSprites[colorIndex] = null;
                break;

            case 32:
                slot32Sprites[colorIndex] = slot32bSprites[colorIndex] = slot32cSprites[colorIndex] = slot32dSprites[colorIndex] = null;
                break;

            case 64:
                rockSprites[colorIndex] = null;
                break;

            case 128:
                auraSlots[colorIndex] = auraShadows[colorIndex] = null;
                break;

            case 256:
                fireSprites[colorIndex] = null;
                // drop the shared bonus sprite once no fire sprite is left
                for (int index = 0; index < 10 && fireSprites[index] == null; index++)
                    if (index == 9) bonusSprite = null;

                break;

            case 2048:
                bulletSprites[colorIndex] = null;
                break;

            case 1024:
                slot1024Sprites[colorIndex] = null;
                break;
        }
    }

    /**
     * Creates the sprite or sprites for one part bit and colour, tinted with that colour's
     * palette, unless they already exist, so repeated fills reuse the same Effect. Bit 256 also
     * creates the untinted bonusSprite shared by all colours.
     */
    private void fillSlot(int flag, int colorIndex) {
        int[] palette = palettes[colorIndex];
        switch (flag) {
            case 1:
                if (slot1Sprites[colorIndex] == null) {
                    slot1Sprites[colorIndex] = new Effect(133, 39, palette);
                    slot1Sprites[colorIndex].mode = 1;
                    slot1Sprites[colorIndex].duration = 100;
                }
                break;

            case 2:
                if (bugSprites[colorIndex] == null) {
                    bugSprites[colorIndex] = new Effect(132, 41, palette);
                    bugSprites[colorIndex].mode = 3;
                    bugSprites[colorIndex].duration = 250;
                }
                break;

            case 4:
                if (bossSprites[colorIndex] == null) {
                    bossSprites[colorIndex] = new Effect(131, 45, palette);
                    bossSprites[colorIndex].mode = 3;
                    bossSprites[colorIndex].duration = 250;
                }
                break;

            case 8:
                if (slot8bSprites[colorIndex] == null) {
                    slot8Sprites[colorIndex] = new Effect(144, 53, palette);
                    slot8bSprites[colorIndex] = new Effect(145, 54, palette);
                }
                break;

            case 16:
                if (legSprites[colorIndex] == null) legSprites[colorIndex] = new Effect(137, 46, palette);

                break;

            case 32:
                if (slot32Sprites[colorIndex] == null) {
                    slot32Sprites[colorIndex] = new Effect(140, 51, palette);
                    slot32bSprites[colorIndex] = new Effect(143, 50, palette);
                    slot32cSprites[colorIndex] = new Effect(142, 49, palette);
                    slot32dSprites[colorIndex] = new Effect(141, 52, palette);
                }
                break;

            case 64:
                if (rockSprites[colorIndex] == null) {
                    rockSprites[colorIndex] = new Effect(130, 40, palette);
                    rockSprites[colorIndex].mode = 3;
                    rockSprites[colorIndex].duration = 250;
                }
                break;

            case 128:
                if (auraSlots[colorIndex] == null) {
                    auraSlots[colorIndex] = new Effect(139, 47, palette);
                    auraSlots[colorIndex].mode = 3;
                    auraSlots[colorIndex].duration = 250;
                    auraShadows[colorIndex] = new Effect(138, 48, palette);
                    auraShadows[colorIndex].mode = 3;
                    auraShadows[colorIndex].duration = 250;
                }
                break;

            case 256:
                if (fireSprites[colorIndex] == null) {
                    fireSprites[colorIndex] = new Effect(135, 42, palette);
                    fireSprites[colorIndex].mode = 0;
                    fireSprites[colorIndex].duration = 250;
                    if (bonusSprite == null) {
                        bonusSprite = new Effect(168, 69);
                        bonusSprite.duration = 150;
                    }
                }
                break;

            case 2048:
                if (bulletSprites[colorIndex] == null) {
                    bulletSprites[colorIndex] = new Effect(136, 43, palette);
                    bulletSprites[colorIndex].mode = 3;
                    bulletSprites[colorIndex].duration = 250;
                }
                break;

            case 1024:
                if (slot1024Sprites[colorIndex] == null) {
                    slot1024Sprites[colorIndex] = new Effect(134, 44, palette);
                    slot1024Sprites[colorIndex].mode = 3;
                    slot1024Sprites[colorIndex].duration = 250;
                }
                break;
        }
    }

    /**
     * Draws four markers a quarter turn apart around a circle of the given radius, the set rotated
     * by 16 units per frame over four frames. Each marker uses its own frame index: phase, phase +
     * 4, + 8 and + 12. With frame % 4 == 1 the angles are 208, 16, 80 and 144. Markers are pushed
     * out by half the sprite size so they sit outside the circle.
     */
    final void paintPointer(Graphics g, Effect effect, int radius, int x, int y) {
        int remaining = 4;
        int phase = frame % 4;
        int frameIndex = 0 + phase;
        int angle = (192 + (phase << 4)) & 0xff;
        do {
            int px = x + ((radius * cosOf(angle) + 128) >> 8);
            int py = y + ((radius * sinOf(angle) + 128) >> 8);
            if (angle > 0 && angle < 128) py += effect.height >> 1;
            else if (angle != 0 && angle != 128) py -= effect.height >> 1;
            if (angle > 64 && angle < 192) px -= effect.width >> 1;
            else if (angle != 64 && angle != 192) px += effect.width >> 1;
            effect.draw(g, px, py, frameIndex, 0, 3);
            angle = (angle + 64) & 0xff;
            frameIndex += 4;
        } while (--remaining > 0);
    }

    /**
     * Joins the two points with four segments through the midpoint and the two quarter points,
     * each moved by a random -2 to 2 pixels on each axis, so the bolt changes shape on every call.
     */
    final void drawLightning(Graphics g, int x, int y, int x2, int y2) {
        int midX = (x + x2 >> 1) + (randomInt(5) - 2);
        int midY = (y + y2 >> 1) + (randomInt(5) - 2);
        int quarterX = (x + midX >> 1) + (randomInt(5) - 2);
        int quarterY = (y + midY >> 1) + (randomInt(5) - 2);
        int threeQuarterX = (midX + x2 >> 1) + (randomInt(5) - 2);
        int threeQuarterY = (midY + y2 >> 1) + (randomInt(5) - 2);
        g.drawLine(x, y, quarterX, quarterY);
        g.drawLine(quarterX, quarterY, midX, midY);
        g.drawLine(midX, midY, threeQuarterX, threeQuarterY);
        g.drawLine(threeQuarterX, threeQuarterY, x2, y2);
    }

    /**
     * Fills the screen with bgColor or draws the background image, tiled from an offset so the
     * tiles scroll with the camera, then draws background props wrapped around the world. With
     * camera y 30 and tile height 64 the first row starts at -30; with camera y -10 it would start
     * at 10 and is moved up to -54 so the top edge is covered.
     */
    private void paintBackground(Graphics g) {
        // sign-extend from bit 30, then drop the eight fraction bits
        int x = (camera.x << 1 >> 1) >> 8;
        int y = (camera.y << 1 >> 1) >> 8;

        if (bgImageIndex == -1) {
            g.setColor(bgColor);
            g.fillRect(0, 0, 176, 220);
        }
        else {
            Image background = levelImages[bgImageIndex];
            if (this.tileBackground) {
                int tileWidth = background.getWidth();
                int tileHeight = background.getHeight();
                int tileY = -y % tileHeight;
                if (tileY > 0) tileY -= tileHeight;
                do {
                    int tileX = -x % tileWidth;
                    if (tileX > 0) tileX -= tileWidth;
                    do {
                        g.drawImage(background, tileX, tileY, Graphics.TOP | Graphics.LEFT);
                    } while ((tileX += tileWidth) < 176);
                } while ((tileY += tileHeight) < 220);
            }
            else {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        while (x < 0) x += this.worldWidth;
        while (y < 0) y += this.worldHeight;
        x %= this.worldWidth;
        y %= this.worldHeight;

        // The camera was wrapped into 0..world size, and wrapAxis then picks each prop's nearest
        // copy; the +88 and +110 offsets measure from the screen centre.
        for (int i = 0; i < this.backgroundTiles.length; i++) {
            int[] prop = backgroundTiles[i];
            int screenX = wrapAxis((prop[1] << 1 >> 1) - x + 88, this.worldWidth);
            int screenY = wrapAxis((prop[2] << 1 >> 1) - y + 110, this.worldHeight);

            // Props wholly outside the 176 by 220 screen are skipped, using the stored image width
            // and height.
            if (screenX <= -prop[3] || screenX >= 176 || screenY <= -prop[4] || screenY >= 220) continue;

            Effect effect = animatedSprites[i];
            if (prop[0] != -1) g.drawImage(levelImages[prop[0]], screenX, screenY, Graphics.TOP | Graphics.LEFT);
            if (effect != null) {
                // Animated props: once tick arms one, it steps every 150 ms until it is back at
                // frame 0 while stepping backward, then rests on frame 1 for 10 s. Idle ones flick
                // from frame 1 back to 0 after 150 ms and from 0 to 1 on a 1-in-75 chance per
                // check.
                if (effect.nextStepTime < frameTime) {
                    if (effect.armed) {
                        effect.advance();
                        if (effect.frame == 0 && effect.frameStep == -1) {
                            effect.frame = 1;
                            effect.nextStepTime = frameTime + 10000L;
                            effect.armed = false;
                        } else effect.nextStepTime = frameTime + 150L;
                    } else if (effect.frame == 1) {
                        effect.frame = 0;
                        effect.nextStepTime = frameTime + 150L;
                    } else if (effect.frame == 0 && randomInt(75) == 0) {
                        effect.frame = 1;
                        effect.nextStepTime = frameTime + 150L;
                    }
                }
                effect.draw(g, screenX, screenY, effect.frame, 0, 20);
            }
        }
    }

    /**
     * Moves value by one size so it lies within half a size of zero: for size 400, 300 becomes
     * -100 and -250 becomes 150. Only one correction is made, so values more than one and a half
     * sizes away stay outside that range.
     */
    private int wrapAxis(int value, int size) {
        if (value < -(size >> 1)) value += size;
        else if (value > (size >> 1)) value -= size;
        return value;
    }

   // Draws every layer whose bit is set in the given mask.
   final void renderLayers(Graphics graphics, int layers) {
      System.currentTimeMillis();
      graphics.setClip(0, 0, 176, 220);
      // Layer bits include 2 background, 0x200000 black fill and 0x100000 editor backdrop; later
      // tests add the banner, text page, world, editor panels, foreground, floating text, menus,
      // HUD, splash, loading bar and top and bottom bars. run passes sums such as 54 (2, 4, 0x10,
      // 0x20) on splash screens and 150 (2, 4, 0x10, 0x80) while waiting for the player to appear.
      if ((layers & 2) != 0) {
         paintBackground(graphics);
      } else if ((layers & 0x200000) != 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 220);
      } else if ((layers & 0x100000) != 0) {
         graphics.setClip(0, 0, 176, 220);
         graphics.drawImage(editor.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      // Layer 0x2000 draws strings[42] in the banner font on a black strip after the background,
      // offset by slideAnim.
      if ((layers & 0x2000) != 0) {
         paintBackground(graphics);
         int left = slideAnim.x >> 8;
         int top = slideAnim.y >> 8;
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         graphics.fillRect(0, 110 - (titleFont.lineHeight + 20 >> 1), 176, titleFont.lineHeight + 20);
         int width = bannerFont.measureText(strings[42]);
         bannerFont.drawText(graphics, strings[42], left + (176 - width >> 1), top, 6);
      } else if ((layers & 0x8000) != 0) {
         graphics.drawImage(buttonImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         // Layer 0x8000 shows strings[pageTextIds[cursor]]. cursorMax is measured once per page:
         // if the centred text would run past the bottom area, it becomes the number of scroll
         // positions, otherwise 1. For 20 lines with 15 visible that is 6 positions, cursorPos 0
         // to 5, and a scroll thumb one sixth of the bar.
         char[] text = textFont.wrapText(strings[pageTextIds[cursor]], textFont.lineWidth);
         int available = 216 - titleFont.lineHeight;
         int visibleLines = available / textFont.lineHeight;
         int visibleHeight = visibleLines * textFont.lineHeight;
         int centerY = 110 - (4 + textFont.lineHeight >> 1);
         if (!scrollMeasured) {
            int textHeight = textFont.measureHeight(text);
            if (centerY + (textHeight >> 1) > 216 - titleFont.lineHeight) {
               cursorMax = textHeight / textFont.lineHeight - visibleLines + 1;
            } else {
               cursorMax = 1;
            }
            scrollMeasured = true;
         }
         if (cursorMax > 1) {
            graphics.setClip(0, 4, 176, visibleHeight);
            textFont.drawChars(graphics, text, 84, 4 - cursorPos * textFont.lineHeight, 17);
            int barHeight = visibleHeight - 8;
            graphics.setColor(16777215);
            graphics.drawRect(168, 8, 4, barHeight);
            graphics.fillRect(168, 8 + cursorPos * (barHeight / cursorMax), 4, barHeight / cursorMax);
            graphics.setClip(0, 0, 176, 220);
         } else {
            textFont.drawChars(graphics, text, 88, centerY, 3);
         }
         paintSoftkeys(graphics);
      }

      // Layer 0x10 draws the world and the followed sprite. In state 8, subState 0, a marker ring
      // circles that sprite, its radius twice the sprite's radius clamped to 9..77.
      if ((layers & 0x10) != 0) {
         paintWorld(graphics);
         activeSprite.draw(camera);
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

      // Layer 0x40 draws the creature editor. It refreshes the menu when the stage changes and
      // steps the three sliding Points, then draws the stage panel: stage 1 is four columns of
      // part slots coloured by slotState, stages 2 to 4 add text and arrows around the selected
      // node, and stage 5 shows colour bars.
      if ((layers & 0x40) != 0) {
         PuzzleScreen editorScreen = editor;
         if (editorScreen.mode != editorScreen.stage) {
            editorScreen.updateMenu();
            editorScreen.mode = editorScreen.stage;
         }
         editorScreen.cursor.step();
         editorScreen.progressBar.step();
         editorScreen.cursorTarget.step();
         int left = editorScreen.cursor.x >> 8;
         int top = editorScreen.cursor.y >> 8;
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(2507088);
         graphics.fillRoundRect(6, top - 3, 146, 92, 6, 6);
         graphics.setColor(5416912);
         graphics.fillRoundRect(8, top - 1, 142, 88, 6, 6);
         graphics.setColor(3761525);
         graphics.fillRoundRect(9, top, 140, 86, 6, 6);
         if (editorScreen.stage > 0) {
            editorScreen.menuRight.drawFrame(graphics, 176, 0, editorScreen.stage - 1 >> 1, 24);
         }
         for (int tab = 0; tab < 3; tab++) {
            if (tab != editorScreen.pieceIndex && editorScreen.stage != 5) {
               editorScreen.menuLeft.drawFrame(graphics, 154, 154 - editorScreen.menuLeft.frameHeight + tab * editorScreen.menuLeft.frameHeight, tab, 10);
            } else {
               editorScreen.menuLeft.drawFrame(graphics, 154, 154 - editorScreen.menuLeft.frameHeight + tab * editorScreen.menuLeft.frameHeight, tab + 3, 10);
            }
         }
         switch (editorScreen.stage) {
            case 1: {
               int part = 0;
               for (int column = 0; column < 4; column++) {
                  for (int row = 0; row < editorScreen.leftSlots.length; row++) {
                     if (row == 0) {
                        editorScreen.noteEffect.draw(graphics, left + editorScreen.middleSlots[column], top + editorScreen.leftSlots[row], column, 0, 6);
                     } else {
                        // slotState 0 and 2 each pick their own effect, and any other value uses
                        // the clear effect; part counts the slots column by column.
                        int status = editorScreen.slotState(part);
                        if (status == 0) {
                           editorScreen.hintEffect.draw(graphics, left + editorScreen.middleSlots[column], top + editorScreen.leftSlots[row], part, 0, 6);
                        } else if (status == 2) {
                           editorScreen.moveEffect.draw(graphics, left + editorScreen.middleSlots[column], top + editorScreen.leftSlots[row], part, 0, 6);
                        } else {
                           editorScreen.clearEffect.draw(graphics, left + editorScreen.middleSlots[column], top + editorScreen.leftSlots[row], part, 0, 6);
                        }
                        part++;
                     }
                  }
               }
               graphics.setColor(7051941);
               int gap = editorScreen.middleSlots[1] - (editorScreen.middleSlots[0] + editorScreen.clearEffect.width) >> 1;
               for (int column = 1; column < 4; column++) {
                  graphics.drawLine(left + (editorScreen.middleSlots[column] - gap), top + editorScreen.tickCount, left + (editorScreen.middleSlots[column] - gap),
                        top + editorScreen.leftSlots[editorScreen.leftSlots.length - 1]);
               }
               editorScreen.game.paintPointer(graphics, editorScreen.display, editorScreen.moveEffect.height >> 1, editorScreen.middleSlots[editorScreen.row] + (editorScreen.moveEffect.width >> 1),
                     editorScreen.leftSlots[editorScreen.column + 1] - (Math.abs(editorScreen.cursor.targetY - editorScreen.cursor.y) >> 8));
               break;
            }
            case 2: {
               int textTop = top + 6;
               editorScreen.game.titleFont.drawText(graphics, editorScreen.game.strings[81], 79, textTop, 17);
               editorScreen.paintText(graphics, editorScreen.game.strings[87], textTop, 80 - editorScreen.game.titleFont.lineHeight, 126, editorScreen.cursor);
               graphics.setClip(0, 0, 176, 220);
               graphics.drawImage(editorScreen.highlightImage, 58, 220 - editorScreen.game.bottomBarImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
               int nodeX = editorScreen.creature.parts[editorScreen.pieceIndex].anchorX;
               int nodeY = editorScreen.creature.parts[editorScreen.pieceIndex].anchorY;
               editorScreen.display.draw(graphics, nodeX - 35, nodeY, 12, 0, 3);
               editorScreen.display.draw(graphics, nodeX + 35, nodeY, 4, 0, 3);
               int arrowX = 154 - editorScreen.menuLeft.frameWidth;
               int arrowY = 154 - editorScreen.menuLeft.frameHeight + editorScreen.pieceIndex * editorScreen.menuLeft.frameHeight;
               int matches = 0;
               for (int bit = 0; bit < 3; bit++) {
                  // Up/down arrows only when more than one slot is allowed
                  if ((editorScreen.slotTable[editorScreen.slot][3] & 1 << bit) != 0 && ++matches > 1) {
                     editorScreen.display.draw(graphics, arrowX, arrowY - 10, 8, 0, 10);
                     editorScreen.display.draw(graphics, arrowX, arrowY + 10, 0, 0, 10);
                     break;
                  }
               }
               break;
            }
            case 3: {
               editorScreen.game.titleFont.drawText(graphics, editorScreen.game.strings[82], 79, top + 6, 1);
               int barOffset = (176 - editorScreen.blockImage.getWidth()) * 9 / 20;
               int barX = left + barOffset;
               for (int stat = 0; stat < 3; stat++) {
                  int barY = top + editorScreen.leftSlots[stat + 1];
                  editorScreen.menuCenter.drawFrame(graphics, barX, barY, stat, 10);
                  graphics.setColor(11052288);
                  // Bar length is 5 pixels per piece count.
                  graphics.drawRect(barX + 3, barY - 3, 5 * editorScreen.pieceCounts[stat], 6);
                  graphics.setColor(16382977);
                  graphics.fillRect(barX + 3 + 1, barY - 3 + 1, 5 * editorScreen.pieceCounts[stat] - 1, 5);
                  graphics.drawImage(editorScreen.blockImage, left + barOffset, top + editorScreen.leftSlots[stat + 1], Graphics.VCENTER | Graphics.LEFT);
               }
               int pointerX = barX + (editorScreen.pieceCounts[editorScreen.pieceIndex] * 5 - 2);
               int pointerY = top + editorScreen.leftSlots[editorScreen.pieceIndex + 1];
               editorScreen.game.paintPointer(graphics, editorScreen.display, 5, pointerX, pointerY - (Math.abs(editorScreen.cursor.targetY - editorScreen.cursor.y) >> 8));
               int nodeX = editorScreen.creature.parts[editorScreen.pieceIndex].anchorX;
               int nodeY = editorScreen.creature.parts[editorScreen.pieceIndex].anchorY;
               editorScreen.display.draw(graphics, nodeX - 35, nodeY, 12, 0, 3);
               editorScreen.display.draw(graphics, nodeX + 35, nodeY, 4, 0, 3);
               int arrowX = 154 - editorScreen.menuLeft.frameWidth;
               int arrowY = 154 - editorScreen.menuLeft.frameHeight + editorScreen.pieceIndex * editorScreen.menuLeft.frameHeight;
               editorScreen.display.draw(graphics, arrowX, arrowY - 10, 8, 0, 10);
               editorScreen.display.draw(graphics, arrowX, arrowY + 10, 0, 0, 10);
               break;
            }
            case 4: {
               int textTop = top + 6;
               editorScreen.game.titleFont.drawText(graphics, editorScreen.game.strings[83], 79, textTop, 1);
               int textId = editorScreen.locked ? 85 : 86;
               editorScreen.paintText(graphics, editorScreen.game.strings[textId], textTop, 80 - editorScreen.game.titleFont.lineHeight, 126, editorScreen.cursor);
               graphics.setClip(0, 0, 176, 220);
               if (editorScreen.locked) {
                  int bounce = 10 + editorScreen.game.tickCount % 4;
                  int arrowX = editorScreen.creature.parts[editorScreen.pieceIndex].anchorX + 35;
                  int arrowY = editorScreen.creature.parts[editorScreen.pieceIndex].anchorY;
                  editorScreen.display.draw(graphics, arrowX, arrowY - bounce, 8, 0, 3);
                  editorScreen.display.draw(graphics, arrowX, arrowY + bounce, 0, 0, 3);
                  break;
               }
               int nodeX = editorScreen.creature.parts[editorScreen.pieceIndex].anchorX;
               int nodeY = editorScreen.creature.parts[editorScreen.pieceIndex].anchorY;
               editorScreen.display.draw(graphics, nodeX - 35, nodeY, 12, 0, 3);
               editorScreen.display.draw(graphics, nodeX + 35, nodeY, 4, 0, 3);
               int arrowX = 154 - editorScreen.menuLeft.frameWidth;
               int arrowY = 154 - editorScreen.menuLeft.frameHeight + editorScreen.pieceIndex * editorScreen.menuLeft.frameHeight;
               editorScreen.display.draw(graphics, arrowX, arrowY - 10, 8, 0, 10);
               editorScreen.display.draw(graphics, arrowX, arrowY + 10, 0, 0, 10);
               break;
            }
            case 5: {
               editorScreen.game.titleFont.drawText(graphics, editorScreen.game.strings[84], 79, top + 6, 17);
               int barOffset = (176 - editorScreen.blockImage.getWidth()) * 9 / 20;
               graphics.drawImage(editorScreen.digitImage, left + barOffset + 3, top + editorScreen.leftSlots[1], Graphics.VCENTER | Graphics.LEFT);
               for (int shade = 0; shade < 10; shade++) {
                  // Each of the ten colour swatches takes its outline from palette entry 24 and
                  // its fill from entry 30 or 31.
                  graphics.setColor(editorScreen.game.palettes[shade][24]);
                  graphics.drawRect(left + barOffset + shade * 10 + 3, top + editorScreen.leftSlots[2] - 3, 10, 6);
                  graphics.setColor(editorScreen.game.palettes[shade][30]);
                  graphics.fillRect(left + barOffset + shade * 10 + 3 + 1, top + editorScreen.leftSlots[2] - 3 + 1, 8, 5);
               }
               for (int shade = 0; shade < 10; shade++) {
                  graphics.setColor(editorScreen.game.palettes[shade][24]);
                  graphics.drawRect(left + barOffset + shade * 10 + 3, top + editorScreen.leftSlots[3] - 3, 10, 6);
                  graphics.setColor(editorScreen.game.palettes[shade][31]);
                  graphics.fillRect(left + barOffset + shade * 10 + 3 + 1, top + editorScreen.leftSlots[3] - 3 + 1, 8, 5);
               }
               for (int stat = 0; stat < 3; stat++) {
                  editorScreen.menuCenter.drawFrame(graphics, left + barOffset, top + editorScreen.leftSlots[stat + 1], stat + 3, 10);
                  graphics.drawImage(editorScreen.blockImage, left + barOffset, top + editorScreen.leftSlots[stat + 1], Graphics.VCENTER | Graphics.LEFT);
               }
               int barX = left + barOffset;
               int barTop = top;
               // Arrows sit 10 pixels per step along each bar, at the chosen pattern, variant and
               // colour.
               graphics.drawImage(editorScreen.arrowImage, barX + 10 * editorScreen.patternValue, barTop + editorScreen.leftSlots[1], Graphics.VCENTER | Graphics.LEFT);
               graphics.drawImage(editorScreen.arrowImage, barX + 10 * editorScreen.variantValue, barTop + editorScreen.leftSlots[2], Graphics.VCENTER | Graphics.LEFT);
               graphics.drawImage(editorScreen.arrowImage, barX + 10 * editorScreen.colorValue, barTop + editorScreen.leftSlots[3], Graphics.VCENTER | Graphics.LEFT);
               int pointerX = barX + (10 * editorScreen.digit + 7);
               int pointerY = barTop + editorScreen.leftSlots[editorScreen.selector + 1];
               editorScreen.game.paintPointer(graphics, editorScreen.display, 5, pointerX, pointerY);
               break;
            }
            default:
               break;
         }
         editorScreen.creature.draw(editorScreen.game.camera);
      }

      if ((layers & 0x20000) != 0) {
         this.currentScreen.paintForeground(graphics);
      }

      // Layer 4, in state 5: the flash level decays and sets the player's tint. A fresh hit paints
      // the whole screen red for this frame, plays sound 8 if timer 2 has run out, vibrates for
      // 150 ms when enabled, and then clears the flag.
      if ((layers & 4) != 0) {
         if (state == 5) {
            if (flashLevel > 0) {
               if (frameTime - flashTime > 100L) {
                  flashLevel = Math.max(flashLevel - 14, 0);
                  flashTime = frameTime;
               }
               if (flashLevel < 64) {
                  player.tint = 0;
               } else {
                  player.tint = 5;
               }
            }
            if (player.damaged) {
               graphics.setColor(16711680);
               graphics.fillRect(0, 0, 176, 220);
               if (player.timers[2] < frameTime) {
                  soundQueue.queueSound(8, false);
               }
               if (settings.vibrationOn) {
                  display.vibrate(150);
               }
               player.damaged = false;
            }
         }
         if (fgImageIndex != -1) {
            // Tile the backdrop image across the screen with 1.5x parallax
            Image tile = levelImages[fgImageIndex];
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
                  graphics.drawImage(tile, tileX, tileY, Graphics.TOP | Graphics.LEFT);
               } while ((tileX += width) < 176);
            } while ((tileY += height) < 220);
         }
         // Foreground props move at 1.5 times the camera speed, so their wrap width and height are
         // also 1.5 times the world size, and tile positions are scaled the same way.
         int parallaxX = (camera.x * 3 >> 1) >> 8;
         int parallaxY = (camera.y * 3 >> 1) >> 8;
         int wrapWidth = worldWidth * 3 >> 1;
         int wrapHeight = worldHeight * 3 >> 1;
         while (parallaxX < 0) {
            parallaxX += wrapWidth;
         }
         while (parallaxY < 0) {
            parallaxY += wrapHeight;
         }
         int shiftX = parallaxX % wrapWidth;
         int shiftY = parallaxY % wrapHeight;
         for (int index = 0; index < foregroundTiles.length; index++) {
            int[] tile = foregroundTiles[index];
            int drawX = wrapAxis((tile[1] * 3 >> 1) - shiftX + 88, wrapWidth);
            int drawY = wrapAxis((tile[2] * 3 >> 1) - shiftY + 110, wrapHeight);
            if (drawX > -tile[3] && drawX < 176 && drawY > -tile[4] && drawY < 220) {
               graphics.drawImage(levelImages[tile[0]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }
         }
      } else if ((layers & 0x40000) != 0) {
         // Layer 0x40000 draws the editor side panels. In stages 3 and 4 the three nodes are drawn
         // as dots with radius (3 + count) / 2, the selected node in its own colour and in another
         // colour when locked.
         PuzzleScreen editorScreen = editor;
         int top = editorScreen.progressBar.y >> 8;
         graphics.setColor(2507088);
         graphics.fillRoundRect(8, top - 3, 160, 133, 6, 6);
         graphics.setColor(5416912);
         graphics.fillRoundRect(10, top - 1, 156, 131, 6, 6);
         graphics.setColor(3761525);
         graphics.fillRoundRect(11, top, 154, 130, 6, 6);
         if (editorScreen.stage == 1) {
            int textTop = top + 3;
            editorScreen.game.textFont.drawText(graphics, editorScreen.game.strings[18 + editorScreen.slot], 14, textTop, 4);
            editorScreen.paintText(graphics, formatText(editorScreen.game.strings[30 + editorScreen.slot], editorScreen.game.strings[122]), textTop,
                  220 - ((editorScreen.progressBar.targetY >> 8) + 3 + editorScreen.game.textFont.lineHeight + (editorScreen.game.bottomBarImage.getHeight() * 3 >> 2)), 148,
                  editorScreen.progressBar);
            graphics.setClip(0, 0, 176, 220);
         } else if (editorScreen.stage == 3 || editorScreen.stage == 4) {
            graphics.setColor(16777215);
            graphics.drawLine(editorScreen.creature.parts[0].anchorX, editorScreen.creature.parts[0].anchorY, editorScreen.creature.parts[2].anchorX, editorScreen.creature.parts[2].anchorY);
            for (int node = 0; node < 3; node++) {
               if (editorScreen.locked && node == editorScreen.pieceIndex) {
                  graphics.setColor(16725525);
               } else if (node == editorScreen.pieceIndex) {
                  graphics.setColor(1320191);
               } else {
                  graphics.setColor(16777215);
               }
               fillCircle(graphics, editorScreen.creature.parts[node].anchorX, editorScreen.creature.parts[node].anchorY, 3 + editorScreen.pieceCounts[node] >> 1);
            }
         }
         int sideTop = (editorScreen.cursorTarget.y >> 8) + 20;
         int sideLeft = (editorScreen.cursorTarget.x >> 8) + 24;
         graphics.drawImage(editorScreen.pieceImage, 149, (editorScreen.cursorTarget.y >> 8) + 20 + 3 + editorScreen.frameImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         graphics.setColor(2507088);
         graphics.fillRoundRect(sideLeft - 3, sideTop - 3, 155, 186, 6, 6);
         graphics.setColor(5416912);
         graphics.fillRoundRect(sideLeft - 1, sideTop - 1, 153, 182, 6, 6);
         graphics.setColor(3761525);
         graphics.fillRoundRect(sideLeft, sideTop, 152, 180, 6, 6);
         graphics.drawImage(editorScreen.frameImage, editorScreen.cursorTarget.x >> 8, (editorScreen.cursorTarget.y >> 8) + 20 + 3, Graphics.TOP | Graphics.LEFT);
         if (editorScreen.inMenu || editorScreen.cursorTarget.remaining > 0) {
            // Menu text taller than the space above the bottom bar goes through the navigator's
            // scrolling screen; shorter text is drawn centred.
            if (110 + (editorScreen.game.textFont.measureHeight(editorScreen.menuText.toCharArray()) >> 1) > 220 - editorScreen.game.bottomBarImage.getHeight()) {
               editorScreen.navigator.currentScreen.xOffset = editorScreen.cursorTarget.x >> 8;
               editorScreen.navigator.currentScreen.paint(graphics);
            } else {
               editorScreen.game.textFont.drawChars(graphics, editorScreen.menuText.toCharArray(), (editorScreen.cursorTarget.x >> 8) + 88 + 12,
                     (editorScreen.cursorTarget.y >> 8) + 20 + 90, 3);
            }
         }
      }

      if ((layers & 0x10000) != 0) {
         // Messages whose motion has finished are removed, with the index stepped back. A kind-0
         // entry is a combo count shown with a leading '+', and only the newest one gets the
         // suffix strings[43], plus "!!" from 15 up.
         for (int index = 0; index < effects.size(); index++) {
            Object[] entry = (Object[]) effects.elementAt(index);
            int kind = ((Integer) entry[0]).intValue();
            String text = (String) entry[1];
            Point motion = (Point) entry[2];
            BitmapFont font = (BitmapFont) entry[3];
            if (motion.state == 1) {
               effects.removeElementAt(index--);
            } else {
               int anchor;
               if (kind == 0) {
                  if (index == effects.size() - 1) {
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
               font.drawText(graphics, text, (motion.x - camera.x) >> 8, (motion.y - camera.y) >> 8, anchor);
               motion.step();
            }
         }
      }

      // The shade image covers the screen while shadeMotion.x is above 0, whatever layers are
      // asked for.
      if (shadeMotion.x > 0) {
         graphics.drawImage(shadeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      if ((layers & 0x4000) != 0) {
         paintWorld(graphics);
      }

      if ((layers & 0x100) != 0) {
         this.currentScreen.paintBackground(graphics);
      }

      // Only one of the menu (0x400), HUD (8), slide banner (0x200) or splash (0x20) layers is
      // drawn per call, in that order of precedence.
      if ((layers & 0x400) != 0) {
         gameState.currentScreen.paint(graphics);
      } else if ((layers & 8) != 0) {
         this.currentScreen.paintHud(graphics);
      } else if ((layers & 0x200) != 0) {
         int left = slideAnim.x >> 8;
         int top = slideAnim.y >> 8;
         char[] text = bannerFont.wrapText(bannerText, 164);
         int textHeight = bannerFont.measureHeight(text);
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         // The black strip is sized from the wrapped banner text height plus 9 pixels.
         graphics.fillRect(0, 110 - ((textHeight >> 1) + 6), 176, textHeight + 6 + 3);
         bannerFont.drawChars(graphics, text, left + 88, top, 3);
      } else if ((layers & 0x20) != 0) {
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         // Splash: state 2 shows the centred logo, and state 3 shows the top image with the
         // blinking soft-key text.
         if (state == 2 && logoImage != null) {
            graphics.drawImage(logoImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
         } else if (state == 3 && bgImage != null) {
            graphics.drawImage(bgImage, 88, 4, Graphics.TOP | Graphics.HCENTER);
            paintSoftkeys(graphics);
         }
      }

      // Layer 0x800 draws only while progress is short of the expected count. The head sits at
      // loadShown, the body one body width behind it and the tail half a tail width behind the
      // body, with the eyes 7 pixels out at angles 24 and -24.
      if ((layers & 0x800) != 0) {
         if (loadProgress < loadSteps + extraLoadSteps) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            int headX = loadShown;
            int upperX = 7 * cosOf(24) >> 8;
            int lowerX = 7 * cosOf(-24) >> 8;
            int upperY = 7 * sinOf(24) >> 8;
            int lowerY = 7 * sinOf(-24) >> 8;
            loadingHead.draw(graphics, headX, 110, loadingHead.frame, 0, 3);
            eyeSprite.draw(graphics, headX + upperX, 110 + upperY, 1, 0, 3);
            pupilSprite.draw(graphics, headX + upperX, 110 + upperY, 1, 0, 3);
            eyeSprite.draw(graphics, headX + lowerX, 110 + lowerY, 1, 0, 3);
            pupilSprite.draw(graphics, headX + lowerX, 110 + lowerY, 1, 0, 3);
            int centerX = cosOf(0) >> 8;
            int centerY = sinOf(0) >> 8;
            int middleX = headX - loadingBody.width;
            loadingBody.draw(graphics, middleX, 110, loadingBody.frame, 0, 3);
            eyeSprite.draw(graphics, middleX + centerX, 110 + centerY, 4, 0, 3);
            pupilSprite.draw(graphics, middleX + centerX, 110 + centerY, 13, 0, 3);
            int tailX = middleX - (loadingTail.width >> 1);
            loadingTail.draw(graphics, tailX, 110, loadingTail.frame, 0, 3);
            eyeSprite.draw(graphics, tailX + centerX, 110 + centerY, 5, 0, 3);
            pupilSprite.draw(graphics, tailX + centerX, 110 + centerY, 13, 0, 3);
            if (strings[1] != null && settings.language != null) {
               titleFont.drawText(graphics, strings[1], 88, 216, 33);
            }
            long time = System.currentTimeMillis();
            loadingTail.update(time);
            loadingBody.update(time);
         }
      }

      // Layer 0x80: the top bar slides to y 0 when shown or above the screen by its height when
      // hidden, and the bottom bar to 220 or its height below. slideTo runs only when the target
      // changes, and the visibility flags set further down take effect on the next frame.
      if ((layers & 0x80) != 0) {
         graphics.setClip(0, 0, 176, 220);
         if (topBarVisible) {
            if (topBarMotion.targetY >> 8 != 0) {
               topBarMotion.slideTo(0, 0, 3);
            }
         } else {
            if (topBarMotion.targetY >> 8 != -arrowImage.getHeight()) {
               topBarMotion.slideTo(0, -arrowImage.getHeight(), 3);
            }
         }
         if (bottomBarVisible) {
            if (bottomBarMotion.targetY >> 8 != 220) {
               bottomBarMotion.slideTo(0, 220, 3);
            }
         } else {
            if (bottomBarMotion.targetY >> 8 != 220 + bottomBarImage.getHeight()) {
               bottomBarMotion.slideTo(0, 220 + bottomBarImage.getHeight(), 3);
            }
         }
         shadeMotion.advance(clockNow);
         topBarMotion.step();
         bottomBarMotion.step();
         if (gameState.currentScreen.commandId != 0) {
            topBarVisible = true;
         } else {
            topBarVisible = false;
         }
         int barTop = topBarMotion.y >> 8;
         // The top bar shows the current menu title, or strings[139] once won, except in states 6
         // and 7 and in menu mode 6 of state 4.
         if ((state != 4 || gameState.currentScreen.mode != 6) && barTop > -arrowImage.getHeight() && state != 7 && state != 6) {
            graphics.drawImage(arrowImage, 0, barTop, Graphics.TOP | Graphics.LEFT);
            if (isWon) {
               titleFont.drawText(graphics, strings[139], 88, 4 + barTop, 1);
            } else {
               titleFont.drawText(graphics, strings[gameState.currentScreen.commandId], 88, 4 + barTop, 1);
            }
         }
         // Indicator value 6 means no icon
         if (leftIndicator == 6 && rightIndicator == 6) {
            bottomBarVisible = false;
         } else {
            bottomBarVisible = true;
            if (state != 5 && state != 7 && state != 10 && state != 11) {
               graphics.drawImage(bottomBarImage, 0, bottomBarMotion.y >> 8, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (isWon) {
               buttonHelp.draw(graphics, 172, (bottomBarMotion.y >> 8) - 2, 2, 0, 40);
            } else {
               // Left codes above 6 draw frame (code - 6) * 3 - 1 of the level screen's tray
               // panel, or of its hint panel while the player's next action is still pending.
               if (leftIndicator > 6) {
                  GameLevelScreen gameOverlay = (GameLevelScreen) currentScreen;
                  if (player.nextAction < frameTime) {
                     gameOverlay.trayPanel.draw(graphics, 4, (bottomBarMotion.y >> 8) - 2, (leftIndicator - 6) * 3 - 1, 0, 36);
                  } else {
                     gameOverlay.hintPanel.draw(graphics, 4, (bottomBarMotion.y >> 8) - 2, (leftIndicator - 6) * 3 - 1, 0, 36);
                  }
               } else if (leftIndicator != 6) {
                  buttonHelp.draw(graphics, 4, (bottomBarMotion.y >> 8) - 2, leftIndicator, 0, 36);
               }
               if (rightIndicator != 6) {
                  buttonHelp.draw(graphics, 172, (bottomBarMotion.y >> 8) - 2, rightIndicator, 0, 40);
               }
            }
         }
      }

      if ((layers & 0x1000) != 0) {
         System.out.println("Drawing the tutorial text");
         graphics.drawImage(arrowImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         titleFont.drawText(graphics, strings[116], 88, 4, 1);
         this.currentScreen.paintOverlay(graphics);
      }

      if ((layers & 0x80000) != 0) {
         titleFont.drawText(graphics, strings[139], 88, 110, 33);
      }

      // The mark shows only after the whole key sequence, with the extra keys armed, in subState
      // 0.
      if (cheatStep == 6 && cheatArmed && subState == 0) {
         graphics.setClip(0, 0, 176, 220);
         textFont.drawText(graphics, "CHEATER!", 0, 220, 36);
      }

      if (state == 5 || animating) {
         frame++;
      }

      dirtyFlags = 0;
   }

    /**
     * Eases the camera toward the followed sprite and draws the lightning chain. It then draws
     * live sprites from last to first, with edge arrows and prey markers, and finally steps the
     * beam, banner and cancel effects.
     */
    private void paintWorld(Graphics graphics) {

        int camX = this.camera.x;
        int baseX = 88;

        int targetX = camX + (baseX << 8);
        int camY = camera.y;
        int targetY;

        // The followed sprite is held at screen x 88 and at y 110, or at y 82 in state 8.
        if(state != 8)
        {
            int offsetY = 110;
            targetY = camY + (offsetY << 8);
        }
        else
        {
            int offsetY = 82;
            targetY = camY + (offsetY << 8);
        }

        // Camera eases toward the active sprite
        if(activeSprite.position.x != targetX) {
            // A third of the x gap and a sixth of the y gap close on each frame: a sprite 30
            // pixels right of the target point moves the camera 10 pixels.
            camera.x += (activeSprite.position.x - targetX) / 3;
        }
        if(activeSprite.position.y != targetY) {
            camera.y += (activeSprite.position.y - targetY) / 6;
        }
        if(subState == 1) {
            camera.x = 0;
            camera.y = Math.max(camera.y, 0);
            camera.y = Math.min(camera.y, 50688 - (220 << 8));
        }
        if(clock > frameTime) {

            // The bolt shows on even frames only, so it flickers.
            if((frame & 1) == 0) {
                graphics.setColor(0xFFFF88);
                for (int index = 0; index < events.size() - 1; index++) {
                    Point from = (Point) events.elementAt(index);
                    Point to = (Point) events.elementAt(index + 1);
                    drawLightning(graphics, (from.x - this.camera.x) >> 8, (from.y - this.camera.y) >> 8, (to.x - this.camera.x) >> 8, (to.y - this.camera.y) >> 8);
                }

            }
        }
        else if(events.size() > 0) {
            events.removeAllElements();
        }

        // Drawing from the end puts earlier sprites on top. Removed sprites and the followed one
        // are skipped here, since renderLayers' layer 0x10 draws the followed one.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Actor2 sprite;
            if(!(sprite = (Actor2) sprites.elementAt(i)).removed && !sprite.equals(activeSprite)) {
                // Arrows and markers appear only in normal play (subState 0, state 5), and only
                // for visible sprites and the nearest prey.
                if(subState == 0 && state == 5 && (sprite.active || sprite.equals(nearestPrey)))
                {
                    int sx = (sprite.position.x - this.camera.x) >> 8;
                    int sy = (sprite.position.y - this.camera.y) >> 8;
                    // Arrow at the screen edge pointing at an off-screen smaller sprite
                    if((player.flags & 0x400) != 0 && sprite.size < player.size) {
                        int py = sy;
                        int px = sx;
                        int halfSize = sprite.size >> 2;
                        int offsetV;
                        int offsetH;
                        // Arrows jitter by 2 pixels every third frame. Each edge and corner has
                        // its own frame index: right 12, left 4, bottom 0, top 8, bottom-right 14,
                        // bottom-left 2, top-right 10 and top-left 6. The top position is lowered
                        // below the HUD caps.
                        if(frame % 3 == 0)
                        {
                            offsetV = 2;
                            offsetH = 2;
                        }
                        else
                        {
                            offsetV = 0;
                            offsetH = 0;
                        }
                        int capHeight = currentScreen.leftCap.getHeight();
                        int topLimit = currentScreen.emptyIconImage.getHeight() + 2;
                        if(px + halfSize >= 0 || py + halfSize >= capHeight) {
                            if(px - halfSize <= 176 || py + halfSize >= topLimit) {
                                if(px + halfSize >= 0 || py - halfSize <= 220) {
                                    if(px - halfSize <= 176 || py - halfSize <= 220) {
                                        if(px - halfSize > 176) {
                                            buttonDefault.draw(graphics, 176 - buttonDefault.width - offsetH, py, 12, 0, 20);
                                        }
                                        else if(px + halfSize < 0) {
                                            buttonDefault.draw(graphics, offsetH, py, 4, 0, 20);
                                        }
                                        else if(py - halfSize > 220) {
                                            buttonDefault.draw(graphics, px, 220 - buttonDefault.height - offsetV, 0, 0, 20);
                                        }
                                        else if(py + halfSize < 0 && px < currentScreen.barLeft) {
                                            buttonDefault.draw(graphics, px, capHeight + offsetV, 8, 0, 20);
                                        }
                                        else if(py + halfSize < 0 && px < currentScreen.barRight) {
                                            buttonDefault.draw(graphics, px, capHeight + offsetV, 8, 0, 20);
                                        }
                                        else if(py + halfSize < 0) {
                                            buttonDefault.draw(graphics, px, topLimit + offsetV, 8, 0, 20);
                                        }
                                    }
                                    else {
                                        buttonDefault.draw(graphics, 176 - buttonDefault.width - offsetH, 220 - buttonDefault.height - offsetV, 14, 0, 20);
                                    }
                                }
                                else {
                                    buttonDefault.draw(graphics, offsetH, 220 - buttonDefault.height - offsetV, 2, 0, 20);
                                }
                            }
                            else {
                                buttonDefault.draw(graphics, 176 - buttonDefault.width - offsetH, topLimit + offsetV, 10, 0, 20);
                            }
                        }
                        else {
                            buttonDefault.draw(graphics, offsetH, capHeight + offsetV, 6, 0, 20);
                        }
                    }
                    // The prey in reach gets a rotating marker ring unless the alert is on;
                    // buttonMenu marks the player's current target and bossSprite2 marks any other
                    // prey.
                    if(sprite.equals(preyInReach) && preyInReach.size < player.size && !alert)
                    {
                        int orbitRadius = sprite.radius << 1;
                        if(orbitRadius < 9) {
                            orbitRadius = 9;
                        }
                        Effect orbitEffect;
                        if(sprite != player.target)
                        {
                            orbitEffect = this.bossSprite2;
                        }
                        else
                        {
                            orbitEffect = buttonMenu;
                        }
                        paintPointer(graphics, orbitEffect, orbitRadius, sx, sy);
                    }
                }
                if(sprite.active) {
                    sprite.draw(this.camera);
                }
            }
        }
        if(beam != null) {
            beam.update(frameTime);
            haloEffect.update(frameTime);
        }
        if(bannerEffect != null) {
            bannerEffect.update(frameTime);
        }
        if(buttonCancel != null)
        {
            buttonCancel.advance();
        }
    }

    /**
     * Draws nothing before the fonts exist. Once run has made the back buffer, paint only copies
     * it; before that, renderLayers draws straight to the screen with mask 0, which leaves only
     * the shade, the key-sequence mark and the frame counter.
     */
    public final void paint(Graphics graphics)
    {
        if (titleFont == null)
            return;

        painting = true;
        if (backBuffer != null) {
            graphics.setClip(0, 0, 176, 220);
            graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else
        {
            this.graphics = graphics;
            renderLayers(this.graphics, 0);
            dirtyFlags = 0;
        }

        painting = false;
    }

    /**
     * Advances one simulation frame. It handles mode timers first, then makes a pass that drops
     * removed sprites and finds prey, then a pass that moves each sprite, checks hazard props and
     * resolves every pair once.
     */
    final void tick() {
        System.currentTimeMillis();
        // Reach in pixels for preyInReach, squared after the flag bonus is added; anchorDist
        // starts with no limit.
        int bodyDist = 55;
        int anchorDist = Integer.MAX_VALUE;
        preyInReach = null;
        nearestPrey = null;
        if (subState == 1) {
            // subState 1: a finished shrink restores the size saved in phase and starts the grow
            // animation, a running bonus cycles sceneCode through 0 to 3, and a finished combo
            // after the alert ends the round.
            if (shrinkUntil < this.frameTime && player.phase != 0) {
                this.soundQueue.queueStop(11);
                player.size = player.phase;
                player.phase = 0;
                player.updateLayout();
                player.timers[11] = 1500L + this.frameTime;
                player.growDirection = 1;
            }
            if (bonusUntil > this.frameTime) {
                sceneCode = ++sceneCode % 4;
            }
            if (alert && comboUntil < this.frameTime) {
                state = 10;
                return;
            }
        } else if (subState == 0 && state == 5) {
            // Reach grows by 30, 20 or 10 pixels for flags 0x400, 0x200 or 0x100; with 0x200 it is
            // 75, compared as 5625.
            if ((player.flags & 0x400) != 0) {
                bodyDist += 30;
            } else if ((player.flags & 0x200) != 0) {
                bodyDist += 20;
            } else if ((player.flags & 0x100) != 0) {
                bodyDist += 10;
            }
            bodyDist *= bodyDist;
            if (chargeUntil > this.frameTime) {
                player.wandering = false;
                if (player.target != null && !player.target.removed) {
                    // turn the player toward its target by at most its turn rate
                    int angle = angleBetween(player.position, player.target.position);
                    int diff;
                    // Turning takes the shorter way. Heading 10 toward 200 gives a difference of
                    // -190, masked to 66, which is below 128, so the heading decreases by the turn
                    // rate and wraps past 0.
                    if (Math.abs(diff = player.heading - (angle == 0 ? 256 : angle)) <= player.turnRate) {
                        player.heading = angle;
                    } else if ((0xff & diff) < 128) {
                        player.heading -= player.turnRate;
                    } else {
                        player.heading += player.turnRate;
                    }
                }
                player.heading &= 0xff;
                player.targetHeading = player.heading;
                // A dash ends as soon as a combo is running while active is set, and the speed
                // falls back to the maximum.
                if (this.comboCount > 0 && active) {
                    chargeUntil = 0L;
                    player.target = null;
                    player.speed = Math.min(player.speed, player.maxSpeed);
                }
            } else {
                chargeUntil = 0L;
                player.target = null;
            }
            // Once the kill target is met, the player runs at full speed and a new type-50 actor
            // at a copy of the player's position becomes the camera focus, so the player can leave
            // the view. When it does, state 10 ends the level.
            if (killCount >= Tickable.KILL_TARGETS[currentLevel]) {
                player.speed = player.maxSpeed;
                if (!alert) {
                    alert = true;
                    activeSprite = new Actor2(this, 50, 0, 0);
                    activeSprite.position = player.position.copy();
                }
                updateSprite(player);
                if (!player.active) {
                    state = 10;
                    return;
                }
            }
            if (rockSprites[player.colorIndex] != null || auraSlots[player.colorIndex] != null) {
                // Part animation speed follows player speed. The target is 900 minus 9 per percent
                // of maximum speed, capped at 100 percent, and each frame the duration moves by a
                // hundredth of the gap, cut by the shift: from 250 toward 900 that is +6.
                int barTarget = 900 - Math.min(100, player.speed * 100 / player.maxSpeed) * 9;
                if (rockSprites[player.colorIndex] != null && rockSprites[player.colorIndex].duration != barTarget) {
                    rockSprites[player.colorIndex].duration += (((barTarget - rockSprites[player.colorIndex].duration) << 8) / 100) >> 8;
                }
                if (auraSlots[player.colorIndex] != null && auraSlots[player.colorIndex].duration != barTarget) {
                    auraSlots[player.colorIndex].duration += (((barTarget - auraSlots[player.colorIndex].duration) << 8) / 100) >> 8;
                    auraShadows[player.colorIndex].duration = auraSlots[player.colorIndex].duration;
                }
            }
            // The boss part animation restarts in mode 3 once the player's next action time has
            // passed.
            if (bossSprites[player.colorIndex] != null && (player.flags & 4) != 0 && player.nextAction < this.frameTime && bossSprites[player.colorIndex].mode == 0) {
                bossSprites[player.colorIndex].mode = 3;
                bossSprites[player.colorIndex].nextStepTime = this.frameTime;
            }
            // Timers 3, 2 and 0 each stop their own looping sound (17, 15 and 18) when they run
            // out, and are then zeroed so the stop is not repeated.
            if (player.timers[3] < this.frameTime && player.timers[3] != 0L) {
                this.soundQueue.queueStop(17);
                player.timers[3] = 0L;
            }
            if (player.timers[2] < this.frameTime && player.timers[2] != 0L) {
                try {
                    Thread.sleep(60L);
                } catch (Exception ignored) {}
                this.soundQueue.queueStop(15);
                player.timers[2] = 0L;
            }
            if (player.timers[0] < this.frameTime && player.timers[0] != 0L) {
                this.soundQueue.queueStop(18);
                player.timers[0] = 0L;
            }
        }
        // camera offset wrapped into the world size, relative to the screen centre
        int offsetX = ((camera.x << 1 >> 1) >> 8) % worldWidth;
        int offsetY = ((camera.y << 1 >> 1) >> 8) % worldHeight;
        if (offsetX < 0) {
            offsetX += worldWidth;
        }
        if (offsetY < 0) {
            offsetY += worldHeight;
        }
        offsetX -= 88;
        offsetY -= 110;
        // First pass: targets pointing at removed sprites are dropped, removed sprites are taken
        // out with the index and size stepped back so none is skipped, and prey is found among the
        // rest.
        int size = this.sprites.size();
        for (int index = 0; index < size; index++) {
            Actor2 sprite;
            if ((sprite = (Actor2) this.sprites.elementAt(index)).target != null && sprite.target.removed) {
                sprite.target = null;
            }
            if (sprite.removed) {
                // Kind 18 is handled in the branches below. For other kinds in subState 0, a
                // removed kind 13 sets the kill count to the target. A removed kind 14 adds one
                // eighteenth of the target and makes its owner engage the player with nextAction 3
                // s ahead, maxSpeed + 2 and turnRate + 1, restoring its full health if the kind 14
                // died from damage.
                if (sprite.kind != 18) {
                    if (subState == 0) {
                        if (sprite.kind == 13) {
                            killCount = Tickable.KILL_TARGETS[currentLevel];
                        } else if (sprite.kind == 14) {
                            killCount += Tickable.KILL_TARGETS[currentLevel] / 18;
                            Actor2 owner;
                            (owner = sprite.owner).companion = null;
                            owner.frameIndex--;
                            if (sprite.health <= 0) {
                                owner.health = owner.maxHealth;
                            }
                            owner.engaged = true;
                            owner.nextAction = this.frameTime + 3000L;
                            owner.target = player;
                            owner.phase = 0;
                            owner.maxSpeed += 2;
                            owner.turnRate++;
                            sprite.spawnChildren(4, -1);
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
                    // Sprites with flag 0x1000 are replaced by a new actor of the same type at a
                    // random place and heading. If it lands on screen it is pushed half a world
                    // away from the followed sprite, and its trail is reset to the new position.
                    if ((sprite.flags & 0x1000) != 0) {
                        // respawning kinds come back at a random place
                        Actor2 child;
                        (child = new Actor2(this, sprite.type, randomInt(worldWidth), randomInt(worldHeight))).heading = child.targetHeading = randomInt(256);
                        child.speed = child.maxSpeed;
                        this.sprites.addElement(child);
                        updateSprite(child);
                        if (child.active) {
                            int angle = angleBetween(activeSprite.position, child.position);
                            child.position.x += (worldWidth >> 1) * cosOf(angle);
                            child.position.y += (worldHeight >> 1) * sinOf(angle);
                            updateSprite(child);
                        }
                        if (child.trail != null) {
                            for (int k = 0; k < child.trail.length; k++) {
                                child.trail[k].x = child.position.x;
                                child.trail[k].y = child.position.y;
                            }
                        }
                    }
                } else if ((sprite.flags & 0x1000) != 0) {
                    // A removed kind 18 with flag 0x1000 is revived at a random position; without
                    // that flag it is removed and the round ends with state 10 and the alert on.
                    sprite.removed = false;
                    sprite.heading = sprite.targetHeading = randomInt(256);
                    sprite.position.x = randomInt(worldWidth);
                    sprite.position.y = randomInt(worldHeight);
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
                // Clearing hidden lets bounceParticles act on this sprite again this frame.
                sprite.hidden = false;
                if (subState == 0 && sprite.kind != 0) {
                    if ((sprite.flags & 0x2000) == 0) {
                        int dx = (sprite.position.x - player.position.x) >> 8;
                        int dy = (sprite.position.y - player.position.y) >> 8;
                        int dist = dx * dx + dy * dy;
                        // Prey must be smaller than the player and lack flag 0x2000, and none is
                        // chosen while flashLevel is 64 or more.
                        if (flashLevel < 64 && sprite.size < player.size) {
                            if (dist < bodyDist) {
                                bodyDist = dist;
                                preyInReach = sprite;
                            }
                            if (dist < anchorDist) {
                                anchorDist = dist;
                                nearestPrey = sprite;
                            }
                        }
                    }
                    if (alert && sprite.kind == 12 && sprite.owner != null) {
                        sprite.engaged = true;
                    }
                }
            }
        }
        // Second pass, over the count at its start: per-kind behaviour, movement, hazard props and
        // pair collisions for each sprite.
        int spriteCount = this.sprites.size();
        for (int index = 0; index < spriteCount; index++) {
            Actor2 sprite = (Actor2) this.sprites.elementAt(index);
            int skip = 0;
            if (subState == 1) {
                switch (sprite.kind) {
                    case 0:
                        break;
                    case 23:
                    case 24:
                        // In subState 1, pickups of kinds 23 and 24 home in on the player during
                        // bonusTime if they are type 42 or nothing is held. A move that is already
                        // running is retargeted by recomputing its per-millisecond step from the
                        // time left.
                        if (bonusTime > this.frameTime && (sprite.type == 42 || heldPowerup == -1)) {
                            if (sprite.position.targetX != player.position.x || sprite.position.targetY != player.position.y) {
                                if (sprite.position.arriveAt == 0L) {
                                    sprite.position.animateTo(player.position.x >> 8, player.position.y >> 8, 910L, this.frameTime);
                                } else {
                                    // retarget the running movement to the player's current place
                                    Point pos = sprite.position;
                                    Point target = player.position;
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
                            sprite.position.advance(this.frameTime);
                        }
                        break;
                    default:
                        // Other kinds in subState 1 shrink by one each frame once step is 1 or the
                        // alert is on, and are removed at size 0. One with step 1 adds a second to
                        // deadline, logs the event and floats its bonus points 15 pixels away in
                        // direction 192.
                        if (sprite.step != 1 && !alert || --sprite.size != 0) {
                            break;
                        }
                        sprite.removed = true;
                        if (sprite.step == 1) {
                            deadline += 1000L;
                            settings.logEvent(3, 1, sprite.type);
                            Point spot = sprite.position.copy();
                            int spanX = 15 * cosOf(192);
                            int spanY = 15 * sinOf(192);
                            spot.slideTo((sprite.position.x + spanX) >> 8, (sprite.position.y + spanY) >> 8, 25);
                            queueMessage(2, Integer.toString(Tickable.BONUS_POINTS[sprite.type - 38]), spot, textFont);
                        }
                        continue;
                }
            }
            // Slow motion: kinds other than 0, 23 and 12 move only on every fourth frame.
            if (slowMotionUntil > this.frameTime && sprite.kind != 0 && sprite.kind != 23 && sprite.kind != 12 && frame % 4 != 0) {
                skip = 1;
            }
            if (skip == 0) {
                // Stunned sprites (timer 0 or 5 still running) crawl at speed 2 and, on even
                // frames once timer 3 has ended, wander by up to 32 units either way.
                if (!sprite.equals(player) && (sprite.timers[0] > this.frameTime || sprite.timers[5] > this.frameTime) && (frame & 1) == 0) {
                    sprite.speed = 2;
                    if (sprite.timers[3] < this.frameTime) {
                        sprite.heading = 0xff & sprite.heading + (randomInt(64) - 32);
                        sprite.targetHeading = 0xff & sprite.targetHeading + (randomInt(64) - 32);
                    }
                }
                sprite.update(1);
            }
            if (subState == 0 && (sprite.flags & 0x2000) == 0) {
                // hazards of the background grid that the sprite overlaps
                int offY = offsetY;
                int offX = offsetX;
                // Hazard check against animated props, in the same screen-relative frame as
                // offsetX and offsetY. The overlap box is the prop shrunk by a quarter on each
                // side: width 40 at x 100 tests 110 to 130.
                int probeX = ((sprite.position.x - this.camera.x) >> 8) % this.worldWidth;
                int probeY = ((sprite.position.y - this.camera.y) >> 8) % this.worldHeight;
                if (probeX < 0) {
                    probeX += this.worldWidth;
                }
                if (probeY < 0) {
                    probeY += this.worldHeight;
                }
                for (int k = 0; k < this.backgroundTiles.length; k++) {
                    Effect effect;
                    if ((effect = this.animatedSprites[k]) != null) {
                        int[] cell;
                        int cellX = ((cell = this.backgroundTiles[k])[1] << 1 >> 1) - offX;
                        int cellY = (cell[2] << 1 >> 1) - offY;
                        int cellW = cell[3];
                        int cellH = cell[4];
                        if (probeX + sprite.radius > cellX + (cellW >> 2) && probeX - sprite.radius < cellX + cellW - (cellW >> 2)
                                && probeY + sprite.radius > cellY + (cellH >> 2) && probeY - sprite.radius < cellY + cellH - (cellH >> 2)) {
                            if (effect.nextStepTime < this.frameTime) {
                                effect.armed = true;
                            }
                            // At the prop's last frame, a kind-1 sprite with flag 0x1000 is
                            // removed and any other kind takes 15 damage.
                            if (effect.frame == effect.frameCount - 1) {
                                if (sprite.kind == 1) {
                                    if ((sprite.flags & 0x1000) != 0) {
                                        sprite.removed = true;
                                    }
                                } else {
                                    sprite.takeDamage(15);
                                }
                            }
                        }
                    }
                }
            }
            // Each pair is visited once, pairing only with later indices, and only if the other is
            // not removed and, in subState 0, visible.
            for (int pairIndex = index + 1; pairIndex < spriteCount; pairIndex++) {
                Actor2 other = (Actor2) this.sprites.elementAt(pairIndex);
                if ((subState != 0 || other.active) && !other.removed) {
                    int radiusSum = other.radius + sprite.radius;
                    int dx = (sprite.position.x - other.position.x) >> 8;
                    int dy = (sprite.position.y - other.position.y) >> 8;
                    int distSq = dx * dx + dy * dy;
                    // a negative square means the distance overflowed
                    if (dx * dx >= 0 && dy * dy >= 0 && distSq >= 0) {
                        int dist;
                        int gap;
                        // Sprites within 200 pixels of touching, or already targeting each other,
                        // may choose each other as targets.
                        if ((gap = (dist = fixedSqrt(distSq) >> 8) - radiusSum) < 200 || sprite.target == other || other.target == sprite) {
                            sprite.considerTarget(other, gap);
                            other.considerTarget(sprite, gap);
                        }
                        if (dist < radiusSum) {
                            sprite.onCollide(other);
                            other.onCollide(sprite);
                            if (this.subState != 1) {
                                // During the alert, anything touching kind 0, except kinds 16 and
                                // 1, takes lethal damage; the damaged one is whichever of the pair
                                // is not the player.
                                if (this.alert && eitherIsKind(sprite, other, 0) && !eitherIsKind(sprite, other, 16) && !eitherIsKind(sprite, other, 1)) {
                                    (sprite.equals(this.player) ? other : sprite).takeDamage(10000);
                                } else if (eitherIsKind(sprite, other, 7)) {
                                    // Kind 7 simply bounces, except against kind 12.
                                    if (!eitherIsKind(sprite, other, 12)) {
                                        bounceParticles(sprite, other, distSq, dx, dy);
                                    }
                                } else {
                                    Actor2 winner = null;
                                    Actor2 loser = null;
                                    int bounce = 0;
                                    int involvesPlayer = 0;
                                    // The larger sprite wins. At equal size the player wins
                                    // against its own target; otherwise the pair bounces, and if
                                    // the player is involved the other is named winner with
                                    // involvesPlayer set, which skips both the damage and the
                                    // eating below.
                                    if (sprite.kind != other.kind) {
                                        if (sprite.size > other.size) {
                                            winner = sprite;
                                            loser = other;
                                        } else if (sprite.size < other.size) {
                                            winner = other;
                                            loser = sprite;
                                        } else if (sprite.equals(this.player) && other == this.player.target) {
                                            winner = this.player;
                                            loser = other;
                                        } else {
                                            if (sprite.equals(this.player) || other.equals(this.player)) {
                                                winner = sprite.equals(this.player) ? other : sprite;
                                                loser = sprite.equals(this.player) ? sprite : other;
                                                involvesPlayer = 1;
                                            }
                                            bounce = 1;
                                        }
                                    } else {
                                        bounce = 1;
                                    }
                                    if (bounce != 0) {
                                        bounceParticles(sprite, other, distSq, dx, dy);
                                    }
                                    if (winner != null && loser != null) {
                                        // For these kind pairs, and for equal kinds, winner is
                                        // cleared so no eating follows.
                                        if (winner.kind == 17 && loser.kind == 1 || winner.kind == 13 && loser.kind == 14
                                                || winner.kind == 13 && loser.kind == 1 || loser.kind == 9 || loser.kind == 12
                                                || winner.kind == loser.kind) {
                                            winner = null;
                                        } else if (loser.kind == 13 && loser.frameIndex > 0) {
                                            if (winner.kind == 0) {
                                                Actor2 tmp = winner;
                                                winner = loser;
                                                loser = tmp;
                                            } else {
                                                loser = null;
                                            }
                                        } else if (loser.kind == 15 && (loser.flags & 0x10) != 0) {
                                            if (winner.equals(this.player)) {
                                                this.chargeUntil = 0L;
                                                this.menuOpen = false;
                                            }
                                            bounceParticles(winner, loser, distSq, dx, dy);
                                            loser = null;
                                        } else if (winner.kind == 11 && winner.step == 2) {
                                            loser.takeDamage(winner.attackPower);
                                            bounceParticles(winner, loser, distSq, dx, dy);
                                            winner.step = 0;
                                            winner.speed = 2;
                                        } else if (winner.kind == 10 && loser.kind == 11 && loser.step == 2) {
                                            winner.takeDamage(loser.attackPower);
                                            bounceParticles(winner, loser, distSq, dx, dy);
                                            winner.timers[5] = this.frameTime + 2500L;
                                        } else if (eitherIsKind(winner, loser, 16)) {
                                            winner.onCollide(loser);
                                            loser.onCollide(winner);
                                            winner = null;
                                            loser = null;
                                        }
                                    }
                                    if (winner != null && loser != null) {
                                        // The player lost. If the attacker lies within a quarter
                                        // turn of the player's heading, guard timers 6 and 7 add 4
                                        // and 10 damage (only 1 against kind 10), and the player,
                                        // with doubled energy, bounces the attacker off instead of
                                        // being hurt.
                                        if (loser.kind == 0) {
                                            int free = 1;
                                            int angle = angleBetween(this.player.position, winner.position);
                                            int facing;
                                            // the attacker is in front of the player
                                            if ((facing = 0xff & this.player.targetHeading - angle) < 64 || facing > 192) {
                                                int bonus = 0;
                                                if (this.player.timers[6] > this.frameTime) {
                                                    bonus += 4;
                                                    winner.applyStatus(5, 2500);
                                                    this.soundQueue.queueSound(6, false);
                                                }
                                                if (this.player.timers[7] > this.frameTime) {
                                                    bonus += 10;
                                                    if (this.player.timers[6] <= this.frameTime) {
                                                        this.soundQueue.queueSound(6, false);
                                                    }
                                                }
                                                if (bonus > 0) {
                                                    if (winner.kind == 10) {
                                                        bonus = 1;
                                                    }
                                                    winner.takeDamage(bonus);
                                                    this.player.energy <<= 1;
                                                    bounceParticles(winner, this.player, distSq, dx, dy);
                                                    this.player.energy >>= 1;
                                                    winner.targetHeading = winner.heading;
                                                    this.player.targetHeading = this.player.heading;
                                                    free = 0;
                                                }
                                            }
                                            // Otherwise the player takes size / 9 damage clamped
                                            // to 1..12, none from kind 6 variant 0. Timer 3
                                            // punishes a kind 11, and flag 0x10 strikes back for 4
                                            // and launches the player along its heading with
                                            // sixteen times its energy.
                                            if (free != 0 && involvesPlayer == 0) {
                                                if (winner.kind != 6 || winner.variant != 0) {
                                                    this.player.takeDamage(Math.max(1, Math.min(12, winner.size / 9)));
                                                }
                                                if (winner.kind == 11 && this.player.timers[3] > this.frameTime) {
                                                    winner.takeDamage(this.levelTable[34][2]);
                                                    winner.step = 0;
                                                    winner.applyStatus(5, 2500);
                                                }
                                                if ((this.player.flags & 0x10) != 0) {
                                                    this.player.timers[9] = this.frameTime + 3000L;
                                                    winner.takeDamage(4);
                                                    this.player.energy <<= 4;
                                                    this.player.velocity.x = cosOf(this.player.heading) * 2560 >> 8;
                                                    this.player.velocity.y = sinOf(this.player.heading) * 2560 >> 8;
                                                    bounceParticles(winner, this.player, distSq, dx, dy);
                                                    this.player.energy >>= 4;
                                                    winner.targetHeading = winner.heading;
                                                    this.player.targetHeading = this.player.heading;
                                                }
                                            }
                                            // An attacker chasing the player slows to 2 after
                                            // contact unless it is type 27.
                                            if (this.player == winner.target && winner.type != 27) {
                                                winner.speed = 2;
                                            }
                                        } else if (loser.kind == 18) {
                                            loser.takeDamage(Math.max(1, Math.min(12, winner.size / 9)));
                                        } else if (involvesPlayer == 0) {
                                            // The player ate. The combo grows while comboUntil is
                                            // ahead (the count's font changes at 5 and 10) and
                                            // restarts at 1 otherwise; level 14 does not count
                                            // kills.
                                            if (winner.kind == 0) {
                                                if (winner.target == loser) {
                                                    winner.target = null;
                                                }
                                                this.settings.logEvent(0, 1, loser.size);
                                                if (!this.settings.dashHintShown && this.currentLevel < 3 && this.chargeUntil < this.frameTime) {
                                                    this.hintUntil = this.frameTime + 2000L;
                                                } else if (this.chargeUntil > this.frameTime) {
                                                    this.settings.dashHintShown = true;
                                                    this.hintUntil = 0L;
                                                }
                                                if (this.currentLevel != 14) {
                                                    this.killCount++;
                                                }
                                                if (this.comboUntil > this.frameTime && this.comboCount > 0) {
                                                    if (++this.comboCount > this.bestCombo) {
                                                        this.bestCombo = this.comboCount;
                                                        this.settings.logEvent(2, this.comboCount, this.comboCount);
                                                    }
                                                    Point spot = this.player.position.copy();
                                                    int spreadX = 40 * (cosOf(128 + this.player.heading) + 128);
                                                    int spreadY = 40 * (sinOf(128 + this.player.heading) + 128);
                                                    spot.slideTo((this.player.position.x + spreadX) >> 8,
                                                            (this.player.position.y + spreadY) >> 8, 25);
                                                    BitmapFont font;
                                                    if (this.comboCount < 5) {
                                                        font = this.textFont;
                                                    } else if (this.comboCount < 10) {
                                                        font = this.yellowTextFont;
                                                    } else {
                                                        font = this.yellowFont;
                                                    }
                                                    this.queueMessage(0, Integer.toString(this.comboCount), spot, font);
                                                } else {
                                                    this.comboCount = 1;
                                                }
                                                // Below size 65, energy gains max(1, loser size / 3)
                                                // plus the combo times that value / 20: a size-60
                                                // loser at combo 3 gives 20 + 3 = 23.
                                                if (this.player.size < 65) {
                                                    int max = Math.max(1, loser.size / 3);
                                                    int comboBonus = this.comboCount * (((max << 8) / 20) >> 8);
                                                    this.energy += max + comboBonus;
                                                }
                                                // When energy reaches the player's size it is spent,
                                                // and the player grows by 14, capped at 65, with the
                                                // grow animation and sound 7.
                                                if (this.energy >= this.player.size) {
                                                    this.energy -= this.player.size;
                                                    sprite.timers[11] = 1500L + this.frameTime;
                                                    sprite.growDirection = 1;
                                                    this.player.size = Math.min(65, this.player.size + 14);
                                                    this.player.updateLayout();
                                                    this.soundQueue.queueSound(7, false);
                                                }
                                                // The combo window is 2 s while kills remain, and 1
                                                // s when this kill meets the target exactly.
                                                if (this.comboCount > 1 && this.killCount < Tickable.KILL_TARGETS[this.currentLevel]) {
                                                    this.comboUntil = this.frameTime + 2000L;
                                                } else if (this.killCount == Tickable.KILL_TARGETS[this.currentLevel]) {
                                                    this.comboUntil = this.frameTime + 1000L;
                                                }
                                                this.soundQueue.queueSound(1, false);
                                                Actor2 nearest = null;
                                                // During a dash chain the code looks for more prey
                                                // within reach; with none found, the dash ends, the
                                                // player slows to a third of its speed and the chain
                                                // flag is cleared.
                                                if (this.menuOpen) {
                                                    int range = 55;
                                                    if ((this.player.flags & 0x200) != 0) {
                                                        range += 20;
                                                    } else if ((this.player.flags & 0x100) != 0) {
                                                        range += 10;
                                                    }
                                                    int rangeSq = range * range;
                                                    for (int n = 0; n < spriteCount; n++) {
                                                        Actor2 candidate;
                                                        if (!(candidate = (Actor2) this.sprites.elementAt(n)).equals(this.player)
                                                                && !candidate.equals(loser) && !candidate.removed && candidate.size < this.player.size
                                                                && (candidate.flags & 0x2000) == 0) {
                                                            int dxC = (candidate.position.x - this.player.position.x) >> 8;
                                                            int dyC = (candidate.position.y - this.player.position.y) >> 8;
                                                            int distC;
                                                            if ((distC = dxC * dxC + dyC * dyC) < rangeSq) {
                                                                nearest = sprite;
                                                                rangeSq = distC;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (nearest == null) {
                                                    this.chargeUntil = 0L;
                                                    this.player.target = null;
                                                    this.player.speed /= 3;
                                                    this.menuOpen = false;
                                                }
                                            } else if (winner.kind == 18) {
                                                // Kind 18 heals by loser size / 4, plus 5 or 1 for
                                                // flags 0x400 or 0x200, up to maxHealth.
                                                int max = Math.max(1, loser.size >> 2);
                                                if ((winner.flags & 0x400) != 0) {
                                                    max += 5;
                                                } else if ((winner.flags & 0x200) != 0) {
                                                    max++;
                                                }
                                                if (winner.active && !this.alert) {
                                                    this.soundQueue.queueSound(1, false);
                                                }
                                                winner.health = Math.min(winner.maxHealth, winner.health + max);
                                            }
                                            // The loser is removed unless both share a type. A
                                            // loser with timer 3 running gives the winner status 0
                                            // for 10 s and floats strings[144], and if the camera
                                            // followed the loser it now follows the winner.
                                            if (winner.type != loser.type) {
                                                if (loser.type == 28) {
                                                    loser.onCollide(winner);
                                                }
                                                loser.removed = true;
                                                if (loser.timers[3] > this.frameTime) {
                                                    winner.applyStatus(0, 10000);
                                                    Point spot = sprite.position.copy();
                                                    int spanX = 15 * cosOf(192);
                                                    int spanY = 15 * sinOf(192);
                                                    spot.slideTo((sprite.position.x + spanX) >> 8, (sprite.position.y + spanY) >> 8,
                                                            25);
                                                    this.queueMessage(2, this.strings[144], spot, this.yellowFont);
                                                }
                                                if (loser.equals(this.activeSprite)) {
                                                    this.activeSprite = winner;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // When a square overflowed, both sprites are set to speed 2.
                        sprite.speed = 2;
                        other.speed = 2;
                    }
                }
            }
            // Visibility is refreshed for every sprite while the followed one is on screen, and
            // otherwise only for the followed one.
            if (activeSprite.active || sprite.equals(activeSprite)) {
                updateSprite(sprite);
            }
        }
    }

    /**
     * Returns the closest other unremoved sprite whose squared pixel distance is below bestDist,
     * or null. mask bits exclude: 1 kind 0, 2 type 36, 4 type 37, 8 sprites larger than origin,
     * 0x10 and 0x20 sprites whose timer 0 or 1 is still running. Sprites with flag 0x2000 are
     * excluded unless they are kind 13.
     */
    final Actor2 findNearestSprite(Actor2 origin, int bestDist, int mask) {
        Actor2 nearest = null;
        int size = sprites.size();
        for (int index = 0; index < size; index++) {
            Actor2 candidate;
            if (!(candidate = (Actor2) sprites.elementAt(index)).equals(origin) && !candidate.removed && ((mask & 1) == 0 || candidate.kind != 0)
                    && ((mask & 2) == 0 || candidate.type != 36) && ((mask & 4) == 0 || candidate.type != 37)
                    && ((mask & 8) == 0 || candidate.size <= origin.size) && ((mask & 0x10) == 0 || candidate.timers[0] <= frameTime)
                    && ((mask & 0x20) == 0 || candidate.timers[1] <= frameTime) && ((candidate.flags & 0x2000) == 0 || candidate.kind == 13)) {
                int dx = (candidate.position.x - origin.position.x) >> 8;
                int dy = (candidate.position.y - origin.position.y) >> 8;
                int dist;
                if ((dist = dx * dx + dy * dy) < bestDist) {
                    nearest = candidate;
                    bestDist = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * renderLayers' floating-text layer reads entries back in this field order.
     */
    final void queueMessage(int type, String text, Point where, BitmapFont font) {
        Object[] entry;
        (entry = new Object[4])[0] = new Integer(type);
        entry[1] = text;
        entry[2] = where;
        entry[3] = font;
        effects.addElement(entry);
    }

    /**
     * Blinks strings[117]: it is shown while bannerUntil is ahead, then hidden until 800 ms past
     * it, when a new 800 ms showing starts.
     */
    final void paintSoftkeys(Graphics graphics) {
        if (bannerUntil > clockNow) {
            titleFont.drawText(graphics, strings[117], 88, 216, 33);
            return;
        }
        if (bannerUntil < clockNow - 800L) {
            bannerUntil = clockNow + 800L;
        }
    }

    /**
     * Drops the sign bit so the remainder lies in 0..bound-1; a bound of 0 gives 0.
     */
    final int randomInt(int bound) {
        return bound != 0 ?(this.random.nextInt() >>> 1)%bound : 0;
    }
       
   final void updateSprite(Actor2 actor) {
       // wrap the actor around the playfield edges
       if(this.subState == 1 && actor.type != 19 && actor.type != 38) {
           // The playfield is 45056 by 50688 units, 176 by 198 pixels. Types 19, 38 and 41 never
           // wrap, and the Actor2 heading tests decide whether a crossing wraps around.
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
       // Size used for the visibility test: type 35 uses 110, and others use the frame size, the
       // sprite size, or actor.size.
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

       int halfWidth = width >> 1;
       int halfHeight = height >> 1;
       int screenY;
       int screenX;
       // Kinds 1, 12 and 8 count as visible when the end of their trail is on screen.
       if(actor.kind == 1 || actor.kind == 12 || actor.kind == 8) {
           screenX = (actor.trail[actor.trail.length - 1].x - this.camera.x) >> 8;
           screenY = (actor.trail[actor.trail.length - 1].y - this.camera.y) >> 8;
           if(screenY + halfHeight > 0 && screenY - halfHeight < 220 && screenX + halfWidth > 0 && screenX - halfWidth < 176) {
               actor.active = true;
               return;
           }
       }

       screenX = (actor.position.x - this.camera.x) >> 8;
       screenY = (actor.position.y - this.camera.y) >> 8;
       // Otherwise visible means inside the screen widened on every side by one and a half times
       // the actor's half size.
       if(screenY + (halfHeight + (halfHeight >> 1)) > 0 && screenY - (halfHeight + (halfHeight >> 1)) < 220 && screenX + (halfWidth + (halfWidth >> 1)) > 0 && screenX - (halfWidth + (halfWidth >> 1)) < 176) {
           actor.active = true;
       } else {
           // Off screen, kinds 9, 19 and 22 are removed, and a kind 18 with a target is left
           // alone.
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
           // In subState 2 an actor is relocated only when it is at least 176 pixels from both the
           // hero and the enemy of the help screen, and then around one of the two, picked at
           // random.
           if(this.subState == 2 && actor.kind != 18) {
               HelpScreen screen = (HelpScreen)this.currentScreen;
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

           // Actors more than one screen away from the anchor move to a random off-screen spot
           // within a screen of it; every ten tries that land on screen widen the range by a
           // quarter, so 176 becomes 220. Kind 18 first targets the help screen's enemy if it is
           // type 36, and the hero otherwise.
           if(  actor.position.x > anchor.x + (176 << 8) || actor.position.x < anchor.x - (176 << 8) || actor.position.y > anchor.y + (220 << 8) || actor.position.y < anchor.y - (220 << 8)) {
               if(actor.kind == 18) {
                   if (actor.type==36){
                       actor.target = ((HelpScreen)this.currentScreen).enemy;
                   } else {
                       actor.target = ((HelpScreen)this.currentScreen).hero;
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
                   actor.active = screenY + halfHeight > 0 && screenY - halfHeight < 220 && screenX + halfWidth > 0 && screenX - halfWidth < 176;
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

       // A type 27 with frames left stays active while its companion is visible.
       if(actor.type == 27 && !actor.active && actor.frameIndex > 0 && actor.companion != null && actor.companion.active) {
           actor.active = true;
       }
   }

    /**
     * Switches mode. Timers are always reset; when the mode changes, the old screen is told, its
     * navigator screens are dropped, it is paused and all sprites go. Modes 0 to 3 start loading
     * with 56, 107, 17 or 33 steps, which picks the script in run. Mode 4 builds a fresh menu
     * handler if the screen was paused.
     */
    final void setState(int state) {
        resetGameState();
        if(this.subState != state) {
            this.currentScreen.leaveMode(state);
            CommandHandler screen = this.currentScreen;
            for(int index = screen.firstScreen; index < screen.endScreen; ++index) {
                screen.navigator.screens[index] = null;
            }

            this.currentScreen.paused = true;
            this.sprites.removeAllElements();
            this.selectDefaultSpore();
        }

        // Entering mode 0 or 3 from a mode other than 0 or 3 adds 36 expected steps to the loading
        // bar.
        if((state == 0 || state == 3) && this.subState != 0 && this.subState != 3) {
            this.extraLoadSteps = 36;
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
            this.gameState.initPauseMenu();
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
                this.soundQueue.stopAll();
                this.soundQueue.queueSound(27, true);
                this.currentScreen.initLevel();
            }

            if(this.state != 1) {
                this.gameState.initPauseMenu();
                this.gameState.initMainMenu();
                this.gameState.gotoScreen(0);
            }
        }
        this.gameState.initMainMenu();
    }
    
    /**
     * Prepares a game. The lists and the followed sprite are cleared, and event 0 drops all part
     * slots. Mode 0 decodes the default build on the first level (clearing campaign stats) or else
     * the saved campaign code; mode 1 uses arcade stats, clearing them on level 0; mode 2 starts
     * the current screen's level at once.
     */
    final void startMode(int state) {
        this.alert = false;
        this.currentScreen.pending.removeAllElements();
        this.effects.removeAllElements();
        this.sprites.removeAllElements();
        this.events.removeAllElements();
        this.activeSprite = null;
        this.handleEvent(this.player, 0, 0);
        switch(state) {
        case 0:
            if(this.settings.levelIndex == 0) {
                decodeCode(this.player, this.defaultCode);
                this.settings.clearStats(0);
            } else {
                decodeCode(this.player, this.settings.campaignCode);
            }

            this.heights = this.settings.campaignStats;
            break;
        case 1:
            this.heights = this.settings.arcadeStats;
            if(this.settings.level == 0) {
                this.settings.clearStats(1);
            }
            break;
        case 2:
            this.soundQueue.stopAll();
            this.currentScreen.initLevel();
            this.resetGameState();
            this.gameState.initPauseMenu();
            break;
        }
        if(state == 0 || state == 1) {
            this.ys = new int[this.heights.length];
            this.xs = new int[this.heights.length];
            this.ids = new int[this.heights.length];
            System.arraycopy(this.heights, 0, this.ids, 0, this.heights.length);
        }
    } 
    
    
    /**
     * Loading script for 33 steps. Pass 0 clears the view, sprites and resources, pass 1 creates
     * the editor screen if the old one was paused, pass 2 loads its images and sprite sheets, pass
     * 3 sets the editor's creature and layout, and pass 4 ends loading.
     */
    private void runPhase() {
        switch(this.stepCount) {
        case 0:
            this.camera.x = 0;
            this.camera.y = 0;
            this.updateLoading();
            this.sprites.removeAllElements();
            this.activeSprite = null;
            this.clearResources();

            for(int index = 0; index < 197; ++index) {
                this.levelImages[index] = null;
            }

            this.updateLoading();
            return;

            case 1:
                if(this.currentScreen.paused) {
                    this.currentScreen  = null;
                    this.currentScreen = this.editor = new PuzzleScreen(this);
                }

                this.updateLoading();
                return;

            case 2:
                PuzzleScreen screen = this.editor;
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
                this.editor.setCreature(this.player);
                this.updateLoading();
                // Piece counts are size percentages in steps of 5, so 100 percent gives 20.
                this.editor.pieceCounts[0] = this.editor.creature.parts[0].sizePercent / 5;
                this.editor.pieceCounts[1] = this.editor.creature.parts[1].sizePercent / 5;
                this.editor.pieceCounts[2] = this.editor.creature.parts[2].sizePercent / 5;
                this.editor.creature.position = new Point(88, 110);
                this.editor.creature.width = 192;
                this.editor.creature.height = 192;
                this.editor.creature.size = 65;
                this.editor.creature.updateLayout();
                this.editor.game.updateLoading();
                // finished stays true only if none of the 12 slots has slotState 0.
                this.editor.finished = true;

                for(int slot = 0; slot < 12; ++slot) {
                    if(this.editor.slotState(slot) == 0) {
                        this.editor.finished = false;
                        break;
                    }
                }

                int levelIndex;
                // A levelIndex below 3 maps to itself minus 1, and a higher one to levelIndex / 3
                // + 1, so 2 gives 1 and 7 gives 3. After the campaign, or past the hint pages, the
                // editor opens at firstEditorStage.
                if(this.editor.game.settings.levelIndex / 3 == 0) {
                    levelIndex = this.editor.game.settings.levelIndex - 1;
                } else {
                    levelIndex = this.editor.game.settings.levelIndex / 3 + 1;
                }

                if(this.editor.game.settings.campaignCompleted  || levelIndex >= this.editor.hintPages.length) {
                    this.editor.stage = this.editor.game.settings.firstEditorStage;
                } else {
                    this.editor.stage = 0;
                }

                this.editor.game.updateLoading();
                this.editor.mode = -1;
                this.editor.step = 0;
                // Slot layout is computed only once: columns at x 16, 51, 86 and 121, and rows one
                // effect height apart starting half a height plus 3 down.
                if(this.editor.middleSlots == null) {
                    this.editor.middleSlots = new int[4];
                    this.editor.leftSlots = new int[4];
                    int effectSize = this.editor.hintEffect.height;
                    this.editor.tickCount = 3 + (effectSize >> 1);

                    int index;
                    for(index = 0; index < 4; ++index) {
                        this.editor.middleSlots[index] = 16 + index * 35;
                    }

                    for(index = 0; index < 4; ++index) {
                        this.editor.leftSlots[index] = this.editor.tickCount + index * effectSize;
                    }
                }

                this.editor.game.updateLoading();
                this.editor.row = this.editor.slot / 3;
                this.editor.column = this.editor.slot % 3;
                this.editor.progressBar = new Point(0, 220);
                this.editor.game.updateLoading();
                this.editor.cursor = new Point(0, -86);
                this.editor.game.updateLoading();
                this.editor.cursorTarget = new Point(149, 0);
                this.editor.game.updateLoading();
                this.editor.textPos = new Point(14, 93 + this.editor.game.textFont.lineHeight);
                this.editor.textTarget = new Point((this.editor.cursorTarget.x >> 8) + 24 + 3, (this.editor.cursorTarget.y >> 8) + 20 + 1);
                this.updateLoading();
                return;
            case 4:
                finishLoading();
                break;
        }
    }
    
    /**
     * Pauses only from states outside 0 to 4 and 10 to 13, and only when no state change is
     * waiting. The state goes to loadMode, queued sounds are cleared, playing clips (state 2) are
     * suspended, and pause screen 5 opens.
     */
    final void pauseGame() {
        if(this.state != 4 && this.state != 1 && this.state != 0 && this.state != 2 && this.state != 3 && this.state != 10 && this.state != 13 && this.state != 12 && this.state != 11) {
            if(this.state == this.lastState) {
                this.loadMode = this.lastState;
                SoundQueue queue;
                if((queue = this.soundQueue).sounds != null) {
                    queue.clearQueue();

                    for(int index = 0; index < queue.sounds.length; ++index) {
                        if(queue.sounds[index] != null &&  queue.sounds[index].state == 2) {
                            queue.soundPlayer.suspendClip(queue.sounds[index]);
                        }
                    }

                    queue.currentSound = -1;
                    queue.soundPlayer.active = false;
                }

                if(this.state == 13) {
                    return;
                }

                this.isDead = true;
                this.gameState.gotoScreen(5);
            }
        }
    }
    
    /**
     * Returns to the paused state, mapping 4 to 5. Suspended clips (state 1) resume at full volume
     * when sound is on, the game is not marked dead and the mode is not 3.
     */
    final void resumeGame() {
        if(this.loadMode == 4) {
            this.state = 5;
        } else {
            this.state = this.loadMode;
        }

        this.isDead = false;
        SoundQueue queue;
        if (this.subState != 3 && (queue = this.soundQueue).sounds != null && !queue.game.isDead && queue.game.settings.soundOn ) {
            for(int index = 0; index < queue.sounds.length; ++index) {
                 if(queue.sounds[index] != null) {
                    queue.soundPlayer.setVolume(queue.sounds[index].player, 100);
                    if(queue.sounds[index].state == 1) {
                        queue.soundPlayer.resumeClip(queue.sounds[index]);
                        queue.currentSound = index;
                    }
                }
            }

        }
    }
    
    /**
     * Renders a build code into a 38 by 24 thumbnail. A temporary type-36 actor is decoded and
     * drawn with offset -19, -12, then released with event 3 so its part sprites are freed again.
     */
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
    
   final void countDown() {
        this.soundQueue.stopAll();
        this.spore.stopGame();
    }

    /**
     * Handles releasedKey once per frame. A game key no longer down releases its direction bit and
     * its keypad twin: up with 2, down with 8, left with 4, right with 6 and fire with 5. The
     * state then decides what the key does, and releasedKey is cleared at the end.
     */
    private void handleInput()
    {
        // After a win, only the 0x40000 key is acted on.
        if (isWon && (super.releasedKey & 0x40000) == 0)
        {
            super.heldKeys = 0;
            super.releasedKey = 0;
            return;
        }
        BaseCanvas canvas = this;
        int keyStates = getKeyStates();
        if ((keyStates & 2) == 0)
        {
            canvas.releaseKey(2);
            canvas.releaseKey(512);
        }
        if ((keyStates & 0x40) == 0)
        {
            canvas.releaseKey(4);
            canvas.releaseKey(32768);
        }
        if ((keyStates & 4) == 0)
        {
            canvas.releaseKey(8);
            canvas.releaseKey(2048);
        }
        if ((keyStates & 0x20) == 0)
        {
            canvas.releaseKey(16);
            canvas.releaseKey(8192);
        }
        if ((keyStates & 0x100) == 0)
        {
            canvas.releaseKey(32);
            canvas.releaseKey(4096);
        }
        switch (state)
        {
            case 3:
                if ((super.releasedKey & 0x20) != 0)
                {
                    gameState.initMainMenu();
                    gameState.gotoScreen(0);
                }
                break;

            case 4:
                if (super.releasedKey != 0)
                {
                    currentScreen.handleAction(super.releasedKey, gameState.currentScreen.menuType);
                }
                // Menu 19 counts the key sequence. Elsewhere, with the sequence done, # arms the
                // next key, and then * (or 0 outside chat mode) stores a new random build of type
                // 0 or 36, up to 15 unique codes.
                boolean cheatMenu = gameState.currentScreen.menuType == 19;
                if (cheatMenu)
                {
                    // typing the key sequence on this menu unlocks the cheat keys
                    if (cheatStep < 6 && (super.releasedKey & keyMasks[cheatStep]) != 0)
                    {
                        cheatStep++;
                    }
                    break;
                }
                if (cheatStep == 6)
                {
                    if (cheatArmed && (super.releasedKey != 0) && (subState == 4))
                    {
                        int spawnType = 50;
                        int storedCount = bulletList.size();
                        if ((super.releasedKey & 0x80000) != 0)
                        {
                            spawnType = 0;
                        }
                        else if ((super.releasedKey & 0x80) != 0 && !chatMode)
                        {
                            spawnType = 36;
                        }
                        if (spawnType != 50 && storedCount < 15)
                        {
                            String name;
                            do
                            {
                                name = randomSporeCode();
                            } while (bulletList.contains(name));
                            bulletList.addElement(name);
                            enemyList.addElement(new Integer(spawnType));
                            settings.save();
                        }
                        cheatArmed = false;
                        break;
                    }
                    if ((super.releasedKey & 0x100000) != 0 && subState == 4)
                    {
                        cheatArmed = true;
                    }
                }
                break;

            case 5:
                // In play, the current screen handles keys. With the sequence done, # arms and the
                // 0x40000 key then ends the round; back (0x40) or the 0x40000 key pauses.
                currentScreen.handleKey(super.releasedKey, super.heldKeys);
                if (cheatStep == 6)
                {
                    if (cheatArmed && (subState == 0) && (super.releasedKey != 0))
                    {
                        if ((super.releasedKey & 0x40000) != 0)
                        {
                            alert = true;
                            state = 10;
                        }
                        cheatArmed = false;
                    }
                    else if ((super.releasedKey & 0x100000) != 0)
                    {
                        cheatArmed = true;
                    }
                }
                if ((super.releasedKey & 0x40) != 0 || (super.releasedKey & 0x40000) != 0)
                {
                    pauseGame();
                }
                break;

            case 6:
                currentScreen.handleKey(super.releasedKey, super.heldKeys);
                break;

            case 7:
                // 0x1020 is fire or keypad 5: the shade starts a fade from 65536 to 0, and play
                // begins through state 8 when hints are on and the screen is not active, otherwise
                // through state 9.
                if ((super.releasedKey & 0x1020) != 0)
                {
                    Point shade = this.shadeMotion;
                    shade.x = 256 << 8;
                    this.shadeMotion.animateTo(0, 0, 0L, clockNow);
                    cursor = -1;
                    if (!settings.hintsOff && !currentScreen.isActive())
                    {
                        state = 8;
                        break;
                    }
                    state = 9;
                    break;
                }
                if ((super.releasedKey & 0x40) != 0 || (super.releasedKey & 0x40000) != 0)
                {
                    pauseGame();
                    break;
                }
                // With the sequence done, right (0x10) ends the round.
                if (cheatStep == 6 && (super.releasedKey & 0x10) != 0)
                {
                    alert = true;
                    state = 10;
                }
                break;

            case 8:
                // The 0x20000 key, fire or keypad 5 opens menu (5, 4) and starts play if the
                // screen reports active. Back steps through countDown while cursor is above 0,
                // opening menu (5, 2) when it reaches 0; at 0 it starts play, as back also does in
                // subState 1.
                if ((super.releasedKey & 0x20000) != 0 || (super.releasedKey & 0x1020) != 0)
                {
                    gameState.currentScreen = new MenuScreen(this, (short)5, (short)4);
                    if (currentScreen.isActive())
                    {
                        activeSprite = player;
                        state = 9;
                    }
                    break;
                }
                if (((super.releasedKey & 0x40000) != 0 || (super.releasedKey & 0x40) != 0) && subState != 1)
                {
                    if (cursor > 0)
                    {
                        currentScreen.countDown();
                        if (cursor == 0)
                        {
                            gameState.currentScreen = new MenuScreen(this, (short)5, (short)2);
                        }
                    } else
                    {
                        activeSprite = player;
                        state = 9;
                    }
                } else
                if (subState == 1 && (super.releasedKey & 0x40) != 0)
                {
                    activeSprite = player;
                    state = 9;
                }
                break;

            case 10:
                // Outside subState 2, back zeroes nextBurstTime and stops sound 24.
                if ((super.releasedKey & 0x40) != 0 && subState != 2)
                {
                    nextBurstTime = 0L;
                    soundQueue.queueStop(24);
                }
                break;

            case 12:
                if ((super.releasedKey & 0x1020) != 0)
                {
                    currentScreen.isActive();
                    clearFlags();
                } else
                if ((super.releasedKey & 0x40) != 0)
                {
                    currentScreen.countDown();
                    clearFlags();
                }
                // Up (0x202) and down (0x8004) scroll the page within 0..cursorMax-1.
                if (cursorMax > 1)
                {
                    if ((super.releasedKey & 0x202) != 0)
                    {
                        cursorPos--;
                        if (cursorPos < 0)
                        {
                            cursorPos = 0;
                        }
                        break;
                    } else
                    if ((super.releasedKey & 0x8004) != 0)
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
        super.releasedKey = 0;
    }


    /**
     * Maps held keys to a heading in 256ths of a turn: right 0, down 64, left 128 and up 192, with
     * diagonals 32, 96, 160 and 224 from two arrows or keypad 1, 3, 7 and 9. With no direction
     * held, the given heading is returned. Up beats down and left beats right.
     */
    final int directionFromKeys(int heading)
    {
        if ((super.heldKeys & 0x202) == 0 && (super.heldKeys & 0x100) == 0 && (super.heldKeys & 0x400) == 0)
        {
            if ((super.heldKeys & 0x8004) == 0 && (super.heldKeys & 0x4000) == 0 && (super.heldKeys & 0x10000) == 0)
            {
                if ((super.heldKeys & 0x808) != 0)
                {
                    return 128;
                }
                if ((super.heldKeys & 0x2010) != 0)
                {
                    return 0;
                }
                return heading;
            }
            if ((super.heldKeys & 0x808) == 0 && (super.heldKeys & 0x4000) == 0)
            {
                if ((super.heldKeys & 0x2010) == 0 && (super.heldKeys & 0x10000) == 0)
                {
                    return 64;
                }
                return 32;
            }
            return 96;
        }
        if ((super.heldKeys & 0x808) == 0 && (super.heldKeys & 0x100) == 0)
        {
            if ((super.heldKeys & 0x2010) == 0 && (super.heldKeys & 0x400) == 0)
            {
                return 192;
            }
            return 224;
        }
        return 160;
    }


    /**
     * Restarts the splash timer (4.1 s) and the soft-key blink timer (0.8 s) from now.
     */
    final void resetTimers()
    {
        long now = System.currentTimeMillis();
        splashUntil = now + 4100L;
        bannerUntil = now + 800L;
    }


    /**
     * Loads one resource group on demand and skips groups already loaded; clearResources drops
     * them. In level group 2, the spore frames use RGB table 18 and the tinted images are built by
     * loadTintedImage with table 20.
     */
    final void loadSprites(int group)
    {
        switch (group)
        {
            case 2:
                if (sporeFrames[0] == null)
                {
                    if (levelGroup == 2)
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
                    if (levelGroup == 2)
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
                    if (levelGroup == 2)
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
                if (beam == null)
                {
                    beam = new Effect(156, 56);
                    beam.mode = 3;
                    beam.duration = 250;
                    haloEffect = new Effect(157, 57);
                    haloEffect.mode = 3;
                    haloEffect.duration = 250;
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

            // Group 27 also loads group 28's image.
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
                if (levelGroup == 2)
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
                if (levelGroup == 2)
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
                if (levelGroup == 2)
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

    /**
     * Drops level-dependent frames and images, ticking the loading bar five times; the sprite
     * sheets survive in subState 1.
     */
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
        beam = null;
        haloEffect = null;
        banner = null;
        updateLoading();
        if (subState != 1)
        {
            for (int j = 0; j < 7; j++)
            {
                sheets[j] = null;
            }
        }
        updateLoading();
    }

    /**
     * Sets marked on at most limit live kind-1 sprites without flag 0x1000, in list order.
     */
    final void addSpawnCount(int limit)
    {
        int size = sprites.size();
        int count = 0;
        for (int index = 0; index < size && count < limit; index++)
        {
            Actor2 sprite = (Actor2)sprites.elementAt(index);
            if (sprite.kind == 1 && !sprite.removed && !sprite.marked && (sprite.flags & 0x1000) == 0)
            {
                sprite.marked = true;
                count++;
            }
        }
    }

    /**
     * Builds a random creature code with a temporary editor: five rounds of stages 1 and 2, then
     * stages 4, 3 and 5. The editor field is overwritten and left null.
     */
    final String randomSporeCode()
    {
        editor = new PuzzleScreen(this);
        Actor2 sprite = new Actor2(this, 0, 0, 0);
        for (int i = 0; i < 5; i++)
        {
            editor.setCreature(sprite);
            editor.randomizeStage(1);
            editor.randomizeStage(2);
        }

        editor.randomizeStage(4);
        editor.randomizeStage(3);
        editor.randomizeStage(5);
        editor = null;
        return encodeCode(sprite);
    }

    /**
     * With no sprites, a type-50 actor at the screen centre becomes the camera focus; otherwise a
     * random sprite does.
     */
    final void selectDefaultSpore()
    {
        if (sprites.isEmpty())
        {
            int x = camera.x >> 8;
            int y = camera.y >> 8;
            activeSprite = new Actor2(this, 50, x + 88, y + 110);
        } else
        {
            activeSprite = (Actor2)sprites.elementAt(randomInt(sprites.size()));
        }
    }

    /**
     * Follows the first sprite of the given type, unless the followed one already has that type.
     */
    final void selectSporeById(int typeId)
    {
        if (activeSprite.type != typeId)
        {
            for (int i = 0; i < sprites.size(); i++)
            {
                Actor2 sprite = (Actor2)sprites.elementAt(i);
                if (sprite.type == typeId)
                {
                    activeSprite = sprite;
                    return;
                }
            }
        }
    }

    /**
     * Zeroes every round timer and counter and the flash, and restarts the part animations. For
     * the player it also clears the twelve timers, the power-up counts and flag bit 0x10000.
     */
    final void resetGameState()
    {
        chargeUntil = 0L;
        slowMotionUntil = 0L;
        hintUntil = 0L;
        flashTime = 0L;
        shrinkUntil = 0L;
        bonusTime = 0L;
        bonusUntil = 0L;
        clock = 0L;
        comboUntil = 0L;
        bonusDeadline = 0L;
        killCount = 0;
        energy = 0;
        comboCount = 0;
        flashLevel = 0;
        active = true;
        menuOpen = false;
        for (int i = 0; i < 10; i++)
        {
            if (slot1Sprites[i] != null)
            {
                slot1Sprites[i].nextStepTime = 0L;
            }
            if (bugSprites[i] != null)
            {
                bugSprites[i].nextStepTime = 0L;
            }
            if (bossSprites[i] != null)
            {
                bossSprites[i].nextStepTime = 0L;
            }
            if (rockSprites[i] != null)
            {
                rockSprites[i].nextStepTime = 0L;
            }
            if (auraSlots[i] != null)
            {
                auraSlots[i].nextStepTime = 0L;
            }
            if (auraShadows[i] != null)
            {
                auraShadows[i].nextStepTime = 0L;
            }
            if (fireSprites[i] != null)
            {
                fireSprites[i].nextStepTime = 0L;
            }
            if (slot1024Sprites[i] != null)
            {
                slot1024Sprites[i].nextStepTime = 0L;
            }
            if (bulletSprites[i] != null)
            {
                bulletSprites[i].nextStepTime = 0L;
            }
        }

        if (bossSprite != null)
        {
            bossSprite.nextStepTime = 0L;
        }
        if (bonusSprite != null)
        {
            bonusSprite.nextStepTime = 0L;
        }
        if (player != null)
        {
            for (int j = 0; j < 12; j++)
            {
                player.timers[j] = 0L;
            }

            for (int k = 0; k < powerupCounts.length; k++)
            {
                powerupCounts[k] = 0;
            }

            player.flags &= 0xfffeffff;
            player.blinkState = 3;
            player.canGrab = false;
            player.grabbing = false;
            player.hitTime = 0L;
            player.boostTime = 0L;
            player.shieldTime = 0L;
        }
        if (animatedSprites != null)
        {
            for (int l = 0; l < animatedSprites.length; l++)
            {
                if (animatedSprites[l] != null)
                {
                    animatedSprites[l].nextStepTime = 0L;
                }
            }

        }
    }

    /**
     * Builds a fresh player and drops all its part slots. Mode 2 also empties the stored code
     * lists and resets settings; the campaign code returns to the default build.
     */
    final void reset(int mode) {
        this.player = new Actor2(this, 0, 0, 0);
        this.handleEvent(this.player, 0, 0);
        if(mode == 2) {
            this.bulletList.removeAllElements();
            this.enemyList.removeAllElements();
            this.settings.reset();
        }
        this.settings.campaignCode = this.defaultCode;
        this.images = null;
    }

    /**
     * Opens /0.bin anew on each call and skips index tables, so index 0 is the first table;
     * reading table 3 skips three times the length bytes of tables 0 to 2. Returns null on a read
     * error.
     */
    final int[] loadRgbTable(int index) {
        try {
            InputStream input = ((Object)(this.spore)).getClass().getResourceAsStream("/0.bin");
            DataInputStream stream = new DataInputStream(input);
            // each table is a length byte followed by that many RGB triples
            for(int i = 0; i < index; i++) {
                stream.skipBytes(stream.readUnsignedByte() * 3);
            }
            int size = stream.readUnsignedByte();
            int[] table = new int[size];
            for(int i = 0; i < size; i++) {
                table[i] = (stream.readUnsignedByte() << 16) | (stream.readUnsignedByte() << 8) | stream.readUnsignedByte();
            }
            stream.close();
            return table;
        } catch(IOException e) {
            return null;
        }
    }

    /**
     * Ignores presses within 60 ms of the previous one. Keypad 1 to 9 set bits 0x100 to 0x10000, 0
     * sets 0x80, * sets 0x80000 and # 0x100000; codes 7 and -7 set 0x40000, and 6 and -6 set
     * 0x20000. Other keys map through game actions (up 2, left 8, right 0x10, down 4, fire 0x20),
     * and 8 or -8 also sets 0x40.
     */
    protected final synchronized void keyPressed(int keyCode) {
        long now;
        if((now = System.currentTimeMillis()) < this.lastKeyTime + 60L) {
            return;
        }
        this.lastKeyTime = now;
        switch(keyCode) {
        case 49:
            super.heldKeys |= 0x100;
            break;
        case 50:
            super.heldKeys |= 0x200;
            break;
        case 51:
            super.heldKeys |= 0x400;
            break;
        case 52:
            super.heldKeys |= 0x800;
            break;
        case 53:
            super.heldKeys |= 0x1000;
            break;
        case 54:
            super.heldKeys |= 0x2000;
            break;
        case 55:
            super.heldKeys |= 0x4000;
            break;
        case 56:
            super.heldKeys |= 0x8000;
            break;
        case 57:
            super.heldKeys |= 0x10000;
            break;
        case 48:
            super.heldKeys |= 0x80;
            break;
        case 42:
            super.heldKeys |= 0x80000;
            break;
        case 35:
            super.heldKeys |= 0x100000;
            break;
        case -7:
        case 7:
            super.heldKeys |= 0x40000;
            break;
        case -6:
        case 6:
            super.heldKeys |= 0x20000;
            break;
        default:
            if(keyCode == -8 || keyCode == 8)
                super.heldKeys |= 0x40;
            switch(this.getGameAction(keyCode)) {
            default:
                break;
            case 1:
                super.heldKeys |= 2;
                break;
            case 2:
                super.heldKeys |= 8;
                break;
            case 5:
                super.heldKeys |= 0x10;
                break;
            case 6:
                super.heldKeys |= 4;
                break;
            case 8:
                super.heldKeys |= 0x20;
                break;
            }
            break;
        }
        this.lastInputTime = System.currentTimeMillis();
        // inputPolled false marks a press the main loop has not yet seen.
        this.inputPolled = false;
    }

    /**
     * Uses the same mapping as keyPressed, but as a release mask; for 8 or -8 a matching game
     * action replaces 0x40. hasFocus is cleared, so run's 800 ms idle drop applies again.
     */
    protected final synchronized void keyReleased(int keyCode) {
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
            switch(this.getGameAction(keyCode)) {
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
        this.releaseKey(mask);
        this.hasFocus = false;
        this.lastInputTime = System.currentTimeMillis();
    }

    /**
     * Repeats mark the key as still held, so run does not drop it after 800 ms without events.
     */
    protected final void keyRepeated(int keyCode) {
        this.hasFocus = true;
        this.lastInputTime = System.currentTimeMillis();
    }

    /**
     * On hide: pause, silence all sound and record the time. exitRequested makes run's loop return
     * and clear the thread.
     */
    protected final void hideNotify() {
        this.pauseGame();
        this.soundQueue.clearQueue();
        this.soundQueue.stopAll();
        this.pauseStartTime = System.currentTimeMillis();
        this.exitRequested = true;
        this.sleepPending = false;
    }

    /**
     * On show, after a 500 ms wait: music restarts (sound 27 on splash and main menus, 26 in state
     * 12 and some menus), the hidden time is added to the deadlines in states 10 and 11, keys are
     * cleared, and a new game thread starts if the old one has stopped.
     */
    protected final void showNotify() {
        try {
            Thread.sleep(500L);
        } catch(Exception unused) { }
        if((this.state == 2 || this.state == 3 || this.state == 4 && this.subState == 4) && !this.soundQueue.playerError) {
            this.soundQueue.queueSound(27, true);
        } else if(this.state == 12 ||
                this.state == 4 && (this.gameState.currentScreen.menuType == 23 || this.gameState.currentScreen.menuType == 12 && this.gameState.currentScreen.rightSoftKey == 6 || this.gameState.currentScreen.menuType == 24)) {
            this.soundQueue.queueSound(26, true);
        }
        // timers must not run while the screen was hidden
        if(this.state == 10 || this.state == 11) {
            this.bonusDeadline += System.currentTimeMillis() - this.pauseStartTime;
            this.nextBurstTime += System.currentTimeMillis() - this.pauseStartTime;
        }
        super.heldKeys = 0;
        super.releasedKey = 0;
        this.sleepPending = true;
        if(this.exitRequested) {
            this.exitRequested = false;
            if(this.spore.gameThread == null) {
                this.spore.gameThread = new Thread(this);
                this.spore.gameThread.start();
            }
        }
        this.soundQueue.startWorker();
    }

    /**
     * Reads count bits, most significant first, from one bit per byte and advances bitPos;
     * writeBits stores bits in the same order.
     */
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
        Vector segmentList = actor.segments;
        int flags = actor.flags;
        int colorIndex = actor.colorIndex;
        int variant = actor.variant;
        int pattern = actor.pattern;
        char[] chars = new char[60];
        // Each part group's level is its highest flag set: bits 1, 2 and 4 give 1 to 3, and
        // likewise 8, 16 and 32; 64, 128 and 256; and 512, 1024 and 2048.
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
        // Fall-through lists a group's flags from the highest down, so level 3 of the first group
        // adds 4, 2 and 1; the order of ids is the order of the mask groups.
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
        Actor mid = (Actor)segmentList.elementAt(1);
        Actor first = (Actor)segmentList.elementAt(0);
        Actor last = (Actor)segmentList.elementAt(2);
        long[] masks = {0, 0, 0, 0, 0};
        // masks[i] records extra segments with flag ids[i]: bit offsetAngle / 16 inside the 16-bit
        // lane of the base segment they hang from. A segment at angle 64 on base 1 sets bit 4 + 16
        // = 20.
        for(int i = 0; i < ids.size(); i++) {
            int id = ((Integer)ids.elementAt(i)).intValue();
            for(int j = 3; j < segmentList.size(); j++) {
                Actor seg;
                if((seg = (Actor)segmentList.elementAt(j)).flags == id) {
                    int row = seg.offsetAngle >> 4;
                    int col;
                    for(col = 0; col < 3; col++)
                        if(seg.parent == (Actor)segmentList.elementAt(col))
                            break;
                    masks[i] |= (long)(1 << row) << (col << 4);
                }
            }
            if(this.state == 0)
                updateLoading();
        }
        // Bit layout: four 2-bit levels; colour, variant and pattern of 4 bits each; three 5-bit
        // sizes (percent / 5); five groups of three 16-bit lanes; two 7-bit reaches; a zero bit;
        // and a 10-bit checksum. That is 289 data bits plus 11, which fill 300 bits, or 60 digits
        // of 5 bits.
        this.bitPos = 0;
        byte[] bits = new byte[300];
        this.writeBits(bits, levelA, 2);
        this.writeBits(bits, levelB, 2);
        this.writeBits(bits, levelC, 2);
        this.writeBits(bits, levelD, 2);
        this.writeBits(bits, colorIndex, 4);
        this.writeBits(bits, variant, 4);
        this.writeBits(bits, pattern, 4);
        this.writeBits(bits, first.sizePercent / 5, 5);
        this.writeBits(bits, mid.sizePercent / 5, 5);
        this.writeBits(bits, last.sizePercent / 5, 5);
        for(int group = 0; group < 5; group++) {
            this.writeBits(bits, (int)(0xffffL & masks[group]), 16);
            this.writeBits(bits, (int)(0xffffL & (masks[group] >> 16)), 16);
            this.writeBits(bits, (int)(0xffffL & (masks[group] >> 32)), 16);
        }
        this.writeBits(bits, mid.offsetReach & 0xffff, 7);
        this.writeBits(bits, last.offsetReach & 0xffff, 7);
        // The checksum is taken before the last 11 bits are written, while they are still 0. By
        // checksumTerm it equals 1 plus the set bits from position 1 onward, at most 289, which
        // fits in 10 bits.
        int checksum = 0;
        for(int i = 0; i < bits.length; i++)
            checksum += checksumTerm(bits[i], i);
        this.writeBits(bits, 0, 1);
        this.writeBits(bits, checksum, 10);
        int pos = 0;
        // Each group of 5 bits, most significant first, becomes a digit 0 to 9 or a letter A to V.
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
        // A code of the wrong length is replaced by the default build.
        if(code.length() != 60)
            code = this.defaultCode;
        int bitCount = 0;
        int checksum = 0;
        byte[] bits = new byte[300];
        for(int i = 0; i < 60; i++) {
            // Character.digit with radix 32 reads 0-9 and A-V in either case. The checksum is
            // summed over the first 290 bits, the same positions encodeCode counted.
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
        int levelA = this.readBits(bits, 2);
        int levelB = this.readBits(bits, 2);
        int levelC = this.readBits(bits, 2);
        int levelD = this.readBits(bits, 2);
        int color = this.readBits(bits, 4);
        int variantNumber = this.readBits(bits, 4);
        int patternNumber = this.readBits(bits, 4);
        for(int i = 0; i < 3; i++)
            lengths[i] = this.readBits(bits, 5);
        for(int i = 0; i < 5; i++) {
            masks[0][i] = this.readBits(bits, 16);
            masks[1][i] = this.readBits(bits, 16);
            masks[2][i] = this.readBits(bits, 16);
        }
        int midPosX = this.readBits(bits, 7);
        int lastPosX = this.readBits(bits, 7);
        int reserved = this.readBits(bits, 1);
        // Validation requires a matching checksum, at most 5 part levels in total (masks has five
        // groups), colour, variant and pattern below 10, reaches of 0 to 100 and a zero spare bit.
        // An invalid code leaves the actor unchanged and returns false.
        if(this.readBits(bits, 10) != checksum)
            valid = false;
        if(levelA + levelB + levelC + levelD > 5)
            valid = false;
        if(color >= 10 || variantNumber >= 10 || patternNumber >= 10)
            valid = false;
        if(midPosX < 0 || midPosX > 100 || lastPosX < 0 || lastPosX > 100)
            valid = false;
        if(reserved != 0)
            valid = false;
        if(valid) {
            Vector ids = new Vector();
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
            // Three base segments with flag 0x4000 come first, the second and third attached to
            // the first. parts maps them in the order 1, 0, 2 and takes the two decoded reaches.
            actor.flags = 0;
            actor.segments.removeAllElements();
            for(int i = 0; i < 3; i++) {
                Actor seg;
                (seg = new Actor()).flags = 0x4000;
                seg.offsetReach = Tickable.segmentOffsets[i][0];
                seg.offsetAngle = Tickable.segmentOffsets[i][1];
                seg.sizePercent = lengths[i] * 5;
                if(i > 0)
                    seg.parent = (Actor)actor.segments.firstElement();
                actor.segments.addElement(seg);
                updateLoading();
            }
            actor.parts[0] = (Actor)actor.segments.elementAt(1);
            actor.parts[1] = (Actor)actor.segments.elementAt(0);
            actor.parts[2] = (Actor)actor.segments.elementAt(2);
            actor.parts[0].offsetReach = midPosX;
            actor.parts[2].offsetReach = lastPosX;
            // Each set bit k of lane i in group j adds a segment with flag ids[j] at angle k * 16
            // on base i, and that flag joins the actor's flags.
            for(int i = 0; i < 3; i++) {
                for(int j = 0; j < ids.size(); j++) {
                    for(int k = 0; k < 16; k++) {
                        if((masks[i][j] >> k & 1) != 0) {
                            Actor seg;
                            (seg = new Actor()).flags = ((Integer)ids.elementAt(j)).intValue();
                            seg.offsetAngle = k << 4;
                            seg.parent = (Actor)actor.segments.elementAt(i);
                            actor.segments.addElement(seg);
                            actor.flags |= seg.flags;
                        }
                    }
                }
                updateLoading();
            }
            actor.colorIndex = color;
            actor.variant = variantNumber;
            actor.pattern = patternNumber;
            // Flag 0x40 raises maxSpeed to 332/256 of the base stat, about 1.3 times; kind 18 with
            // 0x80 turns twice as fast. Event 1 then acquires the part sprites.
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

    /**
     * True if the number in the cell at index of screen 8's first table row matches any entry of
     * listC; both sides are parsed as integers.
     */
    final boolean isUsedValue(int index) {
        int parsed = Integer.parseInt(this.gameState.screens[8].tableData[0][index]);
        for(int i = 0; i < this.listC.size(); i++) {
            if(Integer.parseInt((String)this.listC.elementAt(i)) == parsed)
                return true;
        }
        return false;
    }

    /**
     * Midpoint circle outline of radius r, plotting each symmetric octant point with a 1 by 1
     * rectangle.
     */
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

    /**
     * Filled circle from the same midpoint walk, drawing four horizontal spans per step.
     */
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

    /**
     * Accepts the five language codes and also menu; null is rejected.
     */
    private static boolean isLanguageCode(String lang) {
        if(lang == null)
            return false;
        return lang.equals("en") || lang.equals("fr") || lang.equals("it") || lang.equals("de") || lang.equals("es") || lang.equals("menu");
    }

    /**
     * Acts only on an empty list. It adds two type-1 actors 5 pixels either side of screen point
     * (88, 137), with colours 0 and 1, moving at four times their top speed, one heading 192 and
     * the other 64.
     */
    public final void addSprites() {
        if(this.sprites.isEmpty()) {
            this.selectDefaultSpore();
            this.bodies = new Actor2[2];
            for(int index = 0; index < 2; index++) {
                int ox = (this.cosOf(index << 7) * 5) >> 8;
                int oy = (this.sinOf(index << 7) * 5) >> 8;
                Actor2 actor = new Actor2(this, 1, ((this.camera.x >> 8) + 88) + ox, ((this.camera.y >> 8) + 137) + oy);
                actor.colorIndex = index;
                actor.speed = actor.maxSpeed << 2;
                actor.targetHeading = actor.heading = 0xff & ((index << 7) - 64);
                this.sprites.addElement(actor);
                this.bodies[index] = actor;
            }
        }
    }

    /**
     * Takes out exactly the two actors added by addSprites.
     */
    public final void removeSprites() {
        if(this.bodies != null) {
            for(int i = 0; i < 2; i++)
                this.sprites.removeElement(this.bodies[i]);
            this.bodies = null;
        }
    }

    /**
     * Resets text-page scrolling so the next page is measured again.
     */
    public final void clearFlags() {
        this.cursorMax = 1;
        this.cursorPos = 0;
        this.scrollMeasured = false;
    }

	/**
	 * Main loop of the game thread. It runs until loadingDone is cleared, or returns early once
	 * hideNotify sets exitRequested.
	 */
	public final void run() {
		this.repaint();
		this.serviceRepaints();
		this.setFullScreenMode(true);

		while (this.loadingDone) {
			if (this.exitRequested) {
				this.spore.gameThread = null;
				return;
			}
			// First pass after construction: the back buffer, the title, yellow and banner fonts
			// and the loading creature's eyes are made, then the 164-step boot load starts with 16
			// extra steps.
			if (this.state == 1 && this.titleFont == null) {
				this.backBuffer = Image.createImage(176, 220);
				this.graphics = this.backBuffer.getGraphics();
				this.titleFont = new BitmapFont(
						11,
						86,
						"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
						0, this.loadRgbTable(4));
				this.titleFont.lineWidth = 154;
				this.yellowFont = new BitmapFont(
						11,
						86,
						"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
						0, this.loadRgbTable(0));
				this.yellowFont.lineWidth = this.titleFont.lineWidth;
				this.bannerFont = new BitmapFont(
						72,
						88,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!\u00c0\u00c1\u00c2\u00c4\u00c6\u00c8\u00c9\u00ca\u00cb\u00cd\u00ce\u00cf\u00d3\u00d6\u00d4\u0152\u00d9\u00db\u00da\u00dc\u00c7\u00d1\u00df",
						0);
				this.bannerFont.lineWidth = this.titleFont.lineWidth;
				this.bannerFont.lineHeight += 3;
				this.eyeSprite = new Effect(115, 79);
				this.pupilSprite = new Effect(114, 76);
				this.extraLoadSteps = 16;
				this.startLoading(164);
			}
			if (this.state == 0) {
				// Loading runs one step per pass of the loop
				this.stepCount++;
				// loadTotal picks the script: 0 or 164 for boot, 17 for the help screen, 33 for
				// the editor (runPhase), 56 for a campaign level and 107 for an arcade level.
				switch (this.loadTotal) {
				case 0:
				case 164:
					switch (this.stepCount) {
					case 0:
						this.settings = new BoardRenderer(this);
						this.settings.init();
						this.settings.readSettings();
						System.out.println("Language = " + this.settings.language);
						// A saved language outside the known codes is forgotten.
						if (!isLanguageCode(this.settings.language)) {
							this.settings.language = null;
						}

						this.languageProp = this.spore
								.getAppProperty("language");
						// With no language property and no saved choice, Force-Locale decides. An
						// auto- prefix tries the device locale's first two letters and falls back
						// to the text after the prefix; an unknown code falls back to the device
						// locale, and menu leaves it null. With auto-fr, a device in de gives de
						// and one in ja gives fr.
						if (this.languageProp == null
								&& this.settings.language == null) {
							this.localeLanguage = this.spore
									.getAppProperty("Force-Locale");
							String forcedLocale = this.localeLanguage;
							if (this.localeLanguage != null
									&& this.localeLanguage.startsWith("auto-")) {
								this.localeLanguage = System
										.getProperty("microedition.locale");
								if (this.localeLanguage != null) {
									this.localeLanguage = this.localeLanguage.substring(0, 2);
								}

								if (!isLanguageCode(this.localeLanguage)) {
									this.localeLanguage = forcedLocale;
									this.localeLanguage = this.localeLanguage.substring(5);
								}
							}

							if (!isLanguageCode(this.localeLanguage)) {
								this.localeLanguage = null;
							}

							if (this.localeLanguage == null) {
								this.localeLanguage = System
										.getProperty("microedition.locale");
								if (this.localeLanguage != null) {
									this.localeLanguage = this.localeLanguage.substring(0, 2);
								}
							} else if (this.localeLanguage.equals("menu")) {
								this.localeLanguage = null;
							}

							if (!isLanguageCode(this.localeLanguage)) {
								this.localeLanguage = null;
							}

							if (this.localeLanguage != null) {
								this.localeLanguage = this.localeLanguage.substring(0, 2);
							}
						}

						this.stringIndex = 0;
						// Strings load from the saved language first, then the forced or device
						// locale, then the language property, and otherwise English. loadMode is 1
						// here, so only ten strings are read now and the rest on pass 5.
						if (isLanguageCode(this.settings.language)) {
							this.loadStrings(this.settings.language);
						} else if (isLanguageCode(this.localeLanguage)) {
							this.loadStrings(this.localeLanguage);
						} else if (isLanguageCode(this.languageProp)) {
							this.loadStrings(this.languageProp);
						} else {
							this.loadStrings("");
						}
						break;
					case 1:
						try {
							// Each of the 51 rows reads an int, two unsigned bytes and two
							// unsigned shorts; the bar ticks every second row.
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
							levelData.close();
						} catch (IOException ex) {
							;
						}
						break;
					case 2:
						this.settings.flagAuto = false;
						this.updateLoading();
						break;
					case 3:
						// Both bars start just off screen, above and below, ready to slide in.
						this.arrowImage = loadImage(25);
						this.bottomBarImage = loadImage(24);
						this.buttonHelp = new Effect(106, 85);
						this.updateLoading();
						this.topBarMotion = new Point(0, -this.arrowImage.getHeight());
						this.bottomBarMotion = new Point(0,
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
					// Pass 5 resumes the string read under the same reference it stopped with,
					// then builds the coloured fonts from RGB tables 0 to 3.
					case 5:
						this.updateLoading();
						System.out.println("loading tempLang " + this.loadedLocale);
						this.loadStrings(this.loadedLocale);
						this.updateLoading();
						int[] yellowPalette = this.loadRgbTable(0);
						int[] greenPalette = this.loadRgbTable(1);
						int[] redPalette = this.loadRgbTable(2);
						int[] bluePalette = this.loadRgbTable(3);
						this.updateLoading();
						this.greenFont = new BitmapFont(
								11,
								86,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
								0, greenPalette);
						this.greenFont.lineWidth = this.titleFont.lineWidth;
						this.updateLoading();
						this.redFont = new BitmapFont(
								11,
								86,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
								0, redPalette);
						this.redFont.lineWidth = this.titleFont.lineWidth;
						this.updateLoading();
						this.blueFont = new BitmapFont(
								11,
								86,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u2122\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc`{}^",
								0, bluePalette);
						this.blueFont.lineWidth = this.titleFont.lineWidth;
						this.updateLoading();
						this.textFont = new BitmapFont(
								19,
								87,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc\u00b9\u00b2`{}^",
								0);
						this.yellowTextFont = new BitmapFont(
								19,
								87,
								"!\"#%&'()+,-./0123456789:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\_abcdefghijklmnopqrstuvwxyz\u00a1\u00a9\u00b0\u00bf$*=[]\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d3\u00d4\u00d6\u00d9\u00da\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f3\u00f4\u00f6\u00f9\u00fa\u00fc\u00b9\u00b2`{}^",
								0, yellowPalette);
						this.updateLoading();
						this.textFont.lineWidth = this.titleFont.lineWidth;
						this.yellowTextFont.lineWidth = this.textFont.lineWidth;
						this.updateLoading();
						this.yellowBannerFont = new BitmapFont(
								72,
								88,
								"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!\u00c0\u00c1\u00c2\u00c4\u00c6\u00c8\u00c9\u00ca\u00cb\u00cd\u00ce\u00cf\u00d3\u00d6\u00d4\u0152\u00d9\u00db\u00da\u00dc\u00c7\u00d1\u00df",
								0, yellowPalette);
						this.yellowBannerFont.lineWidth = this.bannerFont.lineWidth;
						this.yellowBannerFont.lineHeight += 3;
						this.updateLoading();
						break;
					case 6:
						this.palettes = new int[10][];
						for (int index = 0; index < 10; ++index) {
							this.palettes[index] = this.loadRgbTable(5 + index);
						}
						this.player = new Actor2(this, 0, 0, 0);
						this.updateLoading();
						// The default build code comes from a fresh actor, and empty saved codes
						// take it.
						this.defaultCode = this.encodeCode(new Actor2(this, 0, 0, 0));
						if (this.settings.campaignCode == null || this.settings.campaignCode == "") {
							this.settings.campaignCode = this.defaultCode;
						}
						if (this.settings.arcadeCode == null || this.settings.arcadeCode == "") {
							this.settings.arcadeCode = this.defaultCode;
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
							this.spawnCounts = new byte[38][];

							// 38 rows of 19 signed bytes; the bar ticks every second row.
							for (int row = 0; row < 38; ++row) {
								this.spawnCounts[row] = new byte[19];

								for (int column = 0; column < 19; ++column) {
									this.spawnCounts[row][column] = byteData.readByte();
								}

								if ((row & 1) == 0) {
									this.updateLoading();
								}
							}
							byteData.close();
						} catch (IOException ex) {
							;
						}
						break;
					case 9:
						this.bossSprite2 = this.buttonDefault;
						this.updateLoading();
						this.frameC = new Frame(113, 80);
						this.bossSprite = new Effect(this.frameC);
						this.updateLoading();
						this.bannerEffect = new Effect(166, 68);
						this.bannerEffect.duration = 150;
						this.buttonCancel = new Effect(152, 55);
						this.iconImage = loadImage(12);
						this.shadeImage = loadImage(170);
						this.updateLoading();
						for (int index = 0; index < 7; ++index) {
							this.eyelidSprites[index] = new Effect(158 + index,
									58 + index);
						}

						this.updateLoading();
						break;
					case 10:
						this.bulletList = new Vector();
						this.enemyList = new Vector();
						this.updateLoading();
						BoardRenderer store;
						// If stored settings cannot be read, empty score and stats arrays are
						// created and everything is reset; settings are saved in either case.
						if (!(store = this.settings).load(false)) {
							store = this.settings;
							store.campaignStats = new int[6];
							store.arcadeStats = new int[7];
							store.arcadeScores = new int[10];
							store.campaignNames = new String[10];
							store.campaignScores = new int[10];
							store.arcadeNames = new String[10];
							store.clearStats(2);
							this.reset(2);
						}

						this.settings.save();
						this.updateLoading();
						break;
					case 11:
						String tafProperty;
						// The ENABLE_TAF, NetworkFees-Text and MG_Impl properties set the share,
						// fee and screen flags; MG_Impl static, wap and wapstatic turn on
						// fullscreen, vibrateOn, or both.
						if ((tafProperty = this.spore
								.getAppProperty("ENABLE_TAF")) != null) {
							this.tellFriendEnabled = tafProperty.equals("true");
						}

						String feesProperty;
						if ((feesProperty = this.spore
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

						// Each entry runs up to a comma or the end of the text, so TET,SIM gives
						// rows for TET and SIM, each with its MG_BUYURI_ and MG_CATURI_
						// properties.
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

						// Multi-tap table: each digit key lists the digit first and then its
						// letters; key 1 holds punctuation and index 10 a space.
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
						// Pass 12 loads the sounds; pass 13 ends the boot load.
						this.soundQueue.loadSounds();
						this.soundQueue.game = this;
						break;
					case 13:
						this.finishLoading();
						break;
					default:
						break;
					}
					break;
				// Help script: pass 0 makes the help screen, pass 1 moves any pending help and
				// credits text into it, pass 2 updates it, and pass 3 ends.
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
					this.runPhase();
					break;
				// Campaign level script: pass 0 frees resources, pass 1 makes the level screen,
				// pass 3 loads settings.levelIndex, pass 4 sets up the level, pass 5 places the
				// player at (88, 110) grown by the level number, and pass 6 ends.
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
						this.gameState.initPauseMenu();
						this.updateLoading();
						break;
					case 3:
						this.currentLevel = this.settings.levelIndex;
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
						this.player.size += this.currentLevel;
						this.player.updateLayout();
						this.updateLoading();
						this.animating = false;
						this.bestCombo = 0;
						this.camera.x = 0;
						this.camera.y = 0;
						this.displayedScore = this.settings.campaignStats[5];
						break;
					case 6:
						this.finishLoading();
						break;
					default:
						break;
					}
					break;
				// Arcade script: level 0 starts from the default build with editor stage 5
				// randomized and two extra linked parts of flag 512, saved as the arcade code;
				// later levels decode that code. Pass 3 sets health to 17 minus the lost health
				// and maxSpeed to 1.5 times the base, so 8 gives 12.
				case 107:
					switch (this.stepCount) {
					case 0:
						this.heldPowerup = -1;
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
						this.currentLevel = this.settings.level;
						this.levelGroup = this.currentLevel / 3 % 6;
						if (this.currentLevel == 0) {
							this.decodeCode(this.player, this.defaultCode);
							this.editor = new PuzzleScreen(this);
							this.editor.setCreature(this.player);
							this.editor.randomizeStage(5);
							this.editor = null;
							this.updateLoading();
							this.player.flags |= 512;
							this.player.addLinkedSegment(0, 512, 224, 0);
							this.player.addLinkedSegment(0, 512, 32, 0);
							this.player.sortSegments();
							this.updateLoading();
							this.settings.arcadeCode = this
									.encodeCode(this.player);
						} else {
							this.decodeCode(this.player,
									this.settings.arcadeCode);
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
						this.player.health = 17 - this.settings.healthLost;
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
				// Input is handled only when no state change is waiting.
				if (this.state == this.lastState) {
					this.handleInput();
				}
				continue;
			}
			if (this.chatMode && this.isWon) {
				this.currentScreen.refresh();
			}
			// A state change gets a pass of its own. The screen's leave and enter hooks run (not
			// for 13), loadMode is cleared unless the new state is 4, 0 or 13, and state 7 or most
			// other states get a fresh soft-key menu.
			if (this.lastState != this.state) {
				if (this.lastState != 13 && this.state != 13) {
					this.currentScreen.leaveState(this.lastState);
					this.currentScreen.changeState(this.state);
				}
				this.dirtyFlags = 0;
				if (this.state != 4 && this.state != 0 && this.state != 13) {
					this.loadMode = -1;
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
				// frameDelta is the time recorded on the previous pass minus clockNow; when a
				// frame runs, clockNow catches up to that time.
				this.frameDelta = this.lastFrameTime - clockNow;
				this.lastFrameTime = System.currentTimeMillis();
				// At most one frame every 66 ms
				if (this.frameDelta >= 66L) {
					clockNow += this.frameDelta;
					this.leftIndicator = this.gameState.currentScreen.leftSoftKey;
					this.rightIndicator = this.gameState.currentScreen.rightSoftKey;
					switch (this.state) {
					// State 1 goes to the menus: menu 19 when a language is already known,
					// otherwise language menu 17 without a right soft key.
					case 1:
						setState(4);
						if (this.languageProp != null
								|| this.localeLanguage != null
								|| (this.settings.language != null && this.settings.language
										.length() != 0)) {
							this.gameState.gotoScreen(19);
						} else {
							this.gameState.gotoScreen(17);
							this.gameState.currentScreen.rightSoftKey = 6;
						}
						break;
					// Splash: state 2 moves to 3 after 4.1 s, and state 3 waits for a key.
					case 2:
					case 3:
						if (this.animating) {
							this.frameTime += this.frameDelta;
							this.tick();
						}
						this.renderLayers(this.graphics, 54);
						if (clockNow > this.splashUntil && this.state != 3) {
							this.splashUntil = clockNow + 4100L;
							this.state++;
							this.splashFlag = false;
						}
						break;
					// Menus: mask 524438 after a win adds the win text, 1049728 shows the editor
					// backdrop, and 1174 or 1154 draw with or without the world. A list screen of
					// kind 8 builds one thumbnail per frame.
					case 4:
						if (this.animating) {
							this.frameTime += this.frameDelta;
							this.tick();
						}
						if (this.isWon) {
							this.tick();
							this.renderLayers(this.graphics, 524438);
						} else if (this.loadMode == 6 && this.subState == 3) {
							this.renderLayers(this.graphics, 1049728);
						} else if ((this.loadMode == -1 || this.loadMode == 5)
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
									.createThumbnail(this.entryNames[this.scrollY]);
							this.scrollY++;
						}
						break;
					// Play: mask 196766 draws the background, world, HUD, foreground, floating
					// text and bars, then the game advances.
					case 5:
						this.frameTime += this.frameDelta;
						this.renderLayers(this.graphics, 196766);
						this.tick();
						this.currentScreen.onShow();
						break;
					// State 6 moves only the player and eases the camera a sixth of the way toward
					// keeping the player 58 and 154 pixels from the view's top-left.
					case 6:
						this.renderLayers(this.graphics, 1441984);
						this.frameTime += this.frameDelta;
						this.player.update(0);
						if (this.player.position.x > this.camera.x - (58 << 8)) {
							this.camera.x += (this.player.position.x - (this.camera.x + (58 << 8))) / 6;
						}
						if (this.player.position.y > this.camera.y - (154 << 8)) {
							this.camera.y += (this.player.position.y - (this.camera.y + (154 << 8))) / 6;
						}
						break;
					case 7:
						this.soundQueue.stopAll();
						this.currentScreen.onHide();
						break;
					case 8:
						this.renderLayers(this.graphics, 4246);
						break;
					// Waiting state: play begins in state 5 once the player is inside the screen,
					// and every sprite's visibility is refreshed.
					case 9:
						this.renderLayers(this.graphics, 150);
						int screenX = (this.player.position.x - this.camera.x) >> 8;
						int screenY = (this.player.position.y - this.camera.y) >> 8;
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
					// State 10 steps the result slide, and steps anchorD in the last 1.4 s before
					// bonusDeadline.
					case 10:
						if (this.bonusDeadline > clockNow) {
							if (this.bonusDeadline - 1400L < clockNow) {
								this.anchorD.advance(clockNow);
							}
							this.slideAnim.step();
						}
						this.currentScreen.reset();
						break;
					// Level end: after the shade fades, a banner slides in from x -176 to 0 with a
					// 5.6 s deadline. It slides toward 352 once 2.8 s remain and, past 176,
					// returns to the menu in subState 0 or opens screen 25 otherwise.
					case 11:
						this.shadeMotion.advance(clockNow);
						if (this.shadeMotion.x != this.shadeMotion.targetX) {
							this.renderLayers(this.graphics, 196758);
							break;
						}
						if (this.shadeMotion.x != 0) {
							this.shadeMotion.x = this.shadeMotion.targetX = 0;
							this.slideAnim = new Point(-176, 110);
							this.slideAnim.slideTo(0, 110, 6);
							this.bonusDeadline = clockNow + 5600L;
						}
						if (this.slideAnim.x >= 176 << 8) {
							if (this.subState == 0) {
								setState(4);
							} else {
								this.sprites.removeAllElements();
								this.events.removeAllElements();
								this.selectDefaultSpore();
								this.gameState.gotoScreen(25);
								this.frameCount = 1;
								this.soundQueue.queueSound(25, false);
							}
						} else {
							if (this.bonusDeadline - 2800L < clockNow) {
								this.slideAnim.slideTo(352, 110, 8);
							}
							this.slideAnim.step();
						}
						this.renderLayers(this.graphics, 8192);
						break;
					case 12:
						this.shadeMotion.advance(clockNow);
						this.renderLayers(this.graphics, 32768);
						break;
					case 13:
						return;
					default:
						break;
					}
					// Paints once per frame unless paint is already running, then handles input if
					// the state is settled.
					++this.tickCount;
					if (!this.painting) {
						this.repaint();
						this.serviceRepaints();
					}
					if (this.state == this.lastState) {
						this.handleInput();
						this.inputPolled = true;
						synchronized (this) { // keyPressed and keyReleased change the same masks
							// Held bits listed in pendingReleases are cleared after this frame's
							// input, and lastPendingRelease becomes releasedKey for the next
							// frame.
							if ((this.heldKeys & this.pendingReleases) != 0) {
								this.heldKeys &= ~this.pendingReleases;
								if (this.lastPendingRelease != 0) {
									this.releasedKey = this.lastPendingRelease;
								}
								this.lastPendingRelease = 0;
								this.pendingReleases = 0;
							}
						}
						// Movement keys (mask 0x1ef1e: the arrows and keypad 1-4 and 6-9) are
						// dropped after 800 ms without key events unless repeats are arriving.
						if (this.lastInputTime + 800L < System
								.currentTimeMillis() && (this.heldKeys & 0x1ef1e) != 0
								&& !this.hasFocus) {
							this.heldKeys = 0;
						}
					}
					// After showNotify, a sound player error costs one 200 ms pause.
					if (this.sleepPending) {
						if (this.soundQueue.playerError) {
							try {
								Thread.sleep(200L);
							} catch (Exception ex) {
								;
							}
						}

						this.soundQueue.playerError = false;
						this.sleepPending = false;
					}
				}
			}
		}
		// Leaving the loop stops the game and ends the MIDlet.
		this.spore.stopGame();
		this.spore.notifyDestroyed();
	}
}
