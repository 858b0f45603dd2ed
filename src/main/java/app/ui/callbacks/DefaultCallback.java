/*
 * Implements Callback with an empty body, declaring no members of its own.
 */
package app.ui.callbacks;

public class DefaultCallback implements Callback {}
