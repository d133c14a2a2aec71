/*
 * Gson adapter that converts java.sql.Time to and from 12-hour strings such as 03:04:05 PM.
 * FACTORY hands it out only for the exact Time class and returns null otherwise, so Gson tries
 * other factories. Each factory call creates a new adapter with its own format.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlTimeTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeRef) {
            return typeRef.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };
    /**
     * SimpleDateFormat is not thread-safe, so read and write both lock on this. The AM/PM text
     * follows the default locale.
     */
    public final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public Object read(JsonReader in) throws IOException {
        synchronized (this) {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                // The Time keeps the parsed milliseconds, so its date part falls on the epoch day,
                // and text that cannot be parsed becomes a JsonSyntaxException.
                return new Time(format.parse(in.nextString()).getTime());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        Time time = (Time) value;
        synchronized (this) {
            out.value(time == null ? null : format.format(time));
        }
    }
}
