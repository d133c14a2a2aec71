/*
 * Holds catalog entries with fixed sampling parameters; the Random seeded with 0 gives the same
 * sequence every run.
 */
package app.core;

import java.util.List;
import java.util.Random;

public class SeededPool {
    public List<ItemCatalog.Entry> items;
    public final float ratio = 1f / 16f;
    public final int step = 1;
    public final RandomSampler sampler = new RandomSampler(new Random(0), 30, 0f);
}
