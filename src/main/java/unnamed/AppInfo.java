/*
 * Creates the shared MIDP fonts, a fixed 240 by 320 screen size, text metrics derived from the
 * small bold font and the publisher text, all once in the static initializer.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class AppInfo {
	public static final Font boldSmallFont;
	public static final Font smallFont;
	public static final Font mediumBoldFont;
	public static final Font largeFont;
	public static final int lineHeight;
	private static final int baseline;
	public static final int textOffset;
	public static int screenWidth;
	public static int screenHeight;
	public static String copyrightText;
	
	static {
		boldSmallFont = Font.getFont(0, 1, 8);
		smallFont = Font.getFont(0, 0, 8);
		mediumBoldFont = Font.getFont(0, 1, 0);
		largeFont = Font.getFont(64, 1, 16);
		AppInfo.screenWidth = 240;
		AppInfo.screenHeight = 320;
		// lineHeight is the small bold font height minus one, and textOffset is the baseline minus
		// half of lineHeight; with height 16 and baseline 13 that gives 15 and 13 - 7 = 6.
		lineHeight = AppInfo.boldSmallFont.getHeight() - 1;
		AppInfo.boldSmallFont.stringWidth("宽");
		baseline = AppInfo.boldSmallFont.getBaselinePosition();
		textOffset = AppInfo.baseline - (AppInfo.lineHeight >> 1);
		int[] margins = {20, 33, 17};
		AppInfo.copyrightText = "发行商：&示例游戏&工作室 &提供商：&示例游戏&工作室&客服电话：&000-00000000&客服邮箱：&support@publisher.example";
		int[] palette = {65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256,
				32896, 16777215, 16776960};
	}
}
