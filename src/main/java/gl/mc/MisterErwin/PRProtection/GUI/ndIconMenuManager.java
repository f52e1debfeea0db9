/*
 * Holds at most one ndIconMenu per player and registers itself for click events when built. Call
 * create before setOption, setOptionwithCat or show for a player, because those use menus.get
 * directly and throw a NullPointerException otherwise. A click in the inventory the menu last
 * opened is cancelled and passed to the menu. The returned event then decides whether to close the
 * view and forget the menu.
 */
package gl.mc.MisterErwin.PRProtection.GUI;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

//keeps one menu per player and handles the clicks in it
public class ndIconMenuManager implements Listener {
	private Map<Player, ndIconMenu> menus = new HashMap<Player, ndIconMenu>();

	public ndIconMenuManager(Plugin plugin) {
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	public void create(Player p, String title, int size, ndIconMenu.OptionClickEventHandler handler) {
		menus.put(p, new ndIconMenu(title, size, handler));
	}

	public void setOption(Player p, int slot, ItemStack icon, String name) {
		menus.get(p).setOption(slot, icon, name, null);
	}

	public void setOptionwithCat(Player p, int slot, ItemStack icon, String name, String cat) {
		menus.get(p).setOption(slot, icon, name, cat);
	}

	public void show(Player p) {
		menus.get(p).reopen(p);
	}

	public void closeall() {
		for (Player p : menus.keySet())
			p.closeInventory();
		menus.clear();
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		Player p = e.getWhoClicked();
		ndIconMenu m = menus.get(p);
		// A menu that was never shown, or one replaced through create, matches no open inventory,
		// so those clicks pass untouched.
		if (m == null || !m.isShownIn(e.getInventory()))
			return;
		// Icons can't be taken out of a menu
		e.setCancelled(true);
		ndIconMenu.OptionClickEvent oe = m.click(p, e.getRawSlot());
		if (oe == null)
			return;
		if (oe.willClose())
			p.closeInventory();
		if (oe.willDestroy())
			menus.remove(p);
	}
}
