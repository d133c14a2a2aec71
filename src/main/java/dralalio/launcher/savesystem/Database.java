package dralalio.launcher.savesystem;

import android.os.UserHandle;
import android.os.UserManager;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.work.impl.model.Preference;

import app.core.AppRecord;
import app.core.CustomIconDao;
import app.core.PreferenceDao;
import app.core.PreferenceDaoImpl;
import app.core.Session;
import app.core.ShortcutRecord;
import app.core.WidgetDao;
import app.core.WidgetEntity;

/**
 * The app's database: the stored apps, shortcuts, widgets, folders, custom icons, activity
 * sessions and preferences. Users are stored as their profile serial numbers (getId).
 */
@androidx.room.Database(
        entities = {AppRecord.class, ShortcutRecord.class, WidgetEntity.class, Folder.class,
                Session.class, CustomIconTable.class, Preference.class, SurveyResult.class, LaunchRecord.class, UsageScore.class,
                FeedUsage.class, NotificationRecord.class},
        version = 1,
        exportSchema = false)
public abstract class Database extends RoomDatabase {
    private UserManager userManager;
    private volatile CustomIconDao customIconDao;
    private volatile PreferenceDao preferenceDao;

    @Override
    public void init(DatabaseConfiguration configuration) {
        super.init(configuration);
        userManager = (UserManager) configuration.context.getSystemService(android.content.Context.USER_SERVICE);
    }

    /**
     * The serial number the tables store for the given user.
     */
    public long getId(UserHandle user) {
        return userManager.getSerialNumberForUser(user);
    }

    public abstract AppDao appDao();

    public abstract ShortcutStore storeDatabase();

    public abstract WidgetDao widgetDao();

    public WidgetDao getWidgetDao() {
        return widgetDao();
    }

    public abstract FolderDao folderDao();

    /**
     * The activity sessions.
     */
    public abstract SessionDao sessionDao();

    public SessionDao activity() {
        return sessionDao();
    }

    /**
     * The survey answers.
     */
    public abstract SurveyDao surveys();

    /**
     * The item launches.
     */
    public abstract LaunchDao launchDao();

    public abstract UsageScoreDao usageScoreDao();

    /** The feed's usage and the notifications seen, both reported with the usage report. */
    public abstract FeedUsageDao usage();

    public abstract NotificationRecordDao notifications();

    /**
     * The usage scores of the apps and of the other items.
     */
    public UsageScoreStore usageScores() {
        return new UsageScoreStore(usageScoreDao());
    }

    public CustomIconDao customIconDao() {
        if (customIconDao == null) {
            synchronized (this) {
                if (customIconDao == null) {
                    customIconDao = new CustomIconDao(this);
                }
            }
        }
        return customIconDao;
    }

    public PreferenceDao preferenceDao() {
        if (preferenceDao == null) {
            synchronized (this) {
                if (preferenceDao == null) {
                    preferenceDao = new PreferenceDaoImpl(this);
                }
            }
        }
        return preferenceDao;
    }
}
