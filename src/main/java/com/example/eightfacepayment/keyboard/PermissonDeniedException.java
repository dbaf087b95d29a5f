/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.example.eightfacepayment.keyboard;

public class PermissonDeniedException extends Exception {
    public PermissonDeniedException(String message) {
        super(message);
    }
}
