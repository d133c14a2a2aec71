package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.graphics.drawable.IconCompat;

/**
 * The sender of a messaging notification's message: its display name, its key (a stable id, when
 * the app gives one) and its avatar icon.
 */
public final class Person {
    public final CharSequence name;
    public final CharSequence key;
    public final IconCompat icon;

    public Person(CharSequence name, CharSequence key, IconCompat icon) {
        this.name = name;
        this.key = key;
        this.icon = icon;
    }

    /** Reads a platform Person (API 28 and later); null for anything else. */
    public static Person from(Parcelable parcelable) {
        if (!(parcelable instanceof android.app.Person)) {
            return null;
        }
        android.app.Person person = (android.app.Person) parcelable;
        IconCompat icon = person.getIcon() == null ? null : IconCompat.createFromIcon(person.getIcon());
        return new Person(person.getName(), person.getKey(), icon);
    }

    /** The sender of one message bundle: its Person, or else the plain sender name. */
    public static Person fromMessageBundle(Bundle bundle) {
        Person person = from(bundle.getParcelable("sender_person"));
        if (person != null) {
            return person;
        }
        CharSequence name = bundle.getCharSequence("sender");
        return name == null ? null : new Person(name, null, null);
    }
}
