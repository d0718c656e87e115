import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The saved settings and progress, kept in the record store "Spore".
 * <p>
 * Record 1 holds the options, record 2 the progress of both modes with
 * their statistics, the two top-10 tables and the last entered name,
 * record 3 the creature collection (game.bulletList / game.enemyList).
 * If the store cannot be used the game keeps running on what is in memory.
 */
public final class BoardRenderer {
	private static final String STORE_NAME = "Spore";
	private static final int OPTIONS_RECORD = 1;
	private static final int PROGRESS_RECORD = 2;
	private static final int COLLECTION_RECORD = 3;

	private GameScreen2 game;

	// false until load() has run, so an early save() cannot overwrite the saved progress
	private boolean loaded;

	///////////////////////////////
	// OPTIONS (record 1)
	///////////////////////////////

	String language; // "en", "fr", "it", "de" or "es"; null = not chosen yet

	// not stored: the game asks "Sound on?" at every start, and "No" leaves this flag as it is
	boolean soundOn;
	boolean vibrationOn;
	boolean hintsOff; // true means hints are OFF (tutorial captions and hint icons are skipped)
	boolean optionEnabled; // the option item 286 of the online forms 41 and 43

	boolean flagAuto; // not stored; cleared at start-up and by setEnabled(false); nothing reads it

	///////////////////////////////
	// CAMPAIGN, mode 0 (record 2)
	///////////////////////////////

	int levelIndex; // level to play next, 0..17; 0 = a fresh campaign
	boolean editorDue; // the creature editor is due before the next level
	int firstEditorStage; // first editor stage: 0 never opened, 5, then 3, then 1
	boolean campaignCompleted; // the campaign was completed once; the arcade mode is open
	String campaignCode; // the campaign creature's code
	boolean dashHintShown; // the dash-to-eat hint was learned
	boolean iceHintShown; // the break-out-of-the-ice hint was learned

	///////////////////////////////
	// ARCADE, mode 1 (record 2)
	///////////////////////////////

	int level; // level to play next; 0 = a new run
	int healthLost; // health lost so far in the run (health = 17 - healthLost)
	int runScore; // score of the run at the start of the level
	String arcadeCode; // the arcade creature's code

	///////////////////////////////
	// STATISTICS (record 2): running totals of the current campaign or run
	///////////////////////////////

	// mode 0: 0 eaten, 1 damage taken, 2 best combo, 3 power-ups, 4 time, 5 score
	int[] campaignStats;
	// mode 1: 0 level reached, 1 food, 2 enemies spawned, 3 bonus kills, 4 power-ups, 5 time, 6 score
	int[] arcadeStats;

	///////////////////////////////
	// TOP-10 TABLES (record 2)
	///////////////////////////////

	int[] campaignScores; // mode 0 (high-score screen 12)
	String[] campaignNames;
	int[] arcadeScores; // mode 1 (high-score screen 13)
	String[] arcadeNames;

	String[] names; // the names of the table the last insertScore() went into

	String playerName; // last name entered, offered again next time

	BoardRenderer(GameScreen2 game) {
		this.game = game;
	}

	/**
	 * Sets every value to its default. The store is read later by
	 * readSettings() and load().
	 */
	final void init() {
		language = null;
		soundOn = false;
		vibrationOn = true;
		hintsOff = false;
		optionEnabled = false;
		flagAuto = false;

		campaignStats = new int[6];
		arcadeStats = new int[7];
		campaignScores = new int[10];
		campaignNames = new String[10];
		arcadeScores = new int[10];
		arcadeNames = new String[10];
		playerName = "";
		loaded = false;
		reset();
	}

