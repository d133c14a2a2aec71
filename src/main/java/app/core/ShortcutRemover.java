/*
 * Sets a flag bit on stored shortcut records and reports each change to a WidgetRepository.Action
 * sink. The constructor fixes the mode and its input (a list of PackageKey values or a UserHandle)
 * before calling start(); handleAction later reads both fields to choose a branch. Filter mode
 * sets bit 256 and sends updates. Remove mode sets bit 512, sends removals, and gathers widget and
 * folder ids for one batch removal. Flag mode sets or clears bit 1024 on a user's recent records.
 */
package app.core;

import android.os.UserHandle;

import dralalio.launcher.savesystem.Database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ShortcutRemover extends OrderActionHandler {
    /**
     * Only FILTER and REMOVE have their own case; every other value runs the user-flag branch.
     */
    public final int mode;
    /**
     * A List of PackageKey for FILTER and REMOVE, a UserHandle otherwise; handleAction casts it to
     * match mode, so the two must agree.
     */
    public final Object items;

    /**
     * mode must be FILTER or REMOVE here, because any other value sends handleAction to the branch
     * that casts items to UserHandle.
     */
    public ShortcutRemover(ScrollbarHost host, List packages, int mode) {
        super(host);

        this.mode = mode;
        if (mode != Mode.REMOVE) {
            this.items = packages;
        } else {
            this.items = packages;
        }
        // Both fields are set before start() is called, so whatever it triggers sees the final
        // mode and input.
        start();
    }

    public ShortcutRemover(ScrollbarHost host, UserHandle user) {
        super(host);

        this.items = user;
        this.mode = Mode.FLAG;
        start();
    }

    private static class Mode {
        static final int FILTER = 0;
        static final int REMOVE = 1;
        static final int FLAG = 2;
    }

    @Override
    public void handleAction(WidgetRepository.Action sink) {
        switch (mode) {
            case Mode.FILTER: {
                Database database = handlerHost.database;
                List packages = (List) items;

                // Each package has its own try, so a failure is logged and the loop goes on to the
                // next package.
                for (final Iterator iterator = packages.iterator(); iterator.hasNext();) {
                    final PackageKey packageKey = (PackageKey) iterator.next();
                    final String packageName = packageKey.packageName;
                    final long userId = packageKey.userId;

                    try {
                        StoreDatabase storeDb = database.storeDatabase();
                        List<ShortcutRecord> query = storeDb.listEntries(packageName, userId);

                        // An empty result becomes null and is skipped, so a package with no
                        // shortcut records gets no app-record flag either.
                        if (query.isEmpty()) {
                            query = null;
                        }
                        final List entries = query;
                        if (entries == null) {
                            continue;
                        }

                        // There is one filter per package, and its time is written to every record
                        // and passed to addFlags, so all of them share one timestamp.
                        final ItemFilter filter = new ItemFilter(handlerHost, 0L, null, 6);
                        final Iterator entryIterator = entries.iterator();

                        while (true) {
                            if (!entryIterator.hasNext()) {
                                storeDb.updateEntries(entries);
                                // The package's app records get the same bit and time.
                                database.appDao().addFlags(packageName, userId, 256, filter.time);
                                break;
                            }
                            final ShortcutRecord shortcutRecord = (ShortcutRecord) entryIterator.next();
                            // OR keeps the other bits: flags 5 becomes 5 | 256 = 261, and a record
                            // that already has the bit is unchanged.
                            shortcutRecord.flags = (shortcutRecord.flags | 256);
                            shortcutRecord.updatedAt = (shortcutRecord.changedAt = filter.time);
                            // The sink hears of each record before updateEntries stores the batch;
                            // if that write throws, addFlags is skipped and the exception is
                            // logged.
                            sink.update(new InfoItem(handlerHost, shortcutRecord));
                        }
                    } catch (final Exception ex) {
                        ErrorLogger.log(ex, null);
                    }
                }

                break;
            }

            case Mode.REMOVE: {
                Database database = handlerHost.database;
                List packages = (List) items;
                // Widget and folder ids from all packages are collected here so that the sink gets
                // them in a single removeAll call.
                final ArrayList toRemove = new ArrayList();

                for (final Iterator iterator = packages.iterator(); iterator.hasNext();) {
                    final PackageKey packageKey = (PackageKey) iterator.next();
                    final String packageName = packageKey.packageName;
                    final long userId = packageKey.userId;

                    // The shortcut, widget and folder steps each have their own try, so a failure
                    // in one still lets the other two run for this package.
                    try {
                        final StoreDatabase storeDb = database.storeDatabase();
                        List<ShortcutRecord> query = storeDb.listEntries(packageName, userId);

                        if (query.isEmpty()) {
                            query = null;
                        }
                        final List entries = query;
                        if (entries != null) {
                            final ItemFilter filter = new ItemFilter(handlerHost, 0L, null, 6);
                            final Iterator entryIterator = entries.iterator();

                            while (true) {
                                if (!entryIterator.hasNext()) {
                                    storeDb.updateEntries(entries);
                                    database.appDao().addFlags(packageName, userId, 512, filter.time);
                                    break;
                                }
                                final ShortcutRecord shortcutRecord = (ShortcutRecord) entryIterator.next();
                                shortcutRecord.flags = (shortcutRecord.flags | 512);
                                shortcutRecord.updatedAt = (shortcutRecord.changedAt = filter.time);
                                // Shortcuts leave the sink one at a time with tag 0 rather than
                                // through the batch list.
                                sink.remove(new ItemInfoId(shortcutRecord.id, 0), true);
                            }
                        }
                    } catch (final Exception ex) {
                        ErrorLogger.log(ex, null);
                    }

                    try {
                        final WidgetDao widgetDao = database.widgetDao();
                        int[] widgetIds = widgetDao.findIds(packageName, userId);
                        if (widgetIds.length == 0) {
                            widgetIds = null;
                        }
                        if (widgetIds != null) {
                            for (final int widgetId : widgetIds) {
                                toRemove.add(new ItemInfoId(widgetId, 2));
                            }
                            // Widget rows are deleted from the store as soon as their ids are
                            // queued, but folder ids are only queued.
                            widgetDao.deleteIds(widgetIds);
                        }
                    } catch (final Exception ex) {
                        ErrorLogger.log(ex, null);
                    }

                    try {
                        int[] folderIds = database.folderDao().findFolderIds(packageName, userId);
                        if (folderIds.length == 0) {
                            folderIds = null;
                        }
                        if (folderIds == null) {
                            continue;
                        }
                        for (final int folderId : folderIds) {
                            toRemove.add(new ItemInfoId(folderId, 1));
                        }
                    } catch (final Exception ex) {
                        ErrorLogger.log(ex, null);
                    }
                }

                WidgetRepository.Action.removeAll(sink, toRemove, false, 2);

                break;
            }

            default: {
                final ItemFilter filter = new ItemFilter(handlerHost, 0L, null, 6);

                UserHandle user = (UserHandle) items;
                // This is read once, so every record in the pass is set or cleared the same way.
                final boolean unlocked = handlerHost.userProfiles.unlockNewPreferences().isUnlocked(user);
                StoreDatabase storeDb = handlerHost.database.storeDatabase();

                // Only records newer than the user's stored timestamp are visited, and exceptions
                // from this query or the unlock check are not caught here.
                for (final ShortcutRecord shortcutRecord : storeDb.listEntriesSince(handlerHost.userProfiles.getTimestamp(user))) {
                    if (unlocked) {
                        shortcutRecord.flags = (shortcutRecord.flags | 1024);
                    } else {
                        // -1025 is ~1024, so only that bit is cleared: flags 1030 becomes 1030 &
                        // -1025 = 6.
                        shortcutRecord.flags &= (-1025);
                    }

                    shortcutRecord.updatedAt = filter.time;

                    try {
                        storeDb.writeEntry(shortcutRecord);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex, null);
                    }

                    // The sink is updated whether or not writeEntry succeeded.
                    sink.update(new InfoItem(this.handlerHost, shortcutRecord));
                }
                break;
            }
        }
    }
}
