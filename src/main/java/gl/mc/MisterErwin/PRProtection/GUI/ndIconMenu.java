package gl.mc.MisterErwin.PRProtection.GUI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ndIconMenu {
	private String title;
	private OptionClickEventHandler handler;
	private ItemStack[] icons;
	private String[] names;
	private String[] cats;
	// The inventory last shown, so clicks in it can be told from clicks elsewhere
	private Inventory inv;

	ndIconMenu(String title, int size, OptionClickEventHandler handler) {
		this.title = title;
		this.handler = handler;
		icons = new ItemStack[size];
		names = new String[size];
		cats = new String[size];
	}

	public ItemStack getOption(int slot) {
		return icons[slot];
	}

	//replaces the icon, the slot keeps its option name and category
	public void setOption(int slot, ItemStack icon) {
		icons[slot] = icon;
	}

	void setOption(int slot, ItemStack icon, String name, String cat) {
		icons[slot] = icon;
		names[slot] = name;
		cats[slot] = cat;
	}

	//opens the menu with its current icons
	public void reopen(Player p) {
		inv = Bukkit.createInventory(p, icons.length, title);
		for (int i = 0; i < icons.length; i++)
			inv.setItem(i, icons[i]);
		p.openInventory(inv);
	}

	boolean isShownIn(Inventory i) {
		return inv == i;
	}

	//calls the handler for a slot with an option, returns null for any other slot
	OptionClickEvent click(Player p, int slot) {
		if (slot < 0 || slot >= names.length || names[slot] == null)
			return null;
		OptionClickEvent e = new OptionClickEvent(p, slot, names[slot], cats[slot], this);
		handler.onOptionClick(e);
		return e;
	}

	public interface OptionClickEventHandler {
		void onOptionClick(OptionClickEvent event);
	}

	public static class OptionClickEvent {
		private Player player;
		private int position;
		private String name;
		private String cat;
		private ndIconMenu menu;
		private boolean close = true;
		private boolean destroy = false;

		OptionClickEvent(Player player, int position, String name, String cat, ndIconMenu menu) {
			this.player = player;
			this.position = position;
			this.name = name;
			this.cat = cat;
			this.menu = menu;
		}

		public Player getPlayer() {return player;}
		public int getPosition() {return position;}
		public String getName() {return name;}
		public String getCat() {return cat;}
		public ndIconMenu getIconMenu() {return menu;}
		public boolean willClose() {return close;}
		public boolean willDestroy() {return destroy;}
		public void setWillClose(boolean b) {close = b;}
		public void setWillDestroy(boolean b) {destroy = b;}
	}
}
