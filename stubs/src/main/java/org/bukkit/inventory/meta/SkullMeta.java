// Stand-in for the server API's SkullMeta: the head's owner.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private String owner;

    public String getOwner() { return owner; }
    public boolean setOwner(String owner) { this.owner = owner; return true; }
    public boolean setOwningPlayer(OfflinePlayer owner) { return setOwner(owner.getName()); }
}
