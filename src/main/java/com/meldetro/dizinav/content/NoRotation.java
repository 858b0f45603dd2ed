/*
 * Identity HeadingRotation: the heading comes back unchanged, so 45 stays 45.
 */
package com.meldetro.dizinav.content;

class NoRotation implements HeadingRotation {
  @Override
  public double rotate(double heading) {
    return heading;
  }
}
