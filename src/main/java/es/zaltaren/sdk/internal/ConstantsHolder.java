/*
 * Holds one shared int constant, NONE, whose value is zero.
 */
package es.zaltaren.sdk.internal;

public class ConstantsHolder {
  public static final int NONE = 0;
}
