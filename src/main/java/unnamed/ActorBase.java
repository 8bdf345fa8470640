/*
 * Holds the per-unit state every unit in the world shares, plus static flags that Game,
 * FarmScreens and the subclasses read and write. Subclasses supply reset, updateFrame, tick and
 * canAttack. Each tick, Game.updateWorld calls tick and then advanceFrame on each unit, so a state
 * or animation chosen in tick is timed from that same tick. Movement goes through tryMove, which
 * clamps to Game.floor. On the map, checkTriggers records a zone in pendingTrigger and
 * Game.updateWorld consumes it after every unit has ticked. stats is not allocated in this class
 * and must be set before setState or tryMove runs, since both use stats[2].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shared state of every unit in the world. attrs holds [3] state, [6] sprite set, [7] animation,
 * [8] x, [9] y, [15] facing and [16] mirror (0 draws flipped). counters[0] is the animation frame,
 * advanced by the Game loop after each tick; counters[1] is the unit's own clock.
 */
public abstract class ActorBase {
	// facings 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7 down-right
	public static final int[] STEP_X = {-1, 1, 0, 0, -1, 1, -1, 1};
	/**
	 * Both tables are indexed by facing, so a diagonal moves one unit on each axis; facing 5, for
	 * example, gives (+1, -1).
	 */
	public static final int[] STEP_Y = {0, 0, -1, 1, -1, -1, 1, 1};
	/**
	 * True while a FarmScreens scene runs; the world stands still.
	 */
	public static boolean menuOpen;
	public static boolean dialogOpen;
	/**
	 * Set while the player is dead, so that every enemy drops back to idle.
	 */
	public static boolean resetAll;
	/**
	 * Units still walking in to their places with flag 2048.
	 */
	public static int spawnCount;
	/**
	 * The map zone the player stands in, and the one entered but not yet fired (-1 for none).
	 */
	public static int triggerZone = -1;
	public static int pendingTrigger = -1;

	/**
	 * It has 17 entries, so a saved row of Game.ENEMIES, also 17 shorts, copies in whole.
	 */
	public short[] attrs = new short[17];
	public short[] stats;
	public int[] counters = new int[2];
	public int flags;
	public int stateTicks;
	public short previousState;
	public short turnTarget;
	public short targetX;
	public short targetY;
	public int stuckCount;
	public int limitX;
	public int limitY;
	public int arriveFlag;
	public int paletteIndex;
	/**
	 * It starts at -100 rather than 0, so it lies well behind Game.tickCount, which counts up from
	 * 0.
	 */
	public int lastHitTick = -100;
	public String name;
	/**
	 * Ticks spent on the current frame; setAnimation and each frame change reset it.
	 */
	private int frameTime;
	private boolean animDone;

	public abstract void reset();

	public abstract void updateFrame();

	public abstract boolean tick();

	public abstract byte[][] getAnimationData();

	public abstract boolean canAttack();

	/**
	 * previousState keeps the state being left, and stateTicks restarts. updateFrame then lets the
	 * subclass pick an animation for the new state. Last, stats[2] receives the state code;
	 * because tryMove also uses stats[2] as its default step, any state change overwrites that
	 * step.
	 */
	public void setState(short state) {
		previousState = attrs[3];
		attrs[3] = state;
		stateTicks = 0;
		updateFrame();
		stats[2] = (short) getStateCode();
	}

	/**
	 * Copies a saved attrs row in, then resets the unit from it.
	 */
	public void restore(short[] saved) {
		// Math.min copies only what fits, so a row shorter or longer than 17 entries does not
		// throw.
		System.arraycopy(saved, 0, attrs, 0, Math.min(saved.length, attrs.length));
		reset();
	}

	public boolean takeHit(ActorBase attacker, int amount) {
		return false;
	}

	/**
	 * It restarts at frame 0 with a fresh timer and clears animDone, so isAnimDone and isFinished
	 * describe only the new animation.
	 */
	public final void setAnimation(short anim) {
		attrs[7] = anim;
		counters[0] = 0;
		frameTime = 0;
		animDone = false;
	}

