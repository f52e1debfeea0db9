// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.StandInServer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends Entity implements CommandSender, OfflinePlayer {
	private final String name;
	private boolean op, sneaking;
	private ItemStack itemInHand;
	private Inventory openInventory;

	public Player(String name, Location location) {
		super(EntityType.PLAYER, location);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return Bukkit.getOfflinePlayer(name).getUniqueId();
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	@Override
	public void sendMessage(String message) {
		StandInServer.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	/**
	 * Gives the Inventory itself, or null when none is open, where Bukkit gives an InventoryView
	 * that is never null.
	 */
	public Inventory getOpenInventory() {
		return openInventory;
	}

	// The stand-in prints each slot of an inventory the player opens.
	public void openInventory(Inventory inventory) {
		openInventory = inventory;
		sendMessage("menu " + inventory.getTitle());
		for (int i = 0; i < inventory.getSize(); i++) {
			ItemStack item = inventory.getItem(i);
			if (item != null)
				sendMessage(" " + i + " " + item.getType() + ":" + item.getData().getData() + " "
						+ item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
		}
	}

	public void closeInventory() {
		if (openInventory != null)
			sendMessage("menu closed");
		openInventory = null;
	}
}
