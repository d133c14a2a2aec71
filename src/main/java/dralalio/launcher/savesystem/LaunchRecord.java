package dralalio.launcher.savesystem;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.core.ItemInfoId;

/**
 * One launch of an item: which item (by its type and index) and when.
 */
@Entity
public class LaunchRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;

    @Embedded
    public ItemInfoId info;

    public long time;

    /** Where the item was launched from, and for how long it was then used. */
    public int source;

    public long duration;

    public LaunchRecord() {
    }

    @Ignore
    public LaunchRecord(ItemInfoId info, long time) {
        this.info = info;
        this.time = time;
    }
}
