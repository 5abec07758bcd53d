/*
 * Holds one crash report and persists it with Java serialization as a file in OTHER_LOG_DIR on
 * external storage. save writes the whole object, and load reads it back while refusing any class
 * other than CrashLogBean in the stream. Both record the file name in fileName so that delete can
 * later remove the same file. Every file operation is skipped when external storage is not
 * mounted.
 */
package com.gartedex.ydshapp.custom;

import android.os.Environment;

import com.gartedex.ydshapp.kit.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class CrashLogBean implements Serializable{
	private String imei;
	private String iccid;
	private String mac;
	private String errorText;
	private int appType;
	/**
	 * Serialized along with the rest of the object, but load overwrites it with the name it was
	 * asked to read.
	 */
	private String fileName;
	/**
	 * Not changed by save, load or delete.
	 */
	private boolean isSaved;
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * Creates the directory if needed and writes this object into a file with the given name.
	 * fileName is set before writing, so it is stored too. IO errors are logged rather than
	 * thrown, so the caller gets no signal that the write failed.
	 */
	public void save(String file) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				File saveFile = new File(saveDir, file);
				fileName = file;
				FileOutputStream outStream = new FileOutputStream(saveFile);
				ObjectOutputStream os = new ObjectOutputStream(outStream);
				os.writeObject(this);
				os.close();
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new empty bean, with null strings, appType zero and null fileName, when storage is
	 * unmounted, the directory or file is missing, or reading fails.
	 */
	public static CrashLogBean load(String file) {
		CrashLogBean crashLogBean = new CrashLogBean();
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if (saveDir.exists()) {
					// Unlike save, this path is joined by string concatenation, so OTHER_LOG_DIR
					// must end with a separator for both methods to reach the same file.
					File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
					if (loadFile.exists()) {
						FileInputStream inputStream = new FileInputStream(
								loadFile);
						ObjectInputStream is = new ObjectInputStream(
								inputStream) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								// Any class name other than CrashLogBean raises
								// InvalidClassException, which is an IOException. The handler
								// below catches it, so load returns the empty bean.
								if (!CrashLogBean.class.getName().equals(desc.getName())) {
									throw new InvalidClassException(desc.getName(),
											"Unexpected class in crash log");
								}
								return super.resolveClass(desc);
							}
						};
						crashLogBean = (CrashLogBean) is.readObject();
						is.close();
						inputStream.close();
						crashLogBean.fileName = file;
					}

				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return crashLogBean;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	
	/**
	 * Removes the file named by fileName (set by save and load), and only when storage is mounted
	 * and the file exists.
	 */
	public void delete() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File saveDir = new File(AppConstants.OTHER_LOG_DIR);
			if (saveDir.exists()) {
				File file = new File(AppConstants.OTHER_LOG_DIR + fileName);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}
