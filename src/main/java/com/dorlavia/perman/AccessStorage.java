/*
 * Persists the mod-access state in one saved-data entry: each player's mods set and locked flag,
 * the owner of each claimed mod, mod descriptions and player names. get(MinecraftServer) returns
 * the stored instance, load rebuilds the four maps from a tag, and m_7176_ writes them back under
 * the same keys. The packet handlers change the maps directly and call m_77762_ afterwards.
 */
package com.dorlavia.perman;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class AccessStorage extends SavedData {
    private static final String DATA_NAME = "perman_access_storage";

    public static AccessStorage get(MinecraftServer server) {
        ServerLevel overworld = server.m_129880_(ServerLevel.f_46428_);
        // If no level is returned, a fresh empty instance is handed back that is not registered
        // with any level storage.
        if (overworld == null) return new AccessStorage();
        // The level's data storage is asked for the entry named DATA_NAME, with load for existing
        // data and the constructor for a missing one.
        return overworld.m_8895_().m_164861_(AccessStorage::load, AccessStorage::new, DATA_NAME);
    }

    public static AccessStorage load(CompoundTag tag) {
        AccessStorage storage = new AccessStorage();
        CompoundTag players = tag.m_128469_("players");
        for (String key : players.m_128431_()) {
            // UUID.fromString throws on a key that is not a valid UUID, aborting the whole load;
            // claimedMods values and playerNames keys below behave the same way.
            UUID id = UUID.fromString(key);
            CompoundTag pdata = players.m_128469_(key);
            PlayerAccessData pad = new PlayerAccessData();
            ListTag list = pdata.m_128437_("mods", 8);
            for (Tag element : list) pad.mods.add(element.m_7916_());
            pad.locked = pdata.m_128471_("locked");
            storage.data.put(id, pad);
        }
        CompoundTag claimed = tag.m_128469_("claimedMods");
        for (String modId : claimed.m_128431_()) storage.claimedMods.put(modId, UUID.fromString(claimed.m_128461_(modId)));
        CompoundTag desc = tag.m_128469_("modDescriptions");
        for (String modId : desc.m_128431_()) storage.modDescriptions.put(modId, desc.m_128461_(modId));
        CompoundTag names = tag.m_128469_("playerNames");
        for (String uuid : names.m_128431_()) storage.playerNames.put(UUID.fromString(uuid), names.m_128461_(uuid));
        return storage;
    }

    /**
     * claimedMods maps each mod id to one owner and must agree with that owner's mods set; the
     * packet handlers update both sides together.
     */
    public Map<UUID, PlayerAccessData> data = new HashMap<>();
    public Map<String, UUID> claimedMods = new HashMap<>();
    public Map<String, String> modDescriptions = new HashMap<>();
    public Map<UUID, String> playerNames = new HashMap<>();

    /**
     * Never returns null: an unknown id gets a new empty entry that is stored in data, so the next
     * save writes it even if it stays empty.
     */
    public PlayerAccessData get(UUID id) {
        return data.computeIfAbsent(id, k -> new PlayerAccessData());
    }

    /**
     * Players become compounds holding a "mods" string list and the "locked" flag, and UUIDs
     * become strings, matching what load reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (Map.Entry<UUID, PlayerAccessData> entry : data.entrySet()) {
            CompoundTag p = new CompoundTag();
            ListTag list = new ListTag();
            entry.getValue().mods.forEach(m -> list.add(StringTag.m_129297_(m)));
            p.m_128365_("mods", list);
            p.m_128379_("locked", entry.getValue().locked);
            players.m_128365_(entry.getKey().toString(), p);
        }
        tag.m_128365_("players", players);
        CompoundTag claimed = new CompoundTag();
        for (Map.Entry<String, UUID> entry : claimedMods.entrySet()) claimed.m_128359_(entry.getKey(), entry.getValue().toString());
        tag.m_128365_("claimedMods", claimed);
        CompoundTag desc = new CompoundTag();
        modDescriptions.forEach(desc::m_128359_);
        tag.m_128365_("modDescriptions", desc);
        CompoundTag names = new CompoundTag();
        playerNames.forEach((id, name) -> names.m_128359_(id.toString(), name));
        tag.m_128365_("playerNames", names);
        return tag;
    }
}
