package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device advertising-id service (MSA OAID SDK): the id holder.
 */
public interface IdSupplier {
    String getOAID();
}
