/*
 * Turns the error body of a failed Retrofit response into an ApiError, always returning an object
 * rather than null. The body is read as text, then deserialised as JSON by the project's Json
 * helper. If reading or parsing fails, a fixed fallback message is used.
 */
package ixnorex.com.core.models;

import java.io.IOException;

import ixnorex.com.core.helpers.Json;

import retrofit2.Response;

public class ApiError {

    public String Message;
    public String ErrorType;
    public String Code;

    public static ApiError parseError(Response<?> response) {
        String errorString = "";
        try {
            // An IOException leaves errorString empty, and parsing an empty string then falls
            // through to the fallback.
            errorString = new String(response.errorBody().bytes());
        } catch (IOException ignored) {
        }

        ApiError error = null;
        try {
            error = Json.DeserializeJson(errorString, ApiError.class);
        } catch (Exception e) {
        }

        // Reached when the body was unreadable, malformed or deserialised to null; only Message is
        // filled in.
        if (error == null) {
            error = new ApiError();
            error.Message = "Neznámá chyba. Zkontrolujte připojení k internetu, url, jméno a heslo";
        }
        return error;
    }
}
