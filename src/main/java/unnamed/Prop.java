/*
 * Inert actor: reset allocates 42 stats and clears flag 16, while tick, updateFrame,
 * getAnimationData and canAttack do nothing or return false or null.
 */
package unnamed;

public final class Prop extends ActorBase {
    public final void reset() {
        stats = new short[42];
        clearFlag(16);
    }

    public final void updateFrame() {
    }

    public final boolean tick() {
        return false;
    }

    public final byte[][] getAnimationData() {
        return null;
    }

    public final boolean canAttack() {
        return false;
    }
}
