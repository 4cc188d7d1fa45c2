/*
 * Stand-in for the MSA OAID SDK's IIdentifierListener: told whether the device supports the ids,
 * with the supplier when it does.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupported, IdSupplier supplier);
}
