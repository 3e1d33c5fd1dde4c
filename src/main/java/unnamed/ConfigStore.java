/*
 * Keeps a mode number and a text label in the record store "rs_config", loading them when
 * constructed and writing them back on save. Record 1 holds the mode as a single byte and record 2
 * holds the label as UTF-8 text. Callers change values through the setters, call save to persist
 * them, then close the store. Errors are printed rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ConfigStore {
	/**
	 * 存储实例
	 */
	private RecordStore store = null;
	private int mode;
	private String label = "";

	/**
	 * 构造函数，打开或创建新的存储区
	 */
	public ConfigStore() {
		super();
		try {
			store = RecordStore.openRecordStore("rs_config", true);
			try {
				// 如果存储区不为空，读取其中的数据
				if (store.getNumRecords() > 0) {
					System.out.println("读取数据...");
					byte[] config = store.getRecord(1);
					byte[] label = store.getRecord(2);
					ByteArrayInputStream bais = new ByteArrayInputStream(config);
					DataInputStream dis = new DataInputStream(bais);
					// readByte sign-extends, so a saved mode of 200 reads back as -56; only -128
					// to 127 survive a round trip.
					mode = dis.readByte();
					this.label = new String(label, "utf-8");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * 关闭存储区
	 */
	public final void close() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将配置写入存储区
	 * 记录1保存模式字节，记录2保存UTF-8编码的标签
	 */
	public final void save() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(mode);
			byte[] configByteArray = baos.toByteArray();
			byte[] labelByteArray = label.getBytes("utf-8");
	
			// In a fresh store the two adds receive record IDs 1 and 2 in that order, which later
			// saves then overwrite.
			if (store.getNumRecords() == 0) {
				store.addRecord(configByteArray, 0, configByteArray.length);
				store.addRecord(labelByteArray, 0, labelByteArray.length);
			}else{
				store.setRecord(1, configByteArray, 0, configByteArray.length);
				store.setRecord(2, labelByteArray, 0, labelByteArray.length);
			}

			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}
}
