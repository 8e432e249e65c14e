/*
 * Tokenizes the whole string first, then parses it by recursive descent. readSequence and
 * readOperand share one position counter that only moves forward. The parse builds a tree of
 * nodes, and the tree is evaluated once at the end. An empty or blank expression has no tokens, so
 * readOperand throws "Missing operand".
 */
package com.app.copticreader.jboolexpr;

import java.util.ArrayList;

/**
 * Reads expressions of true, false, !, &&, || and parentheses. The binary operators have no
 * precedence over each other: they apply left to right, so "true || false && false" is
 * "(true || false) && false".
 */
public final class BooleanExpression implements IBoolean {

	/**
	 * left is null for a "!" node, which uses only right.
	 */
	private final IBoolean left;
	private final String operator;
	private final IBoolean right;

	private BooleanExpression(IBoolean left, String operator, IBoolean right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public boolean booleanValue() {

		if (operator.equals("!"))
			return !right.booleanValue();

		// Both operators short-circuit. Any operator other than "!" and "&&" is taken as "||", and
		// the parser creates only these three.
		return operator.equals("&&")
				? left.booleanValue() && right.booleanValue()
				: left.booleanValue() || right.booleanValue();

	}

	public static java.lang.Boolean readLeftToRight(String expression) throws MalformedBooleanException {

		ArrayList<String> tokens = tokenize(expression);
		// A one-element array, so each recursive call advances the same position.
		int[] position = {0};
		IBoolean result = readSequence(tokens, position, expression);
		// Input left over after a complete expression is rejected; in "true)" the ")" is never
		// consumed.
		if (position[0] != tokens.size())
			throw new MalformedBooleanException("Unexpected '" + tokens.get(position[0]) + "' in '" + expression + "'");

		return result.booleanValue();

	}

	private static ArrayList<String> tokenize(String expression) throws MalformedBooleanException {

		ArrayList<String> tokens = new ArrayList<String>();
		int i = 0;
		while (i < expression.length()) {
			char c = expression.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			String token = null;
			// Tokens are matched as prefixes, so "truex" gives "true" and then fails on 'x'.
			// "truefalse" tokenizes as two constants and fails later in readLeftToRight as an
			// unexpected 'false'.
			for (String candidate : new String[] {"true", "false", "&&", "||", "!", "(", ")"}) {
				if (expression.startsWith(candidate, i)) {
					token = candidate;
					break;
				}
			}
			if (token == null)
				throw new MalformedBooleanException("Unexpected character '" + c + "' in '" + expression + "'");
			tokens.add(token);
			i += token.length();
		}
		return tokens;

	}

	private static IBoolean readSequence(ArrayList<String> tokens, int[] position, String expression) throws MalformedBooleanException {

		IBoolean result = readOperand(tokens, position, expression);
		// Each new operator takes the tree built so far as its left side, which gives a left-deep
		// tree: "a && b || c" becomes "(a && b) || c".
		while (position[0] < tokens.size()
				&& (tokens.get(position[0]).equals("&&") || tokens.get(position[0]).equals("||"))) {
			String operator = tokens.get(position[0]++);
			result = new BooleanExpression(result, operator, readOperand(tokens, position, expression));
		}
		return result;

	}

	private static IBoolean readOperand(ArrayList<String> tokens, int[] position, String expression) throws MalformedBooleanException {

		if (position[0] >= tokens.size())
			throw new MalformedBooleanException("Missing operand in '" + expression + "'");

		String token = tokens.get(position[0]++);
		// "!" takes a single operand, so "!true || true" is "(!true) || true", which is true, and
		// "!!false" is true.
		if (token.equals("!"))
			return new BooleanExpression(null, "!", readOperand(tokens, position, expression));
		if (token.equals("true") || token.equals("false"))
			return new Boolean(token.equals("true"));
		if (token.equals("(")) {
			IBoolean inner = readSequence(tokens, position, expression);
			// The position moves past whatever token stands here. A wrong token still ends in the
			// exception, as in "(true" or "(true true".
			if (position[0] >= tokens.size() || !tokens.get(position[0]++).equals(")"))
				throw new MalformedBooleanException("Missing ')' in '" + expression + "'");
			return inner;
		}
		throw new MalformedBooleanException("Unexpected '" + token + "' in '" + expression + "'");

	}

}
