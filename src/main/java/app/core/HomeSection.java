/*
 * Names the home screen sections, from NONE through MOST_USED, in declaration order.
 */
package app.core;

public enum HomeSection
{
  NONE,  PADDING_TOP,  CLOCK,  WIDGET,  CLOCK_SECONDARY,  MUSIC_PLAYER,  INFO,  CONTEXTUAL,  MUSIC,  FAVORITES,  MOST_USED_INFO,  MOST_USED;
  
  private HomeSection() {}
}
