package dralalio.launcher.savesystem;

import androidx.room.Entity;

/**
 * The usage score of one item (by its type and index): the weighted launches of the last 30
 * days, how many launches were counted and when it was last launched.
 */
@Entity(primaryKeys = {"itemType", "itemIndex"})
public class UsageScore {
    public int itemType;
    public int itemIndex;
    public float value;
    public int count;
    public long lastTime;
}
