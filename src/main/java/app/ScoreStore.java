/*
 * Keeps a ten-entry high-score table in a device record store, where each record holds a UTF name
 * followed by an int score. The constructor seeds an empty store, and saveScore appends a score or
 * replaces the lowest entry. loadScores reads every record into the static names and scores
 * arrays, sorted from highest to lowest. Each public method opens the store itself and closes it
 * when done.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore 
{
	private RecordStore db;
	public ScoreStore(MainMenuCanvas game)
	{
		try
		{
			db = RecordStore.openRecordStore("pkp001375", true);
		}
		catch(Exception e)
		{
			
		}

		// The sort in loadScores indexes ten entries, so an empty store is seeded with ten
		// placeholders scoring 0. saveScore opens and closes its own, so this one is closed here.
		RecordStore opened = db;
		fillDefaultScores();
		try { opened.closeRecordStore(); } catch(Exception e){}
	}
	
	private void fillDefaultScores()
	{
		// A failed record count also reads as empty, so seeding is attempted in that case as well.
		if(!hasScores())
		for(int s=1;s<=10;s++)
		{
			// Placeholders get distinct names and score 0, so any positive score replaces one of
			// them.
			saveScore("*****"+s,0);
		}
	}	

	private boolean hasScores()
	{
		try
		{
			if(db.getNumRecords() <= 0)
				return false;
			else
				return true;
		}
		catch(RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
			return false;
		}	
	}
	
	public final void saveScore(String userName,int score)
	{
		try
		{
			db = RecordStore.openRecordStore("pkp001375", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			dos.writeUTF(userName);
			dos.writeInt(score);
			dos.flush();
			// Record layout: writeUTF's two-byte length and the name bytes, then four bytes of
			// score.
			byte[] dataToWrite = baos.toByteArray();
			// Below ten records a new entry is appended. At ten, the record with the lowest score
			// is overwritten when the new score is higher.
			if(db.getNumRecords() < 10)
			{					
				db.addRecord(dataToWrite, 0, dataToWrite.length);
			}
			else
			{				
				int id = findLowestScoreId();
				DataInputStream lowest = new DataInputStream(new ByteArrayInputStream(db.getRecord(id)));
				lowest.readUTF();
				// Reads past the name to reach the stored score; an equal score leaves the table
				// unchanged.
				if(score > lowest.readInt())
					db.setRecord(id, dataToWrite, 0, dataToWrite.length);
			}
				
			baos.reset();
			baos.close();
			dos.close();	
			db.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("Problen in Write Score DB="+e);
			try { db.closeRecordStore(); } catch(Exception ex){}
		}
	}
	
	private int findLowestScoreId()
	{
		// Starting minimum; the <= test below picks the last-enumerated record among tied lowest
		// scores, and 0 is returned if no record was read.
		int score = 147483647;
		int id = 0;
		try
		{
			db = RecordStore.openRecordStore("pkp001375", true);
			RecordEnumeration re = db.enumerateRecords(null, null, true);
			while(re.hasNextElement())
			{
				int ri = re.nextRecordId();
				byte[] recData = db.getRecord(ri);
				ByteArrayInputStream bais = new ByteArrayInputStream(recData);				
				DataInputStream dis = new DataInputStream(bais);
				String userName=dis.readUTF();
				int pass= dis.readInt();
				System.out.println("UserName = "+userName+"");				
				if(pass<= score)
				{
					score = pass;
					id = ri;
				}
			}
			re.destroy();
			// Left open: saveScore writes to it next and closes it.
		}
		catch(Exception e)
		{
			System.out.println("line no 272"+e);
			e.printStackTrace();
		}
		return id;
	}
	
	public static int[] scores;
	public static String[] names;
	public final void loadScores()
	{
		try
		{
			db =RecordStore.openRecordStore("pkp001375", true);
			// One 100-byte buffer is reused, so each record must fit in it.
			byte[] recData=new byte[100];
			ByteArrayInputStream bais = new ByteArrayInputStream(recData);
			DataInputStream dis = new DataInputStream(bais);
			scores = new int[db.getNumRecords()];
			names = new String[db.getNumRecords()];
			// Reads record ids 1 to n, so the store's ids must run contiguously from 1; bais.reset
			// rewinds the stream to the buffer start before the next record.
			for(int i=1;i<=db.getNumRecords();i++)
			{
				db.getRecord(i, recData, 0);
				names[i-1]=dis.readUTF();					
				scores[i-1]=dis.readInt();					
				bais.reset();
				
			}
			
			// Exchange sort of the first ten slots into descending order: scores 3, 7, 5 become 7,
			// 3, 5 after i=0 and 7, 5, 3 after i=1.
			for(int i=0;i<9;i++)
			{
				for(int j=i+1;j<10;j++)
				{
					if(scores[i]<scores[j])
					{
						int sTemp=scores[i];
						String nTemp=names[i];
						scores[i]=scores[j];
						names[i]=names[j];
						scores[j]=sTemp;
						names[j]=nTemp;
					}
				}
			}
			
			bais.close();
			dis.close();
			db.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("Problen in Read Score DB="+e);
			try { db.closeRecordStore(); } catch(Exception ex){}
		}
	}
}
