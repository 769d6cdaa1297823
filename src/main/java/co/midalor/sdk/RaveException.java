/*
 * Checked exception that carries a numeric error code and an optional argument, both folded into
 * the message by createErrorString. A code of -1 means no code; the message-only and wrapping
 * constructors use it and leave the argument null.
 */
package co.midalor.sdk;

import androidx.annotation.Nullable;

/**
 * Primary "checked" exception type that the Rave library throws as part of the
 * expected interface.
 */
public class RaveException extends Exception
{

    private static final long serialVersionUID = -7590690704264576376L;

    public static final int ERROR_CODE_NO_NETWORK = 3;

    public static RaveException exception(int errorCode, String message)
    {
        return new RaveException(errorCode, message);
    }

    public static RaveException exception(String message)
    {
        return new RaveException(-1, message);
    }

    /**
     * addition exception arguments for displaying localized exception messages
     */
    public static RaveException exception(int errorCode, String message, String argument)
    {
        return new RaveException(errorCode, message, argument);
    }

    private final int errorCode;

    private String argument;

    public RaveException(int errorCode, String message)
    {
        this(errorCode, message, null);
    }


    /**
     * addition exception arguments for displaying localized exception messages
     */
    public RaveException(int errorCode, String message, String argument)
    {
        super(createErrorString(errorCode, message, argument));

        this.errorCode = errorCode;
        this.argument = argument;
    }

    public RaveException(String message) {
        this(message,null);
    }

    /**
     * Uses the cause's toString as the message and keeps the cause for the stack trace.
     */
    public RaveException(Throwable rootCause) {
        this (rootCause.toString(), rootCause);
    }

    public RaveException(String message, Throwable rootCause) {
        super(message, rootCause);
        errorCode = -1;
    }

    /**
     * For code -1 it returns the bare message, or "Unknown error" when the message is null.
     * Otherwise it builds, for example, "Code: 3 | Message: timeout | Argument: x" and leaves out
     * empty parts.
     */
    public static String createErrorString(int errorCode, String message, String argument)
    {
        if(errorCode == -1)
        {
            return message != null? message : "Unknown error";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("Code: ");
        builder.append(errorCode);

        if(message != null && !message.isEmpty())
        {
            builder.append(" | Message: ");
            builder.append(message);
        }

        if(argument != null && !argument.isEmpty())
        {
            builder.append(" | Argument: ");
            builder.append(argument);
        }

        return builder.toString();
    }

    @Nullable
    public String getArgument() {
        return argument;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
