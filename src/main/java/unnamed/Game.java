package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The canvas and its loop, about 15 ticks a second. Scene -1 is the copyright screen, 4 the map
 * and 8 the fight; while a FarmScreens scene runs, ActorBase.menuOpen is set and the world waits.
 */
public final class Game extends Canvas implements Runnable {
	/**
	 * Both save and load open this record store, creating it if it is absent.
	 */
	public static final String SAVE_NAME = "save";
	/**
	 * Floors are {left, top, right, bottom} boxes that ActorBase.tryMove clamps positions into;
	 * the fight floor begins lower, at y 160.
	 */
	public static final short[] MAP_FLOOR = {8, 40, 232, 290};
	public static final short[] FIGHT_FLOOR = {8, 160, 232, 290};
	/**
	 * Map zones {left, top, right, bottom, scene, mode}: mode 0 enters FarmScreens scene, 5 and 6
	 * the gift scene with that stats[19], -1 the game's own scene.
	 */
	public static final short[][] ZONES = {
			{10, 40, 70, 90, 5, 0}, {90, 40, 150, 90, 8, 0}, {170, 40, 230, 90, 9, 0}, {10, 130, 70, 180, 10, 0},
			{170, 130, 230, 180, 13, 5}, {10, 220, 70, 270, 13, 6}, {170, 220, 230, 270, 8, -1}};
	/**
	 * Index-aligned with ZONES; paint draws each name at its zone's centre.
	 */
	public static final String[] ZONE_NAMES = {"商店", "农场", "老虎机", "制作", "送礼", "陆昊", "战斗"};
	/**
	 * The fight's enemies as attrs rows: [3] state, [6] sprite set, [8] x, [9] y, [15] facing,
	 * with the place each walks in to.
	 */
	public static final short[][] ENEMIES = {
			{0, 0, 0, 2, 0, 0, 2, 0, 230, 200, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 2, 0, 0, 2, 0, 230, 260, 0, 0, 0, 0, 0, 0, 0}};
	/**
	 * Index-aligned with ENEMIES: each enemy starts at x 230 and walks in to its place here.
	 */
	public static final short[][] ENEMY_PLACES = {{170, 200}, {190, 260}};
	/**
	 * KeyInput commands {key, release mode, hold, repeat}: a wait while all walk in, a short walk
	 * right, then fire three times, each on the last frame of the attack before.
	 */
	public static final int[] TUTORIAL = {0, 0, 0, 20, 6, 0, 3, 0, 5, 2, 1, 0, 0, 0, 0, 1, 5, 2, 1, 0, 0, 0, 0, 2,
			5, 2, 1, 0, 0, 0, 0, 8};
	/**
	 * Per sprite set (player in the fight, player on the map, enemy, prop) and animation:
	 * {loops, duration, power, ...}.
	 */
	public static final short[][][] FRAMES = {
			{{0, 2, 0, 2, 0, 2, 0}, {0, 2, 0, 2, 0, 2, 0}, {0, 2, 0, 2, 0, 2, 0}, {1, 4, 0, 4, 0},
					{1, 2, 0, 2, 0, 2, 0, 2, 0}, {0, 2, 0, 1, 1, 3, 0}, {0, 2, 0, 1, 1, 3, 0}, {0, 2, 0, 1, 3, 3, 0},
					{0, 3, 0, 3, 0, 6, 0}},
			{{1, 4, 0}, {1, 4, 0}, {1, 4, 0}, {1, 2, 0, 2, 0, 2, 0, 2, 0}, {1, 2, 0, 2, 0, 2, 0, 2, 0},
					{1, 2, 0, 2, 0, 2, 0, 2, 0}},
			{{0, 2, 0, 2, 0, 2, 0}, {1, 2, 0, 2, 0}, {1, 4, 0, 4, 0}, {1, 2, 0, 2, 0, 2, 0, 2, 0}, {0, 3, 0, 1, 1, 4, 0},
					{0, 3, 0, 1, 3, 4, 0}, {0, 3, 0, 3, 0, 8, 0}},
			{{1, 10, 0}}};
	/**
	 * Index-aligned with FRAMES; init loads each sheet in 32 by 48 cells.
	 */
	public static final String[] SHEETS = {"/bin/player.png", "/bin/player_map.png", "/bin/enemy.png", "/bin/prop.png"};

