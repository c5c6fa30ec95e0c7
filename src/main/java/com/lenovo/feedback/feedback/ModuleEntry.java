/*
 * Serializable value holder that pairs a module type and display name with an int icon, set by the
 * constructor or directly.
 */
package com.lenovo.feedback.feedback;

import java.io.Serializable;

public class ModuleEntry implements Serializable {
  private static final long serialVersionUID = 8255486598078711473L;
  public String type;
  public String name;
  public int icon;

  public ModuleEntry() {

  }

  public ModuleEntry(String type, String name, int icon) {
    this.type = type;
    this.name = name;
    this.icon = icon;
  }
}
