/*
 * Checked exception raised by the parse strategies, carrying either a message or the exception a
 * parser threw.
 */
package com.selneren.lib.common.parse;

public class ParseException extends Exception {

    private static final long serialVersionUID = 5665089562451697834L;

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable throwable) {
        super(throwable);
    }
}
