package app.core;

/** Helpers for the letters shown on generated avatars. */
public final class LetterUtils {
    private LetterUtils() {
    }

    /** The first character of text that is not white space; null when there is none. */
    public static Character firstLetter(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                return c;
            }
        }
        return null;
    }
}
