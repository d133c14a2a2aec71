package app.core

/** Reloads the [target] properties of every app now, through [IconReloader]. */
class AppReloadTask(val app: AppDependencies, val target: Target) {
    enum class Target {
        ALL_ICONS,
        APP_ALL_PROPERTIES,
    }

    init {
        IconReloader(app, IconReloader.Scope.valueOf(target.name), true)
    }
}
