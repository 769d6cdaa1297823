// Stands in for the game's backend server: a failed request, answered as {"error":{"code","message"}}.
package co.midalor.stubs;

/**
 * Thrown by an endpoint to answer with an error object in place of "data". The SDK reads the
 * code and message from a 200 reply, so the HTTP status stays 200.
 */
final class ApiError extends RuntimeException {

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
