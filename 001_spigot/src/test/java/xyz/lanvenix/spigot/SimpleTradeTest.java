/*
 * Checks the trade plug-in end to end: requests and their refusals, the trade window, offered
 * items, and the hand-over or return of offers. Every test goes through run, directly or via
 * trading. run starts a Console in the temporary folder, loads the compiled plug-in, feeds the
 * lines, stops the server and returns the transcript. The assertions match whole passages of that
 * transcript, so both message wording and line order matter.
 */
package xyz.lanvenix.spigot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

/**
 * Drives the trade plug-in through the stand-in server, as typed lines, each test with a fresh
 * server and class loader.
 */
public class SimpleTradeTest {

	/**
	 * Each test gets a new empty folder. Two run calls within one test share it, which is how the
	 * edited config.yml reaches the second start.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] TRADING = { "join Alex", "join Bob", "Alex /trade Bob", "Bob /trade accept Alex" };
	/**
	 * This is left holding the stopped server, so a test can still read a player's inventory after
	 * run returns.
	 */
	private Console console;

	private String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		console = new Console(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		console.getServer().load(new File("target/classes"));
		for (String line : lines)
			console.run(line);
		// Stopping before reading puts the plug-in's shutdown work, such as expiry messages and
		// returned offers, into the transcript and the inventories.
		console.getServer().stop();
		String text = out.toString("UTF-8");
		// Any "! error" fails the test before its own checks, with the whole transcript as the
		// failure message.
		assertFalse(text, text.contains("! error"));
		return text;
	}

	private String trading(String... lines) throws Exception {
		String[] all = new String[TRADING.length + lines.length];
		System.arraycopy(TRADING, 0, all, 0, TRADING.length);
		System.arraycopy(lines, 0, all, TRADING.length, lines.length);
		return run(all);
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts:
		// count("a[x]b[x]", "[x]") splits into "a", "b", "" and gives 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void firstStartWritesMessagesAndAnEditedOneIsUsedAfterRestart() throws Exception {
		run();
		Path config = new File(folder.getRoot(), "plugins/SimpleTrade/config.yml").toPath();
		String yaml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		// YAML doubles an apostrophe inside single quotes, so isn't is written as isn''t, and the
		// edit below keeps that quoting valid.
		assertTrue(yaml, yaml.contains("not_online: '&cThat player isn''t online!'"));
		assertTrue(yaml, yaml.contains("completed: '&7Your trade with &a{name} &7has been completed.'"));
		Files.write(config, yaml.replace("That player isn''t online!", "Nobody of that name here.").getBytes(StandardCharsets.UTF_8));
		assertTrue(run("join Alex", "Alex /trade Carl").contains("[Alex] Nobody of that name here."));
	}

	@Test
	public void helpPrintsFourLinesAndOtherShapesAreInvalid() throws Exception {
		String out = run("/trade", "/trade help", "/trade give Alex", "/trade deny Alex Bob");
		assertEquals(2, count(out, "[console] /trade accept <player> - Accept a trade request"));
		assertEquals(2, count(out, "[console] /trade deny <player> - Deny a trade request"));
		assertEquals(2, count(out, "[console] Invalid arguments. Use the command like this:"));
	}

	@Test
	public void requestSendsAClickableOfferAndIsRefusedWhereItMustBe() throws Exception {
		// In order, these are a console sender, a player who never joined, Alex's own name in
		// lower case, a valid request and a repeat of it; only the repeat is refused as already
		// sent.
		String out = run("join Alex", "join Bob", "/trade Bob", "Alex /trade Carl", "Alex /trade alex", "Alex /trade Bob", "Alex /trade Bob");
		assertTrue(out.contains("[console] Only players can send that command!"));
		assertTrue(out.contains("[Alex] That player isn't online!"));
		assertTrue(out.contains("[Alex] You can't trade with yourself!"));
		assertTrue(out.contains("[Bob] Alex has sent you a trade offer. Try the following commands:\n"
				+ "[Bob] /trade accept Alex [click: /trade accept Alex]\n"
				+ "[Bob] /trade deny Alex [click: /trade deny Alex]"));
		assertTrue(out.contains("[Alex] You sent Bob a trade offer. The request will expire in 60 seconds."));
		assertEquals(1, count(out, "[Alex] You already have a trade request sent out."));
	}

	@Test
	public void requestNeedsLessThanFiveBlocks() throws Exception {
		// Only Bob's x moves, by 0.1 block: the first spot is refused and the second lets the
		// request through, so each message occurs once.
		String out = run("join Alex", "join Bob", "Bob tp 5.5 65 0.5", "Alex /trade Bob", "Bob tp 5.4 65 0.5", "Alex /trade Bob");
		assertEquals(1, count(out, "[Alex] You need to be within 5 blocks to trade!"));
		assertEquals(1, count(out, "[Alex] You sent Bob a trade offer."));
	}

