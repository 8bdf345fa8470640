/*
 * Runs the whole game on the headless canvas: the opening screen, map zones and the phone menu,
 * the record-store save, the tutorial script, and the start, win and loss of a fight. Tests drive
 * it with the base class's key and tick helpers. They read the results from Game's static stats,
 * scene id and actors.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start, the map with its zones and save, and the fight scene.
 */
public class GameTest extends GameTestBase {
	@Test
	public void opensOnTheCopyrightThenTheMap() {
		// Calling init again without setScene(4) leaves the game on its first screen, scene -1.
		Game.init();
		step(3);
		assertEquals(-1, Game.sceneId);
		int lit = 0;
		// The column at x 120 must show drawn pixels while the corner at (5, 5) stays black.
		for (int y = 40; y < 200; y++) {
			lit += pixel(120, y) != 0 ? 1 : 0;
		}
		assertEquals(0, pixel(5, 5));
		assertTrue(lit > 10);
		// FIRE moves on to the map (scene 4) in game mode 1.
		press(FIRE);
		assertEquals(4, Game.sceneId);
		assertEquals(1, Game.gameMode);
		assertEquals(3, Game.stats[18]);
		assertEquals(1, Game.player.attrs[6]);
	}

	@Test
	public void walkingIntoAZoneEntersItOnceUntilLeft() {
		Game.player.attrs[8] = 120;
		Game.player.attrs[9] = 100;
		// Starting from (120, 100), four ticks up reach a zone. Entering it opens the menu,
		// records the map as the return scene and takes stats[32] to -5.
		hold(UP, 4);
		assertTrue(ActorBase.menuOpen);
		assertEquals(4, Game.returnScene);
		assertEquals(-5, Game.stats[32]);
		short y = Game.player.attrs[9];
		press(SOFT_RIGHT);
		assertFalse(ActorBase.menuOpen);
		assertEquals(4, Game.sceneId);
		// Closing the menu leaves the player where it stood inside the zone.
		assertEquals(y, Game.player.attrs[9]);
		// While the player stays inside, five more ticks do not enter the zone again. Leaving and
		// walking back in does, taking stats[32] down another 5 to -10.
		step(5);
		assertFalse(ActorBase.menuOpen);
		hold(DOWN, 4);
		hold(UP, 5);
		assertTrue(ActorBase.menuOpen);
		assertEquals(-10, Game.stats[32]);
	}

	@Test
	public void leftSoftKeyOpensThePhoneMenu() {
		press(SOFT_LEFT);
		assertTrue(ActorBase.menuOpen);
		press(SOFT_RIGHT);
		assertFalse(ActorBase.menuOpen);
	}

	@Test
	public void theSaveKeepsMoneyBagPlantsAffinityAndStage() {
		FarmScreens.money = 345;
		FarmScreens.inventoryCounts[2][3] = 4;
		FarmScreens.savedPlantStages = new short[] {3, -1, 6};
		FarmScreens.plantSeedKinds = new short[] {1, 0, 4};
		FarmScreens.affinity[2] = 15;
		Game.stats[23] = 9;
		// Opening and closing the menu writes the save. The fields are then wiped, so load must
		// restore each one from the in-memory record store.
		press(SOFT_LEFT);
		press(SOFT_RIGHT);
		FarmScreens.money = 0;
		FarmScreens.inventoryCounts = new int[4][10];
		FarmScreens.savedPlantStages = new short[3];
		FarmScreens.plantSeedKinds = new short[3];
		FarmScreens.affinity = new short[5];
		Game.stats = new short[40];
		Game.load();
		assertEquals(345, FarmScreens.money);
		assertEquals(4, FarmScreens.inventoryCounts[2][3]);
		assertArrayEquals(new short[] {3, -1, 6}, FarmScreens.savedPlantStages);
		assertArrayEquals(new short[] {1, 0, 4}, FarmScreens.plantSeedKinds);
		assertEquals(15, FarmScreens.affinity[2]);
		assertEquals(9, Game.stats[23]);
	}

	@Test
	public void theTutorialChainsThreeAttacksThenRestartsTheFight() {
		Game.enterZone(6);
		assertTrue(KeyInput.scriptActive);
		boolean[] seen = new boolean[9];
		for (int i = 0; i < 80 && KeyInput.scriptActive; i++) {
			step(1);
			// The % 100 folds scripted states such as 100 onto the plain ones, so seen records the
			// attack states 2, 3 and 4.
			seen[Game.player.attrs[3] % 100] = true;
		}
		assertTrue(seen[2] && seen[3] && seen[4]);
		// The tick after the script ends restarts the fight: scene 8, fight flag 0 and a
		// three-actor walk-in pending again.
		step(1);
		assertFalse(KeyInput.scriptActive);
		assertEquals(8, Game.sceneId);
		assertEquals(0, Game.stats[18]);
		assertEquals(3, ActorBase.spawnCount);
	}

	private void startFight() {
		Game.sceneId = 8;
		Game.setScene(8);
	}

	@Test
	public void theWalkInStartsTheFight() {
		startFight();
		assertEquals(3, ActorBase.spawnCount);
		assertTrue(Game.player.hasFlag(2048));
		// spawnCount counts down through the walk-in while stats[18] stays 0. stats[18] becomes 1
		// only after the count reaches 0.
		for (int i = 0; i < 40 && ActorBase.spawnCount > 0; i++) {
			assertEquals(0, Game.stats[18]);
			step(1);
		}
		assertEquals(0, ActorBase.spawnCount);
		assertEquals(1, Game.stats[18]);
		for (int i = 0; i < Game.actorCount; i++) {
			ActorBase actor = Game.actors[i];
			assertFalse(actor.hasFlag(2048));
			// Every actor except Game.ui ends up with both flags 8 and 16.
			assertEquals(actor != Game.ui, actor.hasFlag(8) && actor.hasFlag(16));
		}
	}

	@Test
	public void aWonFightMovesTheStoryOnUpToTwentySeven() {
		// Winning at stage 26 advances the story to 27, and winning at 27 leaves it at 27.
		short[] stages = {26, 27};
		for (int round = 0; round < stages.length; round++) {
			Game.stats[23] = stages[round];
			startFight();
			step(20);
			for (int i = 0; i < Game.actorCount; i++) {
				if (Game.actors[i] instanceof Enemy) {
					// 5000 damage ends each enemy, and 30 ticks later the game is back on the map.
					Game.actors[i].takeHit(Game.player, 5000);
				}
			}
			step(30);
			assertEquals(4, Game.sceneId);
			assertEquals(27, Game.stats[23]);
		}
	}

	@Test
	public void aLostFightRestoresHealthOnTheMap() {
		startFight();
		step(20);
		// At 40 health the enemies finish the player. resetAll must be seen on some tick before
		// the map returns with full health and flag 8192 cleared.
		Game.player.stats[4] = 40;
		boolean held = false;
		for (int i = 0; i < 300 && Game.sceneId == 8; i++) {
			step(1);
			held |= ActorBase.resetAll;
		}
		assertTrue(held);
		assertEquals(4, Game.sceneId);
		assertEquals(1000, Game.player.stats[4]);
		assertFalse(Game.player.hasFlag(8192));
	}
}
