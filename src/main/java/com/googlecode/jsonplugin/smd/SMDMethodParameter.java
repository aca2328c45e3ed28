/*
 * Holds only a parameter name, and compareTo orders by it, so two parameters with the same name
 * compare as equal.
 */
package com.googlecode.jsonplugin.smd;

/**
 * A parameter of an SMDMethod. Sorts by name, for the method's TreeSet.
 */
public class SMDMethodParameter implements Comparable<SMDMethodParameter>
{
    private String name;

    public SMDMethodParameter(String name)
    {
        this.name = name;
    }

    public int compareTo(SMDMethodParameter o)
    {
        return name.compareTo(o.name);
    }
}
