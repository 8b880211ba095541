package snitch.instrumentor.rewriters.klass;

import java.io.IOException;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import snitch.instrumentor.envs2.ProgramInstrumentationEnvironment;
import snitch.specifications.ClassSpecification;
import snitch.utils.logging.Logger;
import snitch.utils.logging.SnitchLogger;

/**
 * Rewrites a specified class with Javassist: each method with a clause checks its requires
 * condition before its body and its ensures condition after it, and logs a warning for each
 * condition that is false.
 */
public class ClassRewriter
{
    private static final Logger logger = SnitchLogger.getLogger("Class-Rewriter");

    private final ProgramInstrumentationEnvironment env;
    private byte[] bytecode;

    public ClassRewriter(ProgramInstrumentationEnvironment env) {
        this.env = env;
    }

    /**
     * Rewrites the named (dotted) class, read through the loader. A class with no specification,
     * or one that cannot be read or compiled, is left as it is.
     */
    public ClassRewriter instrument(ClassLoader loader, String className) {
        ClassSpecification spec = env.getClassSpecification(className);
        if (spec == null) return this;

        ClassPool pool = new ClassPool(true);
        pool.insertClassPath(new LoaderClassPath(loader));
        try {
            CtClass cc = pool.get(className);
            for (CtMethod m : cc.getDeclaredMethods()) {
                String requires = spec.getRequires(m.getName());
                String ensures = spec.getEnsures(m.getName());
                if (requires != null) m.insertBefore(check(className, m.getName(), "requires", requires));
                if (ensures != null) m.insertAfter(check(className, m.getName(), "ensures", ensures));
            }
            bytecode = cc.toBytecode();
        } catch (NotFoundException | CannotCompileException | IOException e) {
            logger.warning("Cannot instrument " + className + ": " + e.getMessage());
        }
        return this;
    }

    /** Gives the rewritten class file, or null when the class is left as it is. */
    public byte[] getBytecode() {
        return bytecode;
    }

    private static String check(String className, String method, String clause, String condition) {
        String message = (method + " violates " + clause + " " + condition).replace("\\", "\\\\").replace("\"", "\\\"");
        return "if (!(" + condition + ")) snitch.utils.logging.SnitchLogger.getLogger(\"" + className + "\").warning(\"" + message + "\");";
    }
}
