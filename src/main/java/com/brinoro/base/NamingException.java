package com.brinoro.base;

//
// The NamingException class reports exceptions that occurs when
// there is a problem with the Naming Service.
//
public class NamingException extends Exception {
	// Construct a new naming exception
	public NamingException(String s) {
		// Only a message is kept. The throws shown pass localized text and no cause.
		super(s);
	}
}
