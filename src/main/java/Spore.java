/*
 * MIDlet entry point: the first startApp builds the GameScreen2 canvas, shows it and runs it on
 * its own thread, and later calls do nothing. destroyApp and stopGame clear loadingDone and drop
 * the canvas, stopGame saving settings first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Spore extends MIDlet {
	static Display display;
	static GameScreen2 gameCanvas;
	Thread gameThread;
	private boolean started;

	protected void startApp() {
		if (!started) {
			display = Display.getDisplay(this);
			gameCanvas = new GameScreen2(this);
			started = true;
			gameCanvas.exitRequested = false;
			display.setCurrent(gameCanvas);
			gameThread = new Thread(gameCanvas);
			gameThread.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (gameCanvas != null) {
			gameCanvas.loadingDone = false;
			gameCanvas = null;
		}
		gameThread = null;
	}

	final void stopGame() {
		if (gameCanvas != null) {
			gameCanvas.loadingDone = false;
			if (gameCanvas.settings != null) {
				gameCanvas.settings.save();
			}
			gameCanvas = null;
		}
	}
}
