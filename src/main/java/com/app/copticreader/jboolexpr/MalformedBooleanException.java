package com.app.copticreader.jboolexpr;

/**
 * Thrown when an expression holds anything but true, false, !, &&, || and balanced parentheses.
 */
public class MalformedBooleanException extends Exception {

	/**
	 * The messages BooleanExpression gives it quote the whole expression.
	 */
	public MalformedBooleanException(String message) {
		super(message);
	}

}
