/*
 * Checks the plot mine plug-in: its config and per-player mine files, the /plotmines commands, the
 * place and remove prompts, building, refilling and removing a mine, and saving on quit and
 * shutdown. It also checks, with no server, PMinesUtil's box math and Tier's weighted pick. run
 * feeds a prefix array and then the test's lines to a new Console, stops it, and fails on any "!
 * error". start lets a test feed lines before the plug-in loads and keep the server running.
 */
package xyz.lanvenix.spigot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;
import xyz.lanvenix.spigot.objects.Tier;
import xyz.lanvenix.spigot.util.PMinesUtil;

/**
 * Drives the mines plug-in through the stand-in server, as typed lines, each run with a fresh
 * server and class loader. Alex owns the plot from 0 0 to 31 31 and places a Starter mine
 * (size 1, height 2) at 5 65 5: inside 4-6 x 63-64 y, walls at 3 and 7, floor at y 62.
 */
public class PlotMinesTest {

    /**
     * A new folder per test; runs within one test share it, so config edits and mine files carry
     * into the next run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Placing opens the confirmation prompt, the first wait lets it appear, y confirms, and the
     * second wait lets the build finish.
     */
    private static final String[] MINE = { "join Alex", "Alex /plot claim", "/plotmines give Alex Starter", "Alex place 5 65 5", "wait 1", "Alex chat y", "wait 2" };
    /**
     * This is the name-based UUID of "OfflinePlayer:Alex", by which the plug-in names that
     * player's mine file.
     */
    private static final String ALEX_FILE = "plugins/PlotMines/players/" + UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)) + ".yml";

    /**
     * Lines in before run ahead of loading, so a player joined there is already online when the
     * plug-in starts; the server comes back running.
     */
    private Console start(ByteArrayOutputStream out, String... before) throws Exception {
        Console console = new Console(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
        for (String line : before)
            console.run(line);
        console.getServer().load(new File("target/classes"));
        return console;
    }

    private String run(String[] before, String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console console = start(out);
        for (String line : Stream.concat(Stream.of(before), Stream.of(lines)).toArray(String[]::new))
            console.run(line);
        console.getServer().stop();
        String text = out.toString("UTF-8");
        assertFalse(text, text.contains("! error"));
        return text;
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private File file(String path) {
        return new File(folder.getRoot(), path);
    }

    @Test
    public void startWritesMessagesAndLoadsTheMinesOfPlayersOnline() throws Exception {
        run(MINE);
        String yaml = new String(Files.readAllBytes(file("plugins/PlotMines/config.yml").toPath()), StandardCharsets.UTF_8);
        assertTrue(yaml, yaml.contains("confirm_cancelled: '&c&l(!) &cCancelled!'") && yaml.contains("resetPercentage: 50"));
        assertTrue(file(ALEX_FILE).exists());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Alex joins before the plug-in loads, so only loading at start can find his mine. The
        // removal prompt on the wall at 3 64 5 proves the mine was loaded.
        Console console = start(out, "join Alex");
        for (String line : new String[] { "Alex /plot claim", "Alex sneak on", "Alex use 3 64 5" })
            console.run(line);
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("[Alex] Are you sure you want to remove this plot mine? [Y/N]"));
    }

    @Test
    public void usageNeedsThePermissionAndUnknownShapesAreInvalid() throws Exception {
        // Usage goes to the console. Bob is refused before op, and once opped, give without a tier
        // and give alone are both invalid.
        String out = run(new String[] { "join Bob" }, "/plotmines", "Bob /plotmines list", "op Bob", "Bob /plotmines give Bob", "Bob /plotmines give");
        assertTrue(out.contains("[console] /plotmines give <player> <tier> [amount]\n[console] /plotmines list\n[console] /plotmines reload"));
        assertTrue(out.contains("[Bob] You don't have permission for that command!"));
        assertEquals(2, count(out, "[Bob] (!) Invalid command! Use /plotmines for help!"));
    }

    @Test
    public void giveFindsTheTierInAnyCaseAndAnAmountThatDoesNotParseGivesOne() throws Exception {
        // Player and tier names match in any case, "lots" does not parse and gives 1, and Carl
        // never joined; 3 + 1 makes the 4 beacons Alex ends with.
        String out = run(new String[] { "join Alex" }, "/plotmines give alex STARTER 3", "/plotmines give Alex starter lots", "/plotmines give Carl starter",
                "/plotmines give Alex gold", "Alex look");
        assertTrue(out.contains("[console] You gave Alex: Starter x3\n[console] You gave Alex: Starter x1"));
        assertTrue(out.contains("[console] (!) That player couldn't be found!\n[console] (!) Invalid tier type!"));
        assertTrue(out.endsWith("* Alex's inventory:\n  0 BEACON:0 x4 Starter Mine\n"));
    }

    @Test
    public void reloadReadsNewTiersWithNumericIdsAndTheNewFallback() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console console = start(out, "join Alex");
        console.run("/plotmines list");
        Path config = file("plugins/PlotMines/config.yml").toPath();
        String yaml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace("default: DIRT:0", "default: STONE:0")
                .replace("tiers:\n", "tiers:\n  Deep:\n    item: {type: '138:0', name: Deep}\n    mine: {size: 1, walls: '7:0', blocks: ['16:0 1']}\n");
        Files.write(config, yaml.getBytes(StandardCharsets.UTF_8));
        // After the reload, Deep can be given and placed: its wall reads BEDROCK and its one block
        // type fills 5 63 5 with COAL_ORE. Removing the mine then sets the wall to STONE, the new
        // fallback.
        for (String line : new String[] { "/plotmines reload", "/plotmines list", "Alex /plot claim", "/plotmines give Alex Deep", "Alex place 5 65 5", "wait 1",
                "Alex chat y", "wait 2", "block 3 63 5", "block 5 63 5", "Alex sneak on", "Alex use 3 63 5", "Alex chat y", "wait 2", "block 3 63 5" })
            console.run(line);
        String text = out.toString("UTF-8");
        assertTrue(text, text.contains("[console] Tiers (1):\n[console] - Starter\n[console] Reloaded Plot Mines!\n[console] Tiers (2):"));
        assertTrue(text, text.contains("* block at 3 63 5 is BEDROCK:0\n* block at 5 63 5 is COAL_ORE:0\n"));
        assertTrue(text, text.endsWith("* block at 3 63 5 is STONE:0\n"));
    }

    @Test
    public void placingShowsTheOutlineToTheOwnerAloneAndYesBuildsTheMine() throws Exception {
        String out = run(new String[] { "join Bob" }, "join Alex", "Alex /plot claim", "/plotmines give Alex Starter", "Alex place 5 65 5", "wait 1", "Alex sees 3 64 5",
                "Alex sees 5 62 5", "Alex sees 5 64 5", "Bob sees 3 64 5", "Alex chat y", "wait 2", "block 3 64 5", "block 7 63 7", "block 5 62 5", "block 5 65 5",
                "block 5 64 5", "block 6 63 4", "Alex look");
        // While the prompt waits, wall and floor show as STAINED_GLASS:3 to Alex alone; the
        // interior at 5 64 5 and Bob's view of the wall stay dirt.
        assertTrue(out, out.contains("[Alex] Are you sure you want to place a plot mine there? [Y/N]\n* Alex sees STAINED_GLASS:3 at 3 64 5\n"
                + "* Alex sees STAINED_GLASS:3 at 5 62 5\n* Alex sees DIRT:0 at 5 64 5\n* Bob sees DIRT:0 at 3 64 5\n"));
        // After yes, the walls at x 3, the corner 7 63 7 and the floor at y 62 are bedrock, and 5
        // 65 5 above is air.
        assertTrue(out, out.contains("[Alex] You have placed a Plot Mine!\n[Alex]  - To destroy it, right click on the border while sneaking\n"
                + "* block at 3 64 5 is BEDROCK:0\n* block at 7 63 7 is BEDROCK:0\n* block at 5 62 5 is BEDROCK:0\n* block at 5 65 5 is AIR:0\n"));
        assertTrue(out, out.matches("(?s).*is (STONE|COAL_ORE):0\n\\* block at 6 63 4 is (STONE|COAL_ORE):0\n\\* Alex has no window open\n\\* Alex's inventory:\n"));
        assertEquals("mines:\n- world;5;65;5;Starter\n", new String(Files.readAllBytes(file(ALEX_FILE).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void placingIsRefusedOffYourPlotsOverYourMinesAndWhileAPromptIsPending() throws Exception {
        // There are five refusals: 35 65 5 is road, 45 65 5 is Bob's plot, and a mine at 30 65 5
        // would reach x 32, past Alex's last column 31. 5 70 6 sits above the built mine, and 15
        // 65 15 comes while the prompt for 20 65 20 is open, so 4 beacons remain.
        String out = run(MINE, "join Bob", "Bob tp 45 65 5", "Bob /plot claim", "/plotmines give Alex Starter 5", "Alex place 35 65 5", "Alex place 45 65 5",
                "Alex place 30 65 5", "wait 1", "Alex place 5 70 6", "wait 1", "Alex place 20 65 20", "wait 1", "Alex place 15 65 15", "wait 1", "Alex look");
        assertEquals(5, count(out, "[Alex] You can't place a Plot Mine there!"));
        assertEquals(2, count(out, "[Alex] Are you sure you want to place a plot mine there? [Y/N]"));
        assertTrue(out, out.endsWith("* Alex's inventory:\n  0 BEACON:0 x4 Starter Mine\n"));
        // Here Alex is only added to Bob's plot, and that is enough to place a mine.
        out = run(new String[] { "join Alex", "join Bob", "Bob /plot claim", "Bob /plot add Alex", "/plotmines give Alex Starter" }, "Alex place 20 65 20", "wait 1");
        assertTrue(out, out.endsWith("[Alex] Are you sure you want to place a plot mine there? [Y/N]\n"));
    }

    @Test
    public void anyOtherAnswerCancelsClearsTheOutlineAndGivesTheItemBackOutsideCreative() throws Exception {
        // Both "no" and "nope" cancel, and no <Alex> chat line appears. After the first cancel the
        // wall shows dirt to Alex again, and the inventory ends with the 2 beacons given.
        String out = run(new String[] { "join Alex", "Alex /plot claim", "/plotmines give Alex Starter 2" }, "Alex place 5 65 5", "wait 1", "Alex chat no", "wait 1", "Alex sees 3 64 5",
                "block 5 64 5", "Alex gamemode creative", "Alex place 5 65 5", "wait 1", "Alex chat nope", "wait 1", "Alex look");
        assertEquals(2, count(out, "[Alex] (!) Cancelled!"));
        assertFalse(out.contains("<Alex>"));
        assertTrue(out, out.contains("* Alex sees DIRT:0 at 3 64 5\n* block at 5 64 5 is DIRT:0\n"));
        assertTrue(out, out.endsWith("* Alex's inventory:\n  0 BEACON:0 x2 Starter Mine\n"));
    }

    @Test
    public void minedToTheResetShareTheMineRefillsAndMovesPlayersInsideButWallsStay() throws Exception {
        // Wall and floor stay bedrock when broken. The interior is 3 by 3 by 2, 18 blocks: after 8
        // breaks 4 64 4 is still air, and the 9th, half of 18 as resetPercentage 50 sets, refills
        // it and lifts Alex to 5 65 5.
        String out = run(MINE, "Alex break 3 64 5", "Alex break 5 62 5", "block 3 64 5", "block 5 62 5", "Alex tp 5.5 63 5.5", "Alex break 4 64 4", "Alex break 4 64 5",
                "Alex break 4 64 6", "Alex break 5 64 4", "Alex break 5 64 5", "Alex break 5 64 6", "Alex break 6 64 4", "Alex break 6 64 5", "wait 2", "block 4 64 4",
                "Alex break 6 64 6", "wait 3", "block 4 64 4");
        assertTrue(out, out.contains("* block at 3 64 5 is BEDROCK:0\n* block at 5 62 5 is BEDROCK:0\n* block at 4 64 4 is AIR:0\n* Alex moved to 5 65 5\n"));
        assertTrue(out, out.matches("(?s).*\\* block at 4 64 4 is (STONE|COAL_ORE):0\n"));
    }

    @Test
    public void sneakRightClickOnTheBorderRemovesTheMineOnYes() throws Exception {
        // Using the interior gives no prompt and "maybe" cancels, so the removal prompt comes
        // twice, for 3 64 5 and 7 63 6. Yes turns wall, floor and interior to dirt, returns the
        // beacon and deletes the file.
        String out = run(MINE, "Alex sneak on", "Alex use 5 64 5", "Alex use 3 64 5", "Alex chat maybe", "wait 1", "block 3 64 5", "Alex use 7 63 6", "Alex chat yes", "wait 2",
                "block 3 64 5", "block 5 62 5", "block 5 64 5", "Alex look");
        assertEquals(2, count(out, "[Alex] Are you sure you want to remove this plot mine? [Y/N]"));
        assertTrue(out, out.contains("[Alex] (!) Cancelled!\n* block at 3 64 5 is BEDROCK:0\n"));
        assertTrue(out, out.endsWith("[Alex] You have destroyed a Plot Mine!\n* block at 3 64 5 is DIRT:0\n* block at 5 62 5 is DIRT:0\n* block at 5 64 5 is DIRT:0\n"
                + "* Alex has no window open\n* Alex's inventory:\n  0 BEACON:0 x1 Starter Mine\n"));
        assertFalse(file(ALEX_FILE).exists());
    }

    @Test
    public void disablingAndQuittingSaveTheMinesAndQuittingRefundsAPendingPlacement() throws Exception {
        // The server is kept running so the file can be deleted before the stop; it exists again
        // afterwards, so disabling writes it.
        Console console = start(new ByteArrayOutputStream());
        for (String line : MINE)
            console.run(line);
        file(ALEX_FILE).delete();
        console.getServer().stop();
        assertTrue(file(ALEX_FILE).exists());
        // Quitting with a placement pending returns the beacon, and rejoining loads the first
        // run's mine, as the removal prompt shows. The third place prompt, after the creative
        // quit, shows a pending placement ends on quit.
        String out = run(new String[] { "join Alex", "Alex /plot claim", "/plotmines give Alex Starter" }, "Alex place 20 65 20", "wait 1", "quit Alex", "join Alex", "Alex look", "Alex sneak on", "Alex use 3 64 5",
                "Alex chat n", "wait 1", "Alex gamemode creative", "Alex place 20 65 20", "wait 1", "quit Alex", "join Alex", "Alex place 20 65 20", "wait 1");
        assertTrue(out, out.contains("* Alex's inventory:\n  0 BEACON:0 x1 Starter Mine\n[Alex] Are you sure you want to remove this plot mine? [Y/N]"));
        assertEquals(3, count(out, "[Alex] Are you sure you want to place a plot mine there? [Y/N]"));
        assertTrue(file(ALEX_FILE).exists());
    }

    @Test
    public void aMineFileThatDoesNotLoadIsKeptAsideAndNotOverwritten() throws Exception {
        file(ALEX_FILE).getParentFile().mkdirs();
        Files.write(file(ALEX_FILE).toPath(), "mines: [world;5;65;5;Starter\n".getBytes(StandardCharsets.UTF_8));
        run(new String[] { "join Alex", "Alex /plot claim" }, "Alex break 25 64 25", "quit Alex");
        // When Alex quits, the unreadable file is kept byte for byte under the .broken name.
        assertEquals("mines: [world;5;65;5;Starter\n", new String(Files.readAllBytes(file(ALEX_FILE + ".broken").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void containsAndSortedTakeTheCornersInEitherOrder() {
        // Each corner mixes high and low values, so min and max are taken per axis: (5,10,-3) and
        // (-2,4,7) give (-2,4,-3) and (5,10,7).
        World world = new World("world");
        Location a = new Location(world, 5, 10, -3), b = new Location(world, -2, 4, 7);
        Location[] sorted = PMinesUtil.sorted(a, b);
        assertArrayEquals(new Location[] { new Location(world, -2, 4, -3), new Location(world, 5, 10, 7) }, sorted);
        // contains compares block coordinates, so 5.9 counts as 5 and 10.5 as 10, both inside,
        // while 3.9 becomes 3, below y 4.
        assertTrue(PMinesUtil.contains(a, b, new Location(world, 5.9, 4, -3)));
        assertTrue(PMinesUtil.contains(b, a, new Location(world, -2, 10.5, 7)));
        assertFalse(PMinesUtil.contains(a, b, new Location(world, 6, 5, 0)));
        assertFalse(PMinesUtil.contains(a, b, new Location(world, 0, 3.9, 0)));
        // Worlds are compared by reference, so a different World object is outside even at a point
        // within the box.
        assertFalse(PMinesUtil.contains(a, b, new Location(new World("other"), 0, 5, 0)));
    }

    @Test
    public void theWeightedPickFollowsTheWeights() {
        int heavy = 0;
        // Weights 1 and 3 make heavy three quarters of the picks, 3000 of 4000 on average. The
        // standard deviation is about 27, so ±200 allows more than seven of them.
        for (int i = 0; i < 4000; i++) {
            Stream<Map.Entry<String, Double>> weights = Stream.of(new SimpleEntry<>("light", 1.0), new SimpleEntry<>("heavy", 3.0));
            if (Tier.getWeightedRandom(weights).equals("heavy")) heavy++;
        }
        assertTrue("heavy " + heavy, heavy > 2800 && heavy < 3200);
    }
}
