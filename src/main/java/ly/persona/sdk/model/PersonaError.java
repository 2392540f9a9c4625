/*
 * Carries an integer code alongside the usual Exception message and cause. Every constructor is
 * private, so instances come only from the create factories, each forwarding to the matching
 * Exception constructor and then storing the code.
 */
package ly.persona.sdk.model;

public final class PersonaError extends Exception {
    private int code;

    public static PersonaError create(int code, String message) {
        return new PersonaError(code, message);
    }

    public static PersonaError create(int code, Throwable exception) {
        return new PersonaError(code, exception);
    }

    public static PersonaError create(int code, String message, Throwable exception) {
        return new PersonaError(code, message, exception);
    }

    private PersonaError(int code, String error) {
        super(error);
        this.code = code;
    }

    /**
     * With only a cause, Exception takes the cause's toString() as its message.
     */
    private PersonaError(int code, Throwable error) {
        super(error);
        this.code = code;
    }

    private PersonaError(int code, String error, Throwable cause) {
        super(error, cause);
        this.code = code;
    }
}
