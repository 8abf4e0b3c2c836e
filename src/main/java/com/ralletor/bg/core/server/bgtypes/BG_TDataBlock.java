package com.ralletor.bg.core.server.bgtypes;

/**
 A block of raw bytes that prints itself as a readable dump.
 */
public class BG_TDataBlock
{
    private
    byte[]
    iData;
    
    public
    BG_TDataBlock(byte[] aData)
    {
        iData = aData;
    }
    
    /**
     One line per 16 bytes: the offset, the bytes in hex and the printable characters, '.' for
     the others.
     */
    public
    String
    toString()
    {
        StringBuilder tResult = new StringBuilder(iData.length * 5 + 80);
        for (int tLine = 0; tLine < iData.length; tLine += 16)
        {
            tResult.append(String.format("%08x ", tLine));
            StringBuilder tChars = new StringBuilder(16);
            for (int tIdx = tLine; tIdx < tLine + 16; tIdx++)
            {
                if (tIdx < iData.length)
                {
                    int tByte = iData[tIdx] & 0xff;
                    tResult.append(String.format(" %02x", tByte));
                    tChars.append((tByte >= 0x20 && tByte < 0x7f) ? (char) tByte : '.');
                }
                else
                    tResult.append("   ");
            }
            tResult.append("  ").append(tChars).append('\n');
        }
        return tResult.toString();
    }
}
