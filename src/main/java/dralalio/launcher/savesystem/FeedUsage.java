package dralalio.launcher.savesystem;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.core.ItemInfoId;

/**
 * Time spent on one item of the feed: which item (by its type and index), when it was shown and
 * for how long.
 */
@Entity
public class FeedUsage {
    @PrimaryKey(autoGenerate = true)
    public long id;

    @Embedded
    public ItemInfoId key;

    public long timestamp;

    public long duration;

    public FeedUsage() {
    }
}
