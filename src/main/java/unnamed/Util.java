/*
 * Static helpers shared by the game: a common Random for chance rolls, box tests, integer maths,
 * image loading, outlined and translucent drawing, digit strips, and the length-prefixed stream
 * formats used by Game.save and Game.load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, geometry, chance and save helpers. Boxes are {left, top, right, bottom}.
 */
public final class Util {
	public static Random random = new Random();

	public static final int random(int n) {
		// The unsigned shift makes the value non-negative before the %, giving 0 to n - 1; n must
		// be above 0.
		return (random.nextInt() >>> 1) % n;
	}

	/**
	 * True with a chance of chance in range.
	 */
	public static final boolean roll(int chance, int range) {
		return random(range) < chance;
	}

	public static final boolean rollPercent(int chance) {
		return roll(chance, 100);
	}

	public static final boolean overlaps(short[] a, short[] b) {
		// Strict comparisons, so boxes that only touch at an edge do not overlap, whereas inRect
		// counts edges as inside.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static final boolean inRect(int x, int y, short[] box) {
		return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
	}

	public static final int isqrt(int n) {
		int root = 0;
		// A linear search for the floor root: 10 gives 3; 0 and negative values give 0.
		while ((root + 1) * (root + 1) <= n) {
			root++;
		}
		return root;
	}

	/**
	 * The angle of dx, dy in 256ths of a turn: 0 right, 64 down, 128 left, 192 up.
	 */
	public static final int angle(int dx, int dy) {
		// atan2 is in radians, so multiplying by 128 / pi gives 256ths of a turn, and & 255 wraps
		// negatives. Straight up (0, -1) gives -64, which wraps to 192.
		return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 255;
	}

	public static final Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			// A missing image becomes null, which Sprite.draw treats as nothing to draw.
			return null;
		}
	}

	/**
	 * Text with a one-pixel outline in the outline colour.
	 */
	public static final void drawString(Graphics g, String text, int x, int y, int anchor, int colour, int outline) {
		// The outline colour is drawn at four one-pixel offsets, then the main colour on top.
		g.setColor(outline);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * An ARGB colour with an alpha byte is filled translucent, a plain RGB one solid.
	 */
	public static final void fillBox(Graphics g, int colour, int x, int y, int w, int h) {
		// A non-zero top byte means translucent, so a colour such as 0x80202020 is blended while
		// plain 0x303030 is filled solid.
		if ((colour >>> 24) != 0) {
			fillTranslucent(g, x, y, w, h, colour);
			return;
		}
		g.setColor(colour);
		g.fillRect(x, y, w, h);
	}

	/**
	 * MicroEmulator's drawRGB does not clip, so the box is cut to the clip first.
	 */
	public static final void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
		int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
		int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
		x = Math.max(x, g.getClipX());
		y = Math.max(y, g.getClipY());
		w = right - x;
		h = bottom - y;
		if (w <= 0 || h <= 0) {
			return;
		}
		// One row of pixels is reused for every line, drawn with alpha processing on.
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
		}
	}

	/**
	 * Digits from the sheet, cells of digitWidth by digitHeight, from rect's corner moved by dx;
	 * without a sheet, the text itself.
	 */
	public static final void drawNumber(Graphics g, Image sheet, String digits, short[] rect, int digitWidth, int digitHeight, int dx) {
		int x = rect[0] + dx;
		if (sheet == null) {
			drawString(g, digits, x, rect[1], Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
			return;
		}
		for (int i = 0; i < digits.length(); i++) {
			// A non-digit character is skipped but still takes its slot, since x advances by i *
			// digitWidth.
			int d = digits.charAt(i) - '0';
			if (d >= 0 && d <= 9) {
				g.drawRegion(sheet, d * digitWidth, 0, digitWidth, digitHeight, 0, x + i * digitWidth, rect[1], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static final void writeShorts(short[] values, DataOutputStream stream) throws IOException {
		// The length prefix lets readShorts rebuild an array of the same size.
		stream.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			stream.writeShort(values[i]);
		}
	}

	public static final short[] readShorts(DataInputStream stream) throws IOException {
		short[] values = new short[stream.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = stream.readShort();
		}
		return values;
	}

	public static final void writeTable(int[][] table, DataOutputStream stream) throws IOException {
		stream.writeInt(table.length);
		for (int i = 0; i < table.length; i++) {
			// Each row carries its own length, so ragged tables round-trip through readTable.
			stream.writeInt(table[i].length);
			for (int j = 0; j < table[i].length; j++) {
				stream.writeInt(table[i][j]);
			}
		}
	}

	public static final int[][] readTable(DataInputStream stream) throws IOException {
		int[][] table = new int[stream.readInt()][];
		for (int i = 0; i < table.length; i++) {
			table[i] = new int[stream.readInt()];
			for (int j = 0; j < table[i].length; j++) {
				table[i][j] = stream.readInt();
			}
		}
		return table;
	}
}
