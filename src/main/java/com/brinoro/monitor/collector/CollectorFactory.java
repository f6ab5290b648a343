/*
 * Builds a collector by reflection from the class name in the model, calling its public
 * constructor that takes one String with the model's name. Every failure becomes a
 * CollectException. A missing class or a missing constructor each gets its own message. Anything
 * else is printed and reported with its message, for example a class that is not a Collector or a
 * constructor that throws.
 */
package com.brinoro.monitor.collector;

import com.brinoro.monitor.model.CollectorModel;

import java.lang.reflect.Constructor;

public class CollectorFactory {

    private CollectorFactory() {
    }

    public static Collector createCollector(CollectorModel model) throws CollectException {
        String className = model.getCollectorClassName();
        try {
            Class clazz = Class.forName(className);
            Class[] partypes = new Class[1];
            partypes[0] = java.lang.String.class;
            Constructor ct = clazz.getConstructor(partypes);
            Object[] arglist = new Object[1];
            arglist[0] = model.getName();
            return (Collector) ct.newInstance(arglist);
        } catch (ClassNotFoundException cnfe) {
            throw new CollectException("Can't instantiate collector of type: "
                    + className + " (class not found)");
        } catch (NoSuchMethodException nsm) {
            throw new CollectException("Can't instantiate collector of type: "
                    + className + " (constructor not found)");
        } catch (Throwable th) {
            th.printStackTrace();
            throw new CollectException("Can't instantiate collector of type: "
                                        + className + " " + th.getMessage());
        }
    }

}
