/*
 * Druid identifier expression whose name is another expression's printed text wrapped in
 * parentheses, so X is stored and printed as (X).
 */
package com.easy.base.storage.parser;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;

public class SQLAndOrExpr extends SQLIdentifierExpr {

	public SQLAndOrExpr(SQLExpr expr) {
		super(String.format("(%1$s)", expr.toString()));
	}

	/**
	 * Both overrides write to standard output and leave the printed text unchanged.
	 */
	@Override
	public String toString() {
		String response = super.toString();
		System.out.println(response);
		return response;
	}

	@Override
	public void output(StringBuffer buf) {
		System.out.println("AAA");
		super.output(buf);
		System.out.println("BBB");
	}
}
