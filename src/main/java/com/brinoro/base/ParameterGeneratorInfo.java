package com.brinoro.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import se.pureit.util.PureUtil;

/**
 * This class represents information (e.g name, description, source package
 * (class path) and methods) about a parameter generator (PAGE/CSGEN generated).
 */
public class ParameterGeneratorInfo implements Serializable, Cloneable {
	private String name; // Display name

	private String description; // Description

	private String classPackage; // Package of the class

	private String className; // Class name

	private String classPath; // Full class name (classPackage + className)

	/**
	 * A generator starts unverified.
	 */
	private boolean verified = false; // Was the generator verified or was it
										// classPath invalid

	private String errorMsg; // Error message if generator didn't verify

	private Vector methods; // Methods of the generator

	private String generalInfo; // General generator information

	/**
	 * Master constructor.
	 */
	public ParameterGeneratorInfo(String name, String description, String classPath) {
		// equals and hashCode dereference classPath, so it must not be null.
		this.name = name;
		this.description = description;
		this.classPath = classPath;
		// errorMsg starts empty rather than null. generalInfo starts null.
		errorMsg = new String();
		methods = new Vector();
	}

	/**
	 * Constructs a parameter generator with the given name and an empty
	 * description and class path.
	 */
	public ParameterGeneratorInfo(String name) {
		this(name, "", "");
	}

	/**
	 * Returns the description of the parameter generator.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description of the parameter generator.
	 */
	public void setDescription(String desc) {
		description = desc;
	}

	/**
	 * Returns the name of the parameter generator.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the parameter generator.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the classPath of the parameter generator.
	 */
	public String getClassPath() {
		return classPath;
	}

	/**
	 * Returns the classPackage of the parameter generator.
	 */
	public String getClassPackage() {
		// Derived from classPath on each call.
		return PureUtil.getClassPackage(getClassPath());
	}

	/**
	 * Returns the class name of the parameter generator.
	 */
	public String getClassName() {
		return PureUtil.getClassName(getClassPath());
	}

	/**
	 * Sets the classPath of the parameter generator.
	 */
	public void setClassPath(String cls) {
		classPath = cls;
	}

	/**
	 * Returns true if the parameter generator has been verified to exists.
	 * Returns false if the parameter generator has not yet been verified.
	 */
	public boolean isVerified() {
		return verified;
	}

	/**
	 * Sets the verified status of the parameter generator.
	 */
	public void setVerified(boolean bool) {
		verified = bool;
	}

	/**
	 * Set an error message for the parameter generator.
	 */
	public void setErrorMsg(String msg) {
		errorMsg = msg;
	}

	/**
	 * Get the error message of the parameter generator.
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Returns a vector of the parameter generator methods.
	 */
	public Vector getGeneratorMethods() {
		// Returns the vector itself, so changes made through it affect this object.
		return methods;
	}

	/**
	 * Sets the generator methods of the parameter generator.
	 */
	public void setGeneratorMethods(Vector methods) {
		this.methods = methods;
	}

	/**
	 * Returns general information about the parameter generator.
	 */
	public String getGeneralInfo() {
		return generalInfo;
	}

	/**
	 * Set general information about the parameter generator.
	 */
	public void setGeneralInfo(String info) {
		generalInfo = info;
	}

	/**
	 * Resets the name, description, verified, error msg back to their initial
	 * value. Does not reset the class path.
	 */
	public void clear() {
		// classPath, methods and generalInfo are kept, so equals and hashCode do not change.
		setName("");
		setDescription("");
		setVerified(false);
		setErrorMsg("");
	}

	/**
	 * Returns true if the two parameter generator objects are the same. Uses the
	 * class path of the generator for comparison.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ParameterGeneratorInfo) {
			// Equality uses only classPath. Two generators with different names but the same
			// classPath are equal, which matches hashCode.
			return classPath.equals(((ParameterGeneratorInfo) obj).getClassPath());
		} else {
			return false;
		}
	}

	/**
	 * Returns the hash code of the object (hash code of the class path).
	 */
	@Override
	public int hashCode() {
		return classPath.hashCode();
	}

	/**
	 * Returns the parameter generator as a string (only the class name).
	 */
	@Override
	public String toString() {
		return getClassName();
	}

	/**
	 * Copy of the generator object; the methods vector is copied deeply.
	 */
	@Override
	public Object clone() {
		ParameterGeneratorInfo newObject = null;
		try {
			// super.clone shares every field. The methods vector is then rebuilt with a copy of
			// each method, so editing a clone's method values leaves the original untouched. Every
			// element must be a ParameterGeneratorMethod, or a ClassCastException is thrown.
			newObject = (ParameterGeneratorInfo) super.clone();
			// If methods was set to null, the clone keeps null.
			if (methods != null) {
				// Deep cloning of the methods vector
				Vector newParms = new Vector(getGeneratorMethods().size());
				Enumeration e = getGeneratorMethods().elements();
				while (e.hasMoreElements()) {
					newParms.addElement(new ParameterGeneratorMethod(
							(ParameterGeneratorMethod) e.nextElement()));
				}
				newObject.methods = newParms;
			}
		} catch (CloneNotSupportedException e) {
			// This should never happen, since we are Cloneable
			throw new InternalError(e.toString());
		}
		return newObject;
	}
}
