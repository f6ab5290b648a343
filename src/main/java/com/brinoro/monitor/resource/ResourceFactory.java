/*
 * Builds a resource by reflection from a class name, using its public constructor taking (int,
 * String, String). Any failure is printed, and the method then returns null instead of throwing,
 * so callers must check for null.
 */
package com.brinoro.monitor.resource;

import java.lang.reflect.Constructor;

public class ResourceFactory {

    private ResourceFactory() {
    }

    public static Resource createResource(String className, int id, String name, String description)
    {
        try {
            // The class must be loadable by name and have a public constructor with exactly these
            // three parameter types; getConstructor ignores non-public ones.
            Class clazz = Class.forName(className);
            Class[] partypes = new Class[3];
            partypes[0] = int.class;
            partypes[1] = String.class;
            partypes[2] = String.class;
            Constructor ct = clazz.getConstructor(partypes);
            Object[] arglist = new Object[3];
            // The int is boxed to Integer here and unboxed again by newInstance to match the int
            // parameter.
            arglist[0] = id;
            arglist[1] = name;
            arglist[2] = description;
            return (Resource) ct.newInstance(arglist);
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Can't instantiate resource of type: " + className + " (class not found)");
        } catch (NoSuchMethodException nsm) {
            System.out.println("Can't instantiate resource of type: " + className + " (constructor not found)");
        } catch (Throwable th) {
            th.printStackTrace();
            System.out.println("Can't instantiate resource of type: " + className + " " + th.getMessage());
        }
        return null;
    }
}
