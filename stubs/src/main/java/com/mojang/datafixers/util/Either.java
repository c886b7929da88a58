// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() {
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Left<>(value);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Right<>(value);
    }

    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    public Optional<L> left() {
        return map(Optional::of, r -> Optional.empty());
    }

    public Optional<R> right() {
        return map(l -> Optional.empty(), Optional::of);
    }

    public <T> Either<T, R> mapLeft(Function<? super L, ? extends T> f) {
        return map(l -> left(f.apply(l)), Either::right);
    }

    public <T> Either<L, T> mapRight(Function<? super R, ? extends T> f) {
        return map(Either::left, r -> right(f.apply(r)));
    }

    public Either<L, R> ifLeft(Consumer<? super L> c) {
        left().ifPresent(c);
        return this;
    }

    public Either<L, R> ifRight(Consumer<? super R> c) {
        right().ifPresent(c);
        return this;
    }

    /**
     * Unlike DataFixerUpper, whose Left and Right compare by held value, these keep identity
     * equals and hashCode, so equal-valued sides differ.
     */
    private static final class Left<L, R> extends Either<L, R> {
        private final L value;

        Left(L value) {
            this.value = value;
        }

        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
            return l.apply(value);
        }

        public String toString() {
            return "Left[" + value + "]";
        }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;

        Right(R value) {
            this.value = value;
        }

        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
            return r.apply(value);
        }

        public String toString() {
            return "Right[" + value + "]";
        }
    }
}
