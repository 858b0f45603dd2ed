/*
 * Subtracts 180 without wrapping, so 90 becomes -90, not 270.
 */
package com.meldetro.dizinav.content;

class Rotate180 implements HeadingRotation {
  public double rotate(double heading) {
    return heading - 180;
  }
}
