/*
 * Runs one hostile actor per game tick. tick first senses the player. scanForTarget picks an
 * aiState code and drives seven countdown timers, and updateAwareness turns that code into a turn
 * target, a facing side and the blocked flag. tick then dispatches on the state in attrs[3] to
 * recoil, wander, the idle decision, chase, attack, fall or pursue. Handlers read aiState to turn,
 * move with tryMove or switch state through setState, which also refreshes the animation and
 * stats[2]. attack lands blows on Game.player through engagePlayer, while takeHit lowers stats[4]
 * and drops the enemy into state 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends ActorBase {
    /**
     * Row i holds the animation id that updateFrame passes to setAnimation for state i; rows exist
     * only for states 0 to 6, and updateFrame skips state 100 before the lookup.
     */
    public static final short[][] FRAME_TABLE = {{0}, {1}, {2}, {3}, {4}, {5}, {6}};
    /**
     * Decision code written by scanForTarget: 0 for nothing, 1 to 8 from the eight-way direction
     * to the player, 18 when the player is within striking distance; the state handlers and
     * updateAwareness branch on it.
     */
    private int aiState;
    /**
     * Set by updateAwareness when the wanted direction is exactly opposite the current facing;
     * chase then falls back to state 2 instead of walking.
     */
    private boolean blocked = false;
    /**
     * Offset added to 4 to choose attack state 4 or 5; scanForTarget sets 1 from the wide sensing
     * box and 0 from the narrow one.
     */
    private int attackVariant = 0;

    /**
     * Countdown timers where -1 means idle. Each path through scanForTarget starts or decrements
     * one of them and sets all the others to -1, so at most one is above -1 when it returns.
     */
    public int chaseTimer = -1;
    public int scanTimer = -1;
    public int holdTimer = -1;
    public int waitTimer = -1;
    public int attackTimer = -1;
    public int cooldownTimer = -1;
    public int lostTimer = -1;

    /**
     * Ticks since the last hit; takeHit refills stats[20] from stats[19] only when more than 5
     * ticks have passed, then zeroes this.
     */
    public int idleTicks = 0;
    /**
     * Set on every tick by attack; engagePlayer clears it while it is able to strike and sets it
     * again only when a blow lands.
     */
    public boolean engaged = false;

    /**
     * Rebuilds the stat block from scratch and sets turnTarget to the current facing, then
     * re-enters the current state so stateTicks, the animation and stats[2] are refreshed. Timers
     * are cleared here, but aiState, attackVariant and blocked keep their values.
     */
    public final void reset() {
        stats = new short[49];
        turnTarget = attrs[15];

        stats[8] = 60;
        stats[9] = 30;

        stats[4] = 1000;
        stats[5] = 1000;
        stats[20] = 100;
        stats[19] = 100;

        stats[21] = 240;
        stats[22] = 320;

        // These later writes win, so the wide sensing box that scanForTarget builds is 600 wide
        // and 200 tall around the enemy; stats[25] and stats[26] give the narrow 30 by 20 box.
        stats[21] = 600;
        stats[22] = 200;

        stats[23] = 23;
        stats[24] = 24;
        stats[25] = 30;
        stats[26] = 20;

        // Percent chance passed to rollPercent for the wide box; stats[37] below plays the same
        // role for the narrow box.
        stats[33] = 100;

        stats[36] = (short) Util.random(9);
        stats[37] = (short) Util.random(11);

        stats[34] = (short) Util.random(4);
        stats[35] = (short) Util.random(4);

        stats[18] = (short) Util.random(200);
        stats[38] = (short) Util.random(100);

        stats[39] = 1;

        // State that finishSpawn enters; state 1 is wander, which moves once and settles in state
        // 2.
        stats[43] = 1;

        chaseTimer = -1;
        scanTimer = -1;
        holdTimer = -1;
        waitTimer = -1;
        attackTimer = -1;
        lostTimer = -1;
        cooldownTimer = -1;

        setState(attrs[3]);
        updateFrame();
    }

    /**
     * Restored enemies go through finishSpawn, so they mark stats[42] and enter the spawn state
     * just as new ones do.
     */
    public final void restore(short[] saved) {
        super.restore(saved);
        finishSpawn();
    }

    public final void updateFrame() {
        // Pursue state 100 has no FRAME_TABLE row, so the current animation is kept.
        if (attrs[3] == 100) {
            return;
        }

        super.setAnimation(FRAME_TABLE[attrs[3]][0]);
    }

    public final boolean tick() {
        // resetAll sends every enemy back to idle state 2, except those that are falling,
        // recoiling or wandering.
        if (resetAll && attrs[3] != 6 && attrs[3] != 0 && attrs[3] != 1) {
            setState((short) 2);
        }

        if (isFinished()) {
            return false;
        }

        // Counters advance only for actors that are not finished; the return value is false on
        // every path.
        stateTicks++;
        idleTicks++;

        // Flag 8192, set when fall's animation ends, stops all sensing. takeHit also refuses
        // hits while it is set.
        if (!hasFlag(8192)) {
            scanForTarget();
            updateAwareness();
        }

        // Timers are ticked only while grounded.
        if (isOnGround()) {
            tickTimers();
        }

        switch (attrs[3]) {
            case 0:
                recoil();
                break;
            case 1:
                wander();
                break;
            case 2:
                if (!hasFlag(8192)) {
                    this.attackIfReady();
                }
                break;
            case 3:
                chase();
                break;
            case 4:
            case 5:
                attack();
                break;
            case 6:
                fall();
                break;
            case 100:
                pursue();
                break;
        }

        // engaged stays true through states 4 and 5, because attack forces it. Movement is not
        // added to counters[1] then.
        if (isOnGround() && !this.engaged) {
            counters[1] += getSpeed();
        }

        return false;
    }

    public final void attackIfReady() {
        // Idle decision. With no target code, a 70 in 100 roll starts a chase. With a direction
        // code, the enemy first turns until attrs[15] matches turnTarget, one turnToward per tick,
        // and only then chases. Code 18 starts an attack directly.
        switch (this.aiState) {
            case 0:
                if (Util.roll(70, 100)) {
                    setState((short) 3);
                    return;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (attrs[15] != turnTarget) {
                    turnToward();
                    return;
                }
                setState((short) 3);
                return;
            case 18:
                // attackVariant 0 gives state 4 and 1 gives state 5. Both are run by attack.
                setState((short) (4 + this.attackVariant));
                break;
        }
    }

    /**
     * Marks stats[42] and enters the spawn state that reset stored in stats[43].
     */
    public final void finishSpawn() {
        stats[42] = 1;
        setState(stats[43]);
    }

    public final void chase() {
        // Runs after tick's own scan and scans again, so aiState reflects current positions before
        // moving; blocked, set when the player lies straight behind, drops back to idle.
        if (this.blocked) {
            setState((short) 2);
            return;
        }

        scanForTarget();

        // Walking speed is set again on each tick because setState overwrites stats[2] with the
        // state code.
        stats[2] = 4;

        switch (this.aiState) {
            case 0:
                setState((short) 2);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (attrs[15] != turnTarget) {
                    turnToward();
                }
                // Turning and moving happen in the same tick; tryMove uses the facing after
                // turnToward.
                tryMove(attrs[15], stats[2], stats[2]);
                break;
            case 18:
                setState((short) (4 + this.attackVariant));
                break;
        }
    }

    public final void attack() {
        // Each tick on the ground tries to land a blow. When the animation ends, the enemy returns
        // to idle and rescans; if the rescan still yields a direction code, the switch below
        // overrides that with chase, so a player who stepped out of reach is followed instead of
        // waited for.
        if (isOnGround()) {
            engagePlayer();
        }
        this.engaged = true;

        if (isAnimDone()) {
            setState((short) 2);
            scanForTarget();
        }

        switch (this.aiState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isAnimDone()) {
                    setState((short) 3);
                }

                if (attrs[15] != turnTarget) turnToward();
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (attrs[15] != turnTarget) {
                    turnToward();
                }
                break;
        }
    }

    public final void fall() {
        // tick also advances stateTicks, so it grows by two per tick while falling.
        stateTicks++;

        // Once the fall animation ends, flags 16 and 8 are cleared, which alone makes canAttack
        // false, and flag 8192 is set.
        if (isAnimDone()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }

        tryMove(attrs[15], stats[2], stats[2]);
    }

    public final void recoil() {
        // The enemy is knocked back along the opposite of its facing at speed 5 and returns to
        // idle once the hit animation finishes, after this tick's move.
        if (isAnimDone()) setState((short) 2);

        if (isOnGround() && getFacing() != 0) {
            stats[2] = (short) getFacing();
        }

        // Reversal table: for example, facing 4 moves along 7 and facing 2 moves along 3; a facing
        // outside 0 to 7 leaves dir at -1.
        int dir = -1;
        switch (attrs[15]) {
            case 0:
                dir = 1;
                break;
            case 1:
                dir = 0;
                break;
            case 2:
                dir = 3;
                break;
            case 3:
                dir = 2;
                break;
            case 4:
                dir = 7;
                break;
            case 5:
                dir = 6;
                break;
            case 6:
                dir = 5;
                break;
            case 7:
                dir = 4;
                break;
        }
        stats[2] = 5;
        tryMove(dir, stats[2], stats[2]);
    }

    public final void wander() {
        // Settles in idle at once, but still moves one step this tick using the stats[2] value
        // that setState just wrote.
        setState((short) 2);
        tryMove(attrs[15], stats[2], stats[2]);
    }

    public final void pursue() {
        steerTowardTarget();
    }

    public final void steerTowardTarget() {
        // Moves one axis at a time toward (targetX, targetY). x is closed first, with 1 when the
        // target lies at greater x and 0 when it lies at lower x, then y, with 3 for greater and 2
        // for lower. When already on the target it defaults to 1.
        int dir = 1;
        if (attrs[8] < targetX) {
            dir = 1;
        } else if (attrs[8] > targetX) {
            dir = 0;
        } else if (attrs[9] < targetY) {
            dir = 3;
        } else {
            if (attrs[9] > targetY) {
                dir = 2;
            }
        }

        if (dir != attrs[15]) {
            setDirection((short) dir);
        }

        // Speed arguments are 0 here; each failed move counts toward the give-up limit of 4.
        if (!tryMove(attrs[15], 0, 0)) {
            stuckCount++;
        }

        // When limitX or limitY lies beyond the target along the facing axis, the coordinate is
        // snapped onto the target, so the exact equality test below can end the walk.
        switch (attrs[15]) {
            case 0:
                if (limitX < targetX) attrs[8] = targetX;
                break;
            case 1:
                if (limitX > targetX) attrs[8] = targetX;
                break;
            case 2:
                if (limitY < targetY) attrs[9] = targetY;
                break;
            case 3:
                if (limitY > targetY) attrs[9] = targetY;
                break;
        }

        // Either arrival or four failed moves ends pursuit: the enemy goes back to idle and
        // arriveFlag is cleared, and if flag 2048 is set it is cleared with spawnCount lowered
        // once.
        if (stuckCount >= 4 || (attrs[8] == targetX && attrs[9] == targetY)) {
            setState((short) 2);
            clearFlag(arriveFlag);

            if (hasFlag(2048)) {
                clearFlag(2048);
                spawnCount--;
            }
        }
    }

    public final void drawEntity(Graphics g, int screenX, int screenY) {
        // Draws the sprite and passes whether attrs[16] is 0, the side that updateAwareness picks.
        // Once flag 8192 is set, only the bare sprite is drawn.
        Sprite sprite = getSprite();
        if (sprite == null) {
            return;
        }

        sprite.draw(g, attrs[7], counters[0], screenX, screenY, attrs[16] == 0);

        if (!hasFlag(8192)) {
            drawShadow(g, screenX, screenY);

            if (attrs[3] != 6) {
                int x2 = 0;
                int y2 = 0;
                int x1 = screenX - 10;
                int y1 = screenY - 60;

                // health bar
                y2 = y1 + 2;
                // Bar width scales health to 20 pixels plus one: 500 of 1000 gives 11, full health
                // gives 21 and zero health gives 1.
                x2 = x1 + stats[4] * 20 / stats[5] + 1;

                // This uses the same stats[18] gate as engagePlayer.
                if (Game.stats[18] == 1) {
                    g.setColor(0xff0000);
                    g.fillRect(x1, y1, x2 - x1, y2 - y1);

                    g.setColor(0);
                    g.drawRect(x1 - 1, y1 - 1, 22, 4);

                    g.setColor(248, 248, 112);
                    g.drawRect(x1, y1, 20, 2);
                }
            }

            drawIcon(g, screenX, screenY - 50);
            drawNameTag(g, screenX, screenY - 55);
        }
    }

    public final byte[][] getAnimationData() {
        return null;
    }

    public final boolean canAttack() {
        // Returns true only with flags 16 and 8 set, flag 8192 clear and the enemy not falling. In
        // recoil or wander it also needs a hit within the last 8 ticks. stats[4] of -1 always
        // gives false.
        if (this.stats != null && this.stats[4] == -1) return false;
        if (hasFlag(16) && hasFlag(8) && !hasFlag(8192) &&
                attrs[3] != 6 &&
                (attrs[3] != 0 || getCurrentTick() - getLastHitTick() < 8) &&
                (attrs[3] != 1 || getCurrentTick() - getLastHitTick() < 8))
            return true;
        return false;
    }

    public final void updateAwareness() {
        // Derives facing data from aiState. The first switch sets attrs[16] to 0 for codes 3, 5
        // and 7 and to 1 for 4, 6 and 8, and leaves it unchanged for 1 and 2. The second switch
        // inverts scanForTarget's mapping, so turnTarget becomes the eight-way direction toward
        // the player: pickDirection 0 gives aiState 3, which gives turnTarget 0. Codes 0 and 18
        // leave turnTarget as it was.
        this.blocked = false;
        switch (this.aiState) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15:
                attrs[16] = 0;
                break;
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16:
                attrs[16] = 1;
                break;
        }

        switch (this.aiState) {
            case 1:
            case 9:
                this.turnTarget = 2;
                break;
            case 2:
            case 10:
                this.turnTarget = 3;
                break;
            case 3:
            case 11:
                this.turnTarget = 0;
                break;
            case 4:
            case 12:
                this.turnTarget = 1;
                break;
            case 5:
            case 13:
                this.turnTarget = 4;
                break;
            case 6:
            case 14:
                this.turnTarget = 5;
                break;
            case 7:
            case 15:
                this.turnTarget = 6;
                break;
            case 8:
            case 16:
                this.turnTarget = 7;
                break;
        }

        // Opposite pairs match recoil's reversal table: 0↔1, 2↔3, 4↔7, 5↔6.
        if (this.turnTarget == 2 && attrs[15] == 3) {
            this.blocked = true;
            return;
        }
        if (this.turnTarget == 3 && attrs[15] == 2) {
            this.blocked = true;
            return;
        }
        if (this.turnTarget == 0 && attrs[15] == 1) {
            this.blocked = true;
            return;
        }
        if (this.turnTarget == 1 && attrs[15] == 0) {
            this.blocked = true;
            return;
        }
        if (this.turnTarget == 4 && attrs[15] == 7) {
            this.blocked = true;
            return;
        }
        if (this.turnTarget == 7 && attrs[15] == 4) {
            this.blocked = true;
            return;
        }
        if (this.turnTarget == 5 && attrs[15] == 6) {
            this.blocked = true;
            return;
        }
        if (this.turnTarget == 6 && attrs[15] == 5) {
            this.blocked = true;
        }
    }

    public final void scanForTarget() {
        // Chooses aiState and a running timer from the player's position. Four cases are tried in
        // order: the enemy outside the player box widened by 10 in x on each side, the wide box,
        // the narrow box, and otherwise. Striking range means a straight-line distance of at most
        // 12 and a vertical gap of at most 4.
        this.aiState = 0;
        int dist = Util.isqrt(Math.abs((attrs[8] - Game.player.attrs[8]) * (attrs[8] - Game.player.attrs[8]) + (attrs[9] - Game.player.attrs[9]) * (attrs[9] - Game.player.attrs[9])));
        int dx = Math.abs(attrs[8] - Game.player.attrs[8]);
        int dy = Math.abs(attrs[9] - Game.player.attrs[9]);

        if (!Util.inRect(attrs[8], attrs[9], new short[]{(short) (Game.playerBox[0] - 10), Game.playerBox[1],
                (short) (Game.playerBox[2] + 10), Game.playerBox[3]})) {

            this.chaseTimer = -1;
            this.attackTimer = -1;
            this.cooldownTimer = -1;
            this.holdTimer = -1;
            this.waitTimer = -1;
            this.lostTimer = -1;

            if (this.scanTimer <= -1) {
                this.scanTimer = 15;

            } else if (this.scanTimer > -1) {
                this.scanTimer--;
            }

            short which8 = directionTo(Game.player.attrs[8], Game.player.attrs[9], 8);
            if (Util.roll(100, 100)) {
                switch (which8) {
                    case 0:
                        this.aiState = 3;
                        break;
                    case 1:
                        this.aiState = 4;
                        break;
                    case 2:
                        this.aiState = 1;
                        break;
                    case 3:
                        this.aiState = 2;
                        break;
                    case 4:
                        this.aiState = 5;
                        break;
                    case 5:
                        this.aiState = 6;
                        break;
                    case 6:
                        this.aiState = 7;
                        break;
                    case 7:
                        this.aiState = 8;
                        break;
                }
            }
            return;
        }

        // && binds tighter than ||. The branch is taken when no timer other than scanTimer is
        // running, or when the player's 10 by 20 hurt box overlaps the wide box, the stats[33]
        // percent roll passes and, again, only scanTimer may be running.
        if (this.scanTimer >= -1 && this.chaseTimer <= -1 && this.holdTimer <= -1 && this.waitTimer <= -1 && this.attackTimer <= -1 && this.cooldownTimer <= -1 && this.lostTimer <= -1
                || Util.overlaps(new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20), (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]}, new short[]{(short) (attrs[8] - stats[21] / 2), (short) (attrs[9] - stats[22] / 2), (short) (attrs[8] + stats[21] / 2), (short) (attrs[9] + stats[22] / 2)}) && Util.rollPercent(this.stats[33]) && this.chaseTimer <= -1 && this.holdTimer <= -1 && this.waitTimer <= -1 && this.attackTimer <= -1 && this.cooldownTimer <= -1 && this.lostTimer <= -1) {

            if (dist <= 12 && dy <= 4) {
                this.scanTimer = -1;
                this.chaseTimer = -1;
                this.holdTimer = -1;
                this.waitTimer = -1;
                this.lostTimer = -1;
                this.cooldownTimer = -1;
                if (this.attackTimer <= -1) {
                    this.attackTimer = 1;

                } else if (this.attackTimer > -1) {
                    this.attackTimer--;
                }

                // A strike from the wide box uses variant 1 and a 1-tick attackTimer; the
                // narrow-box strike below uses variant 0 and 5 ticks.
                this.aiState = 18;
                this.attackVariant = 1;
                return;
            }

            this.chaseTimer = -1;
            this.holdTimer = -1;
            this.waitTimer = -1;
            this.attackTimer = -1;
            this.cooldownTimer = -1;
            this.lostTimer = -1;
            if (this.scanTimer <= -1) {
                this.scanTimer = 15;

            } else if (this.scanTimer > -1) {
                this.scanTimer--;
            }
            switch (directionTo(Game.player.attrs[8], Game.player.attrs[9], 8)) {
                case 0:
                    this.aiState = 3;
                    break;
                case 1:
                    this.aiState = 4;
                    break;
                case 2:
                    this.aiState = 1;
                    break;
                case 3:
                    this.aiState = 2;
                    break;
                case 4:
                    this.aiState = 5;
                    break;
                case 5:
                    this.aiState = 6;
                    break;
                case 6:
                    this.aiState = 7;
                    break;
                case 7:
                    this.aiState = 8;
                    break;
            }
            return;
        }

        // Same pattern with the narrow 30 by 20 box and the stats[37] roll, but scanTimer must now
        // be idle as well.
        if (this.attackTimer >= -1 && this.chaseTimer <= -1 && this.holdTimer <= -1 && this.waitTimer <= -1 && this.scanTimer <= -1 && this.cooldownTimer <= -1 && this.lostTimer <= -1
                || Util.overlaps(new short[]{(short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20), (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]}, new short[]{(short) (attrs[8] - stats[25] / 2), (short) (attrs[9] - stats[26] / 2), (short) (attrs[8] + stats[25] / 2), (short) (attrs[9] + stats[26] / 2)}) && Util.rollPercent(this.stats[37]) && this.chaseTimer <= -1 && this.holdTimer <= -1 && this.waitTimer <= -1 && this.scanTimer <= -1 && this.cooldownTimer <= -1 && this.lostTimer <= -1) {

            if (dist <= 12 && dy <= 4) {
                this.scanTimer = -1;
                this.chaseTimer = -1;
                this.holdTimer = -1;
                this.waitTimer = -1;
                this.lostTimer = -1;
                this.cooldownTimer = -1;
                if (this.attackTimer <= -1) {
                    this.attackTimer = 5;

                } else if (this.attackTimer > -1) {
                    this.attackTimer--;
                }

                this.aiState = 18;
                this.attackVariant = 0;
                return;
            }

            this.scanTimer = -1;
            this.holdTimer = -1;
            this.waitTimer = -1;
            this.attackTimer = -1;
            this.lostTimer = -1;
            this.cooldownTimer = -1;
            // Out of striking range, this path only restarts or counts down chaseTimer and returns
            // with aiState still 0, so the idle state may roll into a chase through attackIfReady.
            if (this.chaseTimer <= -1) {
                this.chaseTimer = 15;

                return;
            }

            if (this.chaseTimer > -1) {
                this.chaseTimer--;
                return;
            }
        } else {
            // Neither box matched. Out of striking range, the short lostTimer of 2 starts;
            // otherwise chaseTimer runs. aiState stays 0 in both cases.
            if (dist > 12 || dy > 4) {
                this.scanTimer = -1;
                this.chaseTimer = -1;
                this.holdTimer = -1;
                this.attackTimer = -1;
                this.cooldownTimer = -1;
                this.waitTimer = -1;
                if (this.lostTimer <= -1) {
                    this.lostTimer = 2;

                } else if (this.lostTimer > -1) {
                    this.lostTimer--;
                }

                this.aiState = 0;

                return;
            }
            this.scanTimer = -1;
            this.holdTimer = -1;
            this.waitTimer = -1;
            this.attackTimer = -1;
            this.lostTimer = -1;
            this.cooldownTimer = -1;
            if (this.chaseTimer <= -1) {
                this.chaseTimer = 15;

                return;
            }

            if (this.chaseTimer > -1) {
                this.chaseTimer--;
            }
        }
    }

    public final void setState(short newState) {
        if (newState == 34) {
             // Stores the old state, zeroes stateTicks, refreshes the animation and rewrites
             // stats[2] with getStateCode, so any speed in stats[2] must be set after this call.
             // Leaving state 2 clears attackVariant; the 4 + attackVariant argument in
             // attackIfReady is evaluated before the call, so the variant still picks the attack
             // state.
             previousState = attrs[3];
        }

        previousState = attrs[3];

        attrs[3] = newState;
        stateTicks = 0;

        switch (previousState) {
            case 2:
                this.attackVariant = 0;
                break;
        }
        updateFrame();

        stats[2] = (short) getStateCode();
    }

    public final void engagePlayer() {
        // Strikes only on the ground, when isReady and Game.stats[18] is 1. On a hit, the player
        // is turned toward this enemy, placed in state 5 plus getAttackIndex, and damaged with a
        // bonus from the current attack frame: frame 1 adds 0 and frame 3 adds 40.
        if (isOnGround() && isReady() && Game.stats[18] == 1) {
            this.engaged = false;
            if (Game.player != null && Game.player.canAttack() && canReach(Game.player) && Util.overlaps(getAttackBox(), Game.player.getHurtBox())) {
                Game.player.turnTarget = directionBetween(Game.player.attrs[8], attrs[8]);

                Game.player.setState((short) (5 + getAttackIndex()));

                int frame = Game.attackTables[attrs[6]].getFrameIndex(attrs[7], counters[0]);
                Game.player.takeHit(this, (frame - 1) * 20);

                this.engaged = true;
            }
        }
    }

    public final boolean takeHit(ActorBase attacker, int amount) {
        // Returns false once flag 8192 is set. Damage is attacker stats[8] plus amount minus this
        // stats[9], applied only when not negative: with attacker stats[8] of 60, amount 0 and
        // defence 30, each hit removes 30, so 1000 health reaches 0 on the 34th hit. stats[20]
        // drops by the raw attacker stats[8].
        if (hasFlag(8192)) {
            return false;
        }
        lastHitTick = getCurrentTick();

        if (attacker.stats[8] + amount - this.stats[9] >= 0) {
            stats[4] -= attacker.stats[8] + amount - stats[9];
        }

        // At zero health or below, the enemy enters falling state 6 and sets flag 16384.
        if (stats[4] <= 0) {
            setState((short) 6);
            setFlag(16384);
        }

        if (this.idleTicks > 5) {
            stats[20] = stats[19];
        }

        this.idleTicks = 0;
        stats[20] -= attacker.stats[8];

        return true;
    }

    public final short directionTo(int targetX, int targetY, int dirs) {
        // Direction from this enemy to the given point, worked out by pickDirection.
        return pickDirection(targetX - attrs[8], targetY - attrs[9], dirs);
    }

    public static final short pickDirection(int dx, int dy, int dirs) {
        // Maps Util.angle of (dx, dy) to one of eight directions in 32-wide bands: (16,48] gives
        // 7, (48,80] gives 3, (80,112] gives 6, (112,144] gives 0, (144,176] gives 4, (176,208]
        // gives 2, (208,240] gives 5, and any other angle gives 1. For example, angle 130 gives 0.
        // A dirs value other than 8 returns -1.
        int angle = Util.angle(dx, dy);
        switch (dirs) {
            case 8:
                if (16 < angle && angle <= 48) return 7;
                if (48 < angle && angle <= 80) return 3;
                if (80 < angle && angle <= 112) return 6;
                if (112 < angle && angle <= 144) return 0;
                if (144 < angle && angle <= 176) return 4;
                if (176 < angle && angle <= 208) return 2;
                if (208 < angle && angle <= 240) return 5;

                return 1;
        }

        return -1;
    }
}
