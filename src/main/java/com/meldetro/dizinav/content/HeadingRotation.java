/*
 * Strategy that turns one heading double into another heading double.
 */
package com.meldetro.dizinav.content;

interface HeadingRotation {
  double rotate(double heading);
}
