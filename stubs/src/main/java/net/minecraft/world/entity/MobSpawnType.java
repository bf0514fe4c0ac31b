// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.world.entity;

/**
 * Holds only some of Minecraft's spawn types; BUCKET and CONVERSION, for instance, are absent.
 */
public enum MobSpawnType { NATURAL, CHUNK_GENERATION, SPAWNER, BREEDING, PATROL, REINFORCEMENT, SPAWN_EGG, COMMAND }
