/*
 * Runs the custom-icon and preference DAOs against an in-memory Room database that is built before
 * each test and closed after it. The icon test inserts rows that differ in item type and flags,
 * and then checks which ones loadIcons returns. It also checks how updateFlags and delete change
 * that set. The preference test checks a missing key, and that a second insert under the same key
 * replaces the first.
 */
package dralalio.launcher.savesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.model.Preference;
import app.core.CustomIcon;
import app.core.CustomIconDao;
import app.core.ItemInfoId;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The given SQL of the custom-icon and preference DAOs, run on the real Room database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseTest {
    private Database db;

    @Before
    public void open() {
        // In memory, so no file outlives the test; main-thread queries are allowed because the
        // DAOs are called directly on the test thread.
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), Database.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds an icon for the item with the given id and type; both pack names are the same, and
     * the flags decide whether loadIcons returns it.
     */
    private static CustomIcon icon(int id, int type, int flags) {
        CustomIcon icon = new CustomIcon();
        icon.item = new ItemInfoId(id, type);
        icon.flags = flags;
        icon.iconPackPackageName = "com.example.pack";
        icon.iconResourceName = "mail";
        icon.launcherIconPackPackageName = "com.example.pack";
        return icon;
    }

    @Test
    public void customIconsOfAppsLoadUntilMarkedAndDeleteByOwner() {
        CustomIconDao dao = db.customIconDao();
        dao.insert(icon(7, 0, 1));
        dao.insert(icon(8, 1, 1));   // not an app: never loaded
        dao.insert(icon(9, 0, 0));   // not chosen from the pack: never loaded
        // Of the three rows only id 7, with type 0 and flags 1, is expected back.
        List<CustomIcon.IconRef> icons = dao.loadIcons();
        assertEquals(1, icons.size());
        assertEquals(7, icons.get(0).itemId);
        assertEquals("mail", icons.get(0).iconResourceName);

        // A pack name that does not match the icon's leaves it loaded.
        dao.updateFlags(7, "com.example.other");
        assertEquals(1, dao.loadIcons().size());
        // With the icon's own pack name the update takes it out of what loadIcons returns.
        dao.updateFlags(7, "com.example.pack");
        assertEquals(0, dao.loadIcons().size());

        dao.insert(icon(7, 0, 1));
        // Deletion needs id, type and pack name to match the reinserted row.
        dao.delete(7, 0, "com.example.pack");
        assertEquals(0, dao.loadIcons().size());
    }

    @Test
    public void preferencesStoreAndReplaceLongValues() {
        // A key never written gives null rather than a default number.
        assertNull(db.preferenceDao().getLongValue("next"));
        db.preferenceDao().insert(new Preference("next", 5L));
        // Inserting the same key again replaces the stored value instead of failing.
        db.preferenceDao().insert(new Preference("next", 6L));
        assertEquals(Long.valueOf(6L), db.preferenceDao().getLongValue("next"));
    }
}
