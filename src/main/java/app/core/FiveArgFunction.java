/*
 * Kotlin-compatible function type taking five typed arguments and returning R.
 */
package app.core;

import kotlin.Function;

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> extends Function<R> {
    R apply(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5);
}
