/*
 * Captures log4j output in memory through an appender on the root logger. The appender formats
 * each event with the console appender's layout, so lines can be matched against the format in
 * log4j.properties. Levels a test raises are recorded first and restored after it, and the
 * appender is removed then. The tests cover operation IDs across two concurrent calls and an error
 * reply, and the GC timer and memory listener and their stop with the server. They also cover the
 * TRACE call log, which leaves the password out, and the servlet's request customizer.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.vmware.vim.vmomi.server.http.Service;
import com.vmware.vim.vmomi.server.http.impl.ContinuationResponder;
import com.vmware.vim.vmomi.server.http.impl.VmomiServlet;
import com.vmware.vim.vmomi.server.impl.InvocationTask;
import com.vmware.vim.vmomi.server.util.MemoryMonitor;

/**
 * The utilities in the example: the operation ID in the log lines, the GC and memory monitors,
 * the arguments of each call at TRACE and the request customizer of the servlet. The log lines
 * are taken with the layout of the example's log4j.properties.
 */
public class UtilitiesTest extends ExampleTestSupport {
   private static final String GREET = "<name>%s</name><count>1</count><tags>a</tags>";

   /**
    * Server threads append while the test reads, so the list is synchronized. Readers copy it with
    * toArray, which holds the list's lock, instead of iterating it unlocked.
    */
   private final List<String> _lines = Collections.synchronizedList(new ArrayList<String>());
   private final AppenderSkeleton _capture = new AppenderSkeleton() {
      @Override
      protected void append(LoggingEvent event) {
         _lines.add(getLayout().format(event));
      }

      @Override
      public boolean requiresLayout() {
         return true;
      }

      @Override
      public void close() {
      }
   };

   /**
    * Keeps the first level seen for each logger, so raising one twice in a test still restores the
    * original.
    */
   private final Map<Logger, Level> _levels = new HashMap<Logger, Level>();

   /** Kept through the collections of a test, so that the old generation holds it. */
   private byte[] _ballast;

   @Before
   public void capture() {
      // Throws NullPointerException if the root logger has no appender named console.
      _capture.setLayout(Logger.getRootLogger().getAppender("console").getLayout());
      Logger.getRootLogger().addAppender(_capture);
   }

   @After
   public void release() {
      Logger.getRootLogger().removeAppender(_capture);
      for (Map.Entry<Logger, Level> level : _levels.entrySet()) {
         level.getKey().setLevel(level.getValue());
      }
   }

   private void level(Class<?> logger, Level level) {
      _levels.putIfAbsent(Logger.getLogger(logger), Logger.getLogger(logger).getLevel());
      Logger.getLogger(logger).setLevel(level);
   }

   private List<String> lines(String part) {
      List<String> found = new ArrayList<String>();
      for (String line : _lines.toArray(new String[0])) {
         if (line.contains(part)) {
            found.add(line);
         }
      }
      return found;
   }

   @Test
   public void eachRequestLogsItsOwnOperationId() throws Exception {
      level(InvocationTask.class, Level.TRACE);
      level(ContinuationResponder.class, Level.DEBUG);
      start();
      ExecutorService clients = Executors.newFixedThreadPool(2);
      List<Future<Reply>> replies = new ArrayList<Future<Reply>>();
      for (final String name : Arrays.asList("Ann", "Bob")) {
         replies.add(clients.submit(
               () -> post("/sdk", call("Greet", String.format(GREET, name)), null)));
      }
      for (Future<Reply> reply : replies) {
         assertEquals(reply.get().body, 200, reply.get().status);
      }
      clients.shutdown();
      // The operation IDs of the lines that name a correlator: each call is invoked and completed
      // on threads of two steps.
      Pattern line = Pattern.compile(
            "\\[([^\\]]*)\\] \\w+ - (?:\\((\\d+)\\) Invoking|Continuing response: (\\d+))");
      // Keyed by correlator number, taken from group 2 for an Invoking line or group 3 for a
      // Continuing response line. Each set gathers the bracketed operation IDs seen with that
      // number. For example, a line with [abc] InvocationTask - (7) Invoking adds abc under 7.
      Map<String, Set<String>> ids = new HashMap<String, Set<String>>();
      for (String text : _lines.toArray(new String[0])) {
         Matcher m = line.matcher(text);
         if (m.find()) {
            ids.computeIfAbsent(m.group(2) != null ? m.group(2) : m.group(3),
                  k -> new HashSet<String>()).add(m.group(1));
         }
      }
      // Two correlators, each with exactly one ID, and two differing sets: each request kept one
      // ID across both of its steps and shared it with no other request.
      assertEquals(_lines.toString(), 2, ids.size());
      List<Set<String>> calls = new ArrayList<Set<String>>(ids.values());
      assertEquals(1, calls.get(0).size());
      assertEquals(1, calls.get(1).size());
      // 36 characters of hex digits and dashes, the length of a textual UUID.
      assertTrue(calls.get(0).iterator().next().matches("[0-9a-f-]{36}"));
      assertNotEquals(calls.get(0), calls.get(1));

      // An error activation has no request and so no operation ID: the completion step's thread
      // configurator leaves it alone, and no ID of an earlier call stays on the thread.
      Reply malformed = post("/sdk", "<soapenv:Envelope xmlns:soapenv=", null);
      assertTrue(malformed.body, malformed.body.contains("xsi:type=\"InvalidRequest\""));
      // Index 2 is the error's line, after one for each earlier call, and its brackets must be
      // empty.
      assertTrue(_lines.toString(), lines("Continuing response").get(2).contains(" [] "));
      assertEquals(lines("RunnableWrapper").toString(), 0, lines("RunnableWrapper").size());

      // By the setting, the NDC carries it as operationID=...
      stop();
      start("example.logContext", "NDC");
      post("/sdk", call("Greet", String.format(GREET, "Cy")), null);
      // _lines is not cleared across the restart, so the third Invoking line is Cy's, after Ann's
      // and Bob's.
      assertTrue(_lines.toString(), lines("Invoking").get(2)
            .matches("(?s).* \\[operationID=[0-9a-f-]{36}\\] InvocationTask - .*Cy.*"));
   }