	/**
	 * The whole array is saved, and load replaces it with an array of the stored length. [18]
	 * holds the fight phase, [19] the gift mode, and [23] a count raised by one per won fight, up
	 * to 27.
	 */
	public static short[] stats = new short[40];
	public static Image sceneImage;
	public static final String[] sceneImages = {null, null, "/bin/bg2.png", "/bin/bg3.png", null, null, "/bin/bg6.png",
			"/bin/bg7.png"};
	public static int returnScene;
	public static int sceneId = -1;
	/**
	 * It is applied at the start of the next step, so a switch asked for during updateFight
	 * rebuilds the actor list outside updateWorld's loops.
	 */
	private static int requestedScene = -1;
	public static Sprite[] attackTables;
	/**
	 * There are eight fixed slots and addActor checks no bounds; the fight uses four (player, two
	 * enemies, prop).
	 */
	public static ActorBase[] actors = new ActorBase[8];
	/**
	 * Indexes into actors, in update and draw order: by y.
	 */
	public static int[] actorOrder = new int[8];
	public static int actorCount;
	public static PlayerUnit player;
	/**
	 * The view in world coordinates {left, top, right, bottom}.
	 */
	public static short[] playerBox = {0, 0, 240, 320};
	public static short[] floor = MAP_FLOOR;
	/**
	 * The player's map position; enterZone stores it and setScene(4) puts the player back there.
	 */
	public static short[] mapPosition = {120, 200};
	public static int gameMode;
	public static ActorBase ui;
	public static int tickCount;
	public static boolean running;

	public Game() {
		setFullScreenMode(true);
		init();
	}

	/**
	 * Loads the sprite sets and makes the player and the fight's prop.
	 */
	public static final void init() {
		// One Sprite per FRAMES entry, so a unit's attrs[6] indexes straight into this array.
		attackTables = new Sprite[FRAMES.length];
		for (int i = 0; i < FRAMES.length; i++) {
			attackTables[i] = new Sprite(SHEETS[i], 32, 48, FRAMES[i]);
		}
		player = new PlayerUnit();
		player.reset();
		// The prop uses sprite set 3 and is placed once here; only the fight adds it to the actor
		// list, and it reuses this same object each time.
		ui = new Prop();
		ui.attrs[6] = 3;
		ui.attrs[8] = 120;
		ui.attrs[9] = 170;
		ui.reset();
		sceneId = -1;
		requestedScene = -1;
	}

	public static final void requestScene(byte scene) {
		requestedScene = scene;
	}

	public static final void refresh() {
		FarmScreens.syncStoryPosition();
	}

	public static final void setScene(int scene) {
		// The previous scene decides below whether to save and whether to load the tutorial
		// script.
		int from = sceneId;
		sceneId = scene;
		ActorBase.menuOpen = false;
		ActorBase.resetAll = false;
		// The actor list empties on every switch. player and ui are reused, while enemies are
		// created fresh.
		actorCount = 0;
		// Clearing the player's flags stops the walk-in and fight flags (2048, 8 and 16) from
		// carrying into the next scene.
		player.flags = 0;
		player.resetMotion();
		if (scene == 4) {
			gameMode = 1;
			stats[18] = 3;
			floor = MAP_FLOOR;
			player.attrs[6] = 1;
			player.attrs[8] = mapPosition[0];
			player.attrs[9] = mapPosition[1];
			addActor(player);
			player.setState((short) 0);
			if (from >= 0) {
				save();
			}
		} else if (scene == 8) {
			gameMode = 0;
			stats[18] = 0;
			floor = FIGHT_FLOOR;
			// Zeroed before walkIn counts the units walking in, so updateFight waits for exactly
			// those units.
			ActorBase.spawnCount = 0;
			player.attrs[6] = 0;
			player.attrs[8] = 10;
			player.attrs[9] = 230;
			addActor(player);
			walkIn(player, 60, 230);
			for (int i = 0; i < ENEMIES.length; i++) {
				Enemy enemy = new Enemy();
				// restore calls reset, so the name is set after the enemy has been rebuilt.
				enemy.restore(ENEMIES[i]);
				enemy.name = "小阿飞";
				addActor(enemy);
				walkIn(enemy, ENEMY_PLACES[i][0], ENEMY_PLACES[i][1]);
				// Written after walkIn because setState overwrites stats[2] with the state code;
				// this value, the enemy's step, must survive it.
				enemy.stats[2] = 4;
			}
			addActor(ui);
			// The tutorial script runs only on a fight entered from the map.
			if (from == 4) {
				KeyInput.loadScript(TUTORIAL);
			}
		}
	}

