/*
 * Named byte values for code in this package; each name gives the byte's decimal value, with Neg
 * marking a negative signed value.
 */
package com.beltezo.rfidlock.util.protocol;

public class ProtocolConstants {

    /**
     * Package-private and not final, so they are not compile-time constants and cannot serve as
     * switch case labels.
     */
    static byte code3 = (byte) 0x03;
    static byte code4 = (byte) 0x04;
    static byte code5 = (byte) 0x05;
    static byte code6 = (byte) 0x06;
    static byte code9 = (byte) 0x09;
    static byte code10 = (byte) 0x0A;
    static byte code11 = (byte) 0x0B;
    static byte code12 = (byte) 0x0C;
    static byte code13 = (byte) 0x0D;

    /**
     * Names without Neg use the plain value: 0x10 is 16 and 0x1A is 26.
     */
    static byte code16 = (byte) 0x10;
    static byte code17 = (byte) 0x11;
    static byte code18 = (byte) 0x12;
    static byte code19 = (byte) 0x13;

    static byte code20 = (byte) 0x14;
    static byte code21 = (byte) 0x15;
    static byte code22 = (byte) 0x16;
    static byte code23 = (byte) 0x17;
    static byte code24 = (byte) 0x18;
    static byte code25 = (byte) 0x19;
    static byte code26 = (byte) 0x1A;
    static byte code27 = (byte) 0x1B;
    static byte code28 = (byte) 0x1C;
    static byte code29 = (byte) 0x1D;
    static byte code32 = (byte) 0x20;
    static byte code33 = (byte) 0x21;
    static byte code34 = (byte) 0x22;
    static byte code35 = (byte) 0x23;
    static byte code36 = (byte) 0x24;
    static byte code37 = (byte) 0x25;
    static byte code40 = (byte) 0x28;
    /**
     * Java bytes above 0x7F are negative, so names use the signed value: 0xE0 is 224, and 224 -
     * 256 = -32, hence codeNeg32.
     */
    static byte codeNeg32 = (byte) 0xE0;
    static byte codeNeg31 = (byte) 0xE1;
    static byte codeNeg29 = (byte) 0xE3;
    /**
     * The same rule gives 0x80 as -128 and 0x89 as -119.
     */
    static byte codeNeg128 = (byte) 0x80;
    static byte codeNeg127 = (byte) 0x81;
    static byte codeNeg126 = (byte) 0x82;
    static byte codeNeg125 = (byte) 0x83;
    static byte codeNeg124 = (byte) 0x84;
    static byte codeNeg123 = (byte) 0x85;
    static byte codeNeg122 = (byte) 0x86;
    static byte codeNeg121 = (byte) 0x87;
    static byte codeNeg120 = (byte) 0x88;
    static byte codeNeg119 = (byte) 0x89;

    /**
     * 0xAA is 170 - 256 = -86 and 0xBB is 187 - 256 = -69.
     */
    static byte codeNeg86 = (byte) 0xAA;
    static byte codeNeg69 = (byte) 0xBB;
}
