package com.example.hello;

import com.vmware.vim.binding.vmodl.fault.InvalidArgument;

/**
 * The synchronous forms of {@link HelloService}'s methods, for in-process stubs
 * ({@code LocalClient.createStub}); the asynchronous forms are inherited.
 */
public interface HelloServiceStub extends HelloService {

   Greeting greet(String name, int count, String[] tags, Person person) throws InvalidArgument;
}
