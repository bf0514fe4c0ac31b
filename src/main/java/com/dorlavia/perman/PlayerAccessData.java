/*
 * Mutable per-player record holding selected mod ids and a lock flag.
 */
package com.dorlavia.perman;

import java.util.HashSet;
import java.util.Set;

public class PlayerAccessData {
    public Set<String> mods = new HashSet<>();
    public boolean locked = false;
}
