package com.a.a.f;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.rms.RecordListener;

import org.briviro.core.AppFiles;

/**
 * A class represents a record store for MIDlets to persistently store records
 * (that is, a byte array) in the Record Management System (RMS).
 *
 */
public final class RecordStore {
    public static final String LOG_TAG = "RMS";
    // Authorization modes.
    public static final int AUTHMODE_PRIVATE = 0;
    public static final int AUTHMODE_ANY = 1;

    private HashSet<RecordListener> listeners = new HashSet<RecordListener>();

    private HashMap<Integer, byte[]> records = new HashMap<Integer, byte[]>();

    /**
     * 版本 该数据在每次保存时加1 仅用于自增没有实际意思 每次读取时如果大于当前版本则重新读取新版本
     */
    private int version;

    /** Record数据长度 */
    private int recordSize;

    /** The last record ID assigned by addRecord */
    private int recordCount;

    private long lastModified;

    private boolean open;

    /** 存储名称 */
    private String name;

    private static final String PREFIX = "rms_";

    private RecordStore(String name) {
        this.name = name;
    }

    // ---------------------------------------------------------------------
    // Static Methods
    // ---------------------------------------------------------------------

    /**
     * Opens, and possibly creates, a record store with the given name. If
     * <code>true</code> is passed for <code>createIfNecessary</code>, an empty
     * <code>RecordStore</code> will be created if the <code>RecordStore</code>
     * does not already exist.
     *
     * @param recordStoreName
     *            The name of the RecordStore to be opened
     * @param createIfNecessary
     *            If true - the RecordStore will be created, if necessary
     * @return The opened RecordStore
     */
    public static RecordStore open(String recordStoreName,
            boolean createIfNecessary) throws RecordStoreException {
        String message = "openRecordStore:" + recordStoreName;
        RecordStore ret = new RecordStore(recordStoreName);
        if (AppFiles.exists(PREFIX + recordStoreName)) {
            message = recordStoreName + " exist.";
            try {
                final DataInputStream is = new DataInputStream(
                        AppFiles
                                .openInput(PREFIX
                                        + recordStoreName));
                ret.readRecords(is);
                is.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                throw new RecordStoreException();
            }
        } else if (!createIfNecessary) {
            message = recordStoreName
                    + " not exist and not necessary to create.";
            throw new RecordStoreNotFoundException();
        } else {
            message = recordStoreName
                    + " not exist and necessary to create.";
            try {
                ret.save();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new RecordStoreException();
            }
        }
        ret.open = true;
        return ret;

    }

    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------

    /** 写入数据，未关闭输出流 flush输出流 */
    private synchronized void writeRecords(DataOutputStream os)
            throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        version++;
        // 写入数据版本号
        dos.writeInt(version);
        // 写入最后保持时间
        dos.writeLong(System.currentTimeMillis());

        dos.writeInt(recordCount);

        dos.writeInt(records.size());
        Set<Map.Entry<Integer, byte[]>> entrys = records.entrySet();
        for (Map.Entry<Integer, byte[]> entry : entrys) {
            // 写入数据ID
            dos.writeInt(entry.getKey());

            byte[] buf = entry.getValue();
            // 写入数据长度
            dos.writeInt(buf.length);
            // 写入数据
            dos.write(buf);
        }

        bos.flush();
        final byte[] tmp = bos.toByteArray();
        // 计算校验码 并写入数据
        final String sign = digest(tmp, "MD5");
        String message = "Generate sign:" + sign;

