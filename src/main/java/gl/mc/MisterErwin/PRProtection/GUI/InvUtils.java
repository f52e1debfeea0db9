/*
 * Builds menu icons: the full method sets amount, data value, display name and lore through the
 * item meta, and the short one asks for one item with data 0 and an empty lore.
 */
package gl.mc.MisterErwin.PRProtection.GUI;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InvUtils {

	public static ItemStack newItemStack(Material mat, int amount, short data, String name, String... lore) {
		ItemStack is = new ItemStack(mat, amount, data);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(name);
		im.setLore(Arrays.asList(lore));
		is.setItemMeta(im);
		return is;
	}

	public static ItemStack newItemStack(Material mat, String name) {
		return newItemStack(mat, 1, (short) 0, name);
	}
}
