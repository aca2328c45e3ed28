/*
 * Describes a named method with its parameters kept in a TreeSet, ordered by the parameters' own
 * natural ordering. Methods sort by name with null names first.
 */
package com.googlecode.jsonplugin.smd;

import java.util.Set;
import java.util.TreeSet;

public class SMDMethod implements Comparable
{
    /**
     * TreeSet drops a parameter that compares equal to one already held.
     */
    private Set<SMDMethodParameter> parameters = new TreeSet<SMDMethodParameter>();
    private String name;

    public SMDMethod(String name){
        this.name = name;
    }

    public void addSMDMethodParameter(SMDMethodParameter parameter)
    {
        parameters.add(parameter);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Set<SMDMethodParameter> getParameters()
    {
        return parameters;
    }

    /**
     * Sorting is based on name.
     */
    public int compareTo(Object o)
    {
        // A null argument also lands here, because null instanceof gives false, so it returns 1.
        if (!(o instanceof SMDMethod))
        {
            return 1;
        }
        else if (o == null)
        {
            return 1;
        }
        else if (this.name == null && ((SMDMethod) o).name == null)
        {
            return 0;
        }
        else if (this.name == null)
        {
            return -1;
        }
        else if (((SMDMethod) o).name == null)
        {
            return 1;
        }
        else
        {
            return this.name.compareTo(((SMDMethod) o).name);
        }
    }

    /**
     * Compares the name and the number of parameters.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SMDMethod))
        {
            return false;
        }
        else
        {
            SMDMethod toCompare = (SMDMethod) obj;
            // Two null names count as equal whatever the parameters; otherwise the names must
            // match and the parameter counts must be equal, though the parameters themselves are
            // not compared.
            return
                    this.name == null && toCompare.name == null ? true : this.name != null
                            && this.name.equals(toCompare.name)
                            && parameters.size() == toCompare.parameters.size();
        }
    }
}
