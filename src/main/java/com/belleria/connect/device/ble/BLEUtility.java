/*
 * Keeps the app's saved BLE device list in step with the system's bonded devices, and queues
 * route, course and notification files for those devices. Queuing copies or writes a file into a
 * private upload folder, then inserts one row per target device into the outgoing content
 * provider. Downloaded track files listed by the incoming provider are copied into a download
 * folder, their rows and sources deleted, and a broadcast announces them. The route, course and
 * notification methods call getBondedDevices, so each call also prunes saved devices that are no
 * longer bonded. Settings reads and writes pass straight through to BLESharedPreferences, and the
 * nested Files class owns the folder layout and copying.
 */
package com.belleria.connect.device.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.AutoSyncService;
import com.belleria.connect.device.DeviceSyncStatus;
import com.belleria.connect.device.MyDevice;
import com.belleria.connect.device.Protocol;
import com.belleria.connect.device.ble.client.BleConst;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 整理、clean up
 * */
public class BLEUtility {
	
	private static final String TAG = "Tool_BLEUtility";
	
	public static final int DEVICE_TYPE_X5E = 17050316;

	/**
	 * Marker for addRouteToUpload and addCourseToUpload: queue the file for every bonded device
	 * instead of only the first one whose type matches.
	 */
	public static final int DEVICE_TYPE_ALL = 99999999;
    
    /**
     * Joined with UPLOAD or DOWNLOAD to give the "ble/upload" and "ble/downloaded" folders under
     * the app's external files directory.
     */
    private static final String ROOT = "ble";
    
	private static final String UPLOAD = "upload";
	
	private static final String DOWNLOAD = "downloaded";

	/**
	 * Uses a plain startService with the sync-all action, unlike startAutoSyncX3 which may need a
	 * foreground start.
	 */
	public static void initBLEService(Context context) {
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("BLEService.Action.Sync.All");
		context.startService(intent);
	}

