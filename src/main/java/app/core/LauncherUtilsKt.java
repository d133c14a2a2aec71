package app.core;

import android.icu.util.ULocale;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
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
     * Throws NullPointerException carrying the message's string form when t is null, and otherwise
     * returns t unchanged.
     */
    public static <T> T requireNotNull(T t, Object message) {
        if (t == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return t;
    }

    // Returns the lifecycle's cached coroutine scope, creating and registering it on first use.
    public static final LifecycleCoroutineScope getLifecycleScope(LifecycleOwner activityHost) {
        ComponentActivity componentActivity = (ComponentActivity) activityHost;
        Lifecycle lifecycle = componentActivity.getLifecycle();
        // The scope is cached in the lifecycle's package-private scope reference, which only the
        // library's own Lifecycle.coroutineScope can reach. It loops because another thread may
        // install a scope between get and compareAndSet, and only the winning scope registers its
        // lifecycle observer, once per lifecycle.
        return LifecycleKt.getCoroutineScope(lifecycle);
    }

    public static final <T> List<T> take(List<? extends T> list, int i) {
        // Negative counts throw. For a list of 5, a count of 3 gives a subList view of the first
        // 3, and a count of 7 returns the list itself.
        if (0 <= i) {
            if (list.size() > i) {
                return (List<T>) list.subList(0, i);
            }
            return (List<T>) list;
        }
        throw new IllegalArgumentException(new StringBuilder("Requested element count ").append(i).append(" is less than zero.").toString());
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
        for (int size = list.size() - 1; size >= 0; size--) {
            callback.invoke(list.get(size));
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
        List<Locale> arrayList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            arrayList.add(localeList.get(i));
        }
        return arrayList;
    }

    // Invokes the callback once for each set bit of number, lowest bit first.
    public static final void forEachBit(long number, Function1<? super Long, Unit> callback) {
        // A zero or negative number makes no calls. For 10 (binary 1010) the callback gets 2, then
        // 8.
        for (long j = 1; j > 0 && j <= number; j <<= 1) {
            if ((j & number) == j) {
                callback.invoke(Long.valueOf(j));
            }
        }
    }

    public static final View getChildOrThrow(ViewGroup viewGroup, int i) {
        // getChildAt returns null for an out-of-range index, which becomes an exception with the
        // index and child count.
        View childAt = viewGroup.getChildAt(i);
        if (childAt != null) {
            return childAt;
        }
        throw new IndexOutOfBoundsException(new StringBuilder("Index: ").append(i).append(", Size: ").append(viewGroup.getChildCount()).toString());
    }

    /**
     * Returns i unchanged when it is zero or positive.
     */
    public static int requireNonNegative(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        return i;
    }
}
