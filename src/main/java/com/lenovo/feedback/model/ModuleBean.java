package com.lenovo.feedback.model;

import java.io.Serializable;

/**
 * One module of the module list: type is the device series it belongs to, moduleType the value
 * the feedback is filed under, version the list's version.
 */
public class ModuleBean implements Serializable {
    private static final long serialVersionUID = -3028470128264391457L;
    public String type;
    public String name;
    public String moduleType;
    public String version;
}
