// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Holds entities in one list that each query scans in full.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft:the_nether");

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final List<Entity> entities = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    public MinecraftServer getServer() { return null; }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) players.add(p);
        return players;
    }

    /**
     * Unlike vanilla, which skips spectators here, this stub counts every player; a negative range
     * still means no limit.
     */
    public Player getNearestPlayer(Entity entity, double range) {
        Player nearest = null;
        double best = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : players()) {
            double d = p.distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
            if (d < best) { best = d; nearest = p; }
        }
        return nearest;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
}
