package snitch.specifications;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's class specifications, by fully qualified (dotted) class name.
 */
public class ProgramSpecification
{
    private final Map<String, ClassSpecification> classes = new HashMap<>();

    public void addClassSpecification(ClassSpecification spec) {
        classes.put(spec.getName(), spec);
    }

    /** Gives the named class's specification, or null when it has none. */
    public ClassSpecification getClassSpecification(String className) {
        return classes.get(className);
    }
}
