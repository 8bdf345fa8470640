/*
 * Loads the save before the first Game is built, runs its loop on a new thread only once, and
 * stops it by clearing Game.running.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Loads the save, shows the Game canvas and starts its loop.
 */
public final class GameMidlet extends MIDlet {
	private Game game;

	protected void startApp() {
		if (game == null) {
			Game.load();
			game = new Game();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Game.running = false;
	}
}
