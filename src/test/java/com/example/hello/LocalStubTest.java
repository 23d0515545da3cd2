/*
 * Builds a HelloServiceStub from the LocalClient bean, aimed at the reference of the helloService
 * bean at the version bean, and calls greet on it in-process. A count of 1 returns a greeting and
 * a count of 0 must throw InvalidArgument. The overload taking a BlockingFuture delivers its
 * Greeting through future.get().
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.LocalClient;

/**
 * An in-process stub of the root object answers a synchronous and an asynchronous call; a
 * synchronous call throws the method's fault.
 */
public class LocalStubTest extends ExampleTestSupport {

   @Test
   public void stubAnswersSyncAndAsyncCalls() throws Exception {
      start();
      LocalClient client = _context.getBean("localClient", LocalClient.class);
      HelloServiceStub hello = client.createStub(HelloServiceStub.class,
            _context.getBean("helloService", ManagedObject.class)._getRef(),
            _context.getBean("version", VmodlVersion.class), null);

      assertEquals("Hello, Ann (x1)", hello.greet("Ann", 1, null, null).getMessage());
      try {
         hello.greet("Ann", 0, null, null);
         // Reached only if greet returns instead of throwing, and then the test fails.
         fail();
      } catch (InvalidArgument expected) {
      }

      BlockingFuture<Greeting> future = new BlockingFuture<Greeting>();
      hello.greet("Bob", 2, null, null, future);
      assertEquals("Hello, Bob (x2)", future.get().getMessage());
   }
}
