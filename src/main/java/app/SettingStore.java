/*
 * Persists a single int setting in its own record store as one four-byte record; loadSetting
 * copies the stored value into the static setting field.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingStore 
{	
	private RecordStore db;
	public SettingStore(MainMenuCanvas game)
	{
		try
		{
			db =RecordStore.openRecordStore("vmsHigh375", true);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public final void saveSetting(int setting)
	{
		int id=1;
		try
		{
			db =RecordStore.openRecordStore("vmsHigh375", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			DataOutputStream dos=new DataOutputStream(baos);
			dos.writeInt(setting);		
			
			dos.flush();
			byte[] dataToWrite = baos.toByteArray();
			// When records exist, the last id the enumeration returns is overwritten, so repeated
			// saves keep one record instead of adding more.
			if(db.getNumRecords() >= 1)
			{
				RecordEnumeration re = db.enumerateRecords(null, null, true);
				while(re.hasNextElement())
				{
					id = re.nextRecordId();
				}
				db.setRecord(id, dataToWrite, 0, dataToWrite.length);
			}
			else
			{
				db.addRecord(dataToWrite, 0, dataToWrite.length);
			}			
				
			baos.reset();
			baos.close();
			dos.close();				
			db.closeRecordStore();	
		}
		catch(Exception e)
		{
			System.out.println("Problen in Write Setting DB="+e);
		}
	}
	
	protected static int setting;
	public final void loadSetting()
	{
		try
		{
			db =RecordStore.openRecordStore("vmsHigh375", true);
			byte[] recData=new byte[1500];
			ByteArrayInputStream bais = new ByteArrayInputStream(recData);
			DataInputStream dis = new DataInputStream(bais);
			
			// Reads ids 1 to n in turn, so the highest id's value wins; with no records, setting
			// keeps its previous value, which is 0 at start.
			for(int i=1;i<=db.getNumRecords();i++)
			{
				db.getRecord(i, recData, 0);
				// Only the first four bytes of each record are read, and bais.reset rewinds to the
				// buffer start for the next one.
				setting=dis.readInt();					
				bais.reset();				
			}			
			bais.close();
			dis.close();
			db.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("Problen in Read Setting DB="+e);
		}
	}
	
	
	
}
