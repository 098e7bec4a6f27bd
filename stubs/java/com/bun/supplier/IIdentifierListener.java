/* Stand-in for the MSA device-id SDK's listener (outside SDK, not served by any registry). */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
