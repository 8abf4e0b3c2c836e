package com.ralletor.bg.core.server.bgtypes;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 Reads the objects that BG_TOutputStream writes.
 */
public class BG_TInputStream implements BG_IInputStream
{
    /**
     Stream to read the tagged data from
     */
    private
    DataInputStream iInput;
    
    /**
     Constructor
     
     @param aInputStream the InputStream to read streamable objects from
     */
    public
    BG_TInputStream(InputStream aInputStream)
    {
        SetInputStream(aInputStream);
    }
    
    /**
     Replaces the stream that the following reads take their data from.
     */
    public
    void
    SetInputStream(InputStream aInputStream)
    {
        if (aInputStream instanceof DataInputStream)
            iInput = (DataInputStream) aInputStream;
        else
            iInput = new DataInputStream(aInputStream);
    }
    
    /**
     Method to read the next Object from the InputStream.
     
     @throws BG_TStreamException on an unknown tag, a missing trailer or a stream that ends early
     */
    public final
    Object
    ReadObject()
    throws IOException
    {
        try
        {
            return ReadTagged(iInput.readUnsignedByte());
        }
        catch (EOFException e)
        {
            throw new BG_TStreamException("BG_TInputStream.ReadObject:Unexpected end of stream");
        }
    }
    
    private
    Object
    ReadTagged(int aTag)
    throws IOException
    {
        switch (aTag)
        {
            case 0:
                return null;
            case 1:
                return Byte.valueOf(iInput.readByte());
            case 2:
                return Short.valueOf(iInput.readShort());
            case 3:
                return Integer.valueOf(iInput.readInt());
            case 4:
                return Long.valueOf(iInput.readLong());
            case 5:
                return new BG_TUInt8(iInput.readUnsignedByte());
            case 6:
                return new BG_TUInt16(iInput.readUnsignedShort());
            case 7:
                return new BG_TUInt32(iInput.readInt());
            case 8:
                return new BG_TUInt64(iInput.readLong());
            case 9:
                return Boolean.valueOf(iInput.readBoolean());
            case 10:
                return Character.valueOf((char) iInput.readUnsignedByte());
            case 11:
                return Float.valueOf(iInput.readFloat());
            case 12:
                return Double.valueOf(iInput.readDouble());
            case 13:
                // WritePackable (13) and InsertClassHeader (14) frame a class alike.
            case 14:
                return ReadPackable();
            case 64:
                return ReadAny();
            case 65:
                return ReadString();
            case 66:
                return UnPack(new BG_TFileInfo());
            case 67:
                return UnPack(new BG_TURL());
            case 68:
                return UnPack(new BG_TUserInfo());
            case 69:
                return ReadHashtable();
            case 70:
                return ReadVector();
            case 71:
                return UnPack(new BG_TList());
            case 72:
                return ReadDate();
            case 73:
                return UnPack(new BG_TTree());
            default:
                throw new BG_TStreamException("BG_TInputStream.ReadObject:Unknown tag:" + aTag);
        }
    }
    
    /**
     Reads a value of the given class, or throws when the stream holds another one.
     */
    private
    Object
    ReadExpected(Class<?> aClass)
    throws IOException
    {
        Object tObject = ReadObject();
        if (!aClass.isInstance(tObject))
            throw new BG_TStreamException("BG_TInputStream.ReadObject:Expected " + aClass.getSimpleName() + " but read " + ((tObject != null) ? tObject.getClass().getName() : "null"));
        return tObject;
    }
    
    private
    Object
    UnPack(BG_IPackable aPackable)
    throws IOException
    {
        aPackable.BG_UnPack(this);
        return aPackable;
    }
    
    private
    String
    ReadString()
    throws IOException
    {
        // The packed char count, then tag 15 with the byte count, then two bytes per char.
        int tLength = (int) PullBG_TUInt32();
        if (iInput.readUnsignedByte() != 15 || iInput.readInt() != tLength * 2)
            throw new BG_TStreamException("BG_TInputStream.ReadString:Bad string header");
        char[] tChars = new char[tLength];
        for (int tIdx = 0; tIdx < tLength; tIdx++)
            tChars[tIdx] = iInput.readChar();
        return new String(tChars);
    }
    
    private
    Date
    ReadDate()
    throws IOException
    {
        // Whole seconds as UInt32 or UInt64, then the remaining micros as UInt32.
        long tSeconds = ((Number) ReadExpected(Number.class)).longValue();
        long tMicros = PullBG_TUInt32();
        return new Date(tSeconds * 1000 + tMicros / 1000);
    }
    
    private
    Object
    ReadAny()
    throws IOException
    {
        // Tag 5 and the type code; code 0 is a BG_TAnyNull with no value.
        if (((BG_TUInt8) ReadExpected(BG_TUInt8.class)).intValue() == 0)
            return BG_TAnyNull.sInstance;
        return ReadObject();
    }
    
    private
    Hashtable
    ReadHashtable()
    throws IOException
    {
        // A Hashtable holds no null, so an Any null value stays BG_TAnyNull.sInstance.
        int tSize = (int) PullBG_TUInt32();
        Hashtable tHashtable = new Hashtable();
        for (int tIdx = 0; tIdx < tSize; tIdx++)
        {
            Object tKey = ReadObject();
            tHashtable.put(tKey, ReadExpectedAny());
        }
        return tHashtable;
    }
    
    private
    Vector
    ReadVector()
    throws IOException
    {
        // The header holds from, to, true and false, as WriteVector writes it.
        int tFrom = ((Integer) ReadExpected(Integer.class)).intValue();
        int tTo = ((Integer) ReadExpected(Integer.class)).intValue();
        ReadExpected(Boolean.class);
        ReadExpected(Boolean.class);
        Vector tVector = new Vector();
        for (int tIdx = tFrom; tIdx < tTo; tIdx++)
        {
            Object tObject = ReadExpectedAny();
            tVector.add((tObject == BG_TAnyNull.sInstance) ? null : tObject);
        }
        return tVector;
    }
    
    /**
     Reads an Any-wrapped value, as map values and list elements are written.
     */
    private
    Object
    ReadExpectedAny()
    throws IOException
    {
        if (iInput.readUnsignedByte() != 64)
            throw new BG_TStreamException("BG_TInputStream.ReadObject:Expected Any");
        return ReadAny();
    }
    
    private
    Object
    ReadPackable()
    throws IOException
    {
        // The class is named by its simple name in this package and made by its no-argument
        // constructor.
        byte[] tClassName = new byte[iInput.readInt()];
        iInput.readFully(tClassName);
        String tName = new String(tClassName);
        Object tObject;
        try
        {
            tObject = Class.forName(getClass().getPackage().getName() + "." + tName).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new BG_TStreamException("BG_TInputStream.ReadObject:Unsupported class:" + tName);
        }
        if (!(tObject instanceof BG_IPackable))
            throw new BG_TStreamException("BG_TInputStream.ReadObject:Not packable:" + tName);
        UnPack((BG_IPackable) tObject);
        if (iInput.readUnsignedByte() != 255)
            throw new BG_TStreamException("BG_TInputStream.ReadObject:Missing trailer of " + tName);
        return tObject;
    }
    
    /**
     Expose unpacking routines.
     */
    public final
    long
    PullBG_TUInt32()
    throws IOException
    {
        return ((BG_TUInt32) ReadExpected(BG_TUInt32.class)).longValue();
    }
}
