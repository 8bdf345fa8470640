/*
 * Turns key bit masks into input state shared through static fields. Masks arrive through enqueue
 * into a small ring buffer, or as a four-number command script from loadScript. Each update call
 * takes one mask from whichever source is active, stores it in keyState and derives pressedEdge,
 * the bits not down on the previous call. isDown, isPressed and hasNewPress read that state, and
 * keyCodeToBit and keyToBit give the bit values the masks use.
 */
package unnamed;

import java.util.Vector;

public final class KeyInput {
	private static int keyState;
	private static int pressedEdge;
	private static int heldEdge;
	private static int pendingKey;
	private static int frameCounter;
	public static int fallbackKey;
	/**
	 * One slot always stays empty so a full ring can be told from an empty one, so at most five
	 * masks wait at once; enqueue drops the key and returns false when full.
	 */
	private static int[] keyQueue;
	private static int writeIndex;
	private static int readIndex;
	public static Vector commandQueue;
	public static boolean scriptActive;
	
	static {
		KeyInput.keyQueue = new int[6];
		KeyInput.commandQueue = new Vector();
	}
	
	public static final void reset() {
		KeyInput.keyState = 0;
		KeyInput.pressedEdge = 0;
		KeyInput.heldEdge = 0;
		KeyInput.pendingKey = 0;
		KeyInput.frameCounter = 0;
		KeyInput.fallbackKey = 0;
		for (int i = 0; i < 6; ++i) {
			KeyInput.keyQueue[i] = 0;
		}
		KeyInput.readIndex = 0;
		KeyInput.writeIndex = 0;
	}
	
	public static final boolean enqueue(final int key) {
		if ((KeyInput.writeIndex + 1) % 6 == KeyInput.readIndex) {
			return false;
		}
		KeyInput.keyQueue[KeyInput.writeIndex] = key;
		KeyInput.writeIndex = (KeyInput.writeIndex + 1) % 6;
		return true;
	}
	
	public static final int dequeue() {
		if (KeyInput.writeIndex == KeyInput.readIndex) {
			// An empty ring yields fallbackKey, so that mask counts as held on every update with
			// nothing queued.
			return KeyInput.fallbackKey;
		}
		final int key = KeyInput.keyQueue[KeyInput.readIndex];
		KeyInput.readIndex = (KeyInput.readIndex + 1) % 6;
		return key;
	}
	
	/**
	 * Script key index to bit, matching keyCodeToBit; index 2 gives 1, the same as key code 50.
	 * Indices outside 0 to 11 give -1, all bits set.
	 */
	public static final int keyToBit(final int index) {
		switch (index) {
		case 0: {
			return 16;
		}
		case 1: {
			return 32;
		}
		case 2: {
			return 1;
		}
		case 3: {
			return 128;
		}
		case 4: {
			return 4;
		}
		case 5: {
			return 262144;
		}
		case 6: {
			return 8;
		}
		case 7: {
			return 2048;
		}
		case 8: {
			return 2;
		}
		case 9: {
			return 8192;
		}
		case 10: {
			return 16384;
		}
		case 11: {
			return 32768;
		}
		default: {
			return -1;
		}
		}
	}
	
	/**
	 * update reads entries in groups of four, so the array length should be a multiple of four;
	 * values are kept as strings and parsed again on each update.
	 */
	public static final void loadScript(final int[] array) {
		KeyInput.scriptActive = true;
		for (int i = 0; i < array.length; ++i) {
			KeyInput.commandQueue.addElement(String.valueOf(array[i]));
		}
	}
	
