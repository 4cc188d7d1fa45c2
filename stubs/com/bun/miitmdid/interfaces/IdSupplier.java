/*
 * Stand-in for the MSA OAID SDK's IdSupplier: the device's advertising ids. The stand-in device
 * has no OAID support, so nothing here hands one out.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
