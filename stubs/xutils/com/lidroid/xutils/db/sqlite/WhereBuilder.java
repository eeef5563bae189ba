// Stand-in for the xUtils 2 class WhereBuilder, written for this app.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.Locale;

public class WhereBuilder {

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
        String operator = op.trim().toLowerCase(Locale.US);
        String column = DbUtils.quote(columnName);
        if (value == null) {
            boolean negated = operator.equals("!=") || operator.equals("<>") || operator.equals("is not");
            return new WhereBuilder(column + (negated ? " IS NOT NULL" : " IS NULL"), new Object[0]);
        }
        return new WhereBuilder(column + " " + operator.toUpperCase(Locale.US) + " ?", new Object[] { value });
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs.clone();
    }
}
