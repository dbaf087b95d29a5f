// Stands in for update-app's ExceptionHandler (com.vector.update_app.listener). Working
// replacement: hears what went wrong while checking or downloading.
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
