/*
 * Drives the parser through instance with a BaseListener on the system class loader, so any named
 * class must exist as a class file on the test classpath.
 */
package snitch.specifications.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

import snitch.specifications.ClassSpecification;
import snitch.specifications.parser.internals.BaseListener;
import snitch.specifications.parser.throwables.ParserException;

class SpecificationParserTest
{
    private static ClassSpecification parse(InputStream in) throws ParserException {
        return AbstractSpecificationParser.instance(in, new BaseListener(ClassLoader.getSystemClassLoader())).parseClassDeclaration();
    }

    @Test
    void parsesTwoClauses() throws Exception {
        // The spec gives deposit only a requires clause and gives withdraw both clauses.
        ClassSpecification spec = parse(getClass().getResourceAsStream("/specs/demo/Account.spec"));
        assertEquals("demo.Account", spec.getName());
        assertEquals("$1 > 0", spec.getRequires("deposit"));
        assertNull(spec.getEnsures("deposit"));
        assertEquals("$1 <= balance", spec.getRequires("withdraw"));
        assertEquals("$_ >= 0", spec.getEnsures("withdraw"));
    }

    @Test
    void rejectsMalformedTextAndUnknownClass() {
        String[][] cases = {
            { "klass demo.Account {}", "Expected 'class' at line 1" },
            { "class demo.Account {\n deposit;\n}", "Expected 'requires' or 'ensures' with a condition ended by ';' at line 2" },
            { "class demo.Account {} }", "Expected end of file at line 1" },
            { "class demo.Missing {}", "Class not found: demo.Missing" },
        };
        for (String[] c : cases) {
            InputStream in = new ByteArrayInputStream(c[0].getBytes());
            // The message must match exactly, line number included.
            assertEquals(c[1], assertThrows(ParserException.class, () -> parse(in)).getMessage());
        }
    }
}
