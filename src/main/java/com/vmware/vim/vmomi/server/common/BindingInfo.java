package com.vmware.vim.vmomi.server.common;

/**
 * Contains client information which is specific for a given binding type.
 * There is no generic binding-type specific information as each binding is different.
 * Concrete {@link Request} implementations can store the binding information based on
 * which a upstream server or upper layer can implement specific logic.
 *
 * @see {@link TcpBindingInfo}
 */
public interface BindingInfo
{
}
