/*
 * Keeps numbered save slots in one record store, with slots counted from 1 by the public methods.
 * Record 1 holds one flag byte per slot, where 1 means used. The records after it hold each slot's
 * data, then each slot's UTF-8 name. For three slots, data is in records 2 to 4 and names in 5 to
 * 7, so slot 2 uses records 3 and 6. saveSlot creates all data and name records on the first save,
 * and the read methods depend on them existing.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * RecordStore存储管理类
 * 用于游戏存档的保存和加载，管理多个存档槽位
 *
 */
public class RecordStoreWrapper {
    /** RecordStore存储对象 */
    private RecordStore store;
    /** 最大存储槽位数 */
    private int slotCount;
    /** 单个存档数据大小限制 */
    private int slotLimit;
    /** 槽位使用状态标记数组 */
    private byte[] slotFlags;
    /** 存档名称数组 */
    private String[] slotNames;

    /**
     * 构造函数
     *
     * @param name 存储记录名称
     * @param totalSlots 存档槽位总数
     * @param maxBytesPerRecord 每个存档记录的最大字节数
     */
    public RecordStoreWrapper(String name, int totalSlots, int maxBytesPerRecord) {
        try {
            // The store is created if it is missing. A failure here leaves store null, which the
            // read and save methods check for.
            this.store = RecordStore.openRecordStore(name, true);

            this.slotCount = totalSlots;
            this.slotLimit = maxBytesPerRecord;
            this.slotFlags = new byte[this.slotCount];
            this.slotNames = new String[this.slotCount];

            // 初始化槽位使用状态标记
            if (this.store.getNumRecords() < 1) {
                // A new store gets an all-zero flag record, so every slot reads as unused.
                this.store.addRecord(this.slotFlags, 0, this.slotFlags.length);
            } else {
                // For an existing store, the flag array is replaced by the stored record and takes
                // that record's length.
                this.slotFlags = this.store.getRecord(1);
            }
        } catch (Exception ex) {
            System.out.println("init RMS error.");
            ex.printStackTrace();
        }
    }

    /**
     * 检查指定槽位是否被使用
     *
     * @param slotIndex 槽位索引
     * @return 是否被使用
     */
    public boolean isSlotUsed(int slotIndex) {
        // Slot numbers start at 1, so slot 1 reads flag byte 0.
        return this.slotFlags[slotIndex - 1] == 1;
    }

    /**
     * 读取指定槽位的存档名称
     *
     * @param slotIndex 槽位索引
     * @return 存档名称
     */
    public String readSlotName(int slotIndex) {
        if (this.store != null) {
            try {
                if (this.store.getNumRecords() < 1) {
                    return null;
                }

                if (!isSlotUsed(slotIndex)) {
                    return null;
                }
                // Example with three slots: slot 2's name is record 3 + 1 + 2 = 6.
                byte[] nameData = this.store.getRecord(this.slotCount + 1 + slotIndex);
                return new String(nameData, "UTF-8");
            } catch (Exception ex) {
                System.out.println("readRecordInfo() error.");
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 编码存档名称为字节数组
     *
     * @param slotName 存档名称
     * @param slotIndex 槽位索引
     * @return 编码后的字节数组
     */
    private byte[] encodeName(String slotName, int slotIndex) {
        // Takes a 0-based index. saveSlot passes slotIndex - 1.
        if (slotName == null || slotIndex < 0 || slotIndex >= this.slotNames.length) {
            return null;
        }

        // The name is kept in slotNames as well as encoded for the store.
        this.slotNames[slotIndex] = slotName;
        byte[] nameData = null;

        try {
            nameData = slotName.getBytes("UTF-8");
            return nameData;
        } catch (Exception ex) {
            System.out.println("getRecordInfoBinData() error.");
        }
        return null;
    }

    /**
     * 读取指定槽位的存档数据
     *
     * @param slotIndex 槽位索引
     * @return 存档数据
     */
    public byte[] readSlotData(int slotIndex) {
        try {
            // 检查存档是否存在
            if (this.slotFlags[slotIndex - 1] == 0) {
                return null;
            }
            // 真实记录号在 1 之后
            ++slotIndex;
            if (this.store == null) {
                return null;
            }
            return this.store.getRecord(slotIndex);
        } catch (Exception ex) {
            System.out.println("RMS.loadRecord() error!");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 保存数据到指定槽位
     *
     * @param saveData 要保存的数据
     * @param slotName 存档名称
     * @param slotIndex 槽位索引
     * @return 是否保存成功
     */
    public boolean saveSlot(byte[] saveData, String slotName, int slotIndex) {
        if (this.store != null && saveData != null && slotName != null) {
            try {
                byte[] encodedName = encodeName(slotName, slotIndex - 1);

                // 首次保存时，需要创建所有记录
                if (this.store.getNumRecords() < this.slotCount + 1) {
                    // 创建数据记录
                    for (byte i = 0; i < this.slotCount; i++) {
                        this.store.addRecord(saveData, 0, saveData.length);
                    }
                    // 创建名称记录
                    for (byte i = 0; i < this.slotCount; i++) {
                        this.store.addRecord(encodedName, 0, encodedName.length);
                    }

                    // 更新使用状态
                    this.slotFlags[slotIndex - 1] = 1;
                    // The flag record is written before the data. If a later write fails, the flag
                    // already marks the slot as used.
                    this.store.setRecord(1, this.slotFlags, 0, this.slotFlags.length);
                    ++slotIndex;
                    this.store.setRecord(slotIndex, saveData, 0, saveData.length);
                    this.store.setRecord(this.slotCount + slotIndex, encodedName, 0, encodedName.length);
                } else {
                    // 更新现有槽位
                    this.slotFlags[slotIndex - 1] = 1;
                    this.store.setRecord(1, this.slotFlags, 0, this.slotFlags.length);
                    ++slotIndex;
                    this.store.setRecord(slotIndex, saveData, 0, saveData.length);
                    this.store.setRecord(this.slotCount + slotIndex, encodedName, 0, encodedName.length);
                }
                encodedName = null;
                // True only when every write completed. Any exception is printed and the method
                // returns false.
                return true;
            } catch (Exception ex) {
                System.out.println("RMS.saveRecord() error!");
            }
            return false;
        }
        return false;
    }
}
