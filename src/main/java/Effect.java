import javax.microedition.lcdui.Graphics;

/**
 * A playing animation over a Frame strip.
 * The animation runs over the range [first, endFrame] set by setAnimation (at first the whole strip,
 * 0..lastFrame). advance() moves frame by frameStep (+1 or -1; 0 holds it) according to mode:
 * 0 (and 2) loops, 1 plays once and stays on the last frame of the range, 3 goes back and forth
 * (frameStep turns at each end, so frame 0 with frameStep -1 ends a cycle). update(now) advances once every
 * duration ms, nextStepTime being the time of the next step (0 steps at once).
 */
final class Effect {
	Frame frameStrip; // the strip this effect plays
	Point position; // world position of a free-standing effect
	int frame, frameCount, lastFrame, endFrame;
	int mode, duration, frameStep;
	int width, height; // frame size in pixels
	int anchor; // Graphics anchor for callers that keep one with the effect
	long nextStepTime, lastTime;
	boolean armed, done;
	private int firstFrame;

	Effect(Frame strip) {
		frameStrip = strip;
		frameCount = strip.frameCount;
		lastFrame = endFrame = frameCount - 1;
		width = strip.frameWidth;
		height = strip.frameHeight;
		frameStep = 1;
		duration = 100;
		anchor = Graphics.HCENTER | Graphics.VCENTER;
	}

	Effect(int imageId, int dataId) {
		this(new Frame(imageId, dataId));
	}

	Effect(int imageId, int dataId, int[] palette) {
		this(new Frame(imageId, dataId, palette));
	}

	// Draws frame index (below 0 draws nothing) facing dir (0..15) at (x, y) with a MIDP anchor.
	final void draw(Graphics g, int x, int y, int index, int dir, int anchor) {
		frameStrip.draw(g, x, y, index, dir, anchor);
	}

	final void advance() {
		int next = frame + frameStep;
		if (mode == 3) {
			// Turns at either end. In range 0..3, frame 3 with step 1 goes to 2. A one-frame range
			// stays on firstFrame.
			if (next > endFrame || next < firstFrame) {
				frameStep = -frameStep;
				next = frame + frameStep;
				if (next > endFrame || next < firstFrame)
					next = firstFrame;
			}
		} else if (mode == 1) {
			if (next > endFrame)
				next = endFrame;
			else if (next < firstFrame)
				next = firstFrame;
		} else if (next > endFrame) {
			next = firstFrame;
		} else if (next < firstFrame) {
			next = endFrame;
		}
		frame = next;
	}

	final void update(long now) {
		if (now >= nextStepTime) {
			advance();
			// Counted from now, not from nextStepTime, so a late call delays the steps that follow
			// and nothing is caught up.
			nextStepTime = now + duration;
		}
	}

	// Sets the range of frames the animation runs over; the current frame is kept if it is inside.
	final void setAnimation(int first, int last) {
		// Both ends are clamped into 0..lastFrame, and endFrame is never below firstFrame.
		firstFrame = Math.max(0, Math.min(first, lastFrame));
		endFrame = Math.max(firstFrame, Math.min(last, lastFrame));
		if (frame < firstFrame)
			frame = firstFrame;
		else if (frame > endFrame)
			frame = endFrame;
	}
}
