/*
 * Immutable result value in which ok flags success, with an optional message and cause. SUCCESS is
 * a shared success with neither, and error builds a failure with only a message.
 */
package status;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

@CheckReturnValue
public class Status {

    public static final Status SUCCESS = new Status(true, null, null);
    public final boolean ok;
    @Nullable
    public final String message;
    @Nullable
    public final Throwable cause;

    public Status(boolean ok, @Nullable String message, @Nullable Throwable cause) {
        this.ok = ok;
        this.message = message;
        this.cause = cause;
    }

    public static Status error(String message) {
        return new Status(false, message, null);
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }
}
