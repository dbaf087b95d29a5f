// Stands in for the geekmaker pay keyboard SDK's IPayRequest (com.geekmaker.paykeyboard). Plain
// stand-in for a USB device: the payment a keyboard sends up (DefaultKeyboardListener.onPay). The
// project reads nothing from it.
package com.geekmaker.paykeyboard;

public interface IPayRequest {
}
