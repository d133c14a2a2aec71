package app.core;

import android.app.Notification;
import android.os.Bundle;

import kotlin.jvm.functions.Function0;

/**
 * Reads the device user of a messaging notification: EXTRA_MESSAGING_PERSON, or else a Person
 * named after the self display name; null when neither is there.
 */
public final class MessagingUserProducer implements Function0<Person> {
    public final Bundle extras;

    public MessagingUserProducer(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Person invoke() {
        Person user = Person.from(extras.getParcelable(Notification.EXTRA_MESSAGING_PERSON));
        if (user != null) {
            return user;
        }
        CharSequence name = extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME);
        return name == null ? null : new Person(name, null, null);
    }
}
