/*
 * Pairs a ByteBuffer with an int length, both set by the constructor and read through getters.
 */
package com.adobe.ttpixel.extension.utils;

import java.nio.ByteBuffer;

public class Lz4CompressResult 
{
	/**
	 * Variables
	 */
	
	protected int compressedLength;
	protected ByteBuffer compressed;
	
	/**
	 * Construction
	 */
	
	public Lz4CompressResult(int inCompressedLength, ByteBuffer inCompressed)
	{
		this.compressedLength = inCompressedLength;
		this.compressed = inCompressed;
	}

	/**
	 * Properties
	 */
	
	public ByteBuffer getCompressed() 
	{
		return compressed;
	}
	
	public int getCompressedLength() 
	{
		return compressedLength;
	}
}
