/**
 * A position in 24.8 fixed point, with two ways to move it.
 * Stepped: slideTo(x, y, n) starts a move of n frames, and step() is called once a frame. It ends
 * exactly on the target and sets state to 1.
 * Timed: animateTo(x, y, duration, start) starts a move of duration ms from the time start (which may
 * be in the future), and advance(now) is called with the clock. It ends exactly on the target and
 * sets arriveAt back to 0.
 * Both take their targets in pixels.
 */
final class Point {
	int x, y;
	int targetX, targetY;
	int stepX, stepY; // per frame (stepped move) or per ms (timed move), fixed point
	int remaining; // frames left in the stepped move
	int state; // 1 once the stepped move has arrived
	long arriveAt; // end time of the timed move; 0 when none is running
	private long startAt;

	Point(int px, int py) {
		x = targetX = px << 8;
		y = targetY = py << 8;
	}

	final Point copy() {
		Point point = new Point(0, 0);
		point.x = point.targetX = x;
		point.y = point.targetY = y;
		return point;
	}

	final void slideTo(int px, int py, int frames) {
		if (frames < 1)
			frames = 1;
		targetX = px << 8;
		targetY = py << 8;
		stepX = (targetX - x) / frames;
		stepY = (targetY - y) / frames;
		remaining = frames;
		state = 0;
	}

	final void step() {
		if (remaining > 0) {
			x += stepX;
			y += stepY;
			if (--remaining == 0) {
				x = targetX;
				y = targetY;
				state = 1;
			}
		} else {
			state = 1;
		}
	}

	final void animateTo(int px, int py, long duration, long start) {
		targetX = px << 8;
		targetY = py << 8;
		startAt = start;
		arriveAt = start + duration;
		if (duration < 1L)
			duration = 1L;
		stepX = (int)((targetX - x) / duration);
		stepY = (int)((targetY - y) / duration);
	}

	final void advance(long now) {
		if (arriveAt == 0L || now < startAt)
			return;
		if (now >= arriveAt) {
			x = targetX;
			y = targetY;
			arriveAt = 0L;
		} else {
			x = targetX - (int)(stepX * (arriveAt - now));
			y = targetY - (int)(stepY * (arriveAt - now));
		}
	}
}
