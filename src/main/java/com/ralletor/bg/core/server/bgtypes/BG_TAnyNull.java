package com.ralletor.bg.core.server.bgtypes;

/**
 Stands for a null value inside an Any, where a container cannot hold null itself.
 */
public final class BG_TAnyNull
{
    public
    static
    final
    BG_TAnyNull
    sInstance = new BG_TAnyNull();
    
    private
    BG_TAnyNull()
    {
    }
}
