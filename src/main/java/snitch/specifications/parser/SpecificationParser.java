/*
 * Turns a specification text into listener calls. The stream is read whole into text, and each
 * token is then matched by a regex anchored at pos, which moves forward only on a match. The
 * listener hears enterClass first, then enterClause once per method clause, and exitClass only
 * after the closing brace and the end of text.
 */
package snitch.specifications.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import snitch.specifications.ClassSpecification;
import snitch.specifications.parser.throwables.ParserException;

/**
 * Parser of the format {@code class NAME { METHOD [requires CONDITION] [ensures CONDITION]; ... }},
 * with one clause a method and white space free.
 */
class SpecificationParser extends AbstractSpecificationParser
{
    private String text;
    /**
     * Offset in text of the next unread character. A failed match leaves it where it was, so
     * optional tokens can be tried in turn.
     */
    private int pos;

    SpecificationParser(InputStream in, ParserListener listener) {
        super(in, listener);
    }

    @Override
    public ClassSpecification parseClassDeclaration() throws ParserException {
        try {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ParserException("Cannot read specification: " + e.getMessage());
        }
        expect("class\\b", "'class'");
        listener.enterClass(expect("[\\w$]+(?:\\.[\\w$]+)*", "a class name"));
        expect("\\{", "'{'");
        while (match("\\}") == null) {
            String method = expect("[\\w$]+", "a method name or '}'");
            // The lazy condition stops at the first ';' (dropping the spaces before it) or at the
            // first ' ensures' word. So 'withdraw requires $1 <= balance ensures $_ >= 0;' gives
            // '$1 <= balance' here and '$_ >= 0' on the next line.
            String requires = match("requires\\s+(.+?)(?=\\s*;|\\s+ensures\\b)");
            String ensures = match("ensures\\s+(.+?)(?=\\s*;)");
            if (requires == null && ensures == null) throw error("'requires' or 'ensures' with a condition ended by ';'");
            expect(";", "';'");
            listener.enterClause(method, requires, ensures);
        }
        expect("\\z", "end of file");
        return listener.exitClass();
    }

    /** Reads the regex and the white space around it; gives its last group, or null on no match. */
    private String match(String regex) {
        Matcher m = Pattern.compile("\\s*(" + regex + ")\\s*", Pattern.DOTALL).matcher(text).region(pos, text.length());
        if (!m.lookingAt()) return null;
        pos = m.end();
        return m.group(m.groupCount());
    }

    private String expect(String regex, String expected) throws ParserException {
        String s = match(regex);
        if (s == null) throw error(expected);
        return s;
    }

    private ParserException error(String expected) {
        // Counts the lines of text before pos. For 'klass ...' pos is 0, the empty prefix splits
        // into one part, and the line is 1.
        return new ParserException("Expected " + expected + " at line " + text.substring(0, pos).split("\n", -1).length);
    }
}
