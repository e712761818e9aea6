/*
 * Keeps level progress in one RMS record store that each method opens and closes itself. save
 * serializes a flag, a level number, one boolean per level and a name, then overwrites the record
 * the enumeration yields last, or adds one when the store is empty. load reads records back into
 * the static level and unlocked fields. The constructor only opens the store, creating it if
 * absent, and closes it again.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LevelStore {

	private RecordStore store; 
	private static int level = 0;
	/**
	 * One flag per level, filled in place by load; the record layout lines up only when save's
	 * array has this same length of 60.
	 */
	public static final boolean[] unlocked = new boolean[60];

	public LevelStore(MainMenuCanvas menu) {
			try {
				store = RecordStore.openRecordStore("vmsV123" + 375, true);
			} catch(Exception e){
			}
			hasRecords();
			try {
				store.closeRecordStore();
			} catch(Exception e){
			}
	}

	private boolean hasRecords() {
		try {
			if(store.getNumRecords() > 0)
				return true;
			else return false;

		} catch(RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		return false;
	}

	public void save(boolean m_unlocked, int levelNo, boolean[] arrayLevel, String usrName) {

		try{
			store = RecordStore.openRecordStore("vmsV123" + 375, true);
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			// Leading flag that load reads and discards; with 60 level flags and a five-byte name
			// the record is 1 + 4 + 60 + 7 = 72 bytes.
			dos.writeBoolean(true);
			dos.writeInt(levelNo);
			for(int i=0;i<arrayLevel.length;i++) {
				dos.writeBoolean(arrayLevel[i]);
			}
			dos.writeUTF(usrName);
			dos.flush();
			byte[] b = bas.toByteArray();

			if(store.getNumRecords() >= 1){
				RecordEnumeration re = store.enumerateRecords(null, null, true);
				int index = 1;

				// Getting last record

				while(re.hasNextElement())
					index = re.nextRecordId();
				re.destroy();

				// Replacing last record

				store.setRecord(index, b, 0, b.length);
			}
			else{
				store.addRecord(b, 0, b.length);
			}
			bas.reset();
			bas.close();
			dos.close();
			store.closeRecordStore();
		}catch(Exception e){
			System.out.println("Problen in Write Setting DB="+e);
			try { store.closeRecordStore(); } catch(Exception ex){}
		}

	}

	public void load() {
		try{
			store = RecordStore.openRecordStore("vmsV123" + 375, true);
			byte[] b = new byte[1500];
			ByteArrayInputStream bas = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bas);
			int numRec = store.getNumRecords();
			for(int i=1;i<=numRec;i++){
				store.getRecord(i, b, 0);
				dis.readBoolean();
				level = dis.readInt();
				System.out.println("LEVEL :" +level);
				for(int j=0;j<unlocked.length;j++) {
					unlocked[j] = dis.readBoolean();
				}
				dis.readUTF();
				// Rewinds the stream to byte 0 so the next record, copied into the same buffer,
				// parses from its start; the last record read leaves its values in the statics.
				bas.reset();
			}
			bas.close();
			dis.close();
			store.closeRecordStore();
		}catch(Exception e){
			System.out.println("Problen in Read Setting DB="+e);
			try { store.closeRecordStore(); } catch(Exception ex){}
		}
	}
}
