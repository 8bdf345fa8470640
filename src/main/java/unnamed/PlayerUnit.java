/*
 * Drives a key-controlled actor. tick feeds new presses to advanceCombo, turns held keys into
 * keyMode in readInput, derives facing in updateDirection, counts the shared cooldown down, then
 * dispatches on the state in attrs[3] to one handler. Handlers change state through setState,
 * which resets per-state fields, picks an animation with updateFrame and stores the state code in
 * stats[2]. performAttacks and takeHit exchange damage with actors in Game.actors, and drawEntity
 * draws the sprite and, while Game.stats[18] is 1, a health bar.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PlayerUnit extends ActorBase {
	/**
	 * Counts attack inputs banked during keyMode 18; a finished attack animation spends one to
	 * advance comboStep.
	 */
	public int holdCount;
	public boolean attacked;
	/**
	 * Indexed by state in updateFrame when attrs[6] is 0, so it needs a row for every state from
	 * 0 to 8.
	 */
	public static final short[][] stateTable = { { 3 }, { 4 }, { 5 }, { 6 }, { 7 },{0},{1},{2},{8} };
	public static final short[][] animTable = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, {5} };
	/**
	 * Shared by every instance. It is set to 40 on entering state 8 and counted down once per
	 * update while non-negative. canAttack refuses while it is above 0.
	 */
	public static int cooldown = -1;
	/**
	 * Static, so it keeps the last chosen animation between calls. updateFrame leaves it
	 * unchanged for key modes and facings it has no branch for.
	 */
	private static short nextAnimation;
	public static boolean toggled;
	private boolean cancelled;
	public int[][] keyMasks;
	/**
	 * Set by readInput: 0 for no direction, 1 to 4 for single directions, 5 to 8 for diagonals, or
	 * a completed transition's COL_NEXT such as 18.
	 */
	private int keyMode;
	/**
	 * Offset of the attack state from 2, so 0 to 2 selects states 2 to 4.
	 */
	private int comboStep;
	// column indices into a row of transitions
	public static int COL_STATE;
	public static int COL_PRIORITY;
	public static int COL_TIMER;
	public static int COL_FLAG;
	public static int COL_NEXT;
	public static int COL_INTERVAL;
    /**
     * Each row follows one key sequence from keyMasks: COL_STATE is -2 when disabled, 0 or more
     * for the next expected mask, -1 once complete; COL_TIMER counts frames since the last step
     * and the row resets at each multiple of COL_INTERVAL. COL_FLAG 1 keeps a complete row while
     * its last key is held, and COL_NEXT is the keyMode it yields.
     */
    public int[][] transitions;
    public int targetIndex;

    static {
        COL_STATE = 0;
        COL_PRIORITY = 1;
        COL_TIMER = 2;
        COL_FLAG = 3;
        COL_NEXT = 4;
        COL_INTERVAL = 5;
    }
    
	public PlayerUnit() {
		this.cancelled = false;
		this.comboStep = 0;
		this.holdCount = 0;
		this.attacked = false;
        this.transitions = new int[][] {
                {-2, -1, 0, 1, 0, 1},
                {0, 2, 0, 0, 18, 1}
            };
		// Row i holds the masks for transitions row i; row 0 is empty because its row is disabled,
		// and row 1 completes on one press.
		this.keyMasks = new int[][] { new int[0], { 262656 }, { 16384 }, { 32768 },{16} };
		// -1 means no linked actor; takeHit puts the linked actor into state 2.
		this.targetIndex = -1;
	}
	
	public final boolean isOnGround() {
		return super.isOnGround();
	}
	
	public final boolean isReady() {
		return super.isReady();
	}
	
	public final int getFacing() {
		return super.getFacing();
	}
	
	public final short[] getAttackBox() {
		return super.getAttackBox();
	}
	
	public final void resetMotion() {
		super.resetMotion();
	}
	
	public final int getStateCode() {
		return super.getStateCode();
	}
	
	/**
	 * Same lookup performAttacks uses for hit power.
	 */
	public final int getFramePower() {
		return Game.attackTables[this.attrs[6]].getFrameIndex(this.attrs[7], this.counters[0]);
	}
	
	/**
	 * stats[4] is reduced by takeHit and refilled from stats[5] by restoreHealth. stats[8]
	 * and stats[9] feed the damage sums in performAttacks and takeHit. This also resets the
	 * shared cooldown for every instance.
	 */
	public final void reset() {
		this.stats = new short[42];
		this.stats[0] = 1;
		this.stats[28] = -1;
		this.stats[29] = -1;
		this.stats[30] = -1;
		this.stats[31] = -1;
		this.stats[13] = 0;
		this.stats[4] = 1000;
		this.stats[5] = 1000;
		this.stats[6] = 100;
		this.stats[7] = 100;
		PlayerUnit.cooldown = -1;
		this.stats[8] = 60;
		this.stats[9] = 30;
	}
	
	public final void updateFrame() {
		// State 100 picks its animation from the facing in attrs[15]. Facings 0 and 1 share one
		// animation, and attrs[16], copied below, decides whether drawEntity mirrors it.
		if (this.attrs[3] == 100) {
			if (Game.gameMode != 1) {
				super.setAnimation(PlayerUnit.stateTable[1][0]);
				return;
			}
			System.out.println("baseInfo[INFO_OBJ_DIR]" + this.attrs[15]);
			System.out.println("order" + this.keyMode);
			if (this.attrs[15] == 2) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[4][0];
			} else if (this.attrs[15] == 3) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[5][0];
			} else if (this.attrs[15] == 0) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[3][0];
			} else if (this.attrs[15] == 1) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[3][0];
			}
			this.attrs[16] = this.attrs[15];
			super.setAnimation(PlayerUnit.nextAnimation);
			return;
		} else {
			// attrs[6] 0 picks the animation by state; otherwise keyMode picks it.
			if (this.attrs[6] == 0) {
				super.setAnimation(PlayerUnit.stateTable[this.attrs[3]][0]);
				return;
			}
			if (this.keyMode == 1) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[4][0];
			} else if (this.keyMode == 2) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[5][0];
			} else if (this.keyMode == 3) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[3][0];
			} else if (this.keyMode == 4) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[3][0];
			}
			if (this.keyMode == 5 || this.keyMode == 6 || this.keyMode == 7 || this.keyMode == 8) {
				PlayerUnit.nextAnimation = PlayerUnit.animTable[3][0];
			}
			if (this.keyMode == 0) {
				// keyMode 0 steps the last animation back by three, so 3, 4 and 5 become 0, 1 and
				// 2, while values below 3 are kept.
				PlayerUnit.nextAnimation = (short) ((PlayerUnit.nextAnimation - 3 >= 0) ? (PlayerUnit.nextAnimation - 3) : PlayerUnit.nextAnimation);
			}
			super.setAnimation(PlayerUnit.nextAnimation);
			return;
		}
	}
	
	public final boolean tick() {
		// advanceCombo runs before readInput so a sequence finished by this press is read in the
		// same update.
		if (KeyInput.hasNewPress()) {
			this.advanceCombo();
		}
		this.readInput();
		this.updateDirection();
		if (!ActorBase.dialogOpen && !ActorBase.menuOpen && this.isOnGround()) {
			this.checkTriggers();
		}
		if (PlayerUnit.cooldown >= 0) {
			PlayerUnit.cooldown--;
		}
		switch (this.attrs[3]) {
		case 0: {
			this.handleIdle();
			break;
		}
		case 1: {
			this.handleAlert();
			break;
		}
		case 2:
		case 3:
		case 4: {
			// Attack states fall back to idle unless Game.stats[18] is 1.
			if (Game.stats[18] == 1) {
				this.handleAttack();
				break;
			}
			this.setState((short)0);
			break;
		}
		case 5:
		case 6:
		case 7: {
			this.handleRecover();
			break;
		}
		case 8: {
			this.handleDeath();
			break;
		}
		case 100: {
			this.handleSearch();
			break;
		}
		}
		// attacked is cleared only at the start of performAttacks. After a hit lands, the frame
		// counter holds until that method runs again with isReady true.
		if (this.isOnGround() && !this.attacked) {
			this.counters[1] += this.getSpeed();
		}
		return false;
	}
	
	public final void handleIdle() {
		// This does not return, so the keyMode switch below still runs and can move a dead unit
		// straight to state 1 or 2.
		if (this.stats[4] <= 0 && Game.stats[18] == 1) {
			this.setState((short) 8);
			this.setFlag(16384);
		}
		switch (this.keyMode) {
		case 0: {
			if (PlayerUnit.toggled) {
				Game.ui.setState((short) 0);
				PlayerUnit.toggled = !PlayerUnit.toggled;
				break;
			}
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8: {
			// Both branches enter state 1, and setState itself calls turnToward again.
			if (this.attrs[15] != this.turnTarget) {
				this.turnToward();
				this.setState((short)1);
			}else{this.setState((short)1);}
			break;
		}
		case 18: {
			this.setState((short) 2);
			break;
		}
		}
	}
	
	public final void handleAlert() {
		// updateDirection sets cancelled when the requested direction opposes the current facing;
		// the unit then idles instead of reversing.
		if (this.cancelled) {
			this.setState((short)0);
			return;
		}
		// Speed is rewritten every update because setState overwrites stats[2] with the state
		// code.
		this.stats[2] = 6;
		switch (this.keyMode) {
		case 0: {
			this.setState((short)0);
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8: {
			if (this.attrs[15] != this.turnTarget) {
				this.turnToward();
			}
			this.tryMove(this.attrs[15], this.stats[2], this.stats[2]);
			break;
		}
		case 18: {
			this.setState((short)2);
			break;
		}
		}
	}
	
	public final void handleAttack() {
		// On the ground this only attacks, so the combo switch below runs only while isOnGround is
		// false.
		if (this.isOnGround()) {
			this.performAttacks();
			return;
		}
		switch (this.keyMode) {
		case 0: {
			if (this.isAnimDone()) {
				// Example: comboStep 2 with one banked input goes to 3, wraps to 0 and returns to
				// idle; with none banked the unit idles at once.
				if (this.holdCount > 0) {
					--this.holdCount;
					++this.comboStep;
					if (this.comboStep > 2) {
						this.comboStep = 0;
						this.setState((short)0);
						break;
					}
					this.setState((short) (2 + this.comboStep));
					break;
				} else {
					this.setState((short)0);
					break;
				}
			}
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8: {
			if (this.isAnimDone()) {
				this.setState((short)1);
			}
			if (this.attrs[15] != this.turnTarget) {
				this.turnToward();
				break;
			}
			break;
		}
		case 18: {
			// Each update with keyMode 18 banks an input, and setState into states 2 to 4 empties
			// the bank again; comboStep past 2 wraps to 0, restarting at state 2.
			++this.holdCount;
			if (this.isAnimDone()) {
				if (this.holdCount > 0) {
					--this.holdCount;
					++this.comboStep;
				} else {
					this.comboStep = 0;
				}
				if (this.comboStep > 2) {
					this.comboStep = 0;
					this.setState((short) (2 + this.comboStep));
					break;
				}
				this.setState((short) (2 + this.comboStep));
				break;
			} else {
				break;
			}
		}
		}
	}
	
	public final void handleRecover() {
		if (this.isAnimDone()) {
			this.setState((short)0);
		}
		// Written after any setState call above, so recovery moves at 5 rather than at the state
		// code.
		this.stats[2] = 5;
		this.tryMove(this.attrs[15], this.stats[2], this.stats[2]);
	}
	
	/**
	 * Once the animation ends, flag 8192 stops drawEntity drawing overlays, makes canAttack false and
	 * makes takeHit ignore further hits.
	 */
	public final void handleDeath() {
		if (this.isAnimDone()) {
			this.setFlag(8192);
			this.clearFlag(16);
			this.clearFlag(16384);
			// Moving Game.stats[18] off 1 stops the health bar, the idle death check and the
			// attack states.
			Game.stats[18] = 4;
		}
		this.tryMove(this.attrs[15], this.stats[2], this.stats[2]);
	}
	
	public final void handleSearch() {
		this.moveToTarget();
	}
	
	public final void moveToTarget() {
		// x is compared first, then y: 0 when x is above targetX, 1 when below, 2 when y is above
		// targetY, 3 when below; when both match the default 1 stays.
		int dir = 1;
		if (this.attrs[8] < this.targetX) {
			dir = 1;
		} else if (this.attrs[8] > this.targetX) {
			dir = 0;
		} else if (this.attrs[9] < this.targetY) {
			dir = 3;
		} else if (this.attrs[9] > this.targetY) {
			dir = 2;
		}
		if (dir != this.attrs[15]) {
			this.setDirection((short) dir);
		}
		this.stats[2] = 5;
		// Each failed move counts toward stuckCount; four or more end the walk below.
		if (!this.tryMove(this.attrs[15], 0, 0)) {
			++this.stuckCount;
		}
		// When limitX or limitY has gone past the target in the facing's direction, the position
		// snaps onto the target coordinate.
		switch (this.attrs[15]) {
		case 0: {
			if (this.limitX < this.targetX) {
				this.attrs[8] = this.targetX;
				break;
			}
			break;
		}
		case 1: {
			if (this.limitX > this.targetX) {
				this.attrs[8] = this.targetX;
				break;
			}
			break;
		}
		case 2: {
			if (this.limitY < this.targetY) {
				this.attrs[9] = this.targetY;
				break;
			}
			break;
		}
		case 3: {
			if (this.limitY > this.targetY) {
				this.attrs[9] = this.targetY;
				break;
			}
			break;
		}
		}
		// stop when stuck too often or within 5 pixels of the target
		if (this.stuckCount >= 4 || (this.attrs[8] >= this.targetX - 5 && this.attrs[8] <= this.targetX + 5 && this.attrs[9] >= this.targetY - 5 && this.attrs[9] <= this.targetY + 5)) {
			// Example: target (100, 50) and position (96, 53) are within 5 on both axes, so the
			// walk ends.
			this.setState((short)0);
			this.clearFlag(this.arriveFlag);
			// spawnCount is decremented only for units carrying flag 2048, and the flag is
			// cleared so each does it once.
			if (this.hasFlag(2048)) {
				this.clearFlag(2048);
				--ActorBase.spawnCount;
			}
		}
	}
	
	public final void drawEntity(final Graphics graphics, final int x, final int y) {
		final Sprite sprite = this.getSprite();
		if (sprite == null) {
			return;
		}
		sprite.draw(graphics, this.attrs[7], this.counters[0], x, y, this.attrs[16] == 0, this.paletteIndex);
		if (!this.hasFlag(8192)) {
			this.drawShadow(graphics, x, y);
			if (this.attrs[3] != 8 && Game.stats[18] == 1) {
				// Bar width scales health to 218 pixels plus one; 500 of 1000 gives 109 + 1 = 110.
				// stats[5] must not be 0.
				int fillWidth = this.stats[4] * 218 / this.stats[5] + 1;
				// Three colour bands: above half, above a quarter, otherwise; 500 of 1000 is not
				// above 500, so it takes the middle colour.
				if (this.stats[4] > this.stats[5] / 2) {
					graphics.setColor(65280);
				} else if (this.stats[4] > this.stats[5] / 4) {
					graphics.setColor(16776960);
				} else {
					graphics.setColor(16711680);
				}
				graphics.fillRect(10, 60, fillWidth, 5);
				graphics.setColor(0);
				graphics.drawRect(9, 59, 220, 7);
				graphics.setColor(248, 248, 112);
				graphics.drawRect(10, 60, 218, 5);
				// black outline behind the health text
				graphics.setColor(0);
				// Anchor 36 is Graphics.LEFT plus Graphics.BOTTOM, so y is the bottom edge of the
				// text.
				graphics.drawString("体力: " + this.stats[4] + "/" + this.stats[5], 9, 60, 36);
				graphics.drawString("体力: " + this.stats[4] + "/" + this.stats[5], 10, 59, 36);
				graphics.drawString("体力: " + this.stats[4] + "/" + this.stats[5], 11, 60, 36);
				graphics.drawString("体力: " + this.stats[4] + "/" + this.stats[5], 10, 61, 36);
				if (this.stats[4] > this.stats[5] / 2) {
					graphics.setColor(65280);
				} else if (this.stats[4] > this.stats[5] / 4) {
					graphics.setColor(16776960);
				} else {
					graphics.setColor(16711680);
				}
				graphics.drawString("体力: " + this.stats[4] + "/" + this.stats[5],10, 60, 36);
			}
			this.drawNameTag(graphics, x, y - 50);
			this.drawIcon(graphics, x, y - 55);
		}
	}
	
	public final byte[][] getAnimationData() {
		return null;
	}
	
	/**
	 * performAttacks calls this on the target, so it decides whether this unit can be hit; as
	 * cooldown is static, one unit entering state 8 makes every PlayerUnit unhittable for 40
	 * updates.
	 */
	public final boolean canAttack() {
		if (this.stats != null && this.stats[4] == -1) {
			return false;
		}
		if (this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attrs[3] != 8 && this.attrs[3] != 5 && PlayerUnit.cooldown <= 0) {
			return true;
		}
		return false;
	}
	
	public final void updateDirection() {
		// For keyMode 0 or 18 neither switch matches, so turnTarget keeps its old value and the
		// opposite-facing checks still apply.
		this.cancelled = false;
		switch (this.keyMode) {
		case 3:
		case 5:
		case 7:
		case 11:
		case 13:
		case 15: {
			this.attrs[16] = 0;
			break;
		}
		case 4:
		case 6:
		case 8:
		case 12:
		case 14:
		case 16: {
			this.attrs[16] = 1;
			break;
		}
		}
		switch (this.keyMode) {
		case 1:
		case 9: {
			this.turnTarget = 2;
			break;
		}
		case 2:
		case 10: {
			this.turnTarget = 3;
			break;
		}
		case 3:
		case 11: {
			this.turnTarget = 0;
			break;
		}
		case 4:
		case 12: {
			this.turnTarget = 1;
			break;
		}
		case 5:
		case 13: {
			this.turnTarget = 4;
			break;
		}
		case 6:
		case 14: {
			this.turnTarget = 5;
			break;
		}
		case 7:
		case 15: {
			this.turnTarget = 6;
			break;
		}
		case 8:
		case 16: {
			this.turnTarget = 7;
			break;
		}
		}
		// a request for the opposite of the current facing cancels the move
		if (this.turnTarget == 2 && this.attrs[15] == 3) {
			this.cancelled = true;
			return;
		}
		if (this.turnTarget == 3 && this.attrs[15] == 2) {
			this.cancelled = true;
			return;
		}
		if (this.turnTarget == 0 && this.attrs[15] == 1) {
			this.cancelled = true;
			return;
		}
		if (this.turnTarget == 1 && this.attrs[15] == 0) {
			this.cancelled = true;
			return;
		}
		if (this.turnTarget == 4 && this.attrs[15] == 7) {
			this.cancelled = true;
			return;
		}
		if (this.turnTarget == 7 && this.attrs[15] == 4) {
			this.cancelled = true;
			return;
		}
		if (this.turnTarget == 5 && this.attrs[15] == 6) {
			this.cancelled = true;
			return;
		}
		if (this.turnTarget == 6 && this.attrs[15] == 5) {
			this.cancelled = true;
		}
	}
	
		public final void readInput() {
		int active = 0;
		this.keyMode = 0;
		// && binds tighter than ||, so a lone 32, 128, 2048 or 8192 bit, which keyCodeToBit gives
		// for keys '1', '3', '7' and '9', also selects a diagonal; diagonals are tested before
		// single directions.
		if (KeyInput.isDown(65) && KeyInput.isDown(260) || KeyInput.isDown(32)) {
			this.keyMode = 5;
		} else if (KeyInput.isDown(65) && KeyInput.isDown(1032) || KeyInput.isDown(128)) {
			this.keyMode = 6;
		} else if (KeyInput.isDown(4098) && KeyInput.isDown(260) || KeyInput.isDown(2048)) {
			this.keyMode = 7;
		} else if (KeyInput.isDown(4098) && KeyInput.isDown(1032) || KeyInput.isDown(8192)) {
			this.keyMode = 8;
		} else if (KeyInput.isDown(65)) {
			this.keyMode = 1;
		} else if (KeyInput.isDown(4098)) {
			this.keyMode = 2;
		} else if (KeyInput.isDown(260)) {
			this.keyMode = 3;
		} else if (KeyInput.isDown(1032)) {
			this.keyMode = 4;
		}
		// With attrs[6] 1 the transitions are skipped, so their timers do not advance either.
		if (this.attrs[6] == 1) {
			return;
		}
		for (int i = 0; i < this.transitions.length; ++i) {
			if (this.transitions[i][PlayerUnit.COL_STATE] == -1) {
				// With no direction held a completed row takes over; otherwise it wins only if its
				// priority beats row active's, which starts at row 0 with priority -1. So row 1,
				// priority 2, overrides a held direction with keyMode 18.
				if (this.keyMode == 0) {
					this.keyMode = this.transitions[i][PlayerUnit.COL_NEXT];
					active = i;
					// Unless COL_FLAG is 1 and the sequence's last key is still down, the row
					// resets, so its keyMode lasts one update.
					if (this.transitions[i][PlayerUnit.COL_FLAG] != 1 || !KeyInput.isDown(this.keyMasks[i][this.keyMasks[i].length - 1])) {
						this.resetTransition(i);
					}
				} else if (this.transitions[i][PlayerUnit.COL_PRIORITY] > this.transitions[active][PlayerUnit.COL_PRIORITY]) {
					this.resetTransition(active);
					this.keyMode = this.transitions[i][PlayerUnit.COL_NEXT];
					active = i;
					if (this.transitions[i][PlayerUnit.COL_FLAG] != 1 || !KeyInput.isDown(this.keyMasks[i][this.keyMasks[i].length - 1])) {
						this.resetTransition(i);
					}
				}
			} else if (this.transitions[i][PlayerUnit.COL_STATE] >= 0) {
				++this.transitions[i][PlayerUnit.COL_TIMER];
				// COL_INTERVAL must not be 0 for an active row. Row 1 has interval 1, so it resets
				// every update and can only complete inside advanceCombo.
				if (this.transitions[i][PlayerUnit.COL_TIMER] % this.transitions[i][PlayerUnit.COL_INTERVAL] == 0) {
					this.resetTransition(i);
				}
			}
		}
	}
	
		public final void resetTransition(final int index) {
		// Index -1 resets every row; rows at -2 stay disabled either way.
		if (index == -1) {
			for (int i = 0; i < this.transitions.length; ++i) {
				if (this.transitions[i][PlayerUnit.COL_STATE] != -2) {
					this.transitions[i][PlayerUnit.COL_STATE] = 0;
					this.transitions[i][PlayerUnit.COL_TIMER] = 0;
				}
			}
			return;
		}
		if (this.transitions[index][PlayerUnit.COL_STATE] != -2) {
			this.transitions[index][PlayerUnit.COL_STATE] = 0;
			this.transitions[index][PlayerUnit.COL_TIMER] = 0;
		}
	}
	
		/**
		 * A row advances only if its next mask is held, otherwise it restarts, so a different
		 * press breaks a partial sequence. Reaching the mask count marks it complete with -1.
		 */
		public final void advanceCombo() {
		for (int i = 0; i < this.transitions.length; ++i) {
			final int step = this.transitions[i][PlayerUnit.COL_STATE];
			if (step >= 0) {
				if (KeyInput.isDown(this.keyMasks[i][step])) {
					++this.transitions[i][PlayerUnit.COL_STATE];
					this.transitions[i][PlayerUnit.COL_TIMER] = 0;
					if (this.transitions[i][PlayerUnit.COL_STATE] >= this.keyMasks[i].length) {
						this.transitions[i][PlayerUnit.COL_STATE] = -1;
					}
				} else {
					this.resetTransition(i);
				}
			}
		}
	}
	
		/**
		 * The previous-state switch runs before the new-state switch, so entering state 3 or 4
		 * from idle keeps comboStep at 1 or 2. updateFrame reads the new attrs[3], and stats[2]
		 * is taken after it.
		 */
		public final void setState(short state) {
		ActorBase.clearPending();
		this.previousState = this.attrs[3];
		this.attrs[3] = state;
		this.stateTicks = 0;
		this.turnToward();
		
		switch (this.previousState) {
		case 0:{
			this.comboStep=0;
			break;
		}
		}
		switch (this.attrs[3]) {
		case 1: {
			this.targetIndex = -1;
			break;
		}
		case 2: {
			this.holdCount = 0;
			this.comboStep = 0;
			this.targetIndex = -1;
			break;
		}
		case 3: {
			this.holdCount = 0;
			this.comboStep = 1;
			this.targetIndex = -1;
			break;
		}
		case 4: {
			this.holdCount = 0;
			this.comboStep = 2;
			this.targetIndex = -1;
			break;
		}
		case 8: {
			PlayerUnit.cooldown = 40;
			break;
		}
		}
		this.updateFrame();
		this.stats[2] = (short) this.getStateCode();
	}
	
	public final void performAttacks() {
		if (this.isOnGround() && this.isReady()) {
			this.attacked = false;
			for (int i = 0; i < Game.actorCount; ++i) {
				final ActorBase actor = Game.actors[Game.actorOrder[i]];
				// A hit needs an opponent that canAttack accepts, overlapping attack and hurt
				// boxes, and a Util.roll call that returns false, given actor.stats[18] / 3 when
				// the target is in state 4 or 5 and actor.stats[18] otherwise.
				if (actor != null && this.isOpponent(actor) && actor.canAttack() && Util.overlaps(this.getAttackBox(), actor.getHurtBox()) && ((actor.attrs[3] != 4 && actor.attrs[3] != 5) || !Util.roll(actor.stats[18] / 3, 100)) && (actor.attrs[3] == 4 || actor.attrs[3] == 5 || !Util.roll(actor.stats[18], 100))) {
					actor.turnTarget = this.directionBetween(actor.attrs[8], this.attrs[8]);
					// The target is set idle before takeHit, so any state takeHit sets replaces
					// it.
					actor.setState((short)0);
					int power = Game.attackTables[this.attrs[6]].getFrameIndex(this.attrs[7], this.counters[0]);
					final int raw = new Random().nextInt();
					final int roll = (raw > 0 ? raw : -raw) % 100;
					// roughly one hit in ten deals double damage
					if (roll <= 10) {
						// stats[8] is doubled around the call because takeHit adds it again.
						// Halving restores it exactly while the doubled value fits in a short.
						this.stats[8] *= 2;
					}
					// Example against a PlayerUnit: power 3 and stats[8] 60 pass (3 - 1) * 60 =
					// 120; takeHit adds 60 and subtracts the target's stats[9] of 30, for 150. On
					// a critical roll stats[8] is 120, giving 240 + 120 - 30 = 330.
					actor.takeHit(this, (power - 1) * this.stats[8]);
					if (roll <= 10) {
						this.stats[8] /= 2;
					}
					this.attacked = true;
				}
			}
		}
	}
	
	public final boolean takeHit(final ActorBase actorBase, final int damage) {
		if (this.hasFlag(8192)) {
			return false;
		}
		// Totals below zero deal no damage rather than heal.
		if (actorBase.stats[8] + damage - this.stats[9] >= 0) {
			this.stats[4] -= actorBase.stats[8] + damage - this.stats[9];
		}
		// Checked even when no damage was taken, so a unit at zero or below re-enters state 8 on
		// each hit until flag 8192 is set.
		if (this.stats[4] <= 0) {
			this.setState((short) 8);
			this.setFlag(16384);
		}
		// The linked actor is told only once, since targetIndex is cleared.
		if (this.targetIndex != -1) {
			Game.actors[this.targetIndex].setState((short) 2);
			this.targetIndex = -1;
		}
		return true;
	}
	
	public final void restoreHealth() {
		this.stats[4] = this.stats[5];
	}
}
