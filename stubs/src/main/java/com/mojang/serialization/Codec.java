// Stand-in for DataFixerUpper's Codec (stubs/): written from Permission Manager's calls, not Mojang's code.
// A two-way conversion between a value and its saved form.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encoder.apply(value); }
            @Override public A decode(Object data) { return decoder.apply(data); }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), data -> to.apply(decode(data)));
    }
}
