/*
 * Drives the fight scene's actors through Game's shared statics and checks their walking, hits,
 * enemy behaviour, scripted walks, health bars and the prop. Each test starts from the fresh map
 * that the base class builds. Most tests enter scene 8 through fight(), which waits out the
 * walk-in, and then pin actors in place with place(). Positions are read from attrs[8] and
 * attrs[9], state codes from attrs[3] and health from stats[4], which starts at 1000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * PlayerUnit, Enemy and Prop in Game's actor arrays, run by the game loop.
 */
public class ActorTest extends GameTestBase {
	private Enemy first;
	private Enemy second;

	/**
	 * The fight after its walk-in, the enemies found in the actor array.
	 */
	private void fight() {
		Game.sceneId = 8;
		Game.setScene(8);
		first = (Enemy) Game.actors[1];
		second = (Enemy) Game.actors[2];
		// Waits up to 40 ticks for Game.stats[18] to turn 1, which happens once the walk-in ends.
		// The assert then fails the test rather than letting it run against a fight that has not
		// started.
		for (int i = 0; i < 40 && Game.stats[18] != 1; i++) {
			step(1);
		}
		assertEquals(1, Game.stats[18]);
	}

	private void place(ActorBase actor, int x, int y, int facing) {
		actor.attrs[8] = (short) x;
		actor.attrs[9] = (short) y;
		actor.turnTarget = (short) facing;
		actor.turnToward();
	}

	@Test
	public void thePlayerWalksInEightDirections() {
		int[] keys = {UP, DOWN, LEFT, RIGHT, '1', '3', '7', '9'};
		int[][] steps = {{0, -6}, {0, 6}, {-6, 0}, {6, 0}, {-6, -6}, {6, -6}, {-6, 6}, {6, 6}};
		for (int i = 0; i < keys.length; i++) {
			// Each key starts from (120, 200) in state 0. Four held ticks give three steps of 6,
			// so UP ends at (120, 182) and '9' ends at (138, 218).
			place(Game.player, 120, 200, 0);
			Game.player.setState((short) 0);
			hold(keys[i], 4);
			assertEquals(120 + 3 * steps[i][0], Game.player.attrs[8]);
			assertEquals(200 + 3 * steps[i][1], Game.player.attrs[9]);
			// hold releases the key without a tick, so this step lets the release land before the
			// next key is tried.
			step(1);
		}
	}

	@Test
	public void anOppositeRequestStopsTheWalk() {
		hold(RIGHT, 3);
		assertEquals(1, Game.player.attrs[3]);
		short x = Game.player.attrs[8];
		// After three ticks right the player is walking (state 1). One tick of LEFT drops it back
		// to state 0 without changing x.
		hold(LEFT, 1);
		assertEquals(0, Game.player.attrs[3]);
		assertEquals(x, Game.player.attrs[8]);
	}

	@Test
	public void aHitCostsTheFormulaKnocksBackAndAFallEndsTheEnemy() {
		fight();
		// Flag 8192 is the mark a finished enemy carries; setting it keeps second out so that only
		// first takes part.
		second.setFlag(8192);
		place(Game.player, 60, 230, 1);
		place(first, 80, 230, 0);
		first.setState((short) 2);
		first.stats[18] = 0;
		press(FIRE);
		// The loop stops at the first tick on which first's health drops below 1000, or after four
		// ticks.
		for (int i = 0; i < 4 && first.stats[4] == 1000; i++) {
			step(1);
		}
		int lost = 1000 - first.stats[4];
		// Either damage amount is accepted, 30 or 90.
		assertTrue("lost " + lost, lost == 60 - 30 || lost == 120 - 30);
		assertEquals(0, first.attrs[3]);
		short x = first.attrs[8];
		// The player stands at x 60 and first at 80, so the knockback must raise first's x within
		// two ticks.
		step(2);
		assertTrue(first.attrs[8] > x);
		// With only 10 health left, even a zero-damage hit sends first into state 6, the fall,
		// which then ends it.
		first.stats[4] = 10;
		first.takeHit(Game.player, 0);
		assertEquals(6, first.attrs[3]);
		for (int i = 0; i < 30 && !first.isFinished(); i++) {
			step(1);
		}
		assertTrue(first.hasFlag(8192));
		assertFalse(first.canAttack());
		// Once the enemy is out, takeHit refuses even a 500-point hit and returns false.
		assertFalse(first.takeHit(Game.player, 500));
		paint();
		// The health bar, drawn red above a fighting enemy, is gone once the enemy is finished.
		assertTrue(pixel(first.attrs[8] - 8, first.attrs[9] - 59) != 0xff0000);
	}

