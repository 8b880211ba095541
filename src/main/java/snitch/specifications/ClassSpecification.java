package snitch.specifications;

import java.util.HashMap;
import java.util.Map;

/**
 * One class's specification: its name and the requires and ensures conditions of its methods,
 * by method name.
 */
public class ClassSpecification
{
    private final String name;
    private final Map<String, String> requires = new HashMap<>();
    private final Map<String, String> ensures = new HashMap<>();

    public ClassSpecification(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds a method's clause; a null condition is one the clause does not have. */
    public void addClause(String method, String requires, String ensures) {
        if (requires != null) this.requires.put(method, requires);
        if (ensures != null) this.ensures.put(method, ensures);
    }

    /** Gives the method's requires condition, or null when it has none. */
    public String getRequires(String method) {
        return requires.get(method);
    }

    /** Gives the method's ensures condition, or null when it has none. */
    public String getEnsures(String method) {
        return ensures.get(method);
    }
}
