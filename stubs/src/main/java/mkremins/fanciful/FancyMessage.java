// Stand-in for the fanciful chat-message library: builds the parts of a message as chat
// components with bungeecord-chat (text, colour, hover text, click-to-run command) and sends them.
package mkremins.fanciful;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class FancyMessage {

    private final List<TextComponent> parts = new ArrayList<>();

    public FancyMessage(String text) {
        then(text);
    }

    public FancyMessage then(String text) {
        parts.add(new TextComponent(text));
        return this;
    }

    public FancyMessage color(ChatColor color) {
        last().setColor(color.asBungee());
        return this;
    }

    public FancyMessage tooltip(String text) {
        last().setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(text)));
        return this;
    }

    public FancyMessage command(String command) {
        last().setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        return this;
    }

    public void send(Player player) {
        player.sendMessage(parts.toArray(new BaseComponent[0]));
    }

    private TextComponent last() {
        return parts.get(parts.size() - 1);
    }
}