	/**
	 * Called by the Game loop after each tick: the frame moves on once its duration has passed.
	 * Looping animations wrap; the others stay on their last frame and are done.
	 */
	public final void advanceFrame() {
		Sprite sprite = getSprite();
		// The pre-increment counts this tick before comparing. With a duration of 2, the first
		// call makes frameTime 1 and returns; the second makes it 2 and moves the frame on, so
		// each frame shows for two ticks.
		if (sprite == null || ++frameTime < sprite.duration(attrs[7], counters[0])) {
			return;
		}
		frameTime = 0;
		// For a three-frame animation, frames 0 and 1 step forward. On frame 2 a looping animation
		// wraps to 0, while a one-shot stays on frame 2 and sets animDone.
		if (counters[0] + 1 < sprite.frameCount(attrs[7])) {
			counters[0]++;
		} else if (sprite.loops(attrs[7])) {
			counters[0] = 0;
		} else {
			animDone = true;
		}
	}

	public final boolean isAnimDone() {
		return animDone;
	}

	/**
	 * False on the last frame of a one-shot animation and after it.
	 */
	public boolean isOnGround() {
		Sprite sprite = getSprite();
		// With three frames, frames 0 and 1 give true and frame 2 gives false; a missing sprite
		// counts as true.
		return sprite == null || sprite.loops(attrs[7]) || counters[0] + 1 < sprite.frameCount(attrs[7]);
	}

	/**
	 * The current frame has power.
	 */
	public boolean isReady() {
		// Unlike getSprite, this indexes Game.attackTables directly, so it needs Game.init to have
		// run. The power comes from Game.FRAMES through Sprite.getFrameIndex.
		return Game.attackTables[attrs[6]].getFrameIndex(attrs[7], counters[0]) != 0;
	}

	public final boolean isFinished() {
		// Both the 8192 flag and a finished one-shot animation are needed; Game.updateFight counts
		// an enemy as beaten only when this holds.
		return hasFlag(8192) && animDone;
	}

	public int getFacing() {
		return attrs[15];
	}

	public int getStateCode() {
		return attrs[3];
	}

	public final int getAttackIndex() {
		// State 4 gives 0 and state 5 gives 1; states below 4 give negative values.
		return attrs[3] - 4;
	}

	public final int getSpeed() {
		return 1;
	}

	public void resetMotion() {
		counters[1] = 0;
		stuckCount = 0;
	}

	/**
	 * A stuck count lasts only through a walk in state 100.
	 */
	public final void tickTimers() {
		if (attrs[3] != 100) {
			stuckCount = 0;
		}
	}

	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public final void setFlag(int flag) {
		flags |= flag;
	}

	public final void clearFlag(int flag) {
		flags &= ~flag;
	}

	public final void setDirection(short dir) {
		attrs[15] = dir;
		// Facings 2 and 3 (up and down) leave attrs[16] alone, so the unit keeps its last left or
		// right mirror.
		if (dir == 0 || dir == 4 || dir == 6) {
			attrs[16] = 0;
		} else if (dir == 1 || dir == 5 || dir == 7) {
			attrs[16] = 1;
		}
	}

	public final void turnToward() {
		setDirection(turnTarget);
	}

	/**
	 * The side a stands on from b: 0 when a is left of b, else 1.
	 */
	public final short directionBetween(int a, int b) {
		// Equal values give 1.
		return (short) (a < b ? 0 : 1);
	}

	/**
	 * One step in dir, a 0 step taking stats[2], clamped to the scene's floor. limitX and limitY
	 * hold the position reached; false when the floor stopped the step.
	 */
	public final boolean tryMove(int dir, int stepX, int stepY) {
		// An out-of-range dir returns before anything moves, leaving position, limitX and limitY
		// unchanged.
		if (dir < 0 || dir > 7) {
			return false;
		}
		// A step of 0 means "use stats[2]", so a zero step cannot be asked for; with stats[2] at
		// 4, the unit moves 4 pixels on each axis it steps on.
		if (stepX == 0) {
			stepX = stats[2];
		}
		if (stepY == 0) {
			stepY = stats[2];
		}
		int x = attrs[8] + STEP_X[dir] * stepX;
		int y = attrs[9] + STEP_Y[dir] * stepY;
		// Clamping example: with x at 10 and a step of 4 to the left, x becomes 6 and is clamped
		// to Game.floor[0], which is 8 on both floors. The unit stops at 8 and the method returns
		// false.
		limitX = Math.max(Game.floor[0], Math.min(Game.floor[2], x));
		limitY = Math.max(Game.floor[1], Math.min(Game.floor[3], y));
		attrs[8] = (short) limitX;
		attrs[9] = (short) limitY;
		return limitX == x && limitY == y;
	}

