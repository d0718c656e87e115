/**
 * Plain data holder for a placed object.
 */
final class Actor implements Tickable {
	/**
	 * Fields are left at their defaults except where a constructor sets them.
	 */
	int offsetReach, offsetAngle, sizePercent, flags, frame, counter, delay, direction, index;
	int anchorX, anchorY, worldX, worldY;
	Actor parent;

	/**
	 * Ignores all three arguments and only sets flags to -1 with zero reach and angle.
	 */
	Actor(int ignoredFlags, int ignoredReach, int ignoredAngle) {
		flags = -1;
		offsetReach = offsetAngle = 0;
	}

	/**
	 * Sets flags to 512 and stores pupilStyle in frame.
	 */
	Actor(int reach, int angle, int size, int pupilStyle) {
		flags = 512;
		offsetReach = reach;
		offsetAngle = angle;
		frame = pupilStyle;
		sizePercent = size;
	}

	Actor() {
	}
}
