/*
 * Holds the settings of one servlet registration: the path it is served at, the servlet instance,
 * its init parameters and its transport guarantee. Each is a plain mutable field with no checks,
 * read back unchanged by its getter.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.http.Service;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;

/**
 * A servlet served at a path. No init parameters and no transport guarantee unless set.
 */
public class ServiceImpl implements Service {
   private String _path;
   private Servlet _servlet;
   /**
    * Starts as an empty mutable map; setInitParameters swaps in the given map by reference, so the
    * getter returns whatever map was last set, including null.
    */
   private Map<String, String> _initParameters = new HashMap<String, String>();
   /**
    * Stays NONE until a transport guarantee is set.
    */
   private TransportGuarantee _transportGuarantee = TransportGuarantee.NONE;

   @Override
   public String getPath() {
      return _path;
   }

   @Override
   public void setPath(String path) {
      _path = path;
   }

   @Override
   public Servlet getServlet() {
      return _servlet;
   }

   @Override
   public void setServlet(Servlet servlet) {
      _servlet = servlet;
   }

   @Override
   public Map<String, String> getInitParameters() {
      return _initParameters;
   }

   @Override
   public void setInitParameters(Map<String, String> initParameters) {
      _initParameters = initParameters;
   }

   @Override
   public void setTransportGuarantee(TransportGuarantee transportGuarantee) {
      _transportGuarantee = transportGuarantee;
   }

   @Override
   public TransportGuarantee getTransportGuarantee() {
      return _transportGuarantee;
   }

   @Override
   public String toString() {
      // Gives the runtime class's simple name and the path, e.g. "ServiceImpl /sdk", or "... null"
      // before a path is set.
      return getClass().getSimpleName() + " " + _path;
   }
}
