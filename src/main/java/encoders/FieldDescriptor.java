/*
 * Identifies an encoded field by a name plus a property map. Equality and hashing use both parts,
 * so two descriptors with the same name but different properties are distinct.
 */
package encoders;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor
{

    /**
     * Uses the immutable empty map, so the result equals any descriptor with this name and no
     * properties.
     */
    public static FieldDescriptor of(String name)
    {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public final boolean equals(Object obj)
    {
        boolean bool = true;
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof FieldDescriptor))
        {
            return false;
        } else
        {
            obj = (FieldDescriptor)obj;
            bool = name.equals(((FieldDescriptor) (obj)).name) && properties.equals(((FieldDescriptor) (obj)).properties);
            return bool;
        }
    }

    public final int hashCode()
    {
        // Example: for a name with hash h and an empty map (hash 0), the result is 31*h. The name
        // must be non-null.
        return properties.hashCode() + name.hashCode() * 31;
    }

    public final String toString()
    {
        // Prints only the property values, not their keys.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }

    public final String name;
    public final Map properties;

    /**
     * Keeps the map reference as given, so later changes to that map also change equals and
     * hashCode.
     */
    public FieldDescriptor(String name, Map properties)
    {
        this.name = name;
        this.properties = properties;
    }
}
