/**
 * The game's constant tables. Angles run 0..255 per turn (64 = down, 192 = up) and trigonometric
 * values are scaled by 256, to go with the 24.8 fixed-point positions. Every table is a literal,
 * so the interface needs no floating point.
 */
interface Tickable {
	/** sines[i] = round(256 * sin(2 * PI * i / 256)); cos(i) is sines[(64 - i) & 0xff]. */
	int[] sines = {
		0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92,
		98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177,
		181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234,
		237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256,
		256, 256, 256, 255, 255, 254, 253, 252, 251, 250, 248, 247, 245, 243, 241, 239,
		237, 234, 231, 229, 226, 223, 220, 216, 213, 209, 206, 202, 198, 194, 190, 185,
		181, 177, 172, 167, 162, 157, 152, 147, 142, 137, 132, 126, 121, 115, 109, 104,
		98, 92, 86, 80, 74, 68, 62, 56, 50, 44, 38, 31, 25, 19, 13, 6,
		0, -6, -13, -19, -25, -31, -38, -44, -50, -56, -62, -68, -74, -80, -86, -92,
		-98, -104, -109, -115, -121, -126, -132, -137, -142, -147, -152, -157, -162, -167, -172, -177,
		-181, -185, -190, -194, -198, -202, -206, -209, -213, -216, -220, -223, -226, -229, -231, -234,
		-237, -239, -241, -243, -245, -247, -248, -250, -251, -252, -253, -254, -255, -255, -256, -256,
		-256, -256, -256, -255, -255, -254, -253, -252, -251, -250, -248, -247, -245, -243, -241, -239,
		-237, -234, -231, -229, -226, -223, -220, -216, -213, -209, -206, -202, -198, -194, -190, -185,
		-181, -177, -172, -167, -162, -157, -152, -147, -142, -137, -132, -126, -121, -115, -109, -104,
		-98, -92, -86, -80, -74, -68, -62, -56, -50, -44, -38, -31, -25, -19, -13, -6
	};

	/** tangents[k] = round(256 * tan(2 * PI * k / 256)) for k = 0..63, strictly ascending. */
	int[] tangents = {
		0, 6, 13, 19, 25, 32, 38, 44, 51, 57, 64, 71, 78, 85, 92, 99,
		106, 113, 121, 129, 137, 145, 153, 162, 171, 180, 190, 200, 210, 221, 232, 244,
		256, 269, 282, 297, 312, 328, 345, 363, 383, 404, 427, 452, 479, 509, 541, 578,
		618, 664, 715, 775, 844, 925, 1022, 1140, 1287, 1475, 1726, 2076, 2599, 3471, 5211, 10428
	};

	/**
	 * The three body segments of a spore: { reach or overlap %, angle from the heading, size % }.
	 * Row 0 is the middle (its reach from the position is 0), rows 1 and 2 the front and the back;
	 * the sizes are multiples of 5 that add up to 100.
	 */
	int[][] segmentOffsets = { { 0, 0, 40 }, { 50, 0, 30 }, { 50, 128, 30 } };

	/** Draw order of the segment flags; the body (16384) must come first, the shield (32768) last. */
	int[] sortOrder = { 16384, 16, 8, 128, 256, 2048, 32, 64, 4, 2, 1, 512, 1024, 32768 };

	/** Behaviour and drawing kind of each actor type 0..50 (a kind per group of sizes). */
	int[] kindOf = {
		0, 1, 2, 2, 2, 3, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8,
		8, 8, 9, 10, 11, 11, 11, 12, 12, 12, 13, 14, 15, 15, 15, 16,
		16, 16, 17, 18, 18, 19, 20, 21, 22, 23, 24, 24, 24, 24, 24, 24, 24, 25
	};

	/** Collision radius in pixels of each actor type 0..50 (spores recompute theirs). */
	int[] radiusTable = {
		10, 8, 14, 10, 7, 12, 10, 14, 10, 7, 16, 12, 8, 12, 12, 12, 14,
		10, 7, 4, 55, 18, 15, 12, 6, 6, 6, 10, 10, 12, 10, 7, 14,
		10, 6, 20, 10, 10, 8, 8, 8, 8, 10, 8, 8, 8, 8, 8, 8, 8, 0
	};

	/** Starting colour variant of each kind 0..25. */
	int[] variantTable = { 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };

	/** Pause in ms before each of the two alternating modes of a kind-6 creature. */
	long[] timeTable = { 2000L, 2000L };

	/** How long in ms an ice cube (kind 16) freezes what it hits, by the cube's frameIndex. */
	long[] delayTable = { 3000L, 2000L, 1000L };

	/** Key bits of the six-key cheat sequence: 7 7 6 7 3 7 ("SPORES" on the keypad). */
	int[] keyMasks = { 0x4000, 0x4000, 0x2000, 0x4000, 0x400, 0x4000 };

	/**
	 * Kills needed to finish each campaign level 0..17: about 70% of the creatures small enough to eat
	 * that /20.bin spawns there, as nothing respawns and larger creatures eat them too. Level 15 (index 14)
	 * counts no eating: each of the boss's 17 tail pieces adds 36 / 18 and the boss itself completes it.
	 */
	int[] KILL_TARGETS = { 12, 15, 16, 17, 18, 19, 20, 21, 22, 22, 23, 24, 25, 25, 36, 26, 27, 28 };

	/** Points for destroying an arcade enemy of type 38..41. */
	int[] BONUS_POINTS = { 10, 20, 30, 40 };
}
