/*
 * Serializable record of device and network details that is written to a file in OTHER_LOG_DIR and
 * read back from it. save writes the whole bean with Java serialization. load reads it back and
 * records the file name, which delete then uses. Both need mounted external storage and report
 * failures by printing them, not by throwing.
 */
package com.gartedex.ydshapp.custom;

import android.os.Environment;

import com.gartedex.ydshapp.kit.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * 手机信息日志，与 CrashLogBean 一样序列化存入 OTHER_LOG_DIR；load 记下文件名，delete 删除它
 */
public class MobileLogBean implements Serializable{
	private String imei;
	private String iccid;
	private String mac;
	private String edition;
	private int theirApp;
	private String mobileType;
	private String resolution;
	private int systemType;
	private String systemEdition;
	private String network;
	private String operators;
	private int country;
	private int province;
	private int city;
	private double lng;
	private double lat;
	private String ip;
	/**
	 * Serialized along with the other fields, but load overwrites it after reading, so the stored
	 * value never survives a load.
	 */
	private String fileName;
	/**
	 * Serialized with the bean; save, load and delete neither read nor change it.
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

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public int getTheirApp() {
		return theirApp;
	}

	public void setTheirApp(int theirApp) {
		this.theirApp = theirApp;
	}

	public String getMobileType() {
		return mobileType;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public int getSystemType() {
		return systemType;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public String getSystemEdition() {
		return systemEdition;
	}

	public void setSystemEdition(String systemEdition) {
		this.systemEdition = systemEdition;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * file is a name inside OTHER_LOG_DIR. When external storage is not mounted, nothing is
	 * written.
	 */
	public void save(String file) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				// The return value of mkdirs is ignored because an existing folder also gives
				// false; a real failure shows up when the stream opens and lands in the catch.
				saveDir.mkdirs();
				File saveFile = new File(saveDir, file);
				FileOutputStream outStream = new FileOutputStream(saveFile);
				// The object stream wraps the file stream, so closing it first flushes its
				// buffered bytes before the file stream is closed.
				ObjectOutputStream os = new ObjectOutputStream(outStream);
				os.writeObject(this);
				os.close();
				outStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any missing file, unmounted storage or read error yields an empty bean rather than null.
	 */
	public static MobileLogBean load(String file) {
		MobileLogBean mobileLogBean = new MobileLogBean();
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Plain concatenation relies on OTHER_LOG_DIR ending with a separator, whereas
				// save joins the parts with File.
				File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
				if (loadFile.exists()) {
					FileInputStream inputStream = new FileInputStream(loadFile);
					// If a file names any other class, the anonymous subclass rejects it with
					// InvalidClassException, and load falls back to the empty bean.
					ObjectInputStream is = new ObjectInputStream(inputStream) {
						// Only MobileLogBean may be resolved.
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (!MobileLogBean.class.getName().equals(desc.getName())) {
								throw new InvalidClassException(desc.getName(),
										"Unexpected class in mobile log");
							}
							return super.resolveClass(desc);
						}
					};
					// If reading fails, the empty bean created at the start is returned, with
					// fileName still unset.
					mobileLogBean = (MobileLogBean) is.readObject();
					is.close();
					inputStream.close();
					mobileLogBean.fileName = file;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return mobileLogBean;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	/** 删除 load 时读取的文件 */
	public void delete() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Deleting a file that is not there just returns false, and the result is ignored.
			new File(AppConstants.OTHER_LOG_DIR + fileName).delete();
		}
	}
}
