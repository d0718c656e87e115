/**
 * Plain data holder for a placed object.
 */
final class Actor implements Tickable {
	int posX, posY, stride, flags, frame, counter, delay, direction, index;
	int anchorX, anchorY, worldX, worldY;
	Actor parent;

	Actor(int od3, int od2, int od) {
		flags = -1;
		posX = posY = 0;
	}

	Actor(int ox, int oy, int id, int imgId) {
		flags = 512;
		posX = ox;
		posY = oy;
		frame = imgId;
		stride = id;
	}

	Actor() {
	}
}
