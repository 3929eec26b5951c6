package ir.beltera.rasad.tools;

/**
 * Outcome of the last login attempt.
 */
public enum enumLogin {
    Success,
    Failed
}
