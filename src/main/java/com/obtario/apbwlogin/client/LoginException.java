/*
 * A checked exception that carries an operation name, a status code and a detail text, and puts
 * all three into its message strings.
 */
package com.obtario.apbwlogin.client;

public class LoginException extends Exception {
    public static final String ERROR_PARAM_NOT_EXIST = "error_param_not_exist";
    private String method;
    private String status;
    private String message;

    public LoginException(String method, String status, String message) {
        super();
        this.method = method;
        this.status = status;
        this.message = message;
    }

    @Override
    public String getLocalizedMessage() {
        // super() had no message, so the last part is always the text "null", as in "executeLogin,
        // error_param_not_exist:  param_clientChannelCode, null".
        return method + ", " + status + ": " + message + ", " + super.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return method + ", " + status + ": " + message + ", " + super.getMessage();
    }
}
