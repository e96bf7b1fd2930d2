/*
 * Holds a service request: version, packet type, message type, request ID, servant and function
 * names, a payload buffer, a timeout and two maps. It serializes these fields one by one under
 * tags 1 to 10, and readFrom and writeTo must keep the same tag order. Shared static defaults for
 * the buffer and maps are created lazily during the first read and reused afterwards. Equality
 * compares all ten fields through ObjectUtil.equals, and clone delegates to super.clone.
 */
package com.king.uranus.daemon;

import java.util.HashMap;
import java.util.Map;

/** 
 * 服务请求信息, 包括了请求的字节流, 服务, 接口等
 **/
public final class RequestPacket extends BasePacket
{

    public short version;

    private byte packetType;

    private int messageType;

    public int requestId;

    public String servantName;

    public String funcName;

    public byte[] sBuffer;

    private int timeout;

    private Map contextMap;

    private Map statusMap;

    /**
     * Reads tags 1 to 10 in order, each marked required, and the numeric reads pass the field's
     * current value as their first argument. Any failure is printed along with the payload as hex,
     * then rethrown as an unchecked RuntimeException. Fields read before the failure keep their
     * new values.
     */
    @Override
    public final void readFrom(InputReader is)
    {
        try
        {
            version = is.read(version, 1, true);
            packetType = is.read(packetType, 2, true);
            messageType = is.read(messageType, 3, true);
            requestId = is.read(requestId, 4, true);
            servantName = is.readString(5, true);
            funcName = is.readString(6, true);
            if (defaultBuffer == null)
            {
            	defaultBuffer = new byte[] { 0 };
            }
            sBuffer = is.readBytes(7, true);
            timeout = is.read(timeout, 8, true);
            // The default map is built once, holding a single entry, and then shared by every
            // later read of tag 9 and tag 10.
            if (defaultMap == null)
            {
            	defaultMap = new HashMap();
            	defaultMap.put("", "");
            }
            contextMap = is.readMap(defaultMap, 9, true);
            if (defaultMap == null)
            {
            	defaultMap = new HashMap();
            	defaultMap.put("", "");
            }
            statusMap = is.readMap(defaultMap, 10, true);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            System.out.println("RequestPacket decode error " + ByteUtils.toHexString(sBuffer));
            throw  new RuntimeException(e);
        }
    }

    /**
     * Writes the same tags in the same order readFrom expects. packetType goes through writeByte,
     * while the other numbers use the overloaded write.
     */
    @Override
    public final void writeTo(JceOutputStream os)
    {
        os.write(version, 1);
        os.writeByte(packetType, 2);
        os.write(messageType, 3);
        os.write(requestId, 4);
        os.writeString(servantName, 5);
        os.writeString(funcName, 6);
        os.write(sBuffer, 7);
        os.write(timeout, 8);
        os.write(contextMap, 9);
        os.write(statusMap, 10);
    }

    /**
     * Only another RequestPacket can be equal, and every serialized field, including the payload
     * and both maps, must match through ObjectUtil.equals.
     */
    @Override
    public final boolean equals(Object o)
    {
    	if (!(o instanceof RequestPacket))
    	{
    		return false;
    	}
    	RequestPacket other = (RequestPacket) o;
        return ObjectUtil.equals(version, other.version) && ObjectUtil.equals(packetType, other.packetType) && ObjectUtil.equals(messageType, other.messageType) && ObjectUtil.equals(requestId, other.requestId)
                && ObjectUtil.equals(servantName, other.servantName) && ObjectUtil.equals(funcName, other.funcName) && ObjectUtil.equals(sBuffer, other.sBuffer) && ObjectUtil.equals(timeout, other.timeout)
                && ObjectUtil.equals(contextMap, other.contextMap) && ObjectUtil.equals(statusMap, other.statusMap);
    }

    /**
     * This is true when assertions are off for this class. In that case clone returns null instead
     * of throwing when cloning is unsupported.
     */
    private static boolean assertionsDisabled = !RequestPacket.class.desiredAssertionStatus();

    private static byte[] defaultBuffer = null;
    
    private static Map defaultMap = null;

    @Override
    public final Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            if (!assertionsDisabled)
            {
                throw new AssertionError();
            }
        }
        return o;
    }

    /**
     * The string fields start null, and sBuffer and both maps also stay null until readFrom or a
     * caller sets them.
     */
    public RequestPacket()
    {
        this.version = 0;
        this.packetType = 0;
        this.messageType = 0;
        this.requestId = 0;
        this.servantName = null;
        this.funcName = null;
        this.timeout = 0;
    }

}
