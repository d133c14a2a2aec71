package app.core

import android.content.res.ColorStateList

// The names LauncherNotification binds a NotificationSnapshot's cached display state by.

/** The night-mode flag the cached colours were computed for; null until the first bind. */
var NotificationSnapshot.isNightMode: Boolean?
    get() = isMessagingStyle
    set(value) {
        isMessagingStyle = value
    }

/** The text and icon colour of the action chips. */
var NotificationSnapshot.textColor: Int
    get() = maxActions
    set(value) {
        maxActions = value
    }

/** The chip background for the current theme. */
var NotificationSnapshot.chipBackgroundColor: ColorStateList?
    get() = tintList
    set(value) {
        tintList = value
    }

/** The day-mode chip background: the accent colour under 92% white. */
val NotificationSnapshot.defaultChipBackgroundColor: ColorStateList?
    get() = accentColor

val NotificationSnapshot.conversationTitle: CharSequence?
    get() = title

val NotificationSnapshot.conversationText: CharSequence
    get() = contentText ?: ""
