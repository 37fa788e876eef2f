/*
 * Plain bean whose getter and setter read and write one name with no check on null or empty
 * values.
 */
package com.norsalio.sankong.model;

/**
 * Base for beans that carry a name; subclasses set the field directly.
 */
public class BaseName {

    protected String name;//名称

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
