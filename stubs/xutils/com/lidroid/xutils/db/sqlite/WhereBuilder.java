// Stand-in for the xUtils 2 class WhereBuilder, written for this app.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {

    private static final List<String> OPERATORS = Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "like", "not like", "is", "is not");

    private final String sql;
    private final Object[] bindArgs;

    private WhereBuilder(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        if (columnName == null || op == null) {
            throw new IllegalArgumentException("column and operator are required");
        }
        String o = op.trim().toLowerCase(Locale.US);
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        String column = "\"" + columnName.replace("\"", "\"\"") + "\"";
        if (value == null) {
            boolean negated = o.equals("!=") || o.equals("<>") || o.equals("is not");
            return new WhereBuilder(column + (negated ? " IS NOT NULL" : " IS NULL"), new Object[0]);
        }
        if (value instanceof Boolean) {
            value = ((Boolean) value) ? 1L : 0L;
        }
        return new WhereBuilder(column + " " + o.toUpperCase(Locale.US) + " ?", new Object[] { value });
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs.clone();
    }

    @Override
    public String toString() {
        return sql;
    }
}
