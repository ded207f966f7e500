/*
 * Wraps one RMS record store for writing and reading typed values. openStore must run first,
 * because it opens or creates the store and the write buffer. Writes collect in the buffer until
 * flushWrite appends them as a new record or flushRecord overwrites an existing one; either clears
 * the buffer. Reads load a whole record into a DataInputStream, and values must be read back in
 * the order and types they were written.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreManager
{
	private String storeName;
	private RecordStore store;
	private ByteArrayOutputStream writeBuffer;
	private DataOutputStream writer;
	private ByteArrayInputStream readStream;
	private DataInputStream reader;
	private int recordIndex;
	private byte[] recordBytes;
	
	
	public void addRecord(byte[] record)throws RecordStoreException
	{
		if (store != null) store.addRecord(record,0, record.length);
	}
	
	public void flushWrite() throws RecordStoreException, IOException
	{
		writer.flush();
		recordBytes = writeBuffer.toByteArray();
		// Unlike addRecord, this does not check for a null store, so calling it before openStore
		// throws.
		store.addRecord(recordBytes,0,recordBytes.length);
		writeBuffer.reset();
	}

	
	public void closeStore() throws RecordStoreNotOpenException, RecordStoreException
	{
		if (store != null)
		{
			store.closeRecordStore();
			store = null;
		}	
	}

	
	/**
	 * Deleting and reopening empties the store, and new records get fresh ids in place of reused
	 * ones. The store must already be open.
	 */
	public void clearStore() throws RecordStoreException
	{
		if (store != null)
		{
			store.closeRecordStore();
			RecordStore.deleteRecordStore(storeName);
			store = RecordStore.openRecordStore(storeName,true);
			recordIndex = 0;
		}
	}
	
	public void deleteRecord(int record) throws RecordStoreException
	{
		if (store != null) store.deleteRecord(record);
	}
	
	public int getRecordIndex()
	{
		return recordIndex;
	}
	
	public int getRecordCount() throws RecordStoreNotOpenException
	{
		return store.getNumRecords();
	}
	
	/**
	 * Closes any previous reader first. The read methods throw NullPointerException until a record
	 * has been opened.
	 */
	public void openRecordForRead (int record)  throws RecordStoreException, IOException
	{
		if(readStream != null) readStream.close();
		if(reader != null) reader.close();
		recordBytes = store.getRecord(record);
		readStream = new ByteArrayInputStream(recordBytes);
		reader = new DataInputStream(readStream);
	}
	
	/**
	 * recordIndex is not changed by openRecordForRead and starts at 0, so the first call loads
	 * record id 1. Deleted ids throw InvalidRecordIDException.
	 */
	public void nextRecord() throws RecordStoreException, IOException
	{
		if(readStream != null) readStream.close();
		if(reader != null) reader.close();
		recordIndex++;
		recordBytes = store.getRecord(recordIndex);
		readStream = new ByteArrayInputStream(recordBytes);
		reader = new DataInputStream(readStream);
	}
	
	public void openStore (String name)  throws RecordStoreException
	{
		storeName = name;
		store = RecordStore.openRecordStore(storeName,true);
		writeBuffer = new ByteArrayOutputStream();
		writer = new DataOutputStream(writeBuffer);
		recordIndex = 0;
	}
	
	public boolean readBoolean() throws IOException
	{
		return reader.readBoolean();
	}
	
	public int  readInt() throws IOException
	{
		return reader.readInt();
	}
	
	public long readLong() throws IOException
	{
		return reader.readLong();
	}
	
	public String readString() throws IOException
	{
		return reader.readUTF();
	}
	
	public void setRecord(int record, byte[] bytes) throws RecordStoreException
	{
		if (store != null) store.setRecord(record, bytes, 0, bytes.length);
	}

	public void flushRecord (int record) throws RecordStoreException, IOException
	{
		writer.flush();
		recordBytes = writeBuffer.toByteArray();
		store.setRecord(record,recordBytes,0,recordBytes.length);
		writeBuffer.reset();
	}

	public void writeBoolean(boolean flag) throws IOException
	{
		writer.writeBoolean(flag);
	}
	
	public void writeInt(int number) throws IOException
	{
		writer.writeInt(number);
	}
	
	public void writeLong(long number) throws IOException
	{
		writer.writeLong(number);
	}
	
	public void writeString(String str) throws IOException
	{
		writer.writeUTF(str);		
	}


}
