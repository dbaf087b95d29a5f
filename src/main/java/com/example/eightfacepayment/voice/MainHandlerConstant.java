/*
 * Integer codes declared in an interface, so each is implicitly public static final.
 */
package com.example.eightfacepayment.voice;

public interface MainHandlerConstant {
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;

    int INIT_SUCCESS = 2;
}
