package com.brinoro.task.model.inspect.bean;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Set;

/**
 * Access to the bean properties of tasks.
 */
public class TaskBeanInfoUtil {

    /** The modules of the licence, set by the console; null means all modules. */
    public static Set<String> allowedModules;

    /**
     * Sets a bean property from its text value, converted to the property's type.
     *
     * @throws IllegalArgumentException if the bean has no such writable property
     */
    public static void setProperty(Object bean, String name, String value) throws Exception {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
            if (pd.getName().equals(name) && pd.getWriteMethod() != null) {
                PropertyEditor editor = PropertyEditorManager.findEditor(pd.getPropertyType());
                if (editor == null) {
                    throw new IllegalArgumentException("No property editor for type "
                            + pd.getPropertyType().getName() + " of property " + name + " in "
                            + bean.getClass().getName());
                }
                editor.setAsText(value);
                pd.getWriteMethod().invoke(bean, editor.getValue());
                return;
            }
        }
        throw new IllegalArgumentException("No property " + name + " in " + bean.getClass().getName());
    }
}