	private static void addActor(ActorBase actor) {
		actors[actorCount] = actor;
		// The order starts as insertion order; updateWorld re-sorts it by y every tick.
		actorOrder[actorCount] = actorCount;
		actorCount++;
	}

	private static void walkIn(ActorBase actor, int x, int y) {
		// State 100 with flag 2048 walks the unit toward targetX, targetY; updateFight holds phase
		// 0 until spawnCount falls back to 0.
		actor.setState((short) 100);
		actor.setFlag(2048);
		actor.targetX = (short) x;
		actor.targetY = (short) y;
		ActorBase.spawnCount++;
	}

	/**
	 * The map zone holding x, y, or -1.
	 */
	public static final int zoneAt(int x, int y) {
		// The first matching zone wins, and edges are inclusive because inRect uses <= and >=.
		for (int i = 0; i < ZONES.length; i++) {
			if (Util.inRect(x, y, ZONES[i])) {
				return i;
			}
		}
		return -1;
	}

	public static final void enterZone(int zone) {
		returnScene = sceneId;
		mapPosition[0] = player.attrs[8];
		mapPosition[1] = player.attrs[9];
		short[] z = ZONES[zone];
		// A negative mode switches scene directly. A positive mode stores stats[19] for the scene
		// to read, and mode 0 leaves stats[19] untouched.
		if (z[5] < 0) {
			setScene(z[4]);
			return;
		}
		if (z[5] > 0) {
			stats[19] = z[5];
		}
		// menuOpen is set before goToScene, so from the next step on the world stops and
		// FarmScreens takes the tick.
		ActorBase.menuOpen = true;
		FarmScreens.goToScene(z[4]);
	}

	/**
	 * One tick: keys, a requested scene, then the copyright screen, a FarmScreens scene or the
	 * world.
	 */
	public static final void step() {
		KeyInput.update();
		if (requestedScene >= 0) {
			int scene = requestedScene;
			requestedScene = -1;
			setScene(scene);
		}
		tickCount++;
		if (sceneId < 0) {
			if (KeyInput.hasNewPress()) {
				setScene(4);
			}
		} else if (ActorBase.menuOpen) {
			FarmScreens.update();
		} else {
			updateWorld();
		}
	}

	private static void updateWorld() {
		for (int i = 0; i < actorCount; i++) {
			ActorBase actor = actors[actorOrder[i]];
			// tick runs before advanceFrame, so frame timing starts from whatever animation the
			// tick just chose.
			actor.tick();
			actor.advanceFrame();
		}
		// A stable insertion sort on attrs[9]: y values 230, 200, 260 become 200, 230, 260, and
		// equal y keep their order. Units are drawn back to front in this order, and since the
		// list is nearly sorted each tick, the sort is cheap.
		for (int i = 1; i < actorCount; i++) {
			int index = actorOrder[i];
			int j = i;
			for (; j > 0 && actors[actorOrder[j - 1]].attrs[9] > actors[index].attrs[9]; j--) {
				actorOrder[j] = actorOrder[j - 1];
			}
			actorOrder[j] = index;
		}
		if (sceneId == 4) {
			// A zone entered this tick takes precedence over key bit 65536 in the same tick.
			if (ActorBase.pendingTrigger >= 0) {
				int zone = ActorBase.pendingTrigger;
				ActorBase.pendingTrigger = -1;
				enterZone(zone);
			} else if (KeyInput.isPressed(65536)) {
				returnScene = sceneId;
				ActorBase.menuOpen = true;
				FarmScreens.goToScene(1);
			}
		} else if (sceneId == 8) {
			updateFight();
		}
	}

