import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen2 extends GameScreen implements Tickable, Runnable
{

	private static int cellMap[];

	Spore spore;

	Display display;

	private Image offscreenImage;

	Graphics offscreenGraphics;

	private boolean paused2;

	BoardRenderer settings;

	String languageProp;

	private String levelName;

	boolean loaded = false;

	private InputStream resourceStream;

	private DataInputStream resourceReader;

	private int lastKey2;

	GameData gameData;

	String strings[] = new String[290];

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

	BitmapFont buttonH;

	SceneManager gameState;

	boolean loadingDone;

	boolean animating;

	boolean alert;

	boolean flagged;

	boolean vibrateOn;

	boolean fullscreen;

	long elapsedTime;

	int score;

	private boolean hasFocus;

	boolean menuOpen;

	boolean active;

	boolean active2;

	CommandHandler currentScreen;

	SoundQueue controller;

	private int lastState;

	int state;

	int loadMode;

	int frameCount;

	int frame;

	int animFrame;

	int subState;

	int level;

	int frame2;

	int menuIndex;

	int killCount;

	int energy;

	int comboCount;

	int bestCombo;

	int targetX;

	int cursor;

	int flags;

	int offsetY;

	int width;

	int cameraRow;

	private int loadTotal;

	int scrollY;

	private int dirtyFlags;

	Frame leftSprites[] = new Frame[3];

	Frame arrowIcons[] = new Frame[3];

	Frame iconsLeft[] = new Frame[3];

	Frame downSprites[] = new Frame[3];

	Frame startButtonFrames[] = new Frame[3];

	Frame hintIcons[] = new Frame[3];

	Frame exitFrames[] = new Frame[3];

	Frame ammoIcons[] = new Frame[3];

	Image logoImage;

	Image bgImage;

	private Image images2[] = new Image[197];

	Image iconImage;

	Image heartImage;

	Image coinImage;

	Image bannerImage;

	Image bgImage2;

	private Image cachedImage;

	Image arrowImage;

	Image bottomBarImage;

	Image digitImages[] = new Image[3];

	Image letterImages[] = new Image[3];

	Image buttonImage;

	Image hudImage;

	Image hudBar;

	Image hudFrame;

	Image cursorImage;

	boolean isBoss;

	boolean exitRequested;

	private boolean sleepPending;

	boolean isDead;

	boolean isWon;

	int combo;

	boolean chatMode;

	boolean hasShield;

	boolean hasHint;

	String helpText[][];

	String creditsText[][];

	private Frame bubbleSprite;

	Frame cursorSprite;

	Frame frameB;

	Frame frameC;

	Frame frameD;

	Frame frameE;

	Frame frameF;

	Frame frameG;

	Image images[];

	String labels[];

	SpriteSheet menuItems[] = new SpriteSheet[7];

	Effect slot1Sprites[] = new Effect[10];

	Effect bugSprites[] = new Effect[10];

	Effect bossSprites[] = new Effect[10];

	Effect slot8Sprites[] = new Effect[10];

	Effect slot8bSprites[] = new Effect[10];

	Effect slot16Sprites[] = new Effect[10];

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

	Effect bossSprite;

	Effect enemySprite;

	Effect bulletSprite;

	Effect buttonBack;

	private Effect startButton;

	private Effect optionButton;

	private Effect exitButton;

	Effect banner;

	Effect buttonCancel;

	Effect bonusSprite;

	Effect buttonPlay;

	Effect buttonHelp;

	private Effect buttonDefault;

	Effect buttonExtra;

	private Effect buttonMenu;

	Effect bossSprite2;

	Effect dropSprites[] = new Effect[3];

	Effect beam;

	Effect beamTail;

	private short savedTransitionX;

	private short savedTransitionY;

	static long clockNow;
	private long lastTimeA;
	private long bannerUntil;
	long lastFrameTime;
	private long frameDelta;
	long frameTime;
	long comboUntil;
	long elapsedC;
	long elapsedD;
	long bonusUntil;
	long elapsedF;
	long bonusTime;
	long clock;
	long elapsedI;
	long bonusDeadline;
	private long pauseStartTime;
	private long tickB;
	long elapsedB;
	private long lastInputTime;
	private long lastKeyTime;

	int sceneCode;
	char charGrid[][];
	int xs[];
	int ys[];
	int ids[];
	int heights[];
	Point camera;

	Point player;
	Actor2 bodyB;
	Actor2 anchor;

	Actor2 activeSprite;

	Actor2 bodyD;

	private Actor2 bodies[];

	Vector bulletList;

	Vector enemyList;

	Vector listC;

	private int minLoad;
	private int maxLoad;
	private int delay;
	private int loadShown;
	private int loadLimit;
	private int loadBase;

	private String loadedLocale;

	private boolean flagA;

	int countB;

	private Point anchorA;

	private Point anchorB;

	Point anchorC;

	Point anchorD;

	boolean flagC;

	private boolean flagD;

	String gridText[][];

	int countC;

	private int gridA[][];

	private int gridB[][];

	short shortArr[];

	private Effect animatedSprites[];

	int indexD;

	int indexE;

	private int bgImageIndex = -1;

	private int fgImageIndex = -1;

	private boolean flagE;

	private int pixelStep;

	String defaultCode;

	private int bitPos;

	String nameD;
	int levelTable[][];

	byte byteTable[][];

	int slotData[][];

	long deadline;

	Effect buttons[] = new Effect[7];

	int intArr[] = new int[3];

	boolean flagF;

	private int indexT;

	boolean flagG;

	private int cursorPos;

	private int cursorMax;

	private boolean dirtyFlag;


	static int biasAngle(int i)
	{
		if((i >> 8) >= 0)
			i += 128;
		else
			i -= 128;
		return i;
	}


	static int fixedSqrt(int i)
	{
		long l = (long)i << 8;
		long estimate = l + 256L >> 1;
		for(int step = 0; step < 8; step++)
		{
			long previous = estimate;
			estimate = estimate + (l << 8) / previous >> 1;
		}
		return (int)estimate;
	}


	private static int nearestAngleIndex(int i)
	{
		int best = 0;
		int bestDiff = 0x7fffffff;
		i = Math.abs(i);
		for(int index = 0; index < 64; index++)
		{
			int diff = Math.abs(i - Tickable.tangents[index]);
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


	static int sinFixed(int i)
	{
		return Tickable.sines[0xff & i];
	}


	static int cosFixed(int i)
	{
		return Tickable.sines[0xff & 64 - i];
	}


	static String formatText(String text, String value)
	{
		int i;
		if((i = text.indexOf('%')) >= 0)
			text = text.substring(0, i) + value + text.substring(i + 1);
		return text;
	}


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


	private static int magnitude(int x, int y)
	{
		return fixedSqrt((x >> 8) * (x >> 8) + (y >> 8) * (y >> 8));
	}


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
		if(first.collided && second.collided)
			return;
		first.collided = true;
		second.collided = true;
		int vx1 = first.velocity.x;
		int vy1 = first.velocity.y;
		int vx2 = second.velocity.x;
		int vy2 = second.velocity.y;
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
		int normal1 = (cos * vx1 >> 8) + (sin * vy1 >> 8);
		int normal2 = (cos * vx2 >> 8) + (sin * vy2 >> 8);
		int tangent1 = (negSin * vx1 >> 8) + (cos * vy1 >> 8);
		int tangent2 = (negSin * vx2 >> 8) + (cos * vy2 >> 8);
		int newVx1 = (cos * normal2 >> 8) + (negSin * tangent1 >> 8);
		int newVy1 = (sin * normal2 >> 8) + (cos * tangent1 >> 8);
		int newVx2 = (cos * normal1 >> 8) + (negSin * tangent2 >> 8);
		int newVy2 = (sin * normal1 >> 8) + (cos * tangent2 >> 8);
		int mass1 = (first.size * first.density) << 8;
		int mass2 = (second.size * second.density) << 8;
		int ratio1 = (mass2 << 8) / mass1;
		int ratio2 = (mass1 << 8) / mass2;
		int finalVx1 = ratio1 * newVx1 >> 8;
		int finalVy1 = ratio1 * newVy1 >> 8;
		int finalVx2 = ratio2 * newVx2 >> 8;
		int finalVy2 = ratio2 * newVy2 >> 8;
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
		int separation = (first.radius + second.radius >> 1) + 1;
		int centreX = first.position.x + second.position.x >> 1;
		int centreY = first.position.y + second.position.y >> 1;
		int angle = angleBetween(first.position, second.position);
		second.position.x = centreX + separation * cosFixed(angle);
		second.position.y = centreY + separation * sinFixed(angle);
		angle += 128;
		first.position.x = centreX + separation * cosFixed(angle);
		first.position.y = centreY + separation * sinFixed(angle);
	}


	private static boolean sharesGroup(Actor2 first, Actor2 second, int group)
	{
		if(first.group == group || second.group == group)
			return true;
		return false;
	}


	private static byte[] readResource(String name)
	{
		try
		{
			InputStream inputstream = Spore.gameCanvas.spore.getClass().getResourceAsStream("/" + name + ".png");
			int length = 0;
			while(inputstream.read() != -1)
			length++;
			inputstream = Spore.gameCanvas.spore.getClass().getResourceAsStream("/" + name + ".png");
			byte data[] = new byte[length];
			for(int offset = 0; offset < length; offset += inputstream.read(data, offset, length - offset))
			{}
			return data;
		}
		catch(Exception exception)
		{
			return null;
		}
		catch(OutOfMemoryError outofmemoryerror)
		{
			return null;
		}
	}


	private static int powerOf(int base, int exponent)
	{
		int result = 1;
		for(int i = 0; i < exponent; i++)
		result *= base;
		return result;
	}


	static Image loadImage(int i)
	{
		Object image = null;
		for(int attempt = 0; attempt < 10 && image == null; attempt++)
		{
			try
			{
				System.gc();
				image = Image.createImage("/" + i + ".png");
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
	static Image loadTintedImage(int i, int[] is)
	{
		byte[] rawData = readResource(Integer.toString(i));
		int index = 0;
		for(int pos = 0; pos < rawData.length - 4; pos++)
		{
			if(rawData[pos] == 80 && rawData[pos + 1] == 76 && rawData[pos + 2] == 84 && rawData[pos + 3] == 69)
			{
				index = pos - 4;
				break;
			}
		}
		int blockSize = (rawData[index] << 24) + (rawData[index + 1] << 16) + (rawData[index + 2] << 8) + rawData[index + 3];
		int dataStart = index + 8;
		int crcPos = dataStart + blockSize;
		int colourCount = Math.min(is.length, blockSize / 3);
		for(int colour = 0; colour < colourCount; colour++)
		{
			int pos = dataStart + 3 * colour;
			int rgb = is[colour];
			rawData[pos++] = (byte)(rgb >> 16);
			rawData[pos++] = (byte)(rgb >> 8);
			rawData[pos] = (byte)rgb;
		}
		int remaining = blockSize + 4;
		int pos = dataStart - 4;
		int crc = -1;
		if(cellMap == null)
		{
			cellMap = new int[256];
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
				cellMap[n] = value;
			}
		}
		while(remaining-- != 0)
			crc = cellMap[(crc ^ rawData[pos++]) & 0xff] ^ crc >>> 8;
		crc = ~crc;
		rawData[crcPos] = (byte)(crc >> 24);
		rawData[crcPos + 1] = (byte)(crc >> 16);
		rawData[crcPos + 2] = (byte)(crc >> 8);
		rawData[crcPos + 3] = (byte)crc;
		Object image = null;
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
		controller = new SoundQueue(this);
		sprites = new Vector();
		pending = new Vector();
		events = new Vector();
		effects = new Vector();
		anchorC = new Point(0, 0);
		anchorD = new Point(0, 0);
	}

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

	final void startLoading(int steps)
	{
		loadMode = state;
		state = 0;
		loadTotal = steps;
		maxLoad = steps;
		minLoad = -1;
		tickB = System.currentTimeMillis();
		if(steps != 0)
		{
			lastKey2 = -1;
			if(steps != 16)
				controller.stop();
		}
		anchorC.x = 0;
		loadSprites(7);
		startButton = new Effect(startButtonFrames[0]);
		startButton.startTime = 0L;
		startButton.frameDelay = 150;
		loadSprites(3);
		optionButton = new Effect(leftSprites[1]);
		optionButton.startTime = 0L;
		optionButton.frameDelay = 150;
		loadSprites(6);
		exitButton = new Effect(frameF);
		exitButton.startTime = 0L;
		exitButton.frameDelay = 150;
		loadLimit = 176 + startButton.width + optionButton.width + 6;
	}

	final void advanceLoading()
	{
		if(state != 0)
			return;
		if(System.currentTimeMillis() > tickB + 250L)
		{
			try
			{
				loadShown = loadLimit * ((++minLoad << 8) / (maxLoad + delay)) >> 8;
			}
			catch(Exception exception) {}
			if(loadShown > loadLimit)
				loadShown = loadLimit;
			render(offscreenGraphics, 2048);
			repaint();
			serviceRepaints();
			return;
		}
		maxLoad--;
	}

	final void finishLoading()
	{
		int expected = maxLoad + delay;
		if(minLoad > expected)
			System.out.println("loading bar too short: is " + maxLoad + "(" + delay + "), should be at " + minLoad);
		else if(minLoad < expected)
			System.out.println("loading bar too long: is " + maxLoad + "(" + delay + "), should be at " + minLoad);
		state = loadMode;
		delay = 0;
		startButton = null;
		optionButton = null;
		exitButton = null;
		super.keysPressed = 0;
		super.keysHeld = 0;
	}

	final void selectLanguage(short languageCode)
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
		loadLanguage(code);
	}

}
