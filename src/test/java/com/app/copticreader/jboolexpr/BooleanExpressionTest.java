/*
 * Checks that readLeftToRight applies ||, && and ! strictly left to right, with parentheses
 * grouping, and throws MalformedBooleanException on bad input.
 */
package com.app.copticreader.jboolexpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BooleanExpressionTest
{
	@Test
	public void operatorsApplyLeftToRight() throws Exception
	{
		// Left to right: (true || false) && false.
		assertEquals(false, BooleanExpression.readLeftToRight("true || false && false"));
		assertEquals(true, BooleanExpression.readLeftToRight("true || (false && false)"));
		assertEquals(true, BooleanExpression.readLeftToRight("!false && !(true && false)"));
	}

	@Test
	public void malformedExpressionsAreRejected()
	{
		// A dangling operator, an unclosed bracket, two operands in a row, an unknown word and an
		// empty string must each throw.
		for (String sExpression : new String[] {"true &&", "(true", "true false", "maybe", ""})
		{
			try
			{
				BooleanExpression.readLeftToRight(sExpression);
				fail(sExpression);
			}
			catch (MalformedBooleanException e)
			{
			}
		}
	}
}
