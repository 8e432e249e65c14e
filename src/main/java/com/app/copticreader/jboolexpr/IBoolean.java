package com.app.copticreader.jboolexpr;

/**
 * A node of a boolean expression: a constant, a negation, or two nodes joined by an operator.
 */
interface IBoolean {

	/**
	 * Evaluates the node; an operator node evaluates its operands for this.
	 */
	boolean booleanValue();

}
