/*
 * Unchecked exception that pairs a numeric code with its message, keeping the message in the
 * superclass and also in a public field.
 */
package app.error;

import org.jetbrains.annotations.NotNull;

public final class CodeException extends RuntimeException {
    public final int code;

    @NotNull
    public final String message;

    public CodeException(int code, @NotNull String msg) {
        super(msg);

        this.code = code;
        this.message = msg;
    }
}
