/*
 * Applies progression limits to mobs. shouldBlockSpawn caps hostile and passive mobs around the
 * nearest player. checkPetLimit and applyLimitToPet discard a new pet once its owner already has
 * the allowed number nearby. Every limit comes from a player's profile as resolved by
 * getProfileForPlayer, and -1 means no limit.
 */
package com.dorlavia.permissionmanager.util;

import com.dorlavia.permissionmanager.data.PermissionManagerSavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class EntityLimitManager {

    /**
     * Returns true to stop the spawn, and false for non-mobs, boss-like mobs, unlisted spawn
     * types, the client side, or when no player is within 128 blocks.
     */
    public static boolean shouldBlockSpawn(Entity entity, MobSpawnType spawnType, PermissionManagerSavedData data) {
        if (!data.isProgressionEnabled()) return false;
        if (!(entity instanceof Mob mob)) return false;

        // 1. Bosses and special mobs are never blocked
        String typeId = mob.getType().getDescriptionId().toLowerCase();
        String className = mob.getClass().getSimpleName().toLowerCase();
    // Boss-like mobs are recognised only by substrings of the lower-cased description id or class
    // name, so any type whose id contains, for example, "guardian" is exempt.
    boolean isBoss = typeId.contains("wither") || typeId.contains("dragon") || typeId.contains("boss") 
        || typeId.contains("titan") || typeId.contains("guardian") || typeId.contains("chaos")
        || className.contains("boss") || className.contains("wither") || className.contains("dragon") || className.contains("titan");
        if (isBoss) return false;

        // 2. Only these spawn types are limited
        boolean isLimitedType = spawnType == MobSpawnType.NATURAL 
                || spawnType == MobSpawnType.CHUNK_GENERATION 
                || spawnType == MobSpawnType.PATROL
                || spawnType == MobSpawnType.REINFORCEMENT
                || spawnType == MobSpawnType.BREEDING
                || spawnType == MobSpawnType.SPAWN_EGG;

        // Spawns of any type outside this list, such as from spawners or commands, pass without a
        // count.
        if (!isLimitedType) return false;

        if (entity.level().isClientSide()) return false;
        ServerLevel level = (ServerLevel) entity.level();

        // 3. Find influencing player (nearest within activity range)
        Player nearestPlayer = level.getNearestPlayer(entity, 128.0); 
        if (nearestPlayer == null) return false;

        // Get profile for player
        PermissionManagerSavedData.ProgressionProfile profile = getProfileForPlayer(nearestPlayer, data);

        // A radius of -1 uses the server view distance in chunks times 16 blocks, so a view
        // distance of 10 gives 160. The box is a cube twice the radius wide, centred on the
        // nearest player rather than on the spawning mob.
        double radius = profile.checkRadius == -1 
                ? level.getServer().getPlayerList().getViewDistance() * 16 
                : profile.checkRadius;

        AABB area = new AABB(
                nearestPlayer.getX() - radius, nearestPlayer.getY() - radius, nearestPlayer.getZ() - radius,
                nearestPlayer.getX() + radius, nearestPlayer.getY() + radius, nearestPlayer.getZ() + radius
        );

        // 4. Region Mob Check
        if (isHostile(mob)) {
            int limit = profile.monsterLimit;
            if (limit == -1) return false;
            List<Mob> found = level.getEntitiesOfClass(Mob.class, area, EntityLimitManager::isHostile);
            // The spawn is refused once the box already holds the limit: with a limit of 20,
            // finding 20 hostiles blocks the next one, and a limit of 0 blocks every spawn of
            // these types.
            return found.size() >= limit;
        }

        if (isPassive(mob)) {
            int limit = profile.animalLimit;
            if (limit == -1) return false;
            List<Mob> found = level.getEntitiesOfClass(Mob.class, area, EntityLimitManager::isPassive);
            return found.size() >= limit;
        }
        
        return false; // Neutral mobs are not capped
    }

    /**
     * Monster and Enemy always count. Otherwise a mob counts if it is neither Animal nor
     * WaterAnimal and has an attack damage attribute, and an exception during the check counts as
     * not hostile.
     */
    public static boolean isHostile(Mob mob) {
        if (mob instanceof Monster || mob instanceof Enemy) return true;
        try {
            return !(mob instanceof Animal || mob instanceof WaterAnimal) && mob.getAttribute(Attributes.ATTACK_DAMAGE) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hostility takes precedence, so a mob that passes isHostile is never passive even if it is
     * also one of these types.
     */
    public static boolean isPassive(Mob mob) {
        if (isHostile(mob)) return false;
        return mob instanceof Animal 
                || mob instanceof WaterAnimal
                || mob instanceof AbstractFish
                || mob instanceof AmbientCreature;
    }

    /**
     * Every snow golem counts, but an iron golem counts only if a player built it.
     */
    public static boolean isPet(Entity entity) {
        if (entity instanceof TamableAnimal || entity instanceof OwnableEntity) return true;
        if (entity instanceof IronGolem golem && golem.isPlayerCreated()) return true;
        if (entity instanceof SnowGolem) return true;
        return false;
    }

    public static UUID getOwnerUUID(Entity entity) {
        if (entity instanceof TamableAnimal tamable) return tamable.getOwnerUUID();
        if (entity instanceof OwnableEntity ownable) return ownable.getOwnerUUID();
        return null;
    }

    public static void checkPetLimit(Entity entity, PermissionManagerSavedData data) {
        if (!data.isProgressionEnabled()) return;
        if (entity.level().isClientSide()) return;
        
        UUID ownerUUID = getOwnerUUID(entity);
        Player owner = null;
        
        // A stored owner is looked up among online players, so a pet whose owner is offline is
        // left alone. Golems have no owner, so the nearest player within 16 blocks stands in for
        // one.
        if (ownerUUID != null) {
            owner = entity.level().getServer().getPlayerList().getPlayer(ownerUUID);
        } else if (entity instanceof IronGolem golem && golem.isPlayerCreated()) {
            owner = entity.level().getNearestPlayer(entity, 16.0);
        } else if (entity instanceof SnowGolem) {
            owner = entity.level().getNearestPlayer(entity, 16.0);
        }

        if (owner != null) {
            applyLimitToPet(owner, entity, data);
        }
    }

    public static void applyLimitToPet(Player owner, Entity pet, PermissionManagerSavedData data) {
        // Get profile for pet limit
        PermissionManagerSavedData.ProgressionProfile profile = getProfileForPlayer(owner, data);
        int limit = profile.petLimit;
        if (limit == -1) return;

        if (pet.level().isClientSide()) return;
        ServerLevel level = (ServerLevel) pet.level();

        // Counts the owner's other pets in a box extending 128 blocks beyond the owner's bounding
        // box; the new pet itself is skipped by UUID.
        int count = 0;
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, 
            owner.getBoundingBox().inflate(128.0));

        UUID targetUUID = owner.getUUID();
        for (Mob m : mobs) {
            if (m.getUUID().equals(pet.getUUID())) continue;

            boolean isMine = false;
            UUID mOwner = getOwnerUUID(m);
            if (mOwner != null && mOwner.equals(targetUUID)) {
                isMine = true;
            } else if (m instanceof IronGolem golem && golem.isPlayerCreated()) {
                // 1024 is 32 squared, so any player-built iron golem or any snow golem within 32
                // blocks of the owner counts as the owner's.
                if (m.distanceToSqr(owner.getX(), owner.getY(), owner.getZ()) < 1024.0) isMine = true;
            } else if (m instanceof SnowGolem) {
                if (m.distanceToSqr(owner.getX(), owner.getY(), owner.getZ()) < 1024.0) isMine = true;
            }

            if (isMine) count++;
        }

        // The new pet is discarded once the others already reach the limit: with a limit of 3 and
        // 3 counted, the new one goes, and a limit of 0 removes every new pet.
        if (count >= limit) pet.discard();
    }

    /**
     * Uses the same resolution order as DifficultyScaler: CUSTOM with settings, else the assigned
     * name, else GLOBAL when the player has no profile.
     */
    private static PermissionManagerSavedData.ProgressionProfile getProfileForPlayer(Player player, PermissionManagerSavedData data) {
        Optional<PermissionManagerSavedData.PlayerProfile> playerProfileOpt = data.getPlayerProfile(player.getUUID());
        if (playerProfileOpt.isPresent()) {
            PermissionManagerSavedData.PlayerProfile pp = playerProfileOpt.get();
            if ("CUSTOM".equals(pp.assignedDifficulty) && pp.customSettings != null) {
                return pp.customSettings;
            }
            return data.getProgressionProfile(pp.assignedDifficulty);
        }
        return data.getProgressionProfile("GLOBAL");
    }
}
