/*
 * Empty class that has only a public no-argument constructor.
 */
package com.TELBELIA.NEPTUN;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
