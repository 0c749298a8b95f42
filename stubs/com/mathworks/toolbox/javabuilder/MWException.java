/*
 * Stand-in for the MATLAB Runtime's exception class, which no registry
 * serves: a checked exception thrown by the GHMatlab.Class1 stand-in.
 */
package com.mathworks.toolbox.javabuilder;

public class MWException extends Exception {

	public MWException(String message) {
		super(message);
	}

}
