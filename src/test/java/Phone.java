import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The MIDlet on MicroEmulator's headless device, set up the way org.microemu.app.Headless sets it up,
 * and played with key presses.
 */
final class Phone {

	/**
	 * Key codes of the left soft key, the right soft key and the clear key as press passes them
	 * on; they are negative so they cannot clash with character keys.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	interface Condition {
		boolean holds();
	}

	private final Common emulator;

	private Phone(Common emulator) {
		this.emulator = emulator;
	}

	/** Starts the MIDlet with the JAD's properties plus the given "Name: value" lines. */
	static Phone start(String... properties) throws Exception {
		return start(null, properties);
	}

	/** Starts the MIDlet again on the record store of an earlier start. */
	static Phone restart(Phone earlier) throws Exception {
		return start(earlier.emulator.getRecordStoreManager());
	}

	private static Phone start(RecordStoreManager store, String... properties) throws Exception {
		// Spore.gameCanvas is static, so it still holds the canvas of an earlier start in this
		// JVM, or null if there was none.
		GameScreen2 running = Spore.gameCanvas;
		Thread thread = running == null ? null : running.spore.gameThread;
		if (thread != null) {
			// the game thread of an earlier start ends first: ending later, it would stop the new game
			running.exitRequested = true;
			thread.join(10000);
		}
		File jad = File.createTempFile("Spore", ".jad");
		jad.deleteOnExit();
		InputStream in = new FileInputStream("src/main/jad/Spore.jad");
		FileOutputStream out = new FileOutputStream(jad);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		// Extra properties go after the JAD's own lines.
		for (int i = 0; i < properties.length; i++)
			out.write((properties[i] + "\n").getBytes("UTF-8"));
		in.close();
		out.close();
		// Headless builds its Common in the constructor but keeps it in a private field, so
		// reflection reaches it and the test drives it directly.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common emulator = (Common) field.get(new Headless());
		List args = new ArrayList();
		// Record stores in memory, so every start begins with empty stores unless a store from an
		// earlier start is handed in.
		args.add("--rms");
		args.add("memory");
		// The system class loader gives the MIDlet the same Spore and GameScreen2 classes the test
		// sees, so the static Spore.gameCanvas read here is the game's own.
		args.add("--appclassloader");
		args.add("system");
		args.add("Spore");
		args.add("--propertiesjad");
		args.add(jad.getPath());
		emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// Set after initParams, so the earlier store and its saved settings are what this MIDlet
		// reads.
		if (store != null)
			emulator.setRecordStoreManager(store);
		// Cleared before the MIDlet starts, so the wait below can only end on this start's canvas.
		Spore.gameCanvas = null;
		emulator.initMIDlet(true);
		Phone phone = new Phone(emulator);
		phone.waitFor("the game canvas", new Condition() {
			public boolean holds() {
				return Spore.gameCanvas != null;
			}
		});
		return phone;
	}

	GameScreen2 game() {
		return Spore.gameCanvas;
	}

	/** From a start to mode select: English from the language list when it is asked for, sound on, the title. */
	Phone toModeSelect() {
		waitFor("the language list or \"Sound on?\"", new Condition() {
			public boolean holds() {
				GameScreen2 game = game();
				return game != null && game.state == 4 && game.gameState.currentScreen != null
						&& (game.gameState.currentScreen.menuType == 17 || game.gameState.currentScreen.menuType == 19);
			}
		});
		// Screen 17 only comes when no language is saved yet; after a restart the game goes
		// straight to 19.
		if (game().gameState.currentScreen.menuType == 17)
			action(Canvas.FIRE); // English
		waitForScreen(19);
		press(LEFT_SOFT);
		waitForState(3);
		action(Canvas.FIRE);
		waitForScreen(0);
		return this;
	}

	/** Ends the game the way its Exit does (the settings are saved), so that no game runs on behind. */
	void stop() throws InterruptedException {
		GameScreen2 game = game();
		if (game != null) {
			Thread thread = game.spore.gameThread;
			game.loadingDone = false;
			// The join returns after 30 s even if the thread is still running.
			thread.join(30000L); // to its notifyDestroyed
		}
	}

	/**
	 * Presses and releases a key (a key code: Canvas.KEY_NUM5, LEFT_SOFT ...) and waits until the game has
	 * taken it: MicroEmulator queues key events (as callSerially is), and on a busy machine they and the
	 * frames can come later. Then gives the game a few frames before the next key.
	 */
	void press(int key) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		sleep(90);
		display.keyReleased(key);
		// The runnable writes into an array because an anonymous class can only capture final
		// locals.
		final boolean[] delivered = new boolean[1];
		// Queued behind the key events, this runs only after they have been dispatched.
		Spore.display.callSerially(new Runnable() {
			public void run() {
				delivered[0] = true;
			}
		});
		waitFor("the game to take the key", new Condition() {
			public boolean holds() {
				GameScreen2 game = game();
				// A null canvas means the MIDlet has ended, for instance through Exit, so there is
				// nothing left to wait for.
				return game == null || delivered[0] && game.releasedKey == 0 && game.pendingReleases == 0;
			}
		});
		sleep(250);
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
	void action(int gameAction) {
		press(game().getKeyCode(gameAction));
	}

	void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	void waitFor(String what, Condition condition) {
		// Polls every 20 ms for up to 30 s. The AssertionError makes JUnit report a timeout as a
		// failure that names what was awaited.
		long end = System.currentTimeMillis() + 30000L;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	/** Waits until the game shows the menu screen with this index (SceneManager.screens). */
	void waitForScreen(final int menuType) {
		waitFor("screen " + menuType, new Condition() {
			public boolean holds() {
				GameScreen2 game = game();
				// Every link is checked because the canvas can be between screens while it is
				// polled.
				return game != null && game.state == 4 && game.gameState != null && game.gameState.currentScreen != null
						&& game.gameState.currentScreen.menuType == menuType;
			}
		});
	}

	void waitForState(final int state) {
		waitFor("canvas state " + state, new Condition() {
			public boolean holds() {
				return game() != null && game().state == state;
			}
		});
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need not declare InterruptedException.
			throw new RuntimeException(e);
		}
	}
}
