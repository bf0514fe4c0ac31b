// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Bus bus() default Bus.GAME;

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    enum Bus { GAME, MOD }
}
