/*
 * Implements the root object: the property getters complete their futures from configured fields,
 * greet checks its count and builds a Greeting, and login compares the caller's credentials with
 * the two configured pairs, then attaches UserAuthData to the session taken from the future.
 */
package com.example.hello;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.session.Session;

public class HelloServiceImpl extends ManagedObjectBase implements HelloService {
   private final Counter _counter;
   /**
    * Used as the message prefix in greet unless setGreeting replaces it.
    */
   private String _greeting = "Hello";
   private Person _owner;
   private String _userName;
   private String _password;
   private String _readOnlyUser;
   private String _readOnlyPassword;

   public HelloServiceImpl(String moId, AdapterServer server, Counter counter) {
      super(moId, server);
      _counter = counter;
   }

   public void setGreeting(String greeting) {
      _greeting = greeting;
   }

   public void setOwner(Person owner) {
      _owner = owner;
   }

   public void setUserName(String userName) {
      _userName = userName;
   }

   public void setPassword(String password) {
      _password = password;
   }

   public void setReadOnlyUser(String readOnlyUser) {
      _readOnlyUser = readOnlyUser;
   }

   public void setReadOnlyPassword(String readOnlyPassword) {
      _readOnlyPassword = readOnlyPassword;
   }

   @Override
   public void getGreeting(Future<String> result) {
      result.set(_greeting);
   }

   @Override
   public void getOwner(Future<Person> result) {
      result.set(_owner);
   }

   @Override
   public void getCounter(Future<ManagedObjectReference> result) {
      // Completes with the counter's reference rather than the object.
      result.set(_counter._getRef());
   }

   @Override
   public void greet(String name, int count, String[] tags, Person person, Future<Greeting> result) {
      // Zero or a negative count is thrown as InvalidArgument naming "count"; count 0 gives "count
      // must be at least 1, not 0".
      if (count < 1) {
         InvalidArgument fault = new InvalidArgument();
         fault.setInvalidProperty("count");
         fault.setMessage("count must be at least 1, not " + count);
         throw fault;
      }
      Greeting greeting = new Greeting();
      // With the default greeting, name "World" and count 2 this gives "Hello, World (x2)"; a null
      // name appears as "null".
      greeting.setMessage(_greeting + ", " + name + " (x" + count + ")");
      greeting.setTags(tags);
      greeting.setPerson(person);
      greeting.setCounter(_counter._getRef());
      result.set(greeting);
   }

   @Override
   public void login(String userName, String password, Future<Void> result) {
      // Login succeeds when either pair matches in both fields; the read-only user name with the
      // full user's password fails unless both passwords are equal.
      if ((!_userName.equals(userName) || !_password.equals(password))
            && (!_readOnlyUser.equals(userName) || !_readOnlyPassword.equals(password))) {
         InvalidLogin fault = new InvalidLogin();
         fault.setMessage("Cannot log in: unknown user name or wrong password");
         throw fault;
      }
      // The cast relies on the server passing a ServerFuture, the only route here from the future
      // to the activation and its session.
      Session session = ((ServerFuture<Void>) result).getActivation().getSession();
      // Existing auth data is kept, so a second login under another user name leaves the session's
      // user unchanged.
      if (session.getAuthData() == null) {
         session.setAuthData(new UserAuthData(userName));
      }
      result.set(null);
   }
}
