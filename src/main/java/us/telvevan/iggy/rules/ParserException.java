package us.telvevan.iggy.rules;

/**
 * Parser exception to distinguish parsing issues from typical runtime exceptions.
 */
public class ParserException extends Exception {

    /**
     * Creates a parser exception with a message
     * @param message the message
     */
    public ParserException(String message) {
        // Checked exception, so callers must declare or handle it.
        super(message);
    }
}
