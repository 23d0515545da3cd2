package com.example.hello;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.vmomi.core.Future;

/**
 * The example's root managed object. Each method completes the future that the server passes as
 * its last argument; a getter of one future argument is a property.
 */
public interface HelloService extends ManagedObject {

   void getGreeting(Future<String> result);

   void getOwner(Future<Person> result);

   void getCounter(Future<ManagedObjectReference> result);

   /**
    * Greets a person: the message names the person and the count of greetings; a count below one
    * is an {@link InvalidArgument}.
    */
   void greet(String name, int count, String[] tags, Person person, Future<Greeting> result)
      throws InvalidArgument;

   /**
    * Checks the user name and password against the example's settings (the user or the read-only
    * user) and logs the session in.
    */
   void login(String userName, String password, Future<Void> result) throws InvalidLogin;
}