	/**
	 * With forceStart false, the service starts only if the database holds at least one X3 device;
	 * for example, zero X3 rows means nothing is started.
	 */
	public static void startAutoSyncX3(Context context, boolean forceStart) {
		Log.v(TAG, "[startAutoSyncX3]");
		boolean startService = forceStart;
		if(!startService) {
			//Check saved devices, start service only when there's at least one saved X3 device
			startService = DataBaseUtils.queryDeviceInfoByType(context, MyDevice.Type.X3).size() > 0;
		}
		if(startService) {
			Intent intent = new Intent(context, AutoSyncService.class);
			intent.setAction("AutoSyncService.Action.Auto.Sync.X3");
    		// From API 26 a service started this way must be started as a foreground service,
    		// which then has to call startForeground soon after.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    			context.startForegroundService(intent);
    		} else {
    			context.startService(intent);
    		}
		}
	}
	
	/**
	 * 整理bonded devices
	 * 先取出本軟體自己記錄的devices，再取出系統中的bonded devices，未配對的裝置從sharedPreferences移除
	 * */
	public static ArrayList<BLEDevice> getBondedDevices(Context context) {
		// When Bluetooth is off the list stays empty and no saved device is pruned.
		ArrayList<BLEDevice> devices = new ArrayList<>();
		if (BLE_Enabled(context)) {
			//先取出已儲存的裝置
			ArrayList<BLEDevice.saved> savedDevices = BLESharedPreferences.getSavedDevices(context);

			Set<BluetoothDevice> bondedDevices = BluetoothHelper.getBondedDevices(context);
			boolean deviceFound;
			// Each saved device is matched against the bonded set by MAC address, so the work
			// grows with saved count times bonded count.
			for (BLEDevice.saved savedDevice : savedDevices) {
				deviceFound = false;
				for (BluetoothDevice device : bondedDevices) {
					// Once a match is found, the remaining bonded devices are skipped, so each
					// saved entry yields at most one result; an address saved twice would still
					// appear twice.
					if (!deviceFound) { //utilize for loop to find out if the saved device is bonded or not, if found, add to list.
						if (device.getAddress().equals(savedDevice.address)) {
							deviceFound = true;
							devices.add(new BLEDevice(device, savedDevice.type));
						}
					}
				}
				//save device lists if any devices removed from system.
				if(!deviceFound){
					// No bonded device has this address, so a BluetoothDevice is built from the
					// address only to wrap it for removal, keeping the saved type.
					BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothDevice device = manager.getAdapter().getRemoteDevice(savedDevice.address);
					// remove not bonded device from saved list
					removeSavedDevice(context, new BLEDevice(device, savedDevice.type));
				}

			}

		}
		return devices;
	}

	public static boolean addSavedDevice(Context context, BLEDevice device){
		return BLESharedPreferences.addSavedDevice(context, device);
	}
	public static boolean removeSavedDevice(Context context, BLEDevice device){
		return BLESharedPreferences.removeSavedDevice(context, device);
	}

	/**
	 * These settings accessors delegate to BLESharedPreferences and return whatever boolean it
	 * reports.
	 */
	public static boolean readAutoSyncEnabled(Context context){
		return BLESharedPreferences.readAutoSyncEnabled(context);
	}
    public static boolean writeAutoSyncEnabled(Context context, boolean autoSync){
        return BLESharedPreferences.writeAutoSyncEnabled(context, autoSync);
    }

	public static boolean readSmartNotificationEnabled(Context context){
		return BLESharedPreferences.readSmartNotification(context);
	}
	public static boolean writeSmartNotificationEnabled(Context context, boolean b){
		return BLESharedPreferences.writeSmartNotification(context, b);
	}

	public static boolean readCallNotificationEnabled(Context context){
		return BLESharedPreferences.readCallNotification(context);
	}
	public static boolean writeCallNotificationEnabled(Context context, boolean b){
		return BLESharedPreferences.writeCallNotification(context, b);
	}

	public static boolean readSMSNotificationEnabled(Context context){
		return BLESharedPreferences.readSMSNotification(context);
	}
	public static boolean writeSMSNotificationEnabled(Context context, boolean b){
		return BLESharedPreferences.writeSMSNotification(context, b);
	}

	/**
	 * Check if BLE supported. (Hardware)
	 */
	public static boolean BLE_Supported(Context context) {
		return BluetoothHelper.BLE_Supported(context);
	}

	/**
	 * Check if BLE enabled.
	 */
	public static boolean BLE_Enabled(Context context) {
		return BluetoothHelper.BLE_Enabled(context);
	}

	/**
	 * 加入待上傳檔案
	 *
	 * @param origin  (Will be copied)
	 * @param type DEVICE_TYPE_ALL will add into all devices type
	 */
	public static void addRouteToUpload(Context context, File origin, int type) {
		// With no bonded devices nothing is copied or queued, and the origin file is left
		// untouched.
		ArrayList<BLEDevice> bondedDevices = getBondedDevices(context);
		if (bondedDevices.size() > 0) {
			//Copy file to upload directory
			File file = Files.copyFile(origin, Files.getUploadDirectory(context));
			if (file != null) {
				long timestamp = System.currentTimeMillis();
				Log.d(TAG, "[addRouteToUpload]File: " + file.getName() + ", timestamp: " + timestamp);
				String filePath = file.getPath();
				// The length is cast to int, so the stored size is exact only for files under 2
				// GiB.
				int size = (int) file.length();
				// For a specific type, only the first bonded device of that type gets a row; if
				// none match, the copy stays in the upload folder with no row, and
				// cleanUploadedFile deletes it later.
				if (type != DEVICE_TYPE_ALL) {
					BluetoothDevice device = null;

					/*
					 * 指定要哪一台
					 * */
					for (BLEDevice temp : bondedDevices) {
						if (temp.type == type) {
							device = temp.device;
							Log.d(TAG, "[addRouteToUpload]Found target device: " + device.getName());
							break;
						}
					}

					if (device != null) {
						String deviceName = device.getName();
						String deviceAddress = device.getAddress();
						Log.d(TAG, "[addRouteToUpload]Name: " + deviceName + ", mac: " + deviceAddress);
						ContentValues values = new ContentValues();
						values.put("device_name", deviceName);
						values.put("timestamp", timestamp);
						values.put("type", Protocol.FILE_TYPE_ROUTE);
						values.put("filepath", filePath);
						values.put("size", size);
						// An expire_date of 0 means the entry never expires, the same meaning the
						// notification path uses.
						values.put("expire_date", 0L);
						context.getContentResolver().insert(BleConst.ROUTE_OUT_CONTENT_URI, values);
					}
				} else {

					/*
					 * 指定全部
					 * */
					for (BLEDevice temp : bondedDevices) {
						String deviceName = temp.device.getName();
						String deviceAddress = temp.device.getAddress();
						Log.d(TAG, "[addRouteToUpload]Name: " + deviceName + ", mac: " + deviceAddress);
						ContentValues values = new ContentValues();
						values.put("device_name", deviceName);
						values.put("timestamp", timestamp);
						values.put("type", Protocol.FILE_TYPE_ROUTE);
						values.put("filepath", filePath);
						values.put("size", size);
						values.put("expire_date", 0L);
						context.getContentResolver().insert(BleConst.ROUTE_OUT_CONTENT_URI, values);
					}
				}
			}
		}
	}
	
	/**
	 * Works like addRouteToUpload, except the type column is FILE_TYPE_COURSE; both kinds go into
	 * the same outgoing provider.
	 */
	public static void addCourseToUpload(Context context, File origin, int type) {
		ArrayList<BLEDevice> bondedDevices = getBondedDevices(context);
		if (bondedDevices.size() > 0) {
			//Copy file to upload directory
			File file = Files.copyFile(origin, Files.getUploadDirectory(context));
			if (file != null) {
				long timestamp = System.currentTimeMillis();
				Log.d(TAG, "[addCourseToUpload]File: " + file.getName() + ", timestamp: " + timestamp);
				String filePath = file.getPath();
				int size = (int) file.length();
				if (type != DEVICE_TYPE_ALL) {
					BluetoothDevice device = null;
					for (BLEDevice temp : bondedDevices) {
						if (temp.type == type) {
							device = temp.device;
							Log.d(TAG, "[addCourseToUpload]Found target device: " + device.getName());
							break;
						}
					}

					if (device != null) {
						String deviceName = device.getName();
						String deviceAddress = device.getAddress();
						Log.d(TAG, "[addCourseToUpload]Name: " + deviceName + ", mac: " + deviceAddress);
						ContentValues values = new ContentValues();
						values.put("device_name", deviceName);
						values.put("timestamp", timestamp);
						values.put("type", Protocol.FILE_TYPE_COURSE);
						values.put("filepath", filePath);
						values.put("size", size);
						values.put("expire_date", 0L);
						context.getContentResolver().insert(BleConst.ROUTE_OUT_CONTENT_URI, values);
					}
				} else {
					for (BLEDevice temp : bondedDevices) {
						String deviceName = temp.device.getName();
						String deviceAddress = temp.device.getAddress();
						Log.d(TAG, "[addCourseToUpload]Name: " + deviceName + ", mac: " + deviceAddress);
						ContentValues values = new ContentValues();
						values.put("device_name", deviceName);
						values.put("timestamp", timestamp);
						values.put("type", Protocol.FILE_TYPE_COURSE);
						values.put("filepath", filePath);
						values.put("size", size);
						values.put("expire_date", 0L);
						context.getContentResolver().insert(BleConst.ROUTE_OUT_CONTENT_URI, values);
					}
				}
			}
		}
	}

	/**
	 * 加入待上傳通知
	 *
	 * @param data
	 * @param expireDate timeout added to the current time
	 */
	public static void addNotificationToUpload(Context context, String data, int expireDate) {
		// The same millisecond value names the file, fills the timestamp column and is the base
		// for the expiry.
		long timestamp = System.currentTimeMillis();
		Log.d(TAG, "[addNotificationToUpload]String: " + data + ", timeout: " + expireDate + ", timestamp: " + timestamp);
		// Two calls in the same millisecond produce the same name, and the second overwrites the
		// first file's contents.
		File file = new File(Files.getUploadDirectory(context), "Notification_" + String.valueOf(timestamp));
		// The file is written before bonded devices are checked; with none bonded it stays
		// unqueued until cleanUploadedFile removes it.
		Files.writeStringToFile(data, file);
		String filePath = file.getPath();
		// A write failure is only logged, and File.length() returns 0 for a missing file, so such
		// a row records size 0.
		int size = (int) file.length();
		// if value > 0, the timeout value will be considered; otherwise, will assume the data won't expire.
		long expire = expireDate > 0 ? timestamp + expireDate : 0;
		ArrayList<BLEDevice> devices = BLEUtility.getBondedDevices(context);
		if (devices.size() > 0) {
			for (BLEDevice device : devices) {
				String deviceName = device.device.getName();
				String deviceAddress = device.device.getAddress();
				Log.d(TAG, "[addNotificationToUpload]Name: " + deviceName + ", mac: " + deviceAddress + ", expire_date: " + expire);
				ContentValues values = new ContentValues();
				values.put("device_name", deviceName);
				values.put("timestamp", timestamp);
				values.put("type", Protocol.FILE_TYPE_NOTIFICATION);
				values.put("filepath", filePath);
				values.put("size", size);
				values.put("expire_date", expire);
				context.getContentResolver().insert(BleConst.ROUTE_OUT_CONTENT_URI, values);
			}
		}
	}

	/**
	 * Reads every row of the incoming provider without filtering by deviceName, which is used only
	 * in the broadcast.
	 */
	public static void getDownloadedRecord(Context context, String deviceName) {
		try {
			String[] projection = new String[]{"filepath"};
			Cursor cursor = context.getContentResolver().query(BleConst.TRACK_IN_CONTENT_URI, projection, null, null, null);
			if (cursor != null) {
				try {
				Log.d(TAG, "[getDownloadedRecord]cursor size: " + cursor.getCount());
				if (cursor.moveToFirst()) {
					File directory = Files.getDownloadDirectory(context);
					do {
						String path = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
						File file = new File(path);
						if (file.exists()) {
							// If the copy fails, the row and source stay, so a later call tries
							// that file again.
							File copiedFile = Files.copyFile(file, directory);
							if (copiedFile != null) {
								Log.d(TAG, "[getDownloadedRecord]" + file.getName() + " copied successfully.");
								// The row is deleted only after a successful copy, then the source
								// file is removed.
								context.getContentResolver().delete(BleConst.TRACK_IN_CONTENT_URI, "filepath=?", new String[]{path});
								file.delete();
							}
						} else {
							Log.w(TAG, "[getDownloadedRecord]" + path + " doesn't exist!");
						}
					} while (cursor.moveToNext());
					// The broadcast is sent whenever the cursor had at least one row, even if no
					// file was actually copied.
					Intent intent = new Intent("BLEService.New.File.Downloaded");
					intent.putExtra("BLEService.Key.DeviceName", deviceName);
					context.sendBroadcast(intent);
				}
				} finally {
					cursor.close();
				}
			} else {
				Log.d(TAG, "[getDownloadedRecord]cursor is null");
			}
		} catch (Exception e) {
			// Any exception ends the pass here; rows already processed stay deleted and the rest
			// remain for the next call.
			Log.e(TAG, "[getDownloadedRecord]Error: " + e.toString());
		}
	}

	/**
	 * clean up upload files: delete files in the upload directory that are no longer queued for upload
	 */
	public static void cleanUploadedFile(Context context) {
		try {
			// Collects every file path still queued in the outgoing provider; any other file in
			// the upload folder counts as finished or orphaned.
			Set<String> set = new HashSet<>();
			String[] projection = new String[]{"filepath"};
			Cursor cursor = context.getContentResolver().query(BleConst.ROUTE_OUT_CONTENT_URI, projection, null, null, null);
			if (cursor != null) {
				Log.d(TAG, "[cleanUploadedFile]cursor size: " + cursor.getCount());
				try {
				if (cursor.moveToFirst()) {
					do {
						set.add(cursor.getString(cursor.getColumnIndexOrThrow("filepath")));
					} while (cursor.moveToNext());
				}
				} finally {
					cursor.close();
				}
			} else {
				Log.d(TAG, "[cleanUploadedFile]cursor is null");
				return;
			}
			// The match is on exact path strings. It works because rows store getPath() of files
			// created inside this same directory. If the query gave null, no file here is touched.
			File[] files = Files.getUploadDirectory(context).listFiles();
			for (File file : files) {
				// For example, a copy left behind when addRouteToUpload found no device of the
				// requested type has no row and is deleted here.
				if (!set.contains(file.getPath())) {
					if (file.delete()) {
						Log.d(TAG, "[cleanUploadedFile]" + file.getName() + " deleted");
					} else {
						Log.w(TAG, "[cleanUploadedFile]Can't delete " + file.getName());
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "[cleanUploadedFile]Error: " + e.toString());
		}
	}

	public static DeviceSyncStatus getCurrentBLEStatus(Context context) {
		// Passes straight through to BLEService.
		return BLEService.getCurrentBLEStatus(context);
	}

	/**
	 * Returns true only when the upload folder can be listed and holds no entry named exactly
	 * fileName; a null listing gives false.
	 */
	public static boolean isFileUploaded(Context context, final String fileName) {
		File uploadDirectory = Files.getUploadDirectory(context);
		File[] files = uploadDirectory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.equals(fileName);
			}
		});
		return files != null && files.length == 0;
	}
	
	/**
     * 管理檔案訂在資料夾
     * */
    public static class Files {

        /**
         * 放待上傳至裝置中的檔案
         */
        public static File getUploadDirectory(Context context) {
            // Created on first use, so callers can write into it at once; it lives in app-specific
            // external storage.
            File file = new File(context.getExternalFilesDir(null), ROOT + File.separator + UPLOAD);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }

        /**
         * 放從裝置下載下來的檔案
         */
        public static File getDownloadDirectory(Context context) {
            // Same layout as the upload folder; getDownloadedRecord copies incoming track files
            // here.
            File file = new File(context.getExternalFilesDir(null), ROOT + File.separator + DOWNLOAD);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }

        /**
         * Copies src into des under src's own name, replacing any file already there, and returns
         * the new file, or null if an argument is null or any step throws.
         */
        private static File copyFile(File src, File des) {
            Log.d(TAG, "[copyFile]Source: " + src + ", destination:" + des);
            if (src != null && des != null) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    File dir = des;
                    if (!dir.exists()) {
                        // Lets callers pass a destination folder that does not exist yet.
                        dir.mkdirs(); // create the folder if it does not exist
                    }
                    File file = new File(des, src.getName());
                    is = new FileInputStream(src);
                    os = new FileOutputStream(file);
                    byte[] data = new byte[1024];
                    int count;

                    // read returns -1 at end of stream, which stops the loop; each chunk is at
                    // most 1024 bytes.
                    while ((count = is.read(data)) > 0) {
                        os.write(data, 0, count);
                    }

                    // Closing here flushes before the file is returned; the finally block then
                    // calls close again, which closeQuietly tolerates.
                    is.close();
                    os.close();

                    return file;
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "[copyFile]FileNotFoundException: " + e.toString());
                } catch (IOException e) {
                    Log.e(TAG, "[copyFile]IOException: " + e.toString());
                } catch (Exception e) {
                    Log.e(TAG, "[copyFile]Exception: " + e.toString());
                } finally {
                    // Runs on both success and failure, so neither stream stays open when an
                    // exception was thrown partway through the copy.
                    closeQuietly(is);
                    closeQuietly(os);
                }
            } else {
                Log.e(TAG, "[copyFile]Parameter can't be null. Source: " + src + ", destination:" + des);
            }
            return null;
        }

        /**
         * Bytes come from the platform default charset; failures are logged and not passed to the
         * caller, who may then find the file missing or partly written.
         */
        private static void writeStringToFile(String string, File file) {
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(string.getBytes());
                os.close();
            } catch (Exception e) {
                Log.e(TAG, "[writeStringToFile]Error: " + e.toString());
            } finally {
                closeQuietly(os);
            }
        }

        /**
         * Accepts null so callers can close streams that were never opened; a failed close is
         * logged, not thrown.
         */
        private static void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    Log.e(TAG, "[closeQuietly]IOException: " + e.toString());
                }
            }
        }
    }
}
