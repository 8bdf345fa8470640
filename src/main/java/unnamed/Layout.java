/*
 * Keeps a fixed table of screen rects, by group and entry, and the shared UI sheets, and draws
 * sprites, frames and text into those rects. rect hands out copies, while the draw helpers read
 * the table directly. drawTextBox wraps once and reuses textCache until a caller sets textRefresh,
 * keeping textScroll and textScrollMax for scrolling. wrap breaks text at '|' and wherever the
 * font's width would overflow the box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Where each screen puts its parts on 240x320, and the sheets they are drawn from. Rects are
 * {x, y, width, height}, by group (a screen) and entry.
 */
public final class Layout {
	/**
	 * One shared placeholder for unused entries, so later entries keep their indexes.
	 */
	private static final short[] NONE = {0, 0, 0, 0};
	/**
	 * Groups 2 and 3 are empty, so any lookup in them throws.
	 */
	private static final short[][][] RECTS = {
			// 0: whole screen, the middle dialog, the bottom bar
			{{0, 0, 240, 320}, {20, 110, 200, 100}, {0, 296, 240, 24}},
			// 1: backdrop panels 0-5, the phone menu's frame and its entries
			{{0, 0, 240, 320}, {0, 0, 240, 24}, {8, 32, 224, 120}, {8, 160, 224, 128}, {0, 296, 240, 24},
					{0, 24, 240, 272}, NONE, NONE, {20, 40, 200, 240}, {88, 144, 64, 32}},
			{},
			{},
			// 4: calendar
			{NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, {10, 30, 220, 250}, {88, 140, 64, 32}},
			// 5: buy or sell
			{NONE, {30, 100, 180, 110}, {40, 110, 160, 90}, NONE, {88, 139, 64, 32}},
			// 6: profiles
			{NONE, {8, 8, 224, 280}, {16, 16, 80, 100}, {104, 16, 128, 100}, {16, 16, 64, 32}, NONE,
					{104, 40, 128, 20}, {16, 130, 208, 110}},
			// 7: item lists (bag, shop, gifts)
			{NONE, {0, 0, 240, 24}, {0, 24, 240, 20}, {8, 56, 112, 100}, {128, 28, 104, 128},
					{8, 204, 224, 84}, {8, 2, 64, 32}, NONE, {0, 296, 64, 24}, {176, 296, 64, 24},
					{150, 8, 80, 12}, {148, 36, 32, 32}, NONE, NONE, NONE, {144, 32, 40, 40}, {8, 30, 64, 32},
					{8, 64, 112, 22}, {8, 88, 112, 22}, {8, 112, 112, 22}, {8, 136, 112, 22},
					{120, 164, 112, 16}, {120, 182, 112, 16}, NONE, NONE, {4, 26, 232, 268}},
			// 8: farm; 9-11 the plots, 12-23 the plants on them, 4-8 the tools, 27-28 soft keys
			{NONE, {150, 8, 80, 12}, {16, 180, 208, 40}, {16, 100, 208, 16}, {16, 240, 32, 32},
					{60, 240, 32, 32}, {104, 240, 32, 32}, {148, 240, 32, 32}, {192, 240, 32, 32},
					{16, 120, 56, 56}, {92, 120, 56, 56}, {168, 120, 56, 56},
					{28, 132, 32, 32}, {104, 132, 32, 32}, {180, 132, 32, 32},
					{28, 132, 32, 32}, {104, 132, 32, 32}, {180, 132, 32, 32},
					{28, 132, 32, 32}, {104, 132, 32, 32}, {180, 132, 32, 32},
					{28, 116, 32, 32}, {104, 116, 32, 32}, {180, 116, 32, 32},
					NONE, NONE, NONE, {0, 296, 64, 24}, {176, 296, 64, 24}, {0, 232, 240, 48}, {0, 0, 240, 24}},
			// 9: slot machine; 8-15 the wheel, stop position p at entry 15 - p clockwise from the
			// top; 16-19 the fruits and 22-25 their stakes
			{{0, 0, 240, 320}, {0, 0, 240, 320}, {0, 238, 240, 50}, {140, 8, 90, 12}, {0, 238, 240, 50},
					{96, 72, 48, 48}, NONE, NONE,
					{66, 42, 24, 24}, {48, 84, 24, 24}, {66, 126, 24, 24}, {108, 144, 24, 24},
					{150, 126, 24, 24}, {168, 84, 24, 24}, {150, 42, 24, 24}, {108, 24, 24, 24},
					{12, 242, 36, 30}, {70, 242, 36, 30}, {128, 242, 36, 30}, {186, 242, 36, 30},
					{60, 172, 120, 64}, NONE,
					{12, 276, 36, 10}, {70, 276, 36, 10}, {128, 276, 36, 10}, {186, 276, 36, 10},
					{40, 20, 160, 152}},
			// 10: crafting
			{NONE, {8, 28, 224, 120}, {8, 152, 224, 80}, {8, 152, 224, 100}, {20, 60, 200, 60},
					{8, 30, 64, 32}, NONE, NONE, {150, 156, 64, 32}, NONE,
					{16, 160, 32, 32}, {56, 160, 32, 32}, {96, 160, 32, 32}, {60, 76, 32, 32}, {120, 76, 32, 32},
					{150, 6, 80, 12}, {96, 200, 64, 32}, {0, 0, 240, 24}}
	};