   @Test
   public void monitorsLogAtTheirSettingsAndStopWithTheServer() throws Exception {
      // A pool without a maximum (Metaspace) can't take a percentage of it
      start("example.memoryThreshold", "100");
      stop();

      start("example.gcPeriod", "6", "example.memoryThreshold", "1");
      MemoryLogger listener = _context.getBean(MemoryLogger.class);
      // 2% of the heap's maximum: the old generation passes 1% whatever else the JVM holds
      _ballast = new byte[(int) (Runtime.getRuntime().maxMemory() / 50)];
      // Collects every half second until both the GC timer and the memory listener have logged, or
      // until 20 seconds pass.
      for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
            && (lines("GcTimerTask").isEmpty() || lines("MemoryLogger").isEmpty()); ) {
         System.gc();
         Thread.sleep(500);
      }
      assertTrue(_lines.toString(), lines("GcTimerTask").get(0)
            .matches("(?s).* DEBUG \\[GCTimer\\] .* -> \\d+\\(\\d+\\), \\d+ ms\\s*"));
      assertTrue(_lines.toString(), lines("MemoryLogger").get(0).contains(" is high: "));

      stop();
      // The assertion requires removeListener to return false, since stopping the server already
      // took the listener off the shared monitor.
      assertFalse(MemoryMonitor.getMonitor().removeListener(listener));
      // The GCTimer thread may end a little after stop returns, so its absence is polled for up to
      // 5 seconds.
      for (long end = System.currentTimeMillis() + 5000;
            gcTimerRuns() && System.currentTimeMillis() < end; ) {
         Thread.sleep(100);
      }
      assertFalse(gcTimerRuns());
   }

   private static boolean gcTimerRuns() {
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
         if (thread.getName().equals("GCTimer")) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void traceLogsTheArgumentsOfEachCall() throws Exception {
      // log4j is reconfigured after the property is set and again in the finally after it is
      // cleared, so the next test starts with the usual configuration.
      System.setProperty("example.callLog", "TRACE");
      try {
         reconfigureLog4j();
         start();
         post("/sdk", call("Greet", String.format(GREET, "Ann")), null);
         post("/sdk", call("Login", "<userName>admin</userName><password>secret</password>"), null);
      } finally {
         System.clearProperty("example.callLog");
         reconfigureLog4j();
      }
      List<String> calls = lines("with parameters:");
      assertEquals(_lines.toString(), 2, calls.size());
      assertTrue(calls.get(0), calls.get(0).contains("greet() [MORef hello] with parameters:\n"
            + "(string) Ann\n(int) 1\n(string) [\n   (string)a\n]\nnull"));
      // The password argument is logged as (not shown), and its value must not appear in the line.
      assertTrue(calls.get(1), calls.get(1).contains("(string) admin\n(string) (not shown)"));
      assertFalse(calls.get(1), calls.get(1).contains("secret"));
   }

   private void reconfigureLog4j() {
      LogManager.resetConfiguration();
      // resetConfiguration drops every appender, the capture included, so capture() adds it back
      // with the new console layout.
      PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
      capture();
   }

   @Test
   public void requestCustomizerSeesEachRequest() throws Exception {
      start();
      final List<String> seen = new ArrayList<String>();
      VmomiServlet servlet =
            (VmomiServlet) _context.getBean("sdkService", Service.class).getServlet();
      // Records the HTTP method and the SOAP action of each request that reaches the servlet.
      servlet.setRequestCustomizer((httpRequest, request) ->
            seen.add(httpRequest.getMethod() + " " + request.getSoapAction()));
      assertEquals(200, post("/sdk", call("Greet", String.format(GREET, "Ann")), null).status);
      assertEquals(Arrays.asList("POST " + VERSION), seen);
   }
}
