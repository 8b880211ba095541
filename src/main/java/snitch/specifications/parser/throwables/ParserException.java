package snitch.specifications.parser.throwables;

/**
 * A specification that cannot be read; the message says what was wrong.
 */
public class ParserException extends Exception
{
    public ParserException(String message) {
        super(message);
    }
}