	@Test
	public void acceptOpensTheWindowsOnlyForAPendingRequest() throws Exception {
		// Carl has no request and Alex only sent one, so both get the no-pending reply, which
		// gives the count of 2.
		String out = run("join Alex", "join Bob", "join Carl", "Carl /trade accept Alex", "Alex /trade Bob", "Alex /trade accept Bob",
				"Bob /trade accept Alex", "Alex give DIRT 1", "Alex click own 0 shift", "wait 1", "Alex look", "Bob look");
		assertEquals(2, count(out, "You don't have a pending trade request."));
		assertTrue(out.contains("[Alex] Trading with Bob\n[Bob] Trading with Alex"));
		assertTrue(out.contains("* Alex's window Trading with Bob...:\n  0 STAINED_GLASS_PANE:14 x1 Accept Trade\n  4 STAINED_GLASS_PANE:15 x1  \n"
				+ "  8 STAINED_GLASS_PANE:14 x1 Waiting for Bob\n"));
		assertTrue(out.contains("* Bob's window Trading with Alex...:"));
	}

	@Test
	public void denyTellsBothAndTheSenderWaitsFiveSeconds() throws Exception {
		// Waits are ticks, 20 per second. 20 ticks after the denial, about 4 s of the 5 s cooldown
		// remain, so the refusal reads 3.x or 4.x s. 80 more ticks complete the 5 s, and the third
		// request goes through.
		String out = run("join Alex", "join Bob", "Alex /trade Bob", "Bob /trade deny Alex", "wait 20", "Alex /trade Bob", "wait 80", "Alex /trade Bob");
		assertTrue(out.contains("[Alex] Bob denied the trade request.\n[Bob] You denied the trade request."));
		assertTrue(out, out.matches("(?s).*\\[Alex] \\(!\\) Please wait [34]\\.\\ds before sending out a trade request!.*"));
		assertEquals(2, count(out, "[Alex] You sent Bob a trade offer."));
	}

	@Test
	public void offeredItemsAreToppedUpMirroredAndTakenBackAndEveryChangeUnreadies() throws Exception {
		// 50 stone offered plus 20 more of the same kind make 70, which shows in Bob's mirror as
		// 64 in slot 5 and 6 in slot 6. Bob's ready click turns his button lime, and Alex adding
		// dirt turns it back to red.
		String out = trading("Alex give STONE 50", "Alex click own 0", "wait 1", "Alex give STONE 20", "Alex click own 0", "wait 1",
				"Bob click top 0", "wait 3", "Bob look", "Alex give DIRT 1", "Alex click own 0", "wait 3", "Bob look", "Alex click top 2", "wait 3", "Alex look");
		assertTrue(out, out.contains("* Bob's window Trading with Alex...:\n  0 STAINED_GLASS_PANE:5 x1 Unaccept Trade\n  4 STAINED_GLASS_PANE:15 x1  \n"
				+ "  5 STONE:0 x64\n  6 STONE:0 x6\n"));
		assertTrue(out, out.contains("  0 STAINED_GLASS_PANE:14 x1 Accept Trade\n  4 STAINED_GLASS_PANE:15 x1  \n"
				+ "  5 STONE:0 x64\n  6 STONE:0 x6\n  7 DIRT:0 x1\n  8 STAINED_GLASS_PANE:14 x1 Waiting for Alex\n"));
		// Clicking top slot 2 takes the 6 stone back into Alex's slot 0, and the closing expiry
		// lines come from stopping the server mid-trade.
		assertTrue(out, out.endsWith("* Alex's window Trading with Bob...:\n  0 STAINED_GLASS_PANE:14 x1 Accept Trade\n  1 STONE:0 x64\n  3 DIRT:0 x1\n"
				+ "  4 STAINED_GLASS_PANE:15 x1  \n  8 STAINED_GLASS_PANE:14 x1 Waiting for Bob\n  13 STAINED_GLASS_PANE:15 x1  \n  22 STAINED_GLASS_PANE:15 x1  \n"
				+ "  31 STAINED_GLASS_PANE:15 x1  \n  40 STAINED_GLASS_PANE:15 x1  \n  49 STAINED_GLASS_PANE:15 x1  \n* Alex's inventory:\n  0 STONE:0 x6\n"
				+ "[Alex] The trade offer expired.\n[Bob] The trade offer expired.\n"));
	}

	@Test
	public void aFullOfferSaysNoMoreRoomAndLeavesTheItem() throws Exception {
		// 1536 stone is 24 full stacks, one per clicked slot; with exactly one refusal expected,
		// 23 of them fit in the offer.
		String[] lines = new String[26];
		lines[0] = "Alex give STONE 1536";
		for (int slot = 0; slot < 24; slot++)
			lines[slot + 1] = "Alex click own " + slot;
		lines[25] = "wait 3";
		String out = trading(lines);
		assertEquals(1, count(out, "[Alex] No more room for that item!"));
		// With three stacks offered, inventory slots 0 to 2 are empty, and slot 3 is the first
		// still holding stone.
		out = trading(lines[0], lines[1], lines[2], lines[3], "wait 1", "Alex look");
		assertTrue(out, out.contains("* Alex's inventory:\n  3 STONE:0 x64\n  4 STONE:0 x64\n"));
	}

