/*
 * Extends the common request with one object that correlation tasks register under the request's
 * correlation ID.
 */
package com.vmware.vim.vmomi.server.http.impl;

public class RequestImpl extends com.vmware.vim.vmomi.server.common.impl.RequestImpl {

    /**
     * Volatile so that an object set on the request thread is visible to the executor thread that
     * runs the correlation task.
     */
    volatile Object _object;

    public void setObject(Object object) {
        _object = object;
    }

    public Object getObject() {
        return _object;
    }
}
