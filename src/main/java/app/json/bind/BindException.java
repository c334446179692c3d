/*
 * Checked exception that carries only a text message and no cause.
 */
package app.json.bind;

public class BindException extends Exception {

    public BindException(String message) {
        super(message);
    }
}
