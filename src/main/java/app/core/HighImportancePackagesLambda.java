/*
 * Zero-argument producer that returns a fixed set of app package names. Its shared INSTANCE is the
 * factory that HighImportancePackages hands to its lazy holder.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.collections.SetsKt;

public final class HighImportancePackagesLambda extends Lambda implements Producer
{
  public static final HighImportancePackagesLambda INSTANCE = new HighImportancePackagesLambda();
  
  public HighImportancePackagesLambda()
  {
    super(0);
  }
  
  @Override
  public Object get()
  {
    // Each call builds a new set holding sixteen package names.
    return SetsKt.setOf(new String[] {"com.google.android.apps.photos", "com.google.android.apps.maps", "com.google.android.gm", "com.google.android.deskclock", "com.whatsapp", "com.facebook.orca", "com.google.android.youtube", "com.spotify.music", "com.instagram.android", "com.snapchat.android", "com.viber.voip", "com.twitter.android", "com.google.android.music", "com.google.android.calendar", "com.netflix.mediaclient", "bbc.iplayer.android"});
  }
}
