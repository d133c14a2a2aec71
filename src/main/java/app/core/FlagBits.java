package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FlagBits {
    private FlagBits() {
    }

    /**
     * Calls action once for each set bit of mask, lowest bit first, with that bit alone.
     */
    public static void forEach(long mask, Function1<? super Long, Unit> action) {
        for (long rest = mask; rest != 0; rest &= rest - 1) {
            action.invoke(Long.lowestOneBit(rest));
        }
    }
}
