/*
 * Maps each Messages.Feature.ValueCase ordinal to a small switch index: ACTIVE 1, SVALUE 2 and
 * VALUE_NOT_SET 3. Any other slot stays 0. Each assignment sits in its own try block, so a
 * constant missing from the enum at run time leaves only its own slot at 0.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.messages.Messages;

public class MessagesSwitchMap {
  // switch indices for Messages.Feature.ValueCase, by ordinal
  public static final int[] $SwitchMap$es$zaltaren$sdk$v1$messages$Messages$Feature$ValueCase = new int[Messages.Feature.ValueCase.values().length];

  static {
    // NoSuchFieldError is swallowed so one absent constant does not stop the class from
    // initialising.
    try {
      $SwitchMap$es$zaltaren$sdk$v1$messages$Messages$Feature$ValueCase[Messages.Feature.ValueCase.ACTIVE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$es$zaltaren$sdk$v1$messages$Messages$Feature$ValueCase[Messages.Feature.ValueCase.SVALUE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$es$zaltaren$sdk$v1$messages$Messages$Feature$ValueCase[Messages.Feature.ValueCase.VALUE_NOT_SET.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }

  public MessagesSwitchMap() {
  }
}
