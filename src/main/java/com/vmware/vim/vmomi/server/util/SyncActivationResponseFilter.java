/*
 * Adapts a list of synchronous Filter callbacks to the asynchronous ActivationResponseFilter
 * contract. filter runs each non-null entry in list order on the calling thread and then marks the
 * future done. The list is held by reference, so changes through addFilter or the list returned by
 * getFilters affect later calls.
 */
package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationResponseFilter;

import java.util.ArrayList;
import java.util.List;

public class SyncActivationResponseFilter implements ActivationResponseFilter {

   public static interface Filter {

      public void filter(Activation activation);
   }

   private List<Filter> _filters;

   /**
    * The given list is stored without copying, and addFilter appends to it.
    */
   public SyncActivationResponseFilter(List<Filter> filters) {
      if (filters == null) {
         throw new IllegalArgumentException("filters should not be null");
      }
      _filters = filters;
   }

   public SyncActivationResponseFilter() {
      this(new ArrayList<Filter>());
   }

   public void addFilter(Filter filter) {
      _filters.add(filter);
   }

   public void setFilters(List<Filter> filters) {
      if (filters == null) {
         throw new IllegalArgumentException("filters should not be null");
      }
      _filters = filters;
   }

   public List<Filter> getFilters() {
      return _filters;
   }

   @Override
   public void filter(Activation activation, Future future) {
      // Null entries are skipped. If a filter throws, the remaining filters do not run and setDone
      // is not reached.
      for (Filter filter : _filters) {
         if (filter == null) {
            continue;
         }

         filter.filter(activation);
      }

      future.setDone();
   }
}
