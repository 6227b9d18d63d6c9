// Stand-in for xUtils' DbException (called members only): thrown when the download list cannot be written.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