	public static final void update() {
		if (KeyInput.scriptActive) {
			if (KeyInput.commandQueue.size() == 0) {
				KeyInput.scriptActive = false;
				if (Game.sceneId == 8) {
					Game.setScene(Game.sceneId);
				}
				return;
			}
			// each scripted command is four entries: key index, release mode, hold frames, repeat count
			final int holdFrames = Integer.parseInt((String) KeyInput.commandQueue.elementAt(2));
			final int releaseMode = Integer.parseInt((String) KeyInput.commandQueue.elementAt(1));
			int repeatCount = Integer.parseInt((String) KeyInput.commandQueue.elementAt(3));
			final int bit = keyToBit(Integer.parseInt((String) KeyInput.commandQueue.elementAt(0)));
			int nextState = bit;
			// Release mode 2 clears the bit first so it counts as a new press in pressedEdge.
			if (releaseMode == 2) {
				KeyInput.keyState &= ~bit;
			}
			// Example {2, 0, 3, 1}: three updates hold bit 1 while the stored count drops 3, 2, 1,
			// 0; the next spends the repeat through reset, the one after removes the command. A
			// negative hold count matches neither branch, so the key stays down and the command is
			// never removed.
			if (holdFrames == 0) {
				nextState &= ~bit;
				if (repeatCount > 0) {
					// reset also empties the key ring and clears fallbackKey.
					reset();
					--repeatCount;
					KeyInput.commandQueue.removeElementAt(3);
					KeyInput.commandQueue.insertElementAt(String.valueOf(repeatCount), 3);
					return;
				}
				KeyInput.commandQueue.removeElementAt(3);
				KeyInput.commandQueue.removeElementAt(2);
				KeyInput.commandQueue.removeElementAt(1);
				KeyInput.commandQueue.removeElementAt(0);
			} else if (holdFrames > 0) {
				KeyInput.commandQueue.removeElementAt(2);
				KeyInput.commandQueue.insertElementAt(String.valueOf(holdFrames - 1), 2);
			}
			KeyInput.pressedEdge = ~KeyInput.keyState & nextState;
			KeyInput.keyState = nextState;
		} else {
			final int key = dequeue();
			KeyInput.pressedEdge = ~KeyInput.keyState & key;
			KeyInput.keyState = key;
		}
		++KeyInput.frameCounter;
		if (KeyInput.pressedEdge != 0) {
			// the same key pressed again within 4 frames counts as a double press
			if (KeyInput.heldEdge != 0 && KeyInput.frameCounter < 4 && KeyInput.heldEdge == KeyInput.pressedEdge) {
				KeyInput.pendingKey = KeyInput.pressedEdge;
				KeyInput.heldEdge = 0;
				return;
			}
			KeyInput.frameCounter = 0;
			KeyInput.pendingKey = 0;
			KeyInput.heldEdge = KeyInput.pressedEdge;
		} else if (KeyInput.pendingKey != 0) {
			KeyInput.pendingKey = 0;
		}
	}
	
	public static final boolean isDown(final int mask) {
		if ((KeyInput.keyState & mask) != 0) {
			return true;
		}
		return false;
	}
	
	public static final boolean hasNewPress() {
		if (KeyInput.pressedEdge != 0) {
			return true;
		}
		return false;
	}
	
	public static final boolean isPressed(final int mask) {
		// With mask 0 the result is true only when nothing was newly pressed.
		if (mask == 0 && KeyInput.pressedEdge == 0) {
			return true;
		}
		if ((KeyInput.pressedEdge & mask) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Codes 1 to 8 and the character codes of '0' to '9', '*' and '#' map to bits; 65536 and
	 * 131072 map to themselves, and unknown codes give 0 so they add no bit.
	 */
	public static final int keyCodeToBit(final int keyCode) {
		switch (keyCode) {
		case -1: {
			return 524288;
		}
		case 1:
		case 50: {
			return 1;
		}
		case 2:
		case 56: {
			return 2;
		}
		case 3:
		case 52: {
			return 4;
		}
		case 4:
		case 54: {
			return 8;
		}
		case 5:
		case 8:
		case 53: {
			return 262144;
		}
		case 6:
		case 65536: {
			return 65536;
		}
		case 7:
		case 131072: {
			return 131072;
		}
		case 35: {
			return 32768;
		}
		case 42: {
			return 16384;
		}
		case 48: {
			return 16;
		}
		case 49: {
			return 32;
		}
		case 51: {
			return 128;
		}
		case 55: {
			return 2048;
		}
		case 57: {
			return 8192;
		}
		default: {
			return 0;
		}
		}
	}
}
