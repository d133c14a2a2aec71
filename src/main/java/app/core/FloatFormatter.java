/*
 * Converts a float to a String, with the formatting rule left to each implementation.
 */
package app.core;

public interface FloatFormatter
{
   String format(float value);
}
