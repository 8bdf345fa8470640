/*
 * Runs a set of full-screen scenes from static state: a three-entry menu (1), a calendar (4), a
 * bag (2), a shop (5), a character profile (6), a three-plot farm (8), a wheel betting game (9), a
 * pick-two guessing game (10) and a gift screen (13). goToScene pushes or pops sceneStack and
 * calls enterScene, which resets that scene's fields and loads its rectangles from Layout.
 * update() then routes input to the current scene's update method, and paint(g) routes drawing to
 * its paint method. The rect fields, the four visible list names and reusableFrame are shared by
 * several scenes, so a painter relies on the rects its own scene's entry step loaded. Money,
 * inventory, plant progress, story stage and affinity outlive the scenes and are written by save
 * and read back by load in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreens {

	/**
	 * Scene id that update() routes on. goToScene keeps it equal to sceneStack[stackTop], the id
	 * paint() routes on, so input and drawing refer to the same scene.
	 */
	private static int currentScene;
	// scenes entered so far; going back to one of them pops the stack to it
	private static int[] sceneStack = new int[15];
	/**
	 * Index of the top of sceneStack, -1 while empty. paint reads sceneStack[stackTop], so
	 * goToScene has to run at least once before the first paint. The stack has 15 slots, so at
	 * most 15 distinct scenes can be stacked at one time; a 16th push would index past the array.
	 */
	private static int stackTop = -1;

	/**
	 * Scratch rectangle that paint methods overwrite with Layout.rect results before filling it.
	 * Its value carries over between frames: paintGift's panel branch fills whatever the previous
	 * list frame left here, which is Layout.rect(7, 18) or Layout.rect(7, 19).
	 */
	private static short[] reusableFrame;
	/**
	 * Each rect is a short[] from Layout.rect, read as x, y, width and height at indexes 0 to 3
	 * when filled. What a field marks depends on the last loader that ran (the bag, shop, farm,
	 * guess, slot or gift loader, or initProfile for a few), so the same field is a list slot in
	 * the shop and a bet counter on the wheel. moneyRect is also pointed at wheel rects while the
	 * wheel spins.
	 */
	private static short[] moneyRect;
	private static short[] slotRect1;
	private static short[] slotRect2;
	private static short[] slotRect3;
	private static short[] slotRect4;
	private static short[] overlayRect;
	private static short[] listRect;
	private static short[] panelRect;
	private static short[] detailRect;
	private static short[] countLabelRect;
	private static short[] priceLabelRect;
	private static short[] dialogRect;
	private static short[] selectionRect;
	private static short[] bannerRect;
	private static short[] frameRect;
	/**
	 * Assigned only by loadSlotRects; with frameRect and bannerRect they are the eight positions
	 * the wheel highlight steps through while spinning.
	 */
	private static short[] wheelRect3;
	private static short[] wheelRect4;
	private static short[] wheelRect5;
	private static short[] wheelRect6;
	private static short[] wheelRect7;
	private static short[] wheelRect8;

	/**
	 * Tile position chosen by syncStoryPosition from the story stage; a 0 in either field makes
	 * that method recompute. paintCalendar draws sprite frame tileRow - 2, so the rows 2 to 5 set
	 * there give frames 0 to 3.
	 */
	public static short tileRow;
	public static short tileCol;
	/**
	 * Digit image passed to every Util.drawNumber call. goToScene loads it once; if loading throws
	 * it stays null, and each later goToScene tries again while it is null.
	 */
	public static Image digitSheet;
	/**
	 * Menu cursor, 0 to 2, wrapping in handleMenuInput; key 0x50000 on entry 0, 1 or 2 opens scene
	 * 4, 6 or 2. updateBag sets it to 2 before going back to the menu.
	 */
	public static int menuIndex = 0;
	private static int selectedCharacter;
	/**
	 * One profile per character, in the same order as affinity and the rows of giftAffinityTable,
	 * so selectedCharacter and giftTarget index all three alike. Each entry joins its fields with
	 * "|" and paintProfile hands the whole string to Layout.drawTextBox.
	 */
	private static String[] characterProfiles = {
			"生日：6-22"+"|"+"星座：巨蟹座"+"|"+"血型：AB"
			+"|"+"身高：160CM"+"|"+"体重：43KG"+"|"+"兴趣：做家务、烹饪精美小点心、手工编织"
			+"|"+"喜欢的东西：热爱一切美好的事物"+"|"+"讨厌的东西：没有，"+"|"+"良好的家教让她具备了传统的中华美德，同时又具有新一代女性的良好品质，她喜欢一个人安静地做着不符合同龄人喜好的家务活，显得既温柔又贤惠。更重要的是，她是房东（男主角父母的世交）的女儿，同时也是男主角的同学，负责照顾他的生活学习。",
			"生日：3-18"+"|"+"星座：双鱼座"+"|"+"血型：O"
			+"|"+"身高： 162CM"+"|"+"体重：45KG"+"|"+"兴趣：和朋友在一起、动画（动漫社社员）"
			+"|"+"喜欢的东西：令人开心的一切事物，姐姐"+"|"+"讨厌的东西：别人拿她跟姐姐比，姐姐"
			+"|"+"性格开朗活泼，喜欢和人交往，略微带有点搞笑倾向，人际关系非常好，有她的地方就很热闹有很多的人。但是长辈们都喜欢姐姐，并且喜欢拿她跟姐姐月诗比。她对月诗抱着怨恨的心态，但是亲情的爱远远大于恨，所以对姐姐是若即若离，如果有人欺负姐姐，她还是会第一个出头保护姐姐。",
			"生日：3-18"+"|"+"星座：双鱼座"+"|"+"血型：O"
			+"|"+"身高：162CM"+"|"+"体重：42KG"+"|"+"兴趣：看书、写诗、画画"
			+"|"+"喜欢的东西：诗集、美术作品、看画展"+"|"+"讨厌的东西：没有特别讨厌的"
			+"|"+"从小到大都是家里的掌上明珠、乖乖女，听话又讨巧，加上学习成绩又好，家长和老师都很喜欢，但正因为学习太好了很受孤立，常常一个人在校园里静静地看书，轻声吟诗。羡慕妹妹的生活，可是由于长辈的限制，只能默默的注视着妹妹。",
			"生日：5-26"+"|"+"星座：双子座"+"|"+"血型：B"
			+"|"+"身高：168CM"+"|"+"体重：53KG"+"|"+"兴趣：武术（校武术协会会长）、跑步、球类运动"
			+"|"+"喜欢的东西：漂亮的刀、剑等等，体育器材（篮球排球等）"+"|"+"讨厌的东西：胆小鬼、欺负弱者的人"
			+"|"+"她是个不拆不扣的暴力女生，总爱打抱不平，敢于站出来挑战那些喜欢欺负弱小的校园小阿飞，因此许多男生都很怕她，但她强悍的外表里却有颗温柔的心，渴望有位富有正义感的男生接触她的内心世界。",
			"生日：12-24"+"|"+"星座：魔蝎座"+"|"+"血型：A"
			+"|"+"身高：150CM"+"|"+"体重：40KG"+"|"+"兴趣：逛街买衣服，拍照"
			+"|"+"喜欢的东西：漂亮的衣服和饰品、美食"+"|"+"讨厌的东西：特别烦自己的妈妈唠叨不休"
			+"|"+"典型的非主流少女，追求时尚追求个性，过分强调与众不同的她在周围人看来有些另类，但非常善良，经常省下饭钱来购买食物喂养公园流浪猫狗。她常会一个人寂寞地流泪，总在希望着能有人陪她聊聊天。"
	};

	/**
	 * When true, updateBag ignores all input and paintBag draws only the softkey sprite; resetBag
	 * clears it on each entry.
	 */
	private static boolean paused = false;
	/**
	 * Which visible row holds the cursor in the bag list. Key 2 clears it and key 1 sets it;
	 * paintBag then lists names from itemIndex - 1 (cursor on the second row, rect 7,18) when
	 * true, or from itemIndex - 2 (cursor on the third row, rect 7,19) when false. focusMoved is
	 * true when a move left the cursor on the same row.
	 */
	private static boolean focusOnGrid = true;
	private static boolean focusMoved = true;
	/**
	 * Cursor within the current bag category: category 0 has ten items (0 to 9), categories 1 to 3
	 * have five (0 to 4). categoryIndex, 0 to 3, picks the row of itemNames, itemPrices,
	 * itemDescriptions and inventoryCounts.
	 */
	private static short itemIndex;
	private static short categoryIndex;

	/**
	 * 0 buys and 1 sells; it picks the branch in updateShop's transaction and in paintShop's price
	 * label and dialog text. Keys 1 and 2 both flip it between these two values.
	 */
	private static short actionMode = 0;
	private static boolean itemListOpen = false;
	private static boolean modeChosen = false;
	/**
	 * Set when the confirm dialog opens: in buy mode money >= price, in sell mode a count above
	 * zero. When false, confirmYes is false too and the dialog shows the shortage text until any
	 * new key closes it.
	 */
	private static boolean canAfford = false;
	/**
	 * While confirmOpen is true, confirmYes true means the yes/no question is shown and false
	 * means a result or shortage message is shown.
	 */
	private static boolean confirmOpen = false;
	private static boolean confirmYes = false;
	/**
	 * Same row-tracking pair as focusOnGrid and focusMoved, for the shop list.
	 */
	private static boolean focusOnGridShop = true;
	private static boolean focusMovedShop = true;
	private static short subIndex;
	private static short subCategory;

	/**
	 * Owned counts by category (rows 0 to 3) and item (columns 0 to 9); rows 1 to 3 use only
	 * columns 0 to 4. The shop, farm and gift screens change it, and load replaces the whole array
	 * with what Util.readTable returns, so its shape after loading comes from the saved data.
	 */
	public static int[][] inventoryCounts = new int[4][10];
	/**
	 * The four names and stock flags drawn in the list slots. The bag, shop and gift painters
	 * recompute them each list frame from their own cursor, but paintGift's panel branch draws
	 * them as they are, using the values from the last list frame.
	 */
	private static String itemNameA;
	private static String itemNameB;
	private static String itemNameC;
	private static String itemNameD;
	private static boolean hasStockA;
	private static boolean hasStockB;
	private static boolean hasStockC;
	private static boolean hasStockD;

	/**
	 * Player money, changed by the shop, the guessing game and the wheel, and written as an int by
	 * save.
	 */
	public static int money;

	/**
	 * Item names by category with 10, 5, 5 and 5 entries. Seeds (row 3) and flowers (row 1) share
	 * an order, so a plot planted from seed column k adds to flower column k on harvest and the
	 * message names it from row 1.
	 */
	private static String[][] itemNames = {
			{"戒指","项链","耳环","钥匙链","蒙古刀","双截棍","诗集","游戏点卡","漫画书","品牌相机"},
			{"玫瑰","百合","向日葵","水仙","雏菊"},
			{"香烟","啤酒","杂志","写真光碟","打火机"},
			{"玫瑰种子","百合种子","葵花种子","水仙种子","雏菊种子"}
	};

	/**
	 * Buy prices, same shape as itemNames. Selling pays half with integer division, so a 150 item
	 * sells for 75 and a 5 item sells for 2.
	 */
	private static short[][] itemPrices = {
			{250,150,50,50,500,100,150,50,60,500},
			{150,150,150,150,150},
			{50,100,300,500,1000},
			{5,5,5,5,5}
	};

	/**
	 * Descriptions, same shape as itemNames, drawn in the detail box of the bag, shop and gift
	 * lists.
	 */
	private static String[][] itemDescriptions = {
			{"小巧玲珑的饰品，大多数女孩都会喜欢的","挂在脖子上可是很有贵族气质的哦","轻巧而精致，能博得女孩子的欢心","有了它，还怕丢钥匙吗","做工极为精细，价格不菲，喜欢它的人一定很暴力","李小龙常用的武器，防身防狼专用","喜欢浪漫的人不要错过这本精美的诗集","非主流的小美眉们应该会喜欢的","动漫看多了，偶尔看下漫画书也别有情趣","拍拍一族的必备，走到哪拍到哪"},
			{"玫瑰代表热情，适合送给热情似火的女生","百合代表纯洁，适合送给清纯如水的女生","向日葵代表活力，适合送给活力四射的女生","水仙代表冰冷，适合送给冷若冰霜的女生","雏菊代表天真，适合送给天真烂漫的女生"},
			{"吸烟有害健康，不良少年们却爱之如命","炎炎夏日，喝上一瓶冰凉的啤酒应该不错","少儿不宜，少儿不宜","热辣性感的美女，你不喷鼻血才怪","爱耍酷的抽烟一族常备的打火机"},
			{"玫瑰花的种子，可以种出玫瑰","百合花的种子，可以种出百合","向日葵的种子，可以种出向日葵","水仙花的种子，可以种出水仙","雏菊的种子，可以种出雏菊"}
	};

	/**
	 * True while the seed chooser is shown; while true, updateFarm handles only the chooser keys
	 * and returns.
	 */
	private static boolean seedPickerOpen;
	/**
	 * Per-plot flags cleared by resetFarm on each entry, so a plot must be both watered and
	 * fertilized within one visit for advancePlants to grow it on leaving.
	 */
	private static boolean[] wateredPlots = new boolean[3];
	private static boolean[] fertilizedPlots = new boolean[3];
	private static boolean removeConfirmOpen;
	private static boolean messageShown;
	private static boolean harvestedFlag;
	/**
	 * Tool cursor, wrapping within 4 to 8; those values are the case labels of updateFarm's tool
	 * switch and of paintFarm's icon and message switches. resetFarm starts it at 4.
	 */
	private static short toolIndex;
	private static short seedIndex;
	/**
	 * Selected plot, 0 to 2, set by key codes 32, 1 and 128.
	 */
	private static short plotIndex;
	/**
	 * Stage per plot: -1 is empty, 0 is just planted, and 6 or more can be harvested.
	 * savedPlantStages is the persisted copy: resetFarm copies it in on entry and advancePlants
	 * copies back on leaving. new short[3] starts every plot at stage 0, not -1.
	 */
	private static short[] plantStages = new short[3];
	public static short[] savedPlantStages = new short[3];
	/**
	 * Seed column planted in each plot (0 to 4); it picks the flower sprite in paintFarm and the
	 * inventoryCounts[1] column filled on harvest.
	 */
	public static short[] plantSeedKinds = new short[3];

	private static boolean pressedOnce;
	/**
	 * When true, key 0x50000 leaves the guessing game and key 0x20000 returns to the round;
	 * nothing else is read.
	 */
	private static boolean quitPending;
	private static boolean resultShown;
	/**
	 * Number of 0x50000 presses this round, 0 to 3: the first starts picking, the second stores
	 * guessA, the third stores guessB and shows the result. paintGuessGame chooses its layout by
	 * this count.
	 */
	private static short tapCount;
	/**
	 * Choice cursor, 0 to 2, moved by key codes 65 and 4098 with wrap. initGuessGame zeroes it;
	 * nextGuessRound keeps it, so a new round starts where the last pick ended.
	 */
	private static short cursorPos;
	/**
	 * Rounds won in a row. A win while it is 9 or more pays 200 on top of 30, and nextGuessRound
	 * then wraps it to 0; a loss zeroes it.
	 */
	private static short streak;
	private static short targetA;
	private static short targetB;
	private static short guessA;
	private static short guessB;

	/**
	 * Set when a spin starts; while set, updateSlotMachine reads no bet keys and paintSlotMachine
	 * advances the highlight.
	 */
	private static boolean spinning;
	/**
	 * Guards the payout, which runs inside paintSlotMachine on every frame once the result is
	 * shown; resetSpin clears it.
	 */
	private static boolean prizePaid;
	private static boolean resultDone;
	/**
	 * A paid win sets needsSpinBonus; the next resetSpin turns it into one spinCount step, and a
	 * spin that starts with spinCount at 3 or more re-rolls spinTarget and zeroes it. resetSpin
	 * never zeroes spinCount, so it lasts across visits.
	 */
	private static boolean needsSpinBonus = false;
	private static short spinCount = 0;
	private static short wheelCursor;
	/**
	 * Money cost of one bet unit; resetSpin sets it to 10.
	 */
	private static short betUnit;
	/**
	 * Units staked on each of the four wheel choices. Staking moves betUnit money per unit out of
	 * money; leaving with key 0x20000 refunds them through settleBets, and resetSpin zeroes them
	 * after a result without refund.
	 */
	private static int[] bets = new int[4];
	/**
	 * Number of highlight steps taken is counted in spinTicks; once spinTicks passes this target
	 * the spin ends, and spinTarget % 8 picks the winning choice.
	 */
	private static short spinTarget;
	private static short spinTicks;
	/**
	 * Counts paint calls between highlight steps; when it reaches 2 it goes back to 0 and the
	 * highlight steps, so the wheel moves once per two paints.
	 */
	private static short frameTick;
	/**
	 * 0 for no win, or 1, 2, 3, 4 when bets[0], bets[1], bets[2] or bets[3] won; set by the result
	 * paint just before the payout reads it.
	 */
	private static short winPrizeType;
	/**
	 * resetSpin sets these to 30, 30, 50 and 50. The prize is multiplier times units: 3 units on
	 * choice 0 cost 3 × 10 = 30 and win 30 × 3 = 90.
	 */
	private static short prizeMultiplier0;
	private static short prizeMultiplier1;
	private static short prizeMultiplier2;
	private static short prizeMultiplier3;

	/**
	 * Frames a bet key has been held; any new press resets it, and the thresholds 10, 20 and 30
	 * select bigger bet steps.
	 */
	public static int holdTicks = 0;

	/**
	 * False shows the gift item list, true shows the target or confirm panel over it.
	 */
	private static boolean giftPanelOpen = false;
	/**
	 * In mode 5 (Game.stats[19] == 5) the affinity change just applied; in other modes the index
	 * of the item given.
	 */
	private static short giftResult = 0;
	private static short giftTarget = 0;
	private static short giftSubIndex = 0;
	/**
	 * Message flags: giftSuccess after an item was given, giftNoItem when the chosen item count
	 * was 0. A new key press clears either one.
	 */
	private static boolean giftSuccess = false;
	private static boolean giftNoItem = false;
	/**
	 * Same row-tracking pair as focusOnGrid and focusMoved, for the gift list.
	 */
	private static boolean focusOnGridGift = true;
	private static boolean focusMovedGift = true;
	/**
	 * Gift list category: 0 or 1 in mode 5, forced to 2 in every other mode.
	 */
	private static short giftItemIndex;
	private static short giftCategory;
	/**
	 * Value written to Game.stats[19] when the list is left with key 0x20000; it stays 0 if no
	 * gift was dismissed in this visit.
	 */
	private static short giftOutcome = 0;

	// per character: columns 0-4 are flowers, columns 5-14 are gifts
	private static short[][] giftAffinityTable = {
			{2,5,2,5,2,5,2,2,0,-5,-5,5,-5,0,5},
			{5,2,5,2,2,5,2,2,2,-5,-5,-2,-2,5,10},
			{2,5,2,5,2,5,2,2,0,-5,-5,5,-5,0,5},
			{5,2,5,2,2,2,2,2,2,10,5,-5,-5,2,2},
			{5,2,5,2,5,5,2,2,2,-5,-5,-5,10,10,10}
	};

	/**
	 * Copy of Game.stats[23] taken by syncStoryPosition, saved and loaded; profile character
	 * switching needs 2 or more.
	 */
	private static short storyStage = 0;
	/**
	 * Affinity per character, raised or lowered only by applyGift in mode 5 and shown by
	 * paintProfile; as shorts, very large totals would wrap.
	 */
	public static short[] affinity = new short[5];

	static {
		String[] menuLabels = {"日历", "资料", "背包"};
		String[] categoryLabels = {"礼物", "鲜花", "道具", "种子"};
		String[] colorLabels = {"白色", "红色", "黄色"};
		String[] fruitLabels = {"桔子", "樱桃", "猕猴桃"};
		String[] characterNames = {"夏希", "白月晨", "白月诗", "林瑜琪", "陶夭"};
	}

	/**
	 * goToScene calls this on every switch, including a return to a scene already on the stack, so
	 * re-entering resets that scene's fields. Scenes 5, 8, 9, 10 and 13 replace Game.sceneImage
	 * first; scenes 8, 9 and 10 also take 5, 10 and 10 from Game.stats[32] on each entry. Scene 4
	 * has no entry step.
	 */
	private static void enterScene(int scene) {
		switch (scene) {
		case 1:
			resetMenuIndex();
			return;
		case 2:
			resetBag();
			return;
		case 5:
			Game.sceneImage = Util.loadImage(Game.sceneImages[2]);
			resetShop();
			return;
		case 6:
			initProfile();
			return;
		case 8:
			Game.sceneImage = Util.loadImage(Game.sceneImages[6]);
			resetFarm();
			Game.stats[32] -= 5;
			return;
		case 9:
			Game.sceneImage = Util.loadImage(Game.sceneImages[3]);
			resetSpin();
			Game.stats[32] -= 10;
			return;
		case 10:
			Game.sceneImage = Util.loadImage(Game.sceneImages[2]);
			initGuessGame();
			Game.stats[32] -= 10;
			return;
		case 13:
			Game.sceneImage = Util.loadImage(Game.sceneImages[7]);
			initGift();
			break;
		default:
			break;
		}
	}

	/**
	 * Ids without a case here, such as 3 or 7, do nothing; paintScene has the same set of cases.
	 */
	private static void updateScene(int scene) {
		switch (scene) {
		case 1:
			handleMenuInput();
			return;
		case 2:
			updateBag();
			return;
		case 4:
			updateCalendar();
			return;
		case 5:
			updateShop();
			return;
		case 6:
			updateProfile();
			return;
		case 8:
			updateFarm();
			return;
		case 9:
			updateSlotMachine();
			return;
		case 10:
			updateGuessGame();
			return;
		case 13:
			updateGift();
			break;
		default:
			break;
		}
	}

	private static void paintScene(Graphics g, int scene) {
		switch (scene) {
		case 1:
			paintMenu(g);
			return;
		case 2:
			paintBag(g);
			return;
		case 4:
			paintCalendar(g);
			return;
		case 5:
			paintShop(g);
			return;
		case 6:
			paintProfile(g);
			return;
		case 8:
			paintFarm(g);
			return;
		case 9:
			paintSlotMachine(g);
			return;
		case 10:
			paintGuessGame(g);
			return;
		case 13:
			paintGift(g);
			break;
		default:
			break;
		}
	}

	public static final void update() {
		updateScene(currentScene);
	}

	/**
	 * The font is set on every paint so each scene's text starts in AppInfo.smallFont whatever the
	 * last frame left on g.
	 */
	public static final void paint(Graphics g) {
		g.setFont(AppInfo.smallFont);
		paintScene(g, sceneStack[stackTop]);
	}

	/**
	 * Returning to a stacked scene truncates above it, otherwise the scene is pushed. From stack
	 * [1, 2], goToScene(1) sets stackTop to 0, leaving [1]; goToScene(4) then pushes and gives [1,
	 * 4]. Either way enterScene runs for the resulting scene.
	 */
	public static final void goToScene(int scene) {
		boolean onStack = false;
		for (int i = 0; i <= stackTop; i++) {
			if (sceneStack[i] == scene) {
				onStack = true;
				stackTop = i;
				currentScene = sceneStack[stackTop];
				break;
			}
		}
		if (!onStack) {
			currentScene = scene;
			stackTop++;
			sceneStack[stackTop] = currentScene;
		}
		enterScene(currentScene);
		// The digit sheet loads after enterScene, so entry steps cannot draw digits, while later
		// paints can.
		if (digitSheet == null) {
			try {
				digitSheet = Image.createImage("/bin/shuzi.png");
				return;
			} catch (Exception e) {
				// digits are drawn without a sheet
				return;
			}
		}
	}

	/**
	 * Only values above 2 are reset; 0 to 2 are kept, so returning from the bag keeps entry 2
	 * highlighted.
	 */
	public static final void resetMenuIndex() {
		if (menuIndex > 2) {
			menuIndex = 0;
		}
	}

	/**
	 * Keys 4 or 1 step back and wrap from 0 to 2; keys 8 or 2 step forward and wrap from 2 to 0.
	 * None of the three goToScene targets changes menuIndex, so one press opens a single scene.
	 */
	public static final void handleMenuInput() {
		if (KeyInput.isPressed(4) || KeyInput.isPressed(1)) {
			if (menuIndex > 0) {
				menuIndex--;
			} else {
				menuIndex = 2;
			}
		}
		if (KeyInput.isPressed(8) || KeyInput.isPressed(2)) {
			if (menuIndex < 2) {
				menuIndex++;
			} else {
				menuIndex = 0;
			}
		}
		if (KeyInput.isPressed(0x50000)) {
			if (menuIndex == 0) {
				goToScene(4);
			}
			if (menuIndex == 1) {
				goToScene(6);
			}
			if (menuIndex == 2) {
				goToScene(2);
			}
		}
		// This exit goes through Game.requestScene(4), so sceneStack and currentScene keep their
		// values.
		if (KeyInput.isPressed(0x20000)) {
			Game.requestScene((byte) 4);
		}
	}

	public static final void paintMenu(Graphics g) {
		reusableFrame = Layout.rect(1, 8);
		Util.fillBox(g, 5788332, 0, 0, AppInfo.screenWidth, AppInfo.screenHeight);
		Layout.drawSprite(g, Layout.uiSprites, 1, menuIndex, 1, 9);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 8, 28);
	}

	/**
	 * Either key returns to scene 1, which goToScene finds on the stack and pops back to.
	 */
	public static final void updateCalendar() {
		if (KeyInput.isPressed(0x20000) || KeyInput.isPressed(0x50000)) {
			goToScene(1);
		}
	}

	/**
	 * Game.refresh runs on every calendar frame before any drawing.
	 */
	public static final void paintCalendar(Graphics g) {
		Game.refresh();
		reusableFrame = Layout.rect(4, 8);
		Util.fillBox(g, 5788332, 0, 0, AppInfo.screenWidth, AppInfo.screenHeight);
		Util.fillBox(g, -1725430744, reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
		Layout.drawSprite(g, Layout.uiSprites, 4, tileRow - 2, 4, 9);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 8, 28);
	}

	/**
	 * Every change of selectedCharacter comes with textRefresh = true and a null textCache, as here.
	 */
	public static final void initProfile() {
		// Each entry starts on character 0 with the text cache cleared, so the first frame lays
		// out that profile.
		selectedCharacter = 0;
		Layout.textRefresh = true;
		Layout.textCache = null;
		slotRect1 = Layout.rect(6, 1);
		slotRect2 = Layout.rect(6, 2);
		slotRect3 = Layout.rect(6, 3);
		slotRect4 = Layout.rect(6, 6);
		overlayRect = Layout.rect(6, 7);
	}

	public static final void updateProfile() {
		// Key 4098 scrolls down until textScrollMax and key 65 scrolls up to 0; the else means one
		// step per frame at most.
		if (KeyInput.isPressed(4098)) {
			if (Layout.textScroll < Layout.textScrollMax) {
				Layout.textScroll++;
			}
		} else if (KeyInput.isPressed(65) && Layout.textScroll > 0) {
			Layout.textScroll--;
		}
		if (KeyInput.isPressed(0x20000) || KeyInput.isPressed(0x50000)) {
			goToScene(1);
		}
		// Before story stage 2 the profile stays on character 0; scrolling and leaving still work.
		if (storyStage < 2) {
			return;
		}
		// selectedCharacter stays within 0 to 4, the five entries of characterProfiles and affinity.
		if (KeyInput.isPressed(4) && selectedCharacter > 0) {
			selectedCharacter--;
			Layout.textRefresh = true;
			Layout.textCache = null;
		}
		if (KeyInput.isPressed(8) && selectedCharacter < 4) {
			selectedCharacter++;
			Layout.textRefresh = true;
			Layout.textCache = null;
		}
	}

	public static final void paintProfile(Graphics g) {
		Util.fillBox(g, 5788332, 0, 0, AppInfo.screenWidth, AppInfo.screenHeight);
		Util.fillBox(g, -1725430744, slotRect1[0], slotRect1[1], slotRect1[2], slotRect1[3]);
		Layout.drawSprite(g, Layout.uiSprites, 7, selectedCharacter, 6, 4);
		Util.drawString(g, "好感度：" + affinity[selectedCharacter], slotRect4[0] + 5, slotRect4[1],
				20, 16764672, 9262607);
		Layout.drawTextBox(g, characterProfiles[selectedCharacter], 6, 7, -1, -1, -1, -1, 16764672, 9262607, 0);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 8, 28);
	}

	/**
	 * Each entry starts on category 0, item 0, cursor on the second row; rects load last.
	 */
	public static final void resetBag() {
		paused = false;
		itemIndex = 0;
		categoryIndex = 0;
		focusOnGrid = true;
		focusMoved = true;
		loadBagRects();
	}

	public static final void updateBag() {
		if (!paused) {
			if (KeyInput.isPressed(4)) {
				// Changing category resets itemIndex so it stays inside the new row: item 9 of
				// category 0 kept in category 1 would overrun its five entries.
				categoryIndex = (short) (categoryIndex > 0 ? categoryIndex - 1 : 3);
				itemIndex = 0;
			}
			if (KeyInput.isPressed(8)) {
				categoryIndex = (short) (categoryIndex < 3 ? categoryIndex + 1 : 0);
				itemIndex = 0;
			}
			// Key 1 moves the cursor up: if it was on the third row it moves to the second
			// (focusMoved false), otherwise it stays on the second (focusMoved true).
			if (KeyInput.isPressed(1)) {
				if (!focusOnGrid) {
					focusOnGrid = !focusOnGrid;
					focusMoved = false;
				} else {
					focusMoved = true;
				}
				// Up from item 0 wraps to the last item: 9 in category 0, 4 elsewhere.
				if (itemIndex > 0) {
					itemIndex--;
				} else {
					switch (categoryIndex) {
					case 0:
						itemIndex = 9;
						break;
					case 1:
						itemIndex = 4;
						break;
					case 2:
						itemIndex = 4;
						break;
					case 3:
						itemIndex = 4;
						break;
					default:
						break;
					}
				}
			}
			if (KeyInput.isPressed(2)) {
				if (focusOnGrid) {
					focusOnGrid = !focusOnGrid;
					focusMoved = false;
				} else {
					focusMoved = true;
				}
				// Down wraps after the last item: category 0 wraps when the index is above 8, the
				// others when above 3.
				switch (categoryIndex) {
				case 0:
					itemIndex = (short) (itemIndex > 8 ? 0 : itemIndex + 1);
					break;
				case 1:
					itemIndex = (short) (itemIndex > 3 ? 0 : itemIndex + 1);
					break;
				case 2:
					itemIndex = (short) (itemIndex > 3 ? 0 : itemIndex + 1);
					break;
				case 3:
					itemIndex = (short) (itemIndex > 3 ? 0 : itemIndex + 1);
					break;
				default:
					break;
				}
			}
			// menuIndex is set to 2 before goToScene(1), so the menu comes back on the bag entry;
			// resetMenuIndex keeps it.
			if (KeyInput.isPressed(0x50000) || KeyInput.isPressed(0x20000)) {
				menuIndex = 2;
				goToScene(1);
			}
		}
	}

	public static final void paintBag(Graphics g) {
		if (!paused) {
			Util.fillBox(g, 5788332, 0, 0, AppInfo.screenWidth, AppInfo.screenHeight);
			Util.fillBox(g, -1725430744, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
			Layout.drawSprite(g, Layout.uiSprites, 8, 0, 7, 6);
			Layout.drawFrame(g, 7, 15);
			Layout.drawSprite(g, Layout.uiSprites, 9, categoryIndex, 7, 16);
			Layout.drawSprite(g, Layout.itemSprites, categoryIndex, itemIndex, 7, 11);
			g.setColor(-1725430744);
			g.fillRect(detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
			Layout.drawText(g, itemDescriptions[categoryIndex][itemIndex], 7, 5, 16764672, 9262607, 0);
			g.setColor(3024409);
			Util.drawString(g, "现有" + inventoryCounts[categoryIndex][itemIndex] + "个", countLabelRect[0] + 10,
					countLabelRect[1], 20, 16764672, 9262607);
			g.setColor(3024409);
			// pageSize is the row length, 10 or 5; adding it before % keeps indexes non-negative:
			// item 0 with offset -1 in a five-item row gives (0 - 1 + 5) % 5 = 4. categoryIndex
			// must stay 0 to 3, since pageSize 0 would make % divide by zero.
			int pageSize = 0;
			switch (categoryIndex) {
			case 0:
				pageSize = 10;
				break;
			case 1:
				pageSize = 5;
				break;
			case 2:
				pageSize = 5;
				break;
			case 3:
				pageSize = 5;
				break;
			default:
				break;
			}
			// With five items, item 0 and the cursor on the second row, the slots list items 4, 0,
			// 1, 2. Pressing key 2 gives item 1 on the third row: (1 - 2 + 5) % 5 = 4, so the same
			// four names stay and only the highlight moves.
			if (focusOnGrid) {
				if (focusMoved) {
					itemNameA = itemNames[categoryIndex][(itemIndex - 1 + pageSize) % pageSize];
					itemNameB = itemNames[categoryIndex][(itemIndex + 0 + pageSize) % pageSize];
					itemNameC = itemNames[categoryIndex][(itemIndex + 1 + pageSize) % pageSize];
					itemNameD = itemNames[categoryIndex][(itemIndex + 2 + pageSize) % pageSize];
					hasStockA = inventoryCounts[categoryIndex][(itemIndex - 1 + pageSize) % pageSize] > 0;
					hasStockB = inventoryCounts[categoryIndex][(itemIndex + 0 + pageSize) % pageSize] > 0;
					hasStockC = inventoryCounts[categoryIndex][(itemIndex + 1 + pageSize) % pageSize] > 0;
					hasStockD = inventoryCounts[categoryIndex][(itemIndex + 2 + pageSize) % pageSize] > 0;
					reusableFrame = Layout.rect(7, 18);
					g.setColor(5788332);
					g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
				} else {
					itemNameA = itemNames[categoryIndex][(itemIndex - 1 + pageSize) % pageSize];
					itemNameB = itemNames[categoryIndex][(itemIndex + 0 + pageSize) % pageSize];
					itemNameC = itemNames[categoryIndex][(itemIndex + 1 + pageSize) % pageSize];
					itemNameD = itemNames[categoryIndex][(itemIndex + 2 + pageSize) % pageSize];
					hasStockA = inventoryCounts[categoryIndex][(itemIndex - 1 + pageSize) % pageSize] > 0;
					hasStockB = inventoryCounts[categoryIndex][(itemIndex + 0 + pageSize) % pageSize] > 0;
					hasStockC = inventoryCounts[categoryIndex][(itemIndex + 1 + pageSize) % pageSize] > 0;
					hasStockD = inventoryCounts[categoryIndex][(itemIndex + 2 + pageSize) % pageSize] > 0;
					reusableFrame = Layout.rect(7, 18);
					g.setColor(5788332);
					g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
				}
			} else if (focusMoved) {
				itemNameA = itemNames[categoryIndex][(itemIndex - 2 + pageSize) % pageSize];
				itemNameB = itemNames[categoryIndex][(itemIndex - 1 + pageSize) % pageSize];
				itemNameC = itemNames[categoryIndex][(itemIndex + 0 + pageSize) % pageSize];
				itemNameD = itemNames[categoryIndex][(itemIndex + 1 + pageSize) % pageSize];
				hasStockA = inventoryCounts[categoryIndex][(itemIndex - 2 + pageSize) % pageSize] > 0;
				hasStockB = inventoryCounts[categoryIndex][(itemIndex - 1 + pageSize) % pageSize] > 0;
				hasStockC = inventoryCounts[categoryIndex][(itemIndex + 0 + pageSize) % pageSize] > 0;
				hasStockD = inventoryCounts[categoryIndex][(itemIndex + 1 + pageSize) % pageSize] > 0;
				reusableFrame = Layout.rect(7, 19);
				g.setColor(5788332);
				g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			} else {
				itemNameA = itemNames[categoryIndex][(itemIndex - 2 + pageSize) % pageSize];
				itemNameB = itemNames[categoryIndex][(itemIndex - 1 + pageSize) % pageSize];
				itemNameC = itemNames[categoryIndex][(itemIndex + 0 + pageSize) % pageSize];
				itemNameD = itemNames[categoryIndex][(itemIndex + 1 + pageSize) % pageSize];
				hasStockA = inventoryCounts[categoryIndex][(itemIndex - 2 + pageSize) % pageSize] > 0;
				hasStockB = inventoryCounts[categoryIndex][(itemIndex - 1 + pageSize) % pageSize] > 0;
				hasStockC = inventoryCounts[categoryIndex][(itemIndex + 0 + pageSize) % pageSize] > 0;
				hasStockD = inventoryCounts[categoryIndex][(itemIndex + 1 + pageSize) % pageSize] > 0;
				reusableFrame = Layout.rect(7, 19);
				g.setColor(5788332);
				g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			}
			// Money is drawn with the digit sheet inside moneyRect, which loadBagRects set to
			// Layout.rect(7, 10).
			Util.drawNumber(g, digitSheet, money + "", moneyRect, 5, 8, 0);
			// Items with a count above 0 use the same colour pair as other active text; items with
			// none use the second pair.
			if (hasStockA) {
				Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockB) {
				Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockC) {
				Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockD) {
				Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 8421504, 16777215);
			}
		}
		Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 8, 28);
	}

	/**
	 * Assigns every rect the bag view paints. Only resetBag calls it, so these rects belong
	 * to scene 2 only after it was entered.
	 */
	private static void loadBagRects() {
		moneyRect = Layout.rect(7, 10);
		slotRect1 = Layout.rect(7, 17);
		slotRect2 = Layout.rect(7, 18);
		slotRect3 = Layout.rect(7, 19);
		slotRect4 = Layout.rect(7, 20);
		overlayRect = Layout.rect(5, 2);
		listRect = Layout.rect(7, 3);
		panelRect = Layout.rect(7, 4);
		detailRect = Layout.rect(7, 5);
		countLabelRect = Layout.rect(7, 21);
		priceLabelRect = Layout.rect(7, 22);
		dialogRect = Layout.rect(0, 1);
		bannerRect = Layout.rect(7, 1);
		frameRect = Layout.rect(7, 25);
	}

	/**
	 * Each entry starts on mode selection in buy mode, with category 0, item 0 and no dialog.
	 */
	public static final void resetShop() {
		canAfford = false;
		confirmYes = false;
		modeChosen = false;
		itemListOpen = false;
		actionMode = 0;
		subIndex = 0;
		subCategory = 0;
		focusOnGridShop = true;
		focusMovedShop = true;
		confirmOpen = false;
		loadShopRects();
	}

	/**
	 * Three phases share the shop: mode selection (modeChosen false), the item list (itemListOpen
	 * true) and the confirm dialog (confirmOpen). While the yes/no question is up, every branch
	 * returns, so the list code below reads no keys.
	 */
	public static final void updateShop() {
		if (confirmOpen) {
			// Any new key closes a shortage message or the success message shown after a
			// transaction.
			if (!confirmYes && KeyInput.hasNewPress()) {
				confirmOpen = false;
				confirmYes = false;
				return;
			}
			if (confirmYes) {
				if (KeyInput.isPressed(0x50000)) {
					if (actionMode == 0) {
						// The count is raised before money drops because both test the old money.
						// With money 150 and price 150 the count goes up (150 >= 150) and money
						// becomes 0; taking the money first would fail the count test and lose the
						// item.
						inventoryCounts[subCategory][subIndex] = money >= itemPrices[subCategory][subIndex]
								? inventoryCounts[subCategory][subIndex] + 1 : inventoryCounts[subCategory][subIndex];
						money = money >= itemPrices[subCategory][subIndex] ? money - itemPrices[subCategory][subIndex] : money;
					} else {
						// Money is paid before the count drops for the same reason: selling the
						// last of an item priced 150 adds 75 while the count is still 1, then sets
						// it to 0.
						money = inventoryCounts[subCategory][subIndex] > 0 ? money + itemPrices[subCategory][subIndex] / 2 : money;
						inventoryCounts[subCategory][subIndex] = inventoryCounts[subCategory][subIndex] > 0
								? inventoryCounts[subCategory][subIndex] - 1 : 0;
					}
					// confirmYes goes false while the dialog stays open, which switches paintShop
					// to the success message. The next key closes it.
					confirmYes = false;
					return;
				}
				// Key 0x20000 on the question closes the dialog without changing money or counts.
				if (KeyInput.isPressed(0x20000)) {
					confirmOpen = false;
					confirmYes = false;
					return;
				}
				return;
			}
		}
		// modeChosen and itemListOpen are always set and cleared together in this scene.
		if (!modeChosen) {
			if (KeyInput.isPressed(1)) {
				actionMode = (short) (actionMode == 0 ? 1 : 0);
			}
			if (KeyInput.isPressed(2)) {
				actionMode = (short) (actionMode == 1 ? 0 : 1);
			}
			// The return keeps this press from reaching the list's 0x50000 check below, which
			// would open the confirm dialog in the same frame.
			if (KeyInput.isPressed(0x50000)) {
				modeChosen = true;
				itemListOpen = true;
				return;
			}
			// This exit sets Game.stats[19] to 0 before requesting scene 4; it does not return,
			// but itemListOpen is false here so the list block is skipped.
			if (KeyInput.isPressed(0x20000)) {
				Game.stats[19] = 0;
				Game.requestScene((byte) 4);
			}
		}
		if (itemListOpen) {
			if (KeyInput.isPressed(4)) {
				subCategory = (short) (subCategory > 0 ? subCategory - 1 : 3);
				subIndex = 0;
			}
			if (KeyInput.isPressed(8)) {
				subCategory = (short) (subCategory < 3 ? subCategory + 1 : 0);
				subIndex = 0;
			}
			// Up and down use the same row and wrap rules as updateBag.
			if (KeyInput.isPressed(1)) {
				if (!focusOnGridShop) {
					focusOnGridShop = !focusOnGridShop;
					focusMovedShop = false;
				} else {
					focusMovedShop = true;
				}
				if (subIndex > 0) {
					subIndex--;
				} else {
					switch (subCategory) {
					case 0:
						subIndex = 9;
						break;
					case 1:
						subIndex = 4;
						break;
					case 2:
						subIndex = 4;
						break;
					case 3:
						subIndex = 4;
						break;
					default:
						break;
					}
				}
			}
			if (KeyInput.isPressed(2)) {
				if (focusOnGridShop) {
					focusOnGridShop = !focusOnGridShop;
					focusMovedShop = false;
				} else {
					focusMovedShop = true;
				}
				switch (subCategory) {
				case 0:
					subIndex = (short) (subIndex > 8 ? 0 : subIndex + 1);
					break;
				case 1:
					subIndex = (short) (subIndex > 3 ? 0 : subIndex + 1);
					break;
				case 2:
					subIndex = (short) (subIndex > 3 ? 0 : subIndex + 1);
					break;
				case 3:
					subIndex = (short) (subIndex > 3 ? 0 : subIndex + 1);
					break;
				default:
					break;
				}
			}
			// The dialog opens on the current item with canAfford tested now, for example money
			// 120 against price 150 opens the shortage message.
			if (KeyInput.isPressed(0x50000)) {
				confirmOpen = true;
				if (actionMode == 0) {
					canAfford = money >= itemPrices[subCategory][subIndex];
					if (canAfford) {
						confirmYes = true;
					} else {
						confirmYes = false;
					}
				} else {
					canAfford = inventoryCounts[subCategory][subIndex] > 0;
					if (canAfford) {
						confirmYes = true;
					} else {
						confirmYes = false;
					}
				}
			}
			// Back to mode selection; subCategory and subIndex are kept for the next list visit.
			if (KeyInput.isPressed(0x20000)) {
				modeChosen = false;
				itemListOpen = false;
			}
		}
	}

	public static final void paintShop(Graphics g) {
		FarmScreens.paintBackground(g, 0);
		// The anchor 17 is Graphics.HCENTER | Graphics.TOP, so the image is centred on x 120 with
		// its top at y 2.
		if (Game.sceneImage != null) {
			g.drawImage(Game.sceneImage, 120, 2, 17);
		}
		// Mode selection shows sprite frame actionMode on the overlay box.
		if (!modeChosen) {
			Layout.drawFrame(g, 5, 1);
			Util.fillBox(g, 5788332, overlayRect[0], overlayRect[1], overlayRect[2], overlayRect[3]);
			Layout.drawSprite(g, Layout.uiSprites, 6, actionMode, 5, 4);
		}
		if (itemListOpen) {
			Util.fillBox(g, -1725430744, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
			Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 8, 28);
			switch (actionMode) {
			case 0:
				Layout.drawSprite(g, Layout.softkeySprites, 0, 9, 7, 8);
				break;
			case 1:
				Layout.drawSprite(g, Layout.softkeySprites, 0, 10, 7, 8);
				break;
			default:
				break;
			}
			Layout.drawSprite(g, Layout.uiSprites, 8, 0, 7, 6);
			Layout.drawFrame(g, 7, 15);
			Layout.drawSprite(g, Layout.uiSprites, 9, subCategory, 7, 16);
			Layout.drawSprite(g, Layout.itemSprites, subCategory, subIndex, 7, 11);
			g.setColor(-1725430744);
			// The description box is skipped while the dialog is open.
			if (!confirmOpen) {
				g.fillRect(detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
				Layout.drawText(g, itemDescriptions[subCategory][subIndex], 7, 5, 16764672, 9262607, 0);
			}
			g.setColor(3024409);
			Util.drawString(g, "现有" + inventoryCounts[subCategory][subIndex] + "个", countLabelRect[0] + 10,
					countLabelRect[1], 20, 16764672, 9262607);
			g.setColor(3024409);
			if (actionMode == 0) {
				Util.drawString(g, "售价" + itemPrices[subCategory][subIndex] + "元", priceLabelRect[0] + 10,
						priceLabelRect[1], 20, 16764672, 9262607);
			} else {
				// Sell mode shows half the price, matching what updateShop pays out.
				Util.drawString(g, "售价" + itemPrices[subCategory][subIndex] / 2 + "元", priceLabelRect[0] + 10,
						priceLabelRect[1], 20, 16764672, 9262607);
			}
			// Same window rules and pageSize values as paintBag, driven by subCategory and
			// subIndex.
			int pageSize = 0;
			switch (subCategory) {
			case 0:
				pageSize = 10;
				break;
			case 1:
				pageSize = 5;
				break;
			case 2:
				pageSize = 5;
				break;
			case 3:
				pageSize = 5;
				break;
			default:
				break;
			}
			if (focusOnGridShop) {
				if (focusMovedShop) {
					itemNameA = itemNames[subCategory][(subIndex - 1 + pageSize) % pageSize];
					itemNameB = itemNames[subCategory][(subIndex + 0 + pageSize) % pageSize];
					itemNameC = itemNames[subCategory][(subIndex + 1 + pageSize) % pageSize];
					itemNameD = itemNames[subCategory][(subIndex + 2 + pageSize) % pageSize];
					hasStockA = inventoryCounts[subCategory][(subIndex - 1 + pageSize) % pageSize] > 0;
					hasStockB = inventoryCounts[subCategory][(subIndex + 0 + pageSize) % pageSize] > 0;
					hasStockC = inventoryCounts[subCategory][(subIndex + 1 + pageSize) % pageSize] > 0;
					hasStockD = inventoryCounts[subCategory][(subIndex + 2 + pageSize) % pageSize] > 0;
					reusableFrame = Layout.rect(7, 18);
					g.setColor(5788332);
					g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
				} else {
					reusableFrame = Layout.rect(7, 18);
					g.setColor(5788332);
					g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
					itemNameA = itemNames[subCategory][(subIndex - 1 + pageSize) % pageSize];
					itemNameB = itemNames[subCategory][(subIndex + 0 + pageSize) % pageSize];
					itemNameC = itemNames[subCategory][(subIndex + 1 + pageSize) % pageSize];
					itemNameD = itemNames[subCategory][(subIndex + 2 + pageSize) % pageSize];
					hasStockA = inventoryCounts[subCategory][(subIndex - 1 + pageSize) % pageSize] > 0;
					hasStockB = inventoryCounts[subCategory][(subIndex + 0 + pageSize) % pageSize] > 0;
					hasStockC = inventoryCounts[subCategory][(subIndex + 1 + pageSize) % pageSize] > 0;
					hasStockD = inventoryCounts[subCategory][(subIndex + 2 + pageSize) % pageSize] > 0;
				}
			} else if (focusMovedShop) {
				itemNameA = itemNames[subCategory][(subIndex - 2 + pageSize) % pageSize];
				itemNameB = itemNames[subCategory][(subIndex - 1 + pageSize) % pageSize];
				itemNameC = itemNames[subCategory][(subIndex + 0 + pageSize) % pageSize];
				itemNameD = itemNames[subCategory][(subIndex + 1 + pageSize) % pageSize];
				hasStockA = inventoryCounts[subCategory][(subIndex - 2 + pageSize) % pageSize] > 0;
				hasStockB = inventoryCounts[subCategory][(subIndex - 1 + pageSize) % pageSize] > 0;
				hasStockC = inventoryCounts[subCategory][(subIndex + 0 + pageSize) % pageSize] > 0;
				hasStockD = inventoryCounts[subCategory][(subIndex + 1 + pageSize) % pageSize] > 0;
				reusableFrame = Layout.rect(7, 19);
				g.setColor(5788332);
				g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			} else {
				reusableFrame = Layout.rect(7, 19);
				g.setColor(5788332);
				g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
				itemNameA = itemNames[subCategory][(subIndex - 2 + pageSize) % pageSize];
				itemNameB = itemNames[subCategory][(subIndex - 1 + pageSize) % pageSize];
				itemNameC = itemNames[subCategory][(subIndex + 0 + pageSize) % pageSize];
				itemNameD = itemNames[subCategory][(subIndex + 1 + pageSize) % pageSize];
				hasStockA = inventoryCounts[subCategory][(subIndex - 2 + pageSize) % pageSize] > 0;
				hasStockB = inventoryCounts[subCategory][(subIndex - 1 + pageSize) % pageSize] > 0;
				hasStockC = inventoryCounts[subCategory][(subIndex + 0 + pageSize) % pageSize] > 0;
				hasStockD = inventoryCounts[subCategory][(subIndex + 1 + pageSize) % pageSize] > 0;
			}
			Util.drawNumber(g, digitSheet, money + "", moneyRect, 5, 8, -2);
			if (hasStockA) {
				Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockB) {
				Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockC) {
				Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockD) {
				Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 8421504, 16777215);
			}
		}
		// Dialog text by state: canAfford with confirmYes shows the question; canAfford without it
		// shows the success message after updateShop's transaction; no canAfford shows the
		// shortage text. Buy and sell use the same layout with their own words.
		if (confirmOpen) {
			g.setColor(-1725430744);
			g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
			Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
			g.setColor(3024409);
			if (actionMode == 0) {
				if (canAfford) {
					if (confirmYes) {
						Util.drawString(g, "确认购买", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2,
								33, 16764672, 9262607);
						Util.drawString(g, "是", dialogRect[0] + 20, dialogRect[1] + dialogRect[3] / 2 + 20, 33,
								16764672, 9262607);
						Util.drawString(g, "否", dialogRect[0] + dialogRect[2] - 20, dialogRect[1] + dialogRect[3] / 2 + 20,
								33, 16764672, 9262607);
						return;
					}
					Util.drawString(g, "成功购买", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2,
							33, 16764672, 9262607);
					Util.drawString(g, itemNames[subCategory][subIndex] + "一个", dialogRect[0] + dialogRect[2] / 2,
							dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
					return;
				}
				Util.drawString(g, "金钱不足", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2,
						33, 16764672, 9262607);
				return;
			}
			if (canAfford) {
				if (confirmYes) {
					Util.drawString(g, "确认出售", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2,
							33, 16764672, 9262607);
					Util.drawString(g, "是", dialogRect[0] + 20, dialogRect[1] + dialogRect[3] / 2 + 20, 33,
							16764672, 9262607);
					Util.drawString(g, "否", dialogRect[0] + dialogRect[2] - 20, dialogRect[1] + dialogRect[3] / 2 + 20,
							33, 16764672, 9262607);
					return;
				}
				Util.drawString(g, "成功出售", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2,
						33, 16764672, 9262607);
				Util.drawString(g, itemNames[subCategory][subIndex] + "一个", dialogRect[0] + dialogRect[2] / 2,
						dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
				return;
			}
			Util.drawString(g, "物品不足", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2,
					33, 16764672, 9262607);
		}
	}

	/**
	 * Same rects as loadBagRects, plus selectionRect from Layout.rect(7, 2).
	 */
	public static final void loadShopRects() {
		moneyRect = Layout.rect(7, 10);
		slotRect1 = Layout.rect(7, 17);
		slotRect2 = Layout.rect(7, 18);
		slotRect3 = Layout.rect(7, 19);
		slotRect4 = Layout.rect(7, 20);
		overlayRect = Layout.rect(5, 2);
		listRect = Layout.rect(7, 3);
		panelRect = Layout.rect(7, 4);
		detailRect = Layout.rect(7, 5);
		countLabelRect = Layout.rect(7, 21);
		priceLabelRect = Layout.rect(7, 22);
		dialogRect = Layout.rect(0, 1);
		selectionRect = Layout.rect(7, 2);
		bannerRect = Layout.rect(7, 1);
		frameRect = Layout.rect(7, 25);
	}

	/**
	 * Each entry starts with no dialog, plot 0 and tool 4, clears the water and fertilizer flags,
	 * and restores stages from savedPlantStages.
	 */
	public static final void resetFarm() {
		seedPickerOpen = false;
		removeConfirmOpen = false;
		messageShown = false;
		harvestedFlag = false;
		plotIndex = 0;
		toolIndex = 4;
		for (int i = 0; i < 3; i++) {
			wateredPlots[i] = false;
			fertilizedPlots[i] = false;
			// Planting, harvesting or removing during a visit changes plantStages only; those
			// changes reach savedPlantStages, and so the next visit and save, when advancePlants
			// runs on leaving.
			plantStages[i] = savedPlantStages[i];
		}
		seedIndex = 0;
		loadFarmRects();
	}

	// a plot grows one stage when it was both watered and fertilized
	public static final void advancePlants() {
		// A plot at stage 2 that was watered and fertilized becomes 3; an empty plot (-1) never
		// grows, and a plot missing either flag keeps its stage. Every plot is copied to
		// savedPlantStages either way.
		for (int i = 0; i < 3; i++) {
			plantStages[i] = (short) (wateredPlots[i] && fertilizedPlots[i] && plantStages[i] != -1
					? plantStages[i] + 1 : plantStages[i]);
			savedPlantStages[i] = plantStages[i];
		}
	}

	/**
	 * Order of handling: an open message takes all input, then the seed chooser, then tool and
	 * plot selection, the tool action and the exit key.
	 */
	public static final void updateFarm() {
		// Any new key closes the message; harvestedFlag is cleared with it so the next harvest
		// message needs a new harvest.
		if (messageShown) {
			if (KeyInput.hasNewPress()) {
				messageShown = false;
				harvestedFlag = false;
			}
			return;
		}
		if (seedPickerOpen) {
			if (KeyInput.isPressed(4) || KeyInput.isPressed(1)) {
				seedIndex = (short) (seedIndex > 0 ? seedIndex - 1 : 4);
			}
			if (KeyInput.isPressed(8) || KeyInput.isPressed(2)) {
				seedIndex = (short) (seedIndex < 4 ? seedIndex + 1 : 0);
			}
			if (KeyInput.isPressed(0x50000)) {
				// Planting uses one seed from inventoryCounts[3]; with none, the message opens
				// while the chooser stays open, and paintFarm uses that open chooser to pick the
				// missing-seed text.
				if (inventoryCounts[3][seedIndex] > 0) {
					plantStages[plotIndex] = 0;
					plantSeedKinds[plotIndex] = seedIndex;
					inventoryCounts[3][seedIndex]--;
					seedPickerOpen = false;
				} else {
					messageShown = true;
				}
			}
			if (KeyInput.isPressed(0x20000)) {
				seedPickerOpen = false;
			}
			return;
		}
		// Key 4 from tool 4 wraps to 8 and key 8 from tool 8 wraps to 4, so toolIndex stays within
		// the five tool cases.
		if (KeyInput.isPressed(4)) {
			toolIndex = (short) (toolIndex > 4 ? toolIndex - 1 : 8);
		}
		if (KeyInput.isPressed(8)) {
			toolIndex = (short) (toolIndex < 8 ? toolIndex + 1 : 4);
		}
		// Only one plot key counts per frame, in the order 32, 1, 128.
		if (KeyInput.isPressed(32)) {
			plotIndex = 0;
		} else if (KeyInput.isPressed(1)) {
			plotIndex = 1;
		} else if (KeyInput.isPressed(128)) {
			plotIndex = 2;
		}
		if (KeyInput.isPressed(0x50000)) {
			switch (toolIndex) {
			case 4:
				// Tool 4 on an empty plot opens the seed chooser; on a planted plot it shows the
				// already-planted message.
				if (plantStages[plotIndex] == -1) {
					seedPickerOpen = true;
					break;
				}
				messageShown = true;
				break;
			// Only a planted plot (stage 0 or more) can be watered. The message opens in every
			// case, and its text depends only on the stage, so watering twice shows the same text
			// as the first time. Tool 6 follows the same rules with fertilizedPlots.
			case 5:
				if (plantStages[plotIndex] >= 0) {
					if (!wateredPlots[plotIndex]) {
						wateredPlots[plotIndex] = true;
						messageShown = true;
						break;
					}
					messageShown = true;
					break;
				}
				messageShown = true;
				break;
			case 6:
				if (plantStages[plotIndex] >= 0) {
					if (!fertilizedPlots[plotIndex]) {
						fertilizedPlots[plotIndex] = true;
						messageShown = true;
						break;
					}
					messageShown = true;
					break;
				}
				messageShown = true;
				break;
			// Harvest needs stage 6 or more; it adds one flower of the planted kind and empties
			// the plot.
			case 7:
				if (plantStages[plotIndex] >= 6) {
					harvestedFlag = true;
					// harvestedFlag is needed because the stage is already -1 when the message is
					// painted, which alone could not tell a harvest from an empty plot.
					inventoryCounts[1][plantSeedKinds[plotIndex]]++;
					plantStages[plotIndex] = -1;
					messageShown = true;
					break;
				}
				messageShown = true;
				break;
			// Removal takes two presses: the first, on a planted plot, opens the confirm; the next
			// 0x50000 while it is open empties the plot, and its return skips the exit check below
			// in that frame.
			case 8:
				if (removeConfirmOpen) {
					plantStages[plotIndex] = -1;
					removeConfirmOpen = false;
					return;
				}
				if (!removeConfirmOpen) {
					if (plantStages[plotIndex] >= 0) {
						removeConfirmOpen = true;
						// KeyInput.reset runs right after the confirm opens.
						KeyInput.reset();
						break;
					}
					messageShown = true;
				}
				break;
			default:
				break;
			}
		}
		// Key 0x20000 closes an open removal confirm; otherwise it leaves the farm.
		if (KeyInput.isPressed(0x20000)) {
			if (removeConfirmOpen) {
				removeConfirmOpen = false;
				return;
			}
			// advancePlants runs only on this exit, so plants grow at most one stage per visit and
			// farm changes are stored here.
			advancePlants();
			Game.stats[19] = 0;
			Game.requestScene((byte) 4);
		}
	}

	public static final void paintFarm(Graphics g) {
		FarmScreens.paintBackground(g, 0);
		if (Game.sceneImage != null) {
			// The anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the image is centred on
			// (120, 160).
			g.drawImage(Game.sceneImage, 120, 160, 3);
		}
		Layout.drawSprite(g, Layout.farmSprites, 0, plotIndex, 8, 3);
		reusableFrame = Layout.rect(8, 1);
		Util.fillBox(g, 5788332, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
		Util.fillBox(g, 5788332, bannerRect[0], bannerRect[1], bannerRect[2], bannerRect[3]);
		reusableFrame = Layout.rect(8, 2);
		Layout.drawSprite(g, Layout.farmSprites, 0, plotIndex, 8, 3);
		switch (toolIndex) {
		case 4:
			Layout.drawSprite(g, Layout.farmSprites, 1, 0, 8, 4);
			break;
		case 5:
			Layout.drawSprite(g, Layout.farmSprites, 1, 1, 8, 5);
			break;
		case 6:
			Layout.drawSprite(g, Layout.farmSprites, 1, 2, 8, 6);
			break;
		case 7:
			Layout.drawSprite(g, Layout.farmSprites, 1, 3, 8, 7);
			break;
		case 8:
			Layout.drawSprite(g, Layout.farmSprites, 1, 4, 8, 8);
			break;
		default:
			break;
		}
		// Empty plots draw nothing. Stage 0 draws only the base sprite; stages 1 to 3 add frame
		// stage at layout 12 + i + 3 × (stage - 1), so plot 2 at stage 3 uses 12 + 2 + 6 = 20.
		// Stages 4 and 5 add frame 3 at 18 + i plus the seed kind's frame from group 3 at 21 + i,
		// and stage 6 and above use group 4 instead.
		for (int i = 0; i < 3; i++) {
			if (plantStages[i] >= 0) {
				short stage = plantStages[i];
				Layout.drawSprite(g, Layout.farmSprites, 2, 0, 8, 9 + i);
				if (stage > 0 && stage < 4) {
					Layout.drawSprite(g, Layout.farmSprites, 2, stage, 8, 12 + i + stage * 3 - 3);
				} else if (stage >= 4 && stage < 6) {
					Layout.drawSprite(g, Layout.farmSprites, 2, 3, 8, 18 + i);
					Layout.drawSprite(g, Layout.farmSprites, 3, plantSeedKinds[i], 8, 21 + i);
				} else if (stage >= 6) {
					Layout.drawSprite(g, Layout.farmSprites, 2, 3, 8, 18 + i);
					Layout.drawSprite(g, Layout.farmSprites, 4, plantSeedKinds[i], 8, 21 + i);
				}
			}
		}
		Layout.drawSprite(g, Layout.softkeySprites, 0, 0, 8, 27);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 8, 28);
		if (seedPickerOpen) {
			reusableFrame = Layout.rect(0, 1);
			g.setColor(-1725430744);
			g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
			g.setColor(3024409);
			switch (seedIndex) {
			case 0:
				Util.drawString(g, "玫瑰种子有" + inventoryCounts[3][seedIndex] + "个",
						reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20, 17, 16764672, 9262607);
				break;
			case 1:
				Util.drawString(g, "百合种子有" + inventoryCounts[3][seedIndex] + "个",
						reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20, 17, 16764672, 9262607);
				break;
			case 2:
				Util.drawString(g, "向日葵种子有" + inventoryCounts[3][seedIndex] + "个",
						reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20, 17, 16764672, 9262607);
				break;
			case 3:
				Util.drawString(g, "水仙种子有" + inventoryCounts[3][seedIndex] + "个",
						reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20, 17, 16764672, 9262607);
				break;
			case 4:
				Util.drawString(g, "雏菊种子有" + inventoryCounts[3][seedIndex] + "个",
						reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20, 17, 16764672, 9262607);
				break;
			default:
				break;
			}
			Util.drawString(g, "<<", reusableFrame[0] + 10, reusableFrame[1] + 20, 20, 16764672, 9262607);
			Util.drawString(g, ">>", reusableFrame[0] + reusableFrame[2] - 10, reusableFrame[1] + 20, 24,
					16764672, 9262607);
		}
		// The message text depends on the tool in use and the plot's current stage, read at paint
		// time after updateFarm's change.
		if (messageShown) {
			reusableFrame = Layout.rect(0, 1);
			g.setColor(-1725430744);
			g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
			g.setColor(3024409);
			switch (toolIndex) {
			case 4:
				// An open seed chooser here means planting failed for lack of seeds; a closed one
				// means tool 4 hit a planted plot.
				if (seedPickerOpen) {
					Util.drawString(g, "缺少种子", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
							17, 16764672, 9262607);
					break;
				}
				Util.drawString(g, "已经种有植物", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
						17, 16764672, 9262607);
				break;
			case 5:
				if (plantStages[plotIndex] >= 0) {
					Util.drawString(g, "已经成功浇水", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
							17, 16764672, 9262607);
					break;
				}
				Util.drawString(g, "请先种上植物", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
						17, 16764672, 9262607);
				break;
			case 6:
				if (plantStages[plotIndex] >= 0) {
					Util.drawString(g, "已经成功施肥", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
							17, 16764672, 9262607);
					break;
				}
				Util.drawString(g, "请先种上植物", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
						17, 16764672, 9262607);
				break;
			case 7:
				if (plantStages[plotIndex] >= 0) {
					Util.drawString(g, "植物尚未成熟", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
							17, 16764672, 9262607);
					break;
				}
				// With the plot now empty, harvestedFlag picks the harvest message, named from
				// itemNames[1] at the plot's seed kind; without it the plot was already empty.
				if (harvestedFlag) {
					Util.drawString(g, "成功收获" + itemNames[1][plantSeedKinds[plotIndex]] + "一朵",
							reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20, 17, 16764672, 9262607);
					break;
				}
				Util.drawString(g, "请先种上植物", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 20,
						17, 16764672, 9262607);
				break;
			// updateFarm opens a message for tool 8 only when the plot is empty, so this case has
			// one text.
			case 8:
				Util.drawString(g, "没有植物", reusableFrame[0] + 10, reusableFrame[1] + 10, 20, 16764672, 9262607);
				break;
			default:
				break;
			}
		}
		// The removal question stays up until updateFarm's next 0x50000 or 0x20000 closes it.
		if (removeConfirmOpen) {
			reusableFrame = Layout.rect(0, 1);
			g.setColor(-1725430744);
			g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
			g.setColor(3024409);
			Util.drawString(g, "铲除现有植物?", reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + 10,
					17, 16764672, 9262607);
			Util.drawString(g, "是", reusableFrame[0] + 10, reusableFrame[1] + reusableFrame[3] - 10, 36,
					16764672, 9262607);
			Util.drawString(g, "否", reusableFrame[2] - 10, reusableFrame[1] + reusableFrame[3] - 10, 40,
					16764672, 9262607);
		}
	}

	public static final void loadFarmRects() {
		moneyRect = Layout.rect(8, 1);
		slotRect1 = Layout.rect(8, 2);
		slotRect2 = Layout.rect(8, 3);
		slotRect3 = Layout.rect(8, 4);
		slotRect4 = Layout.rect(8, 5);
		overlayRect = Layout.rect(8, 6);
		listRect = Layout.rect(8, 7);
		panelRect = Layout.rect(8, 8);
		detailRect = Layout.rect(8, 9);
		countLabelRect = Layout.rect(8, 10);
		priceLabelRect = Layout.rect(8, 11);
		dialogRect = Layout.rect(8, 12);
		bannerRect = Layout.rect(8, 30);
		frameRect = Layout.rect(8, 29);
	}

	/**
	 * Each entry starts a fresh round at tapCount 0 with new targets; streak is kept from earlier
	 * visits.
	 */
	public static final void initGuessGame() {
		pressedOnce = false;
		quitPending = false;
		resultShown = false;
		tapCount = 0;
		// Targets come from Util.random(3) and are compared with cursorPos values 0 to 2.
		targetA = (short) Util.random(3);
		targetB = (short) Util.random(3);
		guessA = 0;
		guessB = 0;
		cursorPos = 0;
		loadGuessRects();
	}

	/**
	 * Runs when a result is dismissed or the player leaves before the first press. It repeats
	 * updateGuessGame's win test, so streak grows here after the payout, which already read the
	 * old streak.
	 */
	public static final void nextGuessRound() {
		resultShown = false;
		if (tapCount == 3 && guessA == targetA && guessB == targetB) {
			if (streak >= 9) {
				streak = 0;
			} else {
				streak++;
			}
		}
		pressedOnce = false;
		quitPending = false;
		tapCount = 0;
		targetA = (short) Util.random(3);
		targetB = (short) Util.random(3);
		guessA = 0;
		guessB = 0;
	}

	public static final void updateGuessGame() {
		// While the result is shown, any new key starts the next round.
		if (resultShown) {
			if (KeyInput.hasNewPress()) {
				nextGuessRound();
			}
			return;
		}
		if (quitPending) {
			if (KeyInput.isPressed(0x50000)) {
				Game.stats[19] = 0;
				// Leaving goes to scene 8 when Game.returnScene is 9, 8 or 14, and to scene 4
				// otherwise; Game.stats[19] is zeroed first.
				if (Game.returnScene != 9 && Game.returnScene != 8 && Game.returnScene != 14) {
					Game.requestScene((byte) 4);
					return;
				}
				Game.requestScene((byte) 8);
				return;
			}
			if (KeyInput.isPressed(0x20000)) {
				quitPending = false;
			}
			return;
		}
		// The first 0x50000 press sets tapCount to 1 and the block below sees the same press with
		// nothing to store. The second press stores guessA and the third stores guessB and shows
		// the result. With targets 1 and 2, a cursor on 1 at the second press and on 2 at the
		// third wins 30.
		if (KeyInput.isPressed(0x50000)) {
			pressedOnce = true;
			tapCount++;
		}
		if (pressedOnce) {
			if (KeyInput.isPressed(65)) {
				cursorPos = (short) (cursorPos > 0 ? cursorPos - 1 : 2);
			}
			if (KeyInput.isPressed(4098)) {
				cursorPos = (short) (cursorPos < 2 ? cursorPos + 1 : 0);
			}
			if (KeyInput.isPressed(0x50000)) {
				if (tapCount == 2) {
					guessA = cursorPos;
				}
				if (tapCount == 3) {
					guessB = cursorPos;
					resultShown = true;
					if (guessA == targetA && guessB == targetB) {
						money += 30;
						if (streak >= 9) {
							money += 200;
						}
					} else {
						// A wrong pair takes 1 from Game.stats[2] and ends the streak.
						Game.stats[2]--;
						streak = 0;
					}
				}
			}
			if (KeyInput.isPressed(0x20000)) {
				quitPending = true;
			}
			return;
		}
		// Before the first press, key 0x20000 starts a new round and leaves without the quit
		// question.
		if (KeyInput.isPressed(0x20000)) {
			nextGuessRound();
			Game.stats[19] = 0;
			if (Game.returnScene == 9 || Game.returnScene == 8 || Game.returnScene == 14) {
				Game.requestScene((byte) 8);
				return;
			}
			Game.requestScene((byte) 4);
		}
	}

	public static final void paintGuessGame(Graphics g) {
		FarmScreens.paintBackground(g, 0);
		if (Game.sceneImage != null) {
			g.drawImage(Game.sceneImage, 120, 160, 3);
		}
		Util.fillBox(g, 5788332, selectionRect[0], selectionRect[1], selectionRect[2], selectionRect[3]);
		Util.fillBox(g, 5788332, bannerRect[0], bannerRect[1], bannerRect[2], bannerRect[3]);
		reusableFrame = Layout.rect(10, 3);
		g.setColor(-1725430744);
		g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
		Layout.drawSprite(g, Layout.guessSprites, 0, 0, 10, 5);
		reusableFrame = Layout.rect(10, 15);
		reusableFrame[1] += 5;
		Util.drawNumber(g, digitSheet, money + "", reusableFrame, 5, 8, 0);
		// The two target sprites are drawn only while tapCount is 0, before the first press.
		if (tapCount == 0) {
			reusableFrame = Layout.rect(10, 4);
			Util.fillTranslucent(g, reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3], -1725430744);
			Layout.drawSprite(g, Layout.guessSprites, 0, 1, 10, 5);
			Layout.drawSpriteOffset(g, Layout.guessSprites, 1, targetA, 0, 0, 10, 13);
			Layout.drawSpriteOffset(g, Layout.guessSprites, 2, targetB, 0, 0, 10, 14);
		}
		Layout.drawSprite(g, Layout.softkeySprites, 0, 0, 8, 27);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 4, 8, 28);
		// The layout follows tapCount: 1 shows the first choice cursor, 2 shows the second cursor
		// with guessA, and 3 shows both guesses and the result.
		switch (tapCount) {
		case 0:
			Layout.drawSprite(g, Layout.guessSprites, 3, tapCount, 10, 8);
			reusableFrame = Layout.rect(10, 16);
			Util.drawString(g, "开始制作", reusableFrame[0] - 5, reusableFrame[1] + 10, 20, 16764672, 9262607);
			break;
		case 1:
			Layout.drawSprite(g, Layout.guessSprites, 3, tapCount, 10, 8);
			Layout.drawSprite(g, Layout.guessSprites, 7, cursorPos, 10, 16);
			Layout.drawSprite(g, Layout.guessSprites, 4, 0, 10, 10);
			break;
		case 2:
			Layout.drawSprite(g, Layout.guessSprites, 3, tapCount, 10, 8);
			Layout.drawSprite(g, Layout.guessSprites, 8, cursorPos, 10, 16);
			Layout.drawSprite(g, Layout.guessSprites, 4, 0, 10, 10);
			Layout.drawSprite(g, Layout.guessSprites, 5, guessA, 10, 11);
			break;
		case 3:
			Layout.drawSprite(g, Layout.guessSprites, 3, 0, 10, 8);
			reusableFrame = Layout.rect(10, 16);
			Util.drawString(g, "制作完成", reusableFrame[0] - 5, reusableFrame[1] + 10, 20, 16764672, 9262607);
			Layout.drawSprite(g, Layout.guessSprites, 4, 0, 10, 10);
			Layout.drawSprite(g, Layout.guessSprites, 5, guessA, 10, 11);
			Layout.drawSprite(g, Layout.guessSprites, 6, guessB, 10, 12);
			// The shown amounts match updateGuessGame: 230 (30 + 200) when streak is 9 or more,
			// else 30.
			if (guessA == targetA && guessB == targetB) {
				reusableFrame = Layout.rect(10, 4);
				Layout.drawSpriteOffset(g, Layout.uiSprites, 0, 0, 0, 8, 10, 4);
				g.setColor(3024409);
				if (streak >= 9) {
					Util.drawString(g, "连续成功，获得金钱230", reusableFrame[0] + 10, reusableFrame[1] + 10,
							20, 16764672, 9262607);
					break;
				}
				Util.drawString(g, "制作成功，获得金钱30", reusableFrame[0] + 10, reusableFrame[1] + 10,
						20, 16764672, 9262607);
				break;
			}
			reusableFrame = Layout.rect(10, 4);
			Layout.drawSpriteOffset(g, Layout.uiSprites, 0, 0, 0, 8, 10, 4);
			g.setColor(3024409);
			Util.drawString(g, "制作失败", reusableFrame[0] + 10, reusableFrame[1] + 10, 20, 16764672, 9262607);
			break;
		default:
			break;
		}
		// Drawn last so the quit question covers the round.
		if (quitPending) {
			reusableFrame = Layout.rect(0, 1);
			Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
			g.setColor(3024409);
			Util.drawString(g, "停止制作?", reusableFrame[0] + 10, reusableFrame[1] + 10, 20, 16764672, 9262607);
			Util.drawString(g, "是", reusableFrame[0] + 10, reusableFrame[1] + reusableFrame[3] - 10, 36,
					16764672, 9262607);
			Util.drawString(g, "否", reusableFrame[2] - 10, reusableFrame[1] + reusableFrame[3] - 10, 40,
					16764672, 9262607);
		}
	}

	/**
	 * The guessing game reads only these four rects; its money digits use Layout.rect(10, 15)
	 * directly.
	 */
	public static final void loadGuessRects() {
		slotRect2 = Layout.rect(10, 2);
		slotRect3 = Layout.rect(10, 4);
		selectionRect = Layout.rect(10, 1);
		bannerRect = Layout.rect(10, 17);
	}

	/**
	 * Runs on entry and after every result: stakes are zeroed, so a finished spin's bets are not
	 * refunded by settleBets, and the multipliers and betUnit are set again.
	 */
	public static final void resetSpin() {
		spinning = false;
		prizePaid = false;
		resultDone = false;
		for (int i = 0; i < 4; i++) {
			bets[i] = 0;
		}
		spinTicks = 0;
		frameTick = 0;
		winPrizeType = 0;
		wheelCursor = 0;
		betUnit = 10;
		prizeMultiplier0 = 30;
		prizeMultiplier1 = 30;
		prizeMultiplier2 = 50;
		prizeMultiplier3 = 50;
		loadSlotRects();
		// A win from the last spin turns into one spinCount step here.
		if (needsSpinBonus) {
			spinCount++;
			needsSpinBonus = false;
		}
	}

	/**
	 * Refunds every staked unit at betUnit: bets {2, 0, 1, 0} with betUnit 10 add 30 to money.
	 */
	public static final void settleBets() {
		for (int i = 0; i < 4; i++) {
			money += bets[i] * betUnit;
		}
	}

	public static final void updateSlotMachine() {
		if (resultDone) {
			if (KeyInput.hasNewPress()) {
				resetSpin();
			}
			return;
		}
		// Any new press resets holdTicks, so each fresh press starts with single-unit steps.
		if (KeyInput.hasNewPress()) {
			holdTicks = 0;
		}
		// No bets, cursor moves or exit while spinning; paintSlotMachine drives the spin.
		if (spinning) {
			return;
		}
		// Key codes 260 and 1032 move the choice cursor over 0 to 3 with wrap.
		if (KeyInput.isPressed(260)) {
			wheelCursor = (short) (wheelCursor > 0 ? wheelCursor - 1 : 3);
		}
		if (KeyInput.isPressed(1032)) {
			wheelCursor = (short) (wheelCursor < 3 ? wheelCursor + 1 : 0);
		}
		// holding the key raises the bet in bigger steps
		if (KeyInput.isPressed(65) || KeyInput.isDown(65)) {
			// Each held frame counts, and the biggest affordable step applies: at holdTicks 25
			// with money 5000, the 1000-unit step needs 10000 and fails, so 10 units are added for
			// 100.
			holdTicks++;
			if (holdTicks > 30 && money >= betUnit * 100000) {
				bets[wheelCursor] += 100000;
				money -= betUnit * 100000;
			} else if (holdTicks > 20 && money >= betUnit * 1000) {
				bets[wheelCursor] += 1000;
				money -= betUnit * 1000;
			} else if (holdTicks > 10 && money >= betUnit * 10) {
				bets[wheelCursor] += 10;
				money -= betUnit * 10;
			} else if (money >= betUnit) {
				bets[wheelCursor]++;
				money -= betUnit;
			}
		}
		if (KeyInput.isPressed(4098) || KeyInput.isDown(4098)) {
			holdTicks++;
			// Lowering needs more units than the step: bets of 10 at holdTicks 15 fail the 10-unit
			// test and drop by one, returning 10 money.
			if (holdTicks > 30 && bets[wheelCursor] > 100000) {
				bets[wheelCursor] -= 100000;
				money += betUnit * 100000;
			} else if (holdTicks > 20 && bets[wheelCursor] > 1000) {
				bets[wheelCursor] -= 1000;
				money += betUnit * 1000;
			} else if (holdTicks > 10 && bets[wheelCursor] > 10) {
				bets[wheelCursor] -= 10;
				money += betUnit * 10;
			} else if (bets[wheelCursor] > 0) {
				bets[wheelCursor]--;
				money += betUnit;
			}
		}
		// A spin needs at least one staked choice.
		if (KeyInput.isPressed(0x50000) && !spinning
				&& (bets[0] > 0 || bets[1] > 0 || bets[2] > 0 || bets[3] > 0)) {
			spinning = true;
			spinTarget = (short) (17 + Util.random(8));
			// The highlight starts on wheelRect8, the rect used when spinTicks % 8 is 0.
			moneyRect = wheelRect8;
			// With spinCount at 3 or more, spinTarget is drawn again and the count restarts.
			if (spinCount >= 3) {
				spinTarget = (short) (17 + Util.random(8));
				spinCount = 0;
			}
		}
		// Leaving refunds all stakes before zeroing Game.stats[19] and requesting scene 4.
		if (KeyInput.isPressed(0x20000)) {
			settleBets();
			Game.stats[19] = 0;
			Game.requestScene((byte) 4);
		}
	}

	public static final void paintSlotMachine(Graphics g) {
		FarmScreens.paintBackground(g, 0);
		if (Game.sceneImage != null) {
			g.drawImage(Game.sceneImage, 120, 160, 3);
		}
		reusableFrame = Layout.rect(9, 1);
		Util.fillBox(g, 5788332, selectionRect[0], selectionRect[1], selectionRect[2], selectionRect[3]);
		short[] boardRect = Layout.rect(9, 26);
		Util.fillBox(g, 5788332, boardRect[0], boardRect[1], boardRect[2], boardRect[3]);
		g.setColor(5788332);
		g.fillRect(slotRect1[0], slotRect1[1], slotRect1[2], slotRect1[3]);
		Layout.drawSprite(g, Layout.slotSprites, 0, 0, 9, 5);
		Util.drawNumber(g, digitSheet, money + "", slotRect3, 5, 8, 10);
		Util.drawNumber(g, digitSheet, bets[0] + "", slotRect4, 5, 8, 0);
		Util.drawNumber(g, digitSheet, bets[1] + "", overlayRect, 5, 8, 0);
		Util.drawNumber(g, digitSheet, bets[2] + "", listRect, 5, 8, 0);
		Util.drawNumber(g, digitSheet, bets[3] + "", panelRect, 5, 8, 0);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 0, 8, 27);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 8, 28);
		// When idle the panel shows the selected choice's text and marks its bet box with the
		// frame sprite and two triangles.
		if (!spinning) {
			switch (wheelCursor) {
			case 0:
				Util.drawString(g, "苹果", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 15, 17, 16764672, 9262607);
				Util.drawString(g, "一赔三", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 35, 17, 16764672, 9262607);
				Util.drawString(g, "10押1", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 55, 17, 16764672, 9262607);
				// Bet boxes for choices 0 to 3 are detailRect, countLabelRect, priceLabelRect and
				// dialogRect, as loadSlotRects set them.
				reusableFrame = detailRect;
				break;
			case 1:
				Util.drawString(g, "樱桃", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 15, 17, 16764672, 9262607);
				Util.drawString(g, "一赔三", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 35, 17, 16764672, 9262607);
				Util.drawString(g, "10押1", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 55, 17, 16764672, 9262607);
				reusableFrame = countLabelRect;
				break;
			case 2:
				Util.drawString(g, "草莓", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 15, 17, 16764672, 9262607);
				Util.drawString(g, "一赔五", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 35, 17, 16764672, 9262607);
				Util.drawString(g, "10押1", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 55, 17, 16764672, 9262607);
				reusableFrame = priceLabelRect;
				break;
			case 3:
				Util.drawString(g, "桃子", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 15, 17, 16764672, 9262607);
				Util.drawString(g, "一赔五", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 35, 17, 16764672, 9262607);
				Util.drawString(g, "10押1", selectionRect[0] + selectionRect[2] / 2, selectionRect[1] + 55, 17, 16764672, 9262607);
				reusableFrame = dialogRect;
				break;
			default:
				break;
			}
			Layout.drawSpriteIn(g, Layout.slotSprites, 0, 1, reusableFrame);
			// Triangles sit above and below the box in the colour set for slotRect1: for a box at
			// (40, 100) sized 20 by 16 the top one has corners (45, 99), (50, 96) and (55, 99),
			// the bottom one (45, 118), (50, 120) and (55, 118).
			g.fillTriangle(reusableFrame[0] + reusableFrame[2] / 4, reusableFrame[1] - 1,
					reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] - reusableFrame[3] / 4,
					reusableFrame[0] + reusableFrame[2] * 3 / 4, reusableFrame[1] - 1);
			g.fillTriangle(reusableFrame[0] + reusableFrame[2] / 4, reusableFrame[1] + reusableFrame[3] + 2,
					reusableFrame[0] + reusableFrame[2] / 2, reusableFrame[1] + reusableFrame[3] + reusableFrame[3] / 4,
					reusableFrame[0] + reusableFrame[2] * 3 / 4, reusableFrame[1] + reusableFrame[3] + 2);
			return;
		}
		// the wheel stops once it has passed spinTarget positions
		if (spinTicks > spinTarget) {
			// The end of the spin is decided inside paint, so the spin runs only as fast as paints
			// arrive.
			resultDone = true;
		}
		if (!resultDone) {
			Util.drawString(g, "摇奖中", selectionRect[0] + 10, selectionRect[1] + 30, 20, 16764672, 9262607);
			// Steps go wheelRect8, 7, 6, 5, 4, 3, frameRect, bannerRect for spinTicks % 8 from 0
			// to 7. The step taken at spinTicks equal to spinTarget is the last, so the rect left
			// highlighted belongs to spinTarget % 8.
			if (++frameTick == 2) {
				switch (spinTicks % 8) {
				case 0:
					moneyRect = wheelRect8;
					break;
				case 1:
					moneyRect = wheelRect7;
					break;
				case 2:
					moneyRect = wheelRect6;
					break;
				case 3:
					moneyRect = wheelRect5;
					break;
				case 4:
					moneyRect = wheelRect4;
					break;
				case 5:
					moneyRect = wheelRect3;
					break;
				case 6:
					moneyRect = frameRect;
					break;
				case 7:
					moneyRect = bannerRect;
					break;
				default:
					break;
				}
				frameTick = 0;
				spinTicks++;
				Layout.drawSpriteIn(g, Layout.slotSprites, 0, 2, moneyRect);
			}
			Layout.drawSpriteIn(g, Layout.slotSprites, 0, 2, moneyRect);
			return;
		}
		Layout.drawSpriteIn(g, Layout.slotSprites, 0, 2, moneyRect);
		// The winner follows spinTarget % 8: 0 or 4 pays choice 0, 3 or 7 choice 1, 6 choice 2, 2
		// choice 3, and 1 or 5 pays nothing. spinTarget 20 gives 4, so 3 units on choice 0 win 90.
		switch (spinTarget % 8) {
		case 0:
		case 4:
			if (bets[0] > 0) {
				Util.drawString(g, "恭喜", selectionRect[0] + 18, selectionRect[1] + 10, 20, 16764672, 9262607);
				Util.drawString(g, "获得", selectionRect[0] + 18, selectionRect[1] + 30, 20, 16764672, 9262607);
				Util.drawString(g, prizeMultiplier0 * bets[0] + "元", selectionRect[0] + selectionRect[2] / 2,
						selectionRect[1] + 50, 17, 16764672, 9262607);
				winPrizeType = 1;
				break;
			}
			Util.drawString(g, "很遗憾", selectionRect[0] + 5, selectionRect[1] + 10, 20, 16764672, 9262607);
			Util.drawString(g, "没中奖", selectionRect[0] + 5, selectionRect[1] + 40, 20, 16764672, 9262607);
			break;
		case 2:
			if (bets[3] > 0) {
				Util.drawString(g, "恭喜", selectionRect[0] + 18, selectionRect[1] + 10, 20, 16764672, 9262607);
				Util.drawString(g, "获得", selectionRect[0] + 18, selectionRect[1] + 30, 20, 16764672, 9262607);
				Util.drawString(g, prizeMultiplier3 * bets[3] + "元", selectionRect[0] + selectionRect[2] / 2,
						selectionRect[1] + 50, 17, 16764672, 9262607);
				winPrizeType = 4;
				break;
			}
			Util.drawString(g, "很遗憾", selectionRect[0] + 10, selectionRect[1] + 10, 20, 16764672, 9262607);
			Util.drawString(g, "没中奖", selectionRect[0] + 5, selectionRect[1] + 40, 20, 16764672, 9262607);
			break;
		case 3:
		case 7:
			if (bets[1] > 0) {
				Util.drawString(g, "恭喜", selectionRect[0] + 18, selectionRect[1] + 10, 20, 16764672, 9262607);
				Util.drawString(g, "获得", selectionRect[0] + 18, selectionRect[1] + 30, 20, 16764672, 9262607);
				Util.drawString(g, prizeMultiplier1 * bets[1] + "元", selectionRect[0] + selectionRect[2] / 2,
						selectionRect[1] + 50, 17, 16764672, 9262607);
				winPrizeType = 2;
				break;
			}
			Util.drawString(g, "很遗憾", selectionRect[0] + 10, selectionRect[1] + 10, 20, 16764672, 9262607);
			Util.drawString(g, "没中奖", selectionRect[0] + 5, selectionRect[1] + 40, 20, 16764672, 9262607);
			break;
		case 6:
			if (bets[2] > 0) {
				Util.drawString(g, "恭喜", selectionRect[0] + 18, selectionRect[1] + 10, 20, 16764672, 9262607);
				Util.drawString(g, "获得", selectionRect[0] + 18, selectionRect[1] + 30, 20, 16764672, 9262607);
				Util.drawString(g, prizeMultiplier2 * bets[2] + "元", selectionRect[0] + selectionRect[2] / 2,
						selectionRect[1] + 50, 17, 16764672, 9262607);
				winPrizeType = 3;
				break;
			}
			Util.drawString(g, "很遗憾", selectionRect[0] + 10, selectionRect[1] + 10, 20, 16764672, 9262607);
			Util.drawString(g, "没中奖", selectionRect[0] + 5, selectionRect[1] + 40, 20, 16764672, 9262607);
			break;
		default:
			Util.drawString(g, "很遗憾", selectionRect[0] + 10, selectionRect[1] + 10, 20, 16764672, 9262607);
			Util.drawString(g, "没有中奖", selectionRect[0] + 5, selectionRect[1] + 40, 20, 16764672, 9262607);
			break;
		}
		// The payout runs in paint, which repeats every frame, so prizePaid limits it to once per
		// spin.
		if (!prizePaid) {
			switch (winPrizeType) {
			case 1:
				money += prizeMultiplier0 * bets[0];
				break;
			case 2:
				money += prizeMultiplier1 * bets[1];
				break;
			case 3:
				money += prizeMultiplier2 * bets[2];
				break;
			case 4:
				money += prizeMultiplier3 * bets[3];
				break;
			default:
				break;
			}
			// Only a paid win counts towards the re-roll in resetSpin.
			if (winPrizeType != 0) {
				needsSpinBonus = true;
			}
			prizePaid = true;
		}
	}

	/**
	 * Bet counters go in slotRect4, overlayRect, listRect and panelRect for choices 0 to 3, and
	 * money in slotRect3.
	 */
	public static final void loadSlotRects() {
		slotRect1 = Layout.rect(9, 4);
		slotRect2 = Layout.rect(9, 2);
		slotRect3 = Layout.rect(9, 3);
		slotRect4 = Layout.rect(9, 22);
		overlayRect = Layout.rect(9, 23);
		listRect = Layout.rect(9, 24);
		panelRect = Layout.rect(9, 25);
		detailRect = Layout.rect(9, 16);
		countLabelRect = Layout.rect(9, 17);
		priceLabelRect = Layout.rect(9, 18);
		dialogRect = Layout.rect(9, 19);
		selectionRect = Layout.rect(9, 20);
		bannerRect = Layout.rect(9, 8);
		frameRect = Layout.rect(9, 9);
		wheelRect3 = Layout.rect(9, 10);
		wheelRect4 = Layout.rect(9, 11);
		wheelRect5 = Layout.rect(9, 12);
		wheelRect6 = Layout.rect(9, 13);
		wheelRect7 = Layout.rect(9, 14);
		wheelRect8 = Layout.rect(9, 15);
	}

	/**
	 * Every entry starts on the item list with target 0 and giftOutcome 0.
	 */
	public static final void initGift() {
		// Rects load last, after the state reset, on every entry.
		giftOutcome = 0;
		giftPanelOpen = false;
		giftTarget = 0;
		giftResult = 0;
		giftSubIndex = 0;
		giftItemIndex = 0;
		giftCategory = 0;
		focusOnGridGift = true;
		focusMovedGift = true;
		giftSuccess = false;
		giftNoItem = false;
		loadGiftRects();
	}

	/**
	 * Only mode 5 changes affinity. Flowers (category 1) use columns 0 to 4 and gifts (category 0)
	 * columns 5 to 14: giving gift 4 to character 3 reads column 9, which is 10.
	 */
	public static final void applyGift() {
		if (Game.stats[19] == 5) {
			if (giftCategory == 1) {
				giftSubIndex = giftItemIndex;
			} else {
				giftSubIndex = (short) (giftItemIndex + 5);
			}
			giftResult = giftAffinityTable[giftTarget][giftSubIndex];
			affinity[giftTarget] += giftResult;
			return;
		}
		// In other modes the item index is kept so updateGift can map it to Game.stats[19].
		giftResult = giftItemIndex;
	}

	public static final void updateGift() {
		// With a success message up, a new key either records giftOutcome and closes it, or in
		// mode 6 sets Game.stats[19] from giftResult and requests scene 4.
		if (giftSuccess && KeyInput.hasNewPress()) {
			// Outside mode 6, dismissing the success message stores 12 + target in giftOutcome,
			// which is written to Game.stats[19] on leaving. In mode 6, item i sets Game.stats[19]
			// to 7 + i and requests scene 4.
			if (Game.stats[19] != 6) {
				switch (giftTarget) {
				case 0:
					giftOutcome = 12;
					break;
				case 1:
					giftOutcome = 13;
					break;
				case 2:
					giftOutcome = 14;
					break;
				case 3:
					giftOutcome = 15;
					break;
				case 4:
					giftOutcome = 16;
					break;
				default:
					break;
				}
				giftSuccess = false;
				return;
			}
			switch (giftResult) {
			case 0:
				Game.stats[19] = 7;
				break;
			case 1:
				Game.stats[19] = 8;
				break;
			case 2:
				Game.stats[19] = 9;
				break;
			case 3:
				Game.stats[19] = 10;
				break;
			case 4:
				Game.stats[19] = 11;
				break;
			default:
				break;
			}
			Game.requestScene((byte) 4);
		}
		// Closing the shortage message also closes the panel, back to the list.
		if (giftNoItem && KeyInput.hasNewPress()) {
			giftNoItem = false;
			giftPanelOpen = false;
			return;
		}
		// In the list, mode 5 toggles between categories 0 and 1 with keys 4 and 8; the up and
		// down rules match updateBag.
		if (!giftPanelOpen) {
			if (Game.stats[19] == 5) {
				if (KeyInput.isPressed(4)) {
					giftCategory = (short) (giftCategory > 0 ? giftCategory - 1 : 1);
					giftItemIndex = 0;
				}
				if (KeyInput.isPressed(8)) {
					giftCategory = (short) (giftCategory < 1 ? giftCategory + 1 : 0);
					giftItemIndex = 0;
				}
			} else {
				// Outside mode 5 the list always shows category 2.
				giftCategory = 2;
			}
			if (KeyInput.isPressed(1)) {
				if (!focusOnGridGift) {
					focusOnGridGift = !focusOnGridGift;
					focusMovedGift = false;
				} else {
					focusMovedGift = true;
				}
				if (giftItemIndex > 0) {
					giftItemIndex--;
				} else {
					switch (giftCategory) {
					case 0:
						giftItemIndex = 9;
						break;
					case 1:
						giftItemIndex = 4;
						break;
					case 2:
						giftItemIndex = 4;
						break;
					default:
						break;
					}
				}
			}
			if (KeyInput.isPressed(2)) {
				if (focusOnGridGift) {
					focusOnGridGift = !focusOnGridGift;
					focusMovedGift = false;
				} else {
					focusMovedGift = true;
				}
				switch (giftCategory) {
				case 0:
					giftItemIndex = (short) (giftItemIndex > 8 ? 0 : giftItemIndex + 1);
					break;
				case 1:
					giftItemIndex = (short) (giftItemIndex > 3 ? 0 : giftItemIndex + 1);
					break;
				case 2:
					giftItemIndex = (short) (giftItemIndex > 3 ? 0 : giftItemIndex + 1);
					break;
				default:
					break;
				}
			}
			// Key 0x50000 opens the panel for the item under the cursor, even with none owned; the
			// count is checked there.
			if (KeyInput.isPressed(0x50000)) {
				giftPanelOpen = true;
			}
			// Leaving stores giftOutcome in Game.stats[19] before requesting scene 4.
			if (KeyInput.isPressed(0x20000)) {
				Game.stats[19] = giftOutcome;
				Game.requestScene((byte) 4);
				return;
			}
		} else {
			// Only mode 5 lets keys 4 and 8 pick among the five characters, with wrap.
			if (Game.stats[19] == 5) {
				if (KeyInput.isPressed(4)) {
					giftTarget = (short) (giftTarget > 0 ? giftTarget - 1 : 4);
				}
				if (KeyInput.isPressed(8)) {
					giftTarget = (short) (giftTarget < 4 ? giftTarget + 1 : 0);
				}
			}
			// Giving uses one of the item and applies it; with none the shortage message opens
			// instead.
			if (KeyInput.isPressed(0x50000)) {
				if (inventoryCounts[giftCategory][giftItemIndex] > 0) {
					inventoryCounts[giftCategory][giftItemIndex]--;
					applyGift();
					giftSuccess = true;
				} else {
					giftNoItem = true;
				}
			}
			if (KeyInput.isPressed(0x20000)) {
				giftPanelOpen = false;
			}
		}
	}

	public static final void paintGift(Graphics g) {
		// The scene image appears only in mode 5.
		if (Game.stats[19] == 5 && Game.sceneImage != null) {
			g.drawImage(Game.sceneImage, 120, 160, 3);
		}
		Util.fillBox(g, -1725430744, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
		// The list branch recomputes the visible names exactly as paintBag does and returns.
		if (!giftPanelOpen) {
			Layout.drawSpriteOffset(g, Layout.softkeySprites, 0, 7, 20, 0, 7, 8);
			Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 7, 9);
			Layout.drawSprite(g, Layout.uiSprites, 8, 0, 7, 6);
			Layout.drawFrame(g, 7, 15);
			Layout.drawSprite(g, Layout.uiSprites, 9, giftCategory, 7, 16);
			Layout.drawSprite(g, Layout.itemSprites, giftCategory, giftItemIndex, 7, 11);
			g.setColor(-1725430744);
			g.fillRect(detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
			Layout.drawText(g, itemDescriptions[giftCategory][giftItemIndex], 7, 5, 16764672, 9262607, 0);
			g.setColor(3024409);
			Util.drawString(g, "现有" + inventoryCounts[giftCategory][giftItemIndex] + "个", countLabelRect[0] + 10,
					countLabelRect[1], 20, 16764672, 9262607);
			g.setColor(3024409);
			int pageSize = 0;
			switch (giftCategory) {
			case 0:
				pageSize = 10;
				break;
			case 1:
				pageSize = 5;
				break;
			case 2:
				pageSize = 5;
				break;
			default:
				break;
			}
			if (focusOnGridGift) {
				if (focusMovedGift) {
					itemNameA = itemNames[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize];
					itemNameB = itemNames[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize];
					itemNameC = itemNames[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize];
					itemNameD = itemNames[giftCategory][(giftItemIndex + 2 + pageSize) % pageSize];
					hasStockA = inventoryCounts[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize] > 0;
					hasStockB = inventoryCounts[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize] > 0;
					hasStockC = inventoryCounts[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize] > 0;
					hasStockD = inventoryCounts[giftCategory][(giftItemIndex + 2 + pageSize) % pageSize] > 0;
					reusableFrame = Layout.rect(7, 18);
					g.setColor(5788332);
					g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
				} else {
					itemNameA = itemNames[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize];
					itemNameB = itemNames[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize];
					itemNameC = itemNames[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize];
					itemNameD = itemNames[giftCategory][(giftItemIndex + 2 + pageSize) % pageSize];
					hasStockA = inventoryCounts[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize] > 0;
					hasStockB = inventoryCounts[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize] > 0;
					hasStockC = inventoryCounts[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize] > 0;
					hasStockD = inventoryCounts[giftCategory][(giftItemIndex + 2 + pageSize) % pageSize] > 0;
					reusableFrame = Layout.rect(7, 18);
					g.setColor(5788332);
					g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
				}
			} else if (focusMovedGift) {
				itemNameA = itemNames[giftCategory][(giftItemIndex - 2 + pageSize) % pageSize];
				itemNameB = itemNames[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize];
				itemNameC = itemNames[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize];
				itemNameD = itemNames[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize];
				hasStockA = inventoryCounts[giftCategory][(giftItemIndex - 2 + pageSize) % pageSize] > 0;
				hasStockB = inventoryCounts[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize] > 0;
				hasStockC = inventoryCounts[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize] > 0;
				hasStockD = inventoryCounts[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize] > 0;
				reusableFrame = Layout.rect(7, 19);
				g.setColor(5788332);
				g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			} else {
				itemNameA = itemNames[giftCategory][(giftItemIndex - 2 + pageSize) % pageSize];
				itemNameB = itemNames[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize];
				itemNameC = itemNames[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize];
				itemNameD = itemNames[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize];
				hasStockA = inventoryCounts[giftCategory][(giftItemIndex - 2 + pageSize) % pageSize] > 0;
				hasStockB = inventoryCounts[giftCategory][(giftItemIndex - 1 + pageSize) % pageSize] > 0;
				hasStockC = inventoryCounts[giftCategory][(giftItemIndex + 0 + pageSize) % pageSize] > 0;
				hasStockD = inventoryCounts[giftCategory][(giftItemIndex + 1 + pageSize) % pageSize] > 0;
				reusableFrame = Layout.rect(7, 19);
				g.setColor(5788332);
				g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
			}
			Util.drawNumber(g, digitSheet, money + "", moneyRect, 5, 8, 0);
			if (hasStockA) {
				Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockB) {
				Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockC) {
				Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 8421504, 16777215);
			}
			if (hasStockD) {
				Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 16764672, 9262607);
			} else {
				Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 8421504, 16777215);
			}
			return;
		}
		// The panel branch does not recompute names or stock; it reuses the values from the last
		// list frame, which always ran first because each entry starts in the list.
		Layout.drawSpriteOffset(g, Layout.softkeySprites, 0, 7, 20, 0, 7, 8);
		Layout.drawSprite(g, Layout.softkeySprites, 0, 1, 7, 9);
		Layout.drawSprite(g, Layout.uiSprites, 8, 0, 7, 6);
		g.setColor(5788332);
		// reusableFrame here is the row rect the last list frame picked, so the cursor row keeps
		// its mark under the panel.
		g.fillRect(reusableFrame[0], reusableFrame[1], reusableFrame[2], reusableFrame[3]);
		g.setColor(-1725430744);
		g.fillRect(detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
		Util.drawString(g, "现有" + inventoryCounts[giftCategory][giftItemIndex] + "个", countLabelRect[0] + 10,
				countLabelRect[1], 20, 16764672, 9262607);
		Layout.drawFrame(g, 7, 15);
		Layout.drawSprite(g, Layout.uiSprites, 9, giftCategory, 7, 16);
		Layout.drawSprite(g, Layout.itemSprites, giftCategory, giftItemIndex, 7, 11);
		Util.drawNumber(g, digitSheet, money + "", moneyRect, 5, 8, 0);
		if (hasStockA) {
			Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 16764672, 9262607);
		} else {
			Util.drawString(g, itemNameA, slotRect1[0] + 8, slotRect1[1] + 3, 20, 8421504, 16777215);
		}
		if (hasStockB) {
			Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 16764672, 9262607);
		} else {
			Util.drawString(g, itemNameB, slotRect2[0] + 8, slotRect2[1] + 3, 20, 8421504, 16777215);
		}
		if (hasStockC) {
			Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 16764672, 9262607);
		} else {
			Util.drawString(g, itemNameC, slotRect3[0] + 8, slotRect3[1] + 3, 20, 8421504, 16777215);
		}
		if (hasStockD) {
			Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 16764672, 9262607);
		} else {
			Util.drawString(g, itemNameD, slotRect4[0] + 8, slotRect4[1] + 3, 20, 8421504, 16777215);
		}
		g.setColor(-1725430744);
		g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
		Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
		// Mode 5 draws all five names in the second colour pair, then redraws giftTarget's name in
		// the active pair at the same spot.
		if (Game.stats[19] == 5) {
			Util.drawString(g, "赠送给:", dialogRect[0] + 10, dialogRect[1] + 10, 20, 16764672, 9262607);
			Util.drawString(g, "夏希", dialogRect[0] + 80, dialogRect[1] + 10, 20, 0, 16777215);
			Util.drawString(g, "白月晨", dialogRect[0] + 150, dialogRect[1] + 10, 20, 0, 16777215);
			Util.drawString(g, "白月诗", dialogRect[0] + 5, dialogRect[1] + 30, 20, 0, 16777215);
			Util.drawString(g, "林瑜琪", dialogRect[0] + 90, dialogRect[1] + 30, 20, 0, 16777215);
			Util.drawString(g, "陶夭", dialogRect[0] + 160, dialogRect[1] + 30, 20, 0, 16777215);
			switch (giftTarget) {
			case 0:
				Util.drawString(g, "夏希", dialogRect[0] + 80, dialogRect[1] + 10, 20, 16764672, 9262607);
				break;
			case 1:
				Util.drawString(g, "白月晨", dialogRect[0] + 150, dialogRect[1] + 10, 20, 16764672, 9262607);
				break;
			case 2:
				Util.drawString(g, "白月诗", dialogRect[0] + 5, dialogRect[1] + 30, 20, 16764672, 9262607);
				break;
			case 3:
				Util.drawString(g, "林瑜琪", dialogRect[0] + 90, dialogRect[1] + 30, 20, 16764672, 9262607);
				break;
			case 4:
				Util.drawString(g, "陶夭", dialogRect[0] + 160, dialogRect[1] + 30, 20, 16764672, 9262607);
				break;
			default:
				break;
			}
		} else {
			Util.drawString(g, "赠送礼物给陆昊?", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + 10, 17,
					16764672, 9262607);
			Util.drawString(g, "是", dialogRect[0] + 10, dialogRect[1] + dialogRect[3] - 10, 36, 16764672, 9262607);
			Util.drawString(g, "否", dialogRect[0] + dialogRect[2] - 10, dialogRect[1] + dialogRect[3] - 10, 40,
					16764672, 9262607);
		}
		if (giftSuccess) {
			g.setColor(-1725430744);
			g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
			Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
			g.setColor(3024409);
			if (Game.stats[19] == 5) {
				// Only a positive change counts as success: gift 3 given to character 0 reads
				// column 8, which is 0, so the failure text shows with "+0".
				if (giftResult > 0) {
					Util.drawString(g, "赠送成功", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 4,
							17, 16764672, 9262607);
				} else {
					Util.drawString(g, "赠送失败", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 4,
							17, 16764672, 9262607);
				}
				String signText;
				// Zero and positive values get a "+"; negative values already carry their "-".
				if (giftResult >= 0) {
					signText = "+" + giftResult;
				} else {
					signText = "" + giftResult;
				}
				switch (giftTarget) {
				case 0:
					Util.drawString(g, "夏希好感" + signText, dialogRect[0] + dialogRect[2] / 2,
							dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
					break;
				case 1:
					Util.drawString(g, "白月晨好感" + signText, dialogRect[0] + dialogRect[2] / 2,
							dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
					break;
				case 2:
					Util.drawString(g, "白月诗好感" + signText, dialogRect[0] + dialogRect[2] / 2,
							dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
					break;
				case 3:
					Util.drawString(g, "林瑜琪好感" + signText, dialogRect[0] + dialogRect[2] / 2,
							dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
					break;
				case 4:
					Util.drawString(g, "陶夭好感" + signText, dialogRect[0] + dialogRect[2] / 2,
							dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
					break;
				default:
					break;
				}
			} else {
				// Outside mode 5 the success text is shown alone, with no affinity line.
				Util.drawString(g, "赠送成功", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 3,
						17, 16764672, 9262607);
			}
		}
		// Drawn last so the shortage text covers the panel.
		if (giftNoItem) {
			g.setColor(-1725430744);
			g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
			Layout.drawSprite(g, Layout.uiSprites, 0, 0, 0, 1);
			g.setColor(3024409);
			Util.drawString(g, "物品不足", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 3,
					17, 16764672, 9262607);
		}
	}

	/**
	 * Same rects as loadBagRects, so the gift list lines up with the bag and shop lists.
	 */
	private static void loadGiftRects() {
		moneyRect = Layout.rect(7, 10);
		slotRect1 = Layout.rect(7, 17);
		slotRect2 = Layout.rect(7, 18);
		slotRect3 = Layout.rect(7, 19);
		slotRect4 = Layout.rect(7, 20);
		overlayRect = Layout.rect(5, 2);
		listRect = Layout.rect(7, 3);
		panelRect = Layout.rect(7, 4);
		detailRect = Layout.rect(7, 5);
		countLabelRect = Layout.rect(7, 21);
		priceLabelRect = Layout.rect(7, 22);
		dialogRect = Layout.rect(0, 1);
		bannerRect = Layout.rect(7, 1);
		frameRect = Layout.rect(7, 25);
	}

	/**
	 * Kind 0 and kind 1 draw different Layout screens; other kinds draw nothing.
	 */
	public static final void paintBackground(Graphics g, int kind) {
		switch (kind) {
		case 0:
			Layout.drawScreen(g, 1, 0, 5);
			return;
		case 1:
			Layout.drawScreen(g, 0, 0, 2);
			break;
		default:
			break;
		}
	}

	// maps the story stage to the tile position and marks it in the stats
	public static final void syncStoryPosition() {
		// Recomputes when the stage in Game.stats[23] changed or a tile field is 0, as before the
		// first call. Stage 12 gives row 4, column 7; a stage outside 0 to 27 keeps the old tile
		// but still records the stage.
		if (storyStage != Game.stats[23] || tileRow == 0 || tileCol == 0) {
			storyStage = Game.stats[23];
			switch (storyStage) {
			case 0:
				tileRow = 2;
				tileCol = 22;
				break;
			case 1:
				tileRow = 2;
				tileCol = 25;
				break;
			case 2:
				tileRow = 3;
				tileCol = 2;
				break;
			case 3:
				tileRow = 3;
				tileCol = 5;
				break;
			case 4:
				tileRow = 3;
				tileCol = 10;
				break;
			case 5:
				tileRow = 3;
				tileCol = 12;
				break;
			case 6:
				tileRow = 3;
				tileCol = 18;
				break;
			case 7:
				tileRow = 3;
				tileCol = 20;
				break;
			case 8:
				tileRow = 3;
				tileCol = 22;
				break;
			case 9:
				tileRow = 3;
				tileCol = 27;
				break;
			case 10:
				tileRow = 3;
				tileCol = 28;
				break;
			case 11:
				tileRow = 4;
				tileCol = 1;
				break;
			case 12:
				tileRow = 4;
				tileCol = 7;
				break;
			case 13:
				tileRow = 4;
				tileCol = 8;
				break;
			case 14:
				tileRow = 4;
				tileCol = 15;
				break;
			case 15:
				tileRow = 4;
				tileCol = 16;
				break;
			case 16:
				tileRow = 4;
				tileCol = 18;
				break;
			case 17:
				tileRow = 4;
				tileCol = 21;
				break;
			case 18:
				tileRow = 4;
				tileCol = 25;
				break;
			case 19:
				tileRow = 5;
				tileCol = 1;
				break;
			case 20:
				tileRow = 5;
				tileCol = 3;
				break;
			case 21:
				tileRow = 5;
				tileCol = 6;
				break;
			case 22:
				tileRow = 5;
				tileCol = 9;
				break;
			case 23:
				tileRow = 5;
				tileCol = 13;
				break;
			case 24:
				tileRow = 5;
				tileCol = 18;
				break;
			case 25:
				tileRow = 5;
				tileCol = 20;
				break;
			case 26:
				tileRow = 5;
				tileCol = 24;
				break;
			case 27:
				tileRow = 5;
				tileCol = 27;
				break;
			default:
				break;
			}
			// Game.stats[18] is set to 3 only when the position was recomputed.
			Game.stats[18] = 3;
		}
	}

	/**
	 * Field order must match load: money, tileRow, tileCol, storyStage, the inventory table, then
	 * three short arrays.
	 */
	public static final void save(DataOutputStream stream) throws Exception {
		stream.writeInt(money);
		stream.writeShort(tileRow);
		stream.writeShort(tileCol);
		stream.writeShort(storyStage);
		Util.writeTable(inventoryCounts, stream);
		// savedPlantStages is written, not plantStages, so the saved farm is as of the last exit
		// through advancePlants.
		Util.writeShorts(savedPlantStages, stream);
		Util.writeShorts(plantSeedKinds, stream);
		Util.writeShorts(affinity, stream);
	}

	/**
	 * Reads in the same order save wrote; a stream saved in any other layout would shift every
	 * later field.
	 */
	public static final void load(DataInputStream stream) throws Exception {
		money = stream.readInt();
		tileRow = stream.readShort();
		tileCol = stream.readShort();
		storyStage = stream.readShort();
		// The arrays are replaced, not filled, so their lengths come from the stream while the
		// farm code expects 3 plots and the profile code 5 characters.
		inventoryCounts = Util.readTable(stream);
		savedPlantStages = Util.readShorts(stream);
		plantSeedKinds = Util.readShorts(stream);
		affinity = Util.readShorts(stream);
	}
}
