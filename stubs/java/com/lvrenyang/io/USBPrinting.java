// Stands in for the lvrenyang printer IO library's USBPrinting (com.lvrenyang.io). Plain stand-in
// for a device library: the project only creates one (SetFrag) and never uses it; USB printing
// goes through the app's own print/PrinterService.
package com.lvrenyang.io;

public class USBPrinting {
}