	/**
	 * Reads the options record. The language is needed before the strings load.
	 */
	final void readSettings() {
		byte[] data = readRecord(OPTIONS_RECORD);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Read in the order options() writes them. A short record keeps the fields read so
			// far, and the rest keep their earlier values.
			vibrationOn = in.readBoolean();
			hintsOff = in.readBoolean();
			optionEnabled = in.readBoolean();
			language = readString(in);
		} catch (IOException ex) {
			;
		}
	}

	/**
	 * Reads the progress record and, unless skipCollection is set, refills the
	 * creature collection. Returns false when nothing is saved yet (or the
	 * record cannot be read); the caller then starts from empty tables.
	 */
	final boolean load(boolean skipCollection) {
		// Set before reading. Even with no record, or a failed read, later save() and commit()
		// write the progress held in memory.
		loaded = true;
		byte[] data = readRecord(PROGRESS_RECORD);
		if (data == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

			// Must mirror progress() field for field. Changing either one makes records already
			// stored unreadable.
			levelIndex = in.readInt();
			editorDue = in.readBoolean();
			firstEditorStage = in.readInt();
			campaignCompleted = in.readBoolean();
			campaignCode = readString(in);
			dashHintShown = in.readBoolean();
			iceHintShown = in.readBoolean();

			level = in.readInt();
			healthLost = in.readInt();
			runScore = in.readInt();
			arcadeCode = readString(in);

			campaignStats = readInts(in, campaignStats);
			arcadeStats = readInts(in, arcadeStats);

			campaignScores = readInts(in, campaignScores);
			campaignNames = readStrings(in, campaignNames);
			arcadeScores = readInts(in, arcadeScores);
			arcadeNames = readStrings(in, arcadeNames);
			names = campaignNames;

			playerName = readString(in);
			if (playerName == null) {
				playerName = "";
			}
		} catch (IOException ex) {
			return false;
		}

		if (!skipCollection) {
			loadCollection();
		}
		return true;
	}

	/**
	 * Writes everything: options, progress and the collection.
	 */
	final void save() {
		if (loaded) {
			// Before load() only the options are written, so default progress and an empty
			// collection cannot replace what is stored.
			writeRecords(new byte[][] { options(), progress(), collection() });
		} else {
			writeRecords(new byte[][] { options() });
		}
	}

	/**
	 * Makes the end-of-level or end-of-run state durable at once:
	 * writes the progress record.
	 */
	final void commit() {
		if (loaded) {
			// The null entry leaves the options record as it is.
			writeRecords(new byte[][] { null, progress() });
		}
	}

	/**
	 * Sets vibration and hints back to on, and clears both modes' progress,
	 * the statistics, the tutorial flags, both top-10 tables and the last
	 * name. The language, the sound flag and the collection
	 * (GameScreen2.reset(2) empties that) are left alone.
	 */
	final void reset() {
		vibrationOn = true;
		hintsOff = false;

		levelIndex = 0;
		editorDue = false;
		firstEditorStage = 0;
		campaignCompleted = false;
		campaignCode = game.defaultCode;
		dashHintShown = false;
		iceHintShown = false;

		level = 0;
		healthLost = 0;
		runScore = 0;
		arcadeCode = game.defaultCode;

		clearStats(2);

		campaignScores = clear(campaignScores, 10);
		arcadeScores = clear(arcadeScores, 10);
		campaignNames = blank(campaignNames);
		arcadeNames = blank(arcadeNames);
		names = campaignNames;
		playerName = "";
	}

	/**
	 * Starts the statistics of a new campaign (mode 0), a new arcade run
	 * (mode 1) or both (2) from zero.
	 */
	final void clearStats(int mode) {
		if (mode == 0 || mode == 2) {
			campaignStats = clear(campaignStats, 6);
		}
		if (mode == 1 || mode == 2) {
			arcadeStats = clear(arcadeStats, 7);
		}
	}

	/**
	 * Adds one event to the statistics of the current mode (game.subState 0
	 * or 1; other modes keep none).
	 * id == -1 sets the entry to n (time, level reached); mode 0's entry 2
	 * keeps the best combo; any other entry adds n.
	 * The score (the last entry) grows only here: in mode 0 by the size (id)
	 * of each creature eaten (entry 0), in mode 1 by BONUS_POINTS of each
	 * enemy type id 38..41 shrunk away (entry 3), as the "+N" message shows.
	 */
	final void logEvent(int index, int n, int id) {
		int mode = game.subState;
		int[] stats;
		if (mode == 0) {
			stats = campaignStats;
		} else if (mode == 1) {
			stats = arcadeStats;
		} else {
			return;
		}
		if (stats == null || index < 0 || index >= stats.length) {
			return;
		}

		// Values are added after the entry is changed. An id of -1 never adds to the score.
		if (id == -1) {
			stats[index] = n;
		} else if (mode == 0 && index == 2) {
			if (n > stats[index]) {
				stats[index] = n;
			}
		} else {
			stats[index] += n;
		}

		// The score is the last entry: 5 in mode 0, 6 in mode 1.
		int score = stats.length - 1;
		if (mode == 0 && index == 0 && id > 0) {
			stats[score] += id;
		} else if (mode == 1 && index == 3 && id >= 38 && id - 38 < Tickable.BONUS_POINTS.length) {
			stats[score] += Tickable.BONUS_POINTS[id - 38];
		}
	}

	/**
	 * Puts score into the top-10 table of the mode (0 campaign, 1 arcade),
	 * moving the lower entries down, and points names at that table so the
	 * caller can store the player's name at the returned rank.
	 * Returns the rank 0..9, or -1 when the score does not make the table.
	 */
	final int insertScore(int score, int mode) {
		int[] scores;
		if (mode == 0) {
			// ensure() may hand back a new array, so it is stored back into the field.
			scores = campaignScores = ensure(campaignScores, 10);
			names = campaignNames = fill(campaignNames);
		} else {
			scores = arcadeScores = ensure(arcadeScores, 10);
			names = arcadeNames = fill(arcadeNames);
		}

		for (int rank = 0; rank < 10; rank++) {
			// The comparison is strict, so a tie ranks below the older entry, and 0 never enters a
			// table of zeros. With 100, 90 .. 10, a score of 55 takes rank 5.
			if (score > scores[rank]) {
				// Shifts from the bottom so each entry is copied before it is overwritten. The
				// tenth entry falls off.
				for (int i = 9; i > rank; i--) {
					scores[i] = scores[i - 1];
					names[i] = names[i - 1];
				}
				scores[rank] = score;
				names[rank] = "";
				return rank;
			}
		}
		return -1;
	}

	/**
	 * Makes both top-10 tables ready to show: no table or name is null.
	 * The one caller (the high-score screen) passes true.
	 */
	final void prepareTables(boolean forDisplay) {
		campaignScores = ensure(campaignScores, 10);
		arcadeScores = ensure(arcadeScores, 10);
		campaignNames = fill(campaignNames);
		arcadeNames = fill(arcadeNames);
		if (names == null) {
			names = campaignNames;
		}
	}

	/**
	 * Sets flagAuto. The campaign clears it when it is left for anything
	 * but the creature editor.
	 */
	final void setEnabled(boolean enabled) {
		flagAuto = enabled;
	}

	///////////////////////////////
	// RECORD CONTENTS
	///////////////////////////////

	private byte[] options() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBoolean(vibrationOn);
			out.writeBoolean(hintsOff);
			out.writeBoolean(optionEnabled);
			writeString(out, language);
			out.flush();
		} catch (IOException ex) {
			return null;
		}
		return bytes.toByteArray();
	}

	private byte[] progress() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(levelIndex);
			out.writeBoolean(editorDue);
			out.writeInt(firstEditorStage);
			out.writeBoolean(campaignCompleted);
			writeString(out, campaignCode);
			out.writeBoolean(dashHintShown);
			out.writeBoolean(iceHintShown);

			out.writeInt(level);
			out.writeInt(healthLost);
			out.writeInt(runScore);
			writeString(out, arcadeCode);

			writeInts(out, campaignStats);
			writeInts(out, arcadeStats);

			writeInts(out, campaignScores);
			writeStrings(out, campaignNames);
			writeInts(out, arcadeScores);
			writeStrings(out, arcadeNames);

			writeString(out, playerName);
			out.flush();
		} catch (IOException ex) {
			return null;
		}
		return bytes.toByteArray();
	}

	private byte[] collection() {
		Vector codes = game.bulletList;
		Vector types = game.enemyList;
		// Only whole pairs are written. With 5 codes and 4 types, 4 entries are stored.
		int count = codes == null || types == null ? 0 : Math.min(codes.size(), types.size());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				writeString(out, (String) codes.elementAt(i));
				out.writeInt(((Integer) types.elementAt(i)).intValue());
			}
			out.flush();
		} catch (IOException ex) {
			return null;
		}
		return bytes.toByteArray();
	}

	private void loadCollection() {
		if (game.bulletList == null) {
			game.bulletList = new Vector();
		}
		if (game.enemyList == null) {
			game.enemyList = new Vector();
		}
		// Emptied first, so a missing or unreadable record leaves an empty collection and not the
		// old one.
		game.bulletList.removeAllElements();
		game.enemyList.removeAllElements();

		byte[] data = readRecord(COLLECTION_RECORD);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String code = readString(in);
				int type = in.readInt();
				// A stored "" comes back as null and is skipped along with its type, so the two
				// lists stay the same length.
				if (code != null) {
					game.bulletList.addElement(code);
					game.enemyList.addElement(new Integer(type));
				}
			}
		} catch (IOException ex) {
			;
		}
	}

	///////////////////////////////
	// RECORD STORE ACCESS
	///////////////////////////////

	/**
	 * Returns the record's bytes, or null when it is missing, empty or the
	 * store cannot be read.
	 */
	private static byte[] readRecord(int id) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			// An id the store has not reached yet counts as missing. Opening with create set makes
			// the store on the first read.
			if (id >= store.getNextRecordID()) {
				return null;
			}
			return store.getRecord(id);
		} catch (Exception ex) {
			// no store, or the phone refuses it
			return null;
		} finally {
			close(store);
		}
	}

	/**
	 * Stores records[i] as record i + 1 (OPTIONS_RECORD, PROGRESS_RECORD,
	 * COLLECTION_RECORD), adding empty records first where the
	 * store does not reach that id yet; null entries are left as they are.
	 * Failures (store full, no store) are ignored.
	 */
	private static void writeRecords(byte[][] records) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			for (int i = 0; i < records.length; i++) {
				byte[] data = records[i];
				if (data == null) {
					continue;
				}
				int id = i + 1;
				// setRecord needs an existing id. On a fresh store, writing record 2 first adds
				// empty records 1 and 2.
				while (store.getNextRecordID() <= id) {
					store.addRecord(null, 0, 0);
				}
				store.setRecord(id, data, 0, data.length);
			}
		} catch (Exception ex) {
			// store full or not available: the game goes on with what it has in memory
			;
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
				;
			}
		}
	}

	///////////////////////////////
	// HELPERS
	///////////////////////////////

	// null is written as ""
	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeUTF(s == null ? "" : s);
	}

	// "" is read back as null, because callers test the codes and the language against null
	private static String readString(DataInputStream in) throws IOException {
		String s = in.readUTF();
		return s.length() == 0 ? null : s;
	}

	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		int count = values == null ? 0 : values.length;
		// One byte, read back unsigned, so an array holds at most 255 entries.
		out.writeByte(count);
		for (int i = 0; i < count; i++) {
			out.writeInt(values[i]);
		}
	}

	// reads into the array in place when the length matches, so references to it stay valid
	private static int[] readInts(DataInputStream in, int[] values) throws IOException {
		int count = in.readUnsignedByte();
		// A stored length that differs from the one in memory gives a new array of the stored
		// length.
		if (values == null || values.length != count) {
			values = new int[count];
		}
		for (int i = 0; i < count; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	private static void writeStrings(DataOutputStream out, String[] values) throws IOException {
		int count = values == null ? 0 : values.length;
		out.writeByte(count);
		for (int i = 0; i < count; i++) {
			writeString(out, values[i]);
		}
	}

	private static String[] readStrings(DataInputStream in, String[] values) throws IOException {
		int count = in.readUnsignedByte();
		if (values == null || values.length != count) {
			values = new String[count];
		}
		for (int i = 0; i < count; i++) {
			// readUTF, not readString, so empty names stay "" and not null.
			values[i] = in.readUTF();
		}
		return values;
	}

	// keeps the array when it has the length, else makes a new one
	private static int[] ensure(int[] values, int length) {
		if (values == null || values.length != length) {
			return new int[length];
		}
		return values;
	}

	// zeroes the array in place (or makes one of the given length)
	private static int[] clear(int[] values, int length) {
		values = ensure(values, length);
		for (int i = 0; i < length; i++) {
			values[i] = 0;
		}
		return values;
	}

	// sets all ten names to ""
	private static String[] blank(String[] values) {
		if (values == null || values.length != 10) {
			values = new String[10];
		}
		for (int i = 0; i < 10; i++) {
			values[i] = "";
		}
		return values;
	}

	// replaces null names by "" (and a missing table by an empty one)
	private static String[] fill(String[] values) {
		if (values == null || values.length != 10) {
			return blank(null);
		}
		for (int i = 0; i < 10; i++) {
			if (values[i] == null) {
				values[i] = "";
			}
		}
		return values;
	}
}
