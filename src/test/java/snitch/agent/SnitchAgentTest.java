/*
 * Tests SnitchAgent.premain with a proxy Instrumentation: the debugger wait, the rejection of bad
 * options, and that the registered transformer rewrites demo.Account so that running it prints
 * only the three broken conditions on System.err.
 */
package snitch.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SnitchAgentTest
{
    private final List<ClassFileTransformer> registered = new ArrayList<>();
    /**
     * Every call on the proxy, whichever method it is, casts its first argument to a transformer
     * and appends it to registered.
     */
    private final Instrumentation inst = (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { Instrumentation.class }, (proxy, method, args) -> registered.add((ClassFileTransformer) args[0]));

    @Test
    void premainWaitsForDebuggerThenRegistersTransformer() {
        long start = System.currentTimeMillis();
        SnitchAgent.premain("debugger.attach.interval=200", inst);
        // The wait is seen only as elapsed time, so premain must block at least 200 ms before it
        // returns.
        assertTrue(System.currentTimeMillis() - start >= 200);
        assertTrue(registered.get(0) instanceof SnitchTransformer);
    }

    @Test
    void badOptionStopsStartUp() {
        for (String args : new String[] { "debugging=maybe", "a=", "debugger.attach.interval=-1", "debugger.attach.interval=x", "debugging=false;specs.root=pom.xml" }) {
            assertThrows(IllegalArgumentException.class, () -> SnitchAgent.premain(args, inst), args);
        }
        // None of the rejected option strings gets as far as registering a transformer.
        assertTrue(registered.isEmpty());
    }

    @Test
    void registeredTransformerReportsBrokenConditions() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        // Exposes the protected defineClass so the rewritten bytes load as a new class under a
        // child of the test loader. With a null name, the name is read from the bytes.
        var definer = new ClassLoader(loader)
        {
            Class<?> define(byte[] b) {
                return defineClass(null, b, 0, b.length);
            }
        };
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Logger writes to System.err, so the warnings are caught in out. The finally block
        // restores the stream even when a step throws.
        System.setErr(new PrintStream(out, true));
        try {
            SnitchAgent.premain("debugging=false;specs.root=" + Path.of(loader.getResource("specs").toURI()), inst);
            byte[] original = loader.getResourceAsStream("demo/Account.class").readAllBytes();
            byte[] rewritten = registered.get(0).transform(loader, "demo/Account", null, null, original);
            assertNull(registered.get(0).transform(loader, "org/junit/jupiter/api/Test", null, null, new byte[0]));
            // main breaks three conditions. deposit(-5) fails $1 > 0. After 95 - 30 = 65,
            // withdraw(200) fails 200 <= 65 and leaves -135, which fails $_ >= 0.
            definer.define(rewritten).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setErr(err);
        }
        // Premain's info lines stay quiet: only the broken conditions are reported
        assertEquals(List.of("[demo.Account] WARNING: deposit violates requires $1 > 0",
                "[demo.Account] WARNING: withdraw violates requires $1 <= balance",
                "[demo.Account] WARNING: withdraw violates ensures $_ >= 0"), out.toString().lines().toList());
    }
}
