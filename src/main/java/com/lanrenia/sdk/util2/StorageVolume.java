/*
 * Lists writable, mounted storage volumes by calling the hidden StorageManager methods
 * getVolumeList and getVolumeState through reflection, recording each volume's path, state and
 * removability. A reflection failure caught by the outer handler ends the scan, and the volumes
 * gathered so far are still returned.
 */
package com.lanrenia.sdk.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageVolume {
    public String path;
    public String state;
    public boolean removable;

    public StorageVolume(String path) {
        this.path = path;

    }

    /**
     * state stays null until listVolumes sets it, and only the exact string "mounted" counts.
     */
    public boolean isMounted() {
        return "mounted".equals(state);
    }

    @SuppressLint("NewApi")
    public static List<StorageVolume> listVolumes(Context context) {
        ArrayList<StorageVolume> list = new ArrayList<StorageVolume>();
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);

        Method getVolumeList;
        Method isRemovable;
        try {
            // getMethod finds only public methods, and it throws NoSuchMethodException when the
            // platform lacks this one.
            getVolumeList = StorageManager.class.getMethod("getVolumeList");

            getVolumeList.setAccessible(true);
            Object[] objs = (Object[]) getVolumeList.invoke(storageManager);

            if (objs != null) {
                for (int i = 0; i < objs.length; i++) {
                    Object volumeObj = objs[i];
                    String path = (String) volumeObj.getClass()
                            .getMethod("getPath").invoke(volumeObj);

                    StorageVolume vol = new StorageVolume(path);
                    File file = new File(vol.path);
                    // Paths that do not exist, are not directories or cannot be written are
                    // skipped before any further reflective calls.
                    if (!(file.exists() && file.isDirectory() && file
                            .canWrite()))
                        continue;

                    isRemovable = volumeObj.getClass().getMethod(
                            "isRemovable");

                    Method getVolumeState;
                    // A failure here is only printed and leaves state null, so the volume is then
                    // dropped by isMounted instead of ending the whole scan.
                    try {
                        getVolumeState = StorageManager.class.getMethod(
                                "getVolumeState", new Class[] { String.class });
                        vol.state = (String) getVolumeState.invoke(
                                storageManager, vol.path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (vol.isMounted()) {
                        // The reflective result is cast to Boolean and unboxed into the primitive
                        // field.
                        vol.removable = (Boolean) isRemovable
                                .invoke(volumeObj);
                        list.add(vol);
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Shrinks the list's capacity to its size before returning.
        list.trimToSize();
        return list;
    }
}
