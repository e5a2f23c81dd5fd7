package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device advertising-id service (MSA OAID SDK): the result listener.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
