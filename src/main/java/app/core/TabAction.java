package app.core;

/**
 * What the home screen is told to do through the network monitor's run flow; HomeActivityTask
 * carries each one out on the home activity.
 */
public enum TabAction {

  DESKTOP_ON_DESTROY,

  DESKTOP_ON_PAUSE,

  DESKTOP_ON_RESUME,

  DESKTOP_FORCE_REFRESH,

  DESKTOP_DISABLE_INTERCEPT,

  DESKTOP_ENABLE_INTERCEPT,

  DESKTOP_LOADING,

  DESKTOP_ON_READY,

  DESKTOP_WALLPAPER_CHANGE,

}
