// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) { super(player); this.pos = pos; }

    public BlockPos getPos() { return pos; }

    /**
     * Lacks NeoForge's hand, face and hit result; only player and position.
     */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, BlockPos pos) { super(player, pos); }
    }
}
