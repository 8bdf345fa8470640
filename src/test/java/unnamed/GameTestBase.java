/*
 * Shared fixture for the game tests. It boots MicroEmulator headless once with an in-memory record
 * store and keeps one Game canvas across all tests. Before each test it resets the static game
 * state and puts the game on the map. Helpers feed key codes to that canvas and run ticks as a
 * step followed by a paint onto an off-screen 240x320 image, which pixel() reads back.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;

/**
 * Starts MicroEmulator's headless device once, then gives each test a fresh game on the map.
 */
public abstract class GameTestBase {
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	/**
	 * Static, so the emulator and canvas are created only once per JVM, whichever test class runs
	 * first.
	 */
	private static Game game;
	protected static Image screen;
	protected static Graphics g;

	@Before
	public void startGame() {
		if (game == null) {
			org.microemu.app.Headless.main(new String[] {"--rms", "memory"});
			game = new Game();
		}
		Game.init();
		KeyInput.reset();
		KeyInput.commandQueue.removeAllElements();
		KeyInput.scriptActive = false;
		// A fixed seed makes random outcomes, such as slot stops, the same on every run.
		Util.random = new Random(1);
		// These arrays are replaced, not cleared, so a test that swapped in its own arrays cannot
		// leak them into the next test.
		Game.stats = new short[40];
		Game.mapPosition[0] = 120;
		Game.mapPosition[1] = 200;
		ActorBase.triggerZone = -1;
		ActorBase.pendingTrigger = -1;
		FarmScreens.money = 0;
		FarmScreens.inventoryCounts = new int[4][10];
		FarmScreens.affinity = new short[5];
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
		// Every test starts on the map, scene 4, at map position (120, 200).
		Game.setScene(4);
	}

	/**
	 * Ticks as the game loop runs them: a step, then a paint.
	 */
	protected static void step(int ticks) {
		for (int i = 0; i < ticks; i++) {
			Game.step();
			game.paint(g);
		}
	}

	/**
	 * A key tapped through the canvas as the phone sends it: down for one tick, up the next.
	 */
	protected static void press(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
		step(2);
	}

	protected static void hold(int keyCode, int ticks) {
		game.keyPressed(keyCode);
		// The release is sent without a tick, so the game only sees it on the following step.
		step(ticks);
		game.keyReleased(keyCode);
	}

	protected void paint() {
		game.paint(g);
	}

	/**
	 * FarmScreens keeps its scene state private; tests read and pin it by name.
	 */
	protected static Object screenField(String name) throws Exception {
		java.lang.reflect.Field field = FarmScreens.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	protected static void setScreenField(String name, Object value) throws Exception {
		java.lang.reflect.Field field = FarmScreens.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so that colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}
}
