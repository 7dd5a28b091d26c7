/*
 * The main plugin class, which keeps the mine tiers and each online player's mines in memory. On
 * enable it writes the default config on first run, creates the players folder, registers the
 * command and listener, loads the tiers and loads the mine lists of players already online. A
 * player's list is read from players/UUID.yml on join and is written back after every add or
 * remove. It is also saved and dropped from memory on quit and on disable. Location lookups scan
 * these in-memory lists, either across every loaded player or within one player's list.
 */
package xyz.lanvenix.spigot;

import com.intellectualcrafters.plot.api.PlotAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.lanvenix.spigot.cmd.CmdPlotMines;
import xyz.lanvenix.spigot.listener.PMinesListener;
import xyz.lanvenix.spigot.objects.PlotMine;
import xyz.lanvenix.spigot.objects.PlotMineData;
import xyz.lanvenix.spigot.objects.Tier;
import xyz.lanvenix.spigot.util.PMinesTL;
import xyz.lanvenix.spigot.util.PMinesUtil;

public class PlotMines extends JavaPlugin {

    /**
     * Filled lazily by get().
     */
    private static PlotMines instance;
    /**
     * Keys are lower-cased tier section names, so getTier is case-insensitive.
     */
    private Map<String, Tier> tierMap;
    /**
     * Holds entries only for players whose list was loaded or first asked for; saving skips
     * players without an entry.
     */
    private Map<UUID, List<PlotMine>> plotMines;
    private PlotAPI plotAPI;
    private File playerDataFolder;
    private MaterialData fallback;

    public void onEnable() {
        // The translation defaults are written only when config.yml is missing, so a first-run
        // config carries both.
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveDefaultConfig();
            PMinesTL.writeToConfig(getConfig());
            saveConfig();
        }

        playerDataFolder = new File(getDataFolder(), "players/");
        if (!playerDataFolder.exists()) {
            playerDataFolder.mkdir();
        }

        getCommand("plotmines").setExecutor(new CmdPlotMines(this));
        tierMap = new HashMap<>();
        plotMines = new HashMap<>();
        plotAPI = new PlotAPI();
        getServer().getPluginManager().registerEvents(new PMinesListener(this), this);

        // This runs after the maps are created, because reload clears tierMap.
        reload();

