package snitch.specifications.parser;

import java.io.InputStream;

import snitch.specifications.ClassSpecification;
import snitch.specifications.parser.throwables.ParserException;

/**
 * Reads one class declaration from a stream and tells a ParserListener what it reads.
 */
public abstract class AbstractSpecificationParser
{
    protected final InputStream in;
    protected final ParserListener listener;

    protected AbstractSpecificationParser(InputStream in, ParserListener listener) {
        this.in = in;
        this.listener = listener;
    }

    /** Gives the parser of the specification format. */
    public static AbstractSpecificationParser instance(InputStream in, ParserListener listener) {
        return new SpecificationParser(in, listener);
    }

    /** Reads the whole stream and returns the declared class's specification. */
    public abstract ClassSpecification parseClassDeclaration() throws ParserException;
}
