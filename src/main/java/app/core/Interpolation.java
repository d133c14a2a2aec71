package app.core;

/**
 * Linear interpolation: interpolate(end, start, fraction, base) is base + fraction * (end - start),
 * called with base == start for the point a fraction of the way from start to end.
 */
public final class Interpolation {

    private Interpolation() {
    }

    public static float interpolate(float end, float start, float fraction, float base) {
        return (end - start) * fraction + base;
    }
}
