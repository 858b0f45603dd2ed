/*
 * Subtracts 270 without wrapping: 100 becomes -170, not 190.
 */
package com.meldetro.dizinav.content;

class Rotate270 implements HeadingRotation {
  public double rotate(double heading) {
    return heading - 270;
  }
}
