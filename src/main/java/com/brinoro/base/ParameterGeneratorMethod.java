package com.brinoro.base;

import java.beans.PropertyDescriptor;
import java.io.Serializable;

/**
 * Contains runtime information about a get/set property method of a
 * ParameterGenerator object (or any class for that matter).
 */
public class ParameterGeneratorMethod implements Serializable, Cloneable {
	private String className; // Implementing class

	private String name; // Name of the property

	private String displayName; // Display name of the property

	private String shortDescription; // A description
										// of the property

	private Class parmType; // The parameter type

	private String readMethod; // Name of the read method

	private String fullReadMethod; // Full representation of read

	private String writeMethod; // Name of the write method

	private String fullWriteMethod; // Full representation of write

	private Object defaultValue; // Default value

	private Object value; // Value of the parameter

	/**
	 * Constructs a parameter generator method based on a property descriptor.
	 */
	public ParameterGeneratorMethod(PropertyDescriptor pd) {
		// defaultValue comes from the descriptor's "defaultValue" attribute and is null when that
		// attribute is not set.
		name = pd.getName();
		displayName = pd.getDisplayName();
		parmType = pd.getPropertyType();
		shortDescription = pd.getShortDescription();
		defaultValue = pd.getValue("defaultValue");
		readMethod = pd.getReadMethod() != null ? pd.getReadMethod().getName() : null;
		writeMethod = pd.getWriteMethod() != null ? pd.getWriteMethod().getName() : null;
		fullReadMethod = pd.getReadMethod() != null ? pd.getReadMethod().toString() : null;
		fullWriteMethod = pd.getWriteMethod() != null ? pd.getWriteMethod().toString() : null;

		// className is taken from the declaring class of the read method, or of the write method
		// if there is no reader. It stays null if neither exists.
		if (readMethod != null) {
			className = pd.getReadMethod().getDeclaringClass().getName();
		} else if (writeMethod != null) {
			className = pd.getWriteMethod().getDeclaringClass().getName();
		}
	}

	/**
	 * Clone constructor.
	 */
	public ParameterGeneratorMethod(ParameterGeneratorMethod pgm) {
		// value and defaultValue are shared by reference, so a StringBuffer value is shared
		// between the two copies.
		className = pgm.className;
		name = pgm.name;
		displayName = pgm.displayName;
		shortDescription = pgm.shortDescription;
		parmType = pgm.parmType;
		readMethod = pgm.readMethod;
		writeMethod = pgm.writeMethod;
		fullReadMethod = pgm.fullReadMethod;
		fullWriteMethod = pgm.fullWriteMethod;
		defaultValue = pgm.defaultValue;
		value = pgm.value;
	}

	/**
	 * Returns the name of the parameter
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the name of the declaring class
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Returns the display name of the parameter
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the return type of the parameter. The parameter may be used for
	 * both input and output
	 */
	public Class getParmType() {
		return parmType;
	}

	/**
	 * Returns the name of the read method
	 */
	public String getReadMethod() {
		return readMethod;
	}

	/**
	 * Returns the name of the set method
	 */
	public String getWriteMethod() {
		return writeMethod;
	}

	/**
	 * Returns the full name of the write method
	 */
	public String getFullWriteMethod() {
		return fullWriteMethod;
	}

	/**
	 * Returns the full name of the read method
	 */
	public String getFullReadMethod() {
		return fullReadMethod;
	}

	/**
	 * Returns a short description of this parameter
	 */
	public String getShortDescription() {
		return shortDescription;
	}

	/**
	 * Returns the default value of the parameter. Not all properties specifies a
	 * default value
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Returns the user defined value for this property. If no value has been
	 * set the default value is returned.
	 */
	public Object getValue() {
		// Because null means "unset", a value can never be made null while a default exists.
		if (value == null)
			return getDefaultValue();
		else
			return value;
	}

	/**
	 * Sets the object value for the current parameter. Only String and
	 * StringBuffer values are accepted; they are converted to match the
	 * parameter type.
	 */
	public void setValue(Object obj) {
		// If we set a String... handle some cases
		if (obj instanceof String || obj instanceof StringBuffer) {
			// Objects that are neither String nor StringBuffer are ignored and leave value
			// unchanged. String and StringBuffer are converted to match parmType. Otherwise the
			// object is stored as it is, whatever parmType is.
			if (parmType.equals(StringBuffer.class) && (obj instanceof String)) {
				value = new StringBuffer((String) obj);
			} else if (parmType.equals(String.class) && (obj instanceof StringBuffer)) {
				value = obj.toString();
			} else {
				value = obj;
			}
		}
	}

	/**
	 * Returns true if this parameter is editable, i.e has a setter method.
	 */
	public boolean isEditable() {
		// A parameter is editable only when a write method name was found.
		if (writeMethod != null)
			return true;
		else
			return false;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses only the property name, not the class.
		if (obj != null && obj instanceof ParameterGeneratorMethod) {
			return name.equals(((ParameterGeneratorMethod) obj).getName());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Dumps one field per line. Null fields print as "null".
	 */
	public String toStringFull() {
		StringBuffer buf = new StringBuffer();
		buf.append(className).append("\n");
		buf.append(name).append("\n");
		buf.append(displayName).append("\n");
		buf.append(shortDescription).append("\n");
		buf.append(readMethod).append("\n");
		buf.append(writeMethod).append("\n");
		buf.append(fullReadMethod).append("\n");
		buf.append(fullWriteMethod).append("\n");

		buf.append(parmType).append("\n");
		buf.append(defaultValue).append("\n");
		buf.append(value).append("\n");

		return buf.toString();
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	@Override
	public Object clone() {
		ParameterGeneratorMethod newObject = null;
		System.out.println("Cloning!");
		try {
			// Shallow copy: value, defaultValue and parmType are shared with the original.
			newObject = (ParameterGeneratorMethod) super.clone();
		} catch (CloneNotSupportedException e) {
			// This should never happen, since we are Cloneable
			throw new InternalError(e.toString());
		}
		return newObject;
	}
}
