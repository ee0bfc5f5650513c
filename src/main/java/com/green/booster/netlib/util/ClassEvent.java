/*
 * Message holder whose text form is just msg, which may be null.
 */
package com.green.booster.netlib.util;

public class ClassEvent {
    public String msg;
    @Override
    public String toString() {
        return msg;
    }
}