	@Test
	public void anItemHeldOnTheCursorStaysThereWhateverIsClicked() throws Exception {
		String[] lines = new String[40];
		// The click on slot 0 before the trade lifts the 5 stone onto the cursor. No later click,
		// Bob's ready click or the refused offer may move them.
		String[] first = { "join Alex", "join Bob", "Alex give STONE 5", "Alex click own 0", "Alex /trade Bob", "Bob /trade accept Alex", "Alex give DIRT 3",
				"Alex click own 0", "wait 1", "Alex click top 1", "wait 1", "Alex click top 5", "Bob click top 0", "Alex give COBBLESTONE 1536" };
		System.arraycopy(first, 0, lines, 0, first.length);
		for (int slot = 1; slot <= 24; slot++)
			lines[first.length + slot - 1] = "Alex click own " + slot;
		lines[38] = "wait 3";
		lines[39] = "Alex look";
		String out = run(lines);
		assertEquals(1, count(out, "[Alex] No more room for that item!"));
		assertTrue(out, out.contains("* Alex's inventory:\n  0 DIRT:0 x3\n"));
		assertTrue(out, out.contains("* Alex holds STONE:0 x5 on the cursor\n"));
	}

	@Test
	public void takingBackIntoAFullInventoryDropsTheRestAtTheFeet() throws Exception {
		// 2304 dirt is 36 stacks of 64, which fills the 36 main slots, so the 10 stone taken back
		// from top slot 1 is dropped at Alex's position.
		String out = trading("Alex give STONE 10", "Alex click own 0", "wait 1", "Alex give DIRT 2304", "Alex click top 1", "wait 1");
		assertTrue(out, out.contains("* dropped STONE:0 x10 at "));
	}

	@Test
	public void bothReadyHandsTheOffersOverAndClosesTheWindows() throws Exception {
		String out = trading("Alex give STONE 10", "Bob give DIRT 3", "Alex click own 0", "Bob click own 0", "wait 1", "Alex click top 0", "Bob click top 0",
				"wait 5", "Alex look", "Bob look");
		assertTrue(out, out.contains("[Alex] Your trade with Bob has been completed.\n[Bob] Your trade with Alex has been completed.\n"
				+ "* Alex has no window open\n* Alex's inventory:\n  0 DIRT:0 x3\n* Bob has no window open\n* Bob's inventory:\n  0 STONE:0 x10\n"));
	}

	@Test
	public void closingTheWindowCancelsForBothAndGivesEachTheirOfferBack() throws Exception {
		String out = trading("Alex give STONE 10", "Bob give DIRT 3", "Alex click own 0", "Bob click own 0", "wait 1", "Alex close", "wait 4", "Alex look", "Bob look");
		assertTrue(out, out.contains("[Alex] You cancelled the trade.\n[Bob] Alex cancelled the trade.\n"));
		assertTrue(out, out.contains("* Alex has no window open\n* Alex's inventory:\n  0 STONE:0 x10\n* Bob has no window open\n* Bob's inventory:\n  0 DIRT:0 x3\n"));
	}

	@Test
	public void quittingOrAStopGivesEachTheirOfferBack() throws Exception {
		String out = trading("Alex give STONE 10", "Bob give DIRT 3", "Alex click own 0", "Bob click own 0", "wait 1", "quit Alex", "wait 4", "join Alex", "Alex look", "Bob look");
		assertTrue(out, out.contains("* Alex's inventory:\n  0 STONE:0 x10\n* Bob has no window open\n* Bob's inventory:\n  0 DIRT:0 x3\n"));
		// Only stopping the server ends this trade, so the check reads Bob's inventory through the
		// console field afterwards.
		trading("Bob give DIRT 3", "Bob click own 0", "wait 1");
		assertEquals(3, console.getServer().getPlayer("Bob").getInventory().getItem(0).getAmount());
	}

	@Test
	public void anUnacceptedRequestExpiresAfterSixtySeconds() throws Exception {
		// 1160 ticks is 58 s, so Alex's chat comes while the request is still pending. 80 more
		// ticks make 62 s, past 60 s, so both players hear it expired and Bob's accept finds
		// nothing.
		String out = run("join Alex", "join Bob", "Alex /trade Bob", "wait 1160", "Alex chat still pending", "wait 80", "Bob /trade accept Alex");
		assertTrue(out, out.endsWith("[Bob] <Alex> still pending\n[Alex] The trade offer expired.\n[Bob] The trade offer expired.\n"
				+ "[Bob] You don't have a pending trade request.\n"));
	}

	@Test
	public void quittingClearsTheCooldown() throws Exception {
		// One second after the denial the cooldown would still hold, but quitting and rejoining
		// lets the second request through with no wait message.
		String out = run("join Alex", "join Bob", "Alex /trade Bob", "Bob /trade deny Alex", "wait 20", "quit Alex", "join Alex", "Alex /trade Bob");
		assertFalse(out.contains("Please wait"));
		assertEquals(2, count(out, "[Alex] You sent Bob a trade offer."));
	}
}
