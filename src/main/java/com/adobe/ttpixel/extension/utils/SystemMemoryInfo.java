package com.adobe.ttpixel.extension.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads /proc/meminfo once, on class load, into a map of byte counts keyed by field name. Later
 * calls do not re-read the file, so the values are a snapshot.
 */
public class SystemMemoryInfo 
{
	/**
	 * Constants
	 */
	
	private static final String MEMINFO_PATH = "/proc/meminfo";
	
	public static final String MEM_TOTAL	= "MemTotal";			// Total usable ram (i.e. physical ram minus a few reserved bits and the kernel binary code)
	public static final String MEM_FREE		= "MemFree";			// The sum of LowFree+HighFree
	public static final String BUFFERS		= "Buffers";			// Relatively temporary storage for raw disk blocks shouldn't get tremendously large (20MB or so)
	public static final String CACHED		= "Cached";				// Count of pages cached
	public static final String SWAP_CACHED	= "SwapCached";			// Memory that once was swapped out, is swapped back in but still also is in the swapfile (if memory is needed it doesn't need to be swapped out AGAIN because it is already in the swapfile. This saves I/O)
	public static final String ACTIVE		= "Active";				// Memory that has been used more recently and usually not reclaimed unless absolutely necessary.
	public static final String INACTIVE		= "Inactive";			// Memory which has been less recently used.  It is more eligible to be reclaimed for other purposes
	public static final String ACTIVE_ANON	= "Active(anon)";
	public static final String INACTIVE_ANON= "Inactive(anon)";
	public static final String ACTIVE_FILE	= "Active(file)";
	public static final String INACTIVE_FILE= "Inactive(file)";
	public static final String UNEVICTABLE	= "Unevictable";
	public static final String MLOCKED		= "Mlocked";
	public static final String SWAP_TOTAL	= "SwapTotal";
	public static final String SWAP_FREE	= "SwapFree";
	public static final String DIRTY		= "Dirty";				// Memory which is waiting to get written back to the disk
	public static final String WRITEBACK	= "Writeback";			// Memory which is actively being written back to the disk
	public static final String ANON_PAGES	= "AnonPages";			// Non-file backed pages mapped into userspace page tables (includes private pages AND mmap'ed private anonymous pages)
	public static final String MAPPED		= "Mapped";				// Files which have been mmaped, such as libraries
	public static final String SHMEM		= "Shmem";
	public static final String SLAB			= "Slab";				// In-kernel data structures cache
	public static final String SRECLAIMABLE	= "SReclaimable";		// Part of slab, that might be reclaimed, such as caches
	public static final String SUNRECLAIM	= "SUnreclaim";			// Part of Slab, that cannot be reclaimed on memory pressure
	public static final String KERNEL_STACK	= "KernelStack";		// Amount of memory allocated to kernel stacks
	public static final String PAGE_TABLES	= "PageTables";			// Amount of memory dedicated to the lowest level of page tables
	public static final String NFS_UNSTABLE	= "NFS_Unstable";		// NFS pages sent to the server, but not yet committed to stable storage
	public static final String BOUNCE		= "Bounce";				// Memory used for block device "bounce buffers"
	public static final String WRITEBACK_TMP= "WritebackTmp";		// Memory used by FUSE for temporary writeback buffers
	public static final String COMMIT_LIMIT	= "CommitLimit";		// This is the total amount of  memory currently available to be allocated on the system. This limit is only adhered to if strict overcommit accounting is enabled (mode 2 in 'vm.overcommit_memory'). The CommitLimit is calculated with the following formula: CommitLimit = ('vm.overcommit_ratio' * Physical RAM) + Swap For example, on a system with 1G of physical RAM and 7G of swap with a 'vm.overcommit_ratio' of 30 it would yield a CommitLimit of 7.3G. For more details, see the memory overcommit documentation in vm/overcommit-accounting.
	public static final String COMMITTED_AS	= "Committed_AS";		// The amount of memory presently allocated on the system. The committed memory is a sum of all of the memory which has been allocated by processes, even if it has not been "used" by them as of yet. who request more memory will be denied. 
	public static final String VMALLOC_TOTAL= "VmallocTotal";		// Total size of vmalloc memory area
	public static final String VMALLOC_USED	= "VmallocUsed";		// Amount of vmalloc area which is used
	public static final String VMALLOC_CHUNK= "VmallocChunk";		// Largest contiguous block of vmalloc area which is free
	public static final String HIGH_TOTAL	= "HighTotal";			// Total amount of mem in the non kernel area
	public static final String HIGH_FREE	= "HighFree";			// Free amount of non kernel memory
	public static final String LOW_TOTAL	= "LowTotal";			// Total amount of mem in the kernel area
	public static final String LOW_FREE		= "LowFree";			// Free amount of kernel memory

	/**
	 * Static variables
	 */
	
	private static ConcurrentHashMap<String, Long> cValues = null;
	
	static 
	{
		Pattern re = null;
		BufferedReader reader = null;
		String line = null;
		
		try
		{
			// The initial capacity of 40 roughly fits the number of fields listed above.
			cValues = new ConcurrentHashMap<String, Long>(40);
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(MEMINFO_PATH)));
			// Only lines of the form "Name:   1234 kB" match; fields without a kB unit, such as
			// page counts, are skipped.
			re = Pattern.compile("^([^:]+):\\s*(\\d+) kB$", Pattern.CASE_INSENSITIVE);
			
			line = reader.readLine();
			while (line != null)
			{
				Matcher m = re.matcher(line);
				if (m.matches())
				{
					String key = m.group(1);
					String val = m.group(2);
					
					if ((key != null) && (val != null))
					{
						// Values are converted from kB to bytes, so "MemTotal: 2048 kB" is stored
						// as 2097152.
						cValues.put(key, Long.parseLong(val) * 1024);
					}
				}
				
				line = reader.readLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any read or parse failure drops the whole map, so amount() then returns null for
			// every key rather than giving partial data.
			cValues = null;
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Static properties
	 */
	
	public static Long amount(String key)
	{
		// Returns null both when the file could not be read and when the key is missing. Keys must
		// match the file's spelling exactly, as in the constants above.
		return (cValues == null) ? null : cValues.get(key);
	}
}
