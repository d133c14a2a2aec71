package app.core;

/**
 * A view group that gives the text fields inside it their hint (see
 * GeocoderUtilsKt.applyHintFromParent).
 */
public interface HintProvider {

    CharSequence getHint();
}
