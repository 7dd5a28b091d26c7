// Stand-in for the Bukkit server API: the base of a plug-in's main class. The stand-in server
// creates it from the plug-in jar and sets it up before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {

    private Server server;
    private File dataFolder;
    private FileConfiguration config;

    public final void init(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(dataFolder.getName());
    }

    public PluginCommand getCommand(String name) {
        // Any command the server knows is returned, unlike Bukkit, which gives only the commands
        // this plug-in declares.
        return server.getCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Only the data folder's file is read, unlike Bukkit, which also takes the jar's
        // config.yml as defaults.
        config = YamlConfiguration.loadConfiguration(configFile());
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            server.print("! could not save config.yml: " + e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    /** Copies config.yml out of the plug-in jar when the data folder lacks it. */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = ((URLClassLoader) getClass().getClassLoader()).findResource("config.yml").openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            server.print("! could not save config.yml: " + e);
        }
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return Bukkit.getServer().getPlugins().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
