package app.core;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class oCoSy7LZqd35sVyzxlve1 {
    /** The dispatcher for blocking work such as loading notification icons. */
    public static final CoroutineDispatcher vHQAmQq3ZlTLCjBtC75PTtmAlvF68 = Dispatchers.getIO();

    private oCoSy7LZqd35sVyzxlve1() {
    }
}
