package app.core;

import android.icu.util.ULocale;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleKt;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LauncherUtilsKt {

    /**
     * Throws NullPointerException carrying the message's string form when value is null, and
     * otherwise returns value unchanged.
     */
    public static <T> T requireNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    // Returns the lifecycle's cached coroutine scope, creating and registering it on first use.
    public static final LifecycleCoroutineScope getLifecycleScope(LifecycleOwner activityHost) {
        ComponentActivity componentActivity = (ComponentActivity) activityHost;
        // The scope is cached in the lifecycle's package-private scope reference, which only the
        // library's own Lifecycle.coroutineScope can reach. It loops because another thread may
        // install a scope between get and compareAndSet, and only the winning scope registers its
        // lifecycle observer, once per lifecycle.
        return LifecycleKt.getCoroutineScope(componentActivity.getLifecycle());
    }

    public static final <T> List<T> take(List<? extends T> list, int count) {
        // Negative counts throw. For a list of 5, a count of 3 gives a subList view of the first
        // 3, and a count of 7 returns the list itself.
        if (0 <= count) {
            if (list.size() > count) {
                return (List<T>) list.subList(0, count);
            }
            return (List<T>) list;
        }
        throw new IllegalArgumentException(new StringBuilder("Requested element count ").append(count).append(" is less than zero.").toString());
    }

    public static void checkTrue(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static final <T> void forEachReversed(List<? extends T> list, Function1<? super T, Unit> callback) {
        if (list.isEmpty()) {
            return;
        }
        // Visits indices from size-1 down to 0.
        for (int index = list.size() - 1; index >= 0; index--) {
            callback.invoke(list.get(index));
        }
    }

    public static final String likelyScript(Locale locale) {
        String script = locale.getScript();
        boolean hasScript = true;
        // An empty script falls back to ICU's likely subtags, so "en" yields "Latn".
        if (!(script.length() > 0)) {
            hasScript = false;
        }
        if (!hasScript) {
            script = ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript();
        }
        return script;
    }

    public static final List<Locale> toLocaleList(LocaleList localeList) {
        int size = localeList.size();
        // Sized up front, and keeps the LocaleList's order.
        List<Locale> locales = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            locales.add(localeList.get(i));
        }
        return locales;
    }

    // Invokes the callback once for each set bit of number, lowest bit first.
    public static final void forEachBit(long number, Function1<? super Long, Unit> callback) {
        // A zero or negative number makes no calls. For 10 (binary 1010) the callback gets 2, then
        // 8.
        for (long bit = 1; bit > 0 && bit <= number; bit <<= 1) {
            if ((bit & number) == bit) {
                callback.invoke(Long.valueOf(bit));
            }
        }
    }

    public static final View getChildOrThrow(ViewGroup viewGroup, int index) {
        // getChildAt returns null for an out-of-range index, which becomes an exception with the
        // index and child count.
        View child = viewGroup.getChildAt(index);
        if (child != null) {
            return child;
        }
        throw new IndexOutOfBoundsException(new StringBuilder("Index: ").append(index).append(", Size: ").append(viewGroup.getChildCount()).toString());
    }

    /**
     * Returns value unchanged when it is zero or positive.
     */
    public static int requireNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }
}
