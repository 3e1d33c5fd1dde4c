/*
 * Keeps one credentials record (a FourStringRecord) in the MIDP record store "rms_account", which
 * the constructor opens and creates if it does not exist. save stores the record's bytes, adding a
 * record when loadRecord finds none and overwriting record 1 otherwise; loadRecord reads record 1
 * back through a DataInputStream. In simulator mode no store is opened and nothing is stored:
 * hasRecord reports true and loadRecord returns null. Errors are printed or turned into false or
 * null rather than thrown to callers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.solriLin.AppConfig;

/** 
 * 密码存储类
 *
 */
public final class AccountStore {
    
    private RecordStore recordStore = null;
    
    public AccountStore() {
        if (!AppConfig.simulatorMode) {
            try {
                // On failure recordStore stays null and only the stack trace is printed.
                recordStore = RecordStore.openRecordStore("rms_account", true);
            }
            catch (RecordStoreException rse) {
                rse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void close() {
        if(!AppConfig.simulatorMode) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    /**
     * Saves the authenticator credentials.
     */
    public final void save(FourStringRecord credentials) {
        if (!AppConfig.simulatorMode) {
            try {
                byte[] data = credentials.toBytes();
                // The first record added to a new store gets ID 1, so once a record exists, later
                // saves replace it in place.
                if (loadRecord(1) == null)
                    recordStore.addRecord(data, 0, data.length);
                else
                    recordStore.setRecord(1, data, 0, data.length);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    
    public final boolean hasRecord() {
        if (!AppConfig.simulatorMode) {
            
            try {
                // Any record at all counts; a store error is reported as no record.
                return recordStore.getNumRecords() > 0;
            }
            catch (RecordStoreException e) {
                return false;
            }
        } else {
            return true;
        }
    }
    
    public final FourStringRecord loadRecord(int id) {
        if (!AppConfig.simulatorMode) {
            try {
                // 记录总数为0时返回null
                if (recordStore.getNumRecords() <= 0)
                    return null;
                    // The bytes go to FourStringRecord.read through a DataInputStream; a read or
                    // store failure returns null, the same as an empty store.
                    byte[] data = recordStore.getRecord(1); // 读取ID为1的记录
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream data_inputStream = new DataInputStream(byteStream);
                    FourStringRecord credentials = FourStringRecord.read(data_inputStream);
                    data_inputStream.close();
                  byteStream.close();     //释放内存  
                    return credentials;
            } catch (IOException e) {
                return null; 
            } catch (RecordStoreException e) {
                return null; 
            }
        } else {
            return null;
        }
    }
}
