/*
 * Enumerates six fixed origin constants, NONE among them, that dialogs can carry.
 */
package app.core;

public enum DialogOrigin {

  HOME,

  SETTINGS,

  PRO,

  ADD_ITEM,

  NOTIFICATION_BATCH,

  NONE,

}
