package app.core;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A recorded activity session: its type, when it started and how long it lasted.
 */
@Entity
public class Session {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public int type;

    public long timestamp;

    public long duration;

    public String extra;

    public Session() {
    }

    /**
     * A session of the given type from startMs to endMs.
     */
    @Ignore
    public Session(Object dependencies, int type, long startMs, long endMs) {
        this.type = type;
        this.timestamp = startMs;
        this.duration = endMs - startMs;
    }
}
