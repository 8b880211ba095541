package snitch.specifications.parser;

import snitch.specifications.ClassSpecification;
import snitch.specifications.parser.throwables.ParserException;

/**
 * The callbacks that the parser makes as it reads a class declaration.
 */
public interface ParserListener
{
    /** The declaration names this fully qualified class. */
    void enterClass(String className) throws ParserException;

    /** A method's clause; requires or ensures is null when the clause has none. */
    void enterClause(String method, String requires, String ensures);

    /** The declaration is closed: gives the specification built from it. */
    ClassSpecification exitClass();
}
