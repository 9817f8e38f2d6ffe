// Stand-in for the in2wow ad SDK's I2WAdEventDelegate: the hook a splash activity may hand out for
// multi-offer ad events.
package com.torrobex.sdk;

public interface I2WAdEventDelegate {
}
