/*
 * Data object that greet returns: the message text, the caller's tags and person as passed in, and
 * a reference to the counter object.
 */
package com.example.hello;

import com.vmware.vim.binding.vmodl.DataObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class Greeting implements DataObject {
   private String _message;
   /**
    * The setter stores and the getter returns the same array, so later changes to it are seen by
    * every holder.
    */
   private String[] _tags;
   private Person _person;
   /**
    * A reference to the counter, not its current value.
    */
   private ManagedObjectReference _counter;

   public String getMessage() {
      return _message;
   }

   public void setMessage(String message) {
      _message = message;
   }

   public String[] getTags() {
      return _tags;
   }

   public void setTags(String[] tags) {
      _tags = tags;
   }

   public Person getPerson() {
      return _person;
   }

   public void setPerson(Person person) {
      _person = person;
   }

   public ManagedObjectReference getCounter() {
      return _counter;
   }

   public void setCounter(ManagedObjectReference counter) {
      _counter = counter;
   }
}