        // Players who are already online when the plugin enables get no join event, so their data
        // is loaded here.
        Bukkit.getOnlinePlayers().forEach(this::attemptLoad);

    }

    public void onDisable() {
        Bukkit.getOnlinePlayers().forEach(this::saveAndDelete);
    }

    public void reload() {
        reloadConfig();

        // The value must be MATERIAL:data, e.g. "STONE:0" gives type[0]="STONE" and data byte 0;
        // without a colon, type[1] throws.
        String[] type = getConfig().getString("settings.default").split(":");
        fallback = new MaterialData(Material.getMaterial(type[0]), Byte.parseByte(type[1]));

        // Without a tiers section, the tiers from before are kept rather than cleared.
        if (!getConfig().contains("tiers")) return;

        tierMap.clear();
        getConfig().getConfigurationSection("tiers").getKeys(false).forEach(s -> tierMap.put(s.toLowerCase(), new Tier(s)));
    }

    public static PlotMines get() {
        return instance == null ? instance = getPlugin(PlotMines.class) : instance;
    }

    public MaterialData getFallback() { return fallback; }

    public Tier getTier(String name) {
        name = name.toLowerCase();
        // Unknown names give null, which callers treat as an invalid tier.
        return tierMap.containsKey(name) ? tierMap.get(name) : null;
    }

    public Collection<Tier> getTiers() {
        // A live view of the map, so its contents change after a reload.
        return tierMap.values();
    }

    public PlotAPI getPlotAPI() {
        return plotAPI;
    }

    public List<PlotMine> getPlotMines(Player player) {
        UUID uuid = player.getUniqueId();
        // Creates and stores an empty list on first access, so any caller makes the player count
        // as loaded for attemptSave.
        if (!plotMines.containsKey(uuid)) plotMines.put(uuid, new ArrayList<>());
        return plotMines.get(uuid);
    }

    /**
     * With no file, no entry is stored. A file that fails to load is reported and kept aside as
     * UUID.yml.broken, so no later save overwrites it; any earlier entry stays untouched.
     */
    public void attemptLoad(Player player) {
        UUID uuid = player.getUniqueId();
        File file = new File(playerDataFolder, uuid+".yml");
        try {
            List<PlotMine> mines = new ArrayList<>();
            // A missing file returns before the put, so any earlier entry stays.
            if (!file.exists()) return;
            YamlConfiguration cfg = new YamlConfiguration();
            cfg.load(file);
            // Each stored string is parsed back into mine data and wrapped in a PlotMine owned by
            // this player.
            cfg.getStringList("mines").stream().map(PMinesUtil::getPMFromString).forEach(pm -> mines.add(new PlotMine().setOwner(uuid).setData(pm)));
            plotMines.put(uuid, mines);
        } catch(Exception e) {
            getLogger().warning("Could not load " + file.getName() + ", kept as " + file.getName() + ".broken: " + e);
            file.renameTo(new File(playerDataFolder, file.getName() + ".broken"));
        }
    }

    public void attemptSave(Player player) {
        UUID uuid = player.getUniqueId();
        try {
            // Players who were never loaded are skipped, so no empty file is created for them.
            if (!plotMines.containsKey(uuid)) return;
            List<PlotMine> mines = getPlotMines(player);

            File file = new File(playerDataFolder, uuid+".yml");
            if (!file.exists()) file.createNewFile();

            // Loading the existing file first keeps any other keys; only "mines" is replaced.
            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
            cfg.set("mines", mines.stream().map(mine -> PMinesUtil.getStringFromPM(mine.getData())).collect(Collectors.toList()));
            cfg.save(file);
            // The file is written and then deleted when the list is empty, so players without
            // mines keep no file. Any exception is ignored silently.
            if (mines.isEmpty()) file.delete();
        } catch(Exception e) {}
    }

    public void removeFromMap(Player player) {
        plotMines.remove(player.getUniqueId());
    }

    public void saveAndDelete(Player player) {
        // The save must come first, because attemptSave skips players whose entry is already
        // removed.
        attemptSave(player);
        removeFromMap(player);
    }

    public PlotMine getPlotMineAtWithBorder(Location location) {
        // Finds the first loaded player list that has a mine whose bordered area holds the
        // location, then returns that mine.
        Optional<List<PlotMine>> o = plotMines.values().stream().filter(e -> e.stream().filter(mine -> mine.containsWithBorder(location)).count() != 0).findFirst();
        if (!o.isPresent()) return null;

        Optional<PlotMine> o2 = o.get().stream().filter(mine -> mine.containsWithBorder(location)).findFirst();
        return o2.isPresent() ? o2.get() : null;
    }

    public PlotMine getPlotMineAt(Location location) {
        // Lists are chosen by the bordered area, but the mine must contain the location itself, so
        // a border-only hit returns null.
        Optional<List<PlotMine>> o = plotMines.values().stream().filter(e -> e.stream().filter(mine -> mine.containsWithBorder(location)).count() != 0).findFirst();
        if (!o.isPresent()) return null;

        Optional<PlotMine> o2 = o.get().stream().filter(mine -> mine.contains(location)).findFirst();
        return o2.isPresent() ? o2.get() : null;
    }

    public PlotMine getPlotMineAtWithBorder(Player player, Location location) {
        List<PlotMine> mines = getPlotMines(player);
        // getPlotMines above creates an empty entry if needed, and an empty list returns null
        // here.
        if (mines.isEmpty()) return null;
        Optional<PlotMine> o = mines.stream().filter(mine -> mine.containsWithBorder(location)).findFirst();
        return o.isPresent() ? o.get() : null;
    }

    public PlotMine getPlotMineAtWithBorderY(Player player, Location location) {
        List<PlotMine> mines = getPlotMines(player);
        if (mines.isEmpty()) return null;
        Optional<PlotMine> o = mines.stream().filter(mine -> mine.containsWithBorderY(location)).findFirst();
        return o.isPresent() ? o.get() : null;
    }

    public PlotMine getPlotMineAt(Player player, Location location) {
        List<PlotMine> mines = getPlotMines(player);
        if (mines.isEmpty()) return null;
        Optional<PlotMine> o = mines.stream().filter(mine -> mine.contains(location)).findFirst();
        return o.isPresent() ? o.get() : null;
    }

    public void addPlotMine(Player player, PlotMine plotMine) {
        List<PlotMine> mines = getPlotMines(player);
        mines.add(plotMine);
        plotMines.put(player.getUniqueId(), mines);
        // Every add is saved to disk at once.
        attemptSave(player);
    }

    public void removePlotMine(Player player, PlotMineData temp) {
        // Mines are matched only by location equality with the given data.
        Optional<PlotMine> o = getPlotMines(player).stream().filter(pm -> pm.getData().getLocation().equals(temp.getLocation())).findAny();
        if (!o.isPresent()) return;
        PlotMine mine = o.get();
        // The mine is destroyed before its entry is removed; removeIf then drops every entry at
        // that location.
        mine.destroy();

        getPlotMines(player).removeIf(pm -> pm.getData().getLocation().equals(temp.getLocation()));
        attemptSave(player);
    }

}
