/*
 * Data object with a name, null until set, and an int age, 0 until set.
 */
package com.example.hello;

import com.vmware.vim.binding.vmodl.DataObject;

public class Person implements DataObject {
   private String _name;
   private int _age;

   public String getName() {
      return _name;
   }

   public void setName(String name) {
      _name = name;
   }

   public int getAge() {
      return _age;
   }

   public void setAge(int age) {
      _age = age;
   }
}
