/*
 * Serves status data from an in-memory copy, then the local source, then the remote source,
 * through one process-wide instance. getStatus returns the memory copy unless it is empty or
 * markRefreshNeeded was called. A pending refresh goes straight to remote; otherwise local is
 * tried, and a local error falls back to remote. Each remote result is cached in memory and
 * written to local, and saveStatus writes to both sources before updating memory.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.StatusInfo;

public class CachedStatusSource implements StatusSource {
    private final StatusSource remoteSource;
    private final StatusSource localSource;
    private StatusInfo cachedStatus;
    private boolean refreshNeeded = false;

    private static CachedStatusSource instance;

    private CachedStatusSource(@NonNull StatusSource remoteSource, @NonNull StatusSource localSource) {
        this.remoteSource = Preconditions.checkNotNull(remoteSource);
        this.localSource = Preconditions.checkNotNull(localSource);
    }

    /**
     * The arguments only matter on the first call; later calls return the existing instance and
     * ignore them until clearInstance resets it.
     */
    public static CachedStatusSource getInstance(StatusSource remoteSource, StatusSource localSource) {
        if (instance == null) {
            instance = new CachedStatusSource(remoteSource, localSource);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Storing a result also clears the refresh flag, so the next getStatus is served from memory.
     */
    private void cacheStatus(StatusInfo info) {
        cachedStatus = info;
        refreshNeeded = false;
    }

    private void pushStatus(StatusInfo info) {
        localSource.saveStatus(info);
    }

    private void fetchRemoteStatus(@NonNull final StatusCallback callback) {
        remoteSource.getStatus(new StatusCallback() {
            @Override
            public void onStatusLoaded(String source, StatusInfo data) {
                cacheStatus(data);

                pushStatus(data);

                callback.onStatusLoaded(source, data);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    public void markRefreshNeeded() {
        refreshNeeded = true;
    }

    @Override
    public void getStatus(@NonNull final StatusCallback callback) {
        Preconditions.checkNotNull(callback);

        if (cachedStatus != null && !refreshNeeded) {
            callback.onStatusLoaded("Cached Data", cachedStatus);
            return;
        }

        // Example: with cachedStatus null and no refresh pending, the local path runs; if local
        // reports an error, that error is dropped and remote is asked instead.
        if (refreshNeeded) {
            fetchRemoteStatus(callback);
        } else {
            localSource.getStatus(new StatusCallback() {
                @Override
                public void onStatusLoaded(String source, StatusInfo data) {
                    cacheStatus(data);

                    callback.onStatusLoaded(source, data);
                }

                @Override
                public void onError(int code, String msg) {
                    fetchRemoteStatus(callback);
                }
            });
        }
    }

    @Override
    public void saveStatus(@NonNull StatusInfo data) {
        Preconditions.checkNotNull(data);

        remoteSource.saveStatus(data);
        localSource.saveStatus(data);

        // The refresh flag is left as it was, so a pending refresh still goes to remote on the
        // next read.
        cachedStatus = data;
    }
}
