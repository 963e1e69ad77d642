/*
 * Wraps a MIDP RecordStore held in theLibStore: test for or open a store by name, write strings as
 * one record each, read a run of records back as strings, close, or delete. Callers must open the
 * store before writeData or readDataNewA and close it afterwards, since these methods act on the
 * store last opened.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

//1 Library_Class-----------------------------------------------------------------
public class Library_Class
{
  private String[] LibStringArray;
  RecordStore theLibStore;
  String storeLibName;
  String StringName;
  int recordSize;
  boolean StoreExists = false;
  RecordStore FA_rs = null;
  String FIRST_AID_REC_STORE = "First_Aid_Store";
  String convertString1, convertString2, test;

  public Library_Class()
  {
    // Holds up to ten strings read by readDataNewA; the same array is returned on every call, so
    // entries past those just read keep earlier values.
    LibStringArray = new String[10];
  }
  
  public boolean testRecStore(RecordStore theLibStore, String storeLibName)
  {
    this.storeLibName = storeLibName;
    this.theLibStore = theLibStore;
    try
    {
      // Passing false makes openRecordStore throw when the store does not exist; on success the
      // store stays open in theLibStore.
      this.theLibStore = RecordStore.openRecordStore(this.storeLibName, false);
      StoreExists = true;
    }
    catch (Exception e)
    {
      StoreExists = false;
    }
    return StoreExists;
  }
  
  public void openRecStore(RecordStore theLibStore, String storeLibName)
  {
    this.storeLibName = storeLibName;
    this.theLibStore = theLibStore;
    try
    {
      // Passing true creates the store if needed; on failure theLibStore keeps the handle passed
      // in.
      this.theLibStore = RecordStore.openRecordStore(this.storeLibName, true);
    }
    catch (Exception e)
    {
      System.out.println("Error : problem with creating store");
    }
  }
  
  public void writeData(String[] strings)
  {
    byte[] bs;

    try
    {
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bas);

      for (int k = 0; k < strings.length; k++)
      {
        // writeUTF prefixes each string with a two-byte length, which readUTF in readDataNewA
        // relies on.
        dos.writeUTF(strings[k]);
        dos.flush();
        bs = bas.toByteArray();

        theLibStore.addRecord(bs, 0, bs.length);

        // Clearing the buffer keeps each record to one string; without it each record would also
        // hold all earlier strings.
        bas.reset();

      }
      bas.close();
      dos.close();

    }
    catch (Exception e)
    {
      System.out.println(" there is an error in write streams1:  " + e);
    }
  }

  public void closeRecStore()
  {
    try
    {
      theLibStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println(" there is an error closing  the RMS:  " + e);
    }
  }

  public void deleteRecStore()
  {
    if (RecordStore.listRecordStores() != null)
    {
      try
      {
        // Deletes the store named in the last test or open call.
        RecordStore.deleteRecordStore(storeLibName);
        System.out.println("deleting one ");
      }
      catch (Exception e)
      {
        System.out.println(" there is an error in deleting the store:  " + e);
      }
    }
  }

  public String[] readDataNewA(int startNum, int endNum)
  {
    try
    {
      int i = -1;
      // Reads ids startNum through endNum inclusive into LibStringArray from index 0, e.g. 4 and 5
      // fill entries 0 and 1. A failure stops the loop and returns the entries filled so far.
      for (int a = startNum; a <= endNum; a++)
      {

        byte[] recBytes = new byte[theLibStore.getRecordSize(a)];
        theLibStore.getRecord(a, recBytes, 0);

        convertString1 = new DataInputStream(new ByteArrayInputStream(recBytes)).readUTF();

        i = i + 1;
        LibStringArray[i] = convertString1;
      }
    }
    catch (Exception e)
    {
      System.out.println(" there is an error in read streams:  " + e);
    }
    return LibStringArray;
  }
}
