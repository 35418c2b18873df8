/*
 * Loads a named text resource into an in-memory text stream and exposes its line and column
 * readers. openRead first asks the pack-file singleton for the bytes and, only when it has none,
 * reads them through a resource file stream. Every other method forwards to the memory stream that
 * openRead creates, so openRead must be called first.
 */
package com.drateno.battlecats;

import com.drateno.library.basic.io.aPackFile;
import com.drateno.library.basic.io.aResourceFileStream;
import com.drateno.library.basic.io.aResourceTextFileStream;
import com.drateno.library.basic.io.aTextMemoryStream;

public class aResourceTextFileStream2 extends aResourceTextFileStream
{
    /**
     * Replaced with a fresh stream on each openRead call and null until then, so readers called
     * earlier throw NullPointerException.
     */
    aTextMemoryStream mStream;

    public boolean openRead(String fileName)
    {
        byte[] data = aPackFile.getInstance().getData(fileName);
        mStream = new aTextMemoryStream();
        // When the pack returns bytes that the memory stream rejects, the method returns false
        // without trying the resource file.
        if (data != null) {
            if (mStream.openRead(data)) {
                return true;
            }
        } else {
            aResourceFileStream stream = new aResourceFileStream();
            if (stream.openRead(fileName) && mStream.openRead(stream.readData())) {
                return true;
            }
        }
        return false;
    }

    public String readLine()
    {
        return mStream.readLine();
    }

    public String[] readCSVLine()
    {
        return mStream.readCSVLine();
    }

    public String[] readTSVLine()
    {
        return mStream.readTSVLine();
    }

    public String[] readDelimitedLine(String delimiter)
    {
        return mStream.readDelimitedLine(delimiter);
    }

    public String readToEnd()
    {
        return mStream.readToEnd();
    }

    public int getCount()
    {
        return mStream.getCount();
    }

    public byte getByte(int column)
    {
        return mStream.getByte(column);
    }

    public short getShort(int column)
    {
        return mStream.getShort(column);
    }

    public int getInt(int column)
    {
        return mStream.getInt(column);
    }

    public float getFloat(int column)
    {
        return mStream.getFloat(column);
    }

    public double getDouble(int column)
    {
        return mStream.getDouble(column);
    }

    public String getString(int column)
    {
        return mStream.getString(column);
    }

    public void close()
    {
        mStream.close();
    }
}
