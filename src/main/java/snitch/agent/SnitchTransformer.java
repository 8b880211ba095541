/*
 * Implements a class file transformer that hands each loaded application class to a ClassRewriter
 * and returns the rewritten bytecode. The constructor walks the specifications directory tree
 * once. It parses every regular file into a ClassSpecification and collects them in one
 * ProgramSpecification shared by all later transformations. Both transform overloads delegate to
 * commonTransform, which skips platform classes and the tool's own snitch classes by name prefix.
 * A new rewriter and environment are built for each class.
 */
package snitch.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import snitch.instrumentor.envs2.ProgramInstrumentationEnvironment;
import snitch.instrumentor.rewriters.klass.ClassRewriter;
import snitch.specifications.ClassSpecification;
import snitch.specifications.ProgramSpecification;
import snitch.specifications.parser.AbstractSpecificationParser;
import snitch.specifications.parser.ParserListener;
import snitch.specifications.parser.internals.BaseListener;
import snitch.specifications.parser.throwables.ParserException;
import snitch.utils.logging.Logger;
import snitch.utils.logging.SnitchLogger;

public class SnitchTransformer implements ClassFileTransformer
{
	private final Logger logger = SnitchLogger.getLogger("Snitch-Transformer");
	private final ProgramSpecification specs;

	public SnitchTransformer(@Nullable File specsRoot) {
		// An unreadable or unparsable file throws here, so the agent fails during premain rather
		// than at class load.
		specs = parseSpecificationFiles(specsRoot);
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
	{
		return commonTransform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
	}

	@Override
	public byte[] transform(Module module, ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain pd, byte[] buf)
	{
		return commonTransform(loader, className, classBeingRedefined, pd, buf);
	}

	private byte[] commonTransform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
	{
		// Do not check java.*, jdk.*, sun.* or com.sun.* classes
		if (className.startsWith("java") || className.startsWith("jdk") || className.startsWith("sun") || className.startsWith("com/sun")) {
			// Returning the buffer unchanged leaves the class as loaded; the tests are raw
			// prefixes, so "javax/..." and a name such as "sunset/A" are skipped too.
			return classfileBuffer;
		}
		// Ignore "snitch/*" so that the instrumentor is not instrumented
		if (className.startsWith("snitch")) {
			return classfileBuffer;
		}

		logger.info("Processing " + className);

		// The JVM passes internal names with slashes, e.g. "app/model/Foo" becomes
		// "app.model.Foo".
		String properName = className.replace('/', '.');

		ClassRewriter rw = new ClassRewriter(new ProgramInstrumentationEnvironment(specs));
		// classfileBuffer is not passed on; the rewriter receives only the loader and the dotted
		// name.
		return rw.instrument(loader, properName).getBytecode();
	}

	/**
	 *  Parse every file contained in param root and its subdirectories (recursive)
	 */
	private ProgramSpecification parseSpecificationFiles(File root)
	{
		ProgramSpecification specs = new ProgramSpecification();
		// No specifications root given: nothing to parse
		if (root == null) {
			return specs;
		}
		// Breadth-first walk: directories enqueue their children, and other files are parsed.
		Queue<File> toProcess = new LinkedList<>();
		Set<File> seen = new HashSet<>();

		toProcess.add(root);
		while (!toProcess.isEmpty()) {
			File f = toProcess.remove();
			// File equality compares paths, so a path reached twice is handled once.
			if (seen.contains(f)) {
				continue;
			} else {
				seen.add(f);
			}

			if (f.isDirectory()) {
				// listFiles returns null when the directory cannot be listed, and requireNonNull
				// then throws NullPointerException.
				toProcess.addAll(Arrays.asList(Objects.requireNonNull(f.listFiles())));
			} else {
				// Every non-directory file is treated as a specification, whatever its name or
				// extension.
				specs.addClassSpecification(parseSpecificationFile(f));
			}
		}

		return specs;
	}

	private ClassSpecification parseSpecificationFile(File f)
	{
		try (InputStream in = new FileInputStream(f)) {
			// Each file gets a fresh listener built on the system class loader.
			ParserListener pl = new BaseListener(ClassLoader.getSystemClassLoader());
			return AbstractSpecificationParser.instance(in, pl).parseClassDeclaration();
		} catch (IOException | ParserException e) {
			// Checked I/O and parse failures are wrapped so they leave the constructor unchecked.
			throw new RuntimeException(e);
		}
	}
}
