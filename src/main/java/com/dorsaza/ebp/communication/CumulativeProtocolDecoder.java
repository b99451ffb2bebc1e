/*
 * Extracts frames from a byte stream that may arrive in pieces, keeping leftover bytes in one
 * fixed 100-byte buffer between put calls; put2 instead decodes a single frame from the start of
 * one array. Both check the XOR checksum and return Frame objects holding the control word and
 * payload.
 */
package com.dorsaza.ebp.communication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CumulativeProtocolDecoder {
	
	public ByteBuffer buffer=null;
    final int MSG_HEAD = 0xAA;
    final int MSG_MIN_LEN = 9;
    final int MSG_MXA_LEN = 100;
    byte[] body = null;
    int bodylen = -1;
    byte ctlwd = 0;
    byte head = 0;
    byte len = 0;
    Frame frame = null;
    
    public CumulativeProtocolDecoder() 
    {
    	buffer = ByteBuffer.allocate(MSG_MXA_LEN);
    }
    
    public byte[] getData() 
    {
    	return buffer.array();
    }
    
    public List<Frame> put(byte[] in)
    {
    	List<Frame> frames = new LinkedList<Frame>();
    	// After the previous call the buffer is in read mode, so remaining counts unconsumed
    	// bytes; they are kept only when they fit beside the new input, otherwise everything is
    	// cleared, and an input longer than 100 bytes overflows on put.
    	if(buffer.remaining()>0 && buffer.remaining()<(MSG_MXA_LEN-in.length))
    	{
    		// keep every unconsumed byte: a frame split across reads is completed by the next one
    		buffer.compact();
    	}
    	else
    	{
    		((Buffer) buffer).clear();
    	}

    	buffer.put(in);
    	((Buffer) buffer).flip();
    	
        while(buffer.remaining() >= MSG_MIN_LEN)
        {
        	((Buffer) buffer).mark();
        	head = buffer.get();
        	if((head&0x000000ff)!=MSG_HEAD)
        	{
        		continue;
        	}
        	
        	len = buffer.get();
            int bodylen = len&0x000000ff;
            // body holds at least control word, checksum and rear
            if(bodylen < 3)
            {
            	continue;
            }
            
            // incomplete frame: rewind to its head and wait for more data
            if(buffer.remaining()< bodylen){
            	((Buffer) buffer).reset();
				break;
			}
            
            body = new byte[bodylen];
            buffer.get(body);
            ctlwd = body[0];
            // The checksum covers len, the control word and the payload: for AA 04 86 01 83 55 the
            // body is 86 01 83 55, 04^86^01 = 83 matches body[2], and the frame gets data {01}.
            byte validate = len;
            for(int n=0;n<(bodylen-2);n++)
            {
                validate ^= body[n];
            }
            if(body.length >= bodylen&&body[bodylen-2] == validate){
            	frame = new Frame(ctlwd, Arrays.copyOfRange(body, 1, bodylen-2));
            	frames.add(frame);
            }
        }
        return frames;
    }
    
	public List<Frame> put2(byte[] in) {
		List<Frame> frames = new LinkedList<Frame>();
		if(in.length<MSG_MIN_LEN
				||(in[0]&0x000000ff)!=MSG_HEAD)
		{
			return frames;
		}
		
		len=in[1];
		if((len&0x000000ff)<3
				||in.length-2<(len&0x000000ff))
		{
			return frames;
		}
		
		// body spans len bytes from in[2], so the frame must start at index 0 with no leading
		// bytes.
		body=Arrays.copyOfRange(in, 2, (len&0x000000ff)+2);
		ctlwd = body[0];
		byte validate = len;
		for (int n = 0; n < ((len&0x000000ff) - 2); n++) {
			validate ^= body[n];
		}
		if (body.length >= (len&0x000000ff)
				&& body[(len&0x000000ff) - 2] == validate) {
			frame = new Frame(ctlwd, Arrays.copyOfRange(body, 1,
					(len&0x000000ff) - 2));
			frames.add(frame);
		}

		return frames;
	}
}
