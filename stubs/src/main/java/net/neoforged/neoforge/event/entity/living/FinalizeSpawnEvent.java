// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's, this stub event is not cancellable; only setSpawnCancelled has an effect.
 */
public class FinalizeSpawnEvent extends Event {
    private final Mob mob;
    private final Level level;
    private final MobSpawnType spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, Level level, MobSpawnType spawnType) { this.mob = mob; this.level = level; this.spawnType = spawnType; }

    public Mob getEntity() { return mob; }

    public Level getLevel() { return level; }

    public MobSpawnType getSpawnType() { return spawnType; }

    /** A cancelled spawn never joins the level. */
    public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

    public boolean isSpawnCancelled() { return spawnCancelled; }
}
