/*
 * Wraps one fixed boolean as an IBoolean, returning it from booleanValue and printing it as "true"
 * or "false".
 */
package com.app.copticreader.jboolexpr;

final class Boolean implements IBoolean {

	private boolean booleanValue;

	Boolean(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	@Override
	public String toString() {

		return booleanValue + "";

	}

	@Override
	public boolean booleanValue() {

		return booleanValue;

	}

}