	@Test
	public void enemiesChaseAndHitThePlayerOnlyFromNearby() {
		fight();
		boolean chased = false;
		boolean attacked = false;
		for (int i = 0; i < 200 && Game.player.stats[4] == 1000; i++) {
			step(1);
			// States 3 count as chasing and states 4 to 5 as attacking. The loop ends at the first
			// hit on the player.
			chased |= first.attrs[3] == 3 || second.attrs[3] == 3;
			attacked |= first.attrs[3] >= 4 && first.attrs[3] <= 5 || second.attrs[3] >= 4 && second.attrs[3] <= 5;
		}
		assertTrue(chased && attacked);
		assertTrue(Game.player.stats[4] < 1000);
		assertTrue(Game.player.attrs[3] == 5 || Game.player.attrs[3] == 6);
		short health = Game.player.stats[4];
		// Negative damage leaves health unchanged rather than healing.
		Game.player.takeHit(first, -40);
		assertEquals(health, Game.player.stats[4]);
		second.setFlag(8192);
		place(Game.player, 200, 230, 0);
		// With first 140 pixels from the player and its attack timer close to due, it must not
		// start an attack on the next tick.
		place(first, 60, 230, 0);
		first.reset();
		first.setState((short) 2);
		first.attackTimer = 3;
		step(1);
		assertTrue(first.attrs[3] != 4);
	}

	@Test
	public void aWalkToATargetEndsThereOrAfterFourFailedSteps() {
		Game.sceneId = 8;
		Game.setScene(8);
		// Scene 8 opens with the player in the walk-in state 100. Within 12 ticks the walk ends
		// near x 60 and flag 2048 is cleared.
		for (int i = 0; i < 12 && Game.player.attrs[3] == 100; i++) {
			step(1);
		}
		assertEquals(0, Game.player.attrs[3]);
		assertTrue(Math.abs(Game.player.attrs[8] - 60) <= 5);
		assertFalse(Game.player.hasFlag(2048));
		fight();
		first.setFlag(8192);
		second.setFlag(8192);
		place(Game.player, 60, 165, 1);
		Game.player.targetX = 60;
		Game.player.targetY = 100;
		Game.player.setState((short) 100);
		Game.player.setFlag(2048);
		// A forced walk up from y 165 toward y 100 gets no further than 160. Within five ticks it
		// still ends in state 0 and takes spawnCount from 1 to 0, and the next tick leaves the
		// count at 0.
		ActorBase.spawnCount = 1;
		step(5);
		assertEquals(0, Game.player.attrs[3]);
		assertEquals(160, Game.player.attrs[9]);
		assertEquals(0, ActorBase.spawnCount);
		step(1);
		assertEquals(0, ActorBase.spawnCount);
	}

	@Test
	public void healthBarsShowOnlyInTheFightInThreeColours() {
		Game.sceneId = 8;
		Game.setScene(8);
		paint();
		// Before the walk-in ends, no green bar is painted at (12, 62).
		assertTrue(pixel(12, 62) != 0x00ff00);
		fight();
		// The player's bar colour follows health: 1000 is green, 400 yellow and 200 red.
		int[] health = {1000, 400, 200};
		int[] colours = {0x00ff00, 0xffff00, 0xff0000};
		for (int i = 0; i < health.length; i++) {
			Game.player.stats[4] = (short) health[i];
			paint();
			assertEquals(colours[i], pixel(12, 62));
		}
		assertEquals(0xff0000, pixel(first.attrs[8] - 9, first.attrs[9] - 59));
	}

	@Test
	public void thePropIsSceneryAndNeverHit() {
		fight();
		first.setFlag(8192);
		second.setFlag(8192);
		place(Game.player, 100, 170, 1);
		Game.player.setState((short) 0);
		press(FIRE);
		step(6);
		// After an attack aimed at the prop, its state and stats[4] both stay 0, and it still
		// draws its grey 20 pixels above its base.
		assertEquals(0, Game.ui.attrs[3]);
		assertEquals(0, Game.ui.stats[4]);
		assertEquals(0xa0a0a0, pixel(Game.ui.attrs[8], Game.ui.attrs[9] - 20));
	}
}
