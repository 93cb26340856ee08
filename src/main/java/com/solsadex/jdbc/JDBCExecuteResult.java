/*
 * Carries the result set from JDBCService.execute; it stays null when the executed statement
 * produced none.
 */
package com.solsadex.jdbc;

import java.sql.ResultSet;

public class JDBCExecuteResult {
    private ResultSet resultset = null;

    public ResultSet getResultset() {
        return resultset;
    }

    public void setResultset(ResultSet resultset) {
        this.resultset = resultset;
    }

}
