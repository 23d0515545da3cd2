/*
 * Describes a servlet mapped at a path, with its init parameters and the transport guarantee
 * (none, integral or confidential) required of requests to it.
 */
package com.vmware.vim.vmomi.server.http;

import java.util.Map;

import javax.servlet.Servlet;

public interface Service {
   public enum TransportGuarantee {
      NONE, INTEGRAL, CONFIDENTIAL
   }

   String getPath();
   void setPath(String path);

   Servlet getServlet();
   void setServlet(Servlet servlet);

   Map<String, String> getInitParameters();
   void setInitParameters(Map<String, String> initParameters);

   void setTransportGuarantee(TransportGuarantee t);
   TransportGuarantee getTransportGuarantee();
}
