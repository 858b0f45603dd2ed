/*
 * Subtracts 90 without wrapping, so 30 yields -60 rather than 300.
 */
package com.meldetro.dizinav.content;

class Rotate90 implements HeadingRotation {
  @Override
  public double rotate(double heading) {
    return heading - 90;
  }
}