        os.write(tmp);
        // 写入签名
        os.writeUTF(sign);
        os.flush();
    }

    private void updateRecordSize() {
        recordSize = 0;
        for (byte[] buf : records.values()) {
            recordSize += buf.length;
        }
        String message = "calcTheSizeOfRecords:" + recordSize;
    }

    private static String digest(byte[] bytes, String algorithm) {
        String str = null;
        try {
            final MessageDigest mdTemp = MessageDigest.getInstance(algorithm
                    .toUpperCase());
            mdTemp.reset();
            mdTemp.update(bytes);
            final byte[] md = mdTemp.digest();
            StringBuffer res = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                if (Integer.toHexString(0xFF & md[i]).length() == 1) {
                    res.append("0").append(Integer.toHexString(0xFF & md[i]));
                } else {
                    res.append(Integer.toHexString(0xFF & md[i]));
                }
            }
            str = res.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /** 读取数据 */
    @SuppressWarnings("unused")
    private synchronized void readRecords(DataInputStream is)
            throws IOException {
        DataInputStream dis = new DataInputStream(is);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = dis.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        final byte[] tmp = bos.toByteArray();
        ByteArrayInputStream bis = new ByteArrayInputStream(tmp);
        dis = new DataInputStream(bis);

        version = dis.readInt();

        lastModified = dis.readLong();

        recordCount = dis.readInt();

        len = dis.readInt();
        for (int i = 0; i < len; i++) {
            final int recordId = dis.readInt();

            final byte[] record = new byte[dis.readInt()];
            dis.read(record);
            records.put(recordId, record);
        }
        try {
            final String sign = dis.readUTF();
            dis.close();
            // 去掉签名后的数据
            byte[] newData = new byte[tmp.length - sign.getBytes().length - 2];
            System.arraycopy(tmp, 0, newData, 0, newData.length);
            // 验证签名
            if (!sign.equals(digest(newData, "MD5"))) {
                Log.w(LOG_TAG, "Verify sign fail:" + sign);
                throw new IllegalArgumentException(
                        "Invalid sign. The file has been modified.");
            }
        } catch (java.io.IOException e) {
            // 读取签名失败时忽略
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        updateRecordSize();
    }

    /** 当前版本小于最新版则重载数据 */
    private synchronized void reload() {
        if (AppFiles.exists(PREFIX + name)) {
            try {
                DataInputStream dis = new DataInputStream(AppFiles
                        .openInput(PREFIX + name));
                int newestVersion = dis.readInt();
                String message = "Current version:" + version + " newest version:"
                        + newestVersion;
                dis.close();
                if (newestVersion > version) {
                    // 重新读取数据
                    readRecords(new DataInputStream(AppFiles.openInput(PREFIX
                            + name)));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    /** 写入到存储上 更新数据大小 */
    private synchronized void save() throws IOException {
        DataOutputStream os = new DataOutputStream(AppFiles.openOutput(PREFIX
                + name));
        writeRecords(os);
        os.flush();
        os.close();
        updateRecordSize();
    }

    private boolean isOpen() throws RecordStoreNotOpenException {
        if (!open) {
            Log.e(LOG_TAG, "RecordStoreNotOpenException");
            throw new RecordStoreNotOpenException();
        }
        return open;
    }

    /**
     * Replaces the data of record 1 with the first <code>numBytes</code>
     * bytes of <code>newData</code>. <code>recordId</code> and
     * <code>offset</code> are not used.
     *
     * @param recordId
     *            Not used; record 1 is always set
     * @param newData
     *            New data to be set in the record
     * @param offset
     *            Not used; data is copied from the start of the array
     * @param numBytes
     *            Number of bytes of data in the byte array to be copied
     */
    public final void setRecord(int recordId, byte[] newData, int offset,
            int numBytes) throws InvalidRecordIdException,
            RecordStoreNotOpenException, RecordStoreException {
        isOpen();
        String message = "setRecord:1 data:" + newData.length;
        if (!records.containsKey(1)) {
            throw new InvalidRecordIdException();
        }

        records.remove(1);
        final byte[] record = new byte[numBytes];
        System.arraycopy(newData, 0, record, 0, numBytes);
        records.put(1, record);
        try {
            save();
        } catch (Exception e) {
            throw new RecordStoreException();
        }
        // 监听器不会收到通知
        for (RecordListener ele : listeners) {
        }
    }

    /**
     * Closes and set reference cache to null.
     */
    public final void close() throws RecordStoreNotOpenException {
        isOpen();
        reload();
        String message = "closeRecordStore" + name + " at version:" + version;
        listeners.clear();
        listeners = null;
        records.clear();
        open = false;
        records = null;
        name = null;
        System.gc();
    }

    /**
     * Adds the specified byte[] arrays as a new record to the RecordStore and
     * returns the new record's ID.
     * 
     * @param data
     *            The data to be stored in this record in the RecordStore
     * @param offset
     *            Not used; data is copied from the start of the array
     * @param numBytes
     *            The number of bytes to copy from the byte array into the
     *            record
     * @return The recordId for the new record
     */
    public final int addRecord(byte[] data, int offset, int numBytes)
            throws RecordStoreException {
        isOpen();
        recordCount++;
        String message = "addRecord:" + recordCount + " offset:0"
                + " numBytes:" + numBytes;
        final byte[] record = new byte[numBytes];
        if (numBytes != 0) {
            System
                    .arraycopy(data, 0, record, 0, numBytes);
        }

        records.put(recordCount, record);
        try {
            save();
        } catch (Exception e) {
            throw new RecordStoreException();
        }
        // 监听器不会收到通知
        for (RecordListener ele : listeners) {
        }
        return recordCount;
    }

    /**
     * Returns the data stored in record 1. <code>recordId</code> is not used.
     * 
     * @param recordId
     *            Not used; record 1 is always returned
     * @return The byte[] data in this record
     */
    public final byte[] getRecord(int recordId) throws InvalidRecordIdException,
            RecordStoreNotOpenException {
        isOpen();
        reload();
        if (!records.containsKey(1)) {
            throw new InvalidRecordIdException("recordId=" + 1);
        }

        String message = "getRecord1 length:" + records.get(1).length;
        return records.get(1);
    }
}
