package snitch.instrumentor.envs2;

import snitch.specifications.ClassSpecification;
import snitch.specifications.ProgramSpecification;

/**
 * What the class rewriter knows of the program: the specification of each class.
 */
public class ProgramInstrumentationEnvironment
{
    private final ProgramSpecification specs;

    public ProgramInstrumentationEnvironment(ProgramSpecification specs) {
        this.specs = specs;
    }

    /** Gives the named (dotted) class's specification, or null when it has none. */
    public ClassSpecification getClassSpecification(String className) {
        return specs.getClassSpecification(className);
    }
}
