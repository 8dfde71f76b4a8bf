// Stand-in for xUtils 2 (com.lidroid.xutils), a library no package registry serves; only the members this app calls.
package com.lidroid.xutils.db.sqlite;

/** One condition "column op ?"; the value is always bound as a parameter. */
public class WhereBuilder {
    private final String sql;
    private final String[] args;

    private WhereBuilder(String column, String op, Object value) {
        this.sql = "\"" + column + "\" " + op + " ?";
        this.args = new String[]{toArg(value)};
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }

    /**
     * Floats are written as the column stores them (widened to double), and a whole number without
     * ".0", so a bound 5.0f matches an INTEGER 5 and 39.9f matches its REAL.
     */
    private static String toArg(Object value) {
        if (value instanceof Float) {
            double d = ((Float) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
        }
        return String.valueOf(value);
    }
}
