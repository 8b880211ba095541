package snitch.specifications.parser.internals;

import snitch.specifications.ClassSpecification;
import snitch.specifications.parser.ParserListener;
import snitch.specifications.parser.throwables.ParserException;

/**
 * Builds the ClassSpecification from the parser's callbacks. The declared class is looked up as a
 * resource of the class loader, never loaded, so that it is still instrumented when it loads.
 */
public class BaseListener implements ParserListener
{
    private final ClassLoader loader;
    private ClassSpecification spec;

    public BaseListener(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public void enterClass(String className) throws ParserException {
        if (loader.getResource(className.replace('.', '/') + ".class") == null) {
            throw new ParserException("Class not found: " + className);
        }
        spec = new ClassSpecification(className);
    }

    @Override
    public void enterClause(String method, String requires, String ensures) {
        spec.addClause(method, requires, ensures);
    }

    @Override
    public ClassSpecification exitClass() {
        return spec;
    }
}
