package dralalio.launcher.savesystem;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One notification that was shown: its package, when it was posted and removed, how the app
 * marked it (category, priority, ongoing, clearable, channel) and whether the user interacted
 * with it.
 */
@Entity
public class NotificationRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String packageName;

    public long postTime;

    public long removeTime;

    public String category;

    public int priority;

    public boolean ongoing;

    public boolean clearable;

    public boolean interacted;

    public String channel;

    public NotificationRecord() {
    }
}
