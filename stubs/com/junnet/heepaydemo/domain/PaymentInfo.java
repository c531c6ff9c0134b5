// Stand-in for the Heepay demo's PaymentInfo (com.junnet.heepaydemo.domain): the app only declares fields of this type.
package com.junnet.heepaydemo.domain;

/** Heepay payment details. */
public class PaymentInfo {
}
