/*
 * Exercises each FarmScreens scene through key presses. These are the phone menu with its
 * calendar, profiles and bag, plus the shop, farm, slot, crafting and gift scenes, which are
 * entered by zone number. Keys reach the scenes through the canvas via press and hold. Results are
 * read from public statics, or from private fields through screenField, so renaming a private
 * field breaks these tests. Game's tick paints the scene, except in the slot test, which paints
 * directly to play out the spin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each FarmScreens scene entered as the map enters it, used through key presses.
 */
public class ScreensTest extends GameTestBase {
	private int scene() throws Exception {
		// In currentScene, 1 is the menu, and its three entries open scenes 4, 6 and 2.
		return ((Integer) screenField("currentScene")).intValue();
	}

	/**
	 * Whether the rect holds the yellow of a stocked item's name (the text is antialiased).
	 */
	private boolean hasYellow(int x, int y, int w, int h) {
		FarmScreens.paint(g);
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, x, y, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// A pixel counts as yellow when red is above 0xe0 and blue below 0x30. Green is
			// ignored, so the blended edges of the text still match.
			if ((rgb[i] >> 16 & 0xff) > 0xe0 && (rgb[i] & 0xff) < 0x30) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walking into a zone enters it at the end of a tick; the loop then paints the scene.
	 */
	private void enter(int zone) {
		Game.enterZone(zone);
		paint();
	}

	@Test
	public void menuWrapsAndOpensEachEntry() throws Exception {
		press(SOFT_LEFT);
		assertEquals(1, scene());
		FarmScreens.menuIndex = 0;
		// UP from entry 0 wraps to entry 2, and DOWN from 2 wraps back to 0.
		press(UP);
		assertEquals(2, FarmScreens.menuIndex);
		press(DOWN);
		assertEquals(0, FarmScreens.menuIndex);
		int[] opens = {4, 6, 2};
		for (int i = 0; i < 3; i++) {
			FarmScreens.menuIndex = i;
			press(FIRE);
			assertEquals(opens[i], scene());
			press(SOFT_RIGHT);
			assertEquals(1, scene());
		}
		// Going back from the menu itself closes it, and the tick returns control to the map.
		press(SOFT_RIGHT);
		step(1);
		assertFalse(ActorBase.menuOpen);
		assertEquals(4, Game.sceneId);
	}

	@Test
	public void calendarShowsTheStoryStage() throws Exception {
		Game.stats[23] = 11;
		press(SOFT_LEFT);
		FarmScreens.menuIndex = 0;
		press(FIRE);
		// Story stage 11 selects the calendar tile at row 4, column 1.
		assertEquals(4, FarmScreens.tileRow);
		assertEquals(1, FarmScreens.tileCol);
	}

	@Test
	public void profilesScrollAndChangeCharacterFromStageTwo() throws Exception {
		press(SOFT_LEFT);
		FarmScreens.menuIndex = 1;
		press(FIRE);
		int max = Layout.textScrollMax;
		assertTrue(max > 0);
		// Pressing DOWN max + 1 times shows that scrolling stops at textScrollMax.
		for (int i = 0; i <= max; i++) {
			press(DOWN);
		}
		assertEquals(max, Layout.textScroll);
		press(UP);
		assertEquals(max - 1, Layout.textScroll);
		press(DOWN);
		// Before stage 2, RIGHT keeps character 0. After refresh picks up the new stage, RIGHT
		// moves to character 1 and rewinds the scroll.
		press(RIGHT);
		assertEquals(0, ((Integer) screenField("selectedCharacter")).intValue());
		Game.stats[23] = 2;
		Game.refresh();
		press(RIGHT);
		assertEquals(1, ((Integer) screenField("selectedCharacter")).intValue());
		assertEquals(0, Layout.textScroll);
	}

	@Test
	public void bagListsCategoriesAndShowsStockInItsColour() throws Exception {
		press(SOFT_LEFT);
		FarmScreens.menuIndex = 2;
		press(FIRE);
		// LEFT from category 0 wraps to 3. The first item's name there turns yellow only once that
		// item is stocked.
		press(LEFT);
		assertEquals(3, ((Short) screenField("categoryIndex")).intValue());
		assertFalse(hasYellow(8, 88, 112, 22));
		FarmScreens.inventoryCounts[3][0] = 2;
		assertTrue(hasYellow(8, 88, 112, 22));
		press(DOWN);
		assertEquals(1, ((Short) screenField("itemIndex")).intValue());
	}

	@Test
	public void shopBuysAtThePriceAndSellsAtHalf() throws Exception {
		FarmScreens.money = 7;
		enter(0);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		// Buying item 3/0 with 7 money costs 5, leaving 2.
		press(FIRE);
		assertEquals(2, FarmScreens.money);
		assertEquals(1, FarmScreens.inventoryCounts[3][0]);
		press(FIRE);
		press(FIRE);
		// The second buy opens the confirm but marks it unaffordable, since 2 is less than 5.
		assertTrue(((Boolean) screenField("confirmOpen")).booleanValue());
		assertFalse(((Boolean) screenField("canAfford")).booleanValue());
		press(FIRE);
		press(SOFT_RIGHT);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		// Selling pays half the price, rounded down: 2 + 5/2 = 4. Stock falls to 0.
		press(FIRE);
		assertEquals(4, FarmScreens.money);
		assertEquals(0, FarmScreens.inventoryCounts[3][0]);
		press(FIRE);
		press(FIRE);
		// When the item is out of stock, selling is refused through the same canAfford flag.
		assertFalse(((Boolean) screenField("canAfford")).booleanValue());
		press(FIRE);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		step(1);
		assertEquals(4, Game.sceneId);
		assertFalse(ActorBase.menuOpen);
	}

	private void useTool(int tool) throws Exception {
		// Cycles through the tools with RIGHT until the wanted one is selected, then uses it and
		// dismisses any message.
		while (((Short) screenField("toolIndex")).intValue() != tool) {
			press(RIGHT);
		}
		press(FIRE);
		if (((Boolean) screenField("messageShown")).booleanValue()) {
			press(FIRE);
		}
	}

	@Test
	public void farmPlantsGrowsAndHarvests() throws Exception {
		// Plot 0 is empty, and plot 1 is ripe at stage 6 with seed kind 2. The bag holds one seed
		// of kind 1.
		FarmScreens.savedPlantStages = new short[] {-1, 6, -1};
		FarmScreens.plantSeedKinds = new short[] {0, 2, 0};
		FarmScreens.inventoryCounts[3][1] = 1;
		enter(1);
		useTool(4);
		press(DOWN);
		press(FIRE);
		assertEquals(0, FarmScreens.inventoryCounts[3][1]);
		useTool(5);
		useTool(6);
		press(UP);
		useTool(7);
		// Harvesting the kind 2 plant adds one item to bag category 1, slot 2.
		assertEquals(1, FarmScreens.inventoryCounts[1][2]);
		press(SOFT_RIGHT);
		step(1);
		assertEquals(4, Game.sceneId);
		// Growth is settled on leaving. The new planting reaches stage 1, the harvested plot is
		// empty at -1, and plot 0 keeps seed kind 1.
		assertEquals(1, FarmScreens.savedPlantStages[0]);
		assertEquals(-1, FarmScreens.savedPlantStages[1]);
		assertEquals(1, FarmScreens.plantSeedKinds[0]);
	}

	@Test
	public void farmGrowsOnlyWateredAndFertilized() throws Exception {
		FarmScreens.savedPlantStages = new short[] {2, 2, -1};
		enter(1);
		useTool(5);
		press(UP);
		useTool(6);
		useTool(5);
		press(SOFT_RIGHT);
		// Plot 0 was only watered and stays at 2. Plot 1 was both fertilized and watered and grows
		// to 3.
		assertEquals(2, FarmScreens.savedPlantStages[0]);
		assertEquals(3, FarmScreens.savedPlantStages[1]);
	}

	@Test
	public void farmAsksBeforeRemovingAndWantsSeeds() throws Exception {
		FarmScreens.savedPlantStages = new short[] {3, -1, -1};
		enter(1);
		useTool(8);
		assertTrue(((Boolean) screenField("removeConfirmOpen")).booleanValue());
		// The remove tool only asks at first; the stage stays 3 until FIRE confirms.
		assertEquals(3, ((short[]) screenField("plantStages"))[0]);
		press(FIRE);
		assertEquals(-1, ((short[]) screenField("plantStages"))[0]);
		useTool(4);
		press(FIRE);
		// Planting with no seeds shows a message and still opens the seed picker.
		assertTrue(((Boolean) screenField("messageShown")).booleanValue());
		assertTrue(((Boolean) screenField("seedPickerOpen")).booleanValue());
	}

	@Test
	public void slotBetsRiseFasterWhenHeldAndLeavingRefunds() throws Exception {
		FarmScreens.money = 1000;
		enter(2);
		press(UP);
		// Each bet unit costs 10, so a bet of 1 leaves 990.
		assertEquals(1, ((int[]) screenField("bets"))[0]);
		assertEquals(990, FarmScreens.money);
		hold(UP, 14);
		// While the key is held the bet keeps rising. The expected 51 is the press's 1, plus ten
		// single steps, plus four steps of 10.
		assertEquals(1 + 10 + 4 * 10, ((int[]) screenField("bets"))[0]);
		press(DOWN);
		assertEquals(50, ((int[]) screenField("bets"))[0]);
		press(SOFT_RIGHT);
		// Leaving refunds every staked unit, restoring the full 1000.
		assertEquals(1000, FarmScreens.money);
	}

	@Test
	public void slotPaysByStopPosition() throws Exception {
		// fruitAt maps a stop position to the fruit it pays, or -1 for none. perUnit gives the
		// payout for a bet of 1 on that fruit.
		int[] fruitAt = {0, -1, 3, 1, 0, -1, 2, 1};
		int[] perUnit = {30, 30, 50, 50};
		boolean[] seen = new boolean[8];
		FarmScreens.money = 100000;
		enter(2);
		for (int round = 0; round < 40; round++) {
			for (int fruit = 0; fruit < 4; fruit++) {
				// Bets 1 on each of the four fruits, moving right between them.
				press(UP);
				press(RIGHT);
			}
			int before = FarmScreens.money;
			press(FIRE);
			// Each paint advances the spin, so painting until resultDone plays the spin out
			// without any ticks.
			while (!((Boolean) screenField("resultDone")).booleanValue()) {
				FarmScreens.paint(g);
			}
			FarmScreens.paint(g);
			// With bets of 1, stop 2 (fruit 3) must pay 50 and stop 1 pays nothing. The fixed seed
			// makes the 40 rounds reach all 8 stops.
			int position = ((Short) screenField("spinTarget")).intValue() % 8;
			seen[position] = true;
			int fruit = fruitAt[position];
			assertEquals(before + (fruit < 0 ? 0 : perUnit[fruit]), FarmScreens.money);
			press(FIRE);
		}
		for (int i = 0; i < 8; i++) {
			assertTrue("position " + i, seen[i]);
		}
	}

	private void guess(int a, int b) throws Exception {
		press(FIRE);
		for (int pick = 0; pick < 2; pick++) {
			// Moves the cursor down until it rests on each wanted piece in turn, then picks it
			// with FIRE.
			while (((Short) screenField("cursorPos")).intValue() != (pick == 0 ? a : b)) {
				press(DOWN);
			}
			press(FIRE);
		}
	}

	@Test
	public void craftingPaysAMatchAndTheTenthInARow() throws Exception {
		enter(3);
		guess(((Short) screenField("targetA")).intValue(), ((Short) screenField("targetB")).intValue());
		// A matching pair pays 30.
		assertEquals(30, FarmScreens.money);
		press(FIRE);
		// With the streak at 9, the next match is the tenth in a row. It pays 230 on top, and the
		// streak then resets.
		setScreenField("streak", Short.valueOf((short) 9));
		guess(((Short) screenField("targetA")).intValue(), ((Short) screenField("targetB")).intValue());
		assertEquals(260, FarmScreens.money);
		press(FIRE);
		assertEquals(0, ((Short) screenField("streak")).intValue());
		// (targetB + 1) % 3 never equals targetB, so this guess misses. It pays nothing and sets
		// stats[2] to -1.
		guess(((Short) screenField("targetA")).intValue(), (((Short) screenField("targetB")).intValue() + 1) % 3);
		assertEquals(260, FarmScreens.money);
		assertEquals(-1, Game.stats[2]);
		press(FIRE);
		press(FIRE);
		press(SOFT_RIGHT);
		// Leaving asks first; FIRE confirms, and the tick returns to the map.
		assertTrue(((Boolean) screenField("quitPending")).booleanValue());
		press(FIRE);
		step(1);
		assertEquals(4, Game.sceneId);
	}

	@Test
	public void giftChangesAffinityByTheTable() throws Exception {
		FarmScreens.inventoryCounts[0][0] = 1;
		enter(4);
		// Entering zone 4 sets stats[19] to 5.
		assertEquals(5, Game.stats[19]);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		// Giving item 0/0 to character 1 raises affinity to 5 and uses up the item.
		assertEquals(5, FarmScreens.affinity[1]);
		assertEquals(0, FarmScreens.inventoryCounts[0][0]);
		press(FIRE);
		press(FIRE);
		// A second gift with nothing in stock is refused, and affinity stays at 5.
		assertTrue(((Boolean) screenField("giftNoItem")).booleanValue());
		assertEquals(5, FarmScreens.affinity[1]);
	}

	@Test
	public void giftForLuHaoSetsTheOutcomeAndReturns() throws Exception {
		FarmScreens.inventoryCounts[2][1] = 1;
		enter(5);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		step(1);
		// Giving item 2/1 here sets stats[19] to 8. After the tick the game is back on the map
		// with the menu closed.
		assertEquals(8, Game.stats[19]);
		assertEquals(4, Game.sceneId);
		assertFalse(ActorBase.menuOpen);
	}
}
