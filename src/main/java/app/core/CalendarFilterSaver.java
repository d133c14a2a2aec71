package app.core;

import java.util.Collection;
import java.util.List;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CalendarFilterSaver extends Lambda implements Function1 {
   public final CalendarSettings settings;
   public final List<Long> calendarIds;

   public CalendarFilterSaver(CalendarSettings settings, List<Long> calendarIds) {
      super(1);
      this.settings = settings;
      this.calendarIds = calendarIds;
   }

   // Saves the given ids combined with the known ones as a comma separated filter.
   @Override
   public Object invoke(Object selection) {
      // The argument must be a Collection, or the cast throws ClassCastException.
      Collection selectedIds = (Collection) selection;
      // Only ids found in both lists are kept, so ids that are no longer known drop out of the
      // saved filter.
      List ids = CollectionUtils.intersect(this.calendarIds, selectedIds);
      String joined = CollectionUtils.joinToString(ids, ",", null, null, 0, null, null, 62);
      // apply() writes in the background; this method returns without waiting for the write.
      settings.dependencies.preferences.edit().putString("dralalio.launcher.key.CALENDAR_ID_FILTER", joined).apply();
      // The events on home follow the new choice at once.
      settings.services.calendarEvents.refresh(0L, true);
      return Unit.INSTANCE;
   }
}
