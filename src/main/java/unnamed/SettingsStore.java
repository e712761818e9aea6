/*
 * Persists one pair of strings in a MIDP record store and exposes the last pair read through the
 * static key and value fields. Construction seeds an empty store with "0"/"0" and then loads it.
 * saveSettings and loadSettings each open the store, do their work and close it again, replacing
 * the store field each time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SettingsStore {
    private RecordStore store;
    private String storeName="sys001vimap375";

    /**
     * Only loadSettings fills these. saveSettings' parameters shadow them, so saving leaves them
     * unchanged until the next load.
     */
    protected static String key="";
    protected static String value="";
  
	//-----------------------------------------------------------------------------------------------
	SettingsStore(AppHost mEngine) {	
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// saveSettings and loadSettings open and close their own, so this one is closed here.
			RecordStore opened = store;
			if (!hasRecords()){
				saveSettings("0","0");
			}
			loadSettings();
			try { opened.closeRecordStore(); } catch(Exception e){}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	//-----------------------------------------------------------------------------------------------
    private boolean hasRecords() {
        try {
            return (store.getNumRecords() > 0);
        }catch (RecordStoreException rex){
        	System.out.println( rex);
        	rex.printStackTrace();
        	return false;
        }
    }
	protected final void saveSettings(String key,String value){
		try{
			store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos); 
			dos.writeUTF(key);
			dos.writeUTF(value);
			dos.flush();
			byte[] _buffer = baos.toByteArray();
			// Overwrite the last existing record, or create the first one
			if(store.getNumRecords()>= 1){
				RecordEnumeration re = store.enumerateRecords(null, null, true);
				int id=1;
				while (re.hasNextElement()) { id = re.nextRecordId();}
				re.destroy();
				store.setRecord(id, _buffer, 0,_buffer.length);
			}else{
				store.addRecord(_buffer, 0,_buffer.length);	
			}
			baos.reset();
			baos.close();
			dos.close();
			store.closeRecordStore();
		}catch(Exception e){
			System.out.println("Problen in Write Setting DB="+e);
			try { store.closeRecordStore(); } catch(Exception ex){}
		}
	}
	//-----------------------------------------------------------------------------------------------
	protected final void loadSettings(){
		try{
			store = RecordStore.openRecordStore(storeName, true);
			// Every record is read into this one 1500-byte buffer. A record longer than that makes
			// getRecord throw, and the catch below reports it.
			int _maxLen=1500;
			byte[] _buffer  = new byte[_maxLen];
	    	ByteArrayInputStream bais = new ByteArrayInputStream(_buffer); 
	     	DataInputStream dis = new DataInputStream(bais);  
	    	// Ids are taken to run from 1 up to the record count, and reset() rewinds the stream
	    	// for each record. After the loop, key and value hold the pair from the highest id.
	    	for (int id=1; id <=  store.getNumRecords(); id++) {
	    		store.getRecord(id, _buffer,0);
	        	key = dis.readUTF();
	        	value = dis.readUTF();
	    		bais.reset();
	    	}
			bais.close();
			dis.close();
			store.closeRecordStore();
		}catch(Exception e){
			System.out.println("Problen in Read Setting DB="+e);
			try { store.closeRecordStore(); } catch(Exception ex){}
		}
	}
	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
}
