/*
 * Wraps a loaded image, its cell size and an optional frames table. ActorBase uses the timing
 * queries (duration, frameCount, loops) to step animations and the power query to tell when a
 * frame hits. draw picks the cell by animation row, frame column and palette block.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet cut into equal cells: row = animation, column = frame. For the unit sets, frames holds
 * per animation {loops, duration, power, duration, power, ...}; power 0 is no hit, 1 a plain hit
 * and higher a strong one.
 */
public final class Sprite {
	public final Image image;
	public final int cellWidth;
	public final int cellHeight;
	public final short[][] frames;

	public Sprite(String path, int cellWidth, int cellHeight, short[][] frames) {
		this.image = Util.loadImage(path);
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.frames = frames;
	}

	/**
	 * The power of a frame.
	 */
	public final int getFrameIndex(int anim, int frame) {
		// In the row {0, 2, 0, 1, 1, 3, 0}, frame 1 reads index 4 (power 1) and its duration sits
		// at index 3 (1 tick).
		return frames[anim][2 + frame * 2];
	}

	public final int duration(int anim, int frame) {
		return frames[anim][1 + frame * 2];
	}

	public final int frameCount(int anim) {
		// That same row holds (7 - 1) / 2 = 3 frames.
		return (frames[anim].length - 1) / 2;
	}

	public final boolean loops(int anim) {
		return frames[anim][0] == 1;
	}

	public final void draw(Graphics g, int anim, int frame, int x, int y, boolean mirror) {
		draw(g, anim, frame, x, y, mirror, 0);
	}

	/**
	 * Draws a cell with its bottom centre at x, y. The palette picks a block of rows below the
	 * first; a sheet without that block draws nothing.
	 */
	public final void draw(Graphics g, int anim, int frame, int x, int y, boolean mirror, int palette) {
		// A palette block is as many rows as the frames table has animations; without a table it
		// is 0, so the palette is ignored.
		int rows = frames == null ? 0 : frames.length;
		int sx = frame * cellWidth;
		int sy = (anim + palette * rows) * cellHeight;
		// A missing image, or a cell lying past the sheet's edge, draws nothing and throws
		// nothing.
		if (image == null || sx + cellWidth > image.getWidth() || sy + cellHeight > image.getHeight()) {
			return;
		}
		g.drawRegion(image, sx, sy, cellWidth, cellHeight,
				mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
				x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
