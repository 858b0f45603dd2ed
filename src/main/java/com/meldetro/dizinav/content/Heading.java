/*
 * Immutable holder of one heading as a double; toString prints it.
 */
package com.meldetro.dizinav.content;

public class Heading {

  public final double heading;

    public Heading(double heading) {
        this.heading = heading;
    }

  @Override
  public String toString() {
    return "Heading{" +
            "heading=" + heading  +
            '}';
  }
}
