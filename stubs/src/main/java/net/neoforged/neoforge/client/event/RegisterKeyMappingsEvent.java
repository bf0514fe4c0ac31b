// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** Every KeyMapping answers KeyMapping.click from its construction; there are no options to save it in. */
    public void register(KeyMapping mapping) { }
}