	/**
	 * None of these sheets has a frames table, so Sprite.draw picks rows directly and the palette
	 * has no effect.
	 */
	public static final Sprite uiSprites = new Sprite("/bin/ui.png", 64, 32, null);
	public static final Sprite softkeySprites = new Sprite("/bin/softkey.png", 64, 24, null);
	public static final Sprite itemSprites = new Sprite("/bin/item.png", 32, 32, null);
	public static final Sprite farmSprites = new Sprite("/bin/farm.png", 32, 32, null);
	public static final Sprite guessSprites = new Sprite("/bin/guess.png", 32, 32, null);
	public static final Sprite slotSprites = new Sprite("/bin/slot.png", 24, 24, null);

	/**
	 * The wrapped lines of drawTextBox, kept until textRefresh is set.
	 */
	public static Vector textCache;
	/**
	 * It starts true so the first drawTextBox wraps its text.
	 */
	public static boolean textRefresh = true;
	public static int textScroll;
	/**
	 * The number of lines that do not fit. With 10 lines, a box 100 high and a lineHeight of 20,
	 * it is 5.
	 */
	public static int textScrollMax;

	/**
	 * A copy, so that callers may move it.
	 */
	public static final short[] rect(int group, int entry) {
		short[] r = RECTS[group][entry];
		// A copy, so a caller changing it never alters the shared table or NONE.
		return new short[] {r[0], r[1], r[2], r[3]};
	}

	public static final void drawSprite(Graphics g, Sprite sheet, int row, int frame, int group, int entry) {
		drawSpriteOffset(g, sheet, row, frame, 0, 0, group, entry);
	}

	public static final void drawSpriteOffset(Graphics g, Sprite sheet, int row, int frame, int dx, int dy, int group, int entry) {
		short[] r = RECTS[group][entry];
		// Sprite.draw anchors at the bottom centre, so adding half the cell width and the full
		// height puts the cell's top-left on the rect corner. A 32 by 32 cell at {16, 240} is
		// drawn at 32, 272.
		sheet.draw(g, row, frame, r[0] + dx + sheet.cellWidth / 2, r[1] + dy + sheet.cellHeight, false);
	}

	public static final void drawSpriteIn(Graphics g, Sprite sheet, int row, int frame, short[] r) {
		sheet.draw(g, row, frame, r[0] + sheet.cellWidth / 2, r[1] + sheet.cellHeight, false);
	}

	public static final void drawFrame(Graphics g, int group, int entry) {
		short[] r = RECTS[group][entry];
		g.setColor(0x2e2619);
		// drawRect covers width + 1 pixels, so r[2] - 1 spans exactly r[2]; the gold inner frame
		// is inset by one pixel on each side.
		g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
		g.setColor(16764672);
		g.drawRect(r[0] + 1, r[1] + 1, r[2] - 3, r[3] - 3);
	}

	/**
	 * A backdrop: the first panel filled, the others up to last framed on it.
	 */
	public static final void drawScreen(Graphics g, int group, int first, int last) {
		short[] r = RECTS[group][first];
		g.setColor(5788332);
		g.fillRect(r[0], r[1], r[2], r[3]);
		for (int i = first + 1; i <= last; i++) {
			drawFrame(g, group, i);
		}
	}

	public static final void drawText(Graphics g, String text, int group, int entry, int colour, int outline, int first) {
		short[] r = RECTS[group][entry];
		// Eight pixels are taken from the width to match the 4-pixel margin drawLines leaves on
		// each side.
		drawLines(g, wrap(g.getFont(), text, r[2] - 8), r, first, colour, outline);
	}

	/**
	 * Text in a scrolling box; x, y, width and height of -1 keep the rect's own.
	 */
	public static final void drawTextBox(Graphics g, String text, int group, int entry, int x, int y, int w, int h,
			int colour, int outline, int first) {
		// Overrides apply to a copy, so the table itself stays as it is.
		short[] r = rect(group, entry);
		if (x != -1) {
			r[0] = (short) x;
		}
		if (y != -1) {
			r[1] = (short) y;
		}
		if (w != -1) {
			r[2] = (short) w;
		}
		if (h != -1) {
			r[3] = (short) h;
		}
		// The cache is not tied to the text, so callers must set textRefresh whenever the text or
		// box changes; otherwise the old lines are drawn.
		if (textRefresh || textCache == null) {
			textCache = wrap(g.getFont(), text, r[2] - 8);
			textRefresh = false;
			// Each rewrap restarts scrolling at the top.
			textScroll = 0;
			textScrollMax = Math.max(0, textCache.size() - r[3] / AppInfo.lineHeight);
		}
		drawLines(g, textCache, r, first + textScroll, colour, outline);
	}

	private static void drawLines(Graphics g, Vector lines, short[] r, int first, int colour, int outline) {
		int y = r[1] + 2;
		// Drawing stops at the end of the list, or when the next line would pass the box's bottom.
		for (int i = first; i < lines.size() && y + AppInfo.lineHeight <= r[1] + r[3]; i++) {
			Util.drawString(g, (String) lines.elementAt(i), r[0] + 4, y, Graphics.TOP | Graphics.LEFT, colour, outline);
			y += AppInfo.lineHeight;
		}
	}

	/**
	 * Lines no wider than width; a '|' always starts a new line.
	 */
	public static final Vector wrap(Font font, String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The '|' itself is dropped from the output.
			if (c == '|') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		// The remainder is always added, so empty text gives one empty line and a trailing '|'
		// gives an empty last line.
		lines.addElement(text.substring(start));
		return lines;
	}
}
