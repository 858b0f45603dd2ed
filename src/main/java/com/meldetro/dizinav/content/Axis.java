/*
 * Three orientation values, each with a lowercase label that toString prints as Axis{name='...'}.
 */
package com.meldetro.dizinav.content;

public enum Axis {
  NORTH_SOUTH("north-south"),
  WEST_EAST("west-east"),
  NONE("none");

  final String name;

  Axis(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return "Axis{" +
            "name='" + name + '\'' +
            '}';
  }
}
