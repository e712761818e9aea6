/*
 * Stores the sound setting as a one-byte record in its own RMS store, mirrored in the static
 * soundOn. The constructor writes a default of true when the store is empty. saveSound overwrites
 * the record the enumeration yields last or adds the first one, and loadSound copies records back
 * into soundOn. Each method opens and closes the store itself.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SoundStore {

	private RecordStore store; 
	public static boolean soundOn = true;
	private static final String storeName = "VSSett001" + 375;

	public SoundStore(GameCanvas gameCanvas) {
		// saveSound opens and closes its own, so the one opened here is closed below.
		RecordStore opened = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			opened = store;
		} catch(Exception e){
			e.printStackTrace();
		}
		try {
			if(!hasRecords()) {
				saveSound(true);
			} 
			// RMS counts opens per store, so this close balances the open above once saveSound's
			// own open and close have run; if opening failed, hasRecords meets a null store and
			// the outer catch prints the resulting exception.
			try { opened.closeRecordStore(); } catch(Exception ex){}
		} catch(Exception e) {
			e.printStackTrace();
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
	
	public void saveSound(boolean isSoundOn) {

		try{
			store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			
			dos.writeBoolean(isSoundOn);
			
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

	public void loadSound() {
		try{
			store = RecordStore.openRecordStore(storeName, true);
			byte[] b = new byte[100];
			ByteArrayInputStream bas = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bas);
			int numRec = store.getNumRecords();
			for(int i=1;i<=numRec;i++){
				store.getRecord(i, b, 0);
				// Each record overwrites soundOn, so the last one read wins; with no records
				// soundOn keeps its current value.
				soundOn = dis.readBoolean();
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
