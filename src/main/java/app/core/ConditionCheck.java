/*
 * A single yes-or-no test that callers evaluate through check().
 */
package app.core;

public interface ConditionCheck {
    boolean check();
}