	/**
	 * The body, {left, top, right, bottom}.
	 */
	public short[] getHurtBox() {
		// The box is 20 pixels wide and 40 tall, centred on x, with its bottom at the feet (y).
		return new short[] {(short) (attrs[8] - 10), (short) (attrs[9] - 40), (short) (attrs[8] + 10), attrs[9]};
	}

	/**
	 * The reach in front of the facing.
	 */
	public short[] getAttackBox() {
		// When attrs[16] is 0 the 35-pixel box lies to the left of x, otherwise to the right.
		// Vertically it spans from 35 to 5 pixels above the feet.
		int left = attrs[16] == 0 ? attrs[8] - 35 : attrs[8];
		return new short[] {(short) left, (short) (attrs[9] - 35), (short) (left + 35), (short) (attrs[9] - 5)};
	}

	/**
	 * Fights keep to a lane: the other unit must stand within 10 pixels of depth.
	 */
	public final boolean canReach(ActorBase other) {
		return Math.abs(attrs[9] - other.attrs[9]) <= 10;
	}

	public final boolean isOpponent(ActorBase other) {
		// Only pairs that include Game.player count, so two enemies are never opponents of each
		// other.
		return other != this && (this == Game.player || other == Game.player);
	}

	public final int getCurrentTick() {
		return Game.tickCount;
	}

	public final int getLastHitTick() {
		return lastHitTick;
	}

	public final Sprite getSprite() {
		// Before Game.init, attackTables is null, so drawing and advanceFrame do nothing.
		return Game.attackTables == null ? null : Game.attackTables[attrs[6]];
	}

	public void drawEntity(Graphics g, int x, int y) {
		Sprite sprite = getSprite();
		if (sprite != null) {
			// The cell is drawn mirrored when attrs[16] is 0, which matches the left-facing
			// directions chosen in setDirection.
			sprite.draw(g, attrs[7], counters[0], x, y, attrs[16] == 0);
		}
	}

	public final void drawShadow(Graphics g, int x, int y) {
		g.setColor(0x303030);
		// A 24 by 6 ellipse centred on x, y.
		g.fillArc(x - 12, y - 3, 24, 6, 0, 360);
	}

	public final void drawNameTag(Graphics g, int x, int y) {
		if (name != null) {
			Util.drawString(g, name, x, y, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0);
		}
	}

	/**
	 * A red mark over a unit that can be hit now.
	 */
	public final void drawIcon(Graphics g, int x, int y) {
		if (canAttack()) {
			g.setColor(0xff3030);
			g.fillTriangle(x - 3, y - 4, x + 3, y - 4, x, y);
		}
	}

	/**
	 * On the map, a zone the player walks into is entered at the end of the tick.
	 */
	public final void checkTriggers() {
		// Zones exist only in scene 4, the map.
		if (Game.sceneId != 4) {
			return;
		}
		int zone = Game.zoneAt(attrs[8], attrs[9]);
		// A zone fires only when it differs from the last one seen, so standing inside it fires
		// once. Walking out makes the zone -1, and that sets pendingTrigger to -1, which Game
		// ignores because it checks for values of 0 or more.
		if (zone != triggerZone) {
			triggerZone = zone;
			pendingTrigger = zone;
		}
	}

	/**
	 * A state change drops the trigger entered in this tick; the zone is checked again next tick.
	 */
	public static final void clearPending() {
		// Resetting triggerZone to -1 makes the next checkTriggers see the zone the player stands
		// in as new, so it becomes pending again.
		if (pendingTrigger >= 0) {
			triggerZone = -1;
			pendingTrigger = -1;
		}
	}
}
