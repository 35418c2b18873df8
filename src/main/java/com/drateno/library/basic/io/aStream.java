/*
 * Defines the typed read, write and checksum calls that streams such as aMemoryStream override.
 * Each default does nothing and returns 0, false or null, so a subclass answers only the calls it
 * implements.
 */
package com.drateno.library.basic.io;

public class aStream {

    public byte readByte() {
        return 0;
    }

    public boolean readBoolean() {
        return false;
    }

    public short readShort() {
        return 0;
    }

    public int readInt() {
        return 0;
    }

    public int readVariableLengthInt() {
        return 0;
    }

    public float readFloat() {
        return 0;
    }

    public double readDouble() {
        return 0;
    }

    public long readLong() {
        return 0;
    }

    public String readString() {
        return null;
    }

    public void write(byte b) {
    }

    public void write(boolean b) {

    }

    public void write(short v) {

    }

    public void write(int v) {

    }

    public void writeVariableLengthInt(int value) {

    }

    public void write(float v) {

    }

    public void write(double v) {

    }

    public void write(long v) {

    }

    public void write(String s) {

    }

    public void write(byte[] data) {
    }

    public void enableMD5() {

    }

    public void enableMD5(String key) {

    }

    /**
     * The default reports failure, so a stream without checksum support never verifies.
     */
    public boolean verifyMD5() {
        return false;
    }

    public void close() {

    }

}