	private static void updateFight() {
		// Phase 0 becomes 1 once everyone has walked in; every unit except the prop then gets
		// flags 8 and 16.
		if (stats[18] == 0 && ActorBase.spawnCount == 0) {
			stats[18] = 1;
			for (int i = 0; i < actorCount; i++) {
				if (actors[i] != ui) {
					actors[i].setFlag(8 | 16);
				}
			}
		}
		// resetAll is recomputed every tick, so enemies leave idle again once the player's state
		// is no longer 8.
		ActorBase.resetAll = player.attrs[3] == 8;
		// Phase 4 restores the player's health and heads back to the map without checking for a
		// win.
		if (stats[18] == 4) {
			player.restoreHealth();
			requestScene((byte) 4);
			return;
		}
		// A win needs phase 1 and every Enemy to report isFinished.
		boolean won = stats[18] == 1;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] instanceof Enemy && !actors[i].isFinished()) {
				won = false;
			}
		}
		if (won) {
			stats[23] = (short) Math.min(stats[23] + 1, 27);
			requestScene((byte) 4);
		}
	}

	public void run() {
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			// The budget is 66 ms per tick, about 15 a second, and the sleep is never under 5 ms.
			// For example, if step and paint take 70 ms, rest is -4 and the loop still sleeps 5
			// ms.
			long rest = 66 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good; running stays true.
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		g.setFont(AppInfo.smallFont);
		if (sceneId < 0) {
			g.setColor(0);
			g.fillRect(0, 0, AppInfo.screenWidth, AppInfo.screenHeight);
			// The trailing '&' lets indexOf find the last segment too, so each '&'-separated part
			// is drawn trimmed on its own line.
			String text = AppInfo.copyrightText + "&";
			int y = 40;
			for (int start = 0, end; (end = text.indexOf('&', start)) >= 0; start = end + 1) {
				Util.drawString(g, text.substring(start, end).trim(), 120, y, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0);
				y += AppInfo.lineHeight + 4;
			}
			return;
		}
		if (ActorBase.menuOpen) {
			FarmScreens.paint(g);
			return;
		}
		FarmScreens.paintBackground(g, 0);
		if (sceneId == 4) {
			for (int i = 0; i < ZONES.length; i++) {
				short[] z = ZONES[i];
				// The colour has an alpha byte, so Util.fillBox fills it translucent over the
				// background.
				Util.fillBox(g, 0x80202020, z[0], z[1], z[2] - z[0], z[3] - z[1]);
				g.setColor(16764672);
				g.drawRect(z[0], z[1], z[2] - z[0], z[3] - z[1]);
				Util.drawString(g, ZONE_NAMES[i], (z[0] + z[2]) / 2, (z[1] + z[3]) / 2, Graphics.BASELINE | Graphics.HCENTER,
						16764672, 9262607);
			}
		}
		// Drawing follows actorOrder, lowest y first, so nearer units overlap farther ones.
		for (int i = 0; i < actorCount; i++) {
			ActorBase actor = actors[actorOrder[i]];
			actor.drawEntity(g, actor.attrs[8] - playerBox[0], actor.attrs[9] - playerBox[1]);
		}
	}

	protected void keyPressed(int keyCode) {
		// Negative key codes are folded to positive before mapping. fallbackKey accumulates held
		// bits, and the whole set is queued on each press.
		KeyInput.fallbackKey |= KeyInput.keyCodeToBit(keyCode < 0 ? -keyCode : keyCode);
		KeyInput.enqueue(KeyInput.fallbackKey);
	}

	protected void keyReleased(int keyCode) {
		// A release only clears the bit; nothing is queued.
		KeyInput.fallbackKey &= ~KeyInput.keyCodeToBit(keyCode < 0 ? -keyCode : keyCode);
	}

	/**
	 * Game.stats, then FarmScreens' own state, in one record.
	 */
	public static final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// stats first, then FarmScreens; load reads them back in the same order.
			Util.writeShorts(stats, out);
			FarmScreens.save(out);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
			// The first save adds the record, which is then record 1; later saves overwrite record
			// 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// Any failure is printed and the game carries on unsaved.
			e.printStackTrace();
		}
	}

	public static final void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
			// With an empty store, stats keeps its 40 zeros and FarmScreens is not loaded.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				stats = Util.readShorts(in);
				FarmScreens.load(in);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
