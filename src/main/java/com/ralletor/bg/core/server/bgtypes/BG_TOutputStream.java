/*
 * Serializes Java values into a tagged binary format over a DataOutputStream. WriteObject picks an
 * encoding from the runtime type, writes a one-byte marker and then the value, and recurses into
 * map entries, list elements and packable objects, whose BG_Pack calls back into this stream
 * through WriteObject or the Push methods. Map values and list elements are each wrapped by
 * WriteBG_TAnyPrefix, which adds a type code from BG_TBGTypes; map keys are written bare. The
 * wrapped stream is the only state, and GetDataOutputStream exposes it so raw bytes can be
 * interleaved with tagged values in the order a reader expects.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BG_TOutputStream implements BG_IOutputStream
{
    /**
     Stream to write non BG_T data. For example raw-data
     */
    private
    DataOutputStream iOutput;
    
    /**
     Constructor
     
     @param aOutputStream the OutputStream to write streamable objects to
     */
    public
    BG_TOutputStream(OutputStream aOutputStream)
    {
        // Reuses a DataOutputStream as given instead of wrapping it again, so bytes written
        // through GetDataOutputStream and through this class reach the same stream in call order.
        if (aOutputStream instanceof DataOutputStream)
            iOutput = (DataOutputStream) aOutputStream;
        else
            iOutput = new DataOutputStream(aOutputStream);
    }
    
    /**
     * Returns the underlying DataOutputStream to write non BG_T data. For example raw-data
     * @return the DataOutputStream to write non BG_T data
     */
    public 
    DataOutputStream GetDataOutputStream()
    {
        return iOutput;
    }
    
    /**
     Method to write an Object to the OutputStream.
     
     @param aObject the object to write to the stream
     
     @throws java.io.IOException if an error occurs in writing the object
     */
    public final
    void
    WriteObject(Object aObject)
    throws IOException
    {
        // A null becomes the single byte 0 with no payload. Branch order matters: the unsigned
        // BG_T number types are tested before the boxed Java types, a Number that is neither but
        // implements BG_IPackable is packed by class name, and any other Number, such as a
        // BigInteger, throws BG_TStreamException.
        if (aObject == null)
            iOutput.writeByte(0);
        else if (aObject instanceof String)
            WriteString((String) aObject);
        else if (aObject instanceof char[])
            WriteString(new String((char[]) aObject));
        else if (aObject instanceof Number)
        {
            if (aObject instanceof BG_TUInt32)
                BG_TUInt32.BG_PackFast(iOutput, ((BG_TUInt32) aObject).longValue());
            else if (aObject instanceof BG_TUInt64)
                BG_TUInt64.BG_PackFast(iOutput, ((BG_TUInt64) aObject).longValue());
            else if (aObject instanceof BG_TUInt16)
                BG_TUInt16.BG_PackFast(iOutput, ((BG_TUInt16) aObject).intValue());
            else if (aObject instanceof BG_TUInt8)
                BG_TUInt8.BG_PackFast(iOutput, ((BG_TUInt8) aObject).shortValue());
            else if (aObject instanceof Integer)
            {
                iOutput.writeByte(3);
                iOutput.writeInt(((Integer) aObject).intValue());
            }
            else if (aObject instanceof Long)
            {
                iOutput.writeByte(4);
                iOutput.writeLong(((Long) aObject).longValue());
            }
            else if (aObject instanceof Short)
            {
                iOutput.writeByte(2);
                iOutput.writeShort(((Short) aObject).intValue());
            }
            else if (aObject instanceof Double)
            {
                iOutput.writeByte(12);
                iOutput.writeDouble(((Double) aObject).doubleValue());
            }
            else if (aObject instanceof Byte)
            {
                iOutput.writeByte(1);
                iOutput.writeByte(((Byte) aObject).intValue());
            }
            else if (aObject instanceof Float)
            {
                iOutput.writeByte(11);
                iOutput.writeFloat(((Float) aObject).floatValue());
            }
            else if (aObject instanceof BG_IPackable)
                WritePackable((BG_IPackable) aObject);
            else
                throw new BG_TStreamException("BG_TOutputStream.WriteObject:Unsupported Object:" + aObject.getClass().getName());
        }
        else if (aObject instanceof BG_IPackable)
        {
            // Packables with their own marker are written as that marker plus their BG_Pack
            // output, without the class-name header and 255 trailer that WritePackable adds for
            // every other packable.
            if (aObject instanceof BG_TURL)
                WriteURL((BG_TURL) aObject);
            else if (aObject instanceof BG_TFileInfo)
                WriteFileInfo((BG_TFileInfo) aObject);
            else if (aObject instanceof BG_TUserInfo)
                WriteUserInfo((BG_TUserInfo) aObject);
            else if (aObject instanceof BG_TTree)
                WriteTree((BG_TTree) aObject);
            else if (aObject instanceof BG_TList)
                WriteList((BG_TList) aObject);
            else
                WritePackable((BG_IPackable) aObject);
        }
        else if (aObject instanceof Date)
            WriteDate((Date) aObject);
        else if (aObject instanceof Map)
        {
            // The collection is locked for the whole write, so code that also synchronizes on it
            // cannot change it between the count and the entries.
            synchronized (aObject)
            {
                WriteHashtable((Map) aObject);
            }
        }
        else if (aObject instanceof List)
        {
            synchronized (aObject)
            {
                WriteVector((List) aObject);
            }
        }
        else if (aObject instanceof Boolean)
        {
            iOutput.writeByte(9);
            iOutput.writeBoolean(((Boolean) aObject).booleanValue());
        }
        else if (aObject instanceof Character)
        {
            iOutput.writeByte(10);
            // Only the low 8 bits of the char are written: 0x41 is kept as is, while 0x20AC goes
            // out as 0xAC.
            iOutput.writeByte(0xff & ((Character) aObject).charValue());
        }
        else if (aObject instanceof BG_TAnyNull)
        {
            // The null marker is written as an Any header with type code 0 and no payload.
            WriteBG_TAnyPrefix(aObject);
            WriteBG_TAnyPostfix();
        }
        else if (aObject instanceof Throwable){
            // A Throwable is not written itself; the object returned by BG_EException.ThrowExc is
            // packed in its place.
            WritePackable(BG_EException.ThrowExc((Throwable)aObject));
        }
        else
            throw new BG_TStreamException("BG_TOutputStream.WriteObject:Unsupported Object:" + aObject.getClass().getName());
    }
    
    private final
    void
    WriteString(String aString)
    throws IOException
    {
        // A string carries its length twice. The char count is packed as BG_TUInt32, then marker
        // 15 is followed by an int byte count of twice the chars, then the UTF-16 big-endian chars
        // from writeChars. For "ab" that is count 2, byte count 4 and four char bytes.
        iOutput.writeByte(65);
        int tLength = aString.length();
        BG_TUInt32.BG_PackFast(iOutput, tLength);
        iOutput.writeByte(15);
        iOutput.writeInt(tLength * 2);
        iOutput.writeChars(aString);
    }
    
    private final
    void
    WriteDate(Date aDate)
    throws IOException
    {
        iOutput.writeByte(72);
        long tDate = aDate.getTime();
        // Splits milliseconds into whole seconds and the remainder in micros. For 1500 ms, tSeconds
        // is 1 and tMicros is 500000.
        long tSeconds = tDate / 1000;
        long tMicros = (tDate - tSeconds * 1000) * 1000;
        // Seconds that fit in an unsigned 32-bit value use the BG_TUInt32 packing, larger ones the
        // BG_TUInt64 packing. A date before the epoch gives negative parts because division
        // truncates toward zero: -1500 ms yields -1 second and -500000 micros, and takes the
        // 32-bit branch.
        if (tSeconds <= 0xffffffffL)
            BG_TUInt32.BG_PackFast(iOutput, tSeconds);
        else
            BG_TUInt64.BG_PackFast(iOutput, tSeconds);
        BG_TUInt32.BG_PackFast(iOutput, tMicros);
    }
    
    private final
    void
    WriteHashtable(Map aHashtable)
    throws IOException
    {
        iOutput.writeByte(69);
        // The count is written before the keys are copied; the loop then walks the copied key
        // array and looks each value up again.
        BG_TUInt32.BG_PackFast(iOutput, aHashtable.size());
        Object[] tKeys = aHashtable.keySet().toArray();
        Object tKey;
        Object tValue;
        for (int tIdx = 0; tIdx < tKeys.length; tIdx++)
        {
            tKey = tKeys[tIdx];
            tValue = aHashtable.get(tKey);
            WriteObject(tKey);
            // A null value is written as the BG_TAnyNull marker and an existing marker is written
            // unchanged; any other value is wrapped in an Any header so its type travels with it.
            if (tValue == null)
                WriteObject(BG_TAnyNull.sInstance);
            else if (tValue instanceof BG_TAnyNull)
                WriteObject(tValue);
            else
            {
                WriteBG_TAnyPrefix(tValue);
                WriteObject(tValue);
                WriteBG_TAnyPostfix();
            }
        }
    }
    
    private final
    void
    WriteVector(List aList)
    throws IOException
    {
        iOutput.writeByte(70);
        // The header is two tagged ints, start 0 and end size, then two tagged booleans, true and
        // false, and the loop covers exactly that range. An empty list writes the header with end
        // 0 and no elements.
        int tFrom = 0;
        iOutput.writeByte(3);
        iOutput.writeInt(tFrom);
        int tTo = aList.size();
        iOutput.writeByte(3);
        iOutput.writeInt(tTo);
        iOutput.writeByte(9);
        iOutput.writeBoolean(true);
        iOutput.writeByte(9);
        iOutput.writeBoolean(false);
        Object tObject;
        for (int tIdx = tFrom; tIdx < tTo; tIdx++)
        {
            tObject = aList.get(tIdx);
            if (tObject == null)
                WriteObject(BG_TAnyNull.sInstance);
            else if (tObject instanceof BG_TAnyNull)
                WriteObject(tObject);
            else
            {
                WriteBG_TAnyPrefix(tObject);
                WriteObject(tObject);
                WriteBG_TAnyPostfix();
            }
        }
    }
    
    /**
     Prepending of the BG_Any class.
     */
    public final
    void
    WriteBG_TAnyPrefix(Object aObject)
    throws IOException
    {
        // Writes marker 64, then marker 5 and a one-byte type code: 0 for the null marker, 0x12
        // for any Throwable, otherwise the code from BG_TBGTypes. A lookup result of 0 throws, and
        // by then the 64 is already on the stream.
        iOutput.writeByte(64);
        byte tBGType;
        if (aObject instanceof BG_TAnyNull)
            tBGType = 0;
        else if (aObject instanceof Throwable)
            tBGType = 0x12;
        else
        {
            tBGType = BG_TBGTypes.GetAnyTypeForClass(aObject);
            if (tBGType == 0)
                throw new BG_TStreamException("BG_TOutputStream.WriteBG_TAnyPrefix:Unsupported Object:" + ((aObject != null) ? aObject.getClass().getName() : "null"));
        }
        iOutput.writeByte(5);
        iOutput.writeByte(tBGType);
    }
    
    /**
     Appending of the BG_Any class.
     */
    public final
    void
    WriteBG_TAnyPostfix()
    throws IOException
    {
    }
    
    /**
     * Public form of the wrapping used for map values and list elements: null becomes the
     * BG_TAnyNull marker, an existing marker is written unchanged, and other values get the Any
     * header followed by their normal encoding.
     */
    public void WriteAsBG_TAny(Object aValue)
    throws IOException
    {
        if (aValue == null)
            WriteObject(BG_TAnyNull.sInstance);
        else if (aValue instanceof BG_TAnyNull)
            WriteObject(aValue);
        else
        {
            WriteBG_TAnyPrefix(aValue);
            WriteObject(aValue);
            WriteBG_TAnyPostfix();
        }
    }
    
    private final
    void
    WritePackable(BG_IPackable aPackable)
    throws IOException
    {
        // The simple class name is encoded with the platform default charset, and its byte count,
        // not its char count, is written as the length. BG_Pack then writes the fields back
        // through this stream, possibly recursing, and writeByte keeps the low 8 bits of 255, so
        // the trailer is 0xFF.
        byte[] tClassName = aPackable.getClass().getSimpleName().getBytes();
        iOutput.writeByte(13);
        iOutput.writeInt(tClassName.length);
        iOutput.write(tClassName);
        aPackable.BG_Pack(this);
        iOutput.writeByte(255);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TUInt32(long aUInt32)
    throws IOException
    {
        BG_TUInt32.BG_PackFast(iOutput, aUInt32);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TUInt16(int aUInt16)
    throws IOException
    {
        BG_TUInt16.BG_PackFast(iOutput, aUInt16);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TUInt8(short aUInt8)
    throws IOException
    {
        BG_TUInt8.BG_PackFast(iOutput, aUInt8);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TInt32(int aInt32)
    throws IOException
    {
        // Tag 3 plus a 4-byte big-endian int is the layout WriteObject gives an Integer, so a
        // field pushed here reads back like one written through WriteObject; the other signed Push
        // methods mirror their boxed types the same way.
        iOutput.writeByte(3);
        iOutput.writeInt(aInt32);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TInt16(short aInt16)
    throws IOException
    {
        iOutput.writeByte(2);
        iOutput.writeShort(aInt16);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TInt8(byte aInt8)
    throws IOException
    {
        iOutput.writeByte(1);
        iOutput.writeByte(aInt8);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TBool(boolean aBool)
    throws IOException
    {
        iOutput.writeByte(9);
        iOutput.writeBoolean(aBool);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TFloat(float aFloat)
    throws IOException
    {
        iOutput.writeByte(11);
        iOutput.writeFloat(aFloat);
    }
    
    /**
     Expose packing routines.
     */
    public final
    void
    PushBG_TDouble(double aDouble)
    throws IOException
    {
        iOutput.writeByte(12);
        iOutput.writeDouble(aDouble);
    }
    
    private final
    void
    WriteURL(BG_TURL aURL)
    throws IOException
    {
        iOutput.writeByte(67);
        aURL.BG_Pack(this);
    }
    
    private final
    void
    WriteFileInfo(BG_TFileInfo aFileInfo)
    throws IOException
    {
        iOutput.writeByte(66);
        aFileInfo.BG_Pack(this);
    }
    
    private final
    void
    WriteUserInfo(BG_TUserInfo aUserInfo)
    throws IOException
    {
        iOutput.writeByte(68);
        aUserInfo.BG_Pack(this);
    }
    
    private final
    void
    WriteTree(BG_TTree aTree)
    throws IOException
    {
        iOutput.writeByte(73);
        aTree.BG_Pack(this);
    }
    
    private final
    void
    WriteList(BG_TList aList)
    throws IOException
    {
        iOutput.writeByte(71);
        aList.BG_Pack(this);
    }
    
    /**
     Writes the class header: marker, big-endian name length and the name bytes.
     */
    public
    void
    InsertClassHeader(String aClassName)
    throws IOException
    {
        // Writes marker 14, then the length as four bytes with the most significant first, the
        // same layout writeInt gives. The length is the name's char count, while the bytes come
        // from the platform default charset.
        iOutput.writeByte(14);
        int tSize = aClassName.length();
        iOutput.write((tSize >>> 24) & 0xFF);
        iOutput.write((tSize >>> 16) & 0xFF);
        iOutput.write((tSize >>>  8) & 0xFF);
        iOutput.write((tSize >>>  0) & 0xFF);
        iOutput.write(aClassName.getBytes());
    }
    
    /**
     Writes the class trailer marker.
     */
    public
    void
    InsertClassTrailer(String aClassName)
    throws IOException
    {
        // The class name is ignored; only the 0xFF trailer is written, the same byte that
        // WritePackable ends an object with.
        iOutput.writeByte(0xff);
    }
}
